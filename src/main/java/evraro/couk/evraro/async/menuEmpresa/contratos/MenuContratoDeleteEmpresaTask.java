/*
 * Deletes one contract of a company on the server and then refreshes the contract screens.
 * doInBackground posts the company and contract ids to the delete endpoint and keeps the raw reply
 * in resultJson. onPostExecute runs on the UI thread, parses that reply, closes the open contract
 * detail screen and the contract list screen, and starts MenuContratosEmpresaTask to load the list
 * again for the same company.
 */
package evraro.couk.evraro.async.menuEmpresa.contratos;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.activities.menuEmpresa.contratos.MenuContratosEmpresaActivity;
import evraro.couk.evraro.activities.menuEmpresa.contratos.MenuContratosShowEmpresaActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

/**
 * Asynchronous Task to delete a contract.
 */
public class MenuContratoDeleteEmpresaTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.MDatosTask";

    private Context context;
    private Integer idEmpresa;
    private Integer idContrato;
    private String resultJson;

    private MenuContratosShowEmpresaActivity menuContratosShowEmpresaActivity;

    /**
     * The ids are later sent as text through String.valueOf, so a null id reaches the server as
     * the string "null".
     */
    public MenuContratoDeleteEmpresaTask(Context context, Integer idEmpresa, Integer idContrato){
        this.context = context;
        this.idEmpresa = idEmpresa;
        this.idContrato = idContrato;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }

    @Override
    protected void onBackgroundError(Exception e){

    }

    @Override
    protected void onPostExecute(Void aVoid){
        super.onPostExecute(aVoid);
        Integer mError = new Integer(0);

        try{
            // resultJson stays null when the request threw IOException, and then no screen is
            // closed or reloaded.
            if (resultJson != null){
                JSONObject jsonO = new JSONObject(resultJson);
                JSONObject state = jsonO.getJSONObject("state");
                // getInt throws JSONException if state or deleted is missing, which skips the
                // closing and reload below; the value read is not checked, so any reply that has
                // the key leads to the same steps.
                Integer mDeleted = state.getInt("deleted");

                MenuContratosShowEmpresaActivity.menuContratosShowEmpresaActivity.finish();
                if (MenuContratosEmpresaActivity.menuContratosEmpresaActivity != null){
                    MenuContratosEmpresaActivity.menuContratosEmpresaActivity.finish();
                }
                // Starts a fresh load of the contract list for the same company once both screens
                // have been asked to finish.
                new MenuContratosEmpresaTask(context, idEmpresa).execute();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception{
        try {
            String mJsonUrl = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-eliminarContrato.php";
            ArrayList <String[]> parametros = new ArrayList<String[]>();
            parametros.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});
            parametros.add(new String[]{"id_contrato", String.valueOf(idContrato)});
            resultJson = Functions.GetJSONInfo(mJsonUrl, parametros);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
