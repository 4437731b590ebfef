/*
 * Fills the location autocomplete dropdown. doInBackground sends the trimmed, normalized search
 * text, the type, and the sector and group ids from the Find given to setFind to the region search
 * endpoint. onPostExecute then turns the JSON array reply into DondeAutocomplete rows. REI and PO
 * rows are grouped under one category header each, and geolocation rows keep their own fields. The
 * finished list goes into a new AutocompleteAdapterDonde attached to the AutoCompleteTextView, and
 * the view is told to show its dropdown. The fragment manager, offer fragment, price range bar and
 * activity from the setters are passed on to the adapter. setFind must run before execute, because
 * the request reads find.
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
import evraro.couk.evraro.adapters.autocomplete.AutocompleteAdapterDonde;
import evraro.couk.evraro.classes.DondeAutocomplete;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.fragmentN.FindOfertaFragment;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;
import evraro.couk.evraro.rangeseekbar.RangeSeekBar;

public class DondeAutocompleteTask  extends AdvancedAsyncTask<Void, Void, Void>{

    private static final String TAG = "evraro.log.DondEmpTask";

    /**
     * This field is static, so every instance shares one adapter reference; each constructor call
     * and each accepted result replaces it.
     */
    private static AutocompleteAdapterDonde adapter;

    private Context context;
    private String type;
    private String autocomplete;
    private String resultJson;
    private AutoCompleteTextView actDonde;
    /**
     * This holds the previous list. It is assigned only in onPostExecute, so it is null when a
     * task's first result arrives.
     */
    private ArrayList<DondeAutocomplete> resOld;
    private FragmentManager fragmentManager;
    private Find find;
    private FindOfertaFragment findOfertaFragment;
    private RangeSeekBar rsbRangoPreciosOferta;
    private FragmentActivity fragmentActivity;

    public DondeAutocompleteTask(String autocomplete, Context context, AutoCompleteTextView actDonde, String type){
        // trim() throws on a null search text, so callers must pass a non-null string.
        this.autocomplete = autocomplete.trim();
        this.context = context;
        this.actDonde = actDonde;
        this.type = type;

        adapter = new AutocompleteAdapterDonde();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        JSONArray jArray;
        ArrayList<DondeAutocomplete> aDonde = new ArrayList<>();
        JSONObject json;
        // A category header row is added before the first REI and the first PO entry
        Boolean processR = true;
        Boolean processP = true;

        try {
            if (resultJson != null) {
                jArray = new JSONArray(resultJson);

                for (int i = 0; i < jArray.length(); i++) {
                    json = jArray.getJSONObject(i);
                    DondeAutocomplete dondeAutocomplete = new DondeAutocomplete();

                    dondeAutocomplete.setCategory(json.getString("category"));

                    // A row with an empty geoloc keeps its server type. A geolocated row gets an
                    // empty type, so it cannot match the REI or PO branches below.
                    if(json.getString("geoloc").equals("")){
                        dondeAutocomplete.setType(json.getString("type"));
                    }else{
                        dondeAutocomplete.setType("");
                    }

                    if(dondeAutocomplete.getType().equals("REI")){
                        // Worked example: the rows REI a, REI b, PO c give header(a's category),
                        // a, b, header(c's category), c, which is five entries. The header copies
                        // its category into value so it displays as text.
                        if (processR) {
                            DondeAutocomplete dondeAutocompleteCat = new DondeAutocomplete();
                            dondeAutocompleteCat.setValue(dondeAutocomplete.getCategory());
                            dondeAutocompleteCat.setCategory(dondeAutocomplete.getCategory());
                            aDonde.add(dondeAutocompleteCat);
                            processR = false;
                        }
                        // REI rows also carry id_region; PO rows do not read it.
                        dondeAutocomplete.setId_poblacion(json.getInt("id_poblacion"));
                        dondeAutocomplete.setId_provincia(json.getInt("id_provincia"));
                        dondeAutocomplete.setId_region(json.getInt("id_region"));
                        dondeAutocomplete.setType(json.getString("type"));
                        dondeAutocomplete.setTotal(json.getInt("total_result"));
                        dondeAutocomplete.setValue(json.getString("value"));
                        dondeAutocomplete.setGeoloc(json.getString("geoloc"));
                        dondeAutocomplete.setUrlEmpresas(json.getString("url_empresas"));
                        dondeAutocomplete.setUrlOfertas(json.getString("url_ofertas"));
                        dondeAutocomplete.setValue_region(json.getString("value_region"));
                    }else if(dondeAutocomplete.getType().equals("PO")){
                        if (processP) {
                            DondeAutocomplete dondeAutocompleteCat = new DondeAutocomplete();
                            dondeAutocompleteCat.setValue(dondeAutocomplete.getCategory());
                            dondeAutocompleteCat.setCategory(dondeAutocomplete.getCategory());
                            aDonde.add(dondeAutocompleteCat);
                            processP = false;
                        }
                        dondeAutocomplete.setId_poblacion(json.getInt("id_poblacion"));
                        dondeAutocomplete.setId_provincia(json.getInt("id_provincia"));
                        dondeAutocomplete.setType(json.getString("type"));
                        dondeAutocomplete.setTotal(json.getInt("total_result"));
                        dondeAutocomplete.setValue(json.getString("value"));
                        dondeAutocomplete.setGeoloc(json.getString("geoloc"));
                        dondeAutocomplete.setUrlEmpresas(json.getString("url_empresas"));
                        dondeAutocomplete.setUrlOfertas(json.getString("url_ofertas"));
                        dondeAutocomplete.setValue_region(json.getString("value_region"));
                    }else if(json.getString("geoloc").equals("geoloc")){
                        dondeAutocomplete.setId_poblacion(json.getInt("id_poblacion"));
                        dondeAutocomplete.setId_provincia(json.getInt("id_provincia"));
                        dondeAutocomplete.setTotal(json.getInt("total_result"));
                        dondeAutocomplete.setValue(json.getString("value"));
                        dondeAutocomplete.setGeoloc(json.getString("geoloc"));
                        dondeAutocomplete.setValue_region(json.getString("value_region"));
                        dondeAutocomplete.setUrlEmpresas(json.getString("url_empresas"));
                        dondeAutocomplete.setUrlOfertas(json.getString("url_ofertas"));
                    }
                    aDonde.add(dondeAutocomplete);
                }
            }
        } catch (JSONException e) {
            // A JSONException stops parsing but keeps the rows already added, so the code below
            // still shows that partial list.
            e.printStackTrace();
        }

        // On a task's first result resOld is null, so the adapter is rebuilt; on a later result
        // the list is used only if it equals the stored one.
        if(resOld == null || aDonde.equals(resOld)) {
            resOld = aDonde;
            adapter = new AutocompleteAdapterDonde(context, aDonde, type);
            adapter.setFragmentManager(fragmentManager);
            adapter.setActDonde(actDonde);
            adapter.setaDonde(aDonde);
            adapter.notifyDataSetChanged();
            adapter.setFindOfertaFragment(findOfertaFragment);
            adapter.setRsbRangoPreciosOferta(rsbRangoPreciosOferta);
            actDonde.showDropDown();
            adapter.setFragmentActivity(fragmentActivity);
            actDonde.setAdapter(adapter);
        }
    }

    @Override
    protected Void doInBackground(Void v) throws Exception {
        try {
            String url = "https://" + MainActivity.SUBDOMAIN+"/json/busc-region.php";
            ArrayList<String[]> params = new ArrayList<>();
            params.add(new String[]{"busqueda", Functions.NormalizeString(autocomplete)});
            params.add(new String[]{"type", type});
            // find must be set through setFind beforehand, otherwise these calls reach a null
            // field.
            params.add(new String[]{"id_sector", String.valueOf(find.getIdSector())});
            params.add(new String[]{"id_grupo", String.valueOf(find.getIdGrupo())});

            resultJson = Functions.GetJSONInfo(url, params);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setFind(Find find) {
        // A null Find is replaced by a fresh Find, so the request still has sector and group
        // values to send.
        if(find == null){
            this.find = new Find();
        }else{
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
