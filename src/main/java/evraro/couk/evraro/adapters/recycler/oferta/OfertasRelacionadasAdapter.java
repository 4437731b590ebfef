/*
 * Binds related-offer cards from a list of Precio. Each card shows the price, photo count, title,
 * sector and region, reviews, price type and last purchase. When a discount is valid, it also
 * shows the saving and the struck-through earlier price. Each bind stores its holder in an array
 * and tags the clickable layout with the position, which the tap handler reads back to start
 * FichaOfertaTask for that Precio. The holder is an inner class, so its listener uses this
 * adapter's own list and context.
 */
package evraro.couk.evraro.adapters.recycler.oferta;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.oferta.FichaOfertaTask;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.functions.Functions;

public class OfertasRelacionadasAdapter extends RecyclerView.Adapter<OfertasRelacionadasAdapter.ImagenHolder>{

    private final static String TAG = "evraro.log.OfRelAdap";
    /**
     * Sized one larger than the list at construction. onBindViewHolder clamps positions to this
     * length.
     */
    private ImagenHolder[] holders;
    private ArrayList<Precio> precios;
    private Context context;
    private static LinearLayout layoutMapa;
    private static WebView webViewCasa;
    private static RelativeLayout layoutCasa;
    private boolean carga;

    /**
     * The item count is read from data here, so a null list gives zero items and a one-slot
     * holders array.
     */
    public OfertasRelacionadasAdapter(ArrayList<Precio> data, Context contextIn){
        this.precios = data;
        this.context = contextIn;
        carga = true;
        holders = new ImagenHolder[getItemCount()+1];
        Log.v(TAG, "el total del array del mapa..."+getItemCount());
    }


