/*
 * Fetches a user's favourite prices from the favourites endpoint and turns the JSON reply into a
 * list of Precio objects. doInBackground only stores the raw reply. onPostExecute parses it and
 * then branches on reload. With reload set, it swaps a new adapter into the static list view of
 * the favourites activity. Without it, it starts that activity with the list, a found flag and the
 * user id as extras. The delete task uses the reload path to refresh an open screen after removing
 * an item.
 */
package evraro.couk.evraro.async.menuUsuario.favoritos;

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
import evraro.couk.evraro.activities.menuUsuario.favoritos.MyEvraroFavoritosUsuarioActivity;
import evraro.couk.evraro.adapters.listview.menuUsuario.favoritos.MyEvraroFavoritosUsuarioAdapter;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroFavoritosUsuarioTask extends AdvancedAsyncTask <Void, Void, Void> {
    private static final String TAG = "evraro.log.MResTask";
    private Context context;
    private String resultJson;
    private Integer idUser;
    private ArrayList<Precio> favoritos;
    /**
     * Set to false in the constructor, so a plain execute opens the activity; setReload(true) must
     * be called before execute to refresh in place instead.
     */
    private Boolean reload;

    public MyEvraroFavoritosUsuarioTask (Context context, Integer idUser) {
        this.context = context;
        this.idUser = idUser;
        this.reload = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Rebuilt on every run, so it is empty rather than null when the reply is null or reports
        // no favourites.
        this.favoritos = new ArrayList<Precio>();

        // Stays 0 unless the state object of the reply gives another value.
        Integer hayFavoritos = new Integer(0);

        try {

            if(resultJson != null) {

                JSONObject jsonResponse = new JSONObject(resultJson);

                JSONObject jsonState  = jsonResponse.getJSONObject("state");
                // The server flag decides whether the favoritos array is read, not the array's
                // length; for example, a flag of 0 leaves the list empty even if an array is
                // present.
                hayFavoritos = jsonState.getInt("favoritos");

                if(hayFavoritos.equals(1)) {
                    JSONArray jsonFav = jsonResponse.getJSONArray("favoritos");
                    int length  = jsonFav.length();

                    for (int i = 0; i < length; i++) {
                        JSONObject jsonVal = jsonFav.getJSONObject(i);
                        // Each array element wraps its fields in a favorito object, as in
                        // [{"favorito":{...}}].
                        JSONObject data = jsonVal.getJSONObject("favorito");

                        Precio precio = new Precio();

                        precio.setIdPrecio(data.getInt("id_precio"));
                        precio.setFotoPrincipal(data.getString("fotoPrincipal"));

                        JSONArray jsonImages = data.getJSONArray("images");

                        // images and imagesDesc are parallel arrays of equal length: index x of
                        // each comes from the same element, so a picture and its description stay
                        // paired.
                        String images[] = new String[jsonImages.length()];
                        String imagesDesc[] = new String[jsonImages.length()];

                        for(int x=0; x < jsonImages.length(); x++){
                            JSONObject imagesData = jsonImages.getJSONObject(x);
                            images[x] = imagesData.getString("img");
                            imagesDesc[x] = imagesData.getString("desc");
                        }
                        precio.setImagenes(images);
                        precio.setImagenesDesc(imagesDesc);
                        precio.setPrecioAntes(data.getDouble("precio_descuento"));
                        precio.setPrecio(data.getDouble("precio"));
                        precio.setPersonaTxt(data.getString("unitario"));
                        // num_fotos is stored as the server gives it and is not compared with the
                        // length of the images array.
                        precio.setNumImagenes(data.getInt("num_fotos"));
                        precio.setIdFavorito(data.getInt("id_favorito"));
                        precio.setDiaCaducidad(data.getInt("dia_cad"));
                        precio.setValid_pd(data.getInt("valid_pd"));
                        precio.setOferta_pd(data.getInt("oferta_pd"));
                        precio.setTituloPrecio(data.getString("titulo_pre"));
                        precio.setDescSector(data.getString("sector_desc"));
                        precio.setDescRegion(data.getString("region_desc"));
                        precio.setNumOpiniones(data.getInt("num_opiniones"));
                        precio.setValoracion_txt(data.getString("valoracion"));
                        precio.setPuntuacion(data.getInt("puntuacion"));
                        // Every entry is marked as a favourite because it comes from the
                        // favourites list.
                        precio.setFavorito(1);
                        precio.setUltimaCompra(data.getString("ultima_reserva"));
                        precio.setDiasUltCompra(data.getInt("dias_ult_reserva"));

                        favoritos.add(precio);
                    }
                }

                if(reload){
                    MyEvraroFavoritosUsuarioAdapter myEvraroFavoritosUsuarioAdapter = new MyEvraroFavoritosUsuarioAdapter(context, favoritos);
                    myEvraroFavoritosUsuarioAdapter.setIdUser(idUser);
                    // Writes to a static list view held by the activity class, so this path needs
                    // that activity to exist already.
                    MyEvraroFavoritosUsuarioActivity.lvFavoritosUsuario.setAdapter(myEvraroFavoritosUsuarioAdapter);
                }else {

                    Intent i = new Intent(context, MyEvraroFavoritosUsuarioActivity.class);
                    // NEW_TASK lets startActivity work when context is not an Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (favoritos != null) {
                        // The ArrayList goes in as a Serializable extra, so every Precio in it
                        // must be serializable when the intent is delivered.
                        i.putExtra("favoritos", favoritos);
                    }

                    if (hayFavoritos != null) {
                        i.putExtra("hayFavoritos", hayFavoritos);
                    }

                    if (idUser != null) {
                        i.putExtra("idUser", idUser);
                    }

                    ActivityOptions options =
                            ActivityOptions.makeCustomAnimation(context, R.transition.left_in, R.transition.left_out);
                    try{
                        context.startActivity(i, options.toBundle());
                    }catch (IllegalArgumentException iale){
                        iale.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            // A missing or mistyped key in any item aborts the whole run: neither the adapter swap
            // nor the activity start is reached, so nothing parsed is shown.
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void params) throws Exception {

        try {
            String url = "https://"+MainActivity.SUBDOMAIN+"/json/json-usu-favoritos.php";

            List<String[]> dataToSend = new ArrayList<String[]>();
            dataToSend.add(new String[]{"id_user", String.valueOf(idUser)});

            resultJson = Functions.GetJSONInfo(url, dataToSend);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
    public void setReload(Boolean reload) {
        this.reload = reload;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }
}
