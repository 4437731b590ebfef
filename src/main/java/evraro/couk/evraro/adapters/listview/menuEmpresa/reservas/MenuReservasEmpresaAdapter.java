/*
 * Shows a company's bookings and opens one when tapped. For each Reserva, getView fills in the
 * date, state, price, number of people and name. It shows an international marker only when
 * getInternacional equals 1. The price goes through a DecimalFormat and then
 * Functions.showPrecioMoneda for the currency text. Tapping a row starts
 * MenuReservasShowEmpresaTask with the company id fixed in the constructor, that row's booking id
 * and the name last passed to setNombre.
 */
package evraro.couk.evraro.adapters.listview.menuEmpresa.reservas;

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
import evraro.couk.evraro.async.menuEmpresa.reservas.MenuReservasShowEmpresaTask;
import evraro.couk.evraro.classes.Reserva;
import evraro.couk.evraro.functions.Functions;

public class MenuReservasEmpresaAdapter extends ArrayAdapter<Reserva>{

    private static final String TAG = "evraro.log.EmpAdapter";

    private Context context;
    /**
     * These view fields are overwritten on each getView call and only point into the row bound
     * last.
     */
    private TextView tvEstadoReserva, tvFechaReserva, tvPrecioReserva, tvNombreReserva, tvPersonasReserva, tvReservaInternacional;
    private String nombre;
    private LinearLayout llReservaAdapter;
    /**
     * Fixed at construction and passed unchanged to every show task started from a row.
     */
    private Integer idEmpresa;

    public MenuReservasEmpresaAdapter(Context context, ArrayList<Reserva> array, Integer idEmpresa) {
        super(context, R.layout.menu_reservas_empresa_adapter, array);
        this.context = context;
        this.idEmpresa = idEmpresa;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated only when no recycled view is supplied; all fields below are rebound for
            // the current position either way.
            convertView = inflater.inflate(R.layout.menu_reservas_empresa_adapter, null);
        }

        tvReservaInternacional = (TextView) convertView.findViewById(R.id.tv_reserva_internacional);
        tvFechaReserva = (TextView) convertView.findViewById(R.id.tv_fecha_reserva);
        tvEstadoReserva = (TextView) convertView.findViewById(R.id.tv_estado_reserva);
        tvPrecioReserva  = (TextView) convertView.findViewById(R.id.tv_precio_reserva);
        tvPersonasReserva = (TextView) convertView.findViewById(R.id.tv_personas_reserva);
        tvNombreReserva = (TextView) convertView.findViewById(R.id.tv_nombre_reserva);
        llReservaAdapter = (LinearLayout) convertView.findViewById(R.id.ll_reserva_adapter);

        // "##.###" keeps at most three decimals, drops trailing zeros and adds no grouping:
        // 3.14159 becomes "3.142", 12.50 becomes "12.5", 10.0 becomes "10".
        NumberFormat df = new DecimalFormat("##.###");

        tvFechaReserva.setText(getItem(position).getFecha());
        tvEstadoReserva.setText(getItem(position).getEstadoReserva());
        tvPrecioReserva.setText(Functions.showPrecioMoneda(context, String.valueOf(df.format(getItem(position).getPrecio()))));
        tvPersonasReserva.setText(String.valueOf(getItem(position).getPersonas()));
        tvNombreReserva.setText(getItem(position).getNombre());

        // Only the value 1 shows the marker; any other value hides it. Both branches are needed so
        // a recycled row doesn't keep an earlier row's visibility.
        if(getItem(position).getInternacional().equals(1)){
            tvReservaInternacional.setVisibility(View.VISIBLE);
        }else{
            tvReservaInternacional.setVisibility(View.GONE);
        }

        // The tag carries the position so the handler looks up the item bound at click time, not
        // at creation.
        llReservaAdapter.setTag(position);
        llReservaAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                Integer idReserva = getItem(position).getIdReserva();
                MenuReservasShowEmpresaTask menuReservasShowEmpresaTask = new MenuReservasShowEmpresaTask(FacebookSdk.getApplicationContext(), idEmpresa, idReserva);
                // nombre is read when the row is tapped, so a setNombre call made after the rows
                // were built still applies; it is null if never set.
                menuReservasShowEmpresaTask.setNombre(nombre);
                menuReservasShowEmpresaTask.execute();
            }
        });

        return convertView;

    }

    public void addAll(Collection<? extends Reserva> reservas){
        super.addAll(reservas);
    }

    /**
     * Only affects tasks started by later taps.
     */
    public void setNombre(String nombre){ this.nombre = nombre; }

}
