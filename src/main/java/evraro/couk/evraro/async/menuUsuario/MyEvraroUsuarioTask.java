/*
 * Fetches a user's summary from json-usu-myEvraro.php and then opens MyEvraroUsuarioActivity with
 * it. doInBackground posts the id_user parameter and stores the raw reply in resultJson.
 * onPostExecute is expected to run after it, and parses that shared field to build the Intent. If
 * the request failed, resultJson stays null and no screen opens; a malformed reply is printed and
 * also opens nothing.
 */
package evraro.couk.evraro.async.menuUsuario;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuUsuario.MyEvraroUsuarioActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

/////////////////////////////TASK PARA OBTENER LA INFORMACION DE USUARIO ANTES DE IR A MYYUMPINGUSUARIOACTIVITY//////////////////////

public class MyEvraroUsuarioTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.MResTask";
    /**
     * Raw reply, written by doInBackground and read by onPostExecute; null means the request
     * failed or has not run.
     */
    private String resultJson;
    private Context context;
    private Integer idUser;

    //PARAMETROS A ENVIAR
    public MyEvraroUsuarioTask(Context context,Integer idUser) {
        this.context = context;
        this.idUser=idUser;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // These defaults are sent when state.usuario is not 1, so {"state":{"usuario":0}} opens
        // the activity with foto "", nombre "" and hayUsuario 0.
        String foto = new String();
        String nombre = new String();
        Integer hayUsuario = new Integer(0);
        try {
            if (resultJson != null) {

                JSONObject responseJsonObject = new JSONObject(resultJson);

                // If state or its usuario key is missing, this throws JSONException and jumps to
                // the catch, so no activity is started.
                hayUsuario=responseJsonObject.getJSONObject("state").getInt("usuario");
                if(hayUsuario.equals(1)) {
                    JSONObject jsonObjectUsuario = responseJsonObject.getJSONObject("usuario");
                    foto = jsonObjectUsuario.getString("imagen");
                    nombre = jsonObjectUsuario.getString("nombre");
                }

                Intent intent = new Intent(context,MyEvraroUsuarioActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity,
                // for example an application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (foto!=null)
                    intent.putExtra("foto",foto);

                if (nombre!=null)
                    intent.putExtra("nombre",nombre);

                if (hayUsuario!=null)
                    intent.putExtra("hayUsuario",hayUsuario);

                // Passes on the id given to the constructor so the next screen knows which user it
                // shows; it is left out when null.
                if (this.idUser!=null)
                    intent.putExtra("idUser",this.idUser);


                ActivityOptions transitionActivity = ActivityOptions.makeCustomAnimation(context,R.transition.zoom_in,R.transition.zoom_out);

                try {
                    // If startActivity throws IllegalArgumentException, the error is printed and
                    // the screen is simply not shown.
                    context.startActivity(intent,transitionActivity.toBundle());
                }
                catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
            }

        }
        catch (JSONException j){
            j.printStackTrace();
        }

    }

    @Override
    protected void onBackgroundError(Exception e) {
    }

    @Override
    protected Void doInBackground(Void params) throws Exception {

        try {
            String url = "https://"+MainActivity.SUBDOMAIN+"/json/json-usu-myEvraro.php";

            List<String[]> parametros = new ArrayList<String[]>();
            // String.valueOf turns a null idUser into the text "null", so an id_user parameter is
            // always sent.
            parametros.add(new String[]{"id_user",String.valueOf(this.idUser)});

            resultJson = Functions.GetJSONInfo(url, parametros);
        }

        catch (IOException e) {
            // On IOException resultJson keeps its earlier value (null on a fresh task), so
            // onPostExecute does nothing.
            e.printStackTrace();
        }

        return null;
    }
}
