/*
 * Asks the server for the outcome of a finished review, identified by idOpinion, and then always
 * opens OpinarReservaFbActivity when a reply arrives. When state.reserva is 1, the reply also
 * carries a cashback message that is passed on to that screen. idUser is not sent to the server;
 * it is only forwarded to the activity and must be set through setIdUser before execution.
 */
package evraro.couk.evraro.async.opiniones.opinar;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.opiniones.opinar.OpinarReservaFbActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class OpinarReservaFbTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.filtersTask";

    private Context context;
    private String resultJson;

    // Params
    private Integer idOpinion;
    private Integer idUser;


    public OpinarReservaFbTask(Context context, Integer idOpinion) {
        this.context = context;
        this.idOpinion = idOpinion;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);

        // Starts empty, so the activity still receives an empty msjCashback when reserva is not 1.
        String msjCashback = new String();
        Integer reserva = new Integer(0);

        try {

            if(this.resultJson != null) {

                JSONObject response = new JSONObject(this.resultJson);
                JSONObject array = response.getJSONObject("state");
                reserva = array.getInt("reserva");

                // msj_cashback is read only for reserva 1. For example, {"state":{"reserva":0}}
                // opens the screen with msjCashback "" and hayReserva 0.
                if(reserva.equals(1)) {

                    JSONObject object = response.getJSONObject("opinion");
                    msjCashback = object.getString("msj_cashback");

                }

                // The activity opens for any reply that parses, whatever reserva is; only a null
                // reply or a JSONException keeps the user on the current screen.
                Intent intent = new Intent(this.context, OpinarReservaFbActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if(msjCashback != null) intent.putExtra("msjCashback", msjCashback);
                if(this.idUser != null) intent.putExtra("idUser", this.idUser);
                if(reserva != null) intent.putExtra("hayReserva", reserva);

                ActivityOptions options = ActivityOptions.makeCustomAnimation(this.context, R.transition.left_in, R.transition.left_out);
                try {
                    this.context.startActivity(intent, options.toBundle());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    @Override
    protected void onBackgroundError(Exception e) {
    }

    @Override
    protected Void doInBackground(Void v) throws Exception {

        try {

            String scriptUrl = "https://" + MainActivity.SUBDOMAIN + "/json/json-reservasOpinionesFb.php";

            ArrayList<String[]> params = new ArrayList<>();
            // The opinion id is the only parameter sent.
            params.add(new String[]{"id_opinion", String.valueOf(this.idOpinion)});

            this.resultJson = Functions.GetJSONInfo(scriptUrl, params);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    public void setIdUser(Integer idUser) {
        this.idUser = idUser;
    }
}
