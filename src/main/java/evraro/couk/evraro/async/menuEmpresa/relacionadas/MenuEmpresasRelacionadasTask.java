/*
 * Fetches the companies related to one company and opens MenuEmpresasRelacionadasActivity with
 * them. doInBackground posts the company id to the related-companies JSON endpoint and keeps the
 * raw reply in resultJson. onPostExecute expects that field to have been filled already: it parses
 * the reply into Relacion objects and puts them, the "relacionadas" flag and the company id into
 * the Intent. If the request threw an IOException, resultJson stays null and no screen opens.
 */
package evraro.couk.evraro.async.menuEmpresa.relacionadas;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.relacionadas.MenuEmpresasRelacionadasActivity;
import evraro.couk.evraro.classes.Relacion;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuEmpresasRelacionadasTask extends AdvancedAsyncTask<Void,Void,Void> {

    /**
     * Only link between the two phases: written by doInBackground, read by onPostExecute, and left
     * null when the request throws an IOException.
     */
    private String resultJson;
    private Context context;
    private Integer idEmpresa;
    private final static String TAG = "evraro.log.MenuUsuTask";

    public MenuEmpresasRelacionadasTask(Context context, Integer idEmpresa){
        this.context = context;
        this.idEmpresa = idEmpresa;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Relacion relacion;
        Integer hayRelaciones = new Integer(0);
        /*Forma de guardar los datos*/
        ArrayList<Relacion> relaciones = new ArrayList<>();
        try{
            // With no reply at all, nothing is parsed and no screen is launched.
            if(resultJson != null){
                JSONObject jsonObject = new JSONObject(resultJson);
                JSONObject jsonState = jsonObject.getJSONObject("state");
                // A flag of 1 means the "empresas" array is present. Any other value leaves the
                // list empty, but the screen still opens. For example,
                // {"state":{"relacionadas":0}} opens it with an empty list and hayRelaciones 0.
                hayRelaciones = jsonState.getInt("relacionadas");
                if(hayRelaciones.equals(1)){
                    JSONArray jsonArray = jsonObject.getJSONArray("empresas");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonRelaciones = jsonArray.getJSONObject(i);
                        // Each array element wraps its fields in an "empresa" object. A missing
                        // key throws a JSONException, which the outer catch handles, so one bad
                        // entry stops the whole launch.
                        JSONObject jsonRelacion = jsonRelaciones.getJSONObject("empresa");
                        relacion = new Relacion();
                        relacion.setIdEmpresa(jsonRelacion.getInt("id_empresa"));
                        relacion.setNombre(jsonRelacion.getString("nombre"));
                        relacion.setLogin(jsonRelacion.getString("login"));
                        relacion.setPassword(jsonRelacion.getString("password"));
                        relaciones.add(relacion);
                    }
                }
                Intent destino = new Intent(context, MenuEmpresasRelacionadasActivity.class);
                // Lets startActivity succeed when the stored context is not an Activity.
                destino.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The ArrayList goes in as a Serializable extra, so each Relacion must be
                // serializable when the Intent is delivered.
                destino.putExtra("relaciones",relaciones);

                if(hayRelaciones != null){
                    destino.putExtra("hayRelaciones",hayRelaciones);
                }
                if(this.idEmpresa != null){
                    destino.putExtra("idEmpresa",this.idEmpresa);
                }
                // The zoom enter/exit animations are handed to startActivity through the options
                // bundle.
                ActivityOptions opt = ActivityOptions.makeCustomAnimation(this.context, R.transition.zoom_in, R.transition.zoom_out);
                try{
                    this.context.startActivity(destino,opt.toBundle());
                }catch(IllegalArgumentException e){
                    e.printStackTrace();
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void params) throws Exception {
        try {
            String web = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-relacionadas.php";
            /*Datos de entrada*/
            ArrayList<String[]> request = new ArrayList<>();
            // String.valueOf turns a null idEmpresa into the text "null" rather than failing.
            request.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});
            resultJson = Functions.GetJSONInfo(web, request);
        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {
    }
}
