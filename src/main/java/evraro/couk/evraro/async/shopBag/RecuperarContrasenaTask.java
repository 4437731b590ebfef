/*
 * Sends an email address to the server's password recovery endpoint and shows the server's reply
 * message. doInBackground posts the address and stores the reply in resultJson. onPostExecute
 * reads "state" and "message" from it and shows the message in tvInfoErrorPassword, so
 * setTvInfoErrorPassword must be called before the task runs.
 */
package evraro.couk.evraro.async.shopBag;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class RecuperarContrasenaTask extends AdvancedAsyncTask<Void, Void, Void> {

    private static final String TAG = "evraro.log.sbRecPTask";

    private Context context;

    /**
     * Holds the reply text between doInBackground and onPostExecute; if it is null, the message
     * view is left untouched.
     */
    private String resultJson;

    private TextView tvInfoErrorPassword;

    private String mail;

    public RecuperarContrasenaTask(Context context, String mail) {
        this.context = context;
        this.mail = mail;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);

        Integer status = new Integer(0);
        String message = new String();

        try {

            if (resultJson != null) {

                JSONObject json = new JSONObject(resultJson);

                // Both "state" and "message" must be present. If either is missing, a
                // JSONException is thrown and caught, and the view is not shown.
                status = json.getInt("state");
                message = json.getString("message");

                tvInfoErrorPassword.setText(message);
                // The view is made visible only here, so it stays in its previous state when no
                // reply or a malformed reply arrives.
                tvInfoErrorPassword.setVisibility(View.VISIBLE);

            }

        } catch(JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected Void doInBackground(Void v) throws Exception {

        try {
            String url = "https://" + MainActivity.SUBDOMAIN + "/json/json-recuperarContrasena.php";
            ArrayList<String[]> params = new ArrayList<String[]>();

            params.add(new String[]{"mail",mail});

            resultJson = Functions.GetJSONInfo(url, params);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    public void setTvInfoErrorPassword(TextView tvInfoErrorPassword) {
        this.tvInfoErrorPassword = tvInfoErrorPassword;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

}
