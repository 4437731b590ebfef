/*
 * Loads a user's stored card tokens from the server and opens MyEvraroTarjetasUsuarioActivity with
 * them. doInBackground posts id_user to the cards endpoint; onPostExecute parses the reply into
 * Token objects and passes the list, the tarjetas flag and idUser as intent extras. The activity
 * starts for any parseable response, including one whose flag is 0, in which case the token list
 * is empty; a failed request or malformed JSON opens nothing.
 */
package evraro.couk.evraro.async.menuUsuario.tarjetas;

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
import evraro.couk.evraro.activities.menuUsuario.tarjetas.MyEvraroTarjetasUsuarioActivity;
import evraro.couk.evraro.classes.Token;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroTarjetasUsuarioTask extends AdvancedAsyncTask<Void,Void,Void> {

    private Context context;

    private Integer idUser;

    private String resultJson;

    private ArrayList<Token> tokens;

    private static final String TAG = "evraro.log.MResTask";

    public MyEvraroTarjetasUsuarioTask(Context context, Integer idUser) {
        this.context = context;
        this.idUser = idUser;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void arg) throws Exception {

        try {
            String url = "https://"+MainActivity.SUBDOMAIN+"/json/json-usu-tarjetas.php";
            ArrayList<String[]> params = new ArrayList<String[]>();
            params.add(new String[]{"id_user", String.valueOf(idUser)});
            resultJson = Functions.GetJSONInfo(url,params);
        }catch(IOException e){
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void resultado) {
        super.onPostExecute(resultado);

        // Reset on each run, so a response without cards yields an empty list.
        tokens = new ArrayList<>();
        Integer  hayTarjetas = 0;

        try {
            if (resultJson != null) {

                JSONObject statesJson = new JSONObject(resultJson);
                JSONObject stateJson = statesJson.getJSONObject("state");

                // The flag is read first and only 1 makes the array required; for example tarjetas
                // 0 sends an empty list with hayTarjetas 0.
                hayTarjetas = stateJson.getInt("tarjetas");

                if(hayTarjetas.equals(1)){

                    JSONArray tarjetasJsonArray = statesJson.getJSONArray("tarjetas");

                    for (int s = 0; s < tarjetasJsonArray.length(); s++) {

                        // Each element nests its fields in a tarjeta object; alias, id_token and
                        // fecha are all required, so one incomplete entry throws and the screen
                        // does not open.
                        JSONObject tarjetaJson = tarjetasJsonArray.getJSONObject(s).getJSONObject("tarjeta");

                        Token token = new Token();

                        token.setAlias(tarjetaJson.getString("alias"));
                        token.setIdToken(tarjetaJson.getInt("id_token"));
                        token.setFec_insert(tarjetaJson.getString("fecha"));

                        tokens.add(token);
                    }
                }

                // Inside the non-null branch but outside the flag check, so the screen opens
                // whether the flag is 0 or 1.
                Intent intent = new Intent(context, MyEvraroTarjetasUsuarioActivity.class);

                // Needed for startActivity to work when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (tokens != null)
                    intent.putExtra("tokens", tokens);
                if (hayTarjetas != null)
                    intent.putExtra("hayTarjetas", hayTarjetas);
                if (idUser != null)
                    intent.putExtra("idUser", idUser);

                ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.left_in, R.transition.left_out);

                // An IllegalArgumentException from startActivity is only logged, so the screen
                // does not open.
                try {
                    context.startActivity(intent, options.toBundle());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

}
