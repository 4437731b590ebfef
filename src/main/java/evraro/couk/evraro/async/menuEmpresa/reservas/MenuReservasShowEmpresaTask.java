/*
 * Fetches one reservation's details and whether it may be cancelled, then opens
 * MenuReservasShowActivity. doInBackground posts the company and reservation ids and stores the
 * reply. onPostExecute reads the "reserva" and "anular" flags from the reply's "state" object and
 * builds a Reserva only when "reserva" is 1. It then sends the Reserva, both ids, the cancel flag
 * and any name given through setNombre as Intent extras.
 */
package evraro.couk.evraro.async.menuEmpresa.reservas;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.reservas.MenuReservasShowActivity;
import evraro.couk.evraro.classes.Reserva;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuReservasShowEmpresaTask extends AdvancedAsyncTask<Void,Void,Void> {

    private String resultJson;
    private Context context;
    private Integer idEmpresa, idReserva;
    private Reserva reserva;
    private String nombre;
    private final static String TAG = "evraro.log.MresShowT";


    public MenuReservasShowEmpresaTask(Context context, Integer idEmpresa, Integer idReserva){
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
        // Placeholders only; both values are replaced by the getInt calls below before they are
        // used.
        Integer hayReservas = new Integer(0);
        Integer canAnulate = new Integer(0);
        try{
            if(resultJson != null){
                JSONObject jsonObject = new JSONObject(resultJson);
                JSONObject jsonState = jsonObject.getJSONObject("state");
                // Both flags must be present, because a missing one throws and no screen opens.
                hayReservas = jsonState.getInt("reserva");
                canAnulate = jsonState.getInt("anular");
                // When the flag is not 1, reserva stays null and its extra is left out. For
                // example, {"state":{"reserva":0,"anular":0}} opens the screen with only the ids
                // and anular 0.
                if(hayReservas.equals(1)){
                    JSONObject jsonReserva = jsonObject.getJSONObject("reserva");
                    this.reserva = new Reserva();
                    this.reserva.setIdReserva(jsonReserva.getInt("id_reserva"));
                    // The detail reply names the price "precio_total", where the list endpoint
                    // uses "precio".
                    this.reserva.setPrecio(jsonReserva.getDouble("precio_total"));
                    this.reserva.setNombre(jsonReserva.getString("nombre"));
                    this.reserva.setTituloPrecio(jsonReserva.getString("titulo_pre"));
                    this.reserva.setPersonas(jsonReserva.getInt("personas"));
                    this.reserva.setValid(jsonReserva.getInt("valid"));
                    this.reserva.setEstadoReserva(jsonReserva.getString("estado_reserva"));
                    this.reserva.setMail(jsonReserva.getString("mail"));
                    this.reserva.setTelefono(jsonReserva.getString("telefono"));
                    this.reserva.setFecha(jsonReserva.getString("fecha"));
                    this.reserva.setInternacional(jsonReserva.getInt("internacional"));
                    this.reserva.setShowCanje(jsonReserva.getInt("show_canje"));
                    // "msj_canje" is read only when show_canje is 2. Other values leave the
                    // message unset and skip the log call, which would otherwise receive the
                    // message.
                    if(this.reserva.getShowCanje().equals(2)){
                        this.reserva.setMsjCanje(jsonReserva.getString("msj_canje"));
                        Log.v(TAG, this.reserva.getMsjCanje());
                    }
                }
                Intent destino = new Intent(context, MenuReservasShowActivity.class);
                destino.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(this.reserva != null){
                    destino.putExtra("reserva", this.reserva);
                }
                if(this.idEmpresa != null){
                    destino.putExtra("idEmpresa",this.idEmpresa);
                }
                if(this.idReserva != null){
                    destino.putExtra("idReserva",this.idReserva);
                }
                if(canAnulate != null){
                    // The receiving screen gets the server's raw cancel flag as an Integer extra.
                    destino.putExtra("anular",canAnulate);
                }
                if(this.nombre != null){
                    destino.putExtra("nombre",this.nombre);
                }
                // Same slide-left animations as the reservation list launch.
                ActivityOptions opt = ActivityOptions.makeCustomAnimation(this.context, R.transition.left_in, R.transition.left_out);
                try{
                    this.context.startActivity(destino,opt.toBundle());
                }catch(IllegalArgumentException e){
                    // A rejected launch is only logged.
                    e.printStackTrace();
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void params) throws Exception {
        try {
            String web = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-showReserva.php";
            /*Datos de entrada*/
            ArrayList<String[]> request = new ArrayList<>();
            request.add(new String[]{"id_empresa",String.valueOf(this.idEmpresa)});
            // Both ids are sent as plain decimal text; a null id becomes "null".
            request.add(new String[]{"id_reserva", String.valueOf(this.idReserva)});

            this.resultJson = Functions.GetJSONInfo(web, request);
        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {
    }

    /**
     * Must be set before the task finishes for the name to reach the screen.
     */
    public void setNombre(String nombre) {this.nombre = nombre;}
}
