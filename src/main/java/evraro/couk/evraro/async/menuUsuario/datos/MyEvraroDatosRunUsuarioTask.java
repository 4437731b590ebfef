/*
 * Saves edited profile fields for a user through json-usu-datosRun.php and reacts to three flags
 * in the reply's state object. Before execute, callers set the fields and the error TextView
 * through the setters. doInBackground posts them all as text with String.valueOf, so an unset
 * field goes out as "null". onPostExecute then checks the mail, cookie and success flags
 * separately. A taken e-mail shows a message, a new cookie replaces y_l_u, and success shows a
 * toast and closes the data screen. A null reply or a JSON error changes nothing.
 */
package evraro.couk.evraro.async.menuUsuario.datos;

import android.content.Context;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuUsuario.datos.MyEvraroDatosUsuarioActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroDatosRunUsuarioTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.MDatosTask";
    private String resultJson;
    private Context context;
    /**
     * Must be set with setTvErrorDatosUsuario before execute whenever the server can answer
     * state.mail 1, because the branch below writes to it directly.
     */
    private TextView tvErrorDatosUsuario;
    private Integer idUser;
    private String nombre;
    private Integer genero;
    private String mail;
    private String telefono;
    private Integer provincia;
    private String poblacion;
    private String password;


    //PARAMETROS A ENVIAR
    public MyEvraroDatosRunUsuarioTask(Context context, Integer idUser) {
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
        Integer cookie = new Integer(0);
        Integer mailState = new Integer(0);
        Integer success = new Integer(0);
        try {
            if (resultJson != null) {
                // The response carries the session cookie, so it is not logged

                JSONObject responseJsonObject = new JSONObject(resultJson);
                JSONObject jsonObjectState = responseJsonObject.getJSONObject("state");
                // All three flags are read before any is acted on. If one is missing, getInt
                // throws JSONException and none of the branches run.
                cookie=jsonObjectState.getInt("cookie");
                success=jsonObjectState.getInt("success");
                mailState=jsonObjectState.getInt("mail");
                // For example, a state of {"mail":1,"cookie":0,"success":0} only shows the e-mail
                // message and leaves the screen open.
                if(mailState.equals(1)) {
                    tvErrorDatosUsuario.setVisibility(View.VISIBLE);
                    tvErrorDatosUsuario.setText(context.getString(R.string.Ya_existe_un_usuario_registrado_con_ese_e_mail));
                }
                if(cookie.equals(1)) {
                    // The new cookie string is in the top-level cookie field; state.cookie holds
                    // only the flag.
                    String newCookie = responseJsonObject.getString("cookie");

                    List<String> cookies = new ArrayList<String>();
                    cookies.add("y_l_u");
                    // The old y_l_u cookie is deleted before the new value is stored, so the
                    // server's string is what remains afterwards.
                    Functions.deleteCookie(cookies, context);

                    CookieManager cookieManager = CookieManager.getInstance();
                    // The cookie is set under MainActivity.SUBDOMAIN, with surrounding whitespace
                    // trimmed from the value.
                    cookieManager.setCookie(MainActivity.SUBDOMAIN, newCookie.trim());
                }
                // Checked last, so on success the toast and the closing of the screen come after
                // any message or cookie update above.
                if(success.equals(1)) {
                    Toast.makeText(context,context.getString(R.string.Datos_guardados),Toast.LENGTH_LONG).show();
                    MyEvraroDatosUsuarioActivity.myEvraroDatosUsuarioActivity.finish();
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
            String url = "https://"+MainActivity.SUBDOMAIN+"/json/json-usu-datosRun.php";

            List<String[]> parametros = new ArrayList<String[]>();
            parametros.add(new String[]{"id_user",String.valueOf(this.idUser)});
            parametros.add(new String[]{"Nombre",String.valueOf(this.nombre)});
            // genero is sent under the parameter name Rol.
            parametros.add(new String[]{"Rol",String.valueOf(this.genero)});
            parametros.add(new String[]{"Mail",String.valueOf(this.mail)});
            parametros.add(new String[]{"Telefono",String.valueOf(this.telefono)});
            parametros.add(new String[]{"Provincia",String.valueOf(this.provincia)});
            parametros.add(new String[]{"Poblacion",String.valueOf(this.poblacion)});
            parametros.add(new String[]{"Password",String.valueOf(this.password)});

            // On IOException resultJson stays null, so onPostExecute leaves the screen and cookies
            // as they are.
            resultJson = Functions.GetJSONInfo(url, parametros);
        }

        catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Must be called before execute; see the field it sets.
     */
    public void setTvErrorDatosUsuario(TextView tvErrorDatosUsuario) { this.tvErrorDatosUsuario=tvErrorDatosUsuario; }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setGenero(Integer genero) {
        this.genero = genero;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setProvincia(Integer provincia) {
        this.provincia = provincia;
    }

    public void setPoblacion(String poblacion) {
        this.poblacion = poblacion;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
