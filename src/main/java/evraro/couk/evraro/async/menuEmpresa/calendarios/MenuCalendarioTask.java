package evraro.couk.evraro.async.menuEmpresa.calendarios;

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
import evraro.couk.evraro.activities.menuEmpresa.calendarios.MenuCalendarioActivity;
import evraro.couk.evraro.classes.Fecha;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

/**
 * Fetches the calendar dates of one price and opens MenuCalendarioActivity with them.
 */
public class MenuCalendarioTask extends AdvancedAsyncTask<Void,Void,Void> {
    private static final String TAG = "evraro.log.MenuSolTask";
    private Context context;
    private String resultJson;
    private Integer idPrecio,idEmpresa;
    private ArrayList<Fecha> fechas;
    private String nombre;
    private Precio precio;

    public MenuCalendarioTask(Context context, Integer idPrecio) {
        this.context = context;
        this.idPrecio = idPrecio;
    }

    //Antes de hacer otra tarea en segundo plano
    protected void onPreExecute(){
        super.onPreExecute();
    }

    //Despues de realizar la tarea en segundo plano
    protected void onPostExecute(Void a) {
        super.onPostExecute(a);

        //Valores que se recogerán del JSON
        Integer hayCalendarios = new Integer(0), dispo = new Integer(0);
        // A new list is made on every run, so the "fechas" extra is never null. It is empty when
        // the server reports no calendars.
        fechas = new ArrayList<>();

        try {
            if (resultJson != null) {
                JSONObject response = new JSONObject(resultJson);

                JSONObject datos = response.getJSONObject("state");
                hayCalendarios = datos.getInt("calendarios");
                // "state" must hold both "calendarios" and "dispo". If either is missing, a
                // JSONException is thrown and the screen is not opened.
                dispo = datos.getInt("dispo");

                // In availability mode (dispo 1) each date gets quantity, capacity and occupied
                // counts but no ids. In the other mode it gets id_calendario and id_precio
                // instead, so only one set of Fecha fields is ever filled.
                if(dispo.equals(1)) {
                    if (hayCalendarios.equals(1)) {
                        //Obtenemos la lista de todos los calendarios del precio saltando todos los objetos array
                        JSONArray array = response.getJSONArray("calendarios");
                        for (int i = 0; i < array.length(); i++) {
                            //Entramos en el objeto "calendario" y obtenemos todos sus datos
                            JSONObject calendarios = array.getJSONObject(i).getJSONObject("calendario");
                            //Creamos un objeto fecha temporal
                            Fecha fecha = new Fecha();

                            fecha.setDispo(calendarios.getInt("cantidad"));
                            fecha.setFecha(calendarios.getString("fecha"));
                            fecha.setCapacidad(calendarios.getInt("capacidad"));
                            fecha.setOcupado(calendarios.getInt("ocupado"));
                            //Añadimos las fechas al ArrayList
                            fechas.add(fecha);
                        }
                    }
                }
                else{
                    if (hayCalendarios.equals(1)) {
                        //Obtenemos la lista de todos los calendarios del precio saltando todos los objetos array
                        JSONArray array = response.getJSONArray("calendarios");
                        for (int i = 0; i < array.length(); i++) {
                            //Entramos en el objeto "calendario" y obtenemos todos sus datos
                            JSONObject calendarios = array.getJSONObject(i).getJSONObject("calendario");
                            //Creamos un objeto fecha temporal
                            Fecha fecha = new Fecha();

                            fecha.setId(calendarios.getInt("id_calendario"));
                            fecha.setIdPrecio(calendarios.getInt("id_precio"));
                            fecha.setFecha(calendarios.getString("fecha"));
                            //Añadimos las fechas al ArrayList
                            fechas.add(fecha);
                        }
                    }
                }

                //Aqui creamos la actividad y pasamos todos los datos a las pagina de menu de empresa
                //Actividad de calendario de precios
                Intent intent = new Intent(context, MenuCalendarioActivity.class);
                // The context can be the application context, and starting an activity from it
                // needs FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if(precio != null)
                    intent.putExtra("precio",precio);

                if(fechas != null)
                    intent.putExtra("fechas",fechas);

                // "dispo" is only added when it is 1, so in the other mode the receiving screen
                // finds the extra missing.
                if(dispo.equals(1))
                    intent.putExtra("dispo",dispo);

                if(idEmpresa != null)
                    intent.putExtra("idEmpresa",idEmpresa);

                if(nombre != null)
                    intent.putExtra("nombre",nombre);

                //Animaciones de entrada y salida para el activity
                ActivityOptions opts = ActivityOptions.makeCustomAnimation(context,
                        R.transition.left_in, R.transition.left_out);

                // An IllegalArgumentException from startActivity is only printed, and the screen
                // does not open.
                try {
                    //Iniciamos el activity con todos los parametros necesarios
                    context.startActivity(intent, opts.toBundle());
                }catch(IllegalArgumentException iae){
                    iae.printStackTrace();
                }
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    //Consultas con el servidor en segundo plano
    protected Void doInBackground(Void arg0) throws Exception {
        try {
            //Url a realizar consultas
            String url = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-calendario.php";
            ArrayList<String[]> pairs = new ArrayList<String[]>();

            //Parámetros envíados al servidor
            pairs.add(new String[] { "id_precio", String.valueOf(idPrecio)});
            // idEmpresa has no default, so without setIdEmpresa it is posted as "null".
            pairs.add(new String[] { "id_empresa", String.valueOf(idEmpresa)});

            //Valores recogidos del JSON
            resultJson = Functions.GetJSONInfo(url, pairs);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    //Cualquier error en segundo plano
    protected void onBackgroundError(Exception e) {}

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setIdEmpresa(Integer idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public void setPrecio(Precio precio) {
        this.precio = precio;
    }
}
