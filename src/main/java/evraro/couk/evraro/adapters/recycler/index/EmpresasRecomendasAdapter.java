/*
 * Shows recommended companies on the home screen as cards in the offer-card layout, hiding the
 * card's price, opinion and user-photo parts, and opens the company's detail when a card is
 * tapped. The context and company list are static fields written by the constructor, so every
 * instance and every holder reads whichever list was passed last. onBindViewHolder tags each card
 * with its position. The static holder's click listener reads that tag and looks the company up in
 * the static list at tap time.
 */
package evraro.couk.evraro.adapters.recycler.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.empresa.FichaEmpresaTask;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.functions.Functions;

public class EmpresasRecomendasAdapter extends RecyclerView.Adapter<EmpresasRecomendasAdapter.ImagenHolder> {

    //region "Parámetros"

    private static final String TAG = "evraro.log.RecoAdapter";

    /**
     * The field is static so the static ImagenHolder's listener can use it. Creating another
     * adapter replaces it for every existing instance.
     */
    private static Context context;

    /**
     * This list is shared the same way: getItemCount, binding and clicks in every instance use the
     * list given to the most recent constructor call.
     */
    private static ArrayList<Empresa> empresas;
    private static FragmentManager fragmentManager;

    //endregion

    //region "Constructor"

    public EmpresasRecomendasAdapter(ArrayList<Empresa> empresas, Context context) {

        EmpresasRecomendasAdapter.context = context;
        EmpresasRecomendasAdapter.empresas = empresas;

    } //EmpresasRecomendasAdapter

    //endregion

    //region "Métodos"

    @Override
    public ImagenHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the offer-card layout, so binding has to hide the parts a company card does not
        // use.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ofertas_home_adapter, parent, false);
        ImagenHolder imagenHolder = new ImagenHolder(view);
        return imagenHolder;
    } //onCreateViewHolder

    @Override
    public void onBindViewHolder(final ImagenHolder holder, final int position) {

        // QUITAMOS Y DEJAMOS A FINAL LO QUE CORRESPONDA

        holder.ivFotoUserPrecioBg.setVisibility(View.GONE);

        // Only the company's main photo is loaded into the card; the photo count shown below comes
        // from getNumImagenes.
        Functions.loadImage(empresas.get(position).getFotoPrincipal(), holder.ivImagenPrecio);

        holder.ivImagenPrecio.setScaleType(ImageView.ScaleType.CENTER_CROP);

        holder.rlModuloPrecio.setVisibility(View.GONE);
        holder.ivFotoUserPrecio.setVisibility(View.GONE);

        // * TIPO ESTABLECIMIENTO

        if (empresas.get(position).getEmpMadre() == 0) {
            // When getEmpMadre() is 0, the group description heads the card and starts the
            // location line; otherwise the sector description is used. For example, group "Bares"
            // and town "Leeds" give "Bares > Leeds".
            holder.tvTopPrecio.setText(empresas.get(position).getDescGrupo());
            holder.tvSectorLocation.setText(empresas.get(position).getDescGrupo() + " > " + empresas.get(position).getDescPoblacion());
        } else {
            holder.tvTopPrecio.setText(empresas.get(position).getDescSector());
            holder.tvSectorLocation.setText(empresas.get(position).getDescSector() + " > " + empresas.get(position).getDescPoblacion());
        }

        // * Nº FOTOS

        holder.tvNumFotosOferta.setText(String.valueOf(empresas.get(position).getNumImagenes()));

        // * OPINIÓN

        holder.tvOpinionOferta.setVisibility(View.GONE);

        // * NOMBRE EMPRESA / PRODUCTO

        holder.tvTituloPrecio.setText(empresas.get(position).getNombre());

        // The position is stored on the outer layout, which is the view the click listener is
        // attached to.
        holder.llAdapterCompleto.setTag(position);

    } //onBindViewHolder

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no cards are shown.
        if (empresas != null) {
            return empresas.size();
        } else {
            return 0;
        } //if
    } //getItemCount

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    } //onAttachedToRecyclerView

    @Override
    public void onViewDetachedFromWindow(@NonNull ImagenHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    } //onViewDetachedFromWindow

    public static void setFragmentManager(FragmentManager fragmentManager) {
        EmpresasRecomendasAdapter.fragmentManager = fragmentManager;
    } //setFragmentManager

    public static class ImagenHolder extends RecyclerView.ViewHolder {

        //region "Parámetros"

        View view;

        TextView tvOpinionOferta;
        TextView tvSectorLocation;
        TextView tvTituloPrecio;
        TextView tvTopPrecio;
        ImageView ivFotoUserPrecio;
        TextView tvNumFotosOferta;
        TextView tvTipoPrecioOferta;
        TextView tvPrecioOferta;
        TextView tvPrecioAntesOferta;
        RelativeLayout rlModuloPrecio;
        ImageView ivImagenPrecio;
        LinearLayout llAdapterCompleto;
        ImageView ivFotoUserPrecioBg;

        //endregion

        ImagenHolder(View view) {
            super(view);

            this.view = view;

            tvOpinionOferta = view.findViewById(R.id.tv_opinion_oferta);
            tvSectorLocation = this.view.findViewById(R.id.tv_sector_location);
            tvTituloPrecio = this.view.findViewById(R.id.tv_titulo_precio);
            tvTopPrecio = this.view.findViewById(R.id.tv_top_precio);
            ivFotoUserPrecio = this.view.findViewById(R.id.iv_foto_user_precio);
            tvNumFotosOferta = this.view.findViewById(R.id.tv_num_fotos_oferta);
            tvTipoPrecioOferta = this.view.findViewById(R.id.tv_tipo_precio_oferta);
            tvPrecioOferta = this.view.findViewById(R.id.tv_precio_oferta);
            tvPrecioAntesOferta = this.view.findViewById(R.id.tv_precio_antes_oferta);
            rlModuloPrecio = this.view.findViewById(R.id.rl_modulo_precio);
            ivImagenPrecio = this.view.findViewById(R.id.iv_imagen_precio);
            llAdapterCompleto = this.view.findViewById(R.id.ll_adapter_completo);
            ivFotoUserPrecioBg = this.view.findViewById(R.id.iv_foto_user_precio_bg);

            llAdapterCompleto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is used to index the static list at tap time, so the card opens
                    // whatever company that list holds at this index at that moment.
                    int position = (int) view.getTag();

                    // The task gets the shared static context rather than the clicked view's
                    // context.
                    FichaEmpresaTask fichaEmpresaTask = new FichaEmpresaTask(context, empresas.get(position));
                    fichaEmpresaTask.setShowLoading(false);
                    fichaEmpresaTask.execute();

                } //onClick
            });

        } //ImagenHolder

        public View getView() {
            return view;
        } //getView

    } //ImagenHolder

    //endregion

} //EmpresasRecomendasAdapter
