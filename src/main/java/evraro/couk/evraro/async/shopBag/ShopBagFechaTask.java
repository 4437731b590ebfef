/*
 * Loads the bookable dates and price options for a price, then opens ShopBagFechaActivity with
 * them. doInBackground sends the price id, the season id and, when the season has one, its
 * discount id. onPostExecute reads 0/1 flags from "state" and acts only when "precio" is 1. It
 * then builds a list of ShopPrecio: first the base price, then one entry for each discount.
 * Blocked dates, valid dates and closed weekdays parsed from the reply are kept in fields and
 * shared by reference among the entries. A JSONException or ParseException anywhere stops the
 * method before the activity starts.
 */
package evraro.couk.evraro.async.shopBag;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.shopBag.ShopBagFechaActivity;
import evraro.couk.evraro.classes.ShopPrecio;
import evraro.couk.evraro.classes.Temporada;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class ShopBagFechaTask extends AdvancedAsyncTask<Void, Void, Void> {

    private static final String TAG = "evraro.log.sbFecTask";

    private Context context;

    private String resultJson;

    private Temporada temporada;
    private Integer idPrecio;

    /**
     * Matches sDates index by index, holding the same dates as Calendar values; stays null unless
     * the "fechas" flag is 1.
     */
    private Calendar[] disableDays;
    /**
     * Matches sValidas index by index; stays null unless the "validas" flag is 1.
     */
    private Calendar[] enableDays;

    private ArrayList<String> sDates;
    private ArrayList<String> sValidas;

    private ArrayList<ShopPrecio> shopPrecios;

    /**
     * Holds the base price's closed weekdays at first. Each discount that has its own days gets a
     * fresh list, so entries built earlier keep their lists.
     */
    private ArrayList<Integer> diasCerrados;

    public ShopBagFechaTask(Context context) {
        this.context = context;
        temporada = new Temporada();
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);

        try {

            if (resultJson != null) {

                shopPrecios = new ArrayList<>();

                JSONObject json = new JSONObject(resultJson);
                JSONObject state;

                state = json.getJSONObject("state");

                Integer hayPrecio = state.getInt("precio");
                Integer hayFechas = state.getInt("fechas");
                Integer hayDias = state.getInt("days");
                Integer hayDescuento = new Integer(0);
                Integer hayDescuentoPadre = state.getInt("descuentos");
                Integer hayDescuentoHijo = state.getInt("descuentos_gemelo");
                Integer hayValidas = state.getInt("validas");

                if (hayPrecio.intValue() == 1) {

                    sDates = new ArrayList<>();

                    JSONObject result = json.getJSONObject("result");

                    // Read whenever "precio" is 1, so the advance value is required in every
                    // priced reply and is copied to every entry.
                    Integer antelacion = result.getInt("antelacion");

                    if (hayFechas.intValue() == 1) {

                        JSONArray fechas = result.getJSONArray("fechas");
                        disableDays = new Calendar[fechas.length()];

                        for (int i = 0; i < fechas.length(); i++) {

                            JSONObject jsonFilas = null;

                            jsonFilas = fechas.getJSONObject(i);

                            sDates.add(jsonFilas.getString("fecha"));
                            Calendar calendar = Calendar.getInstance();
                            // Dates must be year/month/day separated by slashes. Any other pattern
                            // throws ParseException, which stops the whole method and no activity
                            // starts. The Calendar's time is replaced by the parsed date, taken in
                            // the default time zone.
                            calendar.setTime(new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).parse(jsonFilas.getString("fecha")));
                            disableDays[i] = calendar;

                        }

                    }

                    if (hayDias.intValue() == 1) {

                        JSONArray dias = result.getJSONArray("dias");
                        diasCerrados = new ArrayList<Integer>();

                        for (int i = 0; i < dias.length(); i++) {

                            JSONObject jsonFilas = null;

                            jsonFilas = dias.getJSONObject(i);
                            diasCerrados.add(jsonFilas.getInt("dia"));

                        }

                    }

                    if (hayValidas.intValue() == 1) {

                        JSONArray validas = result.getJSONArray("validas");
                        enableDays = new Calendar[validas.length()];
                        sValidas = new ArrayList<>();

                        for (int i = 0; i < validas.length(); i++) {

                            JSONObject jsonFilas = null;

                            jsonFilas = validas.getJSONObject(i);

                            sValidas.add(jsonFilas.getString("fecha"));
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).parse(jsonFilas.getString("fecha")));
                            enableDays[i] = calendar;

                        }

                    }

                    ShopPrecio precio = new ShopPrecio();

                    JSONObject oPrecio = result.getJSONObject("precio");

                    precio.setIdPrecio(oPrecio.getInt("id_precio"));
                    precio.setMaximoPersonas(oPrecio.getInt("max_personas"));
                    precio.setMinimoPersonas(oPrecio.getInt("min_personas"));
                    precio.setPrecio(oPrecio.getDouble("precio"));
                    // The base entry gets the closed days, blocked dates and date strings, but
                    // never enableDays or the valid date strings.
                    precio.setDiasCerrados(diasCerrados);
                    precio.setDisableDays(disableDays);
                    precio.setAntelacion(antelacion);
                    precio.setsDates(sDates);
                    precio.setPeriodo(oPrecio.getString("periodo"));

                    shopPrecios.add(precio);

                    // Discount entries are read when either the parent flag or the twin flag is 1;
                    // both share the same "descuentos" array.
                    if ((hayDescuentoPadre.equals(1)) || (hayDescuentoHijo.equals(1))) {

                        JSONArray oDescuentos = result.getJSONArray("descuentos");

                        for (int i = 0; i < oDescuentos.length(); i++) {

                            JSONObject d = oDescuentos.getJSONObject(i);
                            JSONObject oDescuento = d.getJSONObject("descuento");

                            ShopPrecio otroPrecio = new ShopPrecio();

                            otroPrecio.setIdPrecio(oDescuento.getInt("id_precio"));
                            otroPrecio.setIdDescuento(oDescuento.getInt("id_descuento"));
                            otroPrecio.setMinimoPersonas(oDescuento.getInt("min_personas"));
                            otroPrecio.setMaximoPersonas(oDescuento.getInt("max_personas"));
                            otroPrecio.setPrecio(oDescuento.getDouble("precio"));

                            otroPrecio.setDisableDays(disableDays);
                            otroPrecio.setAntelacion(antelacion);
                            otroPrecio.setPeriodo(oDescuento.getString("periodo"));

                            Integer dias_d = Integer.valueOf(oDescuento.getInt("dias_d"));

                            // When dias_d is not 1, this entry gets no closed days set here.
                            if (dias_d == 1) {

                                JSONArray oDias = oDescuento.getJSONArray("days_d");

                                // A new list is created so the closed days already given to
                                // earlier entries are not changed.
                                diasCerrados = new ArrayList<>();

                                for (int x = 0; x < oDias.length(); x++) {

                                    JSONObject j = oDias.getJSONObject(x);

                                    diasCerrados.add(j.getInt("dia"));

                                }

                                otroPrecio.setDiasCerrados(diasCerrados);

                            }

                            otroPrecio.setDisableDays(disableDays);
                            otroPrecio.setsDates(sDates);
                            // Discount entries also receive the valid dates, which are null when
                            // the "validas" flag is not 1.
                            otroPrecio.setEnableDays(enableDays);
                            otroPrecio.setFechasValidas(sValidas);

                            shopPrecios.add(otroPrecio);

                        }

                    }

                    Intent intent = new Intent(context, ShopBagFechaActivity.class);
                    intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);

                    if (idPrecio != null) {
                        intent.putExtra("idPrecio", idPrecio);
                    }

                    if (null != temporada) {
                        intent.putExtra("temporada", temporada);
                    }

                    Log.v(TAG, "precios: " + shopPrecios);

                    if (shopPrecios != null) {
                        intent.putExtra("shopPrecios", shopPrecios);
                    }

                    // Both discount flags are passed as extras, so the activity knows whether
                    // discount entries follow the first element of shopPrecios.
                    if (hayDescuentoPadre != null) {
                        intent.putExtra("descuentos", hayDescuentoPadre);
                    }

                    if (hayDescuentoHijo != null) {
                        intent.putExtra("descuento_gemelo", hayDescuentoHijo);
                    }

                    ActivityOptions animation = ActivityOptions.makeCustomAnimation(context, R.transition.left_in, R.transition.left_out);
                    try {
                        // The screen is launched only inside the priced branch, so a reply whose
                        // "precio" flag is not 1 opens nothing.
                        context.startActivity(intent, animation.toBundle());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                }

            }

        } catch(JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected Void doInBackground(Void v) throws Exception {

        try {
            String url = "https://" + MainActivity.SUBDOMAIN + "/json/json-shopBag.php";

            ArrayList<String[]> params = new ArrayList<String[]>();
            params.add(new String[]{"id_precio",String.valueOf(idPrecio)});
            params.add(new String[]{"id_temporada",String.valueOf(temporada.getIdTemporada())});

            // The discount parameter is added only when the season carries a nonzero discount id;
            // otherwise the request has no id_descuento.
            if (temporada.getIdDescuento() != 0)
                params.add(new String[]{"id_descuento",String.valueOf(temporada.getIdDescuento())});

            resultJson = Functions.GetJSONInfo(url, params);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setIdPrecio(Integer idPrecio) {
        this.idPrecio = idPrecio;
    }

    public void setTemporada(Temporada temporada) {
        this.temporada = temporada;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

}
