package evraro.couk.evraro.async.menuEmpresa.preguntas;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.preguntas.MenuPreguntasShowActivity;
import evraro.couk.evraro.classes.Pregunta;
import evraro.couk.evraro.classes.Respuesta;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

/*******************************************************************************
 * MenuPreguntasShowEmpresaTask y su tratamiento de resultJson.
 * clase: MenuPreguntasShowEmpresaTask
 ******************************************************************************/
public class MenuPreguntasShowEmpresaTask extends AdvancedAsyncTask<Void, Void, Void> {

    /***************************************************************************
	 * idEmpresa = Identificador de la empresa que se ha seleccionado
	 * idPregunta = Identificador de la pregunta seleccionada
	 * nombre = Nombre de la empresa seleccionada
	 * pregunta = Lista de la informacion de la pregunta seleccionada
	 * respuestas = Listado de respuestas
	 * resultJson = Resultado del json al llamar la función GetJSONInfo
	 * context = Contexto de la función que la llama
	 **************************************************************************/
    private static final String TAG = "evraro.log.MenuSolTask";

    private Integer idEmpresa;
    private Integer idPregunta;
    private String nombre;
    private Pregunta pregunta;
    private ArrayList<Respuesta> respuestas;
    private String resultJson;
    private Context context;

    /**
     * nombre is only set through setNombre, which must be called before the task runs for it to
     * reach the activity.
     */
    public MenuPreguntasShowEmpresaTask(Context context, Integer idEmpresa, Integer idPregunta) {
        this.context = context;
        this.idEmpresa = idEmpresa;
        this.idPregunta = idPregunta;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        /***********************************************************************
		 * Función del tratamiento del json resultJson
		 **********************************************************************/
        Integer stateRespuestas = 0;
        Integer statePregunta = 0;
        Integer i;
        //Creamos nuevo ArrayList
        respuestas = new ArrayList<Respuesta>();
        //Inicializamos variable i
        i = new Integer(0);

        // A JSONException anywhere drops the whole result. No activity starts, even if the
        // question itself was already parsed.
        try {
            /*******************************************************************
			 * Comprobamos q nuestro resultJson no sea null
			 ******************************************************************/
            if (resultJson != null) {
                /***************************************************************
				 * Cargamos los parametros de control basicos
				 **************************************************************/
                //Obtenemos el sate
                JSONObject json = new JSONObject(resultJson);
                // "state" holds two independent int flags, "pregunta" and "respuestas". Each
                // controls whether its own section of the response is read.
                JSONObject jsonCheck = json.getJSONObject("state");
                //Obtenemos los datos de state/respuestas
                stateRespuestas = jsonCheck.getInt("respuestas");
                statePregunta = jsonCheck.getInt("pregunta");
                //Comprobamos primero si existe la pregunta y la creamos
                if (statePregunta.equals(1)) {
                    /***********************************************************
					 * Cargamos ahora los datos de la pregunta
					 **********************************************************/
                    JSONObject jsonObj = json.getJSONObject("pregunta");
                    //Asignamos los datos
                    pregunta = new Pregunta();
                    // Unlike the list response, the detail also carries an int "internacional".
                    pregunta.setIdPregunta(jsonObj.getInt("id_pregunta"));
                    pregunta.setNombrePregunta(jsonObj.getString("nombre"));
                    pregunta.setFecha(jsonObj.getString("fecha"));
                    pregunta.setEstado(jsonObj.getString("estado"));
                    pregunta.setPregunta(jsonObj.getString("pregunta"));
                    pregunta.setTituloPrecio(jsonObj.getString("titulo"));
                    pregunta.setInternacional(jsonObj.getInt("internacional"));
                }

                //Comprobamos si tenemos respuestas para añadir al adaptador
                if (stateRespuestas.equals(1)) {
                    // Answers are read only when the "respuestas" flag is 1. Otherwise the
                    // activity still opens, with an empty answer list.
                    JSONArray jsonArray = json.getJSONArray("respuestas");

                    /*******************************************************************
					 * Si el estado es 1 seguimos recorriendo el json y llenando el arrayList.
					 ******************************************************************/
                    for (i = 0; i < jsonArray.length(); i++) {
                        // Each array element wraps the answer fields in a "respuesta" object.
                        JSONObject jsonObj = jsonArray.getJSONObject(i).getJSONObject("respuesta");

                        //Creamos una nueva Respuesta respuesta
                        Respuesta respuesta = new Respuesta();
                        //Asignamos los valores
                        respuesta.setFecha(jsonObj.getString("fecha"));
                        //Cargamos el identificador de la respuesta
                        respuesta.setIdRespuesta(jsonObj.getInt("id_respuesta"));
                        //Cargamos el texto de la respuesta
                        respuesta.setTextoRespuesta(jsonObj.getString("texto_respuesta"));
                        //Añadimos al arrayList
                        respuestas.add(respuesta);
                    }
                }

                /***************************************************************
				 * Iniciamos la otra clase con los datos rescatados
				 **************************************************************/
                //Creamos el Intent para iniciar la clase
                if (statePregunta.equals(1)) {
                    // The detail screen opens only when the "pregunta" flag is 1. Otherwise the
                    // task ends without any visible change.
                    Intent intent;
                    intent = new Intent(context, MenuPreguntasShowActivity.class);
                    //Creamos un bundle de estilos
                    Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.transition.right_in, R.transition.right_out).toBundle();

                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //Cargamos los datos
                    if (pregunta != null) {
                        intent.putExtra("pregunta", pregunta);
                    }
                    if (respuestas != null) {
                        intent.putExtra("respuestas", respuestas);
                    }
                    if (idEmpresa != null) {
                        intent.putExtra("idEmpresa", idEmpresa);
                    }
                    if (idPregunta != null) {
                        intent.putExtra("idPregunta", idPregunta);
                    }
                    // nombre is added only if setNombre was called.
                    if (nombre != null) {
                        intent.putExtra("nombre", nombre);
                    }
                    try {
                        // If startActivity throws IllegalArgumentException, it is only logged and
                        // the screen does not open.
                        context.startActivity(intent, bundle);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An IOException is logged and leaves resultJson null, so onPostExecute then does nothing.
     * Other exceptions leave this method.
     */
    protected Void doInBackground(Void params) throws Exception {

		/*******************************************************************
		 * Creación del JSONObject y llamada a la función GetJSONInfo
		 ******************************************************************/
        try {
            // Both ids are posted as strings. A null Integer is sent as "null".
            String url = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-showPregunta.php";
            ArrayList<String[]> parametrosPost = new ArrayList<String[]>();
            //Cargamos el identificador de la empresa
            parametrosPost.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});
            //Cargamos el identificador de la pregunta
            parametrosPost.add(new String[]{"id_pregunta", String.valueOf(idPregunta)});
            String resultado = Functions.GetJSONInfo(url, parametrosPost);
            //Lo asignamos al resultJson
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
     * This is the only way nombre gets set. Without it, the "nombre" extra is left out of the
     * intent.
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
