/*
 * Signs a company in with login and password. doInBackground posts both to the company login
 * endpoint and keeps the raw reply, and onPostExecute parses it on the UI thread. On success it
 * stores the company cookie, finishes any open login, registration-options or password-recovery
 * screen, and starts MenuEmpresaTask. When the server marks the account as an authorized user, it
 * also stores a second cookie and passes that user's id. Failures show the server's error, or a
 * generic send error when there is no reply, in the optional mensajeError view.
 */
package evraro.couk.evraro.async.acceso.empresa;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.acceso.RegistroOpciones;
import evraro.couk.evraro.activities.acceso.empresa.LoginEmpresa;
import evraro.couk.evraro.activities.acceso.empresa.RecuperarContrasenaEmpresa;
import evraro.couk.evraro.async.menuEmpresa.MenuEmpresaTask;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

/**
 * Login de una empresa
 */
public class LoginEmpresaTask extends AdvancedAsyncTask<Void,Void,Void> {
    private static final String TAG = "evraro.log.LoginUTask";
    private Context context;
    /**
     * Optional; nothing is shown unless it is set through setMensajeError before onPostExecute
     * runs.
     */
    private TextView mensajeError;
    /**
     * Null after an IOException in doInBackground, which leads to the generic send error.
     */
    private String resultJson;
    private String email;
    private String password;

    public LoginEmpresaTask(Context context, String email, String password) {
        this.context=context;
        this.email = email;
        this.password = password;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        String idUsuario = new String();
        String nombre = new String();
        String error = new String();
        Integer idEmpresa = new Integer(0);
        // Stays 0 unless the reply flags an authorized user, and is passed on to MenuEmpresaTask
        // as is.
        Integer idUserEmpresa = new Integer(0);

        try {
            Log.v(TAG, "el resultado: " + resultJson);
            if (resultJson != null) {
                JSONObject json = new JSONObject(resultJson);
                JSONObject state = json.getJSONObject("state");
                JSONObject data = json.getJSONObject("data");
                // Both state and data must be present; a missing key or a malformed reply throws
                // JSONException, which is only printed.
                int success = state.getInt("success");
                if (success == 1) {
                    String cookie = data.getString("cookie_emp");
                    // Saved first, so the cookie is kept even if a later read in this block
                    // throws.
                    Functions.doCookie(context, cookie);

                    // Cerrar las activities previas
                    if (LoginEmpresa.loginEmpresa != null) {
                        LoginEmpresa.loginEmpresa.finish();
                    }

                    if (RegistroOpciones.registroOpciones != null) {
                        RegistroOpciones.registroOpciones.finish();
                    }

                    if (RecuperarContrasenaEmpresa.recuperarContrasenaEmpresa != null) {
                        RecuperarContrasenaEmpresa.recuperarContrasenaEmpresa.finish();
                    }

                    // Si es usuario autorizado
                    if (state.getInt("usuario_autorizado") == 1) {
                        // Doy cookie_autorizado
                        String cookie_autorizado = data.getString("cookie_autorizado");
                        // Stored in addition to cookie_emp.
                        Functions.doCookie(context, cookie_autorizado);
                        idUserEmpresa = data.getInt("id_user_empresa");
                    }

                    Integer idEmpresaInt = data.getInt("id_empresa");
                    // Example: id_empresa 12, usuario_autorizado 1 and id_user_empresa 5 start
                    // MenuEmpresaTask(context, 12, 5); with the flag at 0 it gets (context, 12,
                    // 0).
                    MenuEmpresaTask menuEmpresaTask = new MenuEmpresaTask(context, idEmpresaInt, idUserEmpresa);
                    menuEmpresaTask.execute();


                } else {
                    // The server's error text is shown as is.
                    error = data.getString("error");
                    if (mensajeError != null) {
                        mensajeError.setText(error);
                        mensajeError.setVisibility(View.VISIBLE);
                        // Pulses for 700 ms, repeated once.
                        YoYo.with(Techniques.Pulse)
                                .duration(700)
                                .repeat(1)
                                .playOn(mensajeError);
                    }
                }
            } else {
                if (mensajeError != null) {
                    // With no reply, the string resource is shown instead of server text.
                    mensajeError.setText(R.string.Error_en_el_envio);
                    mensajeError.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.Pulse)
                            .duration(700)
                            .repeat(1)
                            .playOn(mensajeError);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void params) throws Exception {


        try {
            String ruta = "https://" + MainActivity.SUBDOMAIN + "/json/json-emp-Login.php";

            ArrayList<String[]> parametros = new ArrayList<>();
            // The email is sent under the key login.
            String[] email = {"login", this.email};
            parametros.add(email);
            String[] password = {"password", this.password };
            parametros.add(password);

            // Each pair is key then value.
            resultJson = Functions.GetJSONInfo(ruta, parametros);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setMensajeError(TextView mensajeError) {
        this.mensajeError = mensajeError;
    }
}
