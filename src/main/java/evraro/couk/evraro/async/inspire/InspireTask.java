/*
 * Fetches one page of activity-level inspiration data and turns it into Inspire objects, each
 * describing one sector with its sales counts and parallel lists of the regions listed with it.
 * doInBackground requests the page given by numPage and keeps the raw reply in resultJson.
 * onPostExecute parses that reply and either opens InspireActivity with the list, or, when
 * scrolled is set, appends the items to the adapter passed through setInspireAdapter. Because
 * onPostExecute reads these fields, the setters must be called before execution.
 */
package evraro.couk.evraro.async.inspire;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.inspire.InspireActivity;
import evraro.couk.evraro.adapters.listview.inspire.InspireAdapter;
import evraro.couk.evraro.classes.Inspire;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class InspireTask extends AdvancedAsyncTask<Void,Void,Void> {

    private static final String TAG = "evraro.log.inspireTask";
    /**
     * Filled by doInBackground and left null if the request throws an IOException; onPostExecute
     * then skips all work.
     */
    private String resultJson;
    private Context context;
    /**
     * Chooses between opening a new screen (false, the default) and appending to an existing list
     * (true).
     */
    private boolean scrolled;
    private FragmentManager fragmentManager;
    /**
     * Starts at 1; sent as num_page, where a null value would become the text "null".
     */
    private Integer numPage;
    private InspireAdapter inspireAdapter;
    /**
     * Replaced by a new list each time onPostExecute runs, and also read later by the posted
     * adapter update.
     */
    private ArrayList<Inspire> inspires;

    public InspireTask(Context context){
        this.context = context;
        this.scrolled = false;
        this.numPage  = 1;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        inspires = new ArrayList<>();
        try{
            if (resultJson != null){
                JSONObject actividades = new JSONObject(resultJson);
                // A missing state, success, result or field key throws JSONException, which the
                // final catch turns into a silent no-op for the whole page.
                Integer error = actividades.getJSONObject("state").getInt("success");
                Integer total = 0;
                // Only a success value of 1 leads to parsing; any other value leaves everything
                // unchanged.
                if (error == 1){
                    JSONArray info = actividades.getJSONArray("result");

                    for (int i = 0; i < info.length(); i++) {
                        Inspire inspire = new Inspire();
                        JSONObject region = info.getJSONObject(i);
                        JSONObject inspireSector = region.getJSONObject("actividad");
                        // Every item built by this task is tagged "act"; this is the only type it
                        // sets.
                        inspire.setType("act");
                        inspire.setDescSector(inspireSector.getString("desc_sector"));
                        inspire.setIdSector(inspireSector.getInt("id_sector"));
                        inspire.setUrlSector(inspireSector.getString("url_sector"));
                        inspire.setTotalExperiencias(inspireSector.getInt("total"));
                        inspire.setNumVentas(inspireSector.getInt("num_ventas"));
                        inspire.setNumVentasSemana(inspireSector.getInt("num_ventas_semana"));
                        inspire.setFoto(inspireSector.getString("foto"));

                        //INTRODUCIMOS LAS REGIONES
                        ArrayList<Integer> idsRegion = new ArrayList<>();
                        // The region lists grow together, so position j in each refers to the same
                        // region; three regiones give three lists of three.
                        ArrayList<String> descRegion = new ArrayList<>();
                        ArrayList<String> urlRegion = new ArrayList<>();
                        JSONArray inspireRegions = region.getJSONArray("regiones");
                        for(int j=0; j< inspireRegions.length(); j++) {
                            JSONObject actividad = inspireRegions.getJSONObject(j);
                            JSONObject inspireActividad = actividad.getJSONObject("region");
                            idsRegion.add(inspireActividad.getInt("id_region"));
                            descRegion.add(inspireActividad.getString("desc_region"));
                            urlRegion.add(inspireActividad.getString("url_region"));
                        }
                        // Logs the parsed region names at verbose level under TAG, once per
                        // activity.
                        Log.v(TAG,descRegion.toString());
                        inspire.setIdsRegion(idsRegion);
                        inspire.setDescRegion(descRegion);
                        inspire.setUrlRegion(urlRegion);
                        inspires.add(inspire);
                    }

                    JSONObject summary = actividades.getJSONObject("summary");
                    total = summary.getInt("total_count");

                    if (scrolled){
                        // Posted to the main looper because adapter and list changes must happen
                        // on the UI thread; inspireAdapter must have been set for scrolled runs.
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                inspireAdapter.addAll(inspires);
                                inspireAdapter.notifyDataSetChanged();
                            }
                        });
                    }else{
                        Intent intentInspire = new Intent(context, InspireActivity.class);

                        if (inspires != null){
                            // The list is Serializable, so it and its Inspire items are passed
                            // serialized to InspireActivity.
                            intentInspire.putExtra("inspires", inspires);
                        }

                        // Custom zoom animations for entering the new screen and leaving the
                        // current one.
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                        try {
                            // An IllegalArgumentException from the launch is printed and otherwise
                            // ignored.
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
            // JSON: Inspira actividades. Parámetros:
            //* 1 - num_page
            ArrayList<String[]> params;
            String url="https://" + MainActivity.SUBDOMAIN +"/json/json-inspire.php";
            params = new ArrayList<String[]>();
            // Sends the page number as text, e.g. "2" when a second page is loaded on scroll.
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
     * Must be set before the task runs, since only onPostExecute reads it.
     */
    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }

    public void setNumPage(Integer numPage) {
        this.numPage = numPage;
    }

    /**
     * Only used on scrolled runs, where the new page is appended to this adapter.
     */
    public void setInspireAdapter(InspireAdapter inspireAdapter) {
        this.inspireAdapter = inspireAdapter;
    }
}
