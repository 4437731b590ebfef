/*
 * Posts a company's reply to one opinion and reports the outcome on MenuOpinionesShowActivity.
 * doInBackground sends the company id, the opinion id and the comment passed through
 * Functions.NormalizeString, storing the reply in resultJson. onPostExecute writes a success or
 * error message into the activity's static tvErrorRespuesta and, on success, clears the static
 * reply field. Those static views must already exist when the task finishes.
 */
package evraro.couk.evraro.async.menuEmpresa.opiniones;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.opiniones.MenuOpinionesShowActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuOpinionesRespuestaTask extends AdvancedAsyncTask<Void, Void, Void> {
    private final static String TAG = "evraro.log.MenuSolTask";
    private Context context;

    private Integer idEmpresa;
    private String resultJson;
    private Integer idOpinion;
    private String comentario;

    public MenuOpinionesRespuestaTask(Context context, Integer idEmpresa, Integer idOpinion, String comentario) {
        this.context = context;
        this.idEmpresa = idEmpresa;
        this.idOpinion = idOpinion;
        this.comentario = comentario;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        JSONObject objJSON;

        Integer state;

        try {
            //Resultado del JSON

            if (resultJson != null) {
                objJSON = new JSONObject(resultJson);

                // In this reply state is a plain number. 1 counts as sent and any other value
                // shows the send error, while a missing key throws JSONException so no message
                // appears at all.
                state = objJSON.getInt("state");

                Log.v(TAG, "El estado: " + state);

                if (state.equals(1)) {
                    // The reply box is cleared only on success, so a failed send leaves the typed
                    // text in place.
                    MenuOpinionesShowActivity.etRespuestaEmpresaOpinion.setText("");
                    MenuOpinionesShowActivity.tvErrorRespuesta.setText(context.getString(R.string.Mensaje_enviado_con_exito));
                    MenuOpinionesShowActivity.tvErrorRespuesta.setVisibility(View.VISIBLE);
                } else {
                    MenuOpinionesShowActivity.tvErrorRespuesta.setText(context.getString(R.string.Error_en_el_envio));
                    MenuOpinionesShowActivity.tvErrorRespuesta.setVisibility(View.VISIBLE);
                }
            } else {
                // A null resultJson, from an IOException or from GetJSONInfo returning null, gets
                // the same error text as a non-1 state.
                MenuOpinionesShowActivity.tvErrorRespuesta.setText(context.getString(R.string.Error_en_el_envio));
                MenuOpinionesShowActivity.tvErrorRespuesta.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void params) throws Exception {
        try {
            String URL = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-ResponderOpinion.php";

            ArrayList<String[]> Parameters = new ArrayList<String[]>();
            Parameters.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});
            Parameters.add(new String[]{"id_opinion", String.valueOf(idOpinion)});
            // Only the comment is normalised before sending. The ids go through String.valueOf, so
            // a null id is sent as "null".
            Parameters.add(new String[]{"Comentario", Functions.NormalizeString(comentario)});

            resultJson = Functions.GetJSONInfo(URL, Parameters);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }
}
