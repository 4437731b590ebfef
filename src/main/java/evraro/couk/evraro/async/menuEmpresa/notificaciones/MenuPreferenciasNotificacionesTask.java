/*
 * Fetches a company's notification preferences and opens MenuPreferenciasNotificacionesActivity
 * with them. doInBackground posts the company id and stores the reply in resultJson. onPostExecute
 * then turns the "preferencias" array into PreferenciasNotificaciones objects and passes them, the
 * user app id and an optional display name as Intent extras. setNombre must be called before the
 * task runs for the name to reach the activity.
 */
package evraro.couk.evraro.async.menuEmpresa.notificaciones;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.notificaciones.MenuPreferenciasNotificacionesActivity;
import evraro.couk.evraro.classes.PreferenciasNotificaciones;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuPreferenciasNotificacionesTask extends AdvancedAsyncTask<Void, Void, Void> {
    private final static String TAG = "evraro.log.MDatosTask";
    private Context context;

    private Integer idEmpresa;
    private String nombre;
    private String resultJson;

    public MenuPreferenciasNotificacionesTask(Context context, Integer idEmpresa) {
        this.context = context;
        this.idEmpresa = idEmpresa;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        JSONObject objJSON;

        JSONObject obPreferencias;

        //Array de preferencias de usuario
        ArrayList<PreferenciasNotificaciones> preferenciasUsuario = new ArrayList<PreferenciasNotificaciones>();

        JSONArray jsonArrPreferencias;

        //Array de preferencias de usuario
        preferenciasUsuario = new ArrayList<PreferenciasNotificaciones>();
        String idUsuarioApp = new String();

        try {
            //Resultado del JSON

            if (resultJson != null) {
                objJSON = new JSONObject(resultJson);

                // Here state is an object, not a number, and its preferencias flag decides whether
                // the preferencias array is read. Any value other than 1 leaves the list empty,
                // yet the activity still opens: {"state":{"preferencias":0},"id_user_app":"5"}
                // opens it with no preferences.
                int preferencias = objJSON.getJSONObject("state").getInt("preferencias");

                if(preferencias == 1) {
                    preferenciasUsuario = new ArrayList<PreferenciasNotificaciones>();
                    jsonArrPreferencias = objJSON.getJSONArray("preferencias");

                    // Each array item wraps its fields in a "pref" object holding active, nombre
                    // and id. A missing key throws JSONException, which abandons the whole parse
                    // and opens nothing.
                    for (int i1 = 0; i1 < jsonArrPreferencias.length(); i1++) {
                        JSONObject jsonObj = jsonArrPreferencias.getJSONObject(i1);

                        obPreferencias = jsonObj.getJSONObject("pref");

                        PreferenciasNotificaciones preferenciasNotificaciones = new PreferenciasNotificaciones();
                        preferenciasNotificaciones.setActive(obPreferencias.getInt("active"));
                        preferenciasNotificaciones.setNombre(obPreferencias.getString("nombre"));
                        preferenciasNotificaciones.setId(obPreferencias.getInt("id"));

                        preferenciasUsuario.add(preferenciasNotificaciones);
                    }
                }

                // id_user_app is read whether or not preferences came back, so a reply without it
                // stops the activity from opening.
                idUsuarioApp = objJSON.getString("id_user_app");

                Intent i = new Intent(this.context, MenuPreferenciasNotificacionesActivity.class);
                // Android requires FLAG_ACTIVITY_NEW_TASK when the context given to the
                // constructor is not an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The list goes through the Serializable overload of putExtra, so the receiving
                // activity has to read it back as a Serializable.
                i.putExtra("preferencias", preferenciasUsuario);

                if(idEmpresa != null) {
                    i.putExtra("idEmpresa", idEmpresa);
                }

                if(idUsuarioApp != null) {
                    i.putExtra("idUserApp", idUsuarioApp);
                }

                if(nombre != null) {
                    i.putExtra("nombre", nombre);
                }

                // right_in and right_out set the enter and exit animations for the transition.
                ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.right_in, R.transition.right_out);
                context.startActivity(i, options.toBundle());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void params) throws Exception {
        try {
            String URL = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-notificaciones.php";

            ArrayList<String[]> Parameters = new ArrayList<String[]>();
            Parameters.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});

            resultJson = Functions.GetJSONInfo(URL, Parameters);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }


    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
