/*
 * Fetches one page of a user's reservations from a JSON endpoint in the background, parses them
 * into Reserva objects plus four counters, then routes the result one of three ways. With
 * stateChange set, a new adapter replaces the one held in MyEvraroReservasUsuarioActivity's static
 * fields; with scrolled set, the page is appended to that existing adapter; otherwise the activity
 * is started with the list and counters as extras. Setters must be called before the task runs,
 * since doInBackground reads numPage and estado and onPostExecute reads both flags.
 */
package evraro.couk.evraro.async.menuUsuario.reservas;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuUsuario.reservas.MyEvraroReservasUsuarioActivity;
import evraro.couk.evraro.adapters.listview.menuUsuario.reservas.MyEvraroReservasUsuarioAdapter;
import evraro.couk.evraro.classes.Reserva;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroReservasUsuarioTask extends AdvancedAsyncTask<Void,Void,Void> {

    private Context context;

    private ArrayList<Reserva> reservas;

    /**
     * Sent as id_user, s and NumPage; the constructor defaults estado to 0 and numPage to 1, so a
     * task built without setters asks for the first page with state 0.
     */
    private Integer idUser,estado,numPage;

    /**
     * Written by doInBackground and read by onPostExecute; stays null when the request throws
     * IOException, which makes onPostExecute skip all work.
     */
    private String resultJson;

    /**
     * stateChange is checked before scrolled; when both are false the task opens the activity
     * instead of touching an existing list.
     */
    private boolean stateChange,scrolled;

    private static final String TAG = "evraro.log.MResTask";

    public MyEvraroReservasUsuarioTask(Context context,Integer idUser) {
        this.context = context;
        this.idUser = idUser;
        this.estado=0;
        this.numPage=1;
        this.stateChange=false;
        this.scrolled=false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void arg) throws Exception {

        try {
            // Values go through String.valueOf, so a null idUser would be sent as the text "null".
            String url = "https://"+MainActivity.SUBDOMAIN+"/json/json-usu-reservas.php";
            ArrayList<String[]> params = new ArrayList<String[]>();
            params.add(new String[]{"id_user", String.valueOf(idUser)});
            params.add(new String[]{"NumPage",String.valueOf(numPage)});
            params.add(new String[]{"s",String.valueOf(estado)});
            resultJson = Functions.GetJSONInfo(url,params);
        }catch(IOException e){
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void resultado) {
        super.onPostExecute(resultado);

        // Fresh list and zeroed counters on each run, so a response whose flags are 0 yields an
        // empty list and zeros rather than leftovers from a previous execution.
        reservas = new ArrayList<>();
        Integer pendientes = 0, aceptadas = 0,totalReservas=0,devueltas=0;

        try {
            if (resultJson != null) {

                // The top-level object's state holds integer flags reservas and contador, each
                // deciding whether the matching sibling section is read. Any missing key or wrong
                // type throws JSONException, which skips every remaining step, navigation
                // included.
                JSONObject statesJson = new JSONObject(resultJson);
                JSONObject stateJson = statesJson.getJSONObject("state");

                Integer intReservas = stateJson.getInt("reservas");
                Integer intContador = stateJson.getInt("contador");

                // Only exactly 1 reads the array; for example reservas 0 with contador 1 leaves
                // the list empty while the counters are still filled.
                if(intReservas.equals(1)){

                    JSONArray reservasJsonArray = statesJson.getJSONArray("reservas");

                    for (int s = 0; s < reservasJsonArray.length(); s++) {

                        // Each array element nests its fields in a reserva object; every key read
                        // below is required, so one incomplete entry aborts the whole page.
                        JSONObject reservaJson = reservasJsonArray.getJSONObject(s).getJSONObject("reserva");

                        Reserva reserva = new Reserva();

                        reserva.setIdReserva(reservaJson.getInt("id_reserva"));
                        reserva.setTituloPrecio(reservaJson.getString("titulo"));
                        reserva.setFechaInsert(reservaJson.getString("fecha_insert"));
                        reserva.setFecha(reservaJson.getString("fecha_reserva"));
                        reserva.setEstadoReserva(reservaJson.getString("estado"));
                        reserva.setTipo(reservaJson.getInt("tipo"));
                        reserva.setValid(reservaJson.getInt("valid"));
                        reserva.setFoto(reservaJson.getString("foto"));
                        reserva.setDireccion(reservaJson.getString("direccion"));
                        reserva.setPrecio(reservaJson.getDouble("precio"));
                        reserva.setAccion(reservaJson.getInt("accion"));
                        reserva.setSector(reservaJson.getString("sector"));
                        reserva.setCodSf(reservaJson.getString("cod_sf"));
                        reserva.setIdEmpresa(reservaJson.getInt("id_empresa"));

                        reservas.add(reserva);
                    }
                }

                if(intContador.equals(1)){

                    JSONObject contadorJson = statesJson.getJSONObject("contador");

                    pendientes = contadorJson.getInt("pendientes");
                    aceptadas = contadorJson.getInt("aceptadas");
                    devueltas = contadorJson.getInt("devueltas");
                    totalReservas = contadorJson.getInt("total");
                }

                // Builds a new adapter over this page only and stores it in the activity's static
                // field, so later scroll loads append to this adapter.
                if(stateChange){

                    final MyEvraroReservasUsuarioAdapter myEvraroReservasUsuarioAdapter = new MyEvraroReservasUsuarioAdapter(context,reservas);

                    myEvraroReservasUsuarioAdapter.setIdUser(idUser);

                    MyEvraroReservasUsuarioActivity.lvReservasUsuario.setAdapter(myEvraroReservasUsuarioAdapter);

                    MyEvraroReservasUsuarioActivity.myEvraroReservasUsuarioAdapter = myEvraroReservasUsuarioAdapter;
                }else {
                    if(scrolled){

                        // The append and notify are posted to the main looper's queue, so they run
                        // on the main thread after the current message; the requestLayout below is
                        // issued immediately, before that posted work.
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                MyEvraroReservasUsuarioActivity.myEvraroReservasUsuarioAdapter.addAll(MyEvraroReservasUsuarioTask.this.reservas);

                                MyEvraroReservasUsuarioActivity.myEvraroReservasUsuarioAdapter.notifyDataSetChanged();
                            }

                        });

                        MyEvraroReservasUsuarioActivity.lvReservasUsuario.requestLayout();
                    }else {

                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                        // Activity; the list, the four counters and idUser travel as extras.
                        Intent intent = new Intent(context, MyEvraroReservasUsuarioActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (reservas != null) {
                            intent.putExtra("reservas", reservas);
                        }

                        if (pendientes != null)
                            intent.putExtra("pendientes", pendientes);
                        if (aceptadas != null)
                            intent.putExtra("aceptadas", aceptadas);
                        if (devueltas != null)
                            intent.putExtra("devueltas", devueltas);
                        if (totalReservas != null)
                            intent.putExtra("totalReservas", totalReservas);
                        if (idUser != null)
                            intent.putExtra("idUser", idUser);

                        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.left_in, R.transition.left_out);

                        // An IllegalArgumentException from startActivity is only logged, so the
                        // screen does not open.
                        try {
                            context.startActivity(intent, options.toBundle());
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                    }

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    public void setNumPage(Integer numPage) {
        this.numPage = numPage;
    }

    public void setEstado(Integer estado) {
        this.estado = estado;
    }

    public void setStateChange(boolean stateChange) {
        this.stateChange = stateChange;
    }

    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }
}
