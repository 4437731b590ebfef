/*
 * Redeems a reservation using the locator code the user typed, then shows the result on
 * MenuReservasShowActivity's static views. doInBackground builds a lowercase MD5 hex string of the
 * company id and posts it with the reservation id and locator. onPostExecute reads the top-level
 * "state". A value of 1 shows a success message, clears and hides the locator field, and swaps the
 * redeem button for the cancel button. Any other value shows a retry message and leaves the input
 * in place.
 */
package evraro.couk.evraro.async.menuEmpresa.reservas;

import android.content.Context;
import android.view.View;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.reservas.MenuReservasShowActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuReservasCanjearTask extends AdvancedAsyncTask<Void,Void,Void> {

    private String resultJson;
    private Context context;
    private Integer idEmpresa, idReserva;
    private String localizador;
    private final static String TAG = "evraro.log.MenuSolTask";

    public MenuReservasCanjearTask(Context context, Integer idEmpresa, Integer idReserva, String localizador){
        this.context = context;
        this.idEmpresa = idEmpresa;
        this.idReserva = idReserva;
        this.localizador = localizador;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try{
            if(resultJson != null){
                JSONObject jsonObject = new JSONObject(resultJson);
                // Here "state" is a plain integer at the top level, not the object that the
                // listing tasks read.
                Integer stateReserva = jsonObject.getInt("state");
                if(stateReserva.equals(1)){
                    MenuReservasShowActivity.tvInfoCanjeReserva.setVisibility(View.VISIBLE);
                    MenuReservasShowActivity.tvInfoCanjeReserva.setText(this.context.getString(R.string.Tu_reserva_se_ha_canjeado_con_exito));
                    MenuReservasShowActivity.etLocalizadorReserva.setText("");
                    MenuReservasShowActivity.etLocalizadorReserva.setVisibility(View.GONE);
                    MenuReservasShowActivity.btnCanjearReserva.setVisibility(View.GONE);
                    MenuReservasShowActivity.btnAnularReserva.setVisibility(View.VISIBLE);
                }else{
                    MenuReservasShowActivity.tvInfoCanjeReserva.setVisibility(View.VISIBLE);
                    MenuReservasShowActivity.tvInfoCanjeReserva.setText(this.context.getString(R.string.Tu_reserva_no_se_ha_canjeado_vuelve_a_intentarlo_o_contacta_con_Evraro));
                }
            }
        }catch (JSONException e){
            // A malformed reply is only logged, and the views keep their current state.
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void params) throws Exception {
        try {
            String web = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-reservaCanjear.php";
            /*Datos de entrada*/
            ArrayList<String[]> request = new ArrayList<>();
            MessageDigest digest = null;
            String md5 = "";
            try {
                digest = MessageDigest.getInstance("MD5");
                // Hashes the bytes of the id's decimal text in the platform default charset.
                byte[] byteData = digest.digest(String.valueOf(this.idEmpresa).getBytes());

                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < byteData.length; i++)
                    hexString.append(Integer.toHexString((byteData[i] & 0xFF) | 0x100).substring(1, 3));

                md5 = hexString.toString();
            } catch (NoSuchAlgorithmException e) {
            }
            request.add(new String[]{"id_empresa_md5",md5});
            request.add(new String[]{"id_reserva",String.valueOf(this.idReserva)});
            request.add(new String[]{"localizador",this.localizador});

            this.resultJson = Functions.GetJSONInfo(web, request);
        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {
    }
}
