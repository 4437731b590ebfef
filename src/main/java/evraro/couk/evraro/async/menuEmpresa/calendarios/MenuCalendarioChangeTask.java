/*
 * Saves one date change for a price on the server, then updates the screens from the reply. The
 * caller builds the task with a context, price id and state, and sets the other fields through
 * setters before running it. doInBackground posts them all as form pairs and keeps the raw reply
 * in resultJson. onPostExecute then parses that reply. If dispo is 1, it closes the calendar
 * screens and runs MenuCalendarioTask to reload the calendar; otherwise it shows a toast for the
 * date's new state.
 */
package evraro.couk.evraro.async.menuEmpresa.calendarios;

import android.content.Context;
import android.widget.Toast;

import com.facebook.FacebookSdk;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.calendarios.MenuCalendarioActivity;
import evraro.couk.evraro.activities.menuEmpresa.calendarios.MenuDisponibilidadActivity;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuCalendarioChangeTask extends AdvancedAsyncTask<Void,Void,Void> {
    private static final String TAG = "evraro.log.MenuSolTask";
    private Context context;
    private String resultJson;
    /**
     * The constructor zeroes most of these so unset values are sent as "0". singleDay,
     * idCalendario and idEmpresa keep whatever was passed to their setters, or stay null if none
     * was called.
     */
    private Integer idPrecio, estado, mes, idCalendario, year, dispo, singleDay, capacidad, ocupacion, completo, idEmpresa;
    private String fecha, nombre;
    private MenuDisponibilidadActivity menuDisponibilidadActivity;
    private MenuCalendarioActivity menuCalendarioActivity;
    private Precio precio;

    public MenuCalendarioChangeTask(Context context, Integer idPrecio, Integer estado) {
        this.context = context;
        this.idPrecio = idPrecio;
        this.estado = estado;
        mes = 0;
        idCalendario = 0;
        year = 0;
        dispo = 0;
        capacidad = 0;
        ocupacion = 0;
        completo = 0;
    }

    //Antes de hacer otra tarea en segundo plano
    protected void onPreExecute(){
        super.onPreExecute();
    }

    //Despues de realizar la tarea en segundo plano
    protected void onPostExecute(Void a) {
        super.onPostExecute(a);

        //Valores que se recogerán del JSON
        Integer estadoFecha = new Integer(0);

        try {
            // resultJson stays null when the request threw IOException. In that case nothing is
            // shown and no screen is touched.
            if (resultJson != null) {
                JSONObject response = new JSONObject(resultJson);

                // The reply must hold an object "state" with an int "fecha". A missing key throws
                // JSONException, which is only logged below, so the user sees no toast.
                JSONObject datos = response.getJSONObject("state");
                estadoFecha = datos.getInt("fecha");

                // In the dispo 1 branch, the parsed estadoFecha is not used.
                if(dispo.equals(1)){
                    Toast.makeText(context,context.getString(R.string.Datos_guardados),Toast.LENGTH_SHORT).show();

                    //Finalizamos la actividad
                    if(menuDisponibilidadActivity != null)
                        menuDisponibilidadActivity.finish();

                    // This reads the static reference kept on the activity class, not the
                    // menuCalendarioActivity field set through this task's setter.
                    if(MenuCalendarioActivity.menuCalendarioActivity != null)
                        MenuCalendarioActivity.menuCalendarioActivity.finish();

                    //Ejecutamos la tarea de calendario para recoger los nuevos datos
                    MenuCalendarioTask calendarioTaskTask = new MenuCalendarioTask(FacebookSdk.getApplicationContext(),idPrecio);
                    // MenuCalendarioTask sends idEmpresa as id_empresa along with idPrecio. It
                    // then starts MenuCalendarioActivity with FLAG_ACTIVITY_NEW_TASK, which is
                    // what lets it launch from the application context.
                    calendarioTaskTask.setIdEmpresa(idEmpresa);
                    calendarioTaskTask.setNombre(nombre);
                    // MenuCalendarioTask adds precio to its intent only when it is not null, so an
                    // unset precio just leaves that extra out.
                    calendarioTaskTask.setPrecio(precio);
                    calendarioTaskTask.execute();
                }
                else {
                    // Only states 1 and 2 show a message. Any other value, including the default
                    // 0, shows no toast.
                    if (estadoFecha.equals(1))
                        Toast.makeText(context,context.getString(R.string.Fecha_Abiera),Toast.LENGTH_SHORT).show();

                    else if (estadoFecha.equals(2))
                        Toast.makeText(context,context.getString(R.string.Fecha_Cerrada),Toast.LENGTH_SHORT).show();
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
            String url = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-calendarioSave.php";
            // Each entry is a name/value pair handed to Functions.GetJSONInfo along with the save
            // URL.
            ArrayList<String[]> pairs = new ArrayList<String[]>();

            //Parámetros envíados al servidor
            pairs.add(new String[] { "id_precio", String.valueOf(idPrecio)});
            // String.valueOf on a null String or Integer yields the text "null", so unset fields
            // reach the server in that form.
            pairs.add(new String[] { "fecha", String.valueOf(fecha)});
            pairs.add(new String[] { "estado", String.valueOf(estado)});
            pairs.add(new String[] { "mes", String.valueOf(mes)});
            pairs.add(new String[] { "year", String.valueOf(year)});
            pairs.add(new String[] { "dispo", String.valueOf(dispo)});
            pairs.add(new String[] { "singleDay", String.valueOf(singleDay)});
            pairs.add(new String[] { "completo", String.valueOf(completo)});
            pairs.add(new String[] { "capacidad", String.valueOf(capacidad)});
            pairs.add(new String[] { "ocupado", String.valueOf(ocupacion)});

            //Valores recogidos del JSON
            resultJson = Functions.GetJSONInfo(url, pairs);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The Void result is ignored; onPostExecute reads resultJson instead.
        return null;
    }

    //Cualquier error en segundo plano
    protected void onBackgroundError(Exception e) {}

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setIdCalendario(Integer idCalendario) {
        this.idCalendario = idCalendario;
    }

    public void setMes(Integer mes) {
        this.mes = mes;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getDispo() {
        return dispo;
    }

    public void setDispo(Integer dispo) {
        this.dispo = dispo;
    }

    public Integer getSingleDay() {
        return singleDay;
    }

    public void setSingleDay(Integer singleDay) {
        this.singleDay = singleDay;
    }

    public Integer getCapacidad() {
        return capacidad;
    }

    public void setCapacidad(Integer capacidad) {
        this.capacidad = capacidad;
    }

    public Integer getOcupacion() {
        return ocupacion;
    }

    public void setOcupacion(Integer ocupacion) {
        this.ocupacion = ocupacion;
    }

    public Integer getCompleto() {
        return completo;
    }

    public void setCompleto(Integer completo) {
        this.completo = completo;
    }

    public MenuDisponibilidadActivity getMenuDisponibilidadActivity() {
        return menuDisponibilidadActivity;
    }

    /**
     * This is the activity finished after a save with dispo set to 1; if it is left null, nothing
     * is closed.
     */
    public void setMenuDisponibilidadActivity(MenuDisponibilidadActivity menuDisponibilidadActivity) {
        this.menuDisponibilidadActivity = menuDisponibilidadActivity;
    }

    public MenuCalendarioActivity getMenuCalendarioActivity() {
        return menuCalendarioActivity;
    }

    public void setMenuCalendarioActivity(MenuCalendarioActivity menuCalendarioActivity) {
        this.menuCalendarioActivity = menuCalendarioActivity;
    }

    public Integer getIdEmpresa() {
        return idEmpresa;
    }

    /**
     * idEmpresa is not sent by this task. It is only forwarded to the MenuCalendarioTask that
     * reloads the calendar.
     */
    public void setIdEmpresa(Integer idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public String getNombre() {
        return nombre;
    }

    /**
     * nombre is forwarded to MenuCalendarioTask, which puts it in the new activity's intent when
     * not null.
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Precio getPrecio() {
        return precio;
    }

    public void setPrecio(Precio precio) {
        this.precio = precio;
    }

}
