/*
 * Uploads one video to the same gallery endpoint the image task uses and, when the server answers
 * with success 1, appends the returned video to the open gallery screen's adapter. Nothing is
 * chained; multipleVideo is only copied into retries. A thrown failure or a reply with success 0
 * or 2 starts a new task for the same file through reintentar.
 */
package evraro.couk.evraro.async.menuUsuario.galeria;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.activities.menuUsuario.galeria.MyEvraroGaleriaUsuarioActivity;
import evraro.couk.evraro.classes.Galeria;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

/**
 * Sube un vídeo al álbum de una reserva y lo añade a la galería abierta.
 */
public class SaveVideoTask extends AdvancedAsyncTask<Void, Void, Void>{


    private static final String TAG = "evraro.log.saveVidTask";
    private String resultJson;
    private Context context;
    private Integer idReserva;
    private File sourceFile;
    private String videoFileName;
    private boolean multipleVideo;
    /**
     * Retries made so far; each retry task receives the incremented value through setmaxIntentos.
     */
    private Integer maxIntentos;


    public SaveVideoTask(Context context, Integer idReserva, File sourceFile, String videoFileName, boolean multipleVideo){

        this.context 		= context;
        this.idReserva 		= idReserva;
        this.sourceFile 	= sourceFile;
        this.videoFileName 	= videoFileName;
        this.multipleVideo  = multipleVideo;
        this.maxIntentos	= 0;
    }

    @Override
    protected void onPreExecute(){

        super.onPreExecute();
    }

    @Override
    protected void onBackgroundError(Exception e){

        Log.e(TAG, "error subiendo el video", e);

        reintentar();
    }

    @Override
    protected void onPostExecute(Void result){

        super.onPostExecute(result);

        try {
            if(this.resultJson != null){

                JSONObject jsonObjectMain 	= new JSONObject(this.resultJson);
                JSONObject jsonObjectStatus = jsonObjectMain.getJSONObject("status");

                Log.v(TAG, "success?..." + jsonObjectStatus.get("success"));

                // success must arrive as a JSON number for these Integer comparisons to match; a
                // string value skips both branches.
                if(jsonObjectStatus.get("success").equals(1)){

                    JSONObject jsonObjectData = jsonObjectMain.getJSONObject("data");
                    String last_galleryVideo 	= jsonObjectData.getString("video");

                    // The second argument is true here, where the image task passes false.
                    Galeria importedVideo = new Galeria(last_galleryVideo, true);
                    ArrayList<Galeria> galeriaNueva = new ArrayList<Galeria>();
                    galeriaNueva.add(importedVideo);

                    MyEvraroGaleriaUsuarioActivity.myEvraroBibliotecaUsuarioAdapter.addAll(galeriaNueva);

                }
                else if(jsonObjectStatus.get("success").equals(2) || jsonObjectStatus.get("success").equals(0)){

                    reintentar();

                }

            }

        } catch (JSONException e) {
            // A malformed reply is only logged and is not retried.
            e.printStackTrace();
        }

    }

    // retry the same upload, at most twice
    private void reintentar(){
        // A task holding 0 retries with 1, that one retries with 2, and a task holding 2 stops, so
        // a video gets at most three uploads.
        if(maxIntentos < 2){

            SaveVideoTask saveTask = new SaveVideoTask(context, idReserva, this.sourceFile, this.videoFileName, this.multipleVideo);

            maxIntentos++;
            saveTask.setmaxIntentos(this.maxIntentos);
            saveTask.execute();
        }
    }

    @Override
    protected Void doInBackground(Void params) throws Exception{

        // The millisecond timestamp makes each request URL differ, retries included.
        String serverUrl 		= "https://" + MainActivity.SUBDOMAIN + "/json/json-usu-galeriaUpload.php?id_reserva=" + this.idReserva + "&timestamp=" + Calendar.getInstance().getTimeInMillis();
        String uploadedFile 	= this.videoFileName + ".mp4";

        Log.v(TAG, "el file a subir..." + this.sourceFile.toString());

        // A missing or non-regular file leaves resultJson null, so no video is added and no retry
        // starts.
        if (!this.sourceFile.isFile()){

            Log.v(TAG, "ta' roto");
        }
        else{

            this.resultJson = Functions.uploadFile(serverUrl, this.sourceFile, uploadedFile);
            if (this.resultJson == null) throw new IOException("upload failed: " + uploadedFile);
        }

        return null;
    }


    //setters
    public void setmaxIntentos(Integer maxIntentos) {
        this.maxIntentos			= maxIntentos;
    }
}
