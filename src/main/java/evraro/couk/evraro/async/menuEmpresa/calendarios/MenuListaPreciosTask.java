package evraro.couk.evraro.async.menuEmpresa.calendarios;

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
import evraro.couk.evraro.activities.menuEmpresa.calendarios.MenuListaPreciosActivity;
import evraro.couk.evraro.adapters.listview.menuEmpresa.calendarios.MenuListaPreciosAdapter;
import evraro.couk.evraro.classes.Actividad;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

/**
 * Loads one page of a company's prices. Depending on its flags it opens the price list, appends
 * the page to the open list, or replaces the list's adapter.
 */
public class MenuListaPreciosTask extends AdvancedAsyncTask<Void,Void,Void> {
    private static final String TAG = "evraro.log.MenuSolTask";
    private Context context;
    private String resultJson, nombre;
    private Integer idEmpresa, numPage, idAct;
    private ArrayList<Precio> precios;
    private boolean scrolled, stateChange;
    private MenuListaPreciosAdapter menuListaPreciosAdapter;

    /**
     * idAct starts at 0 and is posted as "0" unless setIdAct is called. scrolled and stateChange
     * both start false, which means a first load that opens the screen.
     */
    public MenuListaPreciosTask(Context context, Integer idEmpresa, Integer numPage) {
        this.context = context;
        this.idEmpresa = idEmpresa;
        this.numPage = numPage;
        idAct = 0;
        scrolled = false;
        stateChange = false;
    }

    //Antes de hacer otra tarea en segundo plano
    protected void onPreExecute(){
        super.onPreExecute();
    }

    //Despues de realizar la tarea en segundo plano
    protected void onPostExecute(Void a) {
        super.onPostExecute(a);

        //Valores que se recogerán del JSON
        Integer hayPrecios = new Integer(0);
        Integer hayActividades = new Integer(0);

        ArrayList<Actividad> actividades = new ArrayList<>();
        precios = new ArrayList<>();

        try {
            if (resultJson != null) {
                JSONObject response = new JSONObject(resultJson);

                JSONObject datos = response.getJSONObject("state");
                hayPrecios = datos.getInt("precios");
                hayActividades = datos.getInt("actividades");

                JSONObject ids = response.getJSONObject("ids");
                // The server's id_empresa replaces the one passed in. That value is what goes to
                // the new adapter and the intent.
                idEmpresa = ids.getInt("id_empresa");

                // A flag other than 1 leaves the list empty, and the "actividades" array is then
                // never read.
                if(hayActividades.equals(1)){
                    //Obtenemos la lista de todas las actividades saltando todos los objetos array
                    JSONArray array = response.getJSONArray("actividades");
                    for (int i = 0; i < array.length(); i++) {
                        //Entramos en el objeto "actividad" y obtenemos todos sus datos
                        JSONObject actividadesObject = array.getJSONObject(i).getJSONObject("actividad");
                        //Creamos un objeto de tipo actvidad
                        Actividad actividad = new Actividad();

                        actividad.setIdSector(actividadesObject.getInt("id_sector"));
                        actividad.setDescActividad(actividadesObject.getString("desc_actividad"));

                        actividades.add(actividad);
                    }
                }

                if(hayPrecios.equals(1)) {
                    //Obtenemos la lista de todos los precios saltando todos los objetos array
                    JSONArray array = response.getJSONArray("precios");
                    for (int i = 0; i < array.length(); i++) {
                        //Entramos en el objeto "precio" y obtenemos todos sus datos
                        JSONObject preciosObject = array.getJSONObject(i).getJSONObject("precio");
                        //Creamos un objeto de tipo precio
                        Precio precio = new Precio();

                        precio.setDescSector(preciosObject.getString("desc_sector"));
                        precio.setTituloPrecio(preciosObject.getString("titulo"));
                        precio.setIdPrecio(preciosObject.getInt("id_precio"));
                        precio.setPrecio(preciosObject.getDouble("precio"));

                        //Añadimos los precios al ArrayList
                        precios.add(precio);
                    }
                }

                // stateChange takes precedence over scrolled. It builds a new adapter and stores
                // it in the static field, so later scrolled pages append to this one.
                // MenuListaPreciosActivity's static list view must already be set.
                if(stateChange){
                    MenuListaPreciosAdapter adapter = new MenuListaPreciosAdapter(context,precios,idEmpresa);
                    MenuListaPreciosActivity.lvPreciosEmpresa.setAdapter(adapter);
                    MenuListaPreciosActivity.menuListaPreciosAdapter = adapter;
                }
                else {
                    //Si es la siguiente página a cargar
                    if (scrolled) {
                        //Añadimos los nuevos precios al adaptador
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            public void run() {
                                // This runs later on the main looper, after requestLayout below
                                // has already been called. The static adapter must be non-null by
                                // then.
                                MenuListaPreciosActivity.menuListaPreciosAdapter.addAll(precios);
                                MenuListaPreciosActivity.menuListaPreciosAdapter.notifyDataSetChanged();
                            }
                        });

                        MenuListaPreciosActivity.lvPreciosEmpresa.requestLayout();
                    }
                    //Si se crea la actividad por primera vez
                    else {
                        //Aqui creamos la actividad y pasamos todos los datos a las pagina de menu de empresa
                        //Actividad de lista de precios
                        Intent intent = new Intent(context, MenuListaPreciosActivity.class);
                        // Starting an activity from a non-activity context needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // actividades, hayActividades and precios are never null here, so these
                        // extras are always sent, possibly as empty lists or 0.
                        if(actividades != null)
                            intent.putExtra("actividades",actividades);

                        if(hayActividades != null)
                            intent.putExtra("hayActividades",hayActividades);

                        if(precios != null)
                            intent.putExtra("precios",precios);

                        if(idEmpresa != null)
                            intent.putExtra("idEmpresa",idEmpresa);

                        if(nombre != null)
                            intent.putExtra("nombre",nombre);

                        if(idAct != null)
                            intent.putExtra("idAct",idAct);

                        //Animaciones de entrada y salida para el activity
                        ActivityOptions opts = ActivityOptions.makeCustomAnimation(context,
                                R.transition.left_in, R.transition.left_out);

                        try {
                            //Iniciamos el activity con todos los parametros necesarios
                            context.startActivity(intent, opts.toBundle());
                        }catch(IllegalArgumentException iae){
                            iae.printStackTrace();
                        }
                    }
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
            String url = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-listaPrecios.php";
            ArrayList<String[]> pairs = new ArrayList<String[]>();

            //Parámetros envíados al servidor
            pairs.add(new String[] { "id_empresa", String.valueOf(idEmpresa)});

            // The page number is sent under "NumPage", capitalised unlike the other keys.
            pairs.add(new String[] { "NumPage", String.valueOf(numPage)});

            pairs.add(new String[] { "id_act", String.valueOf(idAct)});

            //Valores recogidos del JSON
            resultJson = Functions.GetJSONInfo(url, pairs);

        } catch (IOException e) {
            // Only IOException is caught, and it leaves resultJson null, so onPostExecute does
            // nothing. Any other exception leaves this method.
            e.printStackTrace();
        }

        return null;
    }

    //Cualquier error en segundo plano
    protected void onBackgroundError(Exception e) {}

    public void setIdAct(Integer idAct) {
        this.idAct = idAct;
    }

    public void setStateChange(boolean stateChange) {
        this.stateChange = stateChange;
    }

    public void setMenuOpinionesEmpresaAdapter(MenuListaPreciosAdapter menuListaPreciosAdapter) {
        this.menuListaPreciosAdapter = menuListaPreciosAdapter;
    }

    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

}