    @Override
    public ImagenHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.busc_precios_relacionados_adapter, parent, false);
        return new ImagenHolder(view);
    }

    @Override
    public void onBindViewHolder(ImagenHolder holder, int posOri) {
        //ajustar la posición del item a los límites del array de holders
        Log.v("TypeRes", "la posicion en el adaptador..."+posOri);

        // Example: with 3 precios, holders has length 4. Position 4 becomes 3, a negative position
        // becomes 0, and 0 to 2 are kept. The clamped value is used for the holder slot, the data
        // lookup and the click tag.
        int position = (posOri == holders.length) ? holders.length-1: posOri;
        position = position < 0 ? 0 : position;

        holders[position] = holder;
        // "##.###" keeps up to three decimals without trailing zeros, so 19.90 prints "19.9".
        NumberFormat formatter = new DecimalFormat("##.###");
        /** PRECIO PRINCIPAL*/
        if(precios.get(position).getPrecio() > 0) {
            // The price block is shown only for a positive price. Otherwise the whole block is
            // hidden with GONE.
            holder.tvPrecioOferta.setText(Functions.showPrecioMoneda(this.context, String.valueOf(formatter.format(precios.get(position).getPrecio()))));
            holder.rlModuloPrecio.setVisibility(View.VISIBLE);
        }else{
            holder.rlModuloPrecio.setVisibility(View.GONE);
        }

        /** NÚMERO DE IMÁGENES*/
        holder.tvNumFotosOferta.setText(String.valueOf(precios.get(position).getNumImagenes()));
        /** NOMBRE PRECIO*/
        holder.tvNombreOferta.setText(precios.get(position).getTituloPrecio());
        /** SECTOR Y REGIÓN*/
        holder.tvSectorPoblacionOferta.setText(precios.get(position).getDescSector()+" >> "+precios.get(position).getDescRegion());
        /**
         * OPINIONES Y VALORACIÓN
         * **/
        if(precios.get(position).getNumOpiniones()> 0) {
            //opiniones
            holder.llModuloOpinionesOferta.setVisibility(View.VISIBLE);
            // puntuacion goes to the RatingBar unchanged, while the review count is wrapped in
            // parentheses, so 12 becomes "(12)".
            Float puntuacion = Float.parseFloat(String.valueOf(precios.get(position).getPuntuacion()));
            holder.rbRatingOferta.setRating(puntuacion);
            holder.tvNumOpinionesOferta.setText("("+precios.get(position).getNumOpiniones()+")");
            holder.tvValoracionOpinionOferta.setText(precios.get(position).getValoracion_txt());
        }else{
            // INVISIBLE hides the review row but keeps the space it takes in the layout.
            holder.llModuloOpinionesOferta.setVisibility(View.INVISIBLE);
        }

        /** TIPO DE PRECIO*/
        holder.tvTipoPrecioOferta.setText(precios.get(position).getPersonaTxt());

        /** ÚLTIMA RESERVA*/
        if(!precios.get(position).getUltimaCompra().equals("")){
            // An empty string hides the text but keeps its space. getUltimaCompra must not return
            // null, since equals is called on its result.
            holder.tvTiempoUltimaReserva.setVisibility(View.VISIBLE);
            holder.tvTiempoUltimaReserva.setText(precios.get(position).getUltimaCompra());
        }else{
            holder.tvTiempoUltimaReserva.setVisibility(View.INVISIBLE);
        }
        /** OFERTAS, AHORRATE y PRECIO PRINCIPAL*/
        //descuento
        if(precios.get(position).getValid_pd() > 0){
            //título
            holder.tvDescuentoPrecio.setVisibility(View.VISIBLE);
            //color según sea oferta o no
            if(precios.get(position).getOferta_pd() > 0) {
                // The label is green when oferta_pd is positive and orange otherwise.
                holder.tvDescuentoPrecio.setBackgroundColor(context.getResources().getColor(R.color.greenCorrect));
            }else{
                holder.tvDescuentoPrecio.setBackgroundColor(context.getResources().getColor(R.color.colorOrangeDiscount));
            }
            //diferencia entre el precio anterior y el actual
            double dif = precios.get(position).getPrecioAntes() - precios.get(position).getPrecio();
            // The saving is precioAntes minus precio. For example, 50 and 35 give 15, which is
            // formatted and placed after the Ahorrate string and a space.
            holder.tvDescuentoPrecio.setText(context.getString(R.string.Ahorrate)+" "+Functions.showPrecioMoneda(this.context, String.valueOf(formatter.format(dif))));
            //precio anterior tachado
            holder.tvPrecioAntesOferta.setVisibility(View.VISIBLE);
            holder.tvPrecioAntesOferta.setText(Functions.showPrecioMoneda(this.context, String.valueOf(formatter.format(precios.get(position).getPrecioAntes()))));
            // The strike-through flag is OR'd into the current paint flags so that the other flags
            // are kept.
            holder.tvPrecioAntesOferta.setPaintFlags(holder.tvPrecioAntesOferta.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        }else{
            // Without a valid discount, the earlier price is hidden with INVISIBLE but the
            // discount label with GONE, so only the label gives up its space.
            holder.tvPrecioAntesOferta.setVisibility(View.INVISIBLE);
            holder.tvDescuentoPrecio.setVisibility(View.GONE);
        }


        /** FOTO PRINCIPAL PRECIO*/
        Functions.loadImage(precios.get(position).getFotoPrincipal(), holder.iImagenOferta);

        //ajuste de la imagen a su contenedor
        holder.iImagenOferta.setScaleType(ImageView.ScaleType.CENTER_CROP);

        //posición para el click en el elemento
        holder.llOfertasRelacionadasClick.setTag(position);
    }

    @Override
    public int getItemCount() {
        // Returns zero when the list is null.
        return precios != null ? precios.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewDetachedFromWindow(ImagenHolder holder) {
        // Clears any running animation so it does not carry over when the view is reused.
        super.onViewDetachedFromWindow(holder);
        //quitarle la animación
        holder.itemView.clearAnimation();
    }



    /**
     * A non-static inner class, so the click listener can read the enclosing adapter's precios and
     * context directly.
     */
    public class ImagenHolder extends RecyclerView.ViewHolder {
        View view;

        ImageView iImagenOferta;
        private RelativeLayout rlModuloPrecio;
        private TextView tvPrecioOferta;
        TextView tvNumFotosOferta;
        TextView tvNombreOferta;
        private TextView tvSectorPoblacionOferta;
        private RatingBar rbRatingOferta;
        private TextView tvNumOpinionesOferta;
        private TextView tvValoracionOpinionOferta;

        ProgressBar pbLoadingEmpresa;
        RelativeLayout rlLoaderEmpresa;

        private TextView tvTipoPrecioOferta;

        private TextView tvTiempoUltimaReserva;
        private TextView tvDescuentoPrecio;
        private TextView tvPrecioAntesOferta;
        Button btnInfo;
        private LinearLayout llModuloOpinionesOferta;

        LinearLayout llOfertasRelacionadasClick;

        ImagenHolder(View v) {
            super(v);
            view = v;
            iImagenOferta = view.findViewById(R.id.i_imagen_oferta);
            rlModuloPrecio = view.findViewById(R.id.rl_modulo_precio);
            tvPrecioOferta = view.findViewById(R.id.tv_precio_oferta);
            tvNumFotosOferta = view.findViewById(R.id.tv_num_fotos_oferta);
            tvNombreOferta = view.findViewById(R.id.tv_nombre_oferta);
            tvSectorPoblacionOferta = view.findViewById(R.id.tv_sector_poblacion_oferta);
            rbRatingOferta = view.findViewById(R.id.rb_rating_oferta);
            tvNumOpinionesOferta = view.findViewById(R.id.tv_num_opiniones_oferta);
            tvValoracionOpinionOferta = view.findViewById(R.id.tv_valoracion_opinion_oferta);
            btnInfo = view.findViewById(R.id.btn_info_oferta);
            llModuloOpinionesOferta = view.findViewById(R.id.ll_modulo_opiniones_oferta);
            tvTiempoUltimaReserva = view.findViewById(R.id.tv_tiempo_ultima_reserva);
            tvDescuentoPrecio = view.findViewById(R.id.tv_descuento_precio);
            tvPrecioAntesOferta = view.findViewById(R.id.tv_precio_antes_oferta);
            tvTipoPrecioOferta = view.findViewById(R.id.tv_tipo_precio_oferta);
            llOfertasRelacionadasClick = view.findViewById(R.id.ll_ofertas_relacionadas_click);

            //para el click en el elemento para acceder a su ficha
            llOfertasRelacionadasClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pos is the clamped position stored as the tag on bind. The task starts with
                    // its loading indicator turned off.
                    int pos= (int) v.getTag();
                    FichaOfertaTask fichaTask = new FichaOfertaTask(context, precios.get(pos));
                    fichaTask.setShowLoading(false);
                    fichaTask.execute();
                }
            });
        }
        public View getView() {
            return view;
        }
    }
}
