/*
 * Binds Pregunta items to rows of menu_preguntas_empresa_adapter, showing the question's name, the
 * title of its related price, its state and date, plus an international marker when its flag
 * equals 1. A tap on a row runs a MenuPreguntasShowEmpresaTask with the application context, the
 * company id from the constructor and that question's id. The name from setNombre is attached at
 * click time, so it has to be set before the user taps if the task is to get it.
 */
package evraro.couk.evraro.adapters.listview.menuEmpresa.preguntas;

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
import evraro.couk.evraro.async.menuEmpresa.preguntas.MenuPreguntasShowEmpresaTask;
import evraro.couk.evraro.classes.Pregunta;

public class MenuPreguntasEmpresaAdapter extends ArrayAdapter <Pregunta>{

    private static final String TAG = "evraro.log.EmpAdapter";

    /**
     * These fields are reassigned for every row in getView and only describe the row bound most
     * recently.
     */
    private TextView tvNombrePregunta;
    private TextView tvPrecioPregunta;
    private TextView tvFechaPregunta;
    private TextView tvEstadoPregunta;
    private TextView tvPreguntaInternacional;

    private LinearLayout llPreguntasAdapter;

    private Context context;
    private String nombre;

    private Integer idEmpresa;

    public MenuPreguntasEmpresaAdapter(Context context,
                                       ArrayList<Pregunta> preguntas,
                                       Integer idEmpresa) {

        super(context, R.layout.menu_preguntas_empresa_adapter, preguntas);
        this.context = context;
        this.idEmpresa = idEmpresa;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent){
        View preguntasView = view != null ? view : LayoutInflater.from(getContext())
                .inflate(R.layout.menu_preguntas_empresa_adapter, null);

        tvFechaPregunta = (TextView) preguntasView.findViewById(R.id.tv_fecha_pregunta);
        tvEstadoPregunta = (TextView) preguntasView.findViewById(R.id.tv_estado_pregunta);
        tvPrecioPregunta = (TextView) preguntasView.findViewById(R.id.tv_precio_pregunta);
        tvNombrePregunta = (TextView) preguntasView.findViewById(R.id.tv_nombre_pregunta);
        llPreguntasAdapter = (LinearLayout)preguntasView.findViewById(R.id.ll_preguntas_adapter);
        tvPreguntaInternacional = (TextView) preguntasView.findViewById(R.id.tv_pregunta_internacional);

        // The position goes into the tag on each bind, so a recycled row's click resolves the
        // question it currently shows, not the one it first displayed.
        llPreguntasAdapter.setTag(i);
        llPreguntasAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = (Integer) v.getTag();
                MenuPreguntasShowEmpresaTask menuPreguntasShowEmpresaTask =
                        new MenuPreguntasShowEmpresaTask(
                                FacebookSdk.getApplicationContext(), idEmpresa,
                                getItem(i).getIdPregunta());
                menuPreguntasShowEmpresaTask.setNombre(nombre);
                menuPreguntasShowEmpresaTask.execute();
            }
        });

        tvNombrePregunta.setText(getItem(i).getNombrePregunta());
        // The field named for a price shows the question's getTituloPrecio value, meaning the
        // title of the price the question refers to.
        tvPrecioPregunta.setText(getItem(i).getTituloPrecio());
        tvEstadoPregunta.setText(getItem(i).getEstado());
        tvFechaPregunta.setText(getItem(i).getFecha());

        // The else branch resets visibility for recycled rows; without it, a marker set for one
        // question would stay on a later row whose flag is not 1.
        if (getItem(i).getInternacional().equals(1)){
            tvPreguntaInternacional.setVisibility(View.VISIBLE);
        }
        else {
            tvPreguntaInternacional.setVisibility(View.GONE);
        }

        return preguntasView;
    }

    @Override
    public void addAll(Collection<? extends Pregunta> testCollection) {
        super.addAll(testCollection);
    }

    ///getters and setters

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

}
