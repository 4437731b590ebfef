/*
 * Sends a company's reply comment to a request, with file data when any is set, and reports the
 * outcome on MenuSolicitudesShowActivity. The caller constructs it with the ids and the comment,
 * may call setPlt and setFicheros, and then starts it. doInBackground posts the fields and keeps
 * the raw reply in resultJson. onPostExecute reads the reply's integer "state" and writes the
 * result to the activity's static text views.
 */
package evraro.couk.evraro.async.menuEmpresa.solicitudes;

import android.content.Context;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.solicitudes.MenuSolicitudesShowActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuSolicitudesRespuestaTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.MenuSolTask";
    private String resultJson;
    private Context context;
    private Integer idEmpresa, idSolicitud, plt;
    private String comentario, ficheros;

    public MenuSolicitudesRespuestaTask(Context context, Integer idEmpresa, Integer idSolicitud, String comentario) {
        this.context = context;
        this.idEmpresa = idEmpresa;
        this.idSolicitud = idSolicitud;
        this.comentario = comentario;

        // plt 0 and ficheros "" mean no attachments, and doInBackground then sends neither field.
        this.plt = 0;
        this.ficheros = "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        Integer estado = 0;

        try {
            // Cojo el resultado del JSON y lo trato
            if (resultJson != null) {
                // A null reply is shown as a send error, the same as a state other than 1.
                JSONObject jsonGlobal = new JSONObject(resultJson);

                // Cojo el estado
                estado = jsonGlobal.getInt("state");


                // Compruebo el estado
                if (estado.equals(1)) {
                    // Only state 1 counts as success: the reply box is emptied and the success
                    // text goes into tvErrorRespuesta, the same view that shows errors.
                    MenuSolicitudesShowActivity.etRespuestaEmpresaSolicitud.setText("");
                    MenuSolicitudesShowActivity.tvErrorRespuesta.setText(context.getString(R.string.Mensaje_enviado_con_exito));
                    MenuSolicitudesShowActivity.tvErrorRespuesta.setVisibility(View.VISIBLE);
                } else {
                    MenuSolicitudesShowActivity.tvErrorRespuesta.setText(context.getString(R.string.Error_en_el_envio));
                    MenuSolicitudesShowActivity.tvErrorRespuesta.setVisibility(View.VISIBLE);
                }

            } else {
                MenuSolicitudesShowActivity.tvErrorRespuesta.setText(context.getString(R.string.Error_en_el_envio));
                MenuSolicitudesShowActivity.tvErrorRespuesta.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // A malformed reply or a missing "state" key only prints the trace, and no message is
            // shown.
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
            String url = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-ResponderSolicitud.php";

            // ArrayList de String[] que va a contener los datos a enviar via POST
            ArrayList<String[]> postData = new ArrayList<>();
            String[] parameter;

            // id empresa
            parameter = new String[]{"id_empresa", String.valueOf(idEmpresa)};
            postData.add(parameter);

            // id solicitud
            parameter = new String[]{"id_solicitud", String.valueOf(idSolicitud)};
            postData.add(parameter);

            // plt
            if (plt > 0) {
                // Nombre ficheros
                parameter = new String[]{"ficherosNuevos", ficheros};
                // plt must not be null, because the test above unboxes it; plt 2 sends id_empresa,
                // id_solicitud, ficherosNuevos, plt, Comentario, while plt 0 sends only
                // id_empresa, id_solicitud and Comentario.
                postData.add(parameter);

                // Número nuevos ficheros
                parameter = new String[]{"plt", String.valueOf(plt)};
                postData.add(parameter);

            }

            // comentario
            parameter = new String[]{"Comentario", Functions.NormalizeString(comentario)};
            postData.add(parameter);


            // Envío los datos y espero la respuesta
            resultJson = Functions.GetJSONInfo(url, postData);
        } catch (IOException e) {
            // An IOException leaves resultJson null, so onPostExecute shows the send error.
            e.printStackTrace();
        }


        return null;
    }

    public void setFicheros(String ficheros) {
        this.ficheros = ficheros;
    }

    public void setPlt(Integer plt) {
        // This must be called before the task starts, because doInBackground reads plt and
        // ficheros only once.
        this.plt = plt;
    }
}
