/*
 * Sends a search's "que" and "donde" terms and its URL to the ajax_save_suggest endpoint as a
 * background call. The three values are fixed in the constructor and passed as ajax_param[...]
 * fields. The reply is stored in resultJson. Neither UI callback does more than its superclass, so
 * nothing is shown to the user.
 */
package evraro.couk.evraro.async.busc;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class SaveSuggestTask extends AdvancedAsyncTask<Void, Void, Void> {

    //Constants
    private static final String TAG = "evraro.log.buscEmpTask";

    //Context
    private Context context;

    //Resources
    private String resultJson,
            que,
            donde,
            urlSearch;

    public SaveSuggestTask(Context context, String que, String donde, String urlSearch) {
        this.context = context;
        this.que = que;
        this.donde = donde;
        this.urlSearch = urlSearch;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {
        // Only IOException is caught and logged; the call fails quietly with no retry.
        try{
            String url = "https://" + MainActivity.SUBDOMAIN + "/json/ajax_save_suggest.php";

            List<String[]> parametros = new ArrayList<>();
            // The bracketed key names group the three values under one ajax_param field on the
            // server side.
            parametros.add(new String[]{"ajax_param[busc_que]", this.que});
            parametros.add(new String[]{"ajax_param[busc_donde]", this.donde});
            parametros.add(new String[]{"ajax_param[url]", this.urlSearch});

            resultJson = Functions.GetJSONInfo(url, parametros);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }
}
