/*
 * Loads a page of a company's opinions together with its activities and the list of opinion
 * states, then either opens MenuOpinionesEmpresaActivity or updates that activity's list in place.
 * doInBackground sends the company id, page number, gf and activity id and stores the reply in
 * resultJson. onPostExecute parses it and picks one of three outcomes from two flags: stateChange
 * replaces the list adapter, scrolled appends the new page to the existing adapter, and neither
 * starts the activity. The setters must be called before the task runs, because both the request
 * and the outcome are fixed from these fields. Results are shared through static fields of two
 * activities rather than returned.
 */
package evraro.couk.evraro.async.menuEmpresa.opiniones;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.opiniones.MenuOpinionesEmpresaActivity;
import evraro.couk.evraro.activities.menuEmpresa.solicitudes.MenuSolicitudesEmpresaActivity;
import evraro.couk.evraro.adapters.listview.menuEmpresa.opiniones.MenuOpinionesEmpresaAdapter;
import evraro.couk.evraro.classes.Actividad;
import evraro.couk.evraro.classes.Opinion;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuOpinionesEmpresaTask extends AdvancedAsyncTask<Void, Void, Void> {
    private final static String TAG = "evraro.log.MenuSolTask";
    private Context context;

    private Integer idEmpresa;
    private String resultJson;
    private Integer idAct;
    private Integer numPage;
    private Integer gf;
    private boolean stateChange;
    private boolean scrolled;
    private ArrayList<Opinion> opiniones;
    private MenuOpinionesEmpresaAdapter menuOpinionesEmpresaAdapter;
    private String nombre;

    /**
     * gf and idAct start at 0 so the request carries numbers even when their setters are never
     * called. Both mode flags start false, which means the task opens the activity.
     */
    public MenuOpinionesEmpresaTask(Context context, Integer idEmpresa, Integer numPage) {
        this.context = context;
        this.idEmpresa = idEmpresa;
        this.numPage = numPage;
        this.gf = 0;
        this.idAct = 0;
        this.stateChange = false;
        this.scrolled = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        JSONObject objJSON;

        JSONObject obState;
        JSONObject obIds;

        Integer opinionesSate;
        Integer actDivisionState = new Integer(0);
        Integer resultActividades = new Integer(0);

        JSONObject obOpiniones;
        JSONObject obActividades;

        //Array de actividades de la empresa
        ArrayList<Actividad> actividades = new ArrayList<Actividad>();

        //Array de opiniones
        opiniones = new ArrayList<Opinion>();

        JSONArray jsonArrOpiniones;
        JSONArray jsonArrActividades;

        JSONArray jsonArrEstados;

        int i;
        int i2;

        try {
            //Resultado del JSON

            if (resultJson != null) {
                objJSON = new JSONObject(resultJson);

                obState = objJSON.getJSONObject("state");
                opinionesSate = obState.getInt("opiniones");
                resultActividades = obState.getInt("actividades");

                // The ids object overwrites the idEmpresa and idAct fields with the server's
                // values, so later extras carry those rather than the constructor's. As a side
                // effect, MenuSolicitudesEmpresaActivity.idAct is updated too.
                obIds = objJSON.getJSONObject("ids");
                idEmpresa = obIds.getInt("id_empresa");
                idAct = obIds.getInt("id_act");

                MenuSolicitudesEmpresaActivity.idAct = idAct;

                // Each flag in state gates its own array: 1 means the array is present and read,
                // and any other value leaves the matching list empty.
                if(resultActividades.equals(1)) {
                    jsonArrActividades = objJSON.getJSONArray("actividades");

                    for (i = 0; i < jsonArrActividades.length(); i++) {
                        JSONObject jsonObjActividad = jsonArrActividades.getJSONObject(i);

                        obActividades = jsonObjActividad.getJSONObject("actividad");

                        Actividad actividad = new Actividad();
                        actividad.setIdEmpresa(obActividades.getInt("id_empresa"));
                        actividad.setDescActividad(obActividades.getString("desc_actividad"));

                        actividades.add(actividad);
                    }
                }

                if(opinionesSate.equals(1)) {
                    jsonArrOpiniones = objJSON.getJSONArray("opiniones");

                    for (i2 = 0; i2 < jsonArrOpiniones.length(); i2++) {
                        JSONObject jsonObj = jsonArrOpiniones.getJSONObject(i2);

                        obOpiniones = jsonObj.getJSONObject("opinion");

                        Opinion opinion = new Opinion();
                        opinion.setDescSector(obOpiniones.getString("desc_sector"));
                        opinion.setEstado(obOpiniones.getString("estado"));
                        opinion.setFechaOpinion(obOpiniones.getString("fecha"));
                        opinion.setEstado(obOpiniones.getString("estado"));
                        opinion.setIdOpinion(obOpiniones.getInt("id_opinion"));
                        opinion.setNombreUsuario(obOpiniones.getString("nombre"));
                        opinion.setInternacional(obOpiniones.getInt("internacional"));

                        opiniones.add(opinion);
                    }
                }

                // estados is read unconditionally, so a reply without it throws JSONException and
                // none of the three outcomes happens. Each element's estado string fills the array
                // in order, e.g. [{"estado":"A"},{"estado":"B"}] gives {"A","B"}.
                jsonArrEstados = objJSON.getJSONArray("estados");

                String[] estados = new String[jsonArrEstados.length()];

                for(i = 0; i < jsonArrEstados.length(); i++) {
                    JSONObject jsonObjEstados = jsonArrEstados.getJSONObject(i);

                    estados[i] = jsonObjEstados.getString("estado");
                }

                // stateChange is checked first, so if both flags are set the adapter is replaced
                // and scrolled is ignored. A fresh adapter over only this page's opinions is
                // installed on the static list view and kept in the activity's static field for
                // later appends.
                if(stateChange) {
                    MenuOpinionesEmpresaAdapter menuOpinionesEmpresaAdapter = new MenuOpinionesEmpresaAdapter(context, opiniones, idEmpresa);

                    //Añadimos el adaptador a la lista
                    MenuOpinionesEmpresaActivity.lvOpinionesEmpresa.setAdapter(menuOpinionesEmpresaAdapter);

                    MenuOpinionesEmpresaActivity.menuOpinionesEmpresaAdapter = menuOpinionesEmpresaAdapter;
                } else if(scrolled) {
                    (new Handler(context.getMainLooper())).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // This needs
                                    // MenuOpinionesEmpresaActivity.menuOpinionesEmpresaAdapter to
                                    // be set already, by an earlier stateChange run or by the
                                    // activity, or the runnable throws NullPointerException. It is
                                    // posted to the main looper so the adapter changes run on the
                                    // UI thread.
                                    MenuOpinionesEmpresaActivity.menuOpinionesEmpresaAdapter.addAll(opiniones);
                                    MenuOpinionesEmpresaActivity.menuOpinionesEmpresaAdapter.notifyDataSetChanged();
                                }
                            }
                    );

                    // requestLayout is called straight away, without waiting for the posted append
                    // to run.
                    MenuOpinionesEmpresaActivity.lvOpinionesEmpresa.requestLayout();
                } else {
                    // Example: with neither flag set, opinion flag 1 with two opinions,
                    // actividades flag 0 and ids 7 and 3, the activity receives both opinions, an
                    // empty actividades list, the estados array, idEmpresa 7 and idAct 3.
                    Intent intent = new Intent(this.context, MenuOpinionesEmpresaActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.putExtra("estados", estados);

                    intent.putExtra("actividades", actividades);

                    if(opiniones != null) {
                        intent.putExtra("opiniones", opiniones);
                    }

                    if(idEmpresa != null) {
                        intent.putExtra("idEmpresa", idEmpresa);
                    }

                    if(idAct != null) {
                        intent.putExtra("idAct", idAct);
                    }

                    if(nombre != null) {
                        intent.putExtra("nombre", nombre);
                    }

                    ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.left_in, R.transition.left_out);

                    // An IllegalArgumentException from startActivity is printed, and the task ends
                    // without opening anything.
                    try {
                        context.startActivity(intent, options.toBundle());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void params) throws Exception {
        try {
            String URL = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-opiniones.php";

            ArrayList<String[]> Parameters = new ArrayList<String[]>();
            // A null numPage, idEmpresa or idAct (setIdAct accepts null) is sent as the text
            // "null". gf never is, because setGf ignores null.
            Parameters.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});
            Parameters.add(new String[]{"NumPage", String.valueOf(numPage)});
            Parameters.add(new String[]{"gf", String.valueOf(gf)});
            Parameters.add(new String[]{"id_act", String.valueOf(idAct)});

            resultJson = Functions.GetJSONInfo(URL, Parameters);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    public void setGf(Integer gf) {
        // A null argument keeps the current gf, 0 by default, instead of clearing it.
        if(gf != null) {
            this.gf = gf;
        }
    }

    public void setIdAct(Integer idAct) {
        this.idAct = idAct;
    }

    public void setStateChange(boolean stateChange) {
        this.stateChange = stateChange;
    }

    public void setMenuOpinionesEmpresaAdapter(MenuOpinionesEmpresaAdapter menuOpinionesEmpresaAdapter) {
        this.menuOpinionesEmpresaAdapter = menuOpinionesEmpresaAdapter;
    }

    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
