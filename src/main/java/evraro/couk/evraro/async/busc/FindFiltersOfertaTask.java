/*
 * Asks the server which offer filters and what price range apply to the current search, then
 * restyles the filter buttons, the search button and the price slider to match. The caller builds
 * it with a context and a Find holding the current criteria, and must pass in the views through
 * the setters before it runs, because the UI steps use them directly. The background step sends
 * Find's fields as name/value pairs and keeps the raw reply in resultJson, the only state it
 * shares with onPostExecute. onPostExecute parses that reply into a Filters object and weighs it
 * against the Find to choose each button's icon and colour.
 */
package evraro.couk.evraro.async.busc;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.classes.Filters;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;
import evraro.couk.evraro.rangeseekbar.RangeSeekBar;

/**
 * The three Void type arguments mean the task takes no input and publishes no progress or result;
 * the reply reaches the UI step only through resultJson.
 */
public class FindFiltersOfertaTask extends AdvancedAsyncTask<Void, Void, Void> {

    //Constants
    private final static String TAG = "evraro.log.filtersTask";

    //Context
    private Context context;

    //Resources
    private String resultJson;

    //Values
    private Find find;

    //Views
    private Button btnLastMinuteOferta,
            btnAlojamientoOferta,
            btnMultiaventuraOferta,
            btnTransporteOferta,
            btnGruposOferta,
            btnComidaOferta,
            btnColegiosOferta,
            btnNinosOferta,
            btnBuscar;
    /**
     * Receives the server's minimum and maximum price as its range after a reply arrives.
     */
    private RangeSeekBar rsbRangoPreciosOferta;

    /**
     * Fades in while the request runs and fades out once onPostExecute starts updating the views.
     */
    private ProgressBar pbLoading;

    /**
     * Optional; when it is null, the flush of pending fragment transactions in onPostExecute is
     * skipped.
     */
    private FragmentManager fragmentManager;

    private AlphaAnimation inAnimation;
    private AlphaAnimation outAnimation;

