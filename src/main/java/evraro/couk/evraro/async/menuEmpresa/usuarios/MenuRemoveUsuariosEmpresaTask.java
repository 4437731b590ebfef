/*
 * Deletes a company user through the remove-user endpoint, then reloads that company's users into
 * the shared list adapter. isListado selects the follow-up. When it is false, the default, the
 * user detail screen is finished first and then the list is refreshed. When it is true, only the
 * refresh runs. The refresh reads the company id from EvraroCookies and runs a
 * MenuUsuariosEmpresaTask in remove mode, which refills the adapter in place instead of opening a
 * screen.
 */
package evraro.couk.evraro.async.menuEmpresa.usuarios;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.activities.menuEmpresa.usuarios.MenuUsuarioShowEmpresaActivity;
import evraro.couk.evraro.adapters.listview.menuEmpresa.usuarios.MenuUsuariosEmpresaAdapter;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuRemoveUsuariosEmpresaTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.MenuUsuTask";

    private Context context;

    private Integer idUsuario;
    private Boolean isListado;

    private String resultJson;

    public MenuRemoveUsuariosEmpresaTask(Context context, Integer id_usuario){
        this.context = context;
        this.idUsuario = id_usuario;
        // Defaults to the detail-screen path; calling setListado(true) switches to the
        // refresh-only path.
        isListado = false;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(isListado){
            EvraroCookies evraroCookies = new EvraroCookies();
            evraroCookies.setValues(context);
            // An empty company id in the cookies skips the refresh. A non-numeric id makes
            // Integer.parseInt throw NumberFormatException.
            if(!evraroCookies.getId_empresa().equals("")){
                MenuUsuariosEmpresaTask menuUsuToEdit = new MenuUsuariosEmpresaTask(context,Integer.parseInt(evraroCookies.getId_empresa()));
                // Remove mode makes the follow-up task clear and refill the given adapter rather
                // than start the users activity again.
                menuUsuToEdit.setRemove(true);
                menuUsuToEdit.setMenuUsuariosEmpresaAdapter(MenuUsuariosEmpresaAdapter.menuUsuariosEmpresaAdapter);
                menuUsuToEdit.execute();
            }
        }else {
            // The detail screen is closed before the refresh starts, so the user lands back on the
            // list that the follow-up task refills.
            MenuUsuarioShowEmpresaActivity.menuUsuarioShowEmpresaActivity.finish();

            EvraroCookies evraroCookies = new EvraroCookies();
            evraroCookies.setValues(context);
            if(!evraroCookies.getId_empresa().equals("")){
                MenuUsuariosEmpresaTask menuUsuToEdit = new MenuUsuariosEmpresaTask(context,Integer.parseInt(evraroCookies.getId_empresa()));
                menuUsuToEdit.setRemove(true);
                menuUsuToEdit.setMenuUsuariosEmpresaAdapter(MenuUsuariosEmpresaAdapter.menuUsuariosEmpresaAdapter);
                menuUsuToEdit.execute();
            }
        }

    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {

        try {
            String SUBDOMAIN_EMP = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-removeUser.php";


            ArrayList<String[]> parameters = new ArrayList<String[]>();

            // Only the user id is sent; the company id is not part of this request.
            parameters.add(new String[]{"id_user", String.valueOf(idUsuario)});

            resultJson = Functions.GetJSONInfo(SUBDOMAIN_EMP,parameters);

        } catch (IOException e) {
            e.printStackTrace();
        }



        return null;
    }

    public void setListado(Boolean listado) {
        isListado = listado;
    }
}
