/*
 * Loads the list of removal reasons for a user from json-usu-baja.php and opens
 * MyEvraroBajaUsuarioActivity with them. doInBackground posts id_user and stores the reply in
 * resultJson. onPostExecute turns each entry of the motivos array into a MotivoBaja with a text
 * and a value, and passes the list and the user id as extras. The screen opens only when the reply
 * is present and every entry parses; a single malformed entry throws JSONException and nothing is
 * shown.
 */
package evraro.couk.evraro.async.menuUsuario.datos;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuUsuario.datos.MyEvraroBajaUsuarioActivity;
import evraro.couk.evraro.classes.MotivoBaja;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroBajaUsuarioTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.MDatosTask";
    private String resultJson;
    private Context context;
    private Integer idUser;


    //PARAMETROS A ENVIAR
    public MyEvraroBajaUsuarioTask(Context context, Integer idUser) {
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
        // Starts empty, so an empty motivos array still opens the screen, with an empty list.
        List<MotivoBaja> motivosBaja = new ArrayList<MotivoBaja> ();
        try {
            if (resultJson != null) {

                JSONObject responseJsonObject = new JSONObject(resultJson);

                JSONArray jsonArrayMotivos = responseJsonObject.getJSONArray("motivos");
                for (int index = 0; index < jsonArrayMotivos.length(); index++) {
                    JSONObject jsonObjectMotivo = jsonArrayMotivos.getJSONObject(index);
                    // Each element wraps its data in a "motivo" object. For example,
                    // [{"motivo":{"text":"A","value":"1"}}] gives one MotivoBaja with text "A" and
                    // value "1".
                    JSONObject jsonObjectCurrentMotivo = jsonObjectMotivo.getJSONObject("motivo");
                    MotivoBaja motivoBaja = new MotivoBaja();
                    motivoBaja.setText(jsonObjectCurrentMotivo.getString("text"));
                    motivoBaja.setValue(jsonObjectCurrentMotivo.getString("value"));
                    motivosBaja.add(motivoBaja);
                }


                Intent intent = new Intent(context,MyEvraroBajaUsuarioActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The cast selects the Serializable overload of putExtra; the list's elements must
                // also be Serializable when the Intent is written.
                intent.putExtra("motivosBaja",(Serializable)motivosBaja);
                // The key here is "idUsuario", not the "idUser" used by the user menu task, so the
                // receiving screen must read this name.
                if (this.idUser!=null)
                    intent.putExtra("idUsuario",this.idUser);


                ActivityOptions transitionActivity = ActivityOptions.makeCustomAnimation(context,R.transition.right_in,R.transition.right_out);

                try {
                    // If startActivity throws IllegalArgumentException, the error is printed and
                    // the screen does not open.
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
            String url = "https://"+MainActivity.SUBDOMAIN+"/json/json-usu-baja.php";

            List<String[]> parametros = new ArrayList<String[]>();
            parametros.add(new String[]{"id_user",String.valueOf(this.idUser)});

            // On IOException resultJson stays null, so onPostExecute skips parsing and no screen
            // opens.
            resultJson = Functions.GetJSONInfo(url, parametros);
        }

        catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
