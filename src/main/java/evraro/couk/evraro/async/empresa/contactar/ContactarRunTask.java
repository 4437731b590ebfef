/*
 * Submits a filled-in contact form and, when the server matches it to other companies, opens the
 * multi-company contact screen. The caller builds a Contactar with the form values, sets the send
 * button and progress bar, then runs the task; onPreExecute swaps the button for the spinner.
 * doInBackground posts the form fields to the contact endpoint and keeps the reply in resultJson.
 * onPostExecute parses a result object. With state 1 it collects an Empresa list and a request id
 * and starts EmpresaContactarMultiActivity. For any state it fades the spinner out and shows the
 * button again.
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
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.empresa.contactar.EmpresaContactarActivity;
import evraro.couk.evraro.activities.empresa.contactar.EmpresaContactarMultiActivity;
import evraro.couk.evraro.classes.Contactar;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class ContactarRunTask extends AdvancedAsyncTask<Void, Void, Void> {

    private static final String               TAG = "evraro.log.conRunTask";
    private EmpresaContactarActivity empresaContactarActivity;
    private AlphaAnimation outAnimation;


    private Button                  btnEnviarSolicitud;
    private Context                 context;
    private Contactar               contactar;
    private ProgressBar             pbLoadingContactar;
    private AlphaAnimation          inAnimation;
    private ArrayList<Empresa>      empresas;
    private String                  resultJson;


    /**
     * contactar is read in doInBackground and passed on unchanged as an extra, so it must be set
     * and fully filled before the task runs.
     */
    public ContactarRunTask(Context context, Contactar contactar) {
        this.context   = context;
        this.contactar = contactar;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(150);
        // The spinner fades in over 150 ms while the button is removed from the layout, so it
        // cannot be tapped again until onPostExecute restores it.
        pbLoadingContactar.setAnimation(inAnimation);
        btnEnviarSolicitud.setVisibility(View.GONE);
        pbLoadingContactar.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onPostExecute(Void v) {

        super.onPostExecute(v);
        empresas = new ArrayList<>();

        Integer idSolicitud = new Integer(0);

        JSONArray     coincidencias;

        try {
            if (resultJson != null) {
                Log.v(TAG, resultJson);

                JSONObject s = new JSONObject(resultJson);
                JSONObject result = s.getJSONObject("result");

                Integer state = result.getInt("state");

                // Only state 1 launches the next screen. Any other value goes straight to
                // restoring the button; for example, state 0 leaves the user on the current form.
                if(state == 1){
                    coincidencias = result.getJSONArray("empresas");

                    for (int i = 0; i < coincidencias.length(); i++) {

                        JSONObject j = coincidencias.getJSONObject(i);

                        // Each element wraps the company in an "empresa" object that must hold
                        // id_empresa, foto_principal and nombre. A missing key throws and stops
                        // the whole method, with the spinner still showing.
                        JSONObject jsonObject     = (JSONObject) j.getJSONObject("empresa");
                        Empresa    empresaModel   = new Empresa();
                        empresaModel.setIdEmpresa(jsonObject.getInt("id_empresa"));
                        empresaModel.setFotoPrincipal(jsonObject.getString("foto_principal"));
                        empresaModel.setNombre(jsonObject.getString("nombre"));
                        empresas.add(empresaModel);

                    }

                    JSONObject c = result.getJSONObject("contactar");
                    // The request id comes from a "contactar" object beside the list and replaces
                    // the 0 set above.
                    idSolicitud = c.getInt("id_solicitud");

                Intent    intent  = new Intent(context, EmpresaContactarMultiActivity.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (empresas != null) {
                    intent.putExtra("empresas", empresas);
                }
                if (contactar != null) {
                    intent.putExtra("contactar", contactar);
                }

                if (idSolicitud != null) {
                    intent.putExtra("idSolicitud", idSolicitud);
                }

                ActivityOptions optionsActivity = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);

                try {
                    context.startActivity(intent, optionsActivity.toBundle());
                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
                }

                // This block sits outside the state check, so it runs after any successfully
                // parsed reply, whatever its state.
                outAnimation = new AlphaAnimation(1f, 0f);
                outAnimation.setDuration(150);

                pbLoadingContactar.setAnimation(outAnimation);
                pbLoadingContactar.setVisibility(View.GONE);
                btnEnviarSolicitud.setVisibility(View.VISIBLE);

            } else {
                // A null reply, as after an IOException in doInBackground, restores the button
                // without the fade.
                pbLoadingContactar.setVisibility(View.GONE);
                btnEnviarSolicitud.setVisibility(View.VISIBLE);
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
            String url = "https://"+ MainActivity.SUBDOMAIN+"/json/json-contactarRun.php";

            List<String[]> params = new ArrayList<String[]>();
            params.add(new String[] {"id_empresa", String.valueOf(contactar.getIdEmpresa())});
            params.add(new String[] {"Mail", contactar.getEmail()});

            // NFC normalization turns decomposed accents into single characters, so an e followed
            // by a combining acute accent is sent as one é. Comentario and Nombre must not be
            // null: Normalizer.normalize throws NullPointerException on null, and the IOException
            // catch does not handle it.
            params.add(new String[]{"Comentario", Normalizer.normalize(contactar.getComentario(), Normalizer.Form.NFC)});
            params.add(new String[]{"Telefono", contactar.getTelefono()});
            params.add(new String[]{"Nombre", Normalizer.normalize(contactar.getNombre(), Normalizer.Form.NFC)});
            // Numeric fields are sent as decimal strings; for example, 4 persons becomes "4".
            params.add(new String[]{"Personas", String.valueOf(contactar.getNumPersonas())});
            params.add(new String[]{"Fecha", contactar.getFecha()});
            params.add(new String[]{"listado", String.valueOf(contactar.getListado())});


            resultJson = Functions.GetJSONInfo(url, params);

        } catch (IOException e) { e.printStackTrace(); }
        return null;
    }

    public void setEmpresaContactarActivity(EmpresaContactarActivity empresaContactarActivity) {
        this.empresaContactarActivity = empresaContactarActivity;
    }

    public void setBtnEnviarSolicitud(Button btnEnviarSolicitud) {
        this.btnEnviarSolicitud = btnEnviarSolicitud;
    }

    public void setPbLoadingContactar(ProgressBar pbLoadingContactar) {
        this.pbLoadingContactar = pbLoadingContactar;
    }
}
