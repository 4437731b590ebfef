/*
 * Sends a user app id, the fixed type "emp" and a notification type id to a company-subdomain JSON
 * endpoint. doInBackground keeps the reply in resultJson, but onPostExecute only defers to the
 * superclass, so nothing on screen changes whatever the server answers.
 */
package evraro.couk.evraro.async.menuEmpresa.notificaciones;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuPreferenciasNotificacionesRunTask extends AdvancedAsyncTask<Void, Void, Void> {
    private final static String TAG = "evraro.log.MDatosTask";
    private Context context;

    private String idUserApp;
    private String idTipo;
    private String resultJson;

    public MenuPreferenciasNotificacionesRunTask(Context context, String idUserApp, String idTipo) {
        this.context = context;
        this.idUserApp = idUserApp;
        this.idTipo = idTipo;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void params) throws Exception {
        // An IOException is printed and swallowed, leaving resultJson as it was, and the caller
        // gets no signal that the request failed.
        try {
            String URL = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-notificacionesRun.php";

            ArrayList<String[]> Parameters = new ArrayList<String[]>();
            Parameters.add(new String[]{"id_user_app", idUserApp});
            // type is always "emp", unlike the two ids, which come from the constructor.
            Parameters.add(new String[]{"type", "emp"});
            Parameters.add(new String[]{"id_tipo", idTipo});

            resultJson = Functions.GetJSONInfo(URL, Parameters);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }
}
