/*
 * Shows an array of image URLs in a RecyclerView and, on a tap, starts a FichaEmpresaTask for the
 * Empresa picked through the tag set at bind time, with loading indicators switched on. The
 * empresa list, context, loader layout and progress bar are static. They are therefore shared by
 * every instance, and whichever constructor or static setter ran last determines them.
 * setRlLoaderEmpresa and setPbLoadingEmpresa need to be called before a tap; otherwise the task is
 * handed null views.
 */
package evraro.couk.evraro.adapters.recycler.imagenes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.empresa.FichaEmpresaTask;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.functions.Functions;

public class ImagenesBuscEmpresaAdapter extends RecyclerView.Adapter<ImagenesBuscEmpresaAdapter.ImagenHolder>{

    /**
     * Static so that the static holder class's click listener can reach the list without an
     * adapter instance.
     */
    private static ArrayList<Empresa> empresas;
    private static Context context;
    private String[] imagenes;
    private Integer[] positionsList;
    private static FragmentManager fragmentManager;
    private static RelativeLayout rlLoaderEmpresa;
    private static ProgressBar pbLoadingEmpresa;

    public ImagenesBuscEmpresaAdapter(String[] imagenes, ArrayList<Empresa> empresas, Context context,Integer[] positionsList){
        this.imagenes=imagenes;
        this.empresas=empresas;
        this.context=context;
        this.positionsList=positionsList;
    }

    /**
     * Being a static nested class, the holder reads everything its click listener needs from the
     * adapter's static fields.
     */
    public static class ImagenHolder extends RecyclerView.ViewHolder{

        View view;
        ImageView imagen;


        ImagenHolder(final View view) {
            super(view);

            this.view = view;
            imagen = (ImageView) view.findViewById(R.id.imagen_listado);

            imagen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Unboxes the Integer tag written in onBindViewHolder and uses it as the index
                    // into empresas.
                    int position=(int)v.getTag();

                    FichaEmpresaTask fichaEmpresaTask=new FichaEmpresaTask(context,empresas.get(position));
                    fichaEmpresaTask.setRlLoadingEmpresa(rlLoaderEmpresa);
                    fichaEmpresaTask.setPbLoading(pbLoadingEmpresa);
                    fichaEmpresaTask.setShowLoading(true);
                    fichaEmpresaTask.execute();
                }
            });
        }

        public ImageView getImagen() {
            return imagen;
        }

        public View getView() {
            return view;
        }
    }

    @Override
    public ImagenHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.busc_recycler_adapter,parent,false);
        return new ImagenHolder(view);
    }

    @Override
    public void onBindViewHolder(ImagenHolder holder, int position) {
        // Images are indexed by adapter position, and the row count is imagenes.length, so
        // imagenes must not be null.
        Functions.loadImage(imagenes[position],holder.imagen);
        holder.imagen.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Every row gets positionsList[0] as its tag, so a tap on any image opens the same
        // company. For example, with positionsList {4}, each image opens empresas.get(4).
        holder.imagen.setTag(positionsList[0]);
    }

    @Override
    public int getItemCount() {
        return imagenes.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewDetachedFromWindow(ImagenHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    public static void setFragmentManager(FragmentManager fragmentManager) {
        ImagenesBuscEmpresaAdapter.fragmentManager = fragmentManager;
    }

    public static void setRlLoaderEmpresa(RelativeLayout rlLoaderEmpresa) {
        ImagenesBuscEmpresaAdapter.rlLoaderEmpresa = rlLoaderEmpresa;
    }

    public static void setPbLoadingEmpresa(ProgressBar pbLoadingEmpresa) {
        ImagenesBuscEmpresaAdapter.pbLoadingEmpresa = pbLoadingEmpresa;
    }
}
