/*
 * Binds Opinion items to rows of menu_opiniones_empresa_adapter, showing the user's name, sector,
 * state and date, plus an international marker when the opinion's flag equals 1. A tap on a row
 * runs a MenuOpinionesShowEmpresaTask for that opinion. The task is built from the application
 * context, the company id given to the constructor and the opinion id. The name set with setNombre
 * is read when a row is clicked, not when it is bound, so a name set later still reaches the next
 * task.
 */
package evraro.couk.evraro.adapters.listview.menuEmpresa.opiniones;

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
import evraro.couk.evraro.async.menuEmpresa.opiniones.MenuOpinionesShowEmpresaTask;
import evraro.couk.evraro.classes.Opinion;

public class MenuOpinionesEmpresaAdapter extends ArrayAdapter <Opinion>{

    private static final String TAG = "evraro.log.EmpAdapter";

    /**
     * These hold the views of whichever row was bound last; getView reassigns each of them before
     * writing to it.
     */
    private TextView tvNombreOpinion;
    private TextView tvSectorOpinion;
    private TextView tvFechaOpinion;
    private TextView tvEstadoOpinion;
    private TextView tvOpinionInternacional;

    private LinearLayout llOpinionAdapter;

    private Context context;
    private String nombre;

    private Integer idEmpresa;

    public MenuOpinionesEmpresaAdapter(Context context,
                                       ArrayList<Opinion> opiniones,
                                       Integer idEmpresa) {

        super(context, R.layout.menu_opiniones_empresa_adapter, opiniones);
        this.context = context;
        this.idEmpresa = idEmpresa;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent){
        View opinionView = view != null ? view : LayoutInflater.from(getContext())
                .inflate(R.layout.menu_opiniones_empresa_adapter, null);

        tvFechaOpinion = (TextView) opinionView.findViewById(R.id.tv_fecha_opinion);
        tvEstadoOpinion = (TextView) opinionView.findViewById(R.id.tv_estado_opinion);
        tvSectorOpinion = (TextView) opinionView.findViewById(R.id.tv_sector_opinion);
        tvNombreOpinion = (TextView) opinionView.findViewById(R.id.tv_nombre_opinion);
        llOpinionAdapter = (LinearLayout)opinionView.findViewById(R.id.ll_opiniones_adapter);
        tvOpinionInternacional = (TextView) opinionView.findViewById(R.id.tv_opinion_internacional);

        // The position is stored as a tag on every bind, so after recycling the listener still
        // resolves the opinion the row now displays.
        llOpinionAdapter.setTag(i);
        llOpinionAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = (Integer) v.getTag();
                MenuOpinionesShowEmpresaTask menuOpinionesShowEmpresaTask =
                        new MenuOpinionesShowEmpresaTask(
                                FacebookSdk.getApplicationContext(), idEmpresa,
                                getItem(i).getIdOpinion());
                menuOpinionesShowEmpresaTask.setNombre(nombre);
                menuOpinionesShowEmpresaTask.execute();
            }
        });

        tvNombreOpinion.setText(getItem(i).getNombreUsuario());
        tvSectorOpinion.setText(getItem(i).getDescSector());
        tvEstadoOpinion.setText(getItem(i).getEstado());
        tvFechaOpinion.setText(getItem(i).getFechaOpinion());

        // Both branches are needed because rows are recycled: without the GONE case, a row that
        // once showed an international opinion would keep the marker for another opinion. Only a
        // value equal to 1 shows the marker; 0 or 2 hides it.
        if (getItem(i).getInternacional().equals(1)){
            tvOpinionInternacional.setVisibility(View.VISIBLE);
        }
        else {
            tvOpinionInternacional.setVisibility(View.GONE);
        }

        return opinionView;
    }

    @Override
    public void addAll(Collection<? extends Opinion> testCollection) {
        super.addAll(testCollection);
    }

    ///getters and setters

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

}
