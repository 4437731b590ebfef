/*
 * Loads a page of the user's notifications, plus read counters, from the server and hands them to
 * the notifications screen in one of three ways. doInBackground sends id_user, NumPage and state
 * and stores the reply text. onPostExecute builds Notificacion objects and then, by the reload and
 * scrolled flags, replaces the list's adapter, appends to the existing adapter, or starts the
 * notifications activity with the list and counts as extras. The list view and adapter it updates
 * are static fields of that activity, so the reload and scrolled modes expect the activity to
 * exist already. The setters must be called before the task runs, since both the request and the
 * branch choice read them.
 */
package evraro.couk.evraro.async.menuUsuario.notificaciones;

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
import evraro.couk.evraro.activities.menuUsuario.notificaciones.MyEvraroNotificacionesUsuarioActivity;
import evraro.couk.evraro.adapters.listview.menuUsuario.notificaciones.MyEvraroNotificacionesUsuarioAdapter;
import evraro.couk.evraro.classes.Notificacion;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroNotificacionesUsuarioTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.MResTask";

    private Context context;
    private String resultJson;
    private Integer idUser;
    private ArrayList<Notificacion> notificaciones;

    /**
     * These flags choose what onPostExecute does with the results; reload is checked first, so it
     * wins if both are true.
     */
    private Boolean scrolled;
    private Boolean reload;
    /**
     * Page number and state filter sent to the server; they default to 1 and 0, so a task with no
     * setters called asks for the first page.
     */
    private Integer numPage;
    private Integer state;

    public MyEvraroNotificacionesUsuarioTask(Context context, Integer idUser){
        this.context    = context;
        this.idUser     = idUser;
        this.reload     = false;
        this.scrolled   = false;
        this.numPage    = 1;
        this.state      = 0;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // A fresh list is built on every run, so the adapter or activity receives only this page's
        // items.
        notificaciones          = new ArrayList<Notificacion>();

        Integer res             = 0;
        Integer hayNotificaciones       = 0;
        Integer tot             = 0;
        Integer leidos          = 0;
        Integer pendientes      = 0;

        try{

            if (resultJson != null){

                JSONObject json  = new JSONObject(resultJson);

                JSONObject jsonState = json.getJSONObject("state");

                // The notificaciones flag in state, not the array length, decides whether the
                // array is read. With 0 the list stays empty, yet the counters are still read and
                // the chosen branch still runs.
                hayNotificaciones       = jsonState.getInt("notificaciones");

                if(  hayNotificaciones.equals(1)  ) {

                    JSONArray jsonNotificaciones = json.getJSONArray("notificaciones");

                    for(int i = 0; i < jsonNotificaciones.length(); i++) {

                        // Each array entry wraps its fields in a notificacion object. One entry
                        // missing any of these keys throws JSONException and aborts the whole
                        // method, including navigation.
                        JSONObject resJsonNotificacion = jsonNotificaciones.getJSONObject(i).getJSONObject("notificacion");

                        Notificacion notificacion = new Notificacion();

                        notificacion.setUrl(    resJsonNotificacion.getString("url"     )   );
                        notificacion.setTitulo( resJsonNotificacion.getString("titulo"  )   );
                        notificacion.setMensaje(resJsonNotificacion.getString("mensaje" )   );
                        notificacion.setFecha(  resJsonNotificacion.getString("fecha"   )   );
                        notificacion.setStatus( resJsonNotificacion.getInt(   "status"  )   );
                        notificacion.setId(     resJsonNotificacion.getInt(   "id"      )   );

                        notificaciones.add(notificacion);

                    }

                }

                // The counters block is required in every reply; without it the method stops
                // before updating the list or opening a screen.
                JSONObject jsonContadores = json.getJSONObject("contadores");

                tot         = jsonContadores.getInt("total");
                leidos      = jsonContadores.getInt("leidas");
                pendientes  = jsonContadores.getInt("pendientes");

                // In reload mode, a new adapter holding just this page replaces the list's current
                // one. The static field is updated too, so later scrolled runs append to this new
                // adapter.
                if (reload){

                    MyEvraroNotificacionesUsuarioAdapter notificacionesUsuarioAdapter = new MyEvraroNotificacionesUsuarioAdapter(context, notificaciones);
                    notificacionesUsuarioAdapter.setIdUser(this.idUser);
                    MyEvraroNotificacionesUsuarioActivity.lvReservasUsuario.setAdapter(notificacionesUsuarioAdapter);

                    MyEvraroNotificacionesUsuarioActivity.myEvraroNotificacionesUsuarioAdapter = notificacionesUsuarioAdapter;

                }
                else if (scrolled){
                    // Scrolled mode appends this page to the existing adapter. The append and the
                    // refresh are posted to the main looper so the adapter changes on the main
                    // thread.
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable(){
                        public void run(){
                            MyEvraroNotificacionesUsuarioActivity.myEvraroNotificacionesUsuarioAdapter.addAll(notificaciones);
                            MyEvraroNotificacionesUsuarioActivity.myEvraroNotificacionesUsuarioAdapter.notifyDataSetChanged();
                        }
                    });

                    // This runs right away, not after the posted append has run.
                    MyEvraroNotificacionesUsuarioActivity.lvReservasUsuario.requestLayout();

                }else{

                    // Default mode, used when neither flag is set, opens the notifications screen
                    // with the results.
                    Intent intent = new Intent(context, MyEvraroNotificacionesUsuarioActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Every value here was assigned a non-null value above, so each extra is
                    // added. The pending count travels under the key noLeidas and the read count
                    // under leidas.
                    if (notificaciones          != null)    intent.putExtra("notificaciones",       notificaciones          );
                    if (hayNotificaciones       != null)    intent.putExtra("hayNotificaciones",    hayNotificaciones       );
                    if (idUser                  != null)    intent.putExtra("idUser",               idUser                  );
                    if (tot                     != null)    intent.putExtra("total",                tot                     );
                    if (leidos                  != null)    intent.putExtra("leidas",               leidos                  );
                    if (pendientes              != null)    intent.putExtra("noLeidas",             pendientes              );

                    ActivityOptions transitionActivityOptions = ActivityOptions.makeCustomAnimation(context, R.transition.left_in, R.transition.left_out);

                    try {
                        // An IllegalArgumentException from startActivity is only printed, so the
                        // user stays where they are.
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

            String urlJson  = "https://" + MainActivity.SUBDOMAIN + "/json/json-usu-notificaciones.php";

            ArrayList data  = new ArrayList();
            // For example, user 7 on the second page with state 0 sends id_user=7, NumPage=2 and
            // state=0.
            data.add(new String[]{"id_user",       String.valueOf(idUser)      });
            data.add(new String[]{"NumPage",       String.valueOf(numPage)     });
            data.add(new String[]{"state",         String.valueOf(state)       });

            resultJson = Functions.GetJSONInfo(urlJson, data);

        } catch (IOException e) {
            // On an IOException resultJson stays null, and onPostExecute then does nothing.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

/* Getters & Setters ↓↓↓↓ */

    public void setReload(Boolean reload) {
        this.reload = reload;
    }

    public void setNumPage(Integer numPage) {
        this.numPage = numPage;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setScrolled(Boolean scrolled) {
        this.scrolled = scrolled;
    }
}
