/*
 * Loads one request with its replies and reply templates (plantillas) from the company server and
 * opens MenuSolicitudesShowActivity with them. The caller builds the task with the company and
 * request ids, may call setNombre, and then starts it. doInBackground posts both ids and keeps the
 * raw reply in resultJson. onPostExecute parses the request, the replies and the templates, each
 * gated by its own flag in "state", and then starts the activity. Nothing opens when the reply is
 * null or an expected key is missing.
 */
package evraro.couk.evraro.async.menuEmpresa.solicitudes;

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
import evraro.couk.evraro.activities.menuEmpresa.solicitudes.MenuSolicitudesShowActivity;
import evraro.couk.evraro.classes.Plantilla;
import evraro.couk.evraro.classes.Respuesta;
import evraro.couk.evraro.classes.Solicitud;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuSolicitudesShowEmpresaTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.MenuSolTask";
    private String resultJson;
    private Context context;
    private Integer idEmpresa, idSolicitud;
    private String nombre;

    /**
     * This is set only when the "solicitud" state is 1; otherwise it stays null and the intent
     * carries no "solicitud" extra.
     */
    private Solicitud solicitud;
    private ArrayList<Respuesta> respuestas;
    private ArrayList<Plantilla> plantillas;

    public MenuSolicitudesShowEmpresaTask(Context context, Integer idEmpresa, Integer idSolicitud) {
        this.context = context;
        this.idEmpresa = idEmpresa;
        this.idSolicitud = idSolicitud;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);

        // cliente defaults to 0 and is read only from the request object, so it stays 0 whenever
        // that section is absent.
        Integer estadoRespuestas = 0,
                estadoPlantillas = 0,
                estadoSolicitud = 0,
                cliente = 0;

        // Both lists are recreated on each run, so a section whose state is not 1 still reaches
        // the activity as an empty list rather than as a missing extra.
        respuestas = new ArrayList<>();
        plantillas = new ArrayList<>();


        try {
            // Cojo el resultado del JSON y lo trato
            if (resultJson != null) {
                JSONObject jsonGlobal = new JSONObject(resultJson);

                // Cojo el estado
                JSONObject jsonState = jsonGlobal.getJSONObject("state");
                // The three flags are independent; for example
                // {"respuestas":1,"plantillas":0,"solicitud":1} fills the request and the replies
                // and sends an empty template list.
                estadoRespuestas = jsonState.getInt("respuestas");
                estadoPlantillas = jsonState.getInt("plantillas");
                estadoSolicitud = jsonState.getInt("solicitud");

                if (estadoSolicitud.equals(1)) {
                    JSONObject jsonSolicitud = jsonGlobal.getJSONObject("solicitud");
                    solicitud = new Solicitud();

                    solicitud.setIdSolicitud(jsonSolicitud.getInt("id_solicitud"));
                    solicitud.setNombre(jsonSolicitud.getString("nombre"));
                    // This endpoint calls the date "fecha_solicitud", unlike "fecha" in the list
                    // endpoint, and both go to setFecha.
                    solicitud.setFecha(jsonSolicitud.getString("fecha_solicitud"));
                    solicitud.setComentario(jsonSolicitud.getString("comentario"));
                    solicitud.setDescSector(jsonSolicitud.getString("desc_sector"));
                    solicitud.setMail(jsonSolicitud.getString("mail"));
                    solicitud.setPersonas(jsonSolicitud.getInt("personas"));
                    solicitud.setTelefono(jsonSolicitud.getString("telefono"));
                    solicitud.setInternacional(jsonSolicitud.getInt("internacional"));

                    cliente = jsonSolicitud.getInt("cliente");
                }

                // Si hay respuestas, las meto al array de respuestas
                if (estadoRespuestas.equals(1)) {
                    JSONArray jsonArrayRespuestas = jsonGlobal.getJSONArray("respuestas");
                    JSONObject jsonRespuesta;

                    Respuesta respuesta;
                    for (int i = 0; i < jsonArrayRespuestas.length(); i++) {
                        // Each element wraps its fields in a "respuesta" object, and one missing
                        // field throws JSONException and cancels the whole screen, not just that
                        // reply.
                        jsonRespuesta = jsonArrayRespuestas.getJSONObject(i).getJSONObject("respuesta");
                        respuesta = new Respuesta();

                        respuesta.setFecha(jsonRespuesta.getString("fecha"));
                        respuesta.setHora(jsonRespuesta.getString("hora"));
                        respuesta.setIdRespuesta(jsonRespuesta.getInt("id_solres"));
                        respuesta.setIdUser(jsonRespuesta.getInt("id_user"));
                        respuesta.setTextoRespuesta(jsonRespuesta.getString("texto_respuesta"));
                        respuesta.setNombreEmpresa(jsonRespuesta.getString("nombre"));
                        respuesta.setSentido(jsonRespuesta.getInt("sentido"));

                        respuestas.add(respuesta);
                    }
                }

                if (estadoPlantillas.equals(1)) {
                    JSONArray jsonArrayPlantillas = jsonGlobal.getJSONArray("plantillas");
                    JSONObject jsonPlantilla;

                    Plantilla plantilla;
                    for (int i = 0; i < jsonArrayPlantillas.length(); i++) {
                        // Template elements follow the same wrapping under "plantilla", and
                        // ficheros is kept as a single string.
                        jsonPlantilla = jsonArrayPlantillas.getJSONObject(i).getJSONObject("plantilla");
                        plantilla = new Plantilla();

                        plantilla.setDescripcion(jsonPlantilla.getString("descripcion"));
                        plantilla.setFicheros(jsonPlantilla.getString("ficheros"));
                        plantilla.setIdPlantilla(jsonPlantilla.getInt("id_plantilla"));
                        plantilla.setNombre(jsonPlantilla.getString("nombre"));
                        plantilla.setTitulo(jsonPlantilla.getString("titulo"));

                        plantillas.add(plantilla);
                    }
                }

                // Me monto el Intent
                Intent intent = new Intent(context, MenuSolicitudesShowActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed when the context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                if (solicitud != null)
                    intent.putExtra("solicitud", solicitud);

                if (respuestas != null)
                    intent.putExtra("respuestas", respuestas);

                if (plantillas != null)
                    intent.putExtra("plantillas", plantillas);

                if (idEmpresa != null)
                    intent.putExtra("idEmpresa", idEmpresa);

                if (idSolicitud != null)
                    intent.putExtra("idSolicitud", idSolicitud);

                if (cliente != null)
                    intent.putExtra("cliente", cliente);

                // nombre comes only from setNombre and is left out if it was never set.
                if (nombre != null)
                    intent.putExtra("nombre", nombre);

                // Enter and exit animations from the transition resources are passed to
                // startActivity as options.
                Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.transition.right_in, R.transition.right_out).toBundle();

                try {
                    context.startActivity(intent, bundle);
                } catch (IllegalArgumentException e) {
                    // A rejected start is only printed, and the user stays on the current screen.
                    e.printStackTrace();
                }

            }
        } catch (JSONException e) {
            // Any parse failure ends here with a printed trace only, so the user sees no change.
            e.printStackTrace();
        }
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    @Override
    protected Void doInBackground(Void unused) throws Exception {

        try {
            // Url
            String url = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-showSolicitud.php";

            // ArrayList de String[] que va a contener los datos a enviar via POST
            ArrayList<String[]> postData = new ArrayList<>();
            String[] parameter;

            // Añado el id de la empresa al array de parámetros a enviar
            parameter = new String[]{"id_empresa", String.valueOf(idEmpresa)};
            // For example idEmpresa 7 and idSolicitud 12 post id_empresa=7 and id_solicitud=12.
            postData.add(parameter);

            // Añado el id de la solicitud al array de parámetros a enviar
            parameter = new String[]{"id_solicitud", String.valueOf(idSolicitud)};
            postData.add(parameter);

            // Envío los datos y espero la respuesta
            resultJson = Functions.GetJSONInfo(url, postData);
        } catch (IOException e) {
            // An IOException leaves resultJson null, so onPostExecute opens nothing.
            e.printStackTrace();
        }


        return null;
    }

    public void setNombre(String nombre) {
        // Call this before the task starts; the value is read only in onPostExecute.
        this.nombre = nombre;
    }
}
