/*
 * Asks the server to recalculate a price for a given number of people and shows the result.
 * doInBackground builds the request from the price id, discount id, people count and season, and
 * stores the raw reply in resultJson. onPostExecute parses that reply, writes the formatted price
 * into tvPrecio and passes the discount id and price to static setters on ShopBagDatosActivity.
 * setTvPrecio must be called before the task runs, because onPostExecute uses tvPrecio whenever a
 * reply was stored; setTemporada is optional since the constructor installs a default Temporada.
 */
package evraro.couk.evraro.async.shopBag;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.activities.shopBag.ShopBagDatosActivity;
import evraro.couk.evraro.classes.Temporada;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class RecalcularPrecioPersonasTask extends AdvancedAsyncTask<Void, Void, Void> {

    private static final String TAG = "evraro.log.recPreTask";

    private Context context;
    private Temporada temporada;
    private Integer idPrecio;
    private Integer idDescuento;
    private Integer personas;

    private TextView tvPrecio;

    private RadioButton rbtnPaypal;

    /**
     * Carries the reply text from doInBackground to onPostExecute; while it is null, onPostExecute
     * changes nothing.
     */
    private String resultJson;

    public RecalcularPrecioPersonasTask(Context context, Integer id, Integer descuento, Integer personas) {
        this.context = context;
        this.idPrecio = id;
        this.idDescuento = descuento;
        this.personas = personas;
        this.temporada = new Temporada();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        Double precio = new Double(0);

        try {

            if (resultJson != null) {
                JSONObject json = new JSONObject(resultJson);

                precio = json.getDouble("precio");

                // "##.###" keeps at most three decimals and drops trailing zeros, so 12.5 shows as
                // "12.5" and 12.34567 as "12.346".
                NumberFormat formatter = new DecimalFormat("##.###");

                tvPrecio.setText(Functions.showPrecioMoneda(context, formatter.format(precio)));

                // This is the id actually sent in the request, which doInBackground may have
                // replaced with the season discount.
                ShopBagDatosActivity.setIdDescuento(idDescuento);
                ShopBagDatosActivity.setPrecio(precio);

            }

        } catch(JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected Void doInBackground(Void v) throws Exception {

        try {
            String url = "https://" + MainActivity.SUBDOMAIN + "/json/json-recalcularPrecio.php";
            ArrayList<String[]> params = new ArrayList<String[]>();
            params.add(new String[]{"id_precio",String.valueOf(idPrecio)});

            // A season discount takes precedence over the one passed in
            if (temporada.getIdDescuento() != 0)
                this.idDescuento = temporada.getIdDescuento();

            // Added after the season override, so the request carries the discount that wins.
            params.add(new String[]{"id_descuento",String.valueOf(this.idDescuento)});
            params.add(new String[]{"Personas",String.valueOf(this.personas)});

            // When the season has no id, the id_temporada parameter is left out of the request.
            if (temporada.getIdTemporada() != null) {
                params.add(new String[]{"id_temporada",String.valueOf(temporada.getIdTemporada())});
            }

            resultJson = Functions.GetJSONInfo(url, params);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    public void setTvPrecio(TextView tvPrecio) {
        this.tvPrecio = tvPrecio;
    }

    public void setTemporada(Temporada temporada) {
        this.temporada = temporada;
    }
}
