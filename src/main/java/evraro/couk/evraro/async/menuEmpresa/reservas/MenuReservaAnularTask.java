/*
 * Asks the server to cancel a reservation and, when it succeeds, puts the reservation screen back
 * into its redeem state. doInBackground sends the company id passed through Functions.Md5, plus
 * the plain reservation id, and keeps the reply in resultJson. onPostExecute then toggles four
 * static views held by MenuReservasShowActivity. These are the same views MenuReservasCanjearTask
 * changes, in the opposite direction.
 */
package evraro.couk.evraro.async.menuEmpresa.reservas;

import android.content.Context;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.activities.menuEmpresa.reservas.MenuReservasShowActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuReservaAnularTask extends AdvancedAsyncTask<Void,Void,Void> {

    private String resultJson;
    private Context context;
    private Integer idEmpresa, idReserva;
    private final static String TAG = "evraro.log.MenuSolTask";

    public MenuReservaAnularTask(Context context, Integer idEmpresa, Integer idReserva){
        this.context = context;
        this.idEmpresa = idEmpresa;
        this.idReserva = idReserva;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            // Success requires a reply whose top-level "state" is the integer 1. For example,
            // {"state":0}, a null reply, or a missing key all return early and leave the views as
            // they were.
            if (this.resultJson == null || new JSONObject(this.resultJson).getInt("state") != 1) {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The views are static fields of MenuReservasShowActivity, so that screen must have
        // assigned them before this runs. The cancel button and info text are hidden, and the
        // redeem button and locator field are shown again.
        MenuReservasShowActivity.btnAnularReserva.setVisibility(View.GONE);
        MenuReservasShowActivity.tvInfoCanjeReserva.setVisibility(View.GONE);
        MenuReservasShowActivity.btnCanjearReserva.setVisibility(View.VISIBLE);
        MenuReservasShowActivity.etLocalizadorReserva.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void params) throws Exception {
        try {
            String web = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-reservaAnular.php";
            /*Datos de entrada*/
            ArrayList<String[]> request = new ArrayList<>();
            // Only the company id goes through Functions.Md5; the reservation id is sent as plain
            // decimal text.
            request.add(new String[]{"id_empresa",Functions.Md5(String.valueOf(this.idEmpresa))});
            request.add(new String[]{"id_reserva",String.valueOf(this.idReserva)});

            this.resultJson = Functions.GetJSONInfo(web, request);
        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {
    }
}
