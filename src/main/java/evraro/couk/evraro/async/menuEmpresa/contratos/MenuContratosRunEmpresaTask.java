/*
 * Sends a company's name and phone number to the contracts-run endpoint. When the reply's state is
 * 1, it chains a MenuContratoShowEmpresaTask for the returned id_contrato. doInBackground stores
 * the raw reply, and onPostExecute parses it. Any other state, a null reply or a JSONException
 * does nothing.
 */
package evraro.couk.evraro.async.menuEmpresa.contratos;

import android.content.Context;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuContratosRunEmpresaTask extends AdvancedAsyncTask<Void,Void,Void> {


    private static final String TAG = "evraro.log.MDatosTask";

    private Integer idEmpresa;
    private String nombre;
    private String telefono;
    private Context context;

    private String resultJson;

    public MenuContratosRunEmpresaTask (Context context, Integer idEmpresa, String nombre, String telefono){
        this.context=context;
        this.idEmpresa=idEmpresa;
        this.nombre=nombre;
        this.telefono=telefono;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        try {
            if (resultJson != null) {
                JSONObject jsonObject = new JSONObject(resultJson);
                Integer estadoTotalJson=jsonObject.getInt("state");
                // Here state is a plain integer at the top level, unlike the state objects read by
                // the other contract tasks; only the value 1 leads anywhere.
                if (estadoTotalJson.equals(1)) {

                    Integer idContrato = jsonObject.getInt("id_contrato");
                    // The follow-up task gets the same context and company id together with the
                    // new contract id.
                    new MenuContratoShowEmpresaTask (context,idEmpresa,idContrato).execute();

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void params) throws Exception {
        try {
            String url = "https://"+MainActivity.SUBDOMAIN_EMPRESA+"/json/json-emp-contratosRun.php";

            List<String[]> pairList = new ArrayList<>();
            pairList.add(new String[] {"id_empresa", String.valueOf(idEmpresa)});
            // NFC normalisation sends composed characters, so a letter typed as a base letter plus
            // a combining mark goes out as one code point. A null nombre makes normalize throw
            // NullPointerException, which is not caught here.
            String nombreAux = Normalizer.normalize(nombre, Normalizer.Form.NFC);
            pairList.add(new String[] {"nombre", nombreAux});
            pairList.add(new String[] {"telefono", String.valueOf(telefono)});
            resultJson = Functions.GetJSONInfo(url,pairList);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

}
