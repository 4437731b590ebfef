/*
 * Loads the photo and video gallery of one booking and opens the gallery screen with it.
 * doInBackground posts only id_reserva and stores the raw reply. onPostExecute reads the state and
 * builds a GaleriaUsuario when success is 1. It puts that gallery into the intent along with the
 * upload limit, company id, title, share text and the date and photo from the Reserva given
 * through setReserva. setReserva must be called before execute, because onPostExecute dereferences
 * reserva.
 */
package evraro.couk.evraro.async.menuUsuario.galeria;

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
import evraro.couk.evraro.activities.menuUsuario.galeria.MyEvraroGaleriaUsuarioActivity;
import evraro.couk.evraro.classes.GaleriaUsuario;
import evraro.couk.evraro.classes.Reserva;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroGaleriaUsuarioTask extends AdvancedAsyncTask <Void, Void, Void> {
    private static final String TAG = "evraro.log.MyGaleriaTk";
    private Integer idReserva;
    private Context context;
    private String resultJson;
    /**
     * Supplies only the date and photo extras; it is not sent to the server.
     */
    private Reserva reserva;

    public MyEvraroGaleriaUsuarioTask (Context context, Integer idReserva) {
        this.context = context;
        this.idReserva = idReserva;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        String titulo = new String();
        String shareBody = new String();

        Integer state = new Integer(0);
        // Copied from state.mb_limit into the mbLimit extra without change.
        Integer mbLimit = new Integer(0);
        try {
            if(resultJson != null) {
                JSONObject jsonResponse = new JSONObject(resultJson);;
                JSONObject jsonState  = jsonResponse.getJSONObject("state");
                state = jsonState.getInt("success");
                mbLimit = jsonState.getInt("mb_limit");

                // Built before the success check, so a reply whose success is not 1 still opens
                // the screen, only without a galeriaUsuario extra.
                Intent i = new Intent(context, MyEvraroGaleriaUsuarioActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // data is needed even on failure, because the title, share text and company id are
                // read from it afterwards.
                JSONObject data = jsonResponse.getJSONObject("data");
                if(state.equals(1)){

                    JSONObject jsonUsuario = data.getJSONObject("usuario");

                    GaleriaUsuario galeriaUsuario = new GaleriaUsuario();
                    galeriaUsuario.setNumFotos(jsonUsuario.getInt("num_fotos"));
                    galeriaUsuario.setNumVideos(jsonUsuario.getInt("num_videos"));
                    galeriaUsuario.setIdReserva(jsonUsuario.getInt("id_reserva"));
                    galeriaUsuario.setIdEmpresa(jsonUsuario.getInt("id_empresa"));

                    // Images are read only when num_fotos is above 0; with 0, setImagenes and
                    // setImagenesP are not called.
                    if(jsonUsuario.getInt("num_fotos") > 0){
                        JSONArray jsonImages = jsonUsuario.getJSONArray("images");
                        String images[] = new String[jsonImages.length()];

                        for(int x=0; x < jsonImages.length(); x++){
                            JSONObject imagesData = jsonImages.getJSONObject(x);
                            images[x] = imagesData.getString("img");
                        }
                        galeriaUsuario.setImagenes(images);

                        // images_p is parsed separately from images and its length is not tied to
                        // it; both keep only the img field of each entry.
                        JSONArray jsonImagesP = jsonUsuario.getJSONArray("images_p");
                        String imagesP[] = new String[jsonImagesP.length()];

                        for(int x=0; x < jsonImagesP.length(); x++){
                            JSONObject imagesDataP = jsonImagesP.getJSONObject(x);
                            imagesP[x] = imagesDataP.getString("img");
                        }
                        galeriaUsuario.setImagenesP(imagesP);
                    }

                    // Videos follow the same rule: they are read only when num_videos is above 0,
                    // keeping the video field of each entry.
                    if(jsonUsuario.getInt("num_videos") > 0){
                        JSONArray jsonVideos = jsonUsuario.getJSONArray("videos");
                        String videos[] = new String[jsonVideos.length()];

                        for(int x=0; x < jsonVideos.length(); x++){
                            JSONObject videosData = jsonVideos.getJSONObject(x);
                            videos[x] = videosData.getString("video");
                        }
                        galeriaUsuario.setVideos(videos);
                    }

                    // Passed as a single object extra, so GaleriaUsuario has to be Parcelable or
                    // Serializable for this overload to apply.
                    i.putExtra("galeriaUsuario",galeriaUsuario);
                }

                titulo = data.getString("titulo_pre");
                shareBody = data.getString("shareBody");

                i.putExtra("mbLimit", mbLimit);
                // id_empresa is read again from data, separately from usuario.id_empresa stored in
                // GaleriaUsuario; if the key is missing, an exception is thrown and the screen
                // does not open.
                i.putExtra("id_empresa", jsonResponse.getJSONObject("data").getInt("id_empresa"));
                if (idReserva != null) {
                    i.putExtra("id_reserva", idReserva);
                }

                if (titulo != null) {
                    i.putExtra("tituloPrecio", titulo);
                }

                // reserva has to be non-null here; only setReserva assigns it.
                if (reserva.getFecha() != null) {
                    i.putExtra("fecha", reserva.getFecha());
                }

                if (reserva.getFoto() != null) {
                    i.putExtra("fotoPrecio", reserva.getFoto());
                }

                if (shareBody != null) {
                    i.putExtra("shareBody", shareBody);
                }

                ActivityOptions options =
                        ActivityOptions.makeCustomAnimation(context, R.transition.left_in, R.transition.left_out);
                try{
                    context.startActivity(i, options.toBundle());
                }catch (IllegalArgumentException iale){
                    iale.printStackTrace();
                }
            }


        } catch (JSONException e) {
            // Any JSONException, including a missing data or state object, skips startActivity, so
            // no screen opens.
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void params) throws Exception {

        try {
            String url = "https://"+MainActivity.SUBDOMAIN+"/json/json-usu-galeria.php";

            List<String[]> dataToSend = new ArrayList<String[]>();
            dataToSend.add(new String[]{"id_reserva", String.valueOf(idReserva)});

            resultJson = Functions.GetJSONInfo(url, dataToSend);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
    public void setIdReserva(Integer idReserva) {
        this.idReserva = idReserva;
    }
    public void setReserva(Reserva reserva) {
        this.reserva = reserva;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }
}
