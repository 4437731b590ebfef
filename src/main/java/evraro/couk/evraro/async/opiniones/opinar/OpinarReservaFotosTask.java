/*
 * Sends the rating part of a booking review (price, risk, attention and whether the user would
 * repeat it) and then opens OpinarReservaFotosActivity for the photo step. onPreExecute hides the
 * continue button behind a fading-in progress bar, doInBackground posts the ratings and keeps the
 * raw reply, and onPostExecute opens the next screen and restores the button. The reply body is
 * never parsed: any non-null response counts as success. The button and progress bar must be set
 * through their setters before execution, and idPrecio, idUser and facebookUser are only forwarded
 * to the next screen, never sent.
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

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.opiniones.opinar.OpinarReservaFotosActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class OpinarReservaFotosTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.filtersTask";

    private Context context;
    private String resultJson;

    private Button btnContinuarOpinion;
    private ProgressBar pbLoadingContinuar;

    private Integer idPrecio;
    private AlphaAnimation inAnimation;
    private AlphaAnimation outAnimation;

    // Params
    private Integer idEmpresa;
    private Integer idReserva;
    private Integer idUser;
    private Integer facebookUser;
    private Integer puntuacionPrecio;
    private Integer puntuacionAdrenalina;
    private Integer puntuacionAtencion;
    private Integer repetiria;
    private Integer idEmpOpinion;

    /**
     * The constructor holds everything that is posted; the values from the setters are only used
     * as extras for the next activity.
     */
    public OpinarReservaFotosTask(Context context, Integer idEmpresa, Integer idReserva, Integer idEmpOpinion, Integer repetiria, Integer puntuacionAtencion, Integer puntuacionAdrenalina, Integer puntuacionPrecio) {
        this.context = context;
        this.idEmpresa = idEmpresa;
        this.idReserva = idReserva;
        this.idEmpOpinion = idEmpOpinion;
        this.repetiria = repetiria;
        this.puntuacionAtencion = puntuacionAtencion;
        this.puntuacionAdrenalina = puntuacionAdrenalina;
        this.puntuacionPrecio = puntuacionPrecio;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        // Fades the progress bar in over 150 ms and hides the continue button until onPostExecute
        // runs, so the ratings cannot be sent twice at once.
        this.inAnimation = new AlphaAnimation(0f, 1f);
        this.inAnimation.setDuration(150);
        this.pbLoadingContinuar.setAnimation(inAnimation);
        this.btnContinuarOpinion.setVisibility(View.GONE);
        this.pbLoadingContinuar.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);

        // A null reply means the request threw IOException. The button comes back at once without
        // the fade-out, and no screen opens, so the user can try again.
        if (this.resultJson == null) {
            this.pbLoadingContinuar.setVisibility(View.GONE);
            this.btnContinuarOpinion.setVisibility(View.VISIBLE);
            return;
        }

        // The content of the reply is not checked; any body, even an error message from the
        // server, leads to the photo step.
        Intent intent = new Intent(this.context, OpinarReservaFotosActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Each extra is added only when non-null, so the activity must handle missing keys for
        // values whose setters were never called.
        if(this.idPrecio != null) intent.putExtra("idPrecio", this.idPrecio);
        if(this.idEmpOpinion != null) intent.putExtra("idEmpOpinion", this.idEmpOpinion);
        if(this.idEmpresa != null) intent.putExtra("idEmpresa", this.idEmpresa);
        if(this.idReserva != null) intent.putExtra("idReserva", this.idReserva);
        if(this.idUser != null) intent.putExtra("idUser", this.idUser);
        if(this.facebookUser != null) intent.putExtra("facebookUser", this.facebookUser);

        ActivityOptions options = ActivityOptions.makeCustomAnimation(this.context, R.transition.left_in, R.transition.left_out);
        try {
            this.context.startActivity(intent, options.toBundle());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Runs after the startActivity attempt, even when it threw IllegalArgumentException, so
        // the button is always usable again on this path.
        this.outAnimation = new AlphaAnimation(1f, 0f);
        this.outAnimation.setDuration(150);
        this.pbLoadingContinuar.setAnimation(this.outAnimation);
        this.pbLoadingContinuar.setVisibility(View.GONE);
        this.btnContinuarOpinion.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onBackgroundError(Exception e) {
    }

    @Override
    protected Void doInBackground(Void v) throws Exception {

        try {

            String scriptUrl = "https://" + MainActivity.SUBDOMAIN + "/json/json-reservasOpinionesFotos.php";

            ArrayList<String[]> params = new ArrayList<>();
            params.add(new String[]{"id_empresa", String.valueOf(this.idEmpresa)});
            params.add(new String[]{"id_reserva", String.valueOf(this.idReserva)});
            // The server field names differ from the field names: puntuacionPrecio is sent as
            // precio, puntuacionAdrenalina as riesgo, puntuacionAtencion as atencion and repetiria
            // as repetir.
            params.add(new String[]{"precio", String.valueOf(this.puntuacionPrecio)});
            params.add(new String[]{"riesgo", String.valueOf(this.puntuacionAdrenalina)});
            params.add(new String[]{"atencion", String.valueOf(this.puntuacionAtencion)});
            params.add(new String[]{"repetir", String.valueOf(this.repetiria)});
            params.add(new String[]{"id_emp_opinion", String.valueOf(this.idEmpOpinion)});

            this.resultJson = Functions.GetJSONInfo(scriptUrl, params);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    public void setFacebookUser(Integer facebookUser) {
        this.facebookUser = facebookUser;
    }

    public void setIdPrecio(Integer idPrecio) {
        this.idPrecio = idPrecio;
    }

    public void setIdUser(Integer idUser) {
        this.idUser = idUser;
    }

    public void setBtnContinuarOpinion(Button btnContinuarOpinion) {
        this.btnContinuarOpinion = btnContinuarOpinion;
    }

    public void setPbLoadingContinuar(ProgressBar pbLoadingContinuar) {
        this.pbLoadingContinuar = pbLoadingContinuar;
    }
}
