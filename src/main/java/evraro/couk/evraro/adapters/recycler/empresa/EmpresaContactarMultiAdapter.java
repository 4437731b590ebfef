/*
 * Binds a list of Empresa to RecyclerView cards, each showing the company's main photo cropped to
 * fill and its name. The holder looks up both views once per inflated card, and binding only
 * pushes data into them. The item count falls back to zero when the list is null.
 */
package evraro.couk.evraro.adapters.recycler.empresa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.functions.Functions;

public class EmpresaContactarMultiAdapter extends RecyclerView.Adapter<EmpresaContactarMultiAdapter.ImagenHolder>{

    private ArrayList<Empresa> empresas;
    /**
     * Static, so it is shared by every instance, and each constructor call overwrites it.
     */
    private static Context context;

    public EmpresaContactarMultiAdapter(ArrayList<Empresa> empresas, Context context){
        this.empresas=empresas;
        this.context=context;
    }
    /**
     * Caches the image and name views of one inflated card, so rebinding does not search the
     * layout again.
     */
    public static class ImagenHolder extends RecyclerView.ViewHolder{

        View view;
        ImageView imagen;
        TextView nombreEmpresa;


        ImagenHolder(final View view) {
            super(view);

            this.view = view;
            imagen = (ImageView) view.findViewById(R.id.imagen_listado);
            nombreEmpresa = (TextView) this.view.findViewById(R.id.tv_nombre_empresa);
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
        // Inflating with attachToRoot false lets RecyclerView attach the view itself while still
        // applying the parent's layout params.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.contactar_multi_adapter,parent,false);
        return new ImagenHolder(view);
    }

    @Override
    public void onBindViewHolder(ImagenHolder holder, int position) {
        Functions.loadImage(empresas.get(position).getFotoPrincipal(),holder.imagen);
        holder.nombreEmpresa.setText(empresas.get(position).getNombre());
        holder.imagen.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.imagen.setTag(position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the RecyclerView shows nothing instead of failing on
        // size().
        if(empresas!=null) {
            return empresas.size();
        }else{
            return 0;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewDetachedFromWindow(ImagenHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any animation still running on a card leaving the window, so it does not carry
        // over when the view is recycled.
        holder.itemView.clearAnimation();
    }

}
