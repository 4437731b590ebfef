/*
 * Loads one page of a company's reservations, together with the list of reservation states.
 * Depending on flags set before it runs, it then replaces the list's adapter, appends to it, or
 * opens MenuReservasEmpresaActivity. Callers configure it with setS, setStateChange, setScrolled
 * and setNombre before execution. doInBackground sends s and numPage, and onPostExecute reads the
 * flags and nombre. The static list view and adapter on MenuReservasEmpresaActivity are shared
 * state: the replace path installs a fresh adapter there, and the scroll path appends to whichever
 * adapter is installed.
 */
package evraro.couk.evraro.async.menuEmpresa.reservas;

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
import evraro.couk.evraro.activities.menuEmpresa.reservas.MenuReservasEmpresaActivity;
import evraro.couk.evraro.adapters.listview.menuEmpresa.reservas.MenuReservasEmpresaAdapter;
import evraro.couk.evraro.adapters.listview.menuEmpresa.solicitudes.MenuSolicitudesEmpresaAdapter;
import evraro.couk.evraro.classes.Reserva;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuReservasEmpresaTask extends AdvancedAsyncTask<Void,Void,Void> {

    private String resultJson;
    private Context context;
    /**
     * numPage and s are sent as the "NumPage" and "s" parameters; s defaults to 0 unless setS
     * changes it.
     */
    private Integer idEmpresa, numPage, s;
    private MenuSolicitudesEmpresaAdapter menuSolicitudesEmpresaAdapter;
    /**
     * These flags pick the outcome. stateChange wins over scrolled, and with both false the
     * activity is launched.
     */
    private boolean stateChange,scrolled;
    private final static String TAG = "evraro.log.MenuSolTask";
    private String nombre;
    /**
     * Rebuilt on every onPostExecute and kept as a field so the posted Runnable can reach it.
     */
    private ArrayList <Reserva> reservas;

    public MenuReservasEmpresaTask(Context context, Integer idEmpresa, Integer numPage){
        this.context = context;
        this.idEmpresa = idEmpresa;
        this.numPage = numPage;
        this.s= 0;
        this.stateChange = false;
        this.scrolled = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Reserva reserva;

        Integer hayTotal = new Integer(0);
        /*Forma de guardar los datos*/
        this.reservas = new ArrayList<>();
        try{
            if(resultJson != null){
                JSONObject jsonObject = new JSONObject(resultJson);
                JSONObject jsonState = jsonObject.getJSONObject("state");
                // A flag of 1 means the "reservas" array is present. Any other value leaves this
                // page empty, but the flow continues.
                hayTotal = jsonState.getInt("reservas");
                if(hayTotal.equals(1)){
                    JSONArray jsonArray = jsonObject.getJSONArray("reservas");
                    for(int i = 0; i< jsonArray.length(); i ++){
                        JSONObject jsonReservas = jsonArray.getJSONObject(i);
                        JSONObject jsonReserva = jsonReservas.getJSONObject("reserva");
                        reserva = new Reserva();
                        reserva.setEstadoReserva(jsonReserva.getString("estado_reserva"));
                        reserva.setFecha(jsonReserva.getString("fecha"));
                        reserva.setIdReserva(jsonReserva.getInt("id_reserva"));
                        reserva.setNombre(jsonReserva.getString("nombre"));
                        reserva.setPersonas(jsonReserva.getInt("personas"));
                        reserva.setPrecio(jsonReserva.getDouble("precio"));
                        reserva.setValid(jsonReserva.getInt("valid"));
                        reserva.setInternacional(jsonReserva.getInt("internacional"));
                        this.reservas.add(reserva);
                    }
                }
                // "estados" is read whatever the flag is, so a reply without it throws. Nothing is
                // then shown, even if reservations were parsed.
                JSONArray jsonEstados = jsonObject.getJSONArray("estados");
                String [] estados = new String[jsonEstados.length()];
                for(int i=0;i<jsonEstados.length();i++){
                    JSONObject estadoReserva = jsonEstados.getJSONObject(i);
                    String estado = estadoReserva.getString("estado");
                    estados[i] = estado;
                }
                // The new adapter holds only this page. It is also stored in the static field, so
                // later scroll tasks append to it.
                if(stateChange){
                    MenuReservasEmpresaAdapter menuReservasAdapter = new MenuReservasEmpresaAdapter(this.context,this.reservas,idEmpresa);
                    menuReservasAdapter.setNombre(this.nombre);
                    MenuReservasEmpresaActivity.lvSolicitudesEmpresa.setAdapter(menuReservasAdapter);
                    MenuReservasEmpresaActivity.menuReservasEmpresaAdapter = menuReservasAdapter;
                }else if(scrolled){
                    // The append is queued on the main looper, so it runs after this method
                    // returns, after the requestLayout call below.
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Needs an adapter already stored in
                            // MenuReservasEmpresaActivity.menuReservasEmpresaAdapter, set either
                            // by that screen or by the stateChange path.
                            MenuReservasEmpresaActivity.menuReservasEmpresaAdapter.addAll(MenuReservasEmpresaTask.this.reservas);
                            MenuReservasEmpresaActivity.menuReservasEmpresaAdapter.notifyDataSetChanged();
                        }
                    });
                    MenuReservasEmpresaActivity.lvSolicitudesEmpresa.requestLayout();
                }else{
                    // The first load opens the screen with the states array, the page of
                    // reservations, the company id and, if set, the name.
                    Intent destino = new Intent(context, MenuReservasEmpresaActivity.class);
                    destino.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    destino.putExtra("estados",estados);
                    if(this.reservas != null){
                        destino.putExtra("reservas",this.reservas);
                    }
                    if(this.idEmpresa != null){
                        destino.putExtra("idEmpresa",this.idEmpresa);
                    }
                    if(this.nombre != null){
                        destino.putExtra("nombre",this.nombre);
                    }
                    // Slide-left enter/exit animations are passed to startActivity through the
                    // options bundle.
                    ActivityOptions opt = ActivityOptions.makeCustomAnimation(this.context, R.transition.left_in, R.transition.left_out);
                    try{
                        this.context.startActivity(destino,opt.toBundle());
                    }catch(IllegalArgumentException e){
                        // A rejected launch is only logged.
                        e.printStackTrace();
                    }
                }
            }
        }catch (JSONException e){
            // Any parse error is logged, and none of the three outcomes happens.
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void params) throws Exception {
        try {
            String web = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-reservas.php";
            /*Datos de entrada*/
            ArrayList<String[]> request = new ArrayList<>();
            request.add(new String[]{"id_empresa",String.valueOf(this.idEmpresa)});
            request.add(new String[]{"NumPage",String.valueOf(this.numPage)});
            request.add(new String[]{"s",String.valueOf(this.s)});

            this.resultJson = Functions.GetJSONInfo(web, request);
        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Must be called before execute, because the value is read when the request is built.
     */
    public void setS(Integer s){
        this.s = s;
    }
    public void setStateChange(boolean stateChange) {this.stateChange = stateChange;}
    public void setScrolled(boolean scrolled) {this.scrolled = scrolled;}

    @Override
    protected void onBackgroundError(Exception e) {
    }

    /**
     * Forwarded to the replacement adapter or to the launched activity, so it must be set before
     * the task finishes.
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
