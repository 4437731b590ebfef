/*
 * Fills the favourites list with Precio items, using the busc_precios_adapter row layout. For each
 * row, getView always shows the favourite button. It shows a savings label and a struck-through
 * old price when valid_pd equals 1, and the rating and review count when there are reviews. The
 * price appears when it is above zero, and the last-booking text when it is non-empty. A
 * horizontal strip of the item's images is built through ImagenesBuscPrecioAdapter. Tapping the
 * favourite button starts MyEvraroFavoritosDeleteUsuarioTask with the id set by setIdUser and the
 * item's favourite id, so setIdUser must be called before the first tap.
 */
package evraro.couk.evraro.adapters.listview.menuUsuario.favoritos;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;

import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.recycler.imagenes.ImagenesBuscPrecioAdapter;
import evraro.couk.evraro.async.menuUsuario.favoritos.MyEvraroFavoritosDeleteUsuarioTask;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.components.MyRecyclerView;
import evraro.couk.evraro.functions.Functions;

public class MyEvraroFavoritosUsuarioAdapter extends ArrayAdapter<Precio> {
    private static final String TAG = "evraro.log.MYRecAdap";
    private Context context;
    /**
     * The same list is handed to ArrayAdapter, so it is the adapter's backing list. The image
     * adapter of every row receives it whole.
     */
    private ArrayList<Precio> precios;

    private Integer idUser;

    /**
     * These fields are overwritten on every getView call and only describe the row bound last;
     * each bind looks every view up again.
     */
    private TextView tvNombreOferta,
            tvTipoPrecioOferta,
            tvValoracionOpinionOferta,
            tvSectorPoblacionOferta,
            tvNumOpinionesOferta,
            tvDescuentoPrecio,
            tvPrecioOferta,
            tvPrecioAntesOferta,
            tvTiempoUltimaReserva,
            tvNumFotosOferta;
    private ImageButton ibFavorito;
    private Button btnInfoOferta;

    private RatingBar rbRatingOferta;
    private LinearLayout llModuloOpinionesOferta;
    private RelativeLayout rlModuloPrecio,
            rlFavoritos;
    private LinearLayout llModuloDesdeOferta;

    private MyRecyclerView rvImagenesOferta;

