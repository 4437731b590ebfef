/*
 * Asks the server to share the gallery of one booking for a user and shows the server's message as
 * a toast. On success, it closes the open bookings-gallery screen and runs a bookings-gallery
 * fetch that starts that screen again with fresh data. doInBackground posts id_reserva and id_user
 * and keeps the raw reply, while onPostExecute does all parsing and UI work.
 */
package evraro.couk.evraro.async.menuUsuario.galeria;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.activities.menuUsuario.galeria.MyEvraroReservasGaleriaUsuarioActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroCompartirGaleriaUsuarioTask extends AdvancedAsyncTask <Void, Void, Void> {
    private static final String TAG = "evraro.log.MyGaleriaTk";
    private Context context;
    private String resultJson;
    private Integer idUser;
    private Integer idReserva;

    /**
     * The booking id comes before the user id in this constructor.
     */
    public MyEvraroCompartirGaleriaUsuarioTask(Context context, Integer idReserva, Integer idUser) {
        this.context = context;
        this.idReserva = idReserva;
        this.idUser = idUser;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        Integer state = new Integer(0);
        String msjState = new String();
        try {
            JSONObject jsonResponse, jsonState, jsonData;
            if(resultJson != null) {
                jsonResponse = new JSONObject(resultJson);
                jsonState = jsonResponse.getJSONObject("state");
                // state.success and data.msj must both be present; if either is missing, a
                // JSONException is thrown before the toast, so no message appears.
                state = jsonState.getInt("success");

                jsonData = jsonResponse.getJSONObject("data");

                msjState = jsonData.getString("msj");

                // Shown for both success and failure replies, because it comes before the state
                // check.
                Toast.makeText(context, msjState, Toast.LENGTH_LONG).show();

                if(state.equals(1)){
                    // Se cierra la activity en la que esta para recargar los datos
                    MyEvraroReservasGaleriaUsuarioActivity.myEvraroReservasGaleriaUsuarioActivity.finish();
                    // Finishing relies on the instance kept in a static field of the activity
                    // class, so that screen must be open when success arrives; the new fetch then
                    // starts a fresh instance of it for the same user.
                    MyEvraroReservasGaleriaUsuarioTask myEvraroReservasGaleriaUsuarioTask = new MyEvraroReservasGaleriaUsuarioTask(
                            context,
                            idUser);
                    myEvraroReservasGaleriaUsuarioTask.execute();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected Void doInBackground(Void params) throws Exception {

        try {
            String url = "https://"+MainActivity.SUBDOMAIN+"/json/json-usu-compartirGaleria.php";

            List<String[]> dataToSend = new ArrayList<String[]>();
            dataToSend.add(new String[]{"id_reserva", String.valueOf(idReserva)});
            dataToSend.add(new String[]{"id_user", String.valueOf(idUser)});

            resultJson = Functions.GetJSONInfo(url, dataToSend);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }
}
