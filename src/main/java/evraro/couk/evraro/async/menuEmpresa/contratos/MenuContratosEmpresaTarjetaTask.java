/*
 * Loads the amount to pay for a contract and the saved payment tokens of a company, then opens the
 * contract payment screen with them. doInBackground posts the company id and the contract id (as
 * id_c) to the shop bag endpoint and keeps the raw JSON in resultJson. onPostExecute checks the
 * failed flag first. Only when that flag is 0 does it build a partial Contrato and a list of Token
 * objects and start MenuContratoPagoActivity; any other outcome leaves the current screen as it
 * is.
 */
package evraro.couk.evraro.async.menuEmpresa.contratos;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.contratos.MenuContratoPagoActivity;
import evraro.couk.evraro.classes.Contrato;
import evraro.couk.evraro.classes.Token;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

/**
 * Asynchronous Task to get Contract information.
 */
public class MenuContratosEmpresaTarjetaTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.MConTarTask";

    private Context context;
    private Integer idEmpresa;
    private Integer idContrato;
    /**
     * Raw reply set on the background thread; null if the request threw IOException, in which case
     * onPostExecute does nothing.
     */
    private String resultJson;

    public MenuContratosEmpresaTarjetaTask(Context context, Integer idEmpresa, Integer idContrato){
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
        Integer mIdContrato = new Integer(0);

        Contrato contrato = new Contrato();
        ArrayList<Token> regiones = new ArrayList<Token>();
        // importe and importePago default to an empty string and 0.0, so their null checks below
        // always pass and the payment screen gets these defaults when the reply has no contract
        // section.
        String importe = new String();
        Double importePago = new Double(0);
        Integer hayTokens = new Integer(0);
        Integer pagoDirecto = new Integer(0);

        try{
            if (resultJson != null){
                JSONObject jsonO = new JSONObject(resultJson);
                JSONObject state = jsonO.getJSONObject("state");
                Integer mContrato = state.getInt("contrato");
                Integer mTokens = state.getInt("tokens");
                Integer mError1 = state.getInt("failed");
                // All four flags are read with getInt, so a missing key throws JSONException and
                // no screen is opened.
                Integer mPagoDirecto = state.getInt("pago_directo");

                // A failed value other than 0, for example 1, skips everything below, so this task
                // shows nothing to the user.
                if (mError1.equals(0)) {
                    if (mContrato.equals(1)) {
                        // Only the text, payment terms and total are set on this Contrato; the
                        // amount to charge is kept apart, both as display text (importe_text) and
                        // as a number (importe).
                        JSONObject datosContrato = jsonO.getJSONObject("contrato");
                        contrato.setTexto(datosContrato.getString("texto"));
                        contrato.setCondicionesPago(datosContrato.getString("plazos"));
                        contrato.setPrecioTotal(datosContrato.getDouble("importe_contrato"));
                        importe = datosContrato.getString("importe_text");
                        importePago = datosContrato.getDouble("importe");
                    }

                    if (mTokens.equals(1)) {
                        JSONArray tokens = jsonO.getJSONArray("tokens");

                        // Each array entry wraps a saved token in a token object with its id,
                        // value, alias and insertion date; the list stays empty when the tokens
                        // flag is not 1.
                        for (int i = 0; i < tokens.length(); i++) {
                            JSONObject tokenO = tokens.getJSONObject(i);
                            JSONObject aux = tokenO.getJSONObject("token");
                            Token region = new Token();
                            region.setIdToken(aux.getInt("id_token"));
                            region.setToken(aux.getString("token_ut"));
                            region.setAlias(aux.getString("alias"));
                            region.setFec_insert(aux.getString("fec_insert"));

                            regiones.add(region);
                        }
                    }

                    Intent mIntent = new Intent(context, MenuContratoPagoActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.putExtra("contrato", contrato);
                    if (importe != null) { mIntent.putExtra("textoImporte", importe); }
                    if (importePago != null) { mIntent.putExtra("importePago", importePago); }
                    mIntent.putExtra("tokens", regiones);

                    // getInt results are autoboxed, so mPagoDirecto and mTokens are never null
                    // here and both extras are always sent; hayTokens carries the raw tokens flag,
                    // where 1 means the list above was filled.
                    if (mPagoDirecto != null) { mIntent.putExtra("pagoDirecto",mPagoDirecto); }
                    if (mTokens != null) { mIntent.putExtra("hayTokens",mTokens); }

                    if (idContrato != null) {
                        mIntent.putExtra("idContrato", idContrato);
                    }

                    if (idEmpresa != null) {
                        mIntent.putExtra("idEmpresa", idEmpresa);
                    }

                    ActivityOptions mActivityOptions = ActivityOptions.makeCustomAnimation(context,
                            R.transition.left_in,
                            R.transition.left_out);
                    // An IllegalArgumentException from startActivity is printed, and the payment
                    // screen then does not open.
                    try{
                        context.startActivity(mIntent, mActivityOptions.toBundle());
                    } catch (IllegalArgumentException e){
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception{
        try {
            String mJsonUrl = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-shopBag.php";
            ArrayList <String[]> parametros = new ArrayList<String[]>();
            parametros.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});
            // The contract id goes out under the key id_c, the same key the contract-show request
            // uses.
            parametros.add(new String[]{"id_c", String.valueOf(idContrato)});
            resultJson = Functions.GetJSONInfo(mJsonUrl, parametros);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
