/*
 * Fetches what a company contact form needs and opens that form. doInBackground sends the company
 * id, user id and listado value to the contact endpoint and keeps the raw reply in resultJson.
 * onPostExecute then parses that reply into an optional Usuario, a list of SectorContactar entries
 * and a comment, and starts EmpresaContactarActivity with them as extras. setIdUsuario and
 * setListado must be called before the task runs, because the request reads those fields. If no
 * reply arrives or any expected key is missing, no screen is opened.
 */
package evraro.couk.evraro.async.empresa.contactar;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.empresa.contactar.EmpresaContactarActivity;
import evraro.couk.evraro.classes.SectorContactar;
import evraro.couk.evraro.classes.Usuario;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class ContactarEmpresaTask extends AdvancedAsyncTask<Void, Void, Void> {

    private static final String            TAG = "evraro.log.ContactTask";
    private Context               context;
    private String                resultJson;
    private Integer               idEmpresa;
    private Integer               idUsuario;
    private Integer               listado;
    private ArrayList<SectorContactar> sectores;
    private Usuario               usuario;
    private String                nombreEmpresa;
    private String                comentario;

    public ContactarEmpresaTask(Context context, Integer idEmpresa, String nombreEmpresa) {
        this.context       = context;
        this.idEmpresa     = idEmpresa;
        // Both fields start at 0, so a task run without setIdUsuario or setListado sends id_user=0
        // and listado=0. For example, new ContactarEmpresaTask(ctx, 12, name) alone posts
        // id_empresa=12, id_user=0, listado=0.
        this.idUsuario     = this.listado = 0;
        this.nombreEmpresa = nombreEmpresa;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(Void v) {

        JSONArray sectorContactar;

        sectores = new ArrayList<>();
        usuario = new Usuario();

        String           decodedJson = new String();
        Integer          idUsuario   = new Integer(0);

        try {
            if (resultJson != null) {
                JSONObject s = new JSONObject(resultJson);
                // The state object holds three integer flags. getInt throws JSONException when any
                // of them is missing, which stops the whole method before the activity is started.
                JSONObject state = s.getJSONObject("state");

                Integer user = state.getInt("user");
                Integer hijas = state.getInt("hijas");
                Integer lista  = state.getInt("listado");

                // Only a user flag of 1 fills usuario; otherwise the empty Usuario created above
                // is still passed on as the extra.
                if (user == 1) {
                    JSONObject u = s.getJSONObject("user");
                    usuario.setIdUser(u.getInt("id_user"));
                    usuario.setMail(u.getString("mail"));
                    usuario.setNombre(u.getString("nombre"));
                    usuario.setTelefono(u.getString("telefono"));
                }

                if (hijas == 1) {
                    sectorContactar = s.getJSONArray("sectores");

                    for (int i = 0; i < sectorContactar.length(); i++) {
                        // Each array element wraps its data in a nested "sector" object. Every one
                        // needs desc_sector, id_empresa_hija and nombre_empresa, or parsing stops
                        // at the first missing key.
                        JSONObject jsonObject = sectorContactar.getJSONObject(i).getJSONObject("sector");
                        SectorContactar sectorContactarModel = new SectorContactar();
                        sectorContactarModel.setDescSector(jsonObject.getString("desc_sector"));
                        sectorContactarModel.setId_empresa_hija(jsonObject.getInt("id_empresa_hija"));
                        sectorContactarModel.setNombreEmpresa(jsonObject.getString("nombre_empresa"));
                        sectores.add(sectorContactarModel);

                    }
                }

                String comentario = s.getString("comentario");

                Intent intent = new Intent(context, EmpresaContactarActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (sectores != null) {
                    intent.putExtra("sectores", sectores);
                }

                if (usuario != null) {
                    intent.putExtra("usuario", usuario);
                }

                if (comentario != null) {
                    intent.putExtra("comentario", comentario);
                }


                if (nombreEmpresa != null) {
                    intent.putExtra("nombreEmpresa", nombreEmpresa);
                }

                if (idEmpresa != null) {
                    intent.putExtra("idEmpresa", idEmpresa);
                }

                // The listado extra comes from the server's state object, not from the listado
                // field that was sent in the request.
                if (lista != null) {
                    intent.putExtra("listado", lista);
                }

                ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);

                try {
                    // An IllegalArgumentException from startActivity is only logged, so no screen
                    // opens and the caller is not told.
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

    @Override
    protected Void doInBackground(Void v) throws Exception {
        try {
            String url = "https://"+MainActivity.SUBDOMAIN+"/json/json-contactar.php";

            List<String[]> params = new ArrayList<String[]>();
            params.add(new String[] {"id_empresa", String.valueOf(idEmpresa)});
            params.add(new String[] {"id_user", String.valueOf(idUsuario)});
            params.add(new String[]{"listado", String.valueOf(listado)});

            // resultJson stays null when GetJSONInfo throws IOException, and onPostExecute then
            // does nothing.
            resultJson = Functions.GetJSONInfo(url, params);

        }
        catch (IOException e) { e.printStackTrace(); }
        return null;
    }

    public void setIdUsuario(Integer idUsuario) {
        this.idUsuario = idUsuario;
    }

    public void setListado(Integer listado) {
        this.listado = listado;
    }

}
