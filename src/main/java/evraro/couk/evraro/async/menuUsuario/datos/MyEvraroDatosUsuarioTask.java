/*
 * Loads a user's profile and a list of provinces from json-usu-datos.php, then opens
 * MyEvraroDatosUsuarioActivity with both. doInBackground posts id_user and keeps the reply in
 * resultJson. onPostExecute fills a Usuario when state.usuario is 1, and a list of Region when
 * state.regiones is 1. Either part can be absent: the activity still opens, with a freshly built
 * Usuario or an empty list. The screen does not open when the reply is null or any key it reads is
 * missing.
 */
package evraro.couk.evraro.async.menuUsuario.datos;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuUsuario.datos.MyEvraroDatosUsuarioActivity;
import evraro.couk.evraro.classes.Region;
import evraro.couk.evraro.classes.Usuario;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroDatosUsuarioTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.MDatosTask";
    private String resultJson;
    private Context context;
    private Integer idUser;


    //PARAMETROS A ENVIAR
    public MyEvraroDatosUsuarioTask(Context context, Integer idUser) {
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
        Integer usuario = new Integer(0);
        Integer provincias = new Integer(0);
        // Passed on even when state.usuario is not 1; it then holds only what the Usuario
        // constructor sets.
        Usuario usuarioHayYumpings=new Usuario();
        List<Region> listProvincias= new ArrayList<>();
        try {
            if (resultJson != null) {

                JSONObject responseJsonObject = new JSONObject(resultJson);

                JSONObject jsonObjectState = responseJsonObject.getJSONObject("state");
                usuario=jsonObjectState.getInt("usuario");
                // The flag for the province list is named "regiones", while the array itself is
                // under "provincias".
                provincias=jsonObjectState.getInt("regiones");
                if(usuario.equals(1)) {
                    JSONObject jsonObjectUsuario = responseJsonObject.getJSONObject("usuario");
                    usuarioHayYumpings.setIdUser(jsonObjectUsuario.getInt("id_user"));
                    usuarioHayYumpings.setNombre(jsonObjectUsuario.getString("nombre"));
                    usuarioHayYumpings.setGenero(jsonObjectUsuario.getInt("genero"));
                    usuarioHayYumpings.setMail(jsonObjectUsuario.getString("mail"));
                    usuarioHayYumpings.setPassword(jsonObjectUsuario.getString("password"));
                    // The same password value fills both the password and its confirmation, so the
                    // edit form starts with matching values.
                    usuarioHayYumpings.setPasswordConfirm(jsonObjectUsuario.getString("password"));
                    // Province and town are stored as description text, not as ids; the id list
                    // arrives separately in provincias.
                    usuarioHayYumpings.setProvincia(jsonObjectUsuario.getString("desc_provincia"));
                    usuarioHayYumpings.setPoblacion(jsonObjectUsuario.getString("desc_poblacion"));
                    usuarioHayYumpings.setTelefono(jsonObjectUsuario.getString("telefono"));
                }
                if(provincias.equals(1)) {
                    JSONArray jsonArrayProvincias = responseJsonObject.getJSONArray("provincias");
                    for (int index = 0; index < jsonArrayProvincias.length(); index++) {
                        JSONObject jsonObjectProvincia = jsonArrayProvincias.getJSONObject(index);
                        // Each element wraps its data in a "provincia" object. For example,
                        // {"provincia":{"id_provincia":5,"desc_provincia":"X"}} becomes a Region
                        // with id 5 and description "X".
                        JSONObject jsonObjectCurrentProvincia = jsonObjectProvincia.getJSONObject("provincia");

                        Region region = new Region();
                        region.setIdRegion(jsonObjectCurrentProvincia.getInt("id_provincia"));
                        region.setDescRegion(jsonObjectCurrentProvincia.getString("desc_provincia"));
                        listProvincias.add(region);

                    }
                }

                Intent intent = new Intent(context,MyEvraroDatosUsuarioActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The receiving screen reads these extras under the keys "usuario" and "regiones".
                intent.putExtra("usuario",usuarioHayYumpings);
                // The cast selects the Serializable overload of putExtra; each Region must be
                // Serializable when the Intent is written.
                intent.putExtra("regiones",(Serializable) listProvincias);

                ActivityOptions transitionActivity = ActivityOptions.makeCustomAnimation(context,R.transition.right_in,R.transition.right_out);

                try {
                    // If startActivity throws IllegalArgumentException, the error is printed and
                    // the data screen does not open.
                    context.startActivity(intent,transitionActivity.toBundle());
                }
                catch (IllegalArgumentException e){
                    e.printStackTrace();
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
            String url = "https://"+MainActivity.SUBDOMAIN+"/json/json-usu-datos.php";

            List<String[]> parametros = new ArrayList<String[]>();
            parametros.add(new String[]{"id_user",String.valueOf(this.idUser)});

            // On IOException resultJson stays null, so no screen is opened.
            resultJson = Functions.GetJSONInfo(url, parametros);
        }

        catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
