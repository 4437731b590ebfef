/*
 * Fetches one opinion with its replies and opens MenuOpinionesShowActivity to display them.
 * doInBackground sends the company and opinion ids and keeps the reply in resultJson.
 * onPostExecute builds an Opinion from the "opinion" object and a Respuesta for each item of the
 * "respuestas" array, then passes both, with the ids and the optional name, as Intent extras. The
 * activity opens only when the server reports the opinion as found, so a missing opinion ends the
 * task silently. setNombre must be called before the task runs for the name to be passed on.
 */
package evraro.couk.evraro.async.menuEmpresa.opiniones;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.opiniones.MenuOpinionesShowActivity;
import evraro.couk.evraro.classes.Opinion;
import evraro.couk.evraro.classes.Respuesta;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuOpinionesShowEmpresaTask extends AdvancedAsyncTask<Void, Void, Void> {
    private final static String TAG = "evraro.log.MenuSolTask";
    private Context context;

    private Integer idEmpresa;
    private String resultJson;
    private Integer idOpinion;
    private String nombre;

    private Opinion opinion;
    /**
     * respuestas is recreated at the start of onPostExecute, so by the time the extras are built
     * it is non-null, though possibly empty.
     */
    private ArrayList<Respuesta> respuestas;

    public MenuOpinionesShowEmpresaTask(Context context, Integer idEmpresa, Integer idOpinion) {
        this.context = context;
        this.idEmpresa = idEmpresa;
        this.idOpinion = idOpinion;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        JSONObject objJSON;

        Integer resultRespuesta = new Integer(0);
        Integer opinionSate = new Integer(0);

        JSONObject obState;

        JSONObject obOpinion;
        JSONObject obRespuesta;

        respuestas = new ArrayList<Respuesta>();

        JSONArray jsonArrRespuestas;

        Integer totalRespuestas = new Integer(0);

        int i;
        try {
            //Resultado del JSON

            if (resultJson != null) {
                objJSON = new JSONObject(resultJson);

                // state carries two flags, respuestas and opinion. Both keys must be present, or
                // JSONException skips everything, and each flag is compared with 1 to decide
                // whether its part is read.
                obState = objJSON.getJSONObject("state");
                resultRespuesta = obState.getInt("respuestas");
                opinionSate = obState.getInt("opinion");

                Log.v(TAG, "result respuestas: " + resultRespuesta);

                // The comentario key is stored as the description and fecha_opinion as the date.
                if(opinionSate.equals(1)) {
                    obOpinion = objJSON.getJSONObject("opinion");

                    opinion = new Opinion();
                    opinion.setIdOpinion(obOpinion.getInt("id_opinion"));
                    opinion.setNombreUsuario(obOpinion.getString("nombre"));
                    opinion.setFechaOpinion(obOpinion.getString("fecha_opinion"));
                    opinion.setAsunto(obOpinion.getString("asunto"));
                    opinion.setDescripcion(obOpinion.getString("comentario"));
                    opinion.setDescSector(obOpinion.getString("desc_sector"));
                }

                if(resultRespuesta.equals(1)) {
                    jsonArrRespuestas = objJSON.getJSONArray("respuestas");

                    // Each item wraps its fields in a "respuesta" object, and two items give a
                    // two-element list in reply order. A respuestas flag of 0 leaves the list
                    // empty, while the activity still opens if the opinion was found.
                    for (i = 0; i < jsonArrRespuestas.length(); i++) {
                        JSONObject jsonObj = jsonArrRespuestas.getJSONObject(i);

                        obRespuesta = jsonObj.getJSONObject("respuesta");

                        Respuesta respuesta = new Respuesta();
                        respuesta.setFecha(obRespuesta.getString("fecha"));
                        respuesta.setHora(obRespuesta.getString("hora"));
                        respuesta.setIdRespuesta(obRespuesta.getInt("id_respuesta"));
                        respuesta.setTextoRespuesta(obRespuesta.getString("texto_respuesta"));

                        respuestas.add(respuesta);
                    }
                }

                // Only an opinion flag of 1 leads here, and that is also the only path that
                // assigns opinion, so the opinion extra is added whenever the activity opens.
                if(opinionSate.equals(1)) {
                    Intent i2 = new Intent(this.context, MenuOpinionesShowActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context
                    // such as the one passed to the constructor.
                    i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if(opinion != null) {
                        i2.putExtra("opinion", opinion);
                    }

                    if(respuestas != null) {
                        i2.putExtra("respuestas", respuestas);
                    }

                    if(idEmpresa != null) {
                        i2.putExtra("idEmpresa", idEmpresa);
                    }

                    if(idOpinion != null) {
                        i2.putExtra("idOpinion", idOpinion);
                    }

                    if(nombre != null) {
                        i2.putExtra("nombre", nombre);
                    }

                    // left_in and left_out animate the switch. An IllegalArgumentException from
                    // startActivity is printed, and nothing opens.
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.left_in, R.transition.left_out);

                    try {
                        context.startActivity(i2, options.toBundle());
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
            String URL = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-showOpinion.php";

            ArrayList<String[]> Parameters = new ArrayList<String[]>();
            Parameters.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});
            Parameters.add(new String[]{"id_opinion", String.valueOf(idOpinion)});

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
