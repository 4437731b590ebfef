/*
 * Binds cards for the map list from either a list of Empresa or a list of Precio, chosen by the
 * type string "emp" or "pre" given to the constructor. Any other string gives an empty list. Each
 * bind fills one card, records its holder in an array indexed by position, and tags the card with
 * that position. changeSelector later uses the recorded holders to highlight one card. A tap reads
 * the tag back and starts a detail task for the matching record. The data lists, type, context and
 * margin flag are static, so every instance shares whatever the most recent constructor set.
 */
package evraro.couk.evraro.adapters.recycler.mapa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.empresa.FichaEmpresaTask;
import evraro.couk.evraro.async.oferta.FichaOfertaTask;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.functions.Functions;

/**
 * Adapter genérico para mostrar en el listado del módulo de mapa empresas ("emp")
 * o precios ("pre"). Imágenes envueltas en LinearLayout.
 *
 * Cada vez que se pulsa se muestra el contenido de ese registro
 */

public class MapaListadoAdapter extends RecyclerView.Adapter<MapaListadoAdapter.ImagenHolder>{

    private final static String TAG = "evraro.log.rvFichaPre";
    /**
     * Bound holders indexed by adapter position. The array is sized once in the constructor from
     * the chosen list, and a slot stays null until that position is bound.
     */
    private ImagenHolder[] holders;
    /**
     * These are static so the static ImagenHolder click listener can reach the data without an
     * adapter reference. Building a new adapter replaces them for every existing one.
     */
    private static ArrayList<Precio> precios;
    private static ArrayList<Empresa> empresas;
    private static String type;
    private static Context context;
    /**
     * Becomes true once the last position has been bound with its wide right margin, so
     * onBindViewHolder applies that margin only on the first such bind.
     */
    private static boolean flag;

    /**
     * Only the list that matches typeIn sets the holders size, and a null list gives an empty
     * array. Any typeIn other than "emp" takes the Precio branch here, even though getItemCount
     * returns 0 for it.
     */
    public MapaListadoAdapter(ArrayList<Precio> data, ArrayList<Empresa> dataEmpresas, String typeIn, Context contextIn){
        this.precios = data;
        this.context = contextIn;
        this.empresas = dataEmpresas;
        this.type = typeIn;
        this.flag = false;
        if(type.equals("emp")){
            if(dataEmpresas != null){
                holders = new ImagenHolder[empresas.size()];
            }else{
                holders = new ImagenHolder[0];
            }
        }else {
            if (data != null) {
                holders = new ImagenHolder[precios.size()];
            } else {
                holders = new ImagenHolder[0];
            }
        }
    }


