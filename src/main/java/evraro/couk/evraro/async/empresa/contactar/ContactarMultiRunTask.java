/*
 * Sends a follow-up request for an existing multi-company contact request, then opens the main
 * screen filtered to a sector. The four view setters must be called before the task runs, because
 * onPreExecute hides both send buttons and shows both progress bars straight away. doInBackground
 * posts the company id, request id and continuar=0, and keeps the reply in resultJson.
 * onPostExecute reads result.id_sector, wraps it in a Find and starts MainActivity with it and an
 * inspireLink flag, then brings the buttons back.
 */
package evraro.couk.evraro.async.empresa.contactar;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class ContactarMultiRunTask extends AdvancedAsyncTask<Void, Void, Void> {

    private static final String               TAG = "evraro.log.conRunTask";
    private AlphaAnimation outAnimation;
    private Button                  btnEnviarSolicitudTop;
    private Button                  btnEnviarSolicitudBottom;
    private Context                 context;
    private ProgressBar             pbLoadingContactarTop;
    private ProgressBar             pbLoadingContactarBottom;
    private String                  resultJson;
    private AlphaAnimation          inAnimation;
    private Integer                 idEmpresa;
    private Integer                 idSolicitud;


    public ContactarMultiRunTask(Context context, Integer idEmpresa, Integer idSolicitud) {
        this.context   = context;
        this.idEmpresa = idEmpresa;
        this.idSolicitud = idSolicitud;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        // One 150 ms fade from transparent to opaque is shared by both progress bars, so they
        // appear together.
        inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(150);
        pbLoadingContactarTop.setAnimation(inAnimation);
        pbLoadingContactarBottom.setAnimation(inAnimation);

        btnEnviarSolicitudTop.setVisibility(View.GONE);
        btnEnviarSolicitudBottom.setVisibility(View.GONE);

        pbLoadingContactarTop.setVisibility(View.VISIBLE);
        pbLoadingContactarBottom.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onPostExecute(Void v) {

        super.onPostExecute(v);
        // Starts at 0 but is only used after getInt has replaced it with the server's id_sector.
        Integer idSector          = new Integer(0);

        try {
            if (resultJson != null) {
                // Verbose log of the raw reply, visible in logcat.
                Log.v(TAG, resultJson);

                JSONObject result    = new JSONObject(resultJson);
                JSONObject idSec     = result.getJSONObject("result");
                // The reply must have a "result" object with an integer id_sector. Otherwise
                // JSONException jumps to the catch, which only logs, so the buttons stay hidden
                // and the progress bars keep showing.
                idSector = idSec.getInt("id_sector");

                Find find = new Find();
                find.setIdSector(idSector);


                Intent    intent  = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("find", find);
                // inspireLink=true travels to MainActivity alongside the Find extra.
                intent.putExtra("inspireLink", true);

                // zoom_in and zoom_out are the enter and exit animations; the bundle from toBundle
                // carries them into startActivity.
                ActivityOptions optionsActivity = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);

                try {
                    context.startActivity(intent, optionsActivity.toBundle());
                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                }

                // After the launch, the progress bars fade out over 150 ms and both buttons
                // return, undoing what onPreExecute set.
                outAnimation = new AlphaAnimation(1f, 0f);
                outAnimation.setDuration(150);
                pbLoadingContactarTop.setAnimation(outAnimation);
                pbLoadingContactarBottom.setAnimation(outAnimation);

                btnEnviarSolicitudTop.setVisibility(View.VISIBLE);
                btnEnviarSolicitudBottom.setVisibility(View.VISIBLE);

                pbLoadingContactarTop.setVisibility(View.GONE);
                pbLoadingContactarBottom.setVisibility(View.GONE);


            } else {
                // With no reply, for example after an IOException in doInBackground, the views are
                // reset without the fade and no screen is opened.
                btnEnviarSolicitudTop.setVisibility(View.VISIBLE);
                btnEnviarSolicitudBottom.setVisibility(View.VISIBLE);

                pbLoadingContactarTop.setVisibility(View.GONE);
                pbLoadingContactarBottom.setVisibility(View.GONE);
            }
        }
        catch (JSONException e) { e.printStackTrace(); }
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    @Override
    protected Void doInBackground(Void v) throws Exception {
        try {
            String url = "https://"+ MainActivity.SUBDOMAIN+"/json/json-contactarMultiRun.php";

            List<String[]> params = new ArrayList<String[]>();
            params.add(new String[] {"id_empresa", String.valueOf(idEmpresa)});
            params.add(new String[] {"id_solicitud", String.valueOf(idSolicitud)});
            // continuar is fixed at 0 in every request this task sends.
            params.add(new String[]{"continuar", String.valueOf(0)});


            // resultJson stays null if GetJSONInfo throws IOException, which sends onPostExecute
            // into its else branch.
            resultJson = Functions.GetJSONInfo(url, params);

        } catch (IOException e) { e.printStackTrace(); }
        return null;
    }

    public void setBtnEnviarSolicitudTop(Button btnEnviarSolicitudTop) {
        this.btnEnviarSolicitudTop = btnEnviarSolicitudTop;
    }

    public void setBtnEnviarSolicitudBottom(Button btnEnviarSolicitudBottom) {
        this.btnEnviarSolicitudBottom = btnEnviarSolicitudBottom;
    }

    public void setPbLoadingContactarTop(ProgressBar pbLoadingContactarTop) {
        this.pbLoadingContactarTop = pbLoadingContactarTop;
    }

    public void setPbLoadingContactarBottom(ProgressBar pbLoadingContactarBottom) {
        this.pbLoadingContactarBottom = pbLoadingContactarBottom;
    }
}
