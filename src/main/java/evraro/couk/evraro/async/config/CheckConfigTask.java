/*
 * Fetches a named configuration value from the server's config endpoint and applies it once the
 * response is in. The constructor keeps the context and the config name. doInBackground sends the
 * normalized name as "cfgname" and keeps the raw response text in resultJson. onPostExecute parses
 * that text, stores the "result" string in preferences under the name and loads it as an image
 * into whichever of the two optional ImageViews were set. The view setters must be called before
 * the task finishes, because only onPostExecute reads them.
 */
package evraro.couk.evraro.async.config;

import android.content.Context;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class CheckConfigTask extends AdvancedAsyncTask<Void, Void, Void> {

    private static final String TAG = "evraro.log.configTask";
    private Context context;
    private String nombre;
    private String resultJson;

    /**
     * Both are optional; loading the result image skips a view that was never set.
     */
    private ImageView ivBackground, ivBackgroundEmpresa;

    public CheckConfigTask(Context context, String nombre) {
        this.context  = context;
        this.nombre = nombre;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);

        String message = new String();
        JSONObject jsonObject = null;

        try {

            // resultJson stays null when the request threw IOException, and then nothing is stored
            // or loaded.
            if (resultJson != null) {
                jsonObject = new JSONObject(resultJson);

                if (jsonObject.has("error")) {
                    message = jsonObject.getString("error");
                }

                // getString throws JSONException when "result" is absent, and the catch below
                // handles it, so this branch runs only when the key exists.
                if (jsonObject.getString("result") != null) {
                    final String RESULT = jsonObject.getString("result");
                    // The key is the name as given, while the request sent its normalized form.
                    Functions.storePreferences(context, nombre, RESULT);

                    if (ivBackground != null) {
                        Functions.loadImage(RESULT, ivBackground);
                    }

                    if (ivBackgroundEmpresa != null) {
                        Functions.loadImage(RESULT, ivBackgroundEmpresa);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {

        try {
            final String URL = "https://" + MainActivity.SUBDOMAIN + "/json/ajax_getCFG.php";
            final ArrayList<String[]> params = new ArrayList<>();
            params.add(new String[]{"cfgname",Functions.NormalizeString(nombre)});
            // Kept for onPostExecute, which parses it after this method has run.
            resultJson = Functions.GetJSONInfo(URL,params);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    public void setIvBackground(ImageView ivBackground) {
        this.ivBackground = ivBackground;
    }

    public void setIvBackgroundEmpresa(ImageView ivBackgroundEmpresa) {
        this.ivBackgroundEmpresa = ivBackgroundEmpresa;
    }
}