    @Override
    public ImagenHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mapa_listado_adapter, parent, false);
        return new ImagenHolder(view);
    }

    @Override
    public void onBindViewHolder(ImagenHolder holder, int position) {
        // A reused holder can stay recorded at its earlier position as well until that slot is
        // overwritten. This is why changeSelector checks getAdapterPosition.
        holders[position] = holder;
        // "##.###" keeps at most three decimals and drops trailing zeros. For example, 12.50
        // prints "12.5" and 3.14159 prints "3.142". The integer part is not limited to two digits.
        NumberFormat formatter = new DecimalFormat("##.###");
        //ocultar selector campo de la imagen
        holder.tvImageSelector.setVisibility(View.GONE);
        //margen para cada uno de los items, mayor a la derecha en el último
        if(position == getItemCount()-1){
            // Example: with 4 items, position 3 gets margins 5,0,600,0 on its first bind only.
            // Later binds of position 3 leave that holder's margins as they were.
            if(!flag) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) holder.llListadoMapa.getLayoutParams();
                p.setMargins(5,0,600,0);
                holder.llListadoMapa.requestLayout();
                flag = true;
            }
        }else{
            // Every other position resets to 5 on both sides. This also undoes the wide margin
            // when a reused holder last showed the final item.
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) holder.llListadoMapa.getLayoutParams();
            p.setMargins(5,0,5,0);
            holder.llListadoMapa.requestLayout();
        }

        if(type.equals("emp")) {
            Functions.loadImageFit(empresas.get(position).getFotoPrincipal(), holder.ivListadoMapa);
            /** TEXT PRECIO ACTIVIDAD*/
            if(empresas.get(position).getPrecioActividad()> 0) {
                // Only a positive price is shown. Zero clears the text so a reused card does not
                // keep an old price.
                holder.tvPrecioListadoMapa.setText(Functions.showPrecioMoneda(this.context, String.valueOf(formatter.format(empresas.get(position).getPrecioActividad()))));
            }else{
                holder.tvPrecioListadoMapa.setText("");
            }
            holder.tvNombreListadoMapa.setText(empresas.get(position).getNombre());
            holder.tvSectorListadoMapa.setText(empresas.get(position).getDescSector());

            if( empresas.get(position).getNumOpiniones() > 0) {
                //opiniones
                holder.llOpinionesListadoMapa.setVisibility(View.VISIBLE);
                holder.tvNumeroOpinionesMapa.setText(String.valueOf(empresas.get(position).getNumOpiniones()));
                // valoracion is divided by 20 before it becomes the rating, so 80 gives 4 stars.
                // The Precio branch passes puntuacion unchanged.
                Float rating = Float.parseFloat(String.valueOf(empresas.get(position).getValoracion()));

                holder.srbListadoMapa.setRating(rating/20);
                holder.srbListadoMapa.setStarSize(10, 0);
                holder.srbListadoMapa.setFillColor(context.getResources().getColor(R.color.colorYellow));
                holder.srbListadoMapa.setBorderColor(context.getResources().getColor(R.color.colorYellow));
            }else{
                holder.llOpinionesListadoMapa.setVisibility(View.GONE);
            }
        }else if(type.equals("pre")){
            Functions.loadImageFit(precios.get(position).getFotoPrincipal(), holder.ivListadoMapa);
            /** TEXT PRECIO ACTIVIDAD*/
            if(precios.get(position).getPrecio()> 0) {
                holder.tvPrecioListadoMapa.setText(Functions.showPrecioMoneda(this.context, String.valueOf(formatter.format(precios.get(position).getPrecio()))));
            }else{
                holder.tvPrecioListadoMapa.setText("");
            }
            holder.tvNombreListadoMapa.setText(precios.get(position).getTituloPrecio());

            holder.tvSectorListadoMapa.setText(precios.get(position).getDescSector());

            if( precios.get(position).getNumOpiniones() > 0) {
                //opiniones
                holder.llOpinionesListadoMapa.setVisibility(View.VISIBLE);
                holder.tvNumeroOpinionesMapa.setText(String.valueOf(precios.get(position).getNumOpiniones()));
                Float rating = Float.parseFloat(String.valueOf(precios.get(position).getPuntuacion()));

                holder.srbListadoMapa.setRating(rating);
                holder.srbListadoMapa.setStarSize(10, 0);
                holder.srbListadoMapa.setFillColor(context.getResources().getColor(R.color.colorYellow));
                holder.srbListadoMapa.setBorderColor(context.getResources().getColor(R.color.colorYellow));
            }else{
                holder.llOpinionesListadoMapa.setVisibility(View.GONE);
            }
        }

        //ajuste de la imagen a su contenedor
        holder.ivListadoMapa.setScaleType(ImageView.ScaleType.CENTER_CROP);
        //posición para el click en el elemento
        holder.llListadoMapa.setTag(position);
    }

    @Override
    public int getItemCount() {
        // Returns the size of the list that matches type. It returns 0 when that list is null or
        // when type is neither "emp" nor "pre".
        if(type.equals("emp")){
            return empresas != null ? empresas.size() : 0;
        }else if(type.equals("pre")){
            return precios != null ? precios.size() : 0;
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
        // Clearing the animation on detach keeps a running item animation from carrying over when
        // the view is reused.
        super.onViewDetachedFromWindow(holder);
        //quitarle la animación
        holder.itemView.clearAnimation();
    }

    /**
     * Hides the selector on every recorded holder, then shows it on the holder for item, treating
     * a negative value as 0. The selector appears only if that holder is still bound to the same
     * adapter position. For the last item it also reapplies the 600 right margin. Nothing happens
     * when holders is empty.
     */
    public void changeSelector(Integer item){
        if(holders.length > 0) {
            //ocultar primero todos los selectores de imagen
            for (int i = 0; i < holders.length; i++) {
                if (holders[i] != null) holders[i].tvImageSelector.setVisibility(View.GONE);
            }
            //si no viene ningún ítem en concreto asignar el 0
            item = item < 0 ? 0 : item;
            //controlar si el holder de ese ítem existe
            if (holders[item] != null && holders[item].getAdapterPosition() == item) {
                //mostrar el selector en la imagen y, si es la última, aplicarle el margen
                //--mostrar
                holders[item].tvImageSelector.setVisibility(View.VISIBLE);
                //--margin mediante un request en la vista
                if (item == getItemCount() - 1) {
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) holders[item].llListadoMapa.getLayoutParams();
                    p.setMargins(5, 0, 600, 0);
                    holders[item].llListadoMapa.requestLayout();
                }
            }
        }
    }


    public static class ImagenHolder extends RecyclerView.ViewHolder {
        View view;
        //elementos de interfaz en el adapter a usar
        ImageView ivListadoMapa;
        TextView tvImageSelector;
        TextView tvPrecioListadoMapa;
        TextView tvNombreListadoMapa;
        TextView tvSectorListadoMapa;
        TextView tvTextoOpinionesMapa;
        TextView tvNumeroOpinionesMapa;
        LinearLayout llListadoMapa;
        LinearLayout llOpinionesListadoMapa;
        CardView cvListadoMapa;
        SimpleRatingBar srbListadoMapa;


        /**
         * Looks up every child view once per holder. The listener attached here gets its position
         * from the tag set in onBindViewHolder, not from the holder.
         */
        ImagenHolder(View v) {
            super(v);
            view = v;
            tvTextoOpinionesMapa = view.findViewById(R.id.tv_texto_opiniones_mapa);
            tvNumeroOpinionesMapa = view.findViewById(R.id.tv_numero_opiniones_mapa);
            srbListadoMapa = view.findViewById(R.id.srb_listado_mapa);
            llOpinionesListadoMapa = view.findViewById(R.id.ll_opiniones_listado_mapa);
            tvSectorListadoMapa = view.findViewById(R.id.tv_sector_listado_mapa);
            tvNombreListadoMapa = view.findViewById(R.id.tv_nombre_listado_mapa);
            tvPrecioListadoMapa = view.findViewById(R.id.tv_precio_listado_mapa);
            tvImageSelector = view.findViewById(R.id.tv_image_selector);
            ivListadoMapa = view.findViewById(R.id.iv_listado_mapa);
            cvListadoMapa = view.findViewById(R.id.cv_listado_mapa);
            llListadoMapa = view.findViewById(R.id.ll_listado_mapa);

            //para el click en el elemento para acceder a su ficha según el tipo
            llListadoMapa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the position from the last bind. type decides whether
                    // FichaEmpresaTask or FichaOfertaTask starts, each with its loading indicator
                    // off. Any other type does nothing.
                    int pos= (int) v.getTag();
                    if(type.equals("emp")){
                        FichaEmpresaTask fichaEmpresaTask = new FichaEmpresaTask(context, empresas.get(pos));
                        fichaEmpresaTask.setShowLoading(false);
                        fichaEmpresaTask.execute();
                    }else if(type.equals("pre")){
                        FichaOfertaTask fichaTask = new FichaOfertaTask(context, precios.get(pos));
                        fichaTask.setShowLoading(false);
                        fichaTask.execute();
                    }
                }
            });
        }
        public View getView() {
            return view;
        }
    }

}
