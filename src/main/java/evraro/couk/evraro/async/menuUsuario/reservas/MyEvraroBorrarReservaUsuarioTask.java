/*
 * Deletes one of the user's bookings on the server, then closes the booking detail screen and
 * reloads the booking list. doInBackground sends id_user and id_reserva to
 * json-usu-reservaBorrar.php and keeps the reply in resultJson. onPostExecute only logs that
 * reply, so the close-and-reload steps run whatever the server answered.
 */
package evraro.couk.evraro.async.menuUsuario.reservas;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.activities.menuUsuario.reservas.MyEvraroReservaShowUsuarioActivity;
import evraro.couk.evraro.activities.menuUsuario.reservas.MyEvraroReservasUsuarioActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroBorrarReservaUsuarioTask extends AdvancedAsyncTask<Void, Void, Void> {

    /** LOG Data */
    private static final String TAG = "evraro.log.MDelResTask";

    private Context context;
    /**
     * Written by doInBackground and read by onPostExecute; stays null when the request throws
     * IOException.
     */
    private String resultJson;

    //Elementos para comunicacion con el Servicio
    private Integer idUser;
    /**
     * Sent with idUser as request parameters; idUser is also reused to reload that user's list.
     */
    private Integer idReserva;

    public MyEvraroBorrarReservaUsuarioTask(Context context, Integer idUser, Integer idReserva){
        this.context = context;
        this.idUser = idUser;
        this.idReserva = idReserva;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // String.valueOf turns a null reply into the text "null", so a failed request still
        // produces a log line.
        Log.v(TAG, String.valueOf(resultJson));
        //Cierra el detalle de la reserva y recarga el listado
        MyEvraroReservaShowUsuarioActivity.myEvraroReservaShowUsuarioActivity.finish();

        // The reload copies MyEvraroReservasUsuarioActivity.estado, a static field of the list
        // screen, into the new task, so that value must be set before a deletion completes.
        MyEvraroReservasUsuarioTask asyncJSONReservas = new MyEvraroReservasUsuarioTask(context, idUser);
        asyncJSONReservas.setStateChange(true);
        asyncJSONReservas.setEstado(MyEvraroReservasUsuarioActivity.estado);
        asyncJSONReservas.execute();
    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {



        try {
            String urlGet = "https://"+ MainActivity.SUBDOMAIN+"/json/json-usu-reservaBorrar.php";

            ArrayList<String[]> listParams = new ArrayList<>();

            listParams.add(new String[] {"id_user", String.valueOf(idUser)});
            listParams.add(new String[] {"id_reserva", String.valueOf(idReserva)});
            // The IOException is caught here, so doInBackground still returns normally with
            // resultJson left null.
            resultJson = Functions.GetJSONInfo(urlGet, listParams);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
    @Override
    protected void onBackgroundError(Exception e) {

    }
}
