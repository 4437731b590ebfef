/*
 * Renders each Temporada as a list row showing its title, an optional date range and a formatted
 * price, and turns a tap on the row into a ShopBagFechaTask for that season. The Precio shared by
 * all rows must be supplied through setPrecio before any row is tapped, because the click handler
 * reads its id. Before the task is built, the tapped season's id is written into the static
 * OfertaActivity.idTemporada.
 */
package evraro.couk.evraro.adapters.listview.temporadas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.oferta.OfertaActivity;
import evraro.couk.evraro.async.shopBag.ShopBagFechaTask;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.classes.Temporada;
import evraro.couk.evraro.functions.Functions;

public class TemporadaAdapter extends ArrayAdapter<Temporada> {
    private static final String TAG = "evraro.log.TemporadaAd";

    /**
     * Holds the same list that was passed to the parent adapter, so the click handler can look up
     * the tapped season by the index stored in the row's tag.
     */
    private ArrayList<Temporada> items;
    private Precio precio;

    private TextView tvPrecioTemporada;
    private TextView tvFechasTemporada;
    private TextView tvTituloTemporada;
    private LinearLayout llTemporada;
    private TextView tvDesdeTemporada;

    public TemporadaAdapter(Context context, ArrayList<Temporada> itemsObj){

        //Call parent class with parameters and create layout for each item in the listview
        super(context, R.layout.temporadas_adapter, itemsObj);

         this.items = itemsObj;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        View v=view;

        if(v==null){
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.temporadas_adapter, null);
        }

        // The pattern prints at most three fraction digits, with no grouping and no forced leading
        // zero, using the default locale's separator. For example, 12.34567 becomes "12.346" and
        // 0.5 becomes ".5".
        NumberFormat decimalFormat = new DecimalFormat("##.###");

        //Linking TextViews
        tvPrecioTemporada = (TextView) v.findViewById(R.id.tv_precio_temporada);
        tvFechasTemporada = (TextView) v.findViewById(R.id.tv_fechas_temporada);
        tvTituloTemporada = (TextView) v.findViewById(R.id.tv_titulo_temporada);
        llTemporada= (LinearLayout) v.findViewById(R.id.ll_temporada);
        tvDesdeTemporada= (TextView) v.findViewById(R.id.tv_desde_temporada);

        //Set some values to testviews
        tvTituloTemporada.setText(getItem(position).getTitulo());

        // An empty start date leaves the dates view untouched, so a recycled row can still show
        // the dates of the season it displayed before.
        if(!getItem(position).getFechaIni().equals("")){
            tvFechasTemporada.setText(getItem(position).getFechaIni()+" - "+getItem(position).getFechaFin());
        }

        tvPrecioTemporada.setText(Functions.showPrecioMoneda(getContext(),String.valueOf(decimalFormat.format(getItem(position).getPrecio()))));

        // The listener reads the row index back from this tag instead of relying on the getView
        // parameter.
        llTemporada.setTag(position);

        llTemporada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position=(int)view.getTag();
                // The static season id is set before the task is created, so it is already in
                // place when the task runs.
                OfertaActivity.idTemporada = items.get(position).getIdTemporada();
                ShopBagFechaTask shopBagFechaTask= new ShopBagFechaTask(getContext());
                shopBagFechaTask.setIdPrecio(precio.getIdPrecio());
                shopBagFechaTask.setTemporada(items.get(position));
                shopBagFechaTask.execute();
            }
        });

        return v;
    }

    /**
     * Must be called before any row is tapped; otherwise precio is null when the click handler
     * calls getIdPrecio.
     */
    public void setPrecio(Precio precio) {
        this.precio = precio;
    }
}
