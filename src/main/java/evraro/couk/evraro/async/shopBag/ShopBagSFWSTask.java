/*
 * Sends an sf value with a code, payment method, date and card fields to json-shopBagSf-WS.php,
 * then acts on the JSON reply. The flow is the same as in ShopBagPagoTask: setters supply the
 * views and card data, doInBackground stores the raw reply in resultJson, and onPostExecute parses
 * it. A nested state.cod_error of 0 opens MyEvraroCanjearFechaRunUsuarioActivity with the reply's
 * url and transaction plus this task's sf, fecha and idReserva. Any other code shows the reply's
 * msjerror in tvErrorTarjeta.
 */
package evraro.couk.evraro.async.shopBag;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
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
import evraro.couk.evraro.activities.menuUsuario.reservas.MyEvraroCanjearFechaRunUsuarioActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class ShopBagSFWSTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.sbSFWSTask";
    private Context context;
    private Integer metodoPago;
    private String fecha;
    private Integer idReserva;
    private String mail;
    private String cod, sf;
    private String tar1, tar2, tar3, tar4, mesCad, anoCad, cvv;
    private TextView tvErrorTarjeta;
    private String resultJson;
    private AlphaAnimation inAnimation;
    private AlphaAnimation outAnimation;


    private Button comprar;
    private ProgressBar loading;
    /**
     * Sets only the context and sf, so cod, fecha, metodoPago and the card fields stay null unless
     * set.
     */
    public ShopBagSFWSTask(Context c, String sf) {
        this.context = c;
        this.sf = sf;
    }


    /**
     * The card fields default to "" so they are sent empty when no card data is supplied.
     */
    public ShopBagSFWSTask(Context c, String sf, String cod, String mail, String fecha, Integer metodoPago) {
        this.context = c;
        this.sf = sf;
        this.cod = cod;
        this.metodoPago = metodoPago;
        this.mail = mail;
        this.fecha = fecha;
        mesCad = "";
        tar4 = "";
        tar3 = "";
        tar2 = "";
        tar1 = "";
        cvv = "";
        anoCad = "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Requires setLoading and setComprar to have been called, because both views are used here
        // directly.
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
            if(resultJson != null) {
                JSONObject reader = new JSONObject(resultJson);
                // Here "state" is an object, unlike the plain integer in ShopBagPagoTask. For
                // example, {"state":{"cod_error":0,"transaccion":"T","url":"U"}} opens the next
                // screen with url = "U".
                JSONObject state = reader.getJSONObject("state");

                Integer codError = state.getInt("cod_error");

                // codError is unboxed for this comparison, so a present but non-zero value takes
                // the error branch.
                if (codError == 0) {

                    String urlLocation = state.getString("transaccion");
                    String url_nueva = state.getString("url");


                    Intent intent = new Intent(context, MyEvraroCanjearFechaRunUsuarioActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Unlike ShopBagPagoTask, this screen's URL comes from the reply.
                    intent.putExtra("url", url_nueva);

                    if (urlLocation != null)
                        intent.putExtra("transaccion", urlLocation);
                    intent.putExtra("sf", sf);
                    intent.putExtra("fecha", fecha);
                    // idReserva is never sent to the server; it only travels on to the next
                    // activity through this extra.
                    intent.putExtra("idReserva", idReserva);

                    ActivityOptions options =
                            ActivityOptions.makeCustomAnimation(context, R.transition.left_in, R.transition.left_out);

                    context.startActivity(intent, options.toBundle());
                }else
                {
                    // The message is read from the top-level object, not from the nested state.
                    // tvErrorTarjeta must be set, because it is used without a null check.
                    String msjError = reader.getString("msjerror");
                    tvErrorTarjeta.setText(msjError);
                    tvErrorTarjeta.setVisibility(View.VISIBLE);
                }
                // Restores the buy button after either branch, with a 150 ms fade-out of the
                // spinner.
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

    @Override
    protected Void doInBackground(Void aVoid)  throws Exception {
        try {


            // The host again comes from MainActivity.SUBDOMAIN, but the endpoint path differs from
            // the purchase task.
            String url = "https://" + MainActivity.SUBDOMAIN + "/json/json-shopBagSf-WS.php";

            // Postparameters
            ArrayList<String[]> postParameters = new ArrayList<>();

            // Only sf, cod, metodo_pago, fecha and the card fields are sent, as {name, value}
            // pairs in this order.
            postParameters.add(new String[] {"sf", String.valueOf(sf)});
            postParameters.add(new String[] {"cod", String.valueOf(cod)});
            postParameters.add(new String[] {"metodo_pago", String.valueOf(metodoPago)});
            postParameters.add(new String[] {"fecha", String.valueOf(fecha)});
            postParameters.add(new String[] {"tar1", String.valueOf(tar1)});
            postParameters.add(new String[] {"tar2", String.valueOf(tar2)});
            postParameters.add(new String[] {"tar3", String.valueOf(tar3)});
            postParameters.add(new String[] {"tar4", String.valueOf(tar4)});
            postParameters.add(new String[] {"mes_cad", String.valueOf(mesCad)});
            postParameters.add(new String[] {"ano_cad", String.valueOf(anoCad)});
            postParameters.add(new String[] {"cvc2", String.valueOf(cvv)});
            // Stays null when an IOException is thrown, which makes onPostExecute restore the
            // views without parsing.
            resultJson = Functions.GetJSONInfo(url, postParameters);

        } catch (IOException e) {
            e.printStackTrace();
        }


        return null;
    }

    public void setMetodoPago(Integer metodoPago) {
        this.metodoPago = metodoPago;
    }

    /**
     * Read only when building the success intent.
     */
    public void setIdReserva(Integer idReserva) {
        this.idReserva = idReserva;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setMail(String mail) {
        this.mail = mail;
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

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setAnoCad(String anoCad) {
        this.anoCad = anoCad;
    }

    public void setSf(String sf) {
        this.sf = sf;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public void setTvErrorTarjeta(TextView tvErrorTarjeta) {
        this.tvErrorTarjeta = tvErrorTarjeta;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    public void setComprar(Button comprar) {
        this.comprar = comprar;
    }

    public void setLoading(ProgressBar loading) {
        this.loading = loading;
    }
}
