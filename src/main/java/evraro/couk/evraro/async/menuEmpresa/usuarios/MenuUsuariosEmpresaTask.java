/*
 * Fetches every user of a company and either opens the users list screen with them or, in remove
 * mode, refills an existing list adapter in place. doInBackground sends only the company id and
 * keeps the raw reply. onPostExecute builds a fresh list of UsuarioEmpresa from the reply's
 * "usuarios" array, then branches on remove. In remove mode, the caller must set the adapter
 * before execute, and the adapter's clear, addAll and notify calls are posted to the main looper.
 * Otherwise, MenuUsuariosEmpresaActivity is started with the user flag, the list, the company id
 * and the optional name as extras.
 */
package evraro.couk.evraro.async.menuEmpresa.usuarios;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.usuarios.MenuUsuariosEmpresaActivity;
import evraro.couk.evraro.adapters.listview.menuEmpresa.usuarios.MenuUsuariosEmpresaAdapter;
import evraro.couk.evraro.classes.UsuarioEmpresa;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuUsuariosEmpresaTask extends AdvancedAsyncTask<Void, Void, Void> {

    private static final String TAG = "evraro.log.MenuUsuTask";

    private Context context;

    private Integer idEmpresa;

    private String resultJson;

    /**
     * Rebuilt as a new list in each onPostExecute and then handed either to the adapter or to the
     * intent.
     */
    private ArrayList<UsuarioEmpresa> usuariosEmpresa;
    /**
     * False by default, which opens the list activity; true refreshes menuUsuariosEmpresaAdapter
     * instead.
     */
    private boolean remove;
    private MenuUsuariosEmpresaAdapter menuUsuariosEmpresaAdapter;
    private String nombre;

    public MenuUsuariosEmpresaTask(Context context, Integer idEmpresa){
        this.context = context;
        this.idEmpresa = idEmpresa;
        remove = false;
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Integer isUsuario = new Integer(0);

        usuariosEmpresa = new ArrayList<>();
        try {
            if(resultJson != null){
                JSONObject jsonObject = new JSONObject(resultJson);

                JSONObject jsonState = jsonObject.getJSONObject("state");

                // 1 means the company has users. Any other value leaves the list empty but still
                // reaches the branch below, so the adapter is cleared or the activity opens with
                // no users.
                Integer isUsuarios = jsonState.getInt("usuario");

                if(isUsuarios.equals(1)){
                    JSONArray jsonArray = jsonObject.getJSONArray("usuarios");
                    // Each array element wraps its user under a "usuario" key, as in
                    // [{"usuario":{...}}]. A missing field throws JSONException, which abandons
                    // the whole list and skips both branches.
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject aux = jsonArray.getJSONObject(i);

                        JSONObject usuario = aux.getJSONObject("usuario");

                        UsuarioEmpresa usuarioEmpresa = new UsuarioEmpresa();
                        usuarioEmpresa.setIdUsuario(usuario.getInt("id_usuario"));
                        usuarioEmpresa.setIdEmpresa(usuario.getInt("id_empresa"));
                        usuarioEmpresa.setMail(usuario.getString("mail"));
                        usuarioEmpresa.setCompleto(usuario.getInt("completo"));
                        usuarioEmpresa.setReservas(usuario.getInt("reservas"));
                        usuarioEmpresa.setSolicitudes(usuario.getInt("solicitudes"));
                        usuariosEmpresa.add(usuarioEmpresa);
                    }
                }

                if(remove){
                    // Posting to the main looper runs clear, addAll and notifyDataSetChanged
                    // together on the main thread. The adapter field must not be null at that
                    // point.
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            menuUsuariosEmpresaAdapter.clear();
                            menuUsuariosEmpresaAdapter.addAll(usuariosEmpresa);
                            menuUsuariosEmpresaAdapter.notifyDataSetChanged();
                        }
                    });
                }else {
                    Intent intent = new Intent(context, MenuUsuariosEmpresaActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (isUsuarios != null) {
                        // Carries the raw state value; for example, 0 for a company without users,
                        // alongside an empty list.
                        intent.putExtra("hayUsuarios", isUsuarios);
                    }
                    if (usuariosEmpresa != null) {
                        intent.putExtra("usuariosEmpresa", usuariosEmpresa);
                    }
                    if (idEmpresa != null) {
                        intent.putExtra("idEmpresa", idEmpresa);
                    }
                    if (nombre != null) {
                        intent.putExtra("nombre", nombre);
                    }

                    // Uses the same slide-in transition as the user detail screen.
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(context, R.transition.left_in, R.transition.left_out).toBundle();
                    try {
                        context.startActivity(intent, bndlanimation);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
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
    protected Void doInBackground(Void aVoid) throws Exception {
        try {

            String SUBDOMAIN_EMPRESA = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-usuarios.php";

            ArrayList<String[]> parameters = new ArrayList<>();
            // Only the company id is sent; the reply lists all of that company's users at once.
            parameters.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});

            resultJson = Functions.GetJSONInfo(SUBDOMAIN_EMPRESA,parameters);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    public void setMenuUsuariosEmpresaAdapter(MenuUsuariosEmpresaAdapter menuUsuariosEmpresaAdapter) {
        this.menuUsuariosEmpresaAdapter = menuUsuariosEmpresaAdapter;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
