/*
 * Sends the data of one order to the json-shopBagTarjeta.php endpoint on a background thread, then
 * uses the JSON reply to open the next payment screen. Callers build the task with a constructor,
 * then fill the other order fields and the loading and comprar views through the setters, and then
 * execute it. onPreExecute swaps the buy button for a spinner. doInBackground sends the fields and
 * keeps the raw reply in resultJson. onPostExecute parses that reply, restores the views and
 * starts either ShopBagPagoActivity or ShopBagTarjetaActivity, with the order data as intent
 * extras.
 */
package evraro.couk.evraro.async.shopBag;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.shopBag.ShopBagPagoActivity;
import evraro.couk.evraro.activities.shopBag.ShopBagTarjetaActivity;
import evraro.couk.evraro.classes.Temporada;
import evraro.couk.evraro.classes.Token;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class ShopBagTarjetaTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.sbTarTask";

    /**
     * Used to read the stored cookies, to build the intent and to start the next activity.
     */
    private Context context;

    private ProgressBar loading;
    private AlphaAnimation inAnimation;
    private AlphaAnimation outAnimation;
    private Button comprar;

    /**
     * Raw reply text, written by doInBackground and read by onPostExecute. It stays null when the
     * request throws an IOException, and onPostExecute treats that as a failed request.
     */
    private String resultJson;

    private Integer idPrecio;
    private String fecha;
    private Integer tipoCompra;
    private Integer idProvincia;

    /**
     * These flags can be null. doInBackground sends them as "1" or "0" and needs both set, while
     * onPostExecute adds the matching extras only when they are non-null.
     */
    private Boolean tarjetasSelected;
    private Boolean recompensasSelected;

    private Integer metodoPago;
    private Integer idDescuento;
    private String codPromocional;

    private String nombre;
    private String mail;
    private String telefono;

    private String nombreEnvio;
    private String mailEnvio;
    private String telefonoEnvio;
    private String direccionEnvio;
    private String codigoPostalEnvio;
    private String poblacionEnvio;

    private Integer idUser;
    private Integer personas;

    private String pageTitle;
    /**
     * Season whose id is sent as id_temporada and which is passed on as the temporada extra. Each
     * constructor starts it as a new Temporada, which setTemporada can replace.
     */
    private Temporada temporada;

    /**
     * Short form used when only the price id is known. tipoCompra, tarjetasSelected and
     * recompensasSelected must then be set before execute, because doInBackground dereferences
     * them.
     */
    public ShopBagTarjetaTask(Context context, Integer idPrecio){
        this.context = context;
        this.idPrecio = idPrecio;
        temporada  = new Temporada();
    }

    /**
     * Full form that takes the buyer and payment data at once. metodoPago must be non-null here,
     * since it is logged straight away with toString.
     */
    public ShopBagTarjetaTask(
            Context context,
            Integer idPrecio,
            Integer idDescuento,
            Integer metodoPago,
            Integer personas,
            Integer tipoCompra,
            String nombre,
            String mail,
            String telefono
    ) {
        this.context = context;
        this.idPrecio = idPrecio;
        this.idDescuento = idDescuento;
        this.metodoPago = metodoPago;
        this.personas = personas;
        this.tipoCompra = tipoCompra;
        this.nombre = nombre;
        this.mail = mail;
        this.telefono = telefono;
        temporada  = new Temporada();
        Log.v(TAG, metodoPago.toString());
    }

    /**
     * Fades the spinner in over 150 ms and hides the buy button while the request runs. loading
     * and comprar must be set before execute.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(150);
        loading.setAnimation(inAnimation);
        comprar.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * With a null reply it only restores the button. Otherwise it reads precio, hayTokens,
     * id_user, paypal, id_compra and secure_activo, and a missing key throws JSONException. That
     * exception is only logged, and because the views are restored after those reads, the spinner
     * then stays visible.
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Double precio = new Double(0);
        Integer hayTokens = new Integer(0);
        List<Token> tokens = new ArrayList<Token>();

        try {
            if (resultJson != null) {
                JSONObject jsonResult = new JSONObject(resultJson);
                Double gastoPaypal;
                Integer secureActivo;

                precio = jsonResult.getDouble("precio");
                hayTokens = jsonResult.getInt("hayTokens");
                // Stored cards are read only when hayTokens is 1. Each array element wraps its
                // fields in an inner "token" object.
                if (hayTokens.equals(1)) {
                    JSONArray jsonTokens = jsonResult.getJSONArray("tokens");
                    for (int i = 0; i < jsonTokens.length(); i++) {
                        JSONObject jsonToken = jsonTokens.getJSONObject(i).getJSONObject("token");
                        Token temp = new Token();

                        temp.setIdToken(jsonToken.getInt("id_token"));
                        temp.setToken(jsonToken.getString("token_ut"));
                        temp.setAlias(jsonToken.getString("alias"));
                        temp.setFec_insert(jsonToken.getString("fec_insert"));

                        tokens.add(temp);
                    }
                }
                // This local id_user from the reply shadows the idUser field, so the idUser extra
                // carries the server's value, not the one given to setIdUser.
                Integer idUser = jsonResult.getInt("id_user");
                Integer paypal = jsonResult.getInt("paypal");
                gastoPaypal = new Double(0);

                Integer idCompra = jsonResult.getInt("id_compra");

                // gasto_paypal is read only when paypal is 1. Otherwise gastoPaypal stays 0 and no
                // gastoPaypal extra is added.
                if (paypal == 1) {
                    gastoPaypal = jsonResult.getDouble("gasto_paypal");
                }
                secureActivo = jsonResult.getInt("secure_activo");

                outAnimation = new AlphaAnimation(1f, 0f);
                outAnimation.setDuration(150);
                loading.setAnimation(outAnimation);
                loading.setVisibility(View.GONE);
                comprar.setVisibility(View.VISIBLE);


                // secure_activo 1 or metodoPago 1 both lead to ShopBagPagoActivity with the
                // shopBagRun.php url, and anything else opens ShopBagTarjetaActivity with no url.
                // For example, secure_activo 0 with metodoPago 2 opens ShopBagTarjetaActivity,
                // while secure_activo 1 wins even when metodoPago is 2.
                Intent intent;
                if (secureActivo.equals(1)) {
                    intent = new Intent(context, ShopBagPagoActivity.class);
                    intent.putExtra("url", "json/shopBagRun.php");
                } else if (metodoPago.equals(1)) {
                    intent = new Intent(context, ShopBagPagoActivity.class);
                    intent.putExtra("url", "json/shopBagRun.php");
                } else {
                    intent = new Intent(context, ShopBagTarjetaActivity.class);
                }
                if (idCompra != null) {
                    intent.putExtra("idCompra", idCompra);
                }

                // Starting an activity from a Context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Most extras below are added only when non-null, so an unset field just produces
                // no key.
                if(precio != null){
                    intent.putExtra("precio", precio);
                }
                if(hayTokens != null){
                    intent.putExtra("hayTokens", hayTokens);
                }
                if(hayTokens.equals(1)){
                    intent.putExtra("tokens", (Serializable) tokens);
                }
                if(paypal != null){
                    intent.putExtra("paypal", paypal);
                }
                if(paypal.equals(1) && gastoPaypal != null){
                    intent.putExtra("gastoPaypal", gastoPaypal);
                }

                if(pageTitle != null){
                    intent.putExtra("pageTitle", pageTitle);
                }

                if(idPrecio != null){
                    intent.putExtra("idPrecio", idPrecio);
                }

                if(fecha != null){
                    intent.putExtra("fecha", fecha);
                }
                Log.v(TAG, "Fecha->" + fecha);

                if(tipoCompra != null){
                    intent.putExtra("tipoCompra", tipoCompra);
                }
                if(idDescuento != null){
                    intent.putExtra("idDescuento", idDescuento);
                }

                if(codPromocional != null){
                    intent.putExtra("codPromocional", codPromocional);
                }

                if(nombre != null){
                    intent.putExtra("nombre", nombre);
                }
                if(mail != null){
                    intent.putExtra("mail", mail);
                }
                if(telefono != null){
                    intent.putExtra("telefono", telefono);
                }

                if(idUser != null){
                    intent.putExtra("idUser", idUser);
                }

                if(idProvincia != null){
                    intent.putExtra("idProvincia", idProvincia);
                }

                if(personas != null){
                    intent.putExtra("personas", personas);
                }

                // The flags travel as the strings "1" and "0", the same form doInBackground sent,
                // not as booleans.
                if(tarjetasSelected != null){
                    if (tarjetasSelected) {
                        intent.putExtra("tr", "1");
                    }else{
                       intent.putExtra("tr", "0");
                    }
                }

                if(recompensasSelected != null){
                    if (recompensasSelected) {
                        intent.putExtra("chb", "1");
                    }else{
                        intent.putExtra("chb", "0");
                    }
                }
                if(metodoPago != null){
                    intent.putExtra("metodoPago", metodoPago);
                }

                if(secureActivo != null){
                    intent.putExtra("secureActivo", secureActivo);
                }
                intent.putExtra("temporada", temporada);


                // Slide transition for the new screen. An IllegalArgumentException from
                // startActivity is only logged, and the current screen stays with the button
                // visible again.
                ActivityOptions options = null;
                options = ActivityOptions.makeCustomAnimation(context, R.transition.left_in, R.transition.left_out);
                try {
                    context.startActivity(intent, options.toBundle());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                loading.setVisibility(View.GONE);
                comprar.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request as a list of name/value pairs and hands it, with the URL, to
     * Functions.GetJSONInfo, keeping the reply text. An IOException is logged and leaves
     * resultJson null.
     */
    @Override
    protected Void doInBackground(Void v) throws Exception {
        try {
            String URL = "https://" + MainActivity.SUBDOMAIN + "/json/json-shopBagTarjeta.php";

            List<String[]> data = new ArrayList<String[]>();

            // id_precio, opc, id_descuento, Personas and metodo_pago are always sent.
            // String.valueOf turns an unset Integer into the text "null".
            data.add(new String[] { "id_precio", String.valueOf(idPrecio) });
            if(fecha != null) {
                data.add(new String[]{"Fecha", fecha});
            }
            // A non-empty user id from the cookies is sent as id_user. A non-null idUser field
            // adds a second id_user pair, so both can be present.
            EvraroCookies cookies = new EvraroCookies();
            cookies.setValues(context);

            if (!cookies.getId_user().equals("")) {
                data.add(new String[]{"id_user", cookies.getId_user()});
            }

            data.add(new String[]{"opc", String.valueOf(tipoCompra)});
            data.add(new String[]{"id_descuento", String.valueOf(idDescuento)});
            if(codPromocional != null) {
                data.add(new String[]{"cod_promocional", String.valueOf(codPromocional)});
            }
            data.add(new String[]{"Personas", String.valueOf(personas)});
            if(tarjetasSelected){
                data.add(new String[]{"tr", "1"});
            }else{
                data.add(new String[]{"tr", "0"});
            }
            if(recompensasSelected){
                data.add(new String[]{"chb", "1"});
            }else{
                data.add(new String[]{"chb","0"});
            }

            // Name and mail go through Functions.NormalizeString before sending, while the phone
            // is sent as given.
            data.add(new String[]{"Nombre", Functions.NormalizeString(nombre)});
            data.add(new String[]{"Mail", Functions.NormalizeString(mail)});
            data.add(new String[]{"Telefono", telefono});
            if(idUser != null) {
                data.add(new String[]{"id_user", String.valueOf(idUser)});
            }

            // tipoCompra 3 adds only the recipient name and mail. tipoCompra 4 also adds phone,
            // address, postal code, town and province id. Other values add no recipient fields.
            if(tipoCompra.equals(3)) {
                data.add(new String[]{"nombre_regrc",  Functions.NormalizeString(nombreEnvio)});
                data.add(new String[]{"mail_regrc",  Functions.NormalizeString(mailEnvio) });
            }

            if(tipoCompra.equals(4)){
                data.add(new String[]{"nombre_regrc",  Functions.NormalizeString(nombreEnvio)});
                data.add(new String[]{"mail_regrc",  Functions.NormalizeString(mailEnvio)});
                data.add(new String[]{"tel_regrc", String.valueOf(telefonoEnvio)});
                data.add(new String[]{"dir_regrc", String.valueOf(direccionEnvio)});
                data.add(new String[]{"cp_regrc", String.valueOf(codigoPostalEnvio)});
                data.add(new String[]{"poblacion_regrc", Functions.NormalizeString(poblacionEnvio)});
                data.add(new String[]{"provincia_regrc", String.valueOf(idProvincia)});
            }

            data.add(new String[]{"metodo_pago", String.valueOf(metodoPago)});

            data.add(new String[]{"id_temporada", String.valueOf(temporada.getIdTemporada())});

            resultJson = Functions.GetJSONInfo(URL, data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    /**
     * The setters only store values for the next execute. Among the views, loading and comprar are
     * required before it.
     */
    public void setIdPrecio(Integer idPrecio) {
        this.idPrecio = idPrecio;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setTipoCompra(Integer tipoCompra) {
        this.tipoCompra = tipoCompra;
    }

    public void setIdProvincia(Integer idProvincia) {
        this.idProvincia = idProvincia;
    }

    public void setRecompensasSelected(Boolean recompensasSelected) {
        this.recompensasSelected = recompensasSelected;
    }

    public void setTarjetasSelected(Boolean tarjetasSelected) {
        this.tarjetasSelected = tarjetasSelected;
    }

    public void setPersonas(Integer personas) {
        this.personas = personas;
    }

    public void setMetodoPago(Integer metodoPago) {
        this.metodoPago = metodoPago;
    }

    public void setCodPromocional(String codPromocional) {
        this.codPromocional = codPromocional;
    }

    public void setIdDescuento(Integer idDescuento) {
        this.idDescuento = idDescuento;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setIdUser(Integer idUser) {
        this.idUser = idUser;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setNombreEnvio(String nombreEnvio) {
        this.nombreEnvio = nombreEnvio;
    }

    public void setMailEnvio(String mailEnvio) {
        this.mailEnvio = mailEnvio;
    }

    public void setTelefonoEnvio(String telefonoEnvio) {
        this.telefonoEnvio = telefonoEnvio;
    }

    public void setDireccionEnvio(String direccionEnvio) {
        this.direccionEnvio = direccionEnvio;
    }

    public void setCodigoPostalEnvio(String codigoPostalEnvio) {
        this.codigoPostalEnvio = codigoPostalEnvio;
    }

    public void setPoblacionEnvio(String poblacionEnvio) {
        this.poblacionEnvio = poblacionEnvio;
    }

    public void setComprar(Button comprar) {
        this.comprar = comprar;
    }

    public void setLoading(ProgressBar loading) {
        this.loading = loading;
    }

    public void setTemporada(Temporada temporada) {
        this.temporada = temporada;
    }
}
