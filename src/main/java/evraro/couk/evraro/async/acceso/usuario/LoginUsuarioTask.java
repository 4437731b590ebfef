/*
 * Signs a user in with an email and password. doInBackground posts both to the login endpoint and
 * keeps the reply text, and onPostExecute reads the reply's data object. When data.usu_existe is
 * 1, it builds one session cookie from the returned fields, stores it with Functions.doCookie,
 * finishes the open access screens and starts MyEvraroUsuarioTask for the user id. Otherwise it
 * shows data.error in the TextView passed to setMensajeError and pulses it. Because that view is
 * used only on the failure branch, setMensajeError is expected to run before execute.
 */
package evraro.couk.evraro.async.acceso.usuario;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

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

public class LoginUsuarioTask extends AdvancedAsyncTask<Void, Void, Void> {

    private static final String TAG = "evraro.log.LoginUTask";

    private Context context;
    private String email;
    private String password;
    private String resultJson;
    private TextView mensajeError;

    public LoginUsuarioTask(Context context, String email, String password) {
        this.context = context;
        this.email = email;
        this.password = password;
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
        String error = new String();
        String nombre = new String();
        String passmd = new String();
        String valor = new String();
        String mail = new String();
        Integer id_user = new Integer(0);
        String nombre_cookie = new String();

        try {
            // A null resultJson means the request failed with IOException, so the user sees
            // neither a success nor an error message.
            if (resultJson != null) {
                json = new JSONObject(resultJson);
                obData = json.getJSONObject("data");

                Integer usu_existe = obData.getInt("usu_existe");

                // usu_existe is boxed, so equals(1) compares it by value against an autoboxed
                // Integer 1, not by reference.
                if (usu_existe.equals(1)) {
                    // If any of these keys is absent, JSONException is thrown, caught below and
                    // printed, and no cookie is stored.
                    nombre = obData.getString("nombre");
                    passmd = obData.getString("passmd");
                    valor = obData.getString("valor");
                    mail = obData.getString("mail");
                    id_user = obData.getInt("id_user");
                    nombre_cookie = obData.getString("nombre_cookie");
                    // Cookie format: <name>=user:<mail>:<id>:<nombre>:<passmd>:<valor>
                    String cookie = nombre_cookie + "=user:" + mail + ":" + id_user + ":" + nombre + ":" + passmd + ":" + valor;
                    Functions.doCookie(context, cookie);

                    // The login screen's static instance is finished without a null check, so it
                    // must be set whenever this branch runs; the other three screens are closed
                    // only if they are open.
                    LoginUsuario.loginUsuario.finish();

                    if(RegistroOpciones.registroOpciones!=null){
                        RegistroOpciones.registroOpciones.finish();
                    }

                    if(RegistroUsuario.registroUsuario!=null){
                        RegistroUsuario.registroUsuario.finish();
                    }

                    if(RecuperarContrasena.recuperarContrasena!=null){
                        RecuperarContrasena.recuperarContrasena.finish();
                    }

                    new MyEvraroUsuarioTask(context, id_user).execute();


                }else{
                    // The server's error text is shown as is, and the view is made visible in case
                    // it was hidden.
                    error = obData.getString("error");
                    mensajeError.setText(error);
                    mensajeError.setVisibility(View.VISIBLE);
                    // The pulse lasts 700 ms, and repeat(1) plays it one extra time so the message
                    // stands out.
                    YoYo.with(Techniques.Pulse)
                            .duration(700)
                            .repeat(1)
                            .playOn(mensajeError);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void v) throws Exception {
        // Only IOException is caught; other exceptions leave doInBackground to AdvancedAsyncTask,
        // and resultJson then stays null.
        try {
            String url = "https://" + MainActivity.SUBDOMAIN + "/json/json-usu-login.php";
            ArrayList<String[]> params = new ArrayList<>();
            params.add(new String[]{"email", email});
            params.add(new String[]{"password", password});

            resultJson = Functions.GetJSONInfo(url, params);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setMensajeError(TextView mensajeError) {
        this.mensajeError = mensajeError;
    }
}
