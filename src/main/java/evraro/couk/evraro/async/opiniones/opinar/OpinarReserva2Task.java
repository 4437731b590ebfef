/*
 * Submits a booking review and, when the server reports that the business review step applies,
 * opens the next review screen. onPreExecute swaps the continue button for a fading-in progress
 * bar. doInBackground sends the business, booking, score, comment, price id and user id to the
 * reviews endpoint. onPostExecute then parses the reply saved in resultJson. The button and
 * progress bar setters must be called before execute, and idPrecio and idUser should be set as
 * well, since they are sent before the reply can fill them.
 */
package evraro.couk.evraro.async.opiniones.opinar;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ProgressBar;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.opiniones.opinar.OpinarReserva2Activity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class OpinarReserva2Task extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.filtersTask";

    private Context context;
    private String resultJson;

    private Button btnContinuarOpinion;
    private ProgressBar pbLoadingContinuar;

    /**
     * Sent as id_precio_rc, and overwritten from the reply's opinion object when emp is 1.
     */
    private Integer idPrecio;
    private AlphaAnimation inAnimation;
    private AlphaAnimation outAnimation;

    // Post
    private Integer idEmpresa;
    private Integer idReserva;
    /**
     * Sent as id_user_rc, and overwritten from the reply in the same way as idPrecio.
     */
    private Integer idUser;
    private String comentario;
    private Integer puntuacion;


    /**
     * idPrecio and idUser are not constructor arguments; without their setters, String.valueOf
     * sends them as the text null.
     */
    public OpinarReserva2Task(Context context, Integer idEmpresa, Integer idReserva, String comentario, Integer puntuacion) {
        this.context = context;
        this.idEmpresa = idEmpresa;
        this.idReserva = idReserva;
        this.comentario = comentario;
        this.puntuacion = puntuacion;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        // A 150 ms fade-in; pbLoadingContinuar and btnContinuarOpinion must already be set, or
        // this throws NullPointerException.
        this.inAnimation = new AlphaAnimation(0f, 1f);
        this.inAnimation.setDuration(150);
        this.pbLoadingContinuar.setAnimation(inAnimation);
        this.btnContinuarOpinion.setVisibility(View.GONE);
        this.pbLoadingContinuar.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);

        // These defaults of 0 hold when the reply is null.
        Integer empOpinion = new Integer(0);
        Integer facebook = new Integer(0);
        Integer reserva = new Integer(0);

        try {

            if(this.resultJson != null) {

                JSONObject response = new JSONObject(this.resultJson);
                JSONObject array = response.getJSONObject("state");
                empOpinion = array.getInt("emp");
                facebook = array.getInt("facebook");

                // Only emp equal to 1 opens the next screen; equals compares the boxed values, so
                // any Integer holding 1 matches.
                if(empOpinion.equals(1)) {

                    JSONObject object = response.getJSONObject("opinion");
                    this.idPrecio = object.getInt("id_precio");
                    this.idUser = object.getInt("id_user");
                    // Read from the reply only and passed on as idEmpresaOpinion, not kept in a
                    // field.
                    Integer idEmpOpinion = object.getInt("id_emp_opinion");

                    Intent intent = new Intent(this.context, OpinarReserva2Activity.class);
                    // Allows launching from a context that is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if(this.idPrecio != null) intent.putExtra("idPrecio", this.idPrecio);
                    if(idEmpOpinion != null) intent.putExtra("idEmpresaOpinion", idEmpOpinion);
                    if(this.idEmpresa != null) intent.putExtra("idEmpresa", this.idEmpresa);
                    if(this.idReserva != null) intent.putExtra("idReserva", this.idReserva);
                    if(this.idUser != null) intent.putExtra("idUser", this.idUser);
                    // facebook comes from state.facebook and is passed on as facebookUser.
                    if(facebook != null) intent.putExtra("facebookUser", facebook);

                    ActivityOptions options = ActivityOptions.makeCustomAnimation(this.context, R.transition.left_in, R.transition.left_out);
                    try {
                        this.context.startActivity(intent, options.toBundle());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                }
            }

            // Reached for every parsed or null reply, so the button comes back whether or not the
            // next screen was opened.
            this.outAnimation = new AlphaAnimation(1f, 0f);
            this.outAnimation.setDuration(150);
            this.pbLoadingContinuar.setAnimation(this.outAnimation);
            this.pbLoadingContinuar.setVisibility(View.GONE);
            this.btnContinuarOpinion.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
            // On malformed JSON the controls are restored without the fade-out animation.
            this.pbLoadingContinuar.setVisibility(View.GONE);
            this.btnContinuarOpinion.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onBackgroundError(Exception e) {
    }

    @Override
    protected Void doInBackground(Void v) throws Exception {

        try {

            String scriptUrl = "https://" + MainActivity.SUBDOMAIN + "/json/json-reservasOpinionesRun.php";

            ArrayList<String[]> params = new ArrayList<>();
            params.add(new String[]{"id_empresa", String.valueOf(this.idEmpresa)});
            params.add(new String[]{"id_reserva", String.valueOf(this.idReserva)});
            params.add(new String[]{"puntuacion", String.valueOf(this.puntuacion)});
            params.add(new String[]{"id_precio_rc", String.valueOf(this.idPrecio)});
            // The comment passes through Functions.NormalizeString before sending; the other
            // values use String.valueOf.
            params.add(new String[]{"comentario", Functions.NormalizeString(this.comentario)});
            params.add(new String[]{"id_user_rc", String.valueOf(this.idUser)});

            this.resultJson = Functions.GetJSONInfo(scriptUrl, params);

        } catch (IOException e) {
            // resultJson is not assigned here, so onPostExecute only restores the button.
            e.printStackTrace();
        }

        return null;

    }

    public void setIdUser(Integer idUser) {
        this.idUser = idUser;
    }

    public void setIdPrecio(Integer idPrecio) {
        this.idPrecio = idPrecio;
    }

    public void setBtnContinuarOpinion(Button btnContinuarOpinion) {
        this.btnContinuarOpinion = btnContinuarOpinion;
    }

    public void setPbLoadingContinuar(ProgressBar pbLoadingContinuar) {
        this.pbLoadingContinuar = pbLoadingContinuar;
    }
}
