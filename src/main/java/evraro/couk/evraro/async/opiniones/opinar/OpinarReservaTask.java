/*
 * Asks the server whether a booking can be reviewed and, if so, opens the review screen with the
 * booking's details. doInBackground sends the company and booking ids and keeps the raw reply in
 * resultJson. onPostExecute then parses that reply on the UI thread. Only when state.emp is 1 does
 * it read the opinion block and start OpinarReservaActivity with the price, title, company,
 * booking and user ids as extras.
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
import evraro.couk.evraro.activities.opiniones.opinar.OpinarReservaActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class OpinarReservaTask extends AdvancedAsyncTask<Void, Void, Void>{


    private static final String TAG = "evraro.log.filtersTask";
    private String resultJson;
    private Context context;
    private Integer idEmpresa;
    private Integer idReserva;

    public OpinarReservaTask(Context context, Integer idEmpresa, Integer idReserva){

        this.context = context;
        this.idEmpresa = idEmpresa;
        this.idReserva = idReserva;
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

        Integer idPrecio 		= 0;
        Integer idUser 			= 0;
        Integer idVuelta 		= 0;
        String tituloPrecio	 	= "";

        try {

            // A null reply is left when the request's IOException was caught, and it skips all
            // parsing, so nothing is launched.
            if(this.resultJson != null){

                JSONObject jsonObjectMain = new JSONObject(this.resultJson);
                JSONObject jsonObjectState = jsonObjectMain.getJSONObject("state");
                // Only emp equal to 1 opens the screen; any other value, or a missing state or emp
                // key (a JSONException caught below), ends the task silently.
                Integer empReserva = Integer.valueOf(jsonObjectState.getInt("emp"));

                if(empReserva.equals(1)){

                    // getInt and getString throw JSONException when id_precio, id_user or
                    // titulo_precio is missing, so no screen is started with only part of its
                    // data.
                    JSONObject jsonObjectOpinion 	= jsonObjectMain.getJSONObject("opinion");
                    idPrecio 		= jsonObjectOpinion.getInt("id_precio");
                    idUser 			= jsonObjectOpinion.getInt("id_user");
                    tituloPrecio 	= jsonObjectOpinion.getString("titulo_precio");

                    Intent intentOpinar = new Intent(context, OpinarReservaActivity.class);
                    // Android requires NEW_TASK when startActivity is called from a Context that
                    // is not an Activity.
                    intentOpinar.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if(idPrecio != null){
                        intentOpinar.putExtra("idPrecio", idPrecio);
                    }

                    if(tituloPrecio != null){
                        intentOpinar.putExtra("tituloPrecio", tituloPrecio);
                    }

                    // The screen gets the same company and booking ids the server was queried
                    // with; a null one is left out of the extras.
                    if(this.idEmpresa != null){
                        intentOpinar.putExtra("idEmpresa", this.idEmpresa);
                    }

                    if(this.idReserva != null){
                        intentOpinar.putExtra("idReserva", this.idReserva);
                    }

                    if(idUser != null){
                        intentOpinar.putExtra("idUser", idUser);
                    }

                    // Passes the left_in and left_out resources as the enter and exit animations
                    // for this launch.
                    ActivityOptions options =
                            ActivityOptions.makeCustomAnimation(context, R.transition.left_in,R.transition.left_out);



                    // An IllegalArgumentException from startActivity is printed and swallowed, so
                    // the task ends without opening the screen.
                    try {
                        context.startActivity(intentOpinar, options.toBundle());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected Void doInBackground(Void params) throws Exception{

        String url = "";
        try {

            url = "https://" + MainActivity.SUBDOMAIN + "/json/json-reservasOpiniones.php";
            ArrayList<String[]> arguments = new ArrayList<>();
            // String.valueOf sends a null idEmpresa or idReserva as the text "null".
            arguments.add(new String[]{"id_empresa", String.valueOf(this.idEmpresa)});
            arguments.add(new String[]{"id_reserva", String.valueOf(this.idReserva)});

            // Written on the background thread and read later by onPostExecute, which treats null
            // as no reply.
            this.resultJson = Functions.GetJSONInfo(url, arguments);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

}
