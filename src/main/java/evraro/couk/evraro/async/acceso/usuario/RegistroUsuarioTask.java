/*
 * Registers a new user. doInBackground posts the normalized email, the password, the role and the
 * normalized name to the sign-up endpoint, and onPostExecute reads the reply's state and data
 * objects. Only when state.success is 1 does it take the new user id, phone, info mail and domain
 * from data. It then finishes the open access screens and opens ConfirmacionRegistroUsuario with
 * those four values as extras and a zoom transition. Any other success value, a failed request or
 * a malformed reply leaves the current screen unchanged and shows no message.
 */
package evraro.couk.evraro.async.acceso.usuario;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.acceso.RegistroOpciones;
import evraro.couk.evraro.activities.acceso.usuario.ConfirmacionRegistroUsuario;
import evraro.couk.evraro.activities.acceso.usuario.LoginUsuario;
import evraro.couk.evraro.activities.acceso.usuario.RecuperarContrasena;
import evraro.couk.evraro.activities.acceso.usuario.RegistroUsuario;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class RegistroUsuarioTask extends AdvancedAsyncTask<Void, Void, Void> {

    private static final String TAG = "evraro.log.LoginUTask";

    private Context context;
    private String email;
    private String password;
    private Integer rol;
    private String nombre;
    private String resultJson;
    private Integer idUser;

    public RegistroUsuarioTask(Context context, String email, String password, Integer rol, String nombre) {
        this.context = context;
        this.email = email;
        this.password = password;
        this.rol = rol;
        this.nombre = nombre;

        // idUser starts at 0 and is replaced only by the id_user of a successful reply.
        this.idUser = new Integer(0);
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
        JSONObject job_state;
        JSONObject obData;

        Integer success = new Integer(0);
        String telefono = new String();
        String mailInfo = new String();
        String domain = new String();

        try {
            if (resultJson != null) {
                json = new JSONObject(resultJson);
                job_state = json.getJSONObject("state");
                // data is read before success is checked, so a reply without a data object throws
                // JSONException even when registration failed; the exception is only printed.
                obData = json.getJSONObject("data");

                success = job_state.getInt("success");

                if (success.equals(1)) {
                    idUser = obData.getInt("id_user");
                    telefono = obData.getString("telefono");
                    mailInfo = obData.getString("mail_info");
                    domain = obData.getString("domain");

                    // The registration screen's static instance is finished without a null check,
                    // so it must be set when this branch runs; the other screens are closed only
                    // if they are open.
                    RegistroUsuario.registroUsuario.finish();

                    if(LoginUsuario.loginUsuario!=null){
                        LoginUsuario.loginUsuario.finish();
                    }

                    if(RecuperarContrasena.recuperarContrasena!=null){
                        RecuperarContrasena.recuperarContrasena.finish();
                    }

                    if(RegistroOpciones.registroOpciones!=null){
                        RegistroOpciones.registroOpciones.finish();
                    }

                    Intent intent = new Intent(context, ConfirmacionRegistroUsuario.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity, as Android requires for non-activity contexts.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.putExtra("idUser", idUser);
                    intent.putExtra("telefono", telefono);
                    intent.putExtra("mailInfo", mailInfo);
                    intent.putExtra("domain", domain);

                    // The zoom_in and zoom_out resources become the enter and exit animations for
                    // this launch.
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                    context.startActivity(intent, options.toBundle());

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void v) throws Exception {
        try {
            String url = "https://" + MainActivity.SUBDOMAIN + "/json/json-usu-alta.php";
            ArrayList<String[]> params = new ArrayList<>();
            // The email and name go through NormalizeString, but the password is sent unchanged.
            params.add(new String[]{"mail", Functions.NormalizeString(email)});
            params.add(new String[]{"password", password});
            // String.valueOf turns a null rol into the text "null" instead of throwing.
            params.add(new String[]{"rol", String.valueOf(rol)});
            params.add(new String[]{"nombre", Functions.NormalizeString(nombre)});

            resultJson = Functions.GetJSONInfo(url, params);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
