package evraro.couk.evraro.async.menuEmpresa.preguntas;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.preguntas.MenuPreguntasShowActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

/*******************************************************************************
 * MenuPreguntasRespuestaTask
 * clase: MenuPreguntasRespuestaTask
 ******************************************************************************/
public class MenuPreguntasRespuestaTask extends AdvancedAsyncTask<Void, Void, Void> {

    /***************************************************************************
	 * idEmpresa = Identificador de la empresa que se ha seleccionado
	 * idPregunta = Identificador de la pregunta seleccionada
	 * comentario = comentario escrito con la respuesta a la pregunta
	 * resultJson = Resultado del json al llamar la función GetJSONInfo
	 * context = Contexto de la función que la llama
	 **************************************************************************/
    private static final String TAG = "evraro.log.MenuSolTask";

    private Integer idEmpresa;
    private Integer idPregunta;
    private String comentario;
    private String resultJson;
    private Context context;

    /**
     * The task sends the reply to one question and reports the outcome on
     * MenuPreguntasShowActivity's static views.
     */
    public MenuPreguntasRespuestaTask(Context context, Integer idEmpresa, Integer idPregunta, String comentario) {
        this.context = context;
        this.idEmpresa = idEmpresa;
        this.idPregunta = idPregunta;
        this.comentario = comentario;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * There are three outcomes. State 1 clears the input and shows the success text. Any other
     * state, or a null result, shows the error text. A JSONException is only logged, and the
     * message view is left as it was.
     */
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        /***********************************************************************
		 * Función del tratamiento del json resultJson
		 **********************************************************************/
        try {
            /*******************************************************************
			 * Comprobamos q nuestro resultJson no sea null
			 ******************************************************************/
            if (resultJson != null) {
                /***************************************************************
				 * Cargamos los parametros de control basicos
				 **************************************************************/
                JSONObject json = new JSONObject(resultJson);
                //(estado de la comprobación)
                Integer state = json.getInt("state");
                // Here "state" is a plain int at the top level, not an object as in the list and
                // detail responses.
                Log.v(TAG, "El estado: " + state);
                //Si el estado es correcto limpiamos la respuesta y mostramos el mensaje de éxito
                if (state.equals(1)) {
                    //Eliminamos el valor de etRespuestaEmpresaPregunta
                    MenuPreguntasShowActivity.etRespuestaEmpresaPregunta.setText("");
                    //Ponemos el mensaje de que se ha enviado correctamente
                    MenuPreguntasShowActivity.tvErrorRespuesta.setText(context.getString(R.string.Mensaje_enviado_con_exito));
                    //Visible
                    MenuPreguntasShowActivity.tvErrorRespuesta.setVisibility(View.VISIBLE);
                } else {
                    // Any state other than 1 counts as a failed send. The typed reply is kept so
                    // it can be sent again.
                    MenuPreguntasShowActivity.tvErrorRespuesta.setText(context.getString(R.string.Error_en_el_envio));
                    MenuPreguntasShowActivity.tvErrorRespuesta.setVisibility(View.VISIBLE);
                }
            } else {
                // resultJson is null when GetJSONInfo threw IOException in the background.
                MenuPreguntasShowActivity.tvErrorRespuesta.setText(context.getString(R.string.Error_en_el_envio));
                MenuPreguntasShowActivity.tvErrorRespuesta.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing "state" shows no message at all.
            e.printStackTrace();
        }
    }

    /**
     * The comment text passes through NormalizeString before posting, under the field name
     * "Comentario". An IOException leaves resultJson null, which shows the error text.
     */
    protected Void doInBackground(Void params) throws Exception {

		/*******************************************************************
		 * Creación del JSONObject y llamada a la función GetJSONInfo
		 ******************************************************************/
        try {
            //Cargamos el json necesario
            String url = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-ResponderPregunta.php";
            //Cargamos los parámetros
            ArrayList<String[]> parametrosPost = new ArrayList<String[]>();
            //Cargamos el identificador de la empresa
            parametrosPost.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});
            //Cargamos el identificador de la pregunta
            parametrosPost.add(new String[]{"id_pregunta", String.valueOf(idPregunta)});
            //Cargamos el comentario
            parametrosPost.add(new String[]{"Comentario", Functions.NormalizeString(comentario)});

            //Cargamos el nuevo json con el returnResult
            String resultado = Functions.GetJSONInfo(url, parametrosPost);
            //Asignamos el resultado al resultJson
            resultJson = resultado;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }
}
