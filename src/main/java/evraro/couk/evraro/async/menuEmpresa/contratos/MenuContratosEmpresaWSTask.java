/*
 * Submits a payment for a company contract and shows the result. doInBackground sends the company
 * id and contract id. It then sends either the token or the card fields, the payment ids when they
 * are set, and the expiry-check flag, all to the WS endpoint. onPostExecute reads state.valid from
 * the reply. On 1 it shows a success toast and finishes the contract detail, contract list and
 * payment screens. On 2 or 3 it writes the server's message into tvErrorTarjeta, and with no reply
 * it writes a send-error message there. The setters must be called before the task runs.
 */
package evraro.couk.evraro.async.menuEmpresa.contratos;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.contratos.MenuContratoPagoActivity;
import evraro.couk.evraro.activities.menuEmpresa.contratos.MenuContratosEmpresaActivity;
import evraro.couk.evraro.activities.menuEmpresa.contratos.MenuContratosShowEmpresaActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuContratosEmpresaWSTask extends AdvancedAsyncTask<Void,Void,Void> {


    private static final String TAG = "evraro.log.MConTarTask";

    private Integer idContrato;

    private Integer idEmpresa;


    private Integer idPago;
    private Integer idPagoDirecto;

    /**
     * When non-null, the token is sent in place of the card fields.
     */
    private Integer token;
    /**
     * The card fields go through String.valueOf, so a field never set is sent as the text "null".
     */
    private String tar1;
    private String tar2;
    private String tar3;
    private String tar4;
    private String anoCad;
    private String mesCad;
    private String cvv;
    /**
     * Sent with every request as check_caducidad; the constructor sets it to 0.
     */
    private Integer checkCaducidad;



    private String resultJson;

    private Context context;

    /**
     * Target for error messages. onPostExecute uses it on valid 2, on valid 3 and on a null reply,
     * so setTvErrorTarjeta must be called before the task completes.
     */
    private TextView tvErrorTarjeta;

    public MenuContratosEmpresaWSTask(Context context, Integer idEmpresa, Integer idContrato) {
        this.context=context;
        this.idEmpresa=idEmpresa;
        this.idContrato=idContrato;

        this.checkCaducidad=0;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Integer estadoJson = 0;
        try {
            // A null reply means the request threw IOException, so the generic send-error string
            // is shown.
            if (resultJson != null) {
                Log.v(TAG,resultJson);
                JSONObject jsonObject = new JSONObject(resultJson);
                JSONObject jsonObjectState = jsonObject.getJSONObject("state");

                Integer validJson = jsonObjectState.getInt("valid");
                // valid 1 means success: a long toast is shown, then the static instances of the
                // contract screens are finished. The list screen's reference is finished only when
                // it is non-null.
                if (validJson.equals(1)) {
                    Toast.makeText(context, context.getString(R.string.El_contrato_ha_sido_pagado_con_exito) , Toast.LENGTH_LONG).show();
                    MenuContratosShowEmpresaActivity.menuContratosShowEmpresaActivity.finish();
                    if (MenuContratosEmpresaActivity.menuContratosEmpresaActivity!=null) {
                        MenuContratosEmpresaActivity.menuContratosEmpresaActivity.finish();
                    }
                    MenuContratoPagoActivity.menuContratoPagoActivity.finish();
                } else if (validJson.equals(2)) {
                    tvErrorTarjeta.setText(jsonObjectState.getString("mensaje"));
                    tvErrorTarjeta.setVisibility(View.VISIBLE);
                }else if (validJson.equals(3)) {
                    tvErrorTarjeta.setText(jsonObjectState.getString("mensaje"));
                    tvErrorTarjeta.setVisibility(View.VISIBLE);
                }
            } else {
                tvErrorTarjeta.setText(context.getString(R.string.Error_en_el_envio));
                tvErrorTarjeta.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Always sends id_empresa and id_c first. It then sends the token or the seven card fields,
     * then id_pago and id_pago_directo only when each is set, and check_caducidad last. An
     * IOException is logged and leaves resultJson null.
     */
    @Override
    protected Void doInBackground(Void params) throws Exception {
        try {
            String url = "https://"+MainActivity.SUBDOMAIN_EMPRESA+"/json/json-emp-menuWS.php";

            List<String[]> pairList = new ArrayList<>();
            pairList.add(new String[] {"id_empresa", String.valueOf(idEmpresa)});
            pairList.add(new String[] {"id_c", String.valueOf(idContrato)});
            if (token!=null){
                pairList.add(new String[] {"token", String.valueOf(token)});
            }else {
                pairList.add(new String[]{"tar1", String.valueOf(tar1)});
                pairList.add(new String[]{"tar2", String.valueOf(tar2)});
                pairList.add(new String[]{"tar3", String.valueOf(tar3)});
                pairList.add(new String[]{"tar4", String.valueOf(tar4)});
                pairList.add(new String[]{"ano_cad", String.valueOf(anoCad)});
                pairList.add(new String[]{"mes_cad", String.valueOf(mesCad)});
                pairList.add(new String[]{"cvc2", String.valueOf(cvv)});
            }
            if (idPago!=null) {
                pairList.add(new String[]{"id_pago", String.valueOf(idPago)});
            }
            if (idPagoDirecto!=null) {
                pairList.add(new String[]{"id_pago_directo", String.valueOf(idPagoDirecto)});
            }

            pairList.add(new String[] {"check_caducidad", String.valueOf(checkCaducidad)});


            resultJson = Functions.GetJSONInfo(url,pairList);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    public Integer getToken() {
        return token;
    }

    public void setToken(Integer token) {
        this.token = token;
    }

    public String getTar1() {
        return tar1;
    }

    public void setTar1(String tar1) {
        this.tar1 = tar1;
    }

    public String getTar2() {
        return tar2;
    }

    public void setTar2(String tar2) {
        this.tar2 = tar2;
    }

    public String getTar3() {
        return tar3;
    }

    public void setTar3(String tar3) {
        this.tar3 = tar3;
    }

    public String getTar4() {
        return tar4;
    }

    public void setTar4(String tar4) {
        this.tar4 = tar4;
    }

    public String getAnoCad() {
        return anoCad;
    }

    public void setAnoCad(String anoCad) {
        this.anoCad = anoCad;
    }

    public String getMesCad() {
        return mesCad;
    }

    public void setMesCad(String mesCad) {
        this.mesCad = mesCad;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }


    public Integer getIdPago() {
        return idPago;
    }

    public void setIdPago(Integer idPago) {
        this.idPago = idPago;
    }

    public Integer getIdPagoDirecto() {
        return idPagoDirecto;
    }

    public void setIdPagoDirecto(Integer idPagoDirecto) {
        this.idPagoDirecto = idPagoDirecto;
    }

    public Integer getCheckCaducidad() {
        return checkCaducidad;
    }

    public void setCheckCaducidad(Integer checkCaducidad) {
        this.checkCaducidad = checkCaducidad;
    }

    public void setTvErrorTarjeta(TextView tvErrorTarjeta) {
        this.tvErrorTarjeta = tvErrorTarjeta;
    }
}