    /**
     * The same Find object is read twice: once to build the request and again to decide which
     * buttons are shown as selected.
     */
    public FindFiltersOfertaTask(Context context, Find find) {
        this.context = context;
        this.find = find;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Tints the spinner's indeterminate drawable with colorWhite using MULTIPLY blending
        // before it is shown.
        pbLoading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorWhite), android.graphics.PorterDuff.Mode.MULTIPLY);
        inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(150);
        pbLoading.setAnimation(inAnimation);
        // Clears the search button's label while loading; onPostExecute writes a new label whether
        // or not a reply arrived.
        btnBuscar.setText("");
        pbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        List<Find> finds = new ArrayList<>();
        Filters filters = new Filters();
        try {
            // resultJson stays null when the request threw IOException, and Filters then keeps its
            // default values.
            if(resultJson != null){
                JSONObject resultados = new JSONObject(resultJson);
                JSONObject includes = resultados.getJSONObject("include");
                // Each count becomes a 1/0 flag: "alojamiento": 12 gives 1, while 0 or any
                // negative value gives 0.
                filters.setAlojamiento(includes.getInt("alojamiento") > 0 ? 1 : 0);
                filters.setColegios(includes.getInt("coles") > 0 ? 1 : 0);
                filters.setComidas(includes.getInt("comida") > 0 ? 1 : 0);
                filters.setGrupos(includes.getInt("gg") > 0 ? 1 : 0);
                filters.setNinos(includes.getInt("ninos") > 0 ? 1 : 0);
                filters.setLastMinute(includes.getInt("ofertasLM") > 0 ? 1 : 0);
                filters.setMultiaventura(includes.getInt("paquetes") > 0 ? 1 : 0);
                filters.setTransporte(includes.getInt("transporte") > 0 ? 1 : 0);

                // A missing "price" object or key throws JSONException, so the include flags set
                // above are kept but the prices and total set after that point stay at their
                // defaults.
                JSONObject price = resultados.getJSONObject("price");
                filters.setBuscMaxPre(price.getInt("max_price"));
                filters.setBuscMinPre(price.getInt("min_price"));
                filters.setTotal(price.getInt("total_results"));
            }
        } catch (JSONException e) {
            // A parse error is only logged. Because resultJson is not null, the code below still
            // runs with a Filters object that may be only partly filled.
            e.printStackTrace();
        }
        outAnimation = new AlphaAnimation(1f,0f);
        outAnimation.setDuration(150);
        pbLoading.setAnimation(outAnimation);
        pbLoading.setVisibility(View.GONE);

        // If flushing throws IllegalStateException, it is only logged, so the label and button
        // updates below still run.
        try{
            if(fragmentManager != null)
                fragmentManager.executePendingTransactions();
        }catch (IllegalStateException ise){
            ise.printStackTrace();
        }

        // With no reply, the label shows no count, and the buttons and slider keep their previous
        // look.
        if(resultJson == null){
            btnBuscar.setText(context.getString(R.string.ver) + " " + context.getString(R.string.ofertas_m));
            return;
        }

        // With a total of 37, the label reads the "ver" string, then 37, then the "ofertas_m"
        // string, separated by spaces.
        btnBuscar.setText(context.getString(R.string.ver) + " " + filters.getTotal() + " " +  context.getString(R.string.ofertas_m));
        // Three-state rule used for every filter button. Selected in Find gives the blue icon and
        // colorPrimary. Not selected but reported available by the server gives the black icon and
        // colorPrimaryDark. Otherwise it gets the grey icon and bgNotification. Find is checked
        // first, so a chosen filter stays highlighted even when the server reports no matches for
        // it.
        if(find.getLastMinute() == 1){
            btnLastMinuteOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_reloj_blue_24dp), null, null);
            btnLastMinuteOferta.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }else if(filters.getLastMinute() == 1){
            btnLastMinuteOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_reloj_black_24dp), null, null);
            btnLastMinuteOferta.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }else{
            btnLastMinuteOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_reloj_grey_24dp), null, null);
            btnLastMinuteOferta.setTextColor(context.getResources().getColor(R.color.bgNotification));
        }

        // Accommodation follows the same rule, using the "alojamiento" count.
        if(find.getAlojamiento() == 1){
            btnAlojamientoOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_bed_blue_24dp), null, null);
            btnAlojamientoOferta.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }else if(filters.getAlojamiento() == 1){
            btnAlojamientoOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_bed_black_24dp), null, null);
            btnAlojamientoOferta.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }else{
            btnAlojamientoOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_bed_grey_24dp), null, null);
            btnAlojamientoOferta.setTextColor(context.getResources().getColor(R.color.bgNotification));
        }

        // The multiaventura button is driven by the "paquetes" count and is sent as inc_paquetes.
        if(find.getMultiaventura() == 1){
            btnMultiaventuraOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_multiaventura_blue_24dp), null, null);
            btnMultiaventuraOferta.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }else if(filters.getMultiaventura() == 1){
            btnMultiaventuraOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_multiaventura_black_24dp), null, null);
            btnMultiaventuraOferta.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }else{
            btnMultiaventuraOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_multiaventura_grey_24dp), null, null);
            btnMultiaventuraOferta.setTextColor(context.getResources().getColor(R.color.bgNotification));
        }

        // Transport uses the "transporte" count.
        if(find.getTransporte() == 1){
            btnTransporteOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_bus_blue_24dp), null, null);
            btnTransporteOferta.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }else if(filters.getTransporte() == 1){
            btnTransporteOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_bus_black_24dp), null, null);
            btnTransporteOferta.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }else{
            btnTransporteOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_bus_grey_24dp), null, null);
            btnTransporteOferta.setTextColor(context.getResources().getColor(R.color.bgNotification));
        }

        // Groups map to the "gg" key in both the request and the reply.
        if(find.getGrupos() == 1){
            btnGruposOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_group_blue_24dp), null, null);
            btnGruposOferta.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }else if(filters.getGrupos() == 1){
            btnGruposOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_group_black_24dp), null, null);
            btnGruposOferta.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }else{
            btnGruposOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_group_grey_24dp), null, null);
            btnGruposOferta.setTextColor(context.getResources().getColor(R.color.bgNotification));
        }

        // The food button reads the "comida" count, while Find exposes the value as getComidas.
        if(find.getComidas() == 1){
            btnComidaOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_restaurant_blue_24dp), null, null);
            btnComidaOferta.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }else if(filters.getComidas() == 1){
            btnComidaOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_restaurant_black_24dp), null, null);
            btnComidaOferta.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }else{
            btnComidaOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_restaurant_grey_24dp), null, null);
            btnComidaOferta.setTextColor(context.getResources().getColor(R.color.bgNotification));
        }

        // Schools map to the "coles" key in both the request and the reply.
        if(find.getColegios() == 1){
            btnColegiosOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_school_blue_24dp), null, null);
            btnColegiosOferta.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }else if(filters.getColegios() == 1){
            btnColegiosOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_school_black_24dp), null, null);
            btnColegiosOferta.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }else{
            btnColegiosOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_school_grey_24dp), null, null);
            btnColegiosOferta.setTextColor(context.getResources().getColor(R.color.bgNotification));
        }

        // Children use the "ninos" count.
        if(find.getNinos() == 1){
            btnNinosOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_kids_couple_blue_24dp), null, null);
            btnNinosOferta.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }else if(filters.getNinos() == 1){
            btnNinosOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_kids_couple_black_24dp), null, null);
            btnNinosOferta.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }else{
            btnNinosOferta.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_kids_couple_grey_24dp), null, null);
            btnNinosOferta.setTextColor(context.getResources().getColor(R.color.bgNotification));
        }

        // The slider range takes the server's min and max; if "price" could not be read, it gets
        // whatever defaults Filters holds.
        rsbRangoPreciosOferta.setRangeValues(filters.getBuscMinPre(), filters.getBuscMaxPre());
    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {
        try{
            // The host comes from MainActivity.SUBDOMAIN, so the endpoint changes with that
            // constant.
            String url = "https://" + MainActivity.SUBDOMAIN + "/json/ajax_find_filters.php";
            // Each entry is a two-element name/value pair. The inc_ flags send Find's values as
            // text, so getAlojamiento() == 1 is sent as "1".
            List<String[]> params = new ArrayList<>();
            params.add(new String[]{"type", find.getType()});
            params.add(new String[]{"id_sector", String.valueOf(find.getIdSector())});
            params.add(new String[]{"id_grupo", String.valueOf(find.getIdGrupo())});
            params.add(new String[]{"id_provincia", String.valueOf(find.getIdProvincia())});
            params.add(new String[]{"id_poblacion", String.valueOf(find.getIdPoblacion())});
            params.add(new String[]{"min_price", String.valueOf(find.getBuscMinPre())});
            params.add(new String[]{"max_price", String.valueOf(find.getBuscMaxPre())});
            params.add(new String[]{"inc_ofertasLM", String.valueOf(find.getLastMinute())});
            params.add(new String[]{"inc_alojamiento", String.valueOf(find.getAlojamiento())});
            params.add(new String[]{"inc_comida", String.valueOf(find.getComidas())});
            params.add(new String[]{"inc_transporte", String.valueOf(find.getTransporte())});
            params.add(new String[]{"inc_gg", String.valueOf(find.getGrupos())});
            params.add(new String[]{"inc_paquetes", String.valueOf(find.getMultiaventura())});
            params.add(new String[]{"inc_coles", String.valueOf(find.getColegios())});
            params.add(new String[]{"inc_ninos", String.valueOf(find.getNinos())});
            params.add(new String[]{"isFlash", String.valueOf(find.getIsFlash())});

            // Written only on success and read in onPostExecute; on IOException it keeps its
            // earlier value, which is null for a new task.
            this.resultJson = Functions.GetJSONInfo(url, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Needed only if pending fragment transactions should be flushed before restyling.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * The eight filter-button setters must be called before a reply is handled, since each button
     * is restyled without a null check.
     */
    public void setBtnLastMinuteOferta(Button btnLastMinuteOferta) {
        this.btnLastMinuteOferta = btnLastMinuteOferta;
    }

    public void setBtnAlojamientoOferta(Button btnAlojamientoOferta) {
        this.btnAlojamientoOferta = btnAlojamientoOferta;
    }

    public void setBtnMultiaventuraOferta(Button btnMultiaventuraOferta) {
        this.btnMultiaventuraOferta = btnMultiaventuraOferta;
    }

    public void setBtnTransporteOferta(Button btnTransporteOferta) {
        this.btnTransporteOferta = btnTransporteOferta;
    }

    public void setBtnGruposOferta(Button btnGruposOferta) {
        this.btnGruposOferta = btnGruposOferta;
    }

    public void setBtnComidaOferta(Button btnComidaOferta) {
        this.btnComidaOferta = btnComidaOferta;
    }

    public void setBtnColegiosOferta(Button btnColegiosOferta) {
        this.btnColegiosOferta = btnColegiosOferta;
    }

    public void setBtnNinosOferta(Button btnNinosOferta) {
        this.btnNinosOferta = btnNinosOferta;
    }

    /**
     * Required whenever a reply arrives, because the range is set at the end of onPostExecute.
     */
    public void setRsbRangoPreciosOferta(RangeSeekBar rsbRangoPreciosOferta) {
        this.rsbRangoPreciosOferta = rsbRangoPreciosOferta;
    }

    /**
     * Required before execution: its label is cleared in onPreExecute and rewritten in
     * onPostExecute.
     */
    public void setBtnBuscar(Button btnBuscar) {
        this.btnBuscar = btnBuscar;
    }

    /**
     * Required before execution, because onPreExecute tints and animates it straight away.
     */
    public void setPbLoading(ProgressBar pbLoading) {
        this.pbLoading = pbLoading;
    }
}
