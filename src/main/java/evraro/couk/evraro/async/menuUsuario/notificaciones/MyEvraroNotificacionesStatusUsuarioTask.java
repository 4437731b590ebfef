/*
 * Asks the server for a notification's status by its id. When the reply reports success, it
 * highlights the notification's row and opens the main screen. doInBackground fetches the JSON
 * text into resultJson, and onPostExecute parses it. The row from setLlNotificacion and the
 * optional url from setUrl must therefore be set before the task runs. A failed fetch leaves
 * resultJson null, and then nothing happens.
 */
package evraro.couk.evraro.async.menuUsuario.notificaciones;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroNotificacionesStatusUsuarioTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.MResTask";

    private Context context;
    /**
     * Holds the raw reply text from the background fetch; it stays null until doInBackground gets
     * a response.
     */
    private String resultJson;
    private LinearLayout llNotificacion;
    /**
     * Optional page address handed to the main screen; it is set through setUrl and left out of
     * the intent when null.
     */
    private String url;
    private Integer id;

    public MyEvraroNotificacionesStatusUsuarioTask(Context context, Integer id){
        this.context = context;
        this.id = id;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        Integer res = 0;

        try{

            if (resultJson != null){

                JSONObject json  = new JSONObject(resultJson);

                // getJSONObject and getInt throw JSONException on a missing or mistyped key, which
                // jumps to the catch with no highlight and no navigation.
                JSONObject jsonState = json.getJSONObject("state");

                Integer estado      = jsonState.getInt("success");

                // Only success 1 acts. For example, {"state":{"success":1}} highlights the row and
                // navigates, while 0 or any other number leaves the screen unchanged.
                if(  estado.equals(1)  ) {

                    // The color change is posted to the main looper's queue so the view is touched
                    // on the main thread.
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable(){
                        public void run(){
                            llNotificacion.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                        }
                    });

                    Intent intent = new Intent(context, MainActivity.class);
                    // NEW_TASK is needed because the context may not be an Activity, and starting
                    // an activity from a non-activity context requires this flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (url != null)    intent.putExtra("urlToLoad",    url);
                                        // loadUrl is set even when no url was given, so the main
                                        // screen gets this flag in both cases.
                                        intent.putExtra("loadUrl",      true);

                    ActivityOptions transitionActivityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);

                    try {
                        context.startActivity(intent, transitionActivityOptions.toBundle());
                    } catch (IllegalArgumentException e) {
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

            // The id is sent as a single "id" pair; a null id becomes the text "null" through
            // String.valueOf.
            String urlJson  = "https://" + MainActivity.SUBDOMAIN + "/json/json-usu-notificacionesStatus.php";

            ArrayList data  = new ArrayList();
            data.add(new String[]{"id",     String.valueOf(id)  });

            resultJson = Functions.GetJSONInfo(urlJson, data);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

/* Getters & Setters ↓↓↓↓ */

    public void setLlNotificacion(LinearLayout llNotificacion) {
        this.llNotificacion = llNotificacion;
    }

    public void setUrl(String url) {
        this.url = url;
    }


}
