/*
 * Sends a code, mail, date and sf value to json-shopBagSfRun.php and, when the reply reports
 * success, opens MyEvraroCanjearFechaRunUsuarioActivity with the returned URL and booking id. The
 * caller must pass the button and progress bar through their setters before execute. onPreExecute
 * hides the button and fades in the bar over 150 ms. onPostExecute reverses this in a finally
 * block, so the button comes back whether the reply was a success, a failure or unparseable.
 */
package evraro.couk.evraro.async.menuUsuario.reservas;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuUsuario.reservas.MyEvraroCanjearFechaRunUsuarioActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroCanjearFechaRunUsuarioTask extends AdvancedAsyncTask<Void, Void, Void> {

    /** LOG Data */
    private static final String TAG = "evraro.log.MResTask";

    private Context context;
    private String resultJson;
    private Button btnReservarActividad;
    private AlphaAnimation inAnimation;
    private AlphaAnimation outAnimation;
    private ProgressBar pbLoadingReservar;
    /**
     * codSf defaults to a new empty String; call setCodSf before execute to send a different sf
     * value.
     */
    private String cod, mail, fecha, codSf;

    public MyEvraroCanjearFechaRunUsuarioTask(Context c, String cod, String mail, String fecha) {
        this.context = c;

        this.cod = cod;
        this.mail = mail;
        this.fecha = fecha;
        codSf = new String();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // pbLoadingReservar and btnReservarActividad are used here without null checks, so both
        // setters must run before execute.
        inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(150);
        pbLoadingReservar.setAnimation(inAnimation);

        btnReservarActividad.setVisibility(View.GONE);
        pbLoadingReservar.setVisibility(View.VISIBLE);


    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // When resultJson is null, none of the parsing runs and only the finally block restores
        // the views.
        Integer success = new Integer(0);
        String urlRetorno = new String();
        Integer idReserva = new Integer(0);

        try {

            if (resultJson != null){
                JSONObject currentEvent = new JSONObject(resultJson);

                JSONObject stateEvent = currentEvent.getJSONObject("state");
                // A missing state, success, sf, url_retorno or id_reserva key throws
                // JSONException, which goes to the catch and then to finally, so no screen opens.
                success = Integer.valueOf(stateEvent.getInt("success"));

                if (success.equals(1)){


                    JSONObject sf = currentEvent.getJSONObject("sf");
                    urlRetorno = sf.getString("url_retorno");
                    idReserva = sf.getInt("id_reserva");

                    Intent idea = new Intent(context, MyEvraroCanjearFechaRunUsuarioActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an
                    // Activity.
                    idea.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    //Controlar si viene o no
                    if (urlRetorno != null){
                        idea.putExtra("url",urlRetorno);
                    }

                    if (idReserva != null){
                        idea.putExtra("idReserva",idReserva);
                    }


                    ActivityOptions options = null;
                    // left_in and left_out give the screen transition; an IllegalArgumentException
                    // from startActivity is only printed, and finally still restores the button.
                    options = ActivityOptions.makeCustomAnimation(context,R.transition.left_in, R.transition.left_out);

                    try {
                        context.startActivity(idea, options.toBundle());
                    } catch (IllegalArgumentException e){
                        e.printStackTrace();
                    }


                } else {

                    // A success value other than 1 shows a toast; duration 0 is
                    // Toast.LENGTH_SHORT.
                    Toast.makeText(context,"la'mos liao",0).show();
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        } finally {
            // Runs after every path through the try, including JSON errors, hiding the bar with a
            // 150 ms fade and showing the button again.
            outAnimation = new AlphaAnimation(1f, 0f);
            outAnimation.setDuration(150);
            pbLoadingReservar.setAnimation(outAnimation);

            pbLoadingReservar.setVisibility(View.GONE);

            btnReservarActividad.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {

        try {
            String urlGet = "https://"+ MainActivity.SUBDOMAIN+"/json/json-shopBagSfRun.php";

            ArrayList<String[]> listParams = new ArrayList<>();

            // String.valueOf turns a null field into the text "null" instead of throwing, so every
            // parameter is still sent.
            listParams.add(new String[] {"sf", String.valueOf(codSf)});
            listParams.add(new String[] {"cod", String.valueOf(cod)});
            listParams.add(new String[] {"mail", String.valueOf(mail)});
            listParams.add(new String[] {"fecha", String.valueOf(fecha)});

            resultJson = Functions.GetJSONInfo(urlGet, listParams);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
    @Override
    protected void onBackgroundError(Exception e) {

    }

    /**
     * Must be called before execute, because doInBackground reads codSf on the worker thread.
     */
    public void setCodSf(String sf){
        this.codSf = sf;
    }

    public void setBtnReservarActividad(Button btnReservarActividad) {
        this.btnReservarActividad = btnReservarActividad;
    }

    public void setPbLoadingReservar(ProgressBar pbLoadingReservar) {
        this.pbLoadingReservar = pbLoadingReservar;
    }
}
