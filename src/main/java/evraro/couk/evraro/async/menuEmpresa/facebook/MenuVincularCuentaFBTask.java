/*
 * Sends the company id, email and Facebook id to a company-subdomain JSON endpoint and, when the
 * server answers with a state of 1, logs the current session out of the Facebook SDK's
 * LoginManager. doInBackground stores the raw response text in resultJson and onPostExecute parses
 * it. The email and Facebook id setters must therefore be called before the task runs, or those
 * two parameters are built from null.
 */
package evraro.couk.evraro.async.menuEmpresa.facebook;

import android.content.Context;

import com.facebook.login.LoginManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuVincularCuentaFBTask extends AdvancedAsyncTask<Void, Void, Void> {
    private final static String TAG = "evraro.log.MDatosTask";
    private Context context;

    private Integer idEmpresa;
    private Integer idEmpresaAutorizado;
    private String email;
    private String idFb;
    private String name;
    private String resultJson;

    public MenuVincularCuentaFBTask(Context context, Integer idEmpresa) {
        this.context = context;
        this.idEmpresa = idEmpresa;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        JSONObject objJSON;

        Integer state;
        try {
            //Resultado del JSON
            if (resultJson != null) {
                objJSON = new JSONObject(resultJson);

                state = objJSON.getInt("state");

                // state is boxed, so equals(1) compares it against Integer 1, and any other value,
                // including 0, leaves the Facebook session in place. A missing or non-numeric
                // state key throws JSONException, which is only printed.
                if (state.equals(1)) {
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
            String URL = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-AutorizadosFB.php";

            ArrayList<String[]> Parameters = new ArrayList<String[]>();
            // String.valueOf on a null Integer yields the text "null", so a task built with a null
            // idEmpresa still sends this parameter.
            Parameters.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});
            Parameters.add(new String[]{"email", email});
            Parameters.add(new String[]{"facebook_id", idFb});


            resultJson = Functions.GetJSONInfo(URL, Parameters);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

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

    public void setIdEmpresaAutorizado(Integer idEmpresaAutorizado) {
        this.idEmpresaAutorizado = idEmpresaAutorizado;
    }
}
