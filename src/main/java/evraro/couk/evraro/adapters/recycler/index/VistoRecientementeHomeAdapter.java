/*
 * Feeds a RecyclerView with recently viewed items, each a VistoRecientemente whose name, activity,
 * province and photo fill one row. ImagenHolder finds its views once and attaches one click
 * listener. The listener reads the row position stored as a tag during binding and, depending on
 * the item's type, starts a FichaEmpresaTask or a FichaOfertaTask set up from the item's id. The
 * fragment manager, loader layout and progress bar are kept in static fields set through static
 * setters, so every instance shares them.
 */
package evraro.couk.evraro.adapters.recycler.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.empresa.FichaEmpresaTask;
import evraro.couk.evraro.async.oferta.FichaOfertaTask;
import evraro.couk.evraro.classes.VistoRecientemente;
import evraro.couk.evraro.functions.Functions;

public class VistoRecientementeHomeAdapter extends RecyclerView.Adapter<VistoRecientementeHomeAdapter.ImagenHolder> {
    private ArrayList<VistoRecientemente> vistosRecientemente;
    private Context context;
    private static FragmentManager fragmentManager;
    private static RelativeLayout rlLoaderEmpresa;
    private static ProgressBar pbLoadingEmpresa;

    public VistoRecientementeHomeAdapter(ArrayList<VistoRecientemente> vistosRecientemente, Context context) {
        this.context = context;
        this.vistosRecientemente = vistosRecientemente;
    }

    @Override
    public ImagenHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.busquedas_recientes_home_adapter, parent, false);
        ImagenHolder holder = new ImagenHolder(vista);
        return holder;
    }

    @Override
    public void onBindViewHolder(ImagenHolder holder, final int position) {

        holder.tvTipoBusqueda.setText(vistosRecientemente.get(position).getNombre());
        holder.tvTextoBusqueda.setText(vistosRecientemente.get(position).getActividad());
        holder.tvProvinciaReciente.setText(vistosRecientemente.get(position).getProvincia());
        // The tag carries the position to the click listener, which is attached once per holder
        // rather than on each bind.
        holder.rlBusquedasRecientesHomeAdapter.setTag(position);

        // A photo load starts only for a non-empty string. With an empty one nothing is loaded,
        // and the image view keeps whatever it already shows.
        if(vistosRecientemente.get(position).getFoto() != "" && !vistosRecientemente.get(position).getFoto().isEmpty()){
            Functions.loadImage(vistosRecientemente.get(position).getFoto(), holder.ivBusquedasRecientesHome);
        }
        holder.ivBusquedasRecientesHome.setScaleType(ImageView.ScaleType.CENTER_CROP);

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        if(vistosRecientemente != null){
            return vistosRecientemente.size();
        }else {
            return 0;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewDetachedFromWindow(ImagenHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        // Cancels any view animation, so a reused row does not reappear mid-animation.
        holder.itemView.clearAnimation();
    }

    /**
     * Caches one row's views so that binding does not search the layout again.
     */
    public class ImagenHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView ivBusquedasRecientesHome;

        TextView tvProvinciaReciente, tvTextoBusqueda, tvSeparator, tvTipoBusqueda;
        RelativeLayout rlBusquedasRecientesHomeAdapter;

        ImagenHolder(View vista) {
            super(vista);
            this.view = vista;
            tvProvinciaReciente = vista.findViewById(R.id.tv_provincia_reciente);
            tvTextoBusqueda = this.view.findViewById(R.id.tv_texto_busqueda);
            tvSeparator = this.view.findViewById(R.id.tv_separator);
            tvTipoBusqueda = this.view.findViewById(R.id.tv_tipo_busqueda);
            ivBusquedasRecientesHome = this.view.findViewById(R.id.iv_busquedas_recientes_home);
            rlBusquedasRecientesHomeAdapter = this.view.findViewById(R.id.rl_busquedas_recientes_home_adapter);
            rlBusquedasRecientesHomeAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A type other than "emp" or "pre" makes the click do nothing.
                    int position = (int) view.getTag();

                    // "emp" opens a company page, "pre" an offer page
                    if(vistosRecientemente.get(position).getType().equals("emp")){
                        // Unlike the offer adapters, these tasks are built with null in place of a
                        // data object and get only the item's id through a setter.
                        FichaEmpresaTask fEmp = new FichaEmpresaTask(context, null);
                        fEmp.setIdEmpresa(vistosRecientemente.get(position).getId());
                        fEmp.setShowLoading(false);
                        fEmp.execute();
                    }else if(vistosRecientemente.get(position).getType().equals("pre")){
                        FichaOfertaTask fTask = new FichaOfertaTask(context, null);
                        fTask.setIdPrecio(vistosRecientemente.get(position).getId());
                        fTask.setShowLoading(false);
                        fTask.execute();
                    }
                }
            });

        }

        public View getView() {
            return view;
        }
    }

    public static void setFragmentManager(FragmentManager fragmentManager) {
        VistoRecientementeHomeAdapter.fragmentManager = fragmentManager;
    }
    /**
     * Static, so the layout and progress bar given here are shared by every instance of the
     * adapter.
     */
    public static void setRlLoaderEmpresa(RelativeLayout rlLoaderEmpresa) { VistoRecientementeHomeAdapter.rlLoaderEmpresa = rlLoaderEmpresa; }
    public static void setPbLoadingEmpresa(ProgressBar pbLoadingEmpresa) { VistoRecientementeHomeAdapter.pbLoadingEmpresa = pbLoadingEmpresa; }

}
