/*
 * Deletes one favourite of a user by posting id_user and id_favorito to the favourite-delete
 * endpoint. It then refreshes the list by running a favourites fetch with reload set, so the
 * favourites screen already open gets a new adapter instead of a new activity being started.
 */
package evraro.couk.evraro.async.menuUsuario.favoritos;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroFavoritosDeleteUsuarioTask extends AdvancedAsyncTask <Void, Void, Void> {
    private static final String TAG = "evraro.log.MResTask";
    private Context context;
    private String resultJson;
    private Integer idUser;
    private Integer idFavorito;

    public MyEvraroFavoritosDeleteUsuarioTask (Context context, Integer idUser, Integer idFavorito) {
        this.context = context;
        this.idUser = idUser;
        this.idFavorito = idFavorito;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The refresh runs whatever the reply was, and also after an IOException, because
        // resultJson is never checked here; it reuses the same context and user id.
        MyEvraroFavoritosUsuarioTask myEvraroFavoritosUsuarioTask = new MyEvraroFavoritosUsuarioTask(context,idUser);
        myEvraroFavoritosUsuarioTask.setReload(true);
        myEvraroFavoritosUsuarioTask.execute();

    }

    @Override
    protected Void doInBackground(Void params) throws Exception {

        try {
            String url = "https://"+MainActivity.SUBDOMAIN+"/json/json-usu-favoritoDelete.php";

            List<String[]> dataToSend = new ArrayList<String[]>();
            dataToSend.add(new String[]{"id_user", String.valueOf(idUser)});
            dataToSend.add(new String[]{"id_favorito", String.valueOf(idFavorito)});

            resultJson = Functions.GetJSONInfo(url, dataToSend);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }
}
