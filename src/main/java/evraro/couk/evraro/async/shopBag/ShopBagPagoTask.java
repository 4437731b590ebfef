/*
 * Places a purchase for a price id by sending the order, buyer and card fields to the server's
 * ServiredWS endpoint, then acts on the JSON reply in the UI. Callers build the task with a
 * constructor, fill in the rest of the order, the card data and the view references through
 * setters, and then run it. doInBackground turns the fields into name/value pairs and stores the
 * raw reply in resultJson, which onPostExecute parses afterwards. A state of 1 opens
 * ShopBagPagoActivity with the reply's transaction value, and a state of 2 shows the server's
 * error text. A null or unparsable reply, and both of those states, end with the spinner hidden
 * and the buy button shown again.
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
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.shopBag.ShopBagPagoActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class ShopBagPagoTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.sbPagoTask";
    /**
     * Used to build and start the next activity and to load its transition animations.
     */
    private Context context;
    private Integer idPrecio;
    private Integer idUser, idCompra, idDescuento;
    private String codPromocional;
    private Integer metodoPago;
    private Integer personas;
    private String fecha;
    private Integer chb;
    private Integer tr;
    private Integer opc;
    private Integer idToken;
    private String nombre;
    private String mail;
    private String telefono;
    private Integer idProvincia;
    private Integer secureActivo;
    private String tar1, tar2, tar3, tar4, mesCad, anoCad, cvv;
    private String resultJson;
    private AlphaAnimation inAnimation;
    private AlphaAnimation outAnimation;

    private TextView tvErrorTarjeta;

    private Button comprar;
    private ProgressBar loading;
    /**
     * Sets only the context and price id, so every other field stays null until its setter is
     * called.
     */
    public ShopBagPagoTask(Context c, Integer idPrecio) {
        this.context = c;
        this.idPrecio = idPrecio;
    }
    /**
     * Request fields with no parameter here get 0 or "" as defaults, so doInBackground sends those
     * values unless a setter replaces them before the task runs.
     */
    public ShopBagPagoTask(Context c, Integer idPrecio, Integer metodoPago, Integer personas, Integer opc,
                           String telefono, String mail, String nombre, Integer idCompra, Integer secureActivo) {
        this.context = c;
        this.idPrecio = idPrecio;
        this.metodoPago = metodoPago;
        this.personas = personas;
        this.opc = opc;
        this.telefono = telefono;
        this.mail = mail;
        this.nombre = nombre;
        this.idCompra = idCompra;
        this.secureActivo = secureActivo;
        idUser = 0;
        codPromocional = "";
        idDescuento = 0;
        fecha = "";
        idToken = 0;
        idProvincia = 0;
        mesCad = "";
        tar4 = "";
        tar3 = "";
        tar2 = "";
        tar1 = "";
        cvv = "";
        anoCad = "";


    }

    @Override
    protected Void doInBackground(Void aVoid)  throws Exception {
        try {


            // The host comes from MainActivity.SUBDOMAIN, and the request always goes over HTTPS
            // to this path.
            String url = "https://" + MainActivity.SUBDOMAIN + "/json/ServiredWS.php";

            // Postparameters
            ArrayList<String[]> postParameters = new ArrayList<>();
            postParameters.add(new String[] {"id_precio", String.valueOf(idPrecio)});
            postParameters.add(new String[] {"id_descuento", String.valueOf(idDescuento)});
            // A null or empty promo code is sent as an empty value, and Fecha below follows the
            // same rule.
            if (codPromocional == null || codPromocional.equals(""))
            {
                postParameters.add(new String[] {"cod_promocional", ""});
            }
            else
            {
                postParameters.add(new String[] {"cod_promocional", String.valueOf(codPromocional)});
            }
            postParameters.add(new String[] {"metodo_pago", String.valueOf(metodoPago)});
            postParameters.add(new String[] {"id_user", String.valueOf(idUser)});
            if (fecha == null || fecha.equals(""))
            {
                postParameters.add(new String[] {"Fecha", ""});
            }
            else
            {
                postParameters.add(new String[] {"Fecha", String.valueOf(fecha)});
            }
            postParameters.add(new String[] {"opc", String.valueOf(opc)});
            // Neither constructor sets tr or chb, so a null value is sent as an empty string.
            if (tr == null)
            {
                postParameters.add(new String[] {"tr", ""});
            }
            else {
                postParameters.add(new String[]{"tr", String.valueOf(tr)});
            }
            if (chb == null)
            {
                postParameters.add(new String[] {"chb", ""});
            }
            else
            {
                postParameters.add(new String[] {"chb", String.valueOf(chb)});
            }
            postParameters.add(new String[] {"Personas", String.valueOf(personas)});
            postParameters.add(new String[] {"id_provincia", String.valueOf(idProvincia)});
            // Nombre and Mail go through Functions.NormalizeString before sending, while Telefono
            // is sent as given.
            postParameters.add(new String[] {"Nombre", Functions.NormalizeString(String.valueOf(nombre))});
            postParameters.add(new String[] {"Mail", Functions.NormalizeString(String.valueOf(mail))});
            postParameters.add(new String[] {"Telefono", String.valueOf(telefono)});
            // is_app and gc are sent as the constant 1 on every request.
            postParameters.add(new String[] {"is_app", String.valueOf(1)});
            postParameters.add(new String[] {"gc", String.valueOf(1)});
            postParameters.add(new String[] {"token", String.valueOf(idToken)});
            postParameters.add(new String[] {"tar1", String.valueOf(tar1)});
            postParameters.add(new String[] {"tar2", String.valueOf(tar2)});
            postParameters.add(new String[] {"tar3", String.valueOf(tar3)});
            postParameters.add(new String[] {"tar4", String.valueOf(tar4)});
            postParameters.add(new String[] {"mes_cad", String.valueOf(mesCad)});
            postParameters.add(new String[] {"ano_cad", String.valueOf(anoCad)});
            postParameters.add(new String[] {"cvc2", String.valueOf(cvv)});
            postParameters.add(new String[] {"secure_activo", String.valueOf(secureActivo)});
            postParameters.add(new String[] {"id_compra", String.valueOf(idCompra)});
            // If GetJSONInfo throws IOException, resultJson stays null, and onPostExecute then
            // only restores the button.
            resultJson = Functions.GetJSONInfo(url, postParameters);

        } catch (IOException e) {
            e.printStackTrace();
        }


        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(150);
        loading.setAnimation(inAnimation);
        comprar.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        try {

            Log.v(TAG, "el resultado del json: " + resultJson);

            if(resultJson != null) {
                JSONObject reader = new JSONObject(resultJson);

                // getInt throws JSONException when "state" is missing or not numeric, which sends
                // control to the catch block below.
                Integer state = reader.getInt("state");
                Log.v(TAG, String.valueOf(state));
                // For example, {"state":1,"transaccion":"T1"} starts ShopBagPagoActivity with the
                // extra transaccion = "T1".
                if (state.equals(1)) {
                    String urlLocation = reader.getString("transaccion");


                    Intent intent = new Intent(context, ShopBagPagoActivity.class);

                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The url extra is this fixed relative path and is not taken from the reply.
                    intent.putExtra("url", "apps/BBVA-PedidoOk.php");

                    if (urlLocation != null)
                        intent.putExtra("transaccion", urlLocation);

                    // Uses the left_in/left_out resources as the enter and exit animations.
                    ActivityOptions options =
                            ActivityOptions.makeCustomAnimation(context, R.transition.left_in, R.transition.left_out);

                    context.startActivity(intent, options.toBundle());

                } else if (state.equals(2)) {
                    String msjError = reader.getString("msjerror");

                    if (tvErrorTarjeta != null) {
                        tvErrorTarjeta.setText(msjError);
                        tvErrorTarjeta.setVisibility(View.VISIBLE);
                    }
                }
                // Runs after either branch, so the button comes back even after a new activity has
                // been started.
                outAnimation = new AlphaAnimation(1f, 0f);
                outAnimation.setDuration(150);
                loading.setAnimation(outAnimation);
                loading.setVisibility(View.GONE);
                comprar.setVisibility(View.VISIBLE);
            } else {
                loading.setVisibility(View.GONE);
                comprar.setVisibility(View.VISIBLE);
            }
        }catch (JSONException e) {
            e.printStackTrace();
            loading.setVisibility(View.GONE);
            comprar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The setters from here on overwrite the fields that doInBackground reads, so they only take
     * effect if called before the task runs.
     */
    public void setIdPrecio(Integer idPrecio) {
        this.idPrecio = idPrecio;
    }

    public void setIdUser(Integer idUser) {
        this.idUser = idUser;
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

    public void setPersonas(Integer personas) {
        this.personas = personas;
    }

    public void setChb(Integer chb) {
        this.chb = chb;
    }

    public void setTr(Integer tr) {
        this.tr = tr;
    }

    public void setOpc(Integer opc) {
        this.opc = opc;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setIdToken(Integer idToken) {
        this.idToken = idToken;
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

    public void setIdProvincia(Integer idProvincia) {
        this.idProvincia = idProvincia;
    }

    public void setMesCad(String mesCad) {
        this.mesCad = mesCad;
    }

    public void setTar4(String tar4) {
        this.tar4 = tar4;
    }

    public void setTar3(String tar3) {
        this.tar3 = tar3;
    }

    public void setTar2(String tar2) {
        this.tar2 = tar2;
    }

    public void setTar1(String tar1) {
        this.tar1 = tar1;
    }

    public void setIdCompra(Integer idCompra) {
        this.idCompra = idCompra;
    }

    public void setSecureActivo(Integer secureActivo) {
        this.secureActivo = secureActivo;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setAnoCad(String anoCad) {
        this.anoCad = anoCad;
    }

    /**
     * These three views are read only in onPreExecute and onPostExecute.
     */
    public void setTvErrorTarjeta(TextView tvErrorTarjeta) {
        this.tvErrorTarjeta = tvErrorTarjeta;
    }

    public void setComprar(Button comprar) {
        this.comprar = comprar;
    }

    public void setLoading(ProgressBar loading) {
        this.loading = loading;
    }
}
