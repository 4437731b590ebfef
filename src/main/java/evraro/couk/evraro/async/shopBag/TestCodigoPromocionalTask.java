/*
 * Asks the json-testCodigoPromocional.php endpoint whether a promotional code applies to a price,
 * and shows the server's message. doInBackground sends idPrecio and code and keeps the raw reply.
 * onPostExecute parses it and writes message into tvInfoCodigoPromocional. When isValid is true,
 * it also hides the code input layout and sets the static ShopBagDatosActivity.codeActivated flag.
 */
package evraro.couk.evraro.async.shopBag;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.activities.shopBag.ShopBagDatosActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class TestCodigoPromocionalTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.sbCodPTask";

    private Context context;

    private String resultJson;
    private String code;
    private Integer idPrecio;

    private TextView tvInfoCodigoPromocional;
    private LinearLayout llCodigoPromocional;

    public TestCodigoPromocionalTask(Context context, String code, Integer idPrecio) {
        this.context = context;
        this.code = code;
        this.idPrecio = idPrecio;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * A null reply changes nothing on screen. Both view setters must be called before execute,
     * since any parsed reply is written to tvInfoCodigoPromocional.
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Boolean isValid = false;
        String message = new String();
        try {
            if (resultJson != null) {
                JSONObject jsonResult = new JSONObject(resultJson);

                isValid = jsonResult.getBoolean("isValid");
                message = jsonResult.getString("message");
                tvInfoCodigoPromocional.setText(message);
                tvInfoCodigoPromocional.setVisibility(View.VISIBLE);
                if (isValid){
                    // On success the code field takes the code as returned by the server.
                    code = jsonResult.getString("code");

                    llCodigoPromocional.setVisibility(View.GONE);
                    ShopBagDatosActivity.codeActivated = isValid;
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An IOException is logged and leaves resultJson null, so onPostExecute does nothing.
     */
    @Override
    protected Void doInBackground(Void v) throws Exception {
        try{
            String URL = "https://" + MainActivity.SUBDOMAIN +  "/json/json-testCodigoPromocional.php";
            List<String[]> data = new ArrayList<String[]>();
            data.add(new String[]{"idPrecio", String.valueOf(idPrecio)});
            data.add(new String[]{"code", code});
            resultJson = Functions.GetJSONInfo(URL, data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    public void setTvInfoCodigoPromocional(TextView tvInfoCodigoPromocional) {
        this.tvInfoCodigoPromocional = tvInfoCodigoPromocional;
    }

    public void setLlCodigoPromocional(LinearLayout llCodigoPromocional) {
        this.llCodigoPromocional = llCodigoPromocional;
    }
}
