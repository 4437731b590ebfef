/*
 * Changes a company user's password by sending the company id, user id, old password and new
 * password to the change-password endpoint. The ids are given to the constructor, and the
 * passwords and the error TextView are set before execute. onPostExecute reads the reply's
 * "updated" flag. On 1 it shows a success toast and closes the password screen; on any other value
 * it shows a wrong-password message in the TextView.
 */
package evraro.couk.evraro.async.menuEmpresa.usuarios;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.usuarios.MenuUsuariosPasswordEmpresaActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuUsuariosPasswordEmpresaTask extends AdvancedAsyncTask<Void, Void, Void> {

    private static final String TAG = "evraro.log.MenuUsuTask";

    private Context context;

    private Integer idEmpresa;
    private Integer idUsuario;
    /**
     * Sent as given; a password whose setter was never called goes out as the text "null".
     */
    private String oldPassword;
    private String password;
    /**
     * Must be set before execute whenever the server can answer with anything other than 1,
     * because the else branch writes to it directly.
     */
    private TextView tvErrorContrasena;

    private String resultJson;



    public MenuUsuariosPasswordEmpresaTask(Context context,Integer idEmpresa, Integer idUsuario){

        this.context = context;
        this.idEmpresa = idEmpresa;
        this.idUsuario = idUsuario;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();


    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Integer changePass = new Integer(0);

        try {
            // A null reply, left when the request threw IOException, skips both the toast and the
            // error message.
            if(resultJson != null){
                JSONObject jsonObject = new JSONObject(resultJson);
                JSONObject jsonState = jsonObject.getJSONObject("state");
                // For example, {"state":{"updated":0}} takes the else branch and shows the
                // wrong-password text, while {"state":{"updated":1}} closes the screen.
                changePass = jsonState.getInt("updated");
                if (changePass.equals(1)){
                    Toast.makeText(context,context.getString(R.string.Contrasena_cambiada_correctamente),Toast.LENGTH_LONG).show();
                    // The toast is shown before the screen closes; the activity is reached through
                    // its static instance reference.
                    MenuUsuariosPasswordEmpresaActivity.menuUsuariosPasswordEmpresaActivity.finish();
                }else {
                    tvErrorContrasena.setText(context.getString(R.string.La_contrasena_no_es_correcta));
                    tvErrorContrasena.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {

        try {

            String SUBDOMAIN_EMP = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-usuarioChangePass.php";

            ArrayList<String[]> parameters = new ArrayList<>();
            parameters.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});
            parameters.add(new String[]{"id_usuario", String.valueOf(idUsuario)});
            parameters.add(new String[]{"old_password", String.valueOf(oldPassword)});
            parameters.add(new String[]{"password", String.valueOf(password)});

            resultJson = Functions.GetJSONInfo(SUBDOMAIN_EMP,parameters);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only IOException is caught; other exceptions leave through the throws clause, and
        // resultJson keeps its earlier value.
        return null;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTvErrorContrasena(TextView tvErrorContrasena) {
        this.tvErrorContrasena = tvErrorContrasena;
    }
}
