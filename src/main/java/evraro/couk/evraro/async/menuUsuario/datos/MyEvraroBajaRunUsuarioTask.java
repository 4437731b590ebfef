/*
 * Sends an account-removal request for a user to json-usu-bajaRun.php, with a reason id and a
 * reason text. On confirmation it closes the user screens and deletes the y_l_u cookie. The
 * constructor sets the user id. setIdMotivo and setMotivoBaja must be called before execute,
 * because doInBackground reads those fields to build the parameters. Only state.deleted equal to 1
 * starts the clean-up; any other value, a null reply or a JSON error leaves everything unchanged.
 */
package evraro.couk.evraro.async.menuUsuario.datos;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.activities.menuUsuario.MyEvraroUsuarioActivity;
import evraro.couk.evraro.activities.menuUsuario.datos.MyEvraroBajaUsuarioActivity;
import evraro.couk.evraro.activities.menuUsuario.datos.MyEvraroDatosUsuarioActivity;
import evraro.couk.evraro.classes.MotivoBaja;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroBajaRunUsuarioTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.MYBajaRTask";
    private String resultJson;
    private Context context;

    private Integer idUser;
    /**
     * Reason id and reason text; they stay null unless the setters are called, and String.valueOf
     * then sends them as the text "null".
     */
    private String idMotivo;
    private String motivoBaja;


    //PARAMETROS A ENVIAR
    public MyEvraroBajaRunUsuarioTask(Context context, Integer idUser) {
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
        List<MotivoBaja> motivosBaja = new ArrayList<MotivoBaja> ();
        Integer deleted = new Integer(0);
        try {
            if (resultJson != null) {
                // The full reply is written to the verbose log under TAG.
                Log.v(TAG, resultJson);

                JSONObject responseJsonObject = new JSONObject(resultJson);
                deleted=responseJsonObject.getJSONObject("state").getInt("deleted");
                // For example, {"state":{"deleted":1}} closes the three screens and removes the
                // cookie, while {"state":{"deleted":0}} does nothing.
                if(deleted.equals(1)) {
                    // Closes, in this order, the removal screen, the user menu and the user data
                    // screen, through their static instance fields.
                    MyEvraroBajaUsuarioActivity.myEvraroBajaUsuarioActivity.finish();
                    MyEvraroUsuarioActivity.myEvraroUsuarioActivity.finish();
                    MyEvraroDatosUsuarioActivity.myEvraroDatosUsuarioActivity.finish();
                    List<String> cookies = new ArrayList<String>();
                    cookies.add("y_l_u");
                    // y_l_u is removed from the cookies through the given context only after the
                    // server confirms the deletion.
                    Functions.deleteCookie(cookies, context);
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
            String url = "https://"+MainActivity.SUBDOMAIN+"/json/json-usu-bajaRun.php";

            List<String[]> parametros = new ArrayList<String[]>();
            // All three values are sent as text; the setters below must run before execute for the
            // reason fields to carry data.
            parametros.add(new String[]{"id_user",String.valueOf(this.idUser)});
            parametros.add(new String[]{"id_motivo",String.valueOf(this.idMotivo)});
            parametros.add(new String[]{"motivo_baja",String.valueOf(this.motivoBaja)});

            resultJson = Functions.GetJSONInfo(url, parametros);
        }

        catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setIdMotivo(String idMotivo) {
        this.idMotivo = idMotivo;
    }

    public void setMotivoBaja(String motivoBaja) {
        this.motivoBaja = motivoBaja;
    }
}
