/*
 * Sends the user's id and Facebook id to the server's save-token endpoint in the background, then
 * closes the review flow. The constructor fixes the ids, doInBackground builds and sends the
 * request, and onPostExecute, without reading the server's reply, thanks the user, stores the
 * Facebook id in a cookie and finishes the four review screens through their static activity
 * fields.
 */
package evraro.couk.evraro.async.opiniones.opinar;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.opiniones.opinar.OpinarReserva2Activity;
import evraro.couk.evraro.activities.opiniones.opinar.OpinarReservaActivity;
import evraro.couk.evraro.activities.opiniones.opinar.OpinarReservaFbActivity;
import evraro.couk.evraro.activities.opiniones.opinar.OpinarReservaFotosActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class OpinarReservaSaveFbTask extends AdvancedAsyncTask<Void, Void, Void>{


    private static final String TAG = "evraro.log.filtersTask";
    private String resultJson;
    private Context context;
    private Integer idUser;
    private String facebookId;


    public OpinarReservaSaveFbTask(Context context, Integer idUser, String facebookId){

        this.context 		= context;
        this.idUser 		= idUser;
        this.facebookId 	= facebookId;


    }

    @Override
    protected void onPreExecute(){

        super.onPreExecute();
    }

    @Override
    protected void onBackgroundError(Exception e){

    }

    @Override
    protected void onPostExecute(Void result){

        super.onPostExecute(result);
        // resultJson is not consulted here, so the toast, the cookie and the closing screens do
        // not depend on what the server replied.
        Toast.makeText(context, context.getString(R.string.Gracias_por_opinar_sobre_tu_reserva_en_Evraro), Toast.LENGTH_LONG).show();
        Functions.doCookie(context, "y_u_fb=" + this.facebookId);
        // Each screen is reached through a static field of its activity class, so all four must
        // still hold a live instance when this runs.
        OpinarReservaActivity.opinarReservaActivity.finish();
        OpinarReserva2Activity.opinarReserva2Activity.finish();
        OpinarReservaFotosActivity.opinarReservaFotosActivity.finish();
        OpinarReservaFbActivity.opinarReservaFbActivity.finish();

    }

    @Override
    protected Void doInBackground(Void params) throws Exception{

        String url = "";
        try {

            url = "https://" + MainActivity.SUBDOMAIN + "/json/json-saveFbToken.php";
            ArrayList<String[]> arguments = new ArrayList<>();
            // String.valueOf turns a null idUser or facebookId into the text "null" in the
            // request.
            arguments.add(new String[]{"id_user", String.valueOf(this.idUser)});
            arguments.add(new String[]{"facebook_id", String.valueOf(this.facebookId)});

            this.resultJson = Functions.GetJSONInfo(url, arguments);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    //setters
    public void setIdUser(Integer idUser) {
        // Only takes effect if called before execute, because doInBackground reads idUser when it
        // builds the request arguments.
        this.idUser 		= idUser;
    }

}
