/*
 * Fetches one page of a company's questions from the company JSON endpoint in the background, then
 * parses the reply on the UI thread into Pregunta objects and an array of state names. What
 * follows depends on flags set before the task runs: setStateChange(true) swaps in a new list
 * adapter, setScrolled(true) appends to the current adapter, and otherwise
 * MenuPreguntasEmpresaActivity is started with the data as extras. The setters for gf, idAct and
 * nombre must be called before execution, because doInBackground reads the filters when it builds
 * the POST. Results are shared with the activity through its static idAct, lvPreguntasEmpresa and
 * menuPreguntasEmpresaAdapter fields.
 */
package evraro.couk.evraro.async.menuEmpresa.preguntas;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.preguntas.MenuPreguntasEmpresaActivity;
import evraro.couk.evraro.adapters.listview.menuEmpresa.preguntas.MenuPreguntasEmpresaAdapter;
import evraro.couk.evraro.classes.Pregunta;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

/*******************************************************************************
 * MenuPreguntasEmpresaTask y su tratamiento de resultJson.
 * clase: MenuPreguntasEmpresaTask
 ******************************************************************************/
public class MenuPreguntasEmpresaTask extends AdvancedAsyncTask<Void, Void, Void> {

    /***************************************************************************
	 * idEmpresa = Identificador de la empresa que se ha seleccionado
	 * numPage = Número de página de scroll
	 * nombre = Nombre de la empresa seleccionada
	 * gf = Código de filtro por estado
	 * idAct = Código de filtro por actividad
	 * preguntas = Listado de preguntas
	 * resultJson = Resultado del json al llamar la función GetJSONInfo
	 * context = Contexto de la función que la llama
	 * scrolled = Boolean que nos indica si se ha hecho scroll en
	 * 			  la lista lvPreguntasEmpresa
	 * stateChange = Info para saber si el usuario hizo click en un filtro
	 * menuPreguntasEmpresaAdapter = Adaptador para la lista lvPreguntasEmpresa
	 **************************************************************************/
    private static final String TAG = "evraro.log.MenuPreTask";

    private Integer idEmpresa;
    private Integer numPage;
    private String nombre;
    /**
     * Sent as the "gf" POST value; it starts at 0 and setGf ignores null, so it keeps its last
     * non-null value.
     */
    private Integer gf;
    /**
     * Sent as "id_act", then replaced by the server's id_act from each reply.
     */
    private Integer idAct;
    private ArrayList<Pregunta> preguntas;
    private String resultJson;
    private Context context;
    private boolean scrolled;
    private boolean stateChange;
    private MenuPreguntasEmpresaAdapter menuPreguntasEmpresaAdapter;

    /**
     * Both filters start at 0 and both flags start false, so a task with no setters called sends
     * gf=0 and id_act=0 and opens the activity.
     */
    public MenuPreguntasEmpresaTask(Context context, Integer idEmpresa, Integer numPage) {
        this.context = context;
        this.idEmpresa = idEmpresa;
        this.numPage = numPage;
        this.gf = this.idAct = 0;
        stateChange = false;
        scrolled = false;
    }

    protected void onPreExecute() {
        super.onPreExecute();

    }

