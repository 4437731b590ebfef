/*
 * Fetches one page of province-level inspiration data from the server and turns it into
 * InspireProvincias objects, each holding one region plus parallel lists of its sectors.
 * doInBackground builds the request with the current page number and stores the raw reply in
 * resultJson, which onPostExecute then parses. What happens to the parsed page depends on the
 * scrolled flag. When it is false, a new InspireProvinciasActivity is started with the list as an
 * extra. When it is true, the items are appended to the adapter given through setInspireAdapter.
 * The setters must therefore be called before the task runs.
 */
package evraro.couk.evraro.async.inspire;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.inspire.InspireProvinciasActivity;
import evraro.couk.evraro.adapters.listview.inspire.InspireProvinciaAdapter;
import evraro.couk.evraro.classes.InspireProvincias;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class InspireProvinciasTask extends AdvancedAsyncTask<Void,Void,Void> {

    private static final String TAG = "evraro.log.inspireTask";
    /**
     * Raw server reply, written by doInBackground and read by onPostExecute. It stays null when
     * the request throws an IOException, and onPostExecute then does nothing.
     */
    private String resultJson;
    private Context context;
    /**
     * False by default, so the first page opens a new screen; true means a later page is being
     * added to a list already on screen.
     */
    private boolean scrolled;
    private FragmentManager fragmentManager;
    /**
     * Page requested from the server, starting at 1 and sent as num_page; a null set through
     * setNumPage would be sent as the text "null".
     */
    private Integer numPage;
    private InspireProvinciaAdapter inspireAdapter;
    private ArrayList<InspireProvincias> inspires;

    public InspireProvinciasTask(Context context){
        this.context = context;
        this.scrolled = false;
        this.numPage = 1;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Rebuilt from scratch on each run, so it only ever holds the page just parsed.
        inspires = new ArrayList<>();
        try{
            if (resultJson != null){
                JSONObject actividades = new JSONObject(resultJson);
                // getJSONObject and getInt throw JSONException on a missing key or wrong type, and
                // the catch at the end then drops the whole page with no screen or adapter update.
                Integer error = actividades.getJSONObject("state").getInt("success");
                Integer total = 0;
                // Any success value other than 1 ends processing without any visible change.
                if (error == 1){
                    JSONArray info = actividades.getJSONArray("result");

                    for (int i = 0; i < info.length(); i++) {
                        InspireProvincias inspire = new InspireProvincias();
                        JSONObject region = info.getJSONObject(i);
                        JSONObject inspireRegion = region.getJSONObject("region");

                        inspire.setDescRegion(inspireRegion.getString("desc_region"));
                        inspire.setIdRegion(inspireRegion.getInt("id_region"));
                        inspire.setUrl_region(inspireRegion.getString("url_region"));
                        inspire.setTotalExperiencias(inspireRegion.getInt("total"));
                        inspire.setFoto(inspireRegion.getString("foto"));
                        // The three lists are filled in step, so index j in each describes the
                        // same sector; a region with two sectores yields three lists of length
                        // two.
                        ArrayList<Integer> idsSector = new ArrayList<>();
                    	ArrayList<String> descSector = new ArrayList<>();
                    	ArrayList<String> urlSector = new ArrayList<>();
                        JSONArray inspireSectores = region.getJSONArray("sectores");
                        for(int j=0; j< inspireSectores.length(); j++) {
                            JSONObject sector = inspireSectores.getJSONObject(j);
                            JSONObject inspireSector = sector.getJSONObject("sector");
                            idsSector.add(inspireSector.getInt("id_sector"));
                            descSector.add(inspireSector.getString("desc_sector"));
                            urlSector.add(inspireSector.getString("url_sector"));
                        }
                        inspire.setIdsSector(idsSector);
                        inspire.setDescsSector(descSector);
                        inspire.setUrlsSector(urlSector);
                        inspires.add(inspire);
                    }

                    JSONObject summary = actividades.getJSONObject("summary");
                    total = summary.getInt("total_count");

                    if (scrolled){
                        // The adapter change is posted to the main looper because adapters and the
                        // views they feed may only be changed on the UI thread; it runs after
                        // onPostExecute returns.
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                inspireAdapter.addAll(inspires);
                                // Tells the bound list view to redraw with the appended rows.
                                inspireAdapter.notifyDataSetChanged();
                            }
                        });
                    }else{
                        Intent intentInspire = new Intent(context, InspireProvinciasActivity.class);

                        if (inspires != null){
                            // ArrayList is Serializable, so this uses the Serializable putExtra
                            // overload and the items travel serialized with it.
                            intentInspire.putExtra("inspires", inspires);
                        }

                        // Zoom enter and exit animations for the new screen.
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        try {
                            // An IllegalArgumentException from the launch is only printed, and the
                            // current screen stays in place.
                            context.startActivity(intentInspire, options.toBundle());
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {
        try {
            // JSON: Inspira provincia. Parámetros:
            //* 1 - num_page
            ArrayList<String[]> params;
            String url="https://" + MainActivity.SUBDOMAIN +"/json/json-inspireProvincias.php";
            params = new ArrayList<String[]>();
            // The page number is the only parameter, e.g. num_page "1" on the first call.
            params.add(new String[]{"num_page",String.valueOf(numPage)});
            resultJson=Functions.GetJSONInfo(url,params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Read only in onPostExecute, so it must be set before the task runs.
     */
    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }

    public void setNumPage(Integer numPage) {
        this.numPage = numPage;
    }

    /**
     * Needed only for scrolled runs; it is the list the new page is appended to.
     */
    public void setInspireAdapter(InspireProvinciaAdapter inspireAdapter) {
        this.inspireAdapter = inspireAdapter;
    }
}
