/*
 * Sends a user's id, email and Facebook id as form pairs to the json-usu-AutorizadosFB.php
 * endpoint on the company subdomain, and ends the Facebook SDK login session when the reply
 * reports state 1. The caller builds the task with a context and user id and fills the email and
 * Facebook id through the setters before execute. doInBackground only stores the raw reply in
 * resultJson, and onPostExecute reads it.
 */
package evraro.couk.evraro.async.menuUsuario.facebook;

import android.content.Context;

import com.facebook.login.LoginManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroVincularCuentaFBTask extends AdvancedAsyncTask <Void, Void, Void> {
    private static final String TAG = "evraro.log.MDatosTask";
    private Context context;
    /**
     * Raw reply written by doInBackground and read by onPostExecute; it stays null when the
     * request throws IOException, and then onPostExecute does nothing.
     */
    private String resultJson;
    private Integer idUser;
    private String idFb;
    private String email;
    private String name;
    private Integer idUserAutorizado;
    public MyEvraroVincularCuentaFBTask (Context context, Integer idUser) {
        this.context = context;
        this.idUser = idUser;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        try {

            if(resultJson != null) {
                Integer state = null;

                JSONObject jsonResponse = new JSONObject(resultJson);

                // getInt throws JSONException if state is missing or not numeric; that is caught
                // below, so no logout happens.
                state = jsonResponse.getInt("state");
                // Only a state of exactly 1 calls LoginManager.logOut; any other value leaves the
                // Facebook session as it is.
                if(state.equals(1)){
                    LoginManager.getInstance().logOut();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void params) throws Exception {

        try {
            String url = "https://"+MainActivity.SUBDOMAIN_EMPRESA+"/json/json-usu-AutorizadosFB.php";

            List<String[]> dataToSend = new ArrayList<String[]>();
            // String.valueOf on a null Integer sends the text "null", not an empty field.
            dataToSend.add(new String[]{"id_user", String.valueOf(idUser)});
            // email and idFb are null unless setEmail and setIdFb were called before execute.
            dataToSend.add(new String[]{"email", email});
            dataToSend.add(new String[]{"facebook_id", idFb});
            dataToSend.add(new String[]{"id_usuario_autorizado", String.valueOf(idUser)});

            resultJson = Functions.GetJSONInfo(url, dataToSend);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
    public void setIdFb(String idFb) {
        this.idFb = idFb;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public void setIdUserAutorizado(Integer idUserAutorizado) {
        this.idUserAutorizado = idUserAutorizado;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }
}