    /**
     * If the request failed, resultJson is null and nothing changes in the UI. Any missing key
     * throws a JSONException, which the outer catch logs, so the UI is also left untouched then,
     * even after the questions were parsed.
     */
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        /***********************************************************************
		 * Función del tratamiento del json resultJson
		 **********************************************************************/
        Integer state = 0;
        //Creamos nuevo arrayList
        preguntas = new ArrayList<Pregunta>();
        try {
            /*******************************************************************
			 * Comprobamos q nuestro resultJson no sea null
			 ******************************************************************/
            if (resultJson != null) {
                /***************************************************************
				 * Cargamos los parametros de control basicos
				 **************************************************************/
                JSONObject json = new JSONObject(resultJson);
                // The "state" object holds per-section flags. A "preguntas" value other than 1
                // leaves the list empty but still goes on to the UI step, so with stateChange set,
                // state 0 installs an adapter with no rows.
                JSONObject jsonCheck = json.getJSONObject("state");
                state = jsonCheck.getInt("preguntas");
                JSONObject jsonCheck2 = json.getJSONObject("ids");
                // The server value overwrites the constructor's idEmpresa and is what the adapter
                // and the extras receive.
                idEmpresa = jsonCheck2.getInt("id_empresa");
                idAct = jsonCheck2.getInt("id_act");
                // Written to the activity's static field so the activity sees the activity filter
                // the server applied.
                MenuPreguntasEmpresaActivity.idAct = this.idAct;
                //PREGUNTAS
                if (state.equals(1)) {
                    JSONArray jsonArray = json.getJSONArray("preguntas");

                    /*******************************************************************
					 * Si el estado es 1 seguimos recorriendo el json y llenando la
					 * lista preguntas.
					 ******************************************************************/
                    for(int i = 0; i < jsonArray.length(); i++) {
                        // Each array element wraps its fields in a nested "pregunta" object.
                        JSONObject jsonObj = jsonArray.getJSONObject(i).getJSONObject("pregunta");
                        //Creamos una nueva pregunta
                        Pregunta pregunta = new Pregunta();
                        //Asignamos los valores
                        pregunta.setIdPregunta(jsonObj.getInt("id_pregunta"));
                        pregunta.setEstado(jsonObj.getString("estado"));
                        pregunta.setNombrePregunta(jsonObj.getString("nombre"));
                        pregunta.setPregunta(jsonObj.getString("pregunta"));
                        pregunta.setTituloPrecio(jsonObj.getString("titulo"));
                        pregunta.setEstado(jsonObj.getString("estado"));
                        pregunta.setFecha(jsonObj.getString("fecha"));
                        //Añadimos al arrayList
                        preguntas.add(pregunta);
                    }
                }

                /*******************************************************************
				 * Seguimos recorriendo el json y llenando array nombresEstados
				 ******************************************************************/
                JSONArray jsonArray = json.getJSONArray("estados");
                // The array is sized to the "estados" count, so index i keeps the server's order.
                String[] nombresEstados = new String[jsonArray.length()];

                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    nombresEstados[i] = (jsonObj.getString("estado"));
                }

                /*******************************************************************
				 * ¿Se ha hecho click en algun filtro? Mientras estamos dentro
				 * de la lista.
				 ******************************************************************/
                if (stateChange) {
                    // The new adapter replaces the old one, and the static reference is updated so
                    // later scroll appends go into this list.
                    MenuPreguntasEmpresaAdapter menuPreguntasEmpresaAdapter = new MenuPreguntasEmpresaAdapter(context, preguntas, idEmpresa);
                    MenuPreguntasEmpresaActivity.lvPreguntasEmpresa.setAdapter(menuPreguntasEmpresaAdapter);
                    MenuPreguntasEmpresaActivity.menuPreguntasEmpresaAdapter = menuPreguntasEmpresaAdapter;
                    /***************************************************************
					 * ¿Se ha hecho scroll en la lista?
					 **************************************************************/
                } else {
                    if (scrolled) {
                        // The append is posted to the main looper and runs after onPostExecute
                        // returns, so the requestLayout call below happens before the new rows are
                        // added.
                        new Handler(this.context.getMainLooper()).post(new Runnable() {
                            public void run() {
                                // This needs the activity's static adapter to have been set
                                // earlier, either by the activity or by a previous stateChange
                                // run.
                                MenuPreguntasEmpresaActivity.menuPreguntasEmpresaAdapter.addAll(preguntas);
                                MenuPreguntasEmpresaActivity.menuPreguntasEmpresaAdapter.notifyDataSetChanged();
                            }
                        });

                        MenuPreguntasEmpresaActivity.lvPreguntasEmpresa.requestLayout();
                    } else {
                        /***********************************************************
						 * Iniciamos ahora en la clase MenuPreguntasEmpresaActivity
						 **********************************************************/
                        Intent intent;
                        intent = new Intent(context, MenuPreguntasEmpresaActivity.class);
                        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called
                        // from a Context that is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("estados", nombresEstados);
                        //Creamos un bundle de estilos
                        Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.transition.right_in, R.transition.right_out).toBundle();

                        if (preguntas != null) {
                            intent.putExtra("preguntas", preguntas);
                        }
                        if (idEmpresa != null) {
                            intent.putExtra("idEmpresa", idEmpresa);
                        }
                        if (idAct != null) {
                            intent.putExtra("idAct", idAct);
                        }
                        // nombre is set only through setNombre. Without that call the "nombre"
                        // extra is left out.
                        if (nombre != null) {
                            intent.putExtra("nombre", nombre);
                        }
                        // If the start fails, the exception is logged and no screen opens.
                        try {
                            context.startActivity(intent, bundle);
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

    /**
     * Builds a four-field POST and stores the raw reply for onPostExecute. String.valueOf turns a
     * null Integer into the text "null", so setIdAct(null) sends id_act=null. An IOException
     * leaves resultJson null.
     */
    protected Void doInBackground(Void params) throws Exception {

		/*******************************************************************
		 * Creación del JSONObject y llamada a la función GetJSONInfo
		 ******************************************************************/
        try {
            String url = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-preguntas.php";
            ArrayList<String[]> parametrosPost = new ArrayList<String[]>();
            parametrosPost.add(new String[]{"id_empresa",String.valueOf(idEmpresa)});
            // NumPage selects which scroll page the server returns.
            parametrosPost.add(new String[]{"NumPage",String.valueOf(numPage)});
            parametrosPost.add(new String[]{"gf",String.valueOf(gf)});
            parametrosPost.add(new String[]{"id_act",String.valueOf(idAct)});
            String resultado = Functions.GetJSONInfo(url, parametrosPost);
            resultJson = resultado;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    /**
     * Null is ignored, so the previous filter stays in place (0 by default).
     */
    public void setGf(Integer gf) {
        if (gf != null) {
            this.gf = gf;
        }
    }

    /**
     * Unlike setGf, this accepts null.
     */
    public void setIdAct(Integer idAct) {
        this.idAct = idAct;
    }

    /**
     * When both flags are true, stateChange wins, because onPostExecute checks it before scrolled.
     */
    public void setStateChange(boolean stateChange) {
        this.stateChange = stateChange;
    }

    public void setMenuPreguntasEmpresaAdapter(MenuPreguntasEmpresaAdapter menuPreguntasEmpresaAdapter) {
        this.menuPreguntasEmpresaAdapter = menuPreguntasEmpresaAdapter;
    }

    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
