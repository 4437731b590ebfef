/*
 * Fetches the checkout data for a price and opens ShopBagDatosActivity with it. The caller sets
 * the price id, date, purchase type, people count and season through setters before the task runs.
 * doInBackground sends those values, plus the user id held in cookies, and keeps the reply.
 * onPostExecute reads a "state" object of 0/1 flags that say which sections of "result" are
 * filled. It builds the price data, cashback, region list and user from those sections and passes
 * everything to the activity as Intent extras. A JSONException at any point skips the launch.
 */
package evraro.couk.evraro.async.shopBag;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.shopBag.ShopBagDatosActivity;
import evraro.couk.evraro.classes.Cashback;
import evraro.couk.evraro.classes.DatosPrecioShopBag;
import evraro.couk.evraro.classes.Region;
import evraro.couk.evraro.classes.Temporada;
import evraro.couk.evraro.classes.Usuario;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class ShopBagDatosTask extends AdvancedAsyncTask<Void, Void, Void> {

    private static final String TAG = "evraro.log.sbFecTask";

    private Context context;

    private String resultJson;

    private Integer idPrecio;
    private String fecha;
    private Integer tipoCompra;

    private Temporada temporada;
    private Integer personas;
    /**
     * Starts at 0 in the constructor. It can be changed through setIdDescuento and is replaced in
     * doInBackground when the season carries a nonzero discount.
     */
    private Integer idDescuento;

    public ShopBagDatosTask(Context context, Integer idPrecio) {
        this.context = context;
        this.idPrecio = idPrecio;
        this.idDescuento = 0;
        temporada = new Temporada();
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);

        // Defaults for sections the reply leaves out. Each flag is compared with 1, so 0 or any
        // other value means the section is skipped and the empty default object is used.
        Integer hayPrecio = new Integer(0);
        Integer hayTarjeta = new Integer(0);
        Integer hayCashback = new Integer(0);
        Integer hayRegiones = new Integer(0);
        Integer hayUsuario = new Integer(0);
        Boolean existenCodProm = new Boolean(false);
        String pageTitle = new String();
        Integer idTarjeta = new Integer(0);
        Double totalTarjeta = new Double(0);
        Integer puede_paypal = new Integer(0);

        DatosPrecioShopBag shopBag = new DatosPrecioShopBag();
        Cashback cashback = new Cashback();
        ArrayList<Region> regiones = new ArrayList<>();
        Usuario usuario = new Usuario();

        try {

            if (resultJson != null) {

                JSONObject json = new JSONObject(resultJson);

                JSONObject state = json.getJSONObject("state");

                hayPrecio = state.getInt("hayPrecio");
                hayTarjeta = state.getInt("hayTarjeta");
                hayCashback = state.getInt("hayCashback");
                hayRegiones = state.getInt("hayRegiones");
                hayUsuario = state.getInt("hayUsuario");

                JSONObject result = json.getJSONObject("result");

                // puede_paypal comes from the state object, not from result.
                puede_paypal = state.getInt("puede_paypal");

                if (hayPrecio.equals(1)) {

                    JSONObject datos_precio = result.getJSONObject("datos_precio");

                    shopBag.setMaxPers(datos_precio.getInt("max_pers"));
                    shopBag.setMinPers(datos_precio.getInt("min_pers"));
                    shopBag.setPrecio(datos_precio.getDouble("precio"));
                    shopBag.setPrecioTotal(datos_precio.getDouble("precio_total"));
                    shopBag.setIdDescuento(datos_precio.getInt("id_descuento"));
                    // The people count comes from the task's own setter rather than the reply, so
                    // the price data carries the count that was requested; it is null if
                    // setPersonas was never called.
                    shopBag.setPersonas(personas);

                }

                if (hayTarjeta.equals(1)) {

                    JSONObject tarjeta_regalo = result.getJSONObject("tarjeta_regalo");

                    idTarjeta = tarjeta_regalo.getInt("id_tarjeta");
                    totalTarjeta = tarjeta_regalo.getDouble("total_tarjeta");

                }

                if (hayCashback.equals(1)) {

                    JSONObject oCashback = result.getJSONObject("cashback");

                    cashback.setIdCashback(oCashback.getInt("id_cashback"));
                    cashback.setIdUser(oCashback.getInt("id_user"));
                    cashback.setIdPais(oCashback.getInt("id_pais"));
                    cashback.setTotal(oCashback.getDouble("total"));

                }

                if (hayRegiones.equals(1)) {

                    // Each array element wraps its data in a "region" object, for example
                    // {"region":{"id_region":3,"desc_region":"..."}}.
                    JSONArray oRegiones = result.getJSONArray("regiones");

                    for (int i = 0; i < oRegiones.length(); i++) {

                        JSONObject r = oRegiones.getJSONObject(i);
                        JSONObject region = r.getJSONObject("region");

                        Region objRegion = new Region();
                        objRegion.setIdRegion(region.getInt("id_region"));
                        objRegion.setDescRegion(region.getString("desc_region"));

                        regiones.add(objRegion);

                    }

                }

                if (hayUsuario.equals(1)) {

                    JSONObject oUsuario = result.getJSONObject("usuario");

                    usuario.setNombre(oUsuario.getString("nombre"));
                    usuario.setTelefono(oUsuario.getString("telefono"));
                    usuario.setMail(oUsuario.getString("mail"));
                    usuario.setIdUser(oUsuario.getInt("id_user"));

                }

                // existenCodProm, gastos_paypal and pageTitle are read whatever the flags say. A
                // reply without any of them throws JSONException, and no activity is started.
                existenCodProm = result.getBoolean("existenCodProm");
                Double gastos_paypal = result.getDouble("gastos_paypal");

                pageTitle = result.getString("pageTitle");

                Intent intent = new Intent(context, ShopBagDatosActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from a Context that is not an
                // Activity, which Android otherwise rejects.
                intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);

                // Each flag holds a parsed int here, so its extra is always added. The receiving
                // activity can then check the flag before reading the matching payload extra,
                // which is added only when the flag is 1.
                if (hayTarjeta != null) {
                    intent.putExtra("hayTarjeta", hayTarjeta);
                }

                if (hayTarjeta.equals(1)) {

                    if (idTarjeta != null) {
                        intent.putExtra("idTarjeta", idTarjeta);
                    }

                    if (totalTarjeta != null) {
                        intent.putExtra("totalTarjeta", totalTarjeta);
                    }

                }

               if (hayCashback != null) {
                    intent.putExtra("hayCashback", hayCashback);
                }

                if (hayCashback.equals(1)) {
                    intent.putExtra("cashback", cashback);
                }

                if (hayRegiones != null) {
                    intent.putExtra("hayRegiones", hayRegiones);
                }

                if (hayRegiones.equals(1)) {
                    intent.putExtra("regiones", regiones);
                }

                if (hayUsuario != null) {
                    intent.putExtra("hayUsuario", hayUsuario);
                }

                if (hayUsuario.equals(1)) {
                    intent.putExtra("usuario", usuario);
                }

                if (gastos_paypal != null) {
                    intent.putExtra("gastosPaypal", gastos_paypal);
                }

                // Always added. When hayPrecio is not 1, this is an empty DatosPrecioShopBag.
                intent.putExtra("datosPrecio", shopBag);

                if (existenCodProm != null) {
                    intent.putExtra("existenCodProm", existenCodProm);
                }

                if (pageTitle != null) {
                    intent.putExtra("pageTitle", pageTitle);
                }

                if (idPrecio != null) {
                    intent.putExtra("idPrecio", idPrecio);
                }

                // The fecha and tipoCompra extras are absent when their setters were not called.
                if (fecha != null) {
                    intent.putExtra("fecha", fecha);
                }

                if (tipoCompra != null) {
                    intent.putExtra("tipoCompra", tipoCompra);
                }

                if (puede_paypal != null) {
                    intent.putExtra("puedePaypal", puede_paypal);
                }

                if (null != temporada) {
                    intent.putExtra("temporada", temporada);
                }

                // Slides the new screen in with the left_in/left_out transitions. An
                // IllegalArgumentException from startActivity is caught and printed instead of
                // leaving onPostExecute.
                ActivityOptions animation = ActivityOptions.makeCustomAnimation(context, R.transition.left_in, R.transition.left_out);
                try {
                    context.startActivity(intent, animation.toBundle());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

            }

        } catch(JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected Void doInBackground(Void v) throws Exception {

        try {
            String url = "https://" + MainActivity.SUBDOMAIN + "/json/json-shopBag2.php";

            ArrayList<String[]> params = new ArrayList<String[]>();
            params.add(new String[]{"id_precio",String.valueOf(idPrecio)});

            // The date is sent, and logged, only when setFecha supplied one.
            if (null != fecha) {
                Log.v(TAG, fecha);
                params.add(new String[]{"Fecha",fecha});
            }

            EvraroCookies cookies = new EvraroCookies();
            // The cookie values are loaded from the context before the user id is read.
            cookies.setValues(context);

            // id_user is sent only when the cookie holds a non-empty id, so a visitor who is not
            // logged in sends no user.
            if (!cookies.getId_user().equals("")) {
                params.add(new String[]{"id_user",cookies.getId_user()});
            }

            // opc and personas are always sent. String.valueOf on a null Integer gives the text
            // "null", so an unset purchase type or people count goes out as that text.
            params.add(new String[]{"opc",String.valueOf(tipoCompra)});
            params.add(new String[]{"personas",String.valueOf(personas)});

            // A season discount takes precedence over the one set on the task
            if (temporada.getIdDescuento() != 0)
                this.idDescuento = temporada.getIdDescuento();

            params.add(new String[]{"id_descuento",String.valueOf(this.idDescuento)});
            // Unlike the discount, the season id is sent even when it is null, again as the text
            // "null".
            params.add(new String[]{"id_temporada",String.valueOf(temporada.getIdTemporada())});

            resultJson = Functions.GetJSONInfo(url, params);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    public void setIdPrecio(Integer idPrecio) {
        this.idPrecio = idPrecio;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setTipoCompra(Integer tipoCompra) {
        this.tipoCompra = tipoCompra;
    }

    public void setPersonas(Integer personas) {
        this.personas = personas;
    }

    public void setIdDescuento(Integer idDescuento) {
        this.idDescuento = idDescuento;
    }

    public void setTemporada(Temporada temporada) {
        this.temporada = temporada;
    }

    @Override
    protected void onBackgroundError(Exception e) {



    }

}
