/*
 * Binds Contrato items to rows of menu_contratos_empresa_adapter, showing each contract's date,
 * action and state. A tap opens the contract by running a MenuContratoShowEmpresaTask with the
 * stored company id and the contract's id, but only for contracts whose status falls in a fixed
 * range. The name set through setNombre is copied onto the task at click time, so it must be set
 * before the user taps for the task to receive it.
 */
package evraro.couk.evraro.adapters.listview.menuEmpresa.contratos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.menuEmpresa.contratos.MenuContratoShowEmpresaTask;
import evraro.couk.evraro.classes.Contrato;

public class MenuContratosEmpresaAdapter extends ArrayAdapter <Contrato>{

    private static final String TAG = "evraro.log.contrAdapte";

    private TextView tvFechaContrato;
    private TextView tvAccionContrato;
    private TextView tvEstadoContrato;

    private LinearLayout llContratoEmpresa;
    private Context context;
    private String nombre;

    private Integer idEmpresa;

    public MenuContratosEmpresaAdapter(Context context,
                                       ArrayList<Contrato> contratos,
                                       Integer idEmpresa) {

        super(context, R.layout.menu_contratos_empresa_adapter, contratos);
        this.context = context;
        this.idEmpresa = idEmpresa;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent){
        View precioView = view != null ? view : LayoutInflater.from(getContext())
                .inflate(R.layout.menu_contratos_empresa_adapter, null);
        // These fields are overwritten on every getView call, so they only ever refer to the row
        // being bound at that moment.
        tvFechaContrato = (TextView) precioView.findViewById(R.id.tv_fecha_contrato);
        tvAccionContrato = (TextView) precioView.findViewById(R.id.tv_accion_contrato);
        tvEstadoContrato = (TextView) precioView.findViewById(R.id.tv_estado_contrato);

        llContratoEmpresa = (LinearLayout)precioView.findViewById(R.id.ll_contrato_empresa);

        tvEstadoContrato.setText(getItem(i).getEstado());

        tvAccionContrato.setText(getItem(i).getAccion());

        tvFechaContrato.setText(getItem(i).getFecha());

        // Storing the position as a tag lets the listener find the item that the possibly recycled
        // row shows now.
        llContratoEmpresa.setTag(i);
        llContratoEmpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = (Integer) v.getTag();
                // Only statuses 0, 1 and 2 open the contract; a status of 3 or more, or a negative
                // one, makes the tap do nothing.
                if (getItem(i).getStatus() < 3 && getItem(i).getStatus() >= 0 ){
                    MenuContratoShowEmpresaTask menuContratoShowEmpresaTask =
                            new MenuContratoShowEmpresaTask(context, idEmpresa, getItem(i).getIdContrato());
                    menuContratoShowEmpresaTask.setNombre(nombre);
                    menuContratoShowEmpresaTask.execute();
                }
            }
        });

        return precioView;
    }

    @Override
    public void addAll(Collection<? extends Contrato> testCollection) {
        super.addAll(testCollection);
    }

    ///getters and setters

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
