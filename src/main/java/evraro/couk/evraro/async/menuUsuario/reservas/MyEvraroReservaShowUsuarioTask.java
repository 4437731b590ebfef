/*
 * Fetches the details of one user booking and opens MyEvraroReservaShowUsuarioActivity with them.
 * doInBackground sends id_user and id_reserva to json-usu-reserva.php. onPostExecute builds a
 * Reserva from the reply's reserva object, reading separate groups of fields according to the
 * empresa, reserva and precio flags in state, and collects a Weather list when meteo is 1. The
 * Reserva, that list, the original ids and the cashback and weather flags are then passed to the
 * activity as extras.
 */
package evraro.couk.evraro.async.menuUsuario.reservas;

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

public class MyEvraroReservaShowUsuarioTask extends AdvancedAsyncTask<Void, Void, Void> {

    /** LOG Data */
    private static final String TAG = "evraro.log.MResTask";

    private Context context;
    private String resultJson;

    //Elementos para comunicacion con el Servicio
    private Integer idUser;
    private Integer idReserva;
    /**
     * Rebuilt at the start of each onPostExecute; any field group whose flag is off stays at the
     * Reserva defaults.
     */
    private Reserva reserva;


    public MyEvraroReservaShowUsuarioTask(Context context, Integer idUser, Integer idReserva){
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

        Integer empresa;
        Integer precio;
        Integer foto = new Integer(0);
        // These defaults are what the activity receives when the matching part of the reply is
        // absent; for example, msjCashback and weatherFlag stay 0 when the reserva flag is not 1.
        Integer reservaFlag = new Integer(0);
        Integer meteoFlag = new Integer(0);
        Integer msjCashback = new Integer(0);
        Integer weatherFlag = new Integer(0);
        Integer publicable = new Integer(0);

        ArrayList<Weather> arrayMeteo = new ArrayList<>();

        reserva = new Reserva();

        try {
            if (resultJson != null){
                JSONObject currentEvent = new JSONObject(resultJson);

                JSONObject stateEvent = currentEvent.getJSONObject("state");
                empresa = Integer.valueOf(stateEvent.getInt("empresa"));
                precio = Integer.valueOf(stateEvent.getInt("precio"));
                reservaFlag = Integer.valueOf(stateEvent.getInt("reserva"));
                // All four flags are required; a missing key throws JSONException and no screen
                // opens.
                meteoFlag = stateEvent.getInt("meteo");

                // One reserva object holds every field group; the flags only choose which of its
                // keys are read, so keys under an unset flag need not be present.
                JSONObject jsonReserva = currentEvent.getJSONObject("reserva");

                // The empresa flag only adds the phone number to the Reserva.
                if (empresa.equals(1)){
                    String telefono = jsonReserva.getString("telefono");
                    reserva.setTelefono(telefono);
                }

                if (reservaFlag.equals(1)){


                    Integer id_reserva = jsonReserva.getInt("id_reserva");
                    String url_foto = jsonReserva.getString("foto");
                    String qr = jsonReserva.getString("qr");
                    Integer valid = jsonReserva.getInt("valid");
                    String fecha = jsonReserva.getString("fecha_reserva");
                    Integer tipo_accion = jsonReserva.getInt("tipo_accion");
                    Double precioPagado = jsonReserva.getDouble("precio");
                    Integer personas = jsonReserva.getInt("personas");
                    String codSF = jsonReserva.getString("cod_sf");
                    String localizador = jsonReserva.getString("localizador");
                    // msj_cashback and weather are read only inside this branch, so both are sent
                    // as 0 when the reserva flag is not 1.
                    msjCashback = jsonReserva.getInt("msj_cashback");
                    weatherFlag = jsonReserva.getInt("weather");

                    reserva.setIdReserva(id_reserva);
                    reserva.setFoto(url_foto);
                    reserva.setQr(qr);
                    reserva.setValid(valid);
                    reserva.setFecha(fecha);
                    reserva.setTipo(tipo_accion);
                    reserva.setPrecio(precioPagado);
                    reserva.setPersonas(personas);
                    reserva.setCodSf(codSF);
                    reserva.setLocalizador(localizador);
                }

                // The precio group carries the price title, location and the price and company
                // ids; when precio is not 1 these Reserva fields keep their defaults.
                if (precio.equals(1)){
                    String titulo_precio = jsonReserva.getString("titulo_precio");
                    Integer tipo = jsonReserva.getInt("unitario");
                    Double latitude = jsonReserva.getDouble("latitude");
                    Double longitude = jsonReserva.getDouble("longitude");
                    String direccion = jsonReserva.getString("direccion_completa");
                    String poblacion = jsonReserva.getString("poblacion");
                    String region = jsonReserva.getString("region");
                    Integer id_precio = jsonReserva.getInt("id_precio");
                    Integer id_empresaPrecio = jsonReserva.getInt("id_empresa");

                    reserva.setTituloPrecio(titulo_precio);
                    reserva.setUnitario(tipo);
                    reserva.setLatitude(latitude);
                    reserva.setLongitude(longitude);
                    reserva.setDireccion(direccion);
                    reserva.setPoblacion(poblacion);
                    reserva.setRegion(region);
                    reserva.setIdPrecio(id_precio);
                    reserva.setIdEmpresa(id_empresaPrecio);
                }

                // Each entry of the top-level meteo array wraps its data in its own nested meteo
                // object; three entries give three Weather objects in array order.
                if (meteoFlag.equals(1)){

                    JSONArray arrayJSONMeteo = currentEvent.getJSONArray("meteo");

                    for(int i = 0; i<arrayJSONMeteo.length(); i++){
                        JSONObject currentMeteo = arrayJSONMeteo.getJSONObject(i);

                        JSONObject jsonMeteo = currentMeteo.getJSONObject("meteo");

                        Weather meteo = new Weather();
                        meteo.setFecha(jsonMeteo.getString("date"));
                        meteo.setDia(jsonMeteo.getString("day"));
                        meteo.setImage(jsonMeteo.getString("image"));
                        meteo.setMaxima(jsonMeteo.getString("maxima"));
                        meteo.setMinima(jsonMeteo.getString("minima"));

                        arrayMeteo.add(meteo);
                    }
                }


                Intent idea = new Intent(context, MyEvraroReservaShowUsuarioActivity.class);
                idea.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                //Controlar si viene o no
                if (idReserva != null){
                    idea.putExtra("idReserva",idReserva);
                }

                if (idUser != null){
                    idea.putExtra("idUser",idUser);
                }

                if (reserva != null){
                    idea.putExtra("reserva", reserva);
                }

                if (weatherFlag != null){
                    idea.putExtra("weather", weatherFlag);
                }
                if (msjCashback != null){
                    idea.putExtra("msjCashback", msjCashback);
                }

                // The list is put even when meteo is not 1, in which case it is empty; hayMeteo
                // carries the flag itself.
                idea.putExtra("meteos",arrayMeteo);

                if (meteoFlag != null){
                    idea.putExtra("hayMeteo", meteoFlag);
                }


                ActivityOptions options = null;
                options = ActivityOptions.makeCustomAnimation(context,R.transition.left_in, R.transition.left_out);

                try {
                    // An IllegalArgumentException from startActivity is only printed, and no other
                    // screen is opened in its place.
                    context.startActivity(idea, options.toBundle());
                } catch (IllegalArgumentException e){
                    e.printStackTrace();
                }

            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }


    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {



        try {
            String urlGet = "https://"+ MainActivity.SUBDOMAIN+"/json/json-usu-reserva.php";

            ArrayList<String[]> listParams = new ArrayList<>();

            // String.valueOf turns a null id into the text "null", so the request is still sent.
            listParams.add(new String[] {"id_user", String.valueOf(idUser)});
            listParams.add(new String[] {"id_reserva", String.valueOf(idReserva)});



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
