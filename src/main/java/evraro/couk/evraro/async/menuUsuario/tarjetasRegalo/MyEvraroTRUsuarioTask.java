/*
 * Fetches a user's gift-card movements from the server and opens the screen that lists them. The
 * constructor stores the context and the user id. doInBackground posts id_user to the gift-card
 * endpoint and keeps the raw reply in resultJson, which onPostExecute reads afterwards.
 * onPostExecute parses that reply into TarjetaRegalo objects and starts MyEvraroTRUsuarioActivity
 * with the list, a flag telling whether any cards exist, and the user id. If no reply text
 * arrived, or parsing throws, no screen is opened.
 */
package evraro.couk.evraro.async.menuUsuario.tarjetasRegalo;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuUsuario.tarjetasRegalo.MyEvraroTRUsuarioActivity;
import evraro.couk.evraro.classes.TarjetaRegalo;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroTRUsuarioTask extends AdvancedAsyncTask<Void, Void, Void> {
    private Context context;
    private ArrayList<TarjetaRegalo> tarjetasRegalo;
    private Integer idUser;
    private String resultJson;


    private static final String TAG = "evraro.log.MResTask";

    public MyEvraroTRUsuarioTask(Context context, Integer idUser) {
        this.context = context;
        this.idUser = idUser;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void nulls) throws Exception {
        try {
            // The endpoint is built from MainActivity.SUBDOMAIN, and id_user is the only post
            // parameter. It is sent as text, so a null idUser goes out as "null". An IOException
            // caught below leaves resultJson null, and that stops onPostExecute from opening the
            // screen.
            String request = "https://"+ MainActivity.SUBDOMAIN+"/json/json-usu-tarjetasRegalo.php";

            /* Add post parameters */
            ArrayList<String[]> postParameters = new ArrayList<>();

            String[] keyValue = new String[2];
            keyValue[0] = "id_user";
            keyValue[1] = String.valueOf(idUser);
            postParameters.add(keyValue);
            resultJson = Functions.GetJSONInfo(request, postParameters);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // The list is reset before parsing, and hayTRs starts at 0. If state.trs is anything other
        // than 1, the list stays empty and hayTRs carries the server's value, for example 0.
        this.tarjetasRegalo = new ArrayList<>();
        Integer hayTRs = new Integer(0);
        try {
            if(resultJson != null) {
                JSONObject jsonResponse = new JSONObject(resultJson);
                JSONObject jsonState = jsonResponse.getJSONObject("state");

                hayTRs = jsonState.getInt("trs");

                // Entries are read only when state.trs equals 1, and each array element wraps its
                // fields in a "tr" object. A missing key throws JSONException, which skips
                // everything after it, including the screen launch.
                if(hayTRs.equals(1)) {
                    JSONArray jsonTrs = jsonResponse.getJSONArray("trs");
                    for(int i=0; i<jsonTrs.length(); i++) {
                        JSONObject jsonEachTr = jsonTrs.getJSONObject(i).getJSONObject("tr");
                        TarjetaRegalo tarjetaRegalo = new TarjetaRegalo();
                        tarjetaRegalo.setIdReserva(jsonEachTr.getInt("id_reserva"));
                        tarjetaRegalo.setPedido(jsonEachTr.getString("pedido"));
                        tarjetaRegalo.setFecha(jsonEachTr.getString("fecha"));
                        tarjetaRegalo.setMovimiento(jsonEachTr.getDouble("movimiento"));
                        tarjetaRegalo.setTipoMovimiento(jsonEachTr.getInt("tipo_movimiento"));
                        tarjetaRegalo.setSaldo(jsonEachTr.getDouble("saldo"));

                        tarjetasRegalo.add(tarjetaRegalo);
                    }
                }


                // The activity is started from the task's context, which is why
                // FLAG_ACTIVITY_NEW_TASK is set: Android requires it when the context is not an
                // Activity. The list and hayTRs are non-null at this point, so those two extras
                // are always attached, while idUser may be null.
                Intent i = new Intent(context, MyEvraroTRUsuarioActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(tarjetasRegalo!=null) i.putExtra("tarjetasRegalo", tarjetasRegalo);
                if(hayTRs!=null) i.putExtra("hayTRs", hayTRs);
                if(idUser!=null) i.putExtra("idUser", idUser);
                ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.right_in, R.transition.right_out);
                // An IllegalArgumentException from startActivity is only printed, and the screen
                // stays unopened.
                try {
                    context.startActivity(i,options.toBundle());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
