/*
 * Switches an offer price's favourite state for a user on the server and reflects the reply on a
 * star button. The caller passes the user, the price, the requested state and the existing
 * favourite id. Before running, it must also supply the star button and the Precio through the
 * setters, because onPostExecute uses both whenever the reply's estado is 1 or 2. doInBackground
 * posts four parameters and keeps the reply in resultJson. onPostExecute applies the outcome:
 * estado 1 marks the price as favourite with the server's id_fav and a blue star, and estado 2
 * clears it with id 0 and a black star.
 */
package evraro.couk.evraro.async.oferta;

import android.content.Context;
import android.widget.ImageButton;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class FavoritoTask extends AdvancedAsyncTask<Void, Void, Void> {

    private Context context;
    private Precio precio;
    private Integer idUser;
    private Integer idPrecio;
    private Integer estado;
    private Integer idFav;
    private String resultJson;
    private ImageButton btnFavoritoOferta;


    private static final String TAG = "evraro.log.favoritTask";

    public FavoritoTask(Context context, Integer idUser, Integer idPrecio, Integer estado, Integer idFav) {
        this.context = context;
        this.idUser = idUser;
        this.idPrecio = idPrecio;
        this.estado = estado;
        this.idFav = idFav;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void nulls) throws Exception {
        try {
            // All four values are sent as text via String.valueOf, so a null Integer goes out as
            // "null". An IOException leaves resultJson null, and then the button and the Precio
            // are left untouched.
            String request = "https://"+ MainActivity.SUBDOMAIN+"/json/json-favoritos.php";

            /* Add post parameters */
            ArrayList<String[]> postParameters = new ArrayList<>();

            String[] keyValue = new String[2];
            keyValue[0] = "id_user";
            keyValue[1] = String.valueOf(idUser);
            postParameters.add(keyValue);
                keyValue = new String[2];
                keyValue[0] = "id_precio";
                keyValue[1] = String.valueOf(idPrecio);
                postParameters.add(keyValue);
            keyValue = new String[2];
            keyValue[0] = "estado";
            keyValue[1] = String.valueOf(estado);
            postParameters.add(keyValue);
            keyValue = new String[2];
            keyValue[0] = "id_fav";
            keyValue[1] = String.valueOf(idFav);
            postParameters.add(keyValue);

            resultJson = Functions.GetJSONInfo(request, postParameters);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // This local estado hides the field of the same name. It holds the server's answer, not
        // the requested state given to the constructor. Any value other than 1 or 2, or a
        // JSONException, leaves both the button and the Precio unchanged.
        Integer estado;
        try {
            if(resultJson != null) {
                JSONObject jsonResponse = new JSONObject(resultJson);
                estado = jsonResponse.getInt("estado");

                if(estado.equals(1)) {
                    btnFavoritoOferta.setImageDrawable(context.getDrawable(R.drawable.ic_star_blue_24dp));
                    precio.setFavorito(1);
                    // The favourite id comes from the reply, so a later call to remove the
                    // favourite can send this id back as id_fav.
                    precio.setIdFavorito(jsonResponse.getInt("id_fav"));
                } else if (estado.equals(2)) {
                    btnFavoritoOferta.setImageDrawable(context.getDrawable(R.drawable.ic_star_black_24dp));
                    precio.setFavorito(2);
                    precio.setIdFavorito(0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setBtnFavoritoOferta(ImageButton btnFavoritoOferta) {
        this.btnFavoritoOferta = btnFavoritoOferta;
    }

    public void setPrecio(Precio precio) {
        this.precio = precio;
    }
}
