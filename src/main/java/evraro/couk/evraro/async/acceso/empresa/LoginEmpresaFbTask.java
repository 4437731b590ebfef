/*
 * Signs a company in with Facebook account data. doInBackground posts the email, Facebook id and
 * normalized name to the company Facebook-login endpoint and keeps the raw reply, and
 * onPostExecute parses it on the UI thread. On success it stores the session cookie, finishes any
 * open login, registration-options or password-recovery screen, and starts MenuEmpresaTask for the
 * returned company id. On failure it shows the server's error, or a generic send error when there
 * was no reply, in the optional mensajeError view, and logs out of Facebook.
 */
package evraro.couk.evraro.async.acceso.empresa;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.login.LoginManager;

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
 * Login de una empresa mediante facebook
 */
public class LoginEmpresaFbTask extends AdvancedAsyncTask<Void,Void,Void> {
    private static final String TAG = "evraro.log.LoginUTask";
    private Context context;
    /**
     * Optional; errors appear only if it was set through setMensajeError before onPostExecute
     * runs.
     */
    private TextView mensajeError;
    /**
     * Raw server reply. It stays null when the request throws IOException, and onPostExecute
     * treats that as no response.
     */
    private String resultJson;
    private String email;
    private String nombreFb;
    private String idFb;

    public LoginEmpresaFbTask(Context context, String email, String nombreFb, String idFb) {
        this.context=context;
        this.email = email;
        this.nombreFb = nombreFb;
        this.idFb = idFb;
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
        Integer idUserEmpresa = new Integer(0);
        try {
            if (resultJson != null) {
                JSONObject json = new JSONObject(resultJson);
                // Both state and data must exist; a missing key throws JSONException, which is
                // only printed, so nothing is shown to the user.
                JSONObject state = json.getJSONObject("state");
                JSONObject data = json.getJSONObject("data");
                int success = state.getInt("success");
                if (success == 1) {
                    // El login
                    String cookie = data.getString("cookie_emp");
                    Functions.doCookie(context, cookie);

                    // Cerrar las activities previas
                    if (LoginEmpresa.loginEmpresa != null) {
                        // Each static screen reference is finished only if it is set.
                        LoginEmpresa.loginEmpresa.finish();
                    }

                    if (RegistroOpciones.registroOpciones != null) {
                        RegistroOpciones.registroOpciones.finish();
                    }

                    if (RecuperarContrasenaEmpresa.recuperarContrasenaEmpresa != null) {
                        RecuperarContrasenaEmpresa.recuperarContrasenaEmpresa.finish();
                    }

                    Integer idEmpresaInt = data.getInt("id_empresa");
                    // The Facebook sign-in passes 0 as the company-user id, whereas the password
                    // login can pass id_user_empresa.
                    MenuEmpresaTask menuEmpresaTask = new MenuEmpresaTask(context, idEmpresaInt, 0);
                    menuEmpresaTask.execute();

                } else {
                    // Read even when no message view is set; a missing error key throws
                    // JSONException.
                    String error = data.getString("error");
                    if (mensajeError != null) {
                        mostrarError(error);
                    }
                }
            } else if (mensajeError != null) {
                // Sin respuesta del servidor
                mostrarError(context.getString(R.string.Error_en_el_envio));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private void mostrarError(String error) {
        // Ends the Facebook session so the next attempt starts a fresh Facebook login.
        LoginManager.getInstance().logOut();
        mensajeError.setText(error);
        mensajeError.setVisibility(View.VISIBLE);
        // Pulses for 700 ms, repeated once, to draw attention to the message.
        YoYo.with(Techniques.Pulse)
                .duration(700)
                .repeat(1)
                .playOn(mensajeError);
    }

    @Override
    protected Void doInBackground(Void params) throws Exception {


        try {
            // The host comes from MainActivity.SUBDOMAIN.
            String ruta = "https://" + MainActivity.SUBDOMAIN + "/json/json-emp-loginFb.php";

            ArrayList<String[]> parametros = new ArrayList<>();
            String[] first = {"email", email};
            parametros.add(first);
            String[] two = {"idFb", idFb};
            parametros.add(two);
            // Only the name is normalized; the email and id are sent as given.
            String[] three = {"nombre", Functions.NormalizeString(nombreFb)};
            parametros.add(three);

            // Each parameter is a two-element array of key then value, the form GetJSONInfo
            // receives.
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
