/*
 * Fetches a user's bookings from the reservasGaleria endpoint and opens the bookings-gallery
 * screen with them. doInBackground posts id_user and stores the raw reply. onPostExecute turns
 * each reserva entry into a Reserva and passes the list and a found flag as extras. The share task
 * runs this again after finishing the open screen, so the list is rebuilt from the server.
 */
package evraro.couk.evraro.async.menuUsuario.galeria;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuUsuario.galeria.MyEvraroReservasGaleriaUsuarioActivity;
import evraro.couk.evraro.classes.Reserva;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroReservasGaleriaUsuarioTask extends AdvancedAsyncTask <Void, Void, Void> {
    private static final String TAG = "evraro.log.MyGaleriaTk";
    private Context context;
    private String resultJson;
    private Integer idUser;
    private ArrayList<Reserva> reservas;

    public MyEvraroReservasGaleriaUsuarioTask(Context context, Integer idUser) {
        this.context = context;
        this.idUser = idUser;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Created anew on each run, so it is empty rather than null when there are no bookings.
        reservas = new ArrayList<Reserva>();

        Integer hayReservas = new Integer(0);
        try {
            // When the request threw IOException, resultJson is null, the whole block is skipped,
            // and no screen opens.
            if(resultJson != null) {
                JSONObject jsonResponse = new JSONObject(resultJson);

                JSONObject jsonState  = jsonResponse.getJSONObject("state");
                // Only a state.reservas of 1 causes the array to be read; for example, 0 or 2
                // leaves the list empty but still opens the screen.
                hayReservas = jsonState.getInt("reservas");

                if(hayReservas.equals(1)) {
                    JSONArray jsonRes = jsonResponse.getJSONArray("reservas");
                    int length  = jsonRes.length();

                    for (int i = 0; i < length; i++) {
                        JSONObject jsonVal = jsonRes.getJSONObject(i);
                        // Each element wraps its fields in a reserva object; only foto, titulo,
                        // fecha and id_reserva are kept, with titulo stored as the price title.
                        JSONObject data = jsonVal.getJSONObject("reserva");

                        Reserva reserva = new Reserva();
                        reserva.setFoto(data.getString("foto"));
                        reserva.setTituloPrecio(data.getString("titulo"));
                        reserva.setFecha(data.getString("fecha"));
                        reserva.setIdReserva(data.getInt("id_reserva"));

                        reservas.add(reserva);
                    }
                }

                // Started whether or not bookings were found; the hayReservas extra carries which
                // case applies.
                Intent i = new Intent(context, MyEvraroReservasGaleriaUsuarioActivity.class);

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (reservas != null) {
                    // Sent as a Serializable ArrayList, so every Reserva in it must be
                    // serializable.
                    i.putExtra("reservas", reservas);
                }

                if (hayReservas != null) {
                    i.putExtra("hayReservas", hayReservas);
                }

                ActivityOptions options =
                        ActivityOptions.makeCustomAnimation(context, R.transition.left_in, R.transition.left_out);
                try{
                    context.startActivity(i, options.toBundle());
                }catch (IllegalArgumentException iale){
                    iale.printStackTrace();
                }
            }
        } catch (JSONException e) {
            // One malformed entry aborts the run, so the screen never opens with a partial list.
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void params) throws Exception {

        try {
            String url = "https://"+MainActivity.SUBDOMAIN+"/json/json-usu-reservasGaleria.php";

            List<String[]> dataToSend = new ArrayList<String[]>();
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
