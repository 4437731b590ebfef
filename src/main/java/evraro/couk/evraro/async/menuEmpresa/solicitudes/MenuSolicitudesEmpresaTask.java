/*
 * Fetches one page of a company's requests (solicitudes) from the company server, then either
 * rebuilds the request list in MenuSolicitudesEmpresaActivity, appends to it, or opens that
 * activity with the parsed data. The caller builds the task with the company id and page number,
 * sets the optional filters and mode flags through the setters, and then starts it. doInBackground
 * posts the parameters and keeps the raw reply in resultJson, which onPostExecute parses before
 * choosing the branch. onPostExecute writes static fields of MenuSolicitudesEmpresaActivity, so
 * that activity's list view, adapter and idAct are state shared with this task.
 */
package evraro.couk.evraro.async.menuEmpresa.solicitudes;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.solicitudes.MenuSolicitudesEmpresaActivity;
import evraro.couk.evraro.adapters.listview.menuEmpresa.solicitudes.MenuSolicitudesEmpresaAdapter;
import evraro.couk.evraro.classes.Actividad;
import evraro.couk.evraro.classes.Solicitud;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuSolicitudesEmpresaTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.MenuSolTask";
    private String resultJson;
    private Context context;
    /**
     * idEmpresa and idAct start as the caller's values, but onPostExecute overwrites them from the
     * reply, so the intent carries the ids the server returned.
     */
    private Integer idEmpresa, numPage;
    /**
     * gf and idAct default to 0 in the constructor and are sent as the "gf" and "id_act" POST
     * fields, so their setters must run before the task starts.
     */
    private Integer gf;
    private Integer idAct;
    private String nombre;
    /**
     * Both flags are read only in onPostExecute; when both are true, stateChange wins and scrolled
     * is ignored.
     */
    private boolean stateChange, scrolled;
    private ArrayList<Solicitud> solicitudes;
    private MenuSolicitudesEmpresaAdapter menuSolicitudesEmpresaAdapter;

    /**
     * numPage is set only here, so asking for another page means building a new task.
     */
    public MenuSolicitudesEmpresaTask(Context context, Integer idEmpresa, Integer numPage) {
        this.context = context;
        this.idEmpresa = idEmpresa;
        this.numPage = numPage;
        this.idAct = this.gf = 0;
        this.stateChange = false;
        this.scrolled = false;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);

        Integer estadoActividades = 0,
                estadoSolicitudes = 0;

        ArrayList<Actividad> actividades = new ArrayList<>();
        // A fresh list is made on each run; in scrolled mode the posted runnable reads this field
        // later, so it must not be reassigned before that runnable runs.
        solicitudes = new ArrayList<>();


        try {
            // Cojo el resultado del JSON y lo trato
            if (resultJson != null) {
                // A null reply leaves every list, adapter and screen untouched.
                JSONObject jsonGlobal = new JSONObject(resultJson);

                // Cojo el estado
                JSONObject jsonState = jsonGlobal.getJSONObject("state");
                // "state" holds one flag per section; only the value 1 makes the matching array be
                // read, and any other value leaves that list empty.
                estadoActividades = jsonState.getInt("actividades");
                estadoSolicitudes = jsonState.getInt("solicitudes");

                // Cojo los ids que devuelve el servidor
                JSONObject jsonIDs = jsonGlobal.getJSONObject("ids");
                idEmpresa = jsonIDs.getInt("id_empresa");
                idAct = jsonIDs.getInt("id_act");

                // The static id is published before the arrays are parsed, so it is already
                // updated even if a later missing key throws and aborts the rest.
                MenuSolicitudesEmpresaActivity.idAct = idAct;

                if (estadoActividades.equals(1)) {
                    JSONArray jsonArrayActividades = jsonGlobal.getJSONArray("actividades");
                    JSONObject jsonActividad;

                    Actividad actividad;
                    for (int i = 0; i < jsonArrayActividades.length(); i++) {
                        // Each array element wraps its data in an "actividad" object, and only
                        // id_empresa and desc_actividad are kept from it.
                        jsonActividad = jsonArrayActividades.getJSONObject(i).getJSONObject("actividad");
                        actividad = new Actividad();

                        actividad.setIdEmpresa(jsonActividad.getInt("id_empresa"));
                        actividad.setDescActividad(jsonActividad.getString("desc_actividad"));
                        actividades.add(actividad);
                    }
                }

                if (estadoSolicitudes.equals(1)) {
                    JSONArray jsonArraySolicitudes = jsonGlobal.getJSONArray("solicitudes");
                    JSONObject jsonSolicitud;

                    Solicitud solicitud;
                    for (int i = 0; i < jsonArraySolicitudes.length(); i++) {
                        jsonSolicitud = jsonArraySolicitudes.getJSONObject(i).getJSONObject("solicitud");
                        solicitud = new Solicitud();

                        solicitud.setDescSector(jsonSolicitud.getString("desc_sector"));
                        solicitud.setEstado(jsonSolicitud.getString("estado"));
                        solicitud.setFecha(jsonSolicitud.getString("fecha"));
                        solicitud.setIdEstado(jsonSolicitud.getInt("id_estado"));
                        solicitud.setIdSolicitud(jsonSolicitud.getInt("id_solicitud"));
                        solicitud.setNombre(jsonSolicitud.getString("nombre"));
                        solicitud.setInternacional(jsonSolicitud.getInt("internacional"));

                        solicitudes.add(solicitud);
                    }
                }

                // Cojo los estados
                JSONArray jsonArrayEstados = jsonGlobal.getJSONArray("estados");
                // "estados" is read whatever the flags say, so a missing key throws JSONException
                // and skips every UI update below; for example [{"estado":"A"},{"estado":"B"}]
                // becomes {"A","B"}.
                String[] estados = new String[jsonArrayEstados.length()];

                for (int i = 0; i < jsonArrayEstados.length(); i++) {
                    estados[i] = jsonArrayEstados.getJSONObject(i).getString("estado");
                }

                if (stateChange) {
                    // A new adapter over just this page replaces the list's adapter and the
                    // activity's static adapter, which the scrolled branch later appends to.
                    MenuSolicitudesEmpresaAdapter menuSolicitudesEmpresaAdapter = new MenuSolicitudesEmpresaAdapter(context, solicitudes, idEmpresa);

                    MenuSolicitudesEmpresaActivity.lvSolicitudesEmpresa.setAdapter(menuSolicitudesEmpresaAdapter);

                    // Actualizo el valor de la variable static
                    MenuSolicitudesEmpresaActivity.menuSolicitudesEmpresaAdapter = menuSolicitudesEmpresaAdapter;
                } else {
                    if (scrolled) {
                        // Añado al adapter las nuevas solicitudes
                        Handler handler = new Handler(context.getMainLooper());
                        // The append and notifyDataSetChanged are queued on the main looper
                        // instead of run here, and the requestLayout below is issued without
                        // waiting for them.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // This depends on the static adapter having been stored earlier,
                                // as the stateChange branch does.
                                MenuSolicitudesEmpresaActivity.menuSolicitudesEmpresaAdapter.addAll(solicitudes);
                                MenuSolicitudesEmpresaActivity.menuSolicitudesEmpresaAdapter.notifyDataSetChanged();
                            }
                        });

                        MenuSolicitudesEmpresaActivity.lvSolicitudesEmpresa.requestLayout();

                    } else {
                        // Me monto el Intent
                        Intent intent = new Intent(context, MenuSolicitudesEmpresaActivity.class);
                        // Starting an activity from a context that is not an Activity throws
                        // unless FLAG_ACTIVITY_NEW_TASK is set.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("estados", estados);
                        // estados and actividades are attached even when empty; nombre is attached
                        // only if setNombre was given a non-null value.
                        intent.putExtra("actividades", actividades);

                        if (solicitudes != null)
                            intent.putExtra("solicitudes", solicitudes);

                        if (idEmpresa != null)
                            intent.putExtra("idEmpresa", idEmpresa);

                        if (idAct != null)
                            intent.putExtra("idAct", idAct);

                        if (nombre != null)
                            intent.putExtra("nombre", nombre);

                        // Custom enter and exit animations from the transition resources are
                        // passed to startActivity as options.
                        Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.transition.right_in, R.transition.right_out).toBundle();


                        try {
                            context.startActivity(intent, bundle);
                        } catch (IllegalArgumentException e) {
                            // A rejected start is only printed, and the user stays on the current
                            // screen.
                            e.printStackTrace();
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    @Override
    protected Void doInBackground(Void unused) throws Exception {

        try {
            // Url
            String url = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-solicitudes.php";

            // ArrayList de String[] que va a contener los datos a enviar via POST
            ArrayList<String[]> postData = new ArrayList<>();
            // The pairs are sent in this order; for example idEmpresa 7 and numPage 2 with the
            // defaults send id_empresa=7, NumPage=2, gf=0, id_act=0.
            String[] parameter;

            // Añado el id de empresa al array de parámetros a enviar
            parameter = new String[]{"id_empresa", String.valueOf(idEmpresa)};
            postData.add(parameter);

            // Añado el número de página para recibir los datos
            parameter = new String[]{"NumPage", String.valueOf(numPage)};
            postData.add(parameter);

            // Añado el numero de grupo de filtro
            parameter = new String[]{"gf", String.valueOf(gf)};
            postData.add(parameter);

            // Añado el id de actividad
            parameter = new String[]{"id_act", String.valueOf(idAct)};
            // A null idAct stored by setIdAct is sent as the text "null", because String.valueOf
            // turns a null object into that text.
            postData.add(parameter);

            // Envío los datos y espero la respuesta
            resultJson = Functions.GetJSONInfo(url, postData);
        } catch (IOException e) {
            // An IOException leaves resultJson unset (null at first), so onPostExecute treats the
            // run as having no data.
            e.printStackTrace();
        }


        return null;
    }

    public void setGf(Integer gf) {
        // A null argument keeps the current group, 0 by default, unlike setIdAct, which stores
        // null.
        if (gf != null)
            this.gf = gf;
    }

    public void setIdAct(Integer idAct) {
        this.idAct = idAct;
    }

    public void setStateChange(boolean stateChange) {
        this.stateChange = stateChange;
    }

    public void setMenuSolicitudesEmpresaAdapter(MenuSolicitudesEmpresaAdapter menuSolicitudesEmpresaAdapter) {
        this.menuSolicitudesEmpresaAdapter = menuSolicitudesEmpresaAdapter;
    }

    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
