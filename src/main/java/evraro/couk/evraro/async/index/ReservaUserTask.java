/*
 * Fetches one booking of a user for the home screen and parses it into a Reserva plus an optional
 * list of Weather entries. It then opens the booking detail activity with these as intent extras.
 * doInBackground sends id_user and home_call=1 and keeps the raw reply in resultJson.
 * onPostExecute reads the state flags, fills only the sections they enable, and launches the
 * activity with a custom animation.
 */
package evraro.couk.evraro.async.index;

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
import evraro.couk.evraro.activities.menuUsuario.reservas.MyEvraroReservaShowUsuarioActivity;
import evraro.couk.evraro.classes.Reserva;
import evraro.couk.evraro.classes.Weather;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class ReservaUserTask extends AdvancedAsyncTask<Void,Void,Void> {

    //Para trazas LOG
    private static final String TAG = "evraro.log.ResUserTask";

    //Variables necesaraias para pasar e intentent
    private Context context;
    /**
     * Sent as id_user in the request and passed on to the activity as the idUser extra.
     */
    private Integer idUser;

    //Reserva con los datos leidos de la JSON
    private Reserva reserva;

    //String JSON sin tratar
    private String resultJson;

    //Constructor
    public ReservaUserTask(Context context, Integer idUser){
        this.context = context;
        this.idUser = idUser;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result){
        super.onPostExecute(result);

        //Definimos los valores por defecto de las funciones leidas por JSON
        Integer featEmpresa = 0;
        Integer featPrecio = 0;
        Integer featReserva = 0;
        Integer factorWheater = 0;
        Integer factorCashback = 0;
        Integer featMeteo = 0;

        //Array de Weather para guardar datos climatológicos
        ArrayList<Weather> meteos = new ArrayList<Weather>();

        //Creamos la reserva donde guardar los valores devueltos
        this.reserva = new Reserva();

        try{
            //En primer lugar comprobamos que no haya problemas con la JSON
            if(resultJson != null){
                //Guardamos el JSON leído
                JSONObject json  = new JSONObject(resultJson);
                //Guardamos si existe funcion para empresa, precio, reserva, meteo...
                JSONObject jsj = json.getJSONObject("state");
                // Every one of these flags must be present; a missing one throws JSONException and
                // the activity is not opened.
                featEmpresa = jsj.getInt("empresa");
                featPrecio = jsj.getInt("precio");
                featReserva = jsj.getInt("reserva");
                featMeteo = jsj.getInt("meteo");

                //Cogemos la reserva y guardamos los datos leidos
                JSONObject ojson = json.getJSONObject("reserva");

                // The reserva object is fetched before any flag is checked, so it must exist even
                // when every flag is 0.
                if(featEmpresa.equals(1)){
                    this.reserva.setTelefono(ojson.getString("telefono"));
                }
                if(featReserva.equals(1)){
                    this.reserva.setIdReserva(ojson.getInt("id_reserva"));
                    this.reserva.setFoto(ojson.getString("foto"));
                    this.reserva.setQr(ojson.getString("qr"));
                    this.reserva.setValid(ojson.getInt("valid"));
                    this.reserva.setFecha(ojson.getString("fecha_reserva"));
                    this.reserva.setTipo(ojson.getInt("tipo_accion"));
                    this.reserva.setPrecio(ojson.getDouble("precio"));
                    this.reserva.setPersonas(ojson.getInt("personas"));
                    this.reserva.setCodSf(ojson.getString("cod_sf"));
                    // msj_cashback and weather are read only in this block, so they stay 0 unless
                    // the reserva flag is 1.
                    factorCashback = ojson.getInt("msj_cashback");
                    factorWheater = ojson.getInt("weather");

                }
                if(featPrecio.equals(1)){

                    this.reserva.setTituloPrecio(ojson.getString("titulo_precio"));
                    this.reserva.setUnitario(ojson.getInt("unitario"));
                    this.reserva.setLatitude(ojson.getDouble("latitude"));
                    this.reserva.setLongitude(ojson.getDouble("longitude"));
                    this.reserva.setDireccion(ojson.getString("direccion"));
                    this.reserva.setPoblacion(ojson.getString("poblacion"));
                    this.reserva.setRegion(ojson.getString("region"));
                    this.reserva.setIdPrecio(ojson.getInt("id_precio"));
                    this.reserva.setIdEmpresa(ojson.getInt("id_empresa"));
                    this.reserva.setLocalizador(ojson.getString("localizador"));
                    this.reserva.setPrecio(ojson.getDouble("precio"));

                }
                if(featMeteo.equals(1)){
                    // Each element wraps its data in a "meteo" object, and every value, maxima and
                    // minima included, is kept as a string.
                    JSONArray vArray = json.getJSONArray("meteo");
                    for(int i=0; i<vArray.length(); i++){
                        JSONObject vobj = vArray.getJSONObject(i);
                        JSONObject vjs = vobj.getJSONObject("meteo");
                        Weather weather = new Weather();
                        weather.setFecha(vjs.getString("date"));
                        weather.setDia(vjs.getString("day"));
                        weather.setImage(vjs.getString("image"));
                        weather.setMaxima(vjs.getString("maxima"));
                        weather.setMinima(vjs.getString("minima"));
                        meteos.add(weather);
                    }
                }



                //Intent
                Intent intent = new Intent(context, MyEvraroReservaShowUsuarioActivity.class);
                // Starting an activity from a Context that is not an Activity requires this flag,
                // and context here can be any Context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                //Ponemos los valores que hemos guardado para pasar al intent
                if(this.reserva.getIdReserva() != null) {
                    intent.putExtra("idReserva",this.reserva.getIdReserva());
                }
                if(this.idUser != null) {
                    intent.putExtra("idUser", this.idUser);
                }
                if(this.reserva != null){
                    intent.putExtra("reserva", this.reserva);
                }

                if(factorWheater != null){
                    intent.putExtra("weather", factorWheater);
                }
                if(factorCashback != null){
                    intent.putExtra("msjCashback", factorCashback);
                }

                // Always added, so the activity gets an empty list when the meteo flag is not 1.
                intent.putExtra("meteos", meteos);

                if(featMeteo != null){
                    intent.putExtra("hayMeteo", featMeteo);
                }
                // Always 1 here, the same value this task sends as home_call in the request.
                intent.putExtra("homeCall", 1);


                //Animacion para el activity
                ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.left_in,R.transition.left_out);

                //Try para controlar si hay error al iniciar el activity
                try {

                    //Lanzamos el activity de la reserva
                    context.startActivity(intent, options.toBundle());

                }catch (IllegalArgumentException e){
                    // An IllegalArgumentException from the launch is printed and the screen is
                    // simply not opened.
                    e.printStackTrace();
                }




            }
        }catch (JSONException e){
            e.printStackTrace();
        }


    }

    @Override
    protected Void doInBackground(Void v) throws Exception{
        try{
            //Leemos la JSON con la URL
            String url = "https://" + MainActivity.SUBDOMAIN + "/json/json-usu-reserva.php";
            //Mandamos los parametros
            ArrayList<String[]> dades = new ArrayList<String[]>();
            dades.add(new String[]{"id_user", String.valueOf(idUser)});
            // This task always sends home_call as 1.
            dades.add(new String[]{"home_call", String.valueOf(1)});


            //Guardamos el valor de la funcion
            resultJson = Functions.GetJSONInfo(url,dades);
        }catch(IOException e){
            // On IOException resultJson is not assigned, so onPostExecute finds it null and opens
            // nothing.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e){

    }
}
