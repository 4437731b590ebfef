/*
 * Signs a user in through a Facebook account. doInBackground posts the email, the normalized name,
 * the Facebook id and the gender to the server's Facebook login endpoint and keeps the raw reply
 * in resultJson; onPostExecute then parses that reply on the UI thread. From the reply's data
 * object it stores two cookies through Functions.doCookie, closes any open login,
 * registration-choice, password-recovery and registration screens, and starts MyEvraroUsuarioTask
 * for the returned user id. The three setters should run before execute, because the background
 * request reads those fields.
 */
package evraro.couk.evraro.async.acceso.usuario;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.activities.acceso.RegistroOpciones;
import evraro.couk.evraro.activities.acceso.usuario.LoginUsuario;
import evraro.couk.evraro.activities.acceso.usuario.RecuperarContrasena;
import evraro.couk.evraro.activities.acceso.usuario.RegistroUsuario;
import evraro.couk.evraro.async.menuUsuario.MyEvraroUsuarioTask;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class LoginUsuarioFbTask extends AdvancedAsyncTask<Void, Void, Void> {

    private static final String TAG = "evraro.log.LogUFbTask";

    private Context context;
    private String nombre;
    private String email;
    private String idFb;
    private String gender;
    private String resultJson;

    /**
     * nombre, idFb and gender start as empty strings, so the request sends empty values rather
     * than null when a setter is skipped.
     */
    public LoginUsuarioFbTask(Context context, String email) {
        this.context = context;
        this.email = email;
        this.nombre = new String();
        this.idFb = new String();
        this.gender = new String();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        JSONObject json;
        JSONObject obData;
        String cookie_user = new String();
        String cookie_fb = new String();
        Integer id_user = new Integer(0);
        Integer nuevo_mail = new Integer(0);


        try {
            // resultJson stays null when the request threw IOException, and then nothing happens
            // and no screen is closed. The reply carries no success flag that is checked, so a
            // missing key throws JSONException, which is only printed.
            if (resultJson != null) {
                json = new JSONObject(resultJson);
                obData = json.getJSONObject("data");
                cookie_user = obData.getString("cookie_user");
                Functions.doCookie(context, cookie_user);
                // cookie_user is stored before cookie_fb is read, so if cookie_fb is missing the
                // first cookie is already saved but no screen is closed and no follow-up task
                // starts.
                cookie_fb = obData.getString("cookie_fb");
                Functions.doCookie(context, cookie_fb);
                id_user = obData.getInt("id_user");

                // Each screen is reached through its static instance field and is finished only
                // when that field is set, so this works from whichever access screen is open.
                if(LoginUsuario.loginUsuario!=null){
                    LoginUsuario.loginUsuario.finish();
                }

                if(RegistroOpciones.registroOpciones!=null){
                    RegistroOpciones.registroOpciones.finish();
                }

                if(RecuperarContrasena.recuperarContrasena!=null){
                    RecuperarContrasena.recuperarContrasena.finish();
                }

                if(RegistroUsuario.registroUsuario!=null){
                    RegistroUsuario.registroUsuario.finish();
                }

                new MyEvraroUsuarioTask(context, id_user).execute();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void v) throws Exception {
        try {
            // Only IOException is caught here; any other exception is thrown out of doInBackground
            // to AdvancedAsyncTask.
            String url = "https://" + MainActivity.SUBDOMAIN + "/json/json-usu-loginFb.php";
            ArrayList<String[]> params = new ArrayList<>();
            params.add(new String[]{"email", email});
            params.add(new String[]{"nombre",  Functions.NormalizeString(nombre)});
            params.add(new String[]{"idFb", idFb});
            params.add(new String[]{"gender", gender});

            resultJson = Functions.GetJSONInfo(url, params);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setIdFb(String idFb) {
        this.idFb = idFb;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
