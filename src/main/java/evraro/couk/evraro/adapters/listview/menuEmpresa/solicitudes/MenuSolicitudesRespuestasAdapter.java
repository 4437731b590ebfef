/*
 * Shows the messages exchanged on a request, with a sender line, a date and hour, and the message
 * body rendered through Functions.printHtml. When getSentido equals 1 the sender line is a fixed
 * localized label. Any other value shows the company name in bold, followed by a localized suffix.
 * addAll also calls notifyDataSetChanged, so the list refreshes as soon as responses are added.
 */
package evraro.couk.evraro.adapters.listview.menuEmpresa.solicitudes;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import evraro.couk.evraro.R;
import evraro.couk.evraro.classes.Respuesta;
import evraro.couk.evraro.functions.Functions;

public class MenuSolicitudesRespuestasAdapter extends ArrayAdapter<Respuesta> {

    private static final String TAG = "evraro.log.EmpAdapter";

    private Context context;
    /**
     * Rebound on each getView call; they only refer to the row bound last.
     */
    private TextView tvMensajeRespuesta, tvFechaRespuesta, tvEnvioRespuesta;

    public MenuSolicitudesRespuestasAdapter(Context context, ArrayList<Respuesta> array) {
        super(context, R.layout.menu_solicitudes_respuestas_adapter, array);
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.menu_solicitudes_respuestas_adapter, null);
        }

        tvMensajeRespuesta = (TextView) convertView.findViewById(R.id.tv_mensaje_respuesta);
        tvFechaRespuesta = (TextView) convertView.findViewById(R.id.tv_fecha_respuesta);
        tvEnvioRespuesta = (TextView) convertView.findViewById(R.id.tv_envio_respuesta);

        // Only the value 1 takes the fixed label; every other value, including 0, goes to the
        // name-plus-suffix branch.
        if(getItem(position).getSentido().equals(1)){

            tvEnvioRespuesta.setText(context.getString(R.string.te_ha_enviado) + ":");

        }else{

            String nombreRespuesta = getItem(position).getNombreEmpresa();
            String texto = " " + context.getString(R.string.envio_al_cliente) + ":";

            // BufferType.SPANNABLE makes getText return a Spannable, which the cast on the next
            // line depends on.
            tvEnvioRespuesta.setText(nombreRespuesta + texto, TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) tvEnvioRespuesta.getText();
            // The span ends one past the name, so it also covers the leading space of the suffix:
            // for a name "ABC" of length 3, characters 0 to 4 ("ABC ") are bold.
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, nombreRespuesta.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        tvFechaRespuesta.setText(getItem(position).getFecha() + ' ' + getItem(position).getHora());
        tvMensajeRespuesta.setText(Functions.printHtml(getItem(position).getTextoRespuesta()));

        return convertView;
    }

    public void addAll(Collection<? extends Respuesta> respuestas){
        super.addAll(respuestas);
        notifyDataSetChanged();
    }

}
