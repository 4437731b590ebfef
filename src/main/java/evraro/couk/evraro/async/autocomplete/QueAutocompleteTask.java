/*
 * Fetches autocomplete suggestions for the search box from the site's busc-sector.php endpoint and
 * shows them in the given AutoCompleteTextView's drop-down. doInBackground sends the trimmed text,
 * the type and the location ids of the Find, and stores the raw reply in resultJson. onPostExecute
 * turns that JSON into a list, adds a header row before the first item of each kind, and installs
 * a new adapter. The last list and the adapter are static, so all instances share them, and a
 * reply equal to the previous one leaves the drop-down untouched. setFind must be called before
 * the task runs, since doInBackground reads find.
 */
package evraro.couk.evraro.async.autocomplete;

import android.content.Context;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.adapters.autocomplete.AutocompleteAdapterQue;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.classes.QueAutocomplete;
import evraro.couk.evraro.fragmentN.FindOfertaFragment;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;
import evraro.couk.evraro.rangeseekbar.RangeSeekBar;

public class QueAutocompleteTask extends AdvancedAsyncTask<Void, Void, Void> {

    private static final String TAG = "evraro.log.QueEmpTask";

    private Context context;
    private String autocomplete;
    private String resultJson;
    private AutoCompleteTextView actQue;
    private String type;
    private Find find;
    private FragmentManager fragmentManager;
    private FindOfertaFragment findOfertaFragment;
    private RangeSeekBar rsbRangoPreciosOferta;
    private FragmentActivity fragmentActivity;

    /**
     * Last list handed to the adapter, shared by every instance; onPostExecute compares each new
     * list against it so it does not rebuild an identical drop-down.
     */
    private static ArrayList<QueAutocomplete> resOld;

    /**
     * Shared across instances: each constructor call replaces it with an empty adapter, and
     * onPostExecute replaces it again when the list has changed.
     */
    private static AutocompleteAdapterQue adapter;

    /**
     * autocomplete must not be null, because trim is called on it at once; the trimmed text is
     * what doInBackground later normalizes and sends.
     */
    public QueAutocompleteTask(String autocomplete, Context context, AutoCompleteTextView actQue, String type){
        this.autocomplete = autocomplete.trim();
        this.context = context;
        this.actQue = actQue;
        this.type=type;

        adapter = new AutocompleteAdapterQue();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Stays empty when resultJson is null, and keeps any rows added before a JSONException, so
        // a failed reply still reaches the comparison below.
        ArrayList<QueAutocomplete> listAutocomplete = new ArrayList<>();

        try {
            if(resultJson != null){
                JSONArray searchResult = new JSONArray(resultJson);
                JSONObject data;

                // These flags let only the first item of each kind emit a header row. Example:
                // replies typed select, select, goUrl become header, item, item, header, item, and
                // each header uses the item's category as both value and category.
                boolean findOferta = true;

                boolean findEmpresa = true;

                for (int i=0; i<searchResult.length(); i++){
                    QueAutocomplete queAutocomplete = new QueAutocomplete();
                    data = searchResult.getJSONObject(i);
                    queAutocomplete.setCategory(data.getString("category"));
                    queAutocomplete.setType(data.getString("type"));
                    if(queAutocomplete.getType().equals("select")){
                        if(findOferta){
                            QueAutocomplete queAutocompleteTitulo = new QueAutocomplete();
                            queAutocompleteTitulo.setValue(queAutocomplete.getCategory());
                            queAutocompleteTitulo.setCategory(queAutocomplete.getCategory());
                            listAutocomplete.add(queAutocompleteTitulo);
                            findOferta = false;
                        }

                        // A select item needs every one of these keys; a missing key throws
                        // JSONException and ends parsing with the rows added so far.
                        queAutocomplete.setId_sector(data.getInt("id_sector"));
                        queAutocomplete.setId_grupo(data.getInt("id_grupo"));
                        queAutocomplete.setType(data.getString("type"));
                        queAutocomplete.setUrl(data.getString("url"));
                        queAutocomplete.setValue(data.getString("value"));
                        queAutocomplete.setIsFlash(data.getInt("is_flash"));
                    } else if(queAutocomplete.getType().equals("goUrl")){
                        if(findEmpresa){
                            QueAutocomplete queAutocompleteTitulo = new QueAutocomplete();
                            queAutocompleteTitulo.setValue(queAutocomplete.getCategory());
                            queAutocompleteTitulo.setCategory(queAutocomplete.getCategory());
                            listAutocomplete.add(queAutocompleteTitulo);
                            findEmpresa = false;
                        }
                        queAutocomplete.setType(data.getString("type"));
                        queAutocomplete.setId(data.getInt("id"));
                        queAutocomplete.setValue(data.getString("value"));
                        queAutocomplete.setValue_region(data.getString("value_region"));
                        queAutocomplete.setIsFlash(data.getInt("is_flash"));
                    }

                    // Items whose type is neither select nor goUrl are still added, carrying only
                    // category and type.
                    listAutocomplete.add(queAutocomplete);
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ArrayList.equals compares the lists element by element using QueAutocomplete.equals, so
        // an equal reply skips resetting the adapter and reopening the drop-down.
        if(resOld==null || ! listAutocomplete.equals(resOld)){
            adapter=new AutocompleteAdapterQue(context, listAutocomplete, type);
            // The adapter takes these values from this task's fields, so setFragmentManager and
            // setFragmentActivity must have been called before the reply is handled.
            adapter.setFragmentManager(fragmentManager);
            adapter.setActQue(actQue);
            adapter.setFragmentActivity(fragmentActivity);

            actQue.setAdapter(adapter);

            actQue.showDropDown();

            resOld = listAutocomplete;

            // Only the PRE type passes the offer fragment and the price range bar to the adapter;
            // type must be non-null here.
            if(type.equals("PRE")){
                adapter.setFindOfertaFragment(findOfertaFragment);
                adapter.setRsbRangoPreciosOferta(rsbRangoPreciosOferta);
            }
        }
    }

    @Override
    protected Void doInBackground(Void params) throws Exception {
        try {
            String url = "https://" + MainActivity.SUBDOMAIN + "/json/busc-sector.php";

            ArrayList<String[]> arrayList = new ArrayList<>();
            arrayList.add(new String[]{"busqueda",Functions.NormalizeString(autocomplete)});
            arrayList.add(new String[]{"type",type});

            // find is read without a null check, so setFind must have run; setFind(null) puts an
            // empty Find in its place.
            arrayList.add(new String[]{"id_provincia",String.valueOf(find.getIdProvincia())});
            arrayList.add(new String[]{"id_region",String.valueOf(find.getIdRegion())});
            arrayList.add(new String[]{"id_poblacion",String.valueOf(find.getIdPoblacion())});

            // An IOException leaves resultJson null, and onPostExecute treats that as an empty
            // result.
            resultJson = Functions.GetJSONInfo(url, arrayList);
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

    public void setFind(Find find) {
        if(find==null){
            this.find = new Find();
        } else {
            this.find = find;
        }
    }

    public void setFindOfertaFragment(FindOfertaFragment findOfertaFragment) {
        this.findOfertaFragment = findOfertaFragment;
    }

    public void setRsbRangoPreciosOferta(RangeSeekBar rsbRangoPreciosOferta) {
        this.rsbRangoPreciosOferta = rsbRangoPreciosOferta;
    }

    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }
}
