/*
 * Loads a page of the user's reward movements from the server. It either appends them to the
 * rewards list already shown or opens the rewards screen with them. doInBackground sends id_user
 * and NumPage and keeps the reply text, and onPostExecute turns each entry into a Recompensa and
 * picks the branch by the scrolled flag. The appended list and its adapter are static fields of
 * the rewards activity, so scrolled mode expects that screen to exist. setNumPage and setScrolled
 * must be called before the task runs.
 */
package evraro.couk.evraro.async.menuUsuario.recompensas;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuUsuario.recompensas.MyEvraroRecompensasUsuarioActivity;
import evraro.couk.evraro.classes.Recompensa;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroRecompensasUsuarioTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.MResTask";

    private Context context;
    private Integer idUser;
    private String resultJson;
    /**
     * Rebuilt on every onPostExecute, so it holds only the page just fetched.
     */
    private ArrayList<Recompensa> recompensas;
    private Integer numPage;
    /**
     * numPage starts at 1 and scrolled at false, so a task run with no setters called opens the
     * rewards screen on the first page.
     */
    private boolean scrolled;

    public MyEvraroRecompensasUsuarioTask(Context context, Integer idUser){
        this.context = context;
        this.idUser = idUser;
        this.numPage = 1;
        this.scrolled = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        recompensas             = new ArrayList<Recompensa>();

        Integer hayRecompensas           = 0;

        try{

            if (resultJson != null){

                JSONObject json  = new JSONObject(resultJson);

                JSONObject jsonState = json.getJSONObject("state");

                // With recompensas 0 in state the array is not read, and an empty list still goes
                // to the chosen branch.
                hayRecompensas       = jsonState.getInt("recompensas");

                if(  hayRecompensas.equals(1)  ) {
                    JSONArray jsonRecompensas = json.getJSONArray("recompensas");

                    for(int i = 0; i < jsonRecompensas.length(); i++) {

                        // Every entry must carry all five fields. getDouble and getInt throw
                        // JSONException on a missing or non-numeric one, which abandons the whole
                        // page and the navigation.
                        JSONObject resJsonRecompensa     = jsonRecompensas.getJSONObject(i).getJSONObject("recompensa");

                        Recompensa recompensa               = new Recompensa();

                        recompensa.setTituloPre(     resJsonRecompensa.getString("titulo_pre")        );
                        recompensa.setFecha(        resJsonRecompensa.getString("fecha")            );
                        recompensa.setMovimiento(   resJsonRecompensa.getDouble("movimiento")       );
                        recompensa.setSaldo(        resJsonRecompensa.getDouble("saldo")            );
                        recompensa.setTipoMovimiento( resJsonRecompensa.getInt("tipo_movimiento")   );

                        recompensas.add(recompensa);

                    }

                }

                if (scrolled){

                    // The append and refresh are posted to the main looper so the adapter changes
                    // on the main thread.
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable(){
                        public void run(){
                            MyEvraroRecompensasUsuarioActivity.myEvraroRecompensasUsuarioAdapter.addAll(recompensas);
                            MyEvraroRecompensasUsuarioActivity.myEvraroRecompensasUsuarioAdapter.notifyDataSetChanged();
                        }
                    });

                    // This runs immediately, before the posted append has necessarily run.
                    MyEvraroRecompensasUsuarioActivity.lvRecompensasUsuario.requestLayout();

                }else {

                    // Non-scrolled runs start the rewards activity, passing the list, the flag and
                    // the user id as extras. The new-task flag lets a non-activity context start
                    // it.
                    Intent intent = new Intent(context, MyEvraroRecompensasUsuarioActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (recompensas   != null)    intent.putExtra("recompensas", recompensas   );
                    if (hayRecompensas != null)    intent.putExtra("hayRecompensas", hayRecompensas);
                    if (idUser != null)           intent.putExtra("idUser", idUser);

                    ActivityOptions transitionActivityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.right_in, R.transition.right_out);

                    try {
                        context.startActivity(intent, transitionActivityOptions.toBundle());
                    } catch (IllegalArgumentException e) {
                        // A failed start is only printed, so the user stays on the current screen.
                        e.printStackTrace();
                    }

                }

            }

        }catch (JSONException e){

            e.printStackTrace();

        }

    }

    @Override
    protected Void doInBackground(Void params) throws Exception {

        try {

            String urlJson  = "https://" + MainActivity.SUBDOMAIN + "/json/json-usu-recompensas.php";

            ArrayList data  = new ArrayList();
            data.add(new String[]{"id_user",       String.valueOf(idUser)   });
            // For example, user 12 scrolling to the third page sends id_user=12 and NumPage=3.
            data.add(new String[]{"NumPage",       String.valueOf(numPage)   });

            resultJson      = Functions.GetJSONInfo(urlJson, data);

        } catch (IOException e) {
            // On an IOException resultJson stays null, and onPostExecute then skips everything.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

/* Getters & Setters ↓↓↓↓ */

    public void setNumPage(Integer numPage) {
        this.numPage = numPage;
    }

    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }

}