    public MyEvraroFavoritosUsuarioAdapter(Context context,
                                            ArrayList<Precio> precios) {
        super(context,
                R.layout.busc_precios_adapter,
                precios);

        this.context = context;
        this.precios = precios;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.busc_precios_adapter,
                    null);
        }

        ibFavorito = v.findViewById(R.id.ib_favorito);
        rlFavoritos = v.findViewById(R.id.rl_favoritos);
        btnInfoOferta = v.findViewById(R.id.btn_info_oferta);
        tvTiempoUltimaReserva = v.findViewById(R.id.tv_tiempo_ultima_reserva);
        tvValoracionOpinionOferta = v.findViewById(R.id.tv_valoracion_opinion_oferta);
        tvNumOpinionesOferta = v.findViewById(R.id.tv_num_opiniones_oferta);
        rbRatingOferta = v.findViewById(R.id.rb_rating_oferta);
        llModuloOpinionesOferta = v.findViewById(R.id.ll_modulo_opiniones_oferta);
        tvSectorPoblacionOferta = v.findViewById(R.id.tv_sector_poblacion_oferta);
        tvNombreOferta = v.findViewById(R.id.tv_nombre_oferta);
        tvDescuentoPrecio = v.findViewById(R.id.tv_descuento_precio);
        tvNumFotosOferta = v.findViewById(R.id.tv_num_fotos_oferta);
        tvTipoPrecioOferta = v.findViewById(R.id.tv_tipo_precio_oferta);
        tvPrecioOferta = v.findViewById(R.id.tv_precio_oferta);
        tvPrecioAntesOferta = v.findViewById(R.id.tv_precio_antes_oferta);
        llModuloDesdeOferta = v.findViewById(R.id.ll_modulo_desde_oferta);
        rlModuloPrecio = v.findViewById(R.id.rl_modulo_precio);

        rvImagenesOferta = v.findViewById(R.id.rv_imagenes_oferta);

        // Formats amounts with up to three decimals, no grouping and the default locale's
        // separator. For example, 14.5 prints as 14.5 and 1234.5678 as 1234.568.
        DecimalFormat df = new DecimalFormat("##.###");

        int visible = RelativeLayout.VISIBLE;

        // The favourite module is made visible on every row, so each favourite can be removed
        // through the button below.
        rlFavoritos.setVisibility(visible);

        // The position is read back from the tag at click time, so a recycled row removes the item
        // it was bound to last.
        ibFavorito.setTag(position);
        ibFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int posicion = (Integer) v.getTag();

                MyEvraroFavoritosDeleteUsuarioTask myEvraroFavoritosDeleteUsuarioTask = new MyEvraroFavoritosDeleteUsuarioTask(context,
                        idUser,
                        getItem(posicion).getIdFavorito());
                myEvraroFavoritosDeleteUsuarioTask.execute();
            }
        });

        int color;

        // Both branches compute and print the same saving; only the background colour depends on
        // oferta_pd, green when above zero and orange otherwise. For example, precioAntes 50.0 and
        // precio 35.5 give descuento 14.5, shown after the Ahorrate string as the currency text of
        // 14.5.
        if (getItem(position).getValid_pd().equals(1)) {
            tvDescuentoPrecio.setVisibility(View.VISIBLE);

            if (getItem(position).getOferta_pd() > 0) {
                color = getContext().getResources().getColor(R.color.greenCorrect);

                tvDescuentoPrecio.setBackgroundColor(color);

                Double descuento = getItem(position).getPrecioAntes() - getItem(position).getPrecio();

                tvDescuentoPrecio.setText(getContext().getString(R.string.Ahorrate) + " " + Functions.showPrecioMoneda(context, String.valueOf(df.format(descuento))));
            } else {
                color = getContext().getResources().getColor(R.color.colorOrangeDiscount);

                tvDescuentoPrecio.setBackgroundColor(color);

                Double descuento = getItem(position).getPrecioAntes() - getItem(position).getPrecio();

                tvDescuentoPrecio.setText(getContext().getString(R.string.Ahorrate) + " " + Functions.showPrecioMoneda(context, String.valueOf(df.format(descuento))));
            }

            tvPrecioAntesOferta.setVisibility(View.VISIBLE);
            tvPrecioAntesOferta.setText(Functions.showPrecioMoneda(context, String.valueOf(df.format(getItem(position).getPrecioAntes()))));
            // ORing keeps the text's other paint flags while adding the strike-through.
            tvPrecioAntesOferta.setPaintFlags(tvPrecioAntesOferta.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // INVISIBLE keeps the old price's space in the row, while GONE removes the savings
            // label completely.
            tvPrecioAntesOferta.setVisibility(View.INVISIBLE);
            tvDescuentoPrecio.setVisibility(View.GONE);
        }

        if(getItem(position).getNumOpiniones() > 0) {
            llModuloOpinionesOferta.setVisibility(View.VISIBLE);

            // The score goes through its string form so any numeric type becomes a float; for
            // example, 4.5 becomes "4.5" and then 4.5f.
            Float puntuacion = Float.parseFloat(String.valueOf(getItem(position).getPuntuacion()));
            rbRatingOferta.setRating(puntuacion);

            // The count is shown in brackets, for example 12 reviews as (12).
            tvNumOpinionesOferta.setText("("+getItem(position).getNumOpiniones()+")");
            tvValoracionOpinionOferta.setText(getItem(position).getValoracion_txt());
        } else {
            llModuloOpinionesOferta.setVisibility(View.INVISIBLE);
        }

        // A price of zero or less hides the whole price module.
        if (getItem(position).getPrecio() > 0) {
            tvPrecioOferta.setText(Functions.showPrecioMoneda(context, String.valueOf(df.format(getItem(position).getPrecio()))));
            rlModuloPrecio.setVisibility(View.VISIBLE);
        } else {
            rlModuloPrecio.setVisibility(View.GONE);
        }

        tvNumFotosOferta.setText(String.valueOf(getItem(position).getNumImagenes()));

        // An empty last-booking text hides the view but keeps its space.
        if (!getItem(position).getUltimaCompra().equals("")) {
            tvTiempoUltimaReserva.setVisibility(View.VISIBLE);
            tvTiempoUltimaReserva.setText(getItem(position).getUltimaCompra());
        } else {
            tvTiempoUltimaReserva.setVisibility(View.INVISIBLE);
        }

        tvNombreOferta.setText(getItem(position).getTituloPrecio());
        tvSectorPoblacionOferta.setText(getItem(position).getDescSector() + " >> " + getItem(position).getDescRegion());

        // Every image of this row points back to the same list position
        Integer[] posiciones = new Integer[getItem(position).getImagenes().length];

        // Filling the array this way means a row at position 7 with three images gets {7, 7, 7};
        // an item without images gets an empty array.
        for (int i = 0; i < getItem(position).getImagenes().length; i++) {
            posiciones[i] = position;
        }

        // A new image adapter and layout manager are built on every bind, so a recycled row always
        // shows the images of the item it is bound to now.
        ImagenesBuscPrecioAdapter mAdapter = new ImagenesBuscPrecioAdapter(getItem(position).getImagenes(),
                precios,
                getContext(),
                posiciones);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);

        // setHome is called on the class, not on mAdapter, so it does not act on this row's
        // adapter alone.
        ImagenesBuscPrecioAdapter.setHome(true);

        rvImagenesOferta.setLayoutManager(mLayoutManager);
        rvImagenesOferta.setAdapter(mAdapter);

        return v;
    }

    @Override
    public void addAll(Collection<? extends Precio> collection) {
        // Only delegates to ArrayAdapter.addAll, which adds to the same backing list the image
        // adapters receive.
        super.addAll(collection);
    }

    public void setIdUser(Integer idUser) {
        this.idUser = idUser;
    }
}
