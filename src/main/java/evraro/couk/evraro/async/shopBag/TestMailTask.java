/*
 * Looks up a mail at json-testMail.php. When the server answers state 2 and no user id is stored
 * in the cookies, it reveals the user verification and password layouts. doInBackground sends only
 * the mail and keeps the raw reply, and onPostExecute parses it. Any other state, a logged-in
 * user, a null reply or malformed JSON leave the screen as it was.
 */
package evraro.couk.evraro.async.shopBag;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class TestMailTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.sbPassTask";

    private Context context;

    private String mail;

    private String resultJson;

    private LinearLayout llVerificarUsuario;
    private RelativeLayout rlContrasenaUsuario;

    public TestMailTask(Context context, String mail) {
        this.context = context;
        this.mail = mail;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Both layout setters must be called before execute, since the layouts are used without a null
     * check when state is 2.
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Integer state = new Integer(0);

        try {
            if(resultJson != null) {
                JSONObject jsonResult = new JSONObject(resultJson);

                state = jsonResult.getInt("state");
                if(state.equals(2)) {
                    EvraroCookies cookies =  new EvraroCookies();
                    cookies.setValues(context);
                    // An empty id_user cookie counts as no user being logged in.
                    if(cookies.getId_user().equals("")) {

                        llVerificarUsuario.setVisibility(View.VISIBLE);
                        rlContrasenaUsuario.setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * An IOException is logged and leaves resultJson null, so onPostExecute changes nothing.
     */
    @Override
    protected Void doInBackground(Void v) throws Exception {
        try{
            String URL = "https://" + MainActivity.SUBDOMAIN +  "/json/json-testMail.php";
            List<String[]> data = new ArrayList<String[]>();

            data.add(new String[]{"mail", mail});

            resultJson = Functions.GetJSONInfo(URL, data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    public void setLlVerificarUsuario(LinearLayout llVerificarUsuario) {
        this.llVerificarUsuario = llVerificarUsuario;
    }

    public void setRlContrasenaUsuario(RelativeLayout rlContrasenaUsuario) {
        this.rlContrasenaUsuario = rlContrasenaUsuario;
    }
}
