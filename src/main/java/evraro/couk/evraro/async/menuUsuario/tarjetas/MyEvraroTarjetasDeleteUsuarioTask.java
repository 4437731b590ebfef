/*
 * Asks the server to delete one stored card token for a user and, on a confirmed delete, hides
 * that card's row and rebuilds the card list. The caller supplies the row through
 * setLlTarjetaUsuario and the list through setTarjetas before the task runs, because onPostExecute
 * uses both once the server reports deleted as 1. The new adapter is installed on the list view
 * and stored in MyEvraroTarjetasUsuarioActivity's static fields.
 */
package evraro.couk.evraro.async.menuUsuario.tarjetas;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.activities.menuUsuario.tarjetas.MyEvraroTarjetasUsuarioActivity;
import evraro.couk.evraro.adapters.listview.menuUsuario.tarjetas.MyEvraroTarjetasUsuarioAdapter;
import evraro.couk.evraro.classes.Token;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroTarjetasDeleteUsuarioTask extends AdvancedAsyncTask<Void,Void,Void> {

    private Context context;

    /**
     * Sent as id_user and id_token.
     */
    private Integer idUser,idToken;

    private String resultJson;

    private LinearLayout llTarjetaUsuario;

    private ArrayList<Token> tarjetas;

    private static final String TAG = "evraro.log.MResTask";

    public MyEvraroTarjetasDeleteUsuarioTask(Context context, Integer idUser, Integer idToken) {
        this.context = context;
        this.idUser = idUser;
        this.idToken = idToken;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void arg) throws Exception {

        try {
            String url = "https://"+MainActivity.SUBDOMAIN+"/json/json-usu-tarjetasDelete.php";
            ArrayList<String[]> params = new ArrayList<String[]>();
            params.add(new String[]{"id_user", String.valueOf(idUser)});
            params.add(new String[]{"id_token", String.valueOf(idToken)});
            resultJson = Functions.GetJSONInfo(url,params);
        }catch(IOException e){
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void resultado) {
        super.onPostExecute(resultado);

        try {
            if (resultJson != null) {

                // Expects a top-level object whose state holds an integer deleted flag; a missing
                // key throws JSONException, which is logged and leaves the UI untouched.
                JSONObject statesJson = new JSONObject(resultJson);
                JSONObject stateJson = statesJson.getJSONObject("state");

                Integer deleted = stateJson.getInt("deleted");

                // Any value other than 1 counts as not deleted and leaves the row visible.
                if(deleted.equals(1)){

                    llTarjetaUsuario.setVisibility(View.GONE);

                    // Rebuilt from the list given to setTarjetas and stored back in the activity's
                    // static field, so code that later notifies that field, such as the save task,
                    // reaches this instance.
                    MyEvraroTarjetasUsuarioActivity.myEvraroTarjetasUsuarioAdapter = new MyEvraroTarjetasUsuarioAdapter(context,tarjetas);
                    MyEvraroTarjetasUsuarioActivity.myEvraroTarjetasUsuarioAdapter.setIdUser(idUser);

                    MyEvraroTarjetasUsuarioActivity.lvTarjetasUsuario.setAdapter(MyEvraroTarjetasUsuarioActivity.myEvraroTarjetasUsuarioAdapter);

                    MyEvraroTarjetasUsuarioActivity.myEvraroTarjetasUsuarioAdapter.notifyDataSetChanged();
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    public void setLlTarjetaUsuario(LinearLayout llTarjetaUsuario) {
        this.llTarjetaUsuario = llTarjetaUsuario;
    }

    public void setTarjetas(ArrayList<Token> tarjetas) {
        this.tarjetas = tarjetas;
    }
}
