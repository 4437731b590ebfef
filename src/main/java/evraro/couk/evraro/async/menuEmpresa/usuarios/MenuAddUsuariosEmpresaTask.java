/*
 * Adds a user to a company by sending the company id, a mail address and three permission flags to
 * the server's add-user endpoint. While the request runs, a button is swapped for a progress bar.
 * Callers construct the task with a context and a company id. Before executing, they must call the
 * setters for the mail, the flags, the button and the progress bar, because onPreExecute and
 * onPostExecute use both views directly. doInBackground stores the raw reply in resultJson.
 * onPostExecute parses the reply's state, and when it is 1 it closes the users list screen and
 * shows a toast.
 */
package evraro.couk.evraro.async.menuEmpresa.usuarios;

import android.content.Context;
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
import evraro.couk.evraro.activities.menuEmpresa.usuarios.MenuUsuariosEmpresaActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuAddUsuariosEmpresaTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.MenuUsuTask";

    private Context context;

    private Integer idEmpresa;
    private String mail;
    /**
     * Permission flags are sent as decimal text. A flag whose setter was never called is sent as
     * the word "null", since String.valueOf on a null reference returns that word.
     */
    private Integer completo;
    private Integer solicitudes;
    private Integer reservas;

    private String resultJson;
    private Button btnNuevoUsuarioEmpresa;
    private ProgressBar pbLoadingUsuario;
    private AlphaAnimation inAnimation;
    private AlphaAnimation outAnimation;

    public MenuAddUsuariosEmpresaTask(Context context, Integer idEmpresa){
        this.context = context;
        this.idEmpresa = idEmpresa;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Fades the progress bar in over 150 ms. Hiding the button below keeps a second add from
        // being started while this one is running.
        inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(150);
        pbLoadingUsuario.setAnimation(inAnimation);

        btnNuevoUsuarioEmpresa.setVisibility(View.GONE);
        pbLoadingUsuario.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);


        try {
            // resultJson stays null when GetJSONInfo threw an IOException, so a failed request
            // skips parsing and only restores the views in finally.
            if(resultJson != null){
                JSONObject jsonState = new JSONObject(resultJson);
                // getInt throws JSONException when "state" is missing or not numeric, and the
                // catch below handles it. Any state other than 1 changes nothing on screen except
                // the view swap.
                Integer added = jsonState.getInt("state");

                if(added.equals(1)){
                    // Closes the list activity through its static instance reference, which must
                    // be set when this runs.
                    MenuUsuariosEmpresaActivity.menuUsuariosEmpresaActivity.finish();

                    Toast.makeText(context,context.getString(R.string.Usuario_anadido),Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, JSON errors included, so the button always comes back and the
            // progress bar fades out over 150 ms.
            outAnimation = new AlphaAnimation(1f, 0f);
            outAnimation.setDuration(150);
            pbLoadingUsuario.setAnimation(outAnimation);
            pbLoadingUsuario.setVisibility(View.GONE);
            btnNuevoUsuarioEmpresa.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {

        try {
            String SUBDOMAIN_EMP = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-addUser.php";

            ArrayList<String[]> parameters = new ArrayList<String[]>();
            parameters.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});
            parameters.add(new String[]{"mail", String.valueOf(mail)});
            parameters.add(new String[]{"completo", String.valueOf(completo)});
            parameters.add(new String[]{"solicitudes", String.valueOf(solicitudes)});
            parameters.add(new String[]{"reservas", String.valueOf(reservas)});

            // Only IOException is caught here; any other exception leaves doInBackground through
            // its throws clause.
            resultJson = Functions.GetJSONInfo(SUBDOMAIN_EMP, parameters);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setCompleto(Integer completo){this.completo = completo;}

    public void setSolicitudes(Integer solicitudes) {
        this.solicitudes = solicitudes;
    }

    public void setReservas(Integer reservas) {
        this.reservas = reservas;
    }

    public void setBtnNuevoUsuarioEmpresa(Button btnNuevoUsuarioEmpresa) {
        this.btnNuevoUsuarioEmpresa = btnNuevoUsuarioEmpresa;
    }

    public void setPbLoadingUsuario(ProgressBar pbLoadingUsuario) {
        this.pbLoadingUsuario = pbLoadingUsuario;
    }
}
