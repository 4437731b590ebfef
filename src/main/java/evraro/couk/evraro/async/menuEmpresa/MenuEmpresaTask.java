/*
 * Loads the company management menu data for one company and user, keeps the company user's
 * permission cookie in line with the server, and opens MenuEmpresaActivity. doInBackground sends
 * id_empresa and id_user to the company subdomain and stores the reply. onPostExecute parses the
 * state and data objects, plus the usuario object when state.usuario is 1. It then compares the
 * user's completo, reservas and solicitudes values with those held by EvraroCookies and rewrites
 * the y_l_empu cookie when any differ. Finally it starts the activity with the counts, the company
 * name and the user as extras.
 */
package evraro.couk.evraro.async.menuEmpresa;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.MenuEmpresaActivity;
import evraro.couk.evraro.classes.UsuarioEmpresa;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuEmpresaTask extends AdvancedAsyncTask<Void,Void,Void> {

    private static final String TAG = "evraro.log.MenuUsuTask";
    /**
     * Null when the request throws an IOException; onPostExecute then neither touches cookies nor
     * opens the menu.
     */
    private String resultJson;
    private Context context;
    private Integer idEmpresa;
    private Integer idUserEmpresa;

    public MenuEmpresaTask(Context context, Integer idEmpresa, Integer idUserEmpresa){
        this.context = context;
        this.idEmpresa = idEmpresa;
        this.idUserEmpresa = idUserEmpresa;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Integer hayUsuario = 0;
        Integer total = 0;
        Integer countReservas = 0;
        Integer countSolicitudes = 0;
        String nombre = new String();

        try{
            if (resultJson != null){
                // A missing key in state or data throws JSONException, which skips both the cookie
                // check and the launch.
                JSONObject actividades = new JSONObject(resultJson);
                JSONObject hay_usuarios = actividades.getJSONObject("state");
                // A value of 1 means the reply also carries a usuario object; relacionadas is
                // passed on as the relacionadas extra.
                hayUsuario = hay_usuarios.getInt("usuario");
                total = hay_usuarios.getInt("relacionadas");
                JSONObject data = actividades.getJSONObject("data");
                countReservas = data.getInt("reservas");
                countSolicitudes = data.getInt("solicitudes");
                nombre = data.getString("nombre_empresa");
                // Used as-is when state.usuario is not 1, so a freshly constructed UsuarioEmpresa
                // is compared with the cookie and sent to the activity.
                UsuarioEmpresa uEmp = new UsuarioEmpresa();

                if (hayUsuario.equals(1)){
                    JSONObject usuario = actividades.getJSONObject("usuario");
                    uEmp = new UsuarioEmpresa();
                    uEmp.setSolicitudes(usuario.getInt("solicitudes"));
                    uEmp.setReservas(usuario.getInt("reservas"));
                    uEmp.setCompleto(usuario.getInt("completo"));
                    uEmp.setIdEmpresa(usuario.getInt("id_empresa"));
                    uEmp.setIdUsuario(usuario.getInt("id_usuario"));
                    uEmp.setMail(usuario.getString("mail"));
                }

                // COMPROBAMOS SI HAY COOKIES Y SON INCORRECTAS
                //* I. Si hay información de usuario pero no hay cookies
                //* II. Si hay cookies y la información del usuario de empresa es distinta
                EvraroCookies cookies = new EvraroCookies();
                // Loads the stored cookie values for this context before the comparison below
                // reads them.
                cookies.setValues(context);

                boolean changedCookie = false;

                // true solo si los permisos guardados en la cookie coinciden con los del usuario
                changedCookie = uEmp.getCompleto().equals(cookies.getPermisoCompleto());
                // Each check runs only if the previous one matched, so the flag ends true only
                // when all three permissions agree with the cookie.
                if (changedCookie){
                    changedCookie = uEmp.getReservas().equals(cookies.getPermisoReservas());
                }
                if (changedCookie){
                    changedCookie = uEmp.getSolicitudes().equals(cookies.getPermisoSolicitudes());
                }

                if (!changedCookie){
                    ArrayList<String> cookiesUsuario = new ArrayList<>();
                    cookiesUsuario.add("y_l_empu");
                    // On any mismatch the old y_l_empu cookie is deleted first, then written again
                    // with the server values.
                    Functions.deleteCookie(cookiesUsuario, context);

                    // The format is user:id:completo:reservas:solicitudes; for user 42 with
                    // completo 1, reservas 0 and solicitudes 1 this gives y_l_empu=user:42:1:0:1.
                    String value = "y_l_empu=user:" + uEmp.getIdUsuario() + ":" +
                            uEmp.getCompleto() + ":" + uEmp.getReservas() + ":" + uEmp.getSolicitudes();

                    // The cookie is set on the main subdomain, not on the company subdomain the
                    // request went to.
                    CookieManager.getInstance().setCookie(MainActivity.SUBDOMAIN, value.trim());
                }

                Intent intentEmpu = new Intent(context, MenuEmpresaActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
                intentEmpu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (hayUsuario != null){
                    intentEmpu.putExtra("hayUsuario", hayUsuario);
                }

                // Passed even when the reply had no usuario object.
                intentEmpu.putExtra("usuarioEmpresa", uEmp);

                // The company id comes from the constructor, not from the reply, and is left out
                // of the intent when null.
                if (this.idEmpresa != null)
                    intentEmpu.putExtra("idEmpresa", this.idEmpresa);

                if (countReservas != null)
                    intentEmpu.putExtra("reservas", countReservas);

                if (countSolicitudes != null)
                    intentEmpu.putExtra("solicitudes", countSolicitudes);

                if (total != null)
                    intentEmpu.putExtra("relacionadas", total);

                if (nombre != null)
                    intentEmpu.putExtra("nombre", nombre);

                // Zoom enter and exit animations for the menu screen.
                ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                try {
                    // An IllegalArgumentException from the launch is printed and the current
                    // screen stays.
                    context.startActivity(intentEmpu, options.toBundle());
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {
        try {
            // JSON: Menú gestión empresa. Parámetros:
            //* 1 - ID empresa
            //* 2 - ID user empresa
            ArrayList<String[]> params;
            String url="https://" + MainActivity.SUBDOMAIN_EMPRESA +"/json/json-emp-menu.php";
            params = new ArrayList<String[]>();
            params.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});
            // Both ids are sent as text, so a null id reaches the server as "null".
            params.add(new String[]{"id_user", String.valueOf(idUserEmpresa)});
            resultJson=Functions.GetJSONInfo(url,params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }
}
