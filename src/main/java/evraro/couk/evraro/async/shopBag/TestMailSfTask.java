/*
 * Checks a mail, together with sf and cod, against the json-shopBagSfMail.php endpoint, then
 * follows one of two payment paths. doInBackground sends the three values and keeps the reply.
 * When state is 1, onPostExecute either chains a ShopBagSFWSTask with the card data and views, or
 * opens MyEvraroCanjearFechaRunUsuarioActivity for the reactivation URL. Any other result shows a
 * toast asking for the mail used for the reservation. The card fields and views are only held here
 * to be forwarded, so callers set them, along with tipoPago, before execute.
 */
package evraro.couk.evraro.async.shopBag;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuUsuario.reservas.MyEvraroCanjearFechaRunUsuarioActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class TestMailSfTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.sbPassTask";

    private Context context;

    private String mail;
    private String sf;
    private String cod;

    private String resultJson;
    private String tar1;
    private String tar2;
    private String tar3;
    private String tar4;
    private String cvv;
    private String mesCad;
    private String anoCad;

    private String fecha;
    private Integer metodoPago;
    private Integer idReserva;
    private TextView tvErrorTarjeta;
    private Button comprar;
    /**
     * Picks the path taken on success: 1 chains the card task and 2 opens the reactivation screen.
     * The constructor sets 0, so without setTipoPago even state 1 ends in the toast.
     */
    private Integer tipoPago;
    private ProgressBar loading;

    private AlphaAnimation inAnimation;
    private AlphaAnimation outAnimation;

    public TestMailSfTask(Context context, String mail, String sf, String cod) {
        this.context = context;
        this.mail = mail;
        this.sf = sf;
        this.cod = cod;
        tipoPago = 0;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Worked cases: state 1 with tipoPago 1 runs ShopBagSFWSTask, and state 1 with tipoPago 2
     * starts the activity. State 0, or any other tipoPago, shows the toast. A null reply shows
     * nothing, and malformed JSON is only logged.
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Integer state = new Integer(0);

        try {
            if (resultJson != null) {
                JSONObject jsonResult = new JSONObject(resultJson);

                state = jsonResult.getInt("state");
                if (state.equals(1) && tipoPago.equals(1)) {
                    // The chained task gets sf, cod, mail, fecha and metodoPago, plus the card
                    // number parts, CVV, expiry and reservation id. It also gets the error text,
                    // button and spinner, so it works on the same screen.
                    ShopBagSFWSTask shopBagSFWSTask = new ShopBagSFWSTask(context, sf, cod, mail, fecha, metodoPago);
                    shopBagSFWSTask.setTar1(tar1);
                    shopBagSFWSTask.setTar2(tar2);
                    shopBagSFWSTask.setTar3(tar3);
                    shopBagSFWSTask.setTar4(tar4);
                    shopBagSFWSTask.setCvv(cvv);
                    shopBagSFWSTask.setAnoCad(anoCad);
                    shopBagSFWSTask.setMesCad(mesCad);
                    shopBagSFWSTask.setIdReserva(idReserva);

                    shopBagSFWSTask.setTvErrorTarjeta(tvErrorTarjeta);
                    shopBagSFWSTask.setComprar(comprar);
                    shopBagSFWSTask.setLoading(loading);
                    shopBagSFWSTask.execute();
                } else if (state.equals(1) && tipoPago.equals(2)) {
                    Intent intent = new Intent(context, MyEvraroCanjearFechaRunUsuarioActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity Context. The
                    // paypal extra is always true on this path, and the other extras are added
                    // only when non-null.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", "https://" + MainActivity.SUBDOMAIN + "/json/json-shopBagSFReactivar.php");
                    intent.putExtra("paypal", true);
                    if (metodoPago != null) {
                        intent.putExtra("metodoPago", metodoPago);
                    }
                    if (fecha != null) {
                        intent.putExtra("fecha", fecha);
                    }
                    if (sf != null) {
                        intent.putExtra("sf", sf);
                    }
                    if (idReserva != null) {
                        intent.putExtra("idReserva", idReserva);
                    }

                    // Slide transition for the new screen. An IllegalArgumentException from
                    // startActivity is only logged.
                    ActivityOptions options = null;
                    options = ActivityOptions.makeCustomAnimation(context, R.transition.left_in, R.transition.left_out);
                    try {
                        context.startActivity(intent, options.toBundle());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.Debes_de_introducir_el_mail_con_el_que_realizaste_la_reserva), Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An IOException is logged and leaves resultJson null, so onPostExecute shows nothing.
     */
    @Override
    protected Void doInBackground(Void v) throws Exception {
        try {
            String URL = "https://" + MainActivity.SUBDOMAIN + "/json/json-shopBagSfMail.php";
            List<String[]> data = new ArrayList<String[]>();

            data.add(new String[]{"mail", mail});
            data.add(new String[]{"sf", sf});
            data.add(new String[]{"cod", cod});

            resultJson = Functions.GetJSONInfo(URL, data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    public void setSf(String sf) {
        this.sf = sf;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setIdReserva(Integer idReserva) {
        this.idReserva = idReserva;
    }

    public void setMetodoPago(Integer metodoPago) {
        this.metodoPago = metodoPago;
    }

    public void setTar1(String tar1) {
        this.tar1 = tar1;
    }

    public void setTar2(String tar2) {
        this.tar2 = tar2;
    }

    public void setTar3(String tar3) {
        this.tar3 = tar3;
    }

    public void setTar4(String tar4) {
        this.tar4 = tar4;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setMesCad(String mesCad) {
        this.mesCad = mesCad;
    }

    public void setAnoCad(String anoCad) {
        this.anoCad = anoCad;
    }

    public void setTipoPago(Integer tipoPago) {
        this.tipoPago = tipoPago;
    }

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
