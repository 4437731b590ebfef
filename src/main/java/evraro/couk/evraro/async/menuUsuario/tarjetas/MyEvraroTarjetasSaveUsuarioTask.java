/*
 * Sends a new alias for a stored card token to the server and, when the server confirms with alias
 * 1, shows the saved name in place of the edit controls. The three views come from setters and
 * must be set before the task runs. The alias is normalized through Functions.NormalizeString only
 * for the request; the label shows the alias exactly as passed to the constructor. The text update
 * and a refresh of the shared card adapter are posted to the main looper, while the visibility
 * switch happens directly in onPostExecute.
 */
package evraro.couk.evraro.async.menuUsuario.tarjetas;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.activities.menuUsuario.tarjetas.MyEvraroTarjetasUsuarioActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroTarjetasSaveUsuarioTask extends AdvancedAsyncTask<Void,Void,Void> {

    private Context context;

    private Integer idToken;

    /**
     * alias keeps the text as given; only the copy sent in the request is normalized.
     */
    private String resultJson,alias;

    private ImageButton ibGuardarNombreTarjeta;

    private EditText etNombreTarjeta;

    private TextView tvNombreTarjeta;

    private static final String TAG = "evraro.log.MResTask";

    public MyEvraroTarjetasSaveUsuarioTask(Context context, String alias, Integer idToken) {
        this.context = context;
        this.alias = alias;
        this.idToken = idToken;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void arg) throws Exception {

        try {
            String url = "https://"+MainActivity.SUBDOMAIN+"/json/json-usu-tarjetasSave.php";
            ArrayList<String[]> params = new ArrayList<String[]>();
            params.add(new String[]{"alias", Functions.NormalizeString(alias)});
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

                // Expects state.alias as an integer; a missing or non-numeric value throws
                // JSONException, which is logged and leaves the edit controls showing.
                JSONObject statesJson = new JSONObject(resultJson);
                JSONObject stateJson = statesJson.getJSONObject("state");

                Integer aliasId = stateJson.getInt("alias");

                if(aliasId.equals(1)){

                   // Posted to the main looper's queue, so the text change and notify run after
                   // this method returns, whereas the visibility changes below apply at once.
                   new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            tvNombreTarjeta.setText(alias);

                            // Uses the adapter stored in the activity's static field, so that
                            // field must already be set; notifying it makes the list redraw its
                            // rows.
                            MyEvraroTarjetasUsuarioActivity.myEvraroTarjetasUsuarioAdapter.notifyDataSetChanged();
                        }
                    });

                    // Leaves edit mode: label shown, text field and save button hidden.
                    tvNombreTarjeta.setVisibility(View.VISIBLE);
                    etNombreTarjeta.setVisibility(View.GONE);
                    ibGuardarNombreTarjeta.setVisibility(View.GONE);

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    public void setIbGuardarNombreTarjeta(ImageButton ibGuardarNombreTarjeta) {
        this.ibGuardarNombreTarjeta = ibGuardarNombreTarjeta;
    }

    public void setEtNombreTarjeta(EditText etNombreTarjeta) {
        this.etNombreTarjeta = etNombreTarjeta;
    }

    public void setTvNombreTarjeta(TextView tvNombreTarjeta) {
        this.tvNombreTarjeta = tvNombreTarjeta;
    }

}
