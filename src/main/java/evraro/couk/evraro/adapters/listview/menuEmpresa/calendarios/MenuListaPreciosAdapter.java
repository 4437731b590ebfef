/*
 * Binds a list of Precio items to rows of menu_lista_precios_adapter, showing each price's title,
 * sector and formatted amount. A tap on a row runs a MenuCalendarioTask for that price. The
 * company id fixed by the constructor and the name set through setNombre are copied onto every
 * task when the row is clicked, so setNombre must be called before the user taps. The click
 * handler reads the row position back from the tag on the row layout, so it looks up the item the
 * row currently shows.
 */
package evraro.couk.evraro.adapters.listview.menuEmpresa.calendarios;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.menuEmpresa.calendarios.MenuCalendarioTask;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.functions.Functions;

public class MenuListaPreciosAdapter extends ArrayAdapter <Precio>{

    private static final String TAG = "evraro.log.EmpAdapter";

    /**
     * These hold the views of whichever row was bound last; getView reassigns all of them on every
     * call before using them.
     */
    private TextView tvTituloPrecio;
    private TextView tvSectorPrecio;
    private TextView tvPrecioPrecio;

    private LinearLayout llPreciosAdapter;

    private Context context;
    private String nombre;

    private Integer dispo;
    private Integer idEmpresa;

    public MenuListaPreciosAdapter(Context context,
                                   ArrayList<Precio> precios,
                                   Integer idEmpresa) {

        super(context, R.layout.menu_lista_precios_adapter, precios);
        this.context = context;
        this.idEmpresa = idEmpresa;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent){
        View precioView = view != null ? view : LayoutInflater.from(getContext())
                .inflate(R.layout.menu_lista_precios_adapter, null);
        tvPrecioPrecio = (TextView) precioView.findViewById(R.id.tv_precio_precio);
        tvSectorPrecio = (TextView) precioView.findViewById(R.id.tv_sector_precio);
        tvTituloPrecio = (TextView) precioView.findViewById(R.id.tv_titulo_precio);

        llPreciosAdapter = (LinearLayout)precioView.findViewById(R.id.ll_precios_adapter);
        // The tag is rewritten on each bind, so a recycled row reports its current position rather
        // than the one it was inflated for.
        llPreciosAdapter.setTag(i);
        llPreciosAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = (Integer) v.getTag();
                MenuCalendarioTask menuCalendarioTask = new MenuCalendarioTask(
                        FacebookSdk.getApplicationContext(), getItem(i).getIdPrecio());
                menuCalendarioTask.setNombre(nombre);
                menuCalendarioTask.setIdEmpresa(idEmpresa);
                // The task receives the price id through its constructor and the whole Precio
                // object here, together with the name and company id set just above.
                menuCalendarioTask.setPrecio(getItem(i));
                menuCalendarioTask.execute();
            }
        });

        // The pattern allows at most three decimals and drops trailing zeros, and it does not cap
        // the integer digits: 3.14159 shows as 3.142, 12.0 as 12, and 1234.5 stays 1234.5.
        NumberFormat format = new DecimalFormat("##.###");
        tvTituloPrecio.setText(getItem(i).getTituloPrecio());
        tvSectorPrecio.setText(getItem(i).getDescSector());
        // The formatted number goes to Functions.showPrecioMoneda, with the application context,
        // to build the text shown in the price field.
        tvPrecioPrecio.setText(
                Functions.showPrecioMoneda(FacebookSdk.getApplicationContext(),
                        String.valueOf(format.format(getItem(i).getPrecio()))));

        return precioView;
    }

    @Override
    public void addAll(Collection<? extends Precio> testCollection) {
        super.addAll(testCollection);
    }

    ///getters and setters

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Integer getDispo() {
        return dispo;
    }

}
