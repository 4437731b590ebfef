/*
 * Shows a company's requests and opens one when tapped. For each Solicitud, getView sets the name,
 * sector description, state and date, and shows an international marker only when getInternacional
 * equals 1. Tapping a row starts MenuSolicitudesShowEmpresaTask with the company id fixed in the
 * constructor, that row's request id and the name last passed to setNombre. The views are
 * recycled, so every bind rewrites the texts, the visibility and the tag.
 */
package evraro.couk.evraro.adapters.listview.menuEmpresa.solicitudes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.menuEmpresa.solicitudes.MenuSolicitudesShowEmpresaTask;
import evraro.couk.evraro.classes.Solicitud;

public class MenuSolicitudesEmpresaAdapter extends ArrayAdapter<Solicitud> {

    private static final String TAG = "evraro.log.EmpAdapter";

    private Context context;
    /**
     * Overwritten on each getView call; they only point into the row bound last.
     */
    private TextView tvFechaSolicitud, tvSectorSolicitud, tvEstadoSolicitud, tvNombreSolicitud, tvSolicitudInternacional;
    private String nombre;
    private LinearLayout llSolicitudAdapter;
    /**
     * Fixed at construction and sent to every show task this adapter starts.
     */
    private Integer idEmpresa;

    public MenuSolicitudesEmpresaAdapter(Context context, ArrayList<Solicitud> array, Integer idEmpresa) {
        super(context, R.layout.menu_solicitudes_empresa_adapter, array);
        this.context = context;
        this.idEmpresa = idEmpresa;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.menu_solicitudes_empresa_adapter, null);
        }

        tvFechaSolicitud = (TextView) convertView.findViewById(R.id.tv_fecha_solicitud);
        tvEstadoSolicitud = (TextView) convertView.findViewById(R.id.tv_estado_solicitud);
        tvSectorSolicitud  = (TextView) convertView.findViewById(R.id.tv_sector_solicitud);
        tvNombreSolicitud  = (TextView) convertView.findViewById(R.id.tv_nombre_solicitud);
        llSolicitudAdapter = (LinearLayout) convertView.findViewById(R.id.ll_solicitud_adapter);
        tvSolicitudInternacional = (TextView) convertView.findViewById(R.id.tv_solicitud_internacional);

        // The listener is attached before the texts are set; order doesn't matter because the
        // handler reads the position from the tag at click time.
        llSolicitudAdapter.setTag(position);
        llSolicitudAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                Integer idSolicitud = getItem(position).getIdSolicitud();
                MenuSolicitudesShowEmpresaTask menuSolicitudesShowEmpresaTask = new MenuSolicitudesShowEmpresaTask(FacebookSdk.getApplicationContext(), idEmpresa, idSolicitud);
                // nombre is taken at tap time, so it reflects the latest setNombre call or null if
                // none was made.
                menuSolicitudesShowEmpresaTask.setNombre(nombre);
                menuSolicitudesShowEmpresaTask.execute();
            }
        });

        tvNombreSolicitud.setText(getItem(position).getNombre());
        tvSectorSolicitud.setText(getItem(position).getDescSector());
        tvEstadoSolicitud.setText(getItem(position).getEstado());
        tvFechaSolicitud.setText(getItem(position).getFecha());

        // Only the value 1 shows the marker; the else branch resets a recycled row that had it
        // visible.
        if(getItem(position).getInternacional().equals(1)){
            tvSolicitudInternacional.setVisibility(View.VISIBLE);
        }else{
            tvSolicitudInternacional.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void addAll(Collection<? extends Solicitud> solicitudes){
        super.addAll(solicitudes);
    }

    public void setNombre(String nombre){ this.nombre = nombre; }

}
