/*
 * Loads one company user from the user-show endpoint and opens the user detail screen with that
 * user. doInBackground sends the company id and user id and stores the reply. onPostExecute checks
 * the reply's state, copies the user's fields into a UsuarioEmpresa, and starts
 * MenuUsuarioShowEmpresaActivity with that object, plus the optional name, as extras. When the
 * reply is missing or malformed, or no user was found, no screen is opened.
 */
package evraro.couk.evraro.async.menuEmpresa.usuarios;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.usuarios.MenuUsuarioShowEmpresaActivity;
import evraro.couk.evraro.classes.UsuarioEmpresa;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuUsuarioShowEmpresaTask extends AdvancedAsyncTask<Void, Void, Void> {

    private static final String TAG = "evraro.log.MenuUsuTask";

    private Context context;

    private Integer idUsuario;
    private Integer idEmpresa;

    private String resultJson;

    /**
     * Optional display name. It is passed to the detail activity as the "nombre" extra only when
     * setNombre was called.
     */
    private String nombre;

    public MenuUsuarioShowEmpresaTask(Context context, Integer idEmpresa, Integer idUsuario){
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

        Integer isUsuario = new Integer(0);
        UsuarioEmpresa usuarioEmpresa = new UsuarioEmpresa();

        try {
            // A null reply, which is left behind when the request threw IOException, skips
            // everything and opens nothing.
            if(resultJson != null){
                JSONObject jsonObject = new JSONObject(resultJson);

                // The reply nests a "state" object whose "usuario" integer says whether the user
                // was found. A missing key throws JSONException, which the outer catch handles.
                JSONObject jsonState = jsonObject.getJSONObject("state");


                isUsuario = jsonState.getInt("usuario");

                // Any value other than 1 leaves the user on the current screen.
                if(isUsuario.equals(1)){
                    // For example,
                    // {"state":{"usuario":1},"usuario":{"id_usuario":7,"id_empresa":3,"mail":"...","completo":1,"reservas":0,"solicitudes":1}}
                    // fills every field below; a missing one aborts before the intent is built.
                    JSONObject usuario = jsonObject.getJSONObject("usuario");

                    usuarioEmpresa.setIdUsuario(usuario.getInt("id_usuario"));
                    usuarioEmpresa.setIdEmpresa(usuario.getInt("id_empresa"));
                    usuarioEmpresa.setMail(usuario.getString("mail"));
                    usuarioEmpresa.setCompleto(usuario.getInt("completo"));
                    usuarioEmpresa.setReservas(usuario.getInt("reservas"));
                    usuarioEmpresa.setSolicitudes(usuario.getInt("solicitudes"));

                    Intent intent = new Intent(context, MenuUsuarioShowEmpresaActivity.class);
                    // NEW_TASK lets the activity be started from a context that is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("usuarioEmpresa",usuarioEmpresa);

                    if(nombre != null){
                        intent.putExtra("nombre",nombre);
                    }

                    // Slides the new screen in using the left_in and left_out transition
                    // resources.
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(context,R.transition.left_in,R.transition.left_out).toBundle();
                    try {
                        context.startActivity(intent, bndlanimation);
                    }catch (IllegalArgumentException e){
                        e.printStackTrace();
                    }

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

            String SUBDOMAIN_EMPRESA = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-usuarioShow.php";

            ArrayList<String[]> parameters = new ArrayList<>();
            parameters.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});
            parameters.add(new String[]{"id_usuario", String.valueOf(idUsuario)});

            resultJson = Functions.GetJSONInfo(SUBDOMAIN_EMPRESA,parameters);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
