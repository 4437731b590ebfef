/*
 * Checks a password for a mail address against the server and applies the outcome to the
 * shopping-bag details screen. doInBackground posts both values to the JSON endpoint and keeps the
 * raw reply in resultJson, which onPostExecute parses once the background step ends. On state 1 it
 * builds a Usuario, stores it statically in ShopBagDatosActivity with userLoged set, fills the
 * three EditTexts, hides the password and verification panels and saves the returned cookie. On
 * any other state it shows the bad_login text. All six view setters must be called before the task
 * runs, because the result handling calls methods on those views directly.
 */
package evraro.couk.evraro.async.shopBag;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.shopBag.ShopBagDatosActivity;
import evraro.couk.evraro.classes.Usuario;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class TestPasswordTask extends AdvancedAsyncTask < Void, Void, Void > {

    private static final String TAG = "evraro.log.sbPassTask";

    private Context context;
    private String password;
    private String mail;
    /**
     * Raw server reply, written only in doInBackground and read in onPostExecute; it stays null
     * when the request threw IOException.
     */
    private String resultJson;
    /**
     * The view fields start null and are filled only through the setters at the end of the class.
     */
    private EditText etTelefonoUsuario;
    private EditText etEmailUsuario;
    private EditText etNombreUsuario;
    private LinearLayout llVerificarUsuario;
    private RelativeLayout rlContrasenaUsuario;
    private TextView tvInfoErrorPassword;

    //
    // Constructor de la clase
    //
    public TestPasswordTask(Context context, String password, String mail) {
        this.context = context;
        this.password = password;
        this.mail = mail;

    }
    //
    // onPreExecute
    //
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    //
    // Tareas a realizar una vez acabado el AsyncTask
    //
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Integer state = new Integer(0);

        try {

            JSONObject json;

            // With no reply nothing is shown at all, neither the filled form nor the error text.
            if (resultJson != null) {
                json = new JSONObject(resultJson);
                state = Integer.valueOf(json.getInt("state"));

                // Only state 1 counts as a successful login; any other number, for example 0,
                // takes the error branch.
                if (state.equals(1)) {


                    final Usuario usuario = new Usuario();
                    // Every key is read before setUsuario, so a reply missing any of cookie,
                    // id_user, nombre, mail or telefono throws JSONException before the static
                    // user or the login flag changes.
                    String cookie = json.getString("cookie");

                    usuario.setIdUser( json.getInt("id_user") );
                    usuario.setNombre( json.getString("nombre") );
                    usuario.setMail( json.getString("mail") );
                    usuario.setTelefono( json.getString("telefono") );

                    ShopBagDatosActivity.setUsuario(usuario);
                    ShopBagDatosActivity.userLoged = true;

                    // The view changes are queued through a Handler on the context's main looper,
                    // so the views are touched only on the UI thread.
                    Handler handlerTestPass = new Handler(context.getMainLooper());
                    Runnable rTestPass = new Runnable(){

                        @Override
                        public void run() {

                            // The form shows the values the server returned, not the text the user
                            // typed; usuario is final so this Runnable can capture it.
                            etEmailUsuario.setText( usuario.getMail() );
                            etNombreUsuario.setText( usuario.getNombre() );
                            etTelefonoUsuario.setText( usuario.getTelefono() );

                            rlContrasenaUsuario.setVisibility( View.GONE );
                            llVerificarUsuario.setVisibility( View.GONE );
                        }
                    };
                    handlerTestPass.post(rTestPass);

                    CookieManager cookieManager = CookieManager.getInstance();
                    // Stores the session cookie for the apps page under the site's subdomain, so
                    // later web requests through the shared CookieManager carry it.
                    cookieManager.setCookie( "https://" + MainActivity.SUBDOMAIN + "/apps/index.php", " y_l_u="+cookie );

                }else {



                    tvInfoErrorPassword.setVisibility(View.VISIBLE);
                    tvInfoErrorPassword.setText( context.getString(R.string.bad_login) );

                }
            }

        } catch (JSONException e) {
            // Malformed or incomplete JSON is only printed, and the screen is left unchanged.
            e.printStackTrace();
        }

    }
    //
    // Parametros que se envian al json y lectura del mismo
    //
    @Override
    protected Void doInBackground(Void v) throws Exception {

        try {

            // The endpoint is built from MainActivity.SUBDOMAIN, the same host used for the cookie
            // in onPostExecute.
            String urlJsonFile = "https://" + MainActivity.SUBDOMAIN + "/json/json-testPassword.php";
            // Each parameter is a two-element array of name then value; here password goes first
            // and mail second.
            List<String[]> params = new ArrayList<>();
            String[] param = {"password",password};
            params.add(param);
            param = new String[]{"mail", mail};
            params.add(param);
            // The reply is kept in the field rather than returned, because the result type is
            // Void.
            resultJson = Functions.GetJSONInfo(urlJsonFile, params);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Always null; onPostExecute reads resultJson instead.
        return null;
    } // doInBackground
    //
    // onBackgroundError
    //
    @Override
    protected void onBackgroundError(Exception e) {
    }
    //
    // Setter - Getters
    //
    public void setEtTelefonoUsuario(EditText etTelefonoUsuario) {
        // These setters must all be called before execution, since onPostExecute uses each view
        // without checking it.
        this.etTelefonoUsuario = etTelefonoUsuario;
    }
    public void setEtEmailUsuario(EditText etEmailUsuario) {
        this.etEmailUsuario = etEmailUsuario;
    }
    public void setEtNombreUsuario(EditText etNombreUsuario) {
        this.etNombreUsuario = etNombreUsuario;
    }
    public void setLlVerificarUsuario(LinearLayout llVerificarUsuario) {
        this.llVerificarUsuario = llVerificarUsuario;
    }
    public void setRlContrasenaUsuario(RelativeLayout rlContrasenaUsuario) {
        this.rlContrasenaUsuario = rlContrasenaUsuario;
    }
    public void setTvInfoErrorPassword(TextView tvInfoErrorPassword) {
        this.tvInfoErrorPassword = tvInfoErrorPassword;
    }

} /* TestPasswordTask */
