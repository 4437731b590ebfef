/*
 * Uploads one image to a booking's gallery endpoint and, when the server answers with success 1,
 * appends the returned image to the open gallery screen's adapter. For several images, each
 * successful task starts a new task for the next entry of the shared files and namesFiles lists,
 * using galleryCounter as the index, so uploads run one after another. A thrown failure or a reply
 * with success 0 or 2 starts a copy of the same task through reintentar.
 */
package evraro.couk.evraro.async.menuUsuario.galeria;

import android.content.Context;
import android.net.Uri;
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
 * Sube una foto (o, encadenando tareas, varias) al álbum de una reserva y la añade a la galería abierta.
 */
public class SavePictureTask extends AdvancedAsyncTask<Void, Void, Void>{


    private static final String TAG = "evraro.log.savePicTask";
    private String resultJson;
    private Context context;
    private Integer idReserva;
    private File sourceFile;
    private String imageFileName;
    /**
     * Index of this task's file within files; a success moves it forward to select the next file.
     */
    private Integer galleryCounter 			= 0;
    private ArrayList<File> files;
    private ArrayList<String> namesFiles;
    private ArrayList<Uri> uris;
    private ArrayList<String> paths;
    private boolean multipleImage;
    private Integer maxIntentos;


    /**
     * The lists start empty, so a task built only through this constructor uploads just sourceFile
     * and never chains, whatever multipleImage says.
     */
    public SavePictureTask(Context context, Integer idReserva, File sourceFile, String imageFileName, boolean multipleImage){

        this.context 		= context;
        this.idReserva 		= idReserva;
        this.sourceFile 	= sourceFile;
        this.imageFileName 	= imageFileName;
        this.multipleImage  = multipleImage;
        this.files			= new ArrayList<File>();
        this.namesFiles		= new ArrayList<String>();
        this.uris			= new ArrayList<Uri>();
        this.paths			= new ArrayList<String>();
        this.galleryCounter	= 0;
        this.maxIntentos	= 0;
    }

    @Override
    protected void onPreExecute(){

        super.onPreExecute();
    }

    @Override
    protected void onBackgroundError(Exception e){

        Log.e(TAG, "error subiendo la imagen", e);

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

                // The server must send success as a JSON number for these Integer comparisons to
                // match; a string "1" matches neither branch, and nothing happens.
                if(jsonObjectStatus.get("success").equals(1)){

                    galleryCounter++;

                    // With three files, the first task moves its counter from 0 to 1 and starts
                    // files.get(1). That task moves it to 2 and starts files.get(2). The third
                    // moves it to 3, which is not below 3, so the chain stops. The new task is not
                    // given maxIntentos, so each file starts with a fresh retry count.
                    if(multipleImage && galleryCounter < files.size()){

                        Log.v(TAG, "la posición siguiente..." + galleryCounter);

                        SavePictureTask saveTask = new SavePictureTask(context, idReserva, files.get(galleryCounter), namesFiles.get(galleryCounter), true);
                        saveTask.setGalleryCounter(galleryCounter);
                        saveTask.setNamesFiles(namesFiles);
                        saveTask.setFiles(files);
                        saveTask.setUris(uris);
                        saveTask.setPaths(paths);
                        saveTask.execute();

                    }

                    JSONObject jsonObjectData = jsonObjectMain.getJSONObject("data");
                    String last_galleryImg 		= jsonObjectData.getString("imagen");

                    Galeria importedImage = new Galeria(last_galleryImg, false);
                    ArrayList<Galeria> galeriaNueva = new ArrayList<Galeria>();
                    galeriaNueva.add(importedImage);

                    // Each successful task appends only its own image, and the gallery screen's
                    // static adapter must already be set.
                    MyEvraroGaleriaUsuarioActivity.myEvraroBibliotecaUsuarioAdapter.addAll(galeriaNueva);

                }
                else if(jsonObjectStatus.get("success").equals(2) || jsonObjectStatus.get("success").equals(0)){

                    reintentar();

                }

            }

        } catch (JSONException e) {
            // A malformed reply is only logged; it is not retried and does not continue the chain.
            e.printStackTrace();
        }

    }

    // retry the same upload, at most twice
    private void reintentar(){
        // A task holding 0 retries with 1, that one retries with 2, and a task holding 2 stops, so
        // one file gets at most three uploads. The lists pass by reference, so the retry carries
        // on the same chain.
        if(maxIntentos < 2){

            SavePictureTask saveTask = new SavePictureTask(context, idReserva, this.sourceFile, this.imageFileName, this.multipleImage);
            saveTask.setGalleryCounter(this.galleryCounter);
            saveTask.setNamesFiles(this.namesFiles);
            saveTask.setFiles(this.files);

            maxIntentos++;
            saveTask.setmaxIntentos(this.maxIntentos);
            saveTask.setUris(this.uris);
            saveTask.setPaths(this.paths);
            saveTask.execute();
        }
    }

    @Override
    protected Void doInBackground(Void params) throws Exception{

        // The millisecond timestamp makes every request URL distinct, retries included.
        String serverUrl 		= "https://" + MainActivity.SUBDOMAIN + "/json/json-usu-galeriaUpload.php?id_reserva=" + this.idReserva + "&timestamp=" + Calendar.getInstance().getTimeInMillis();
        String uploadedFile 	= this.imageFileName + ".jpeg";

        Log.v(TAG, "el file a subir..." + this.sourceFile.toString());

        // A path that is not a regular file leaves resultJson null, so onPostExecute neither adds
        // an image nor retries.
        if (!this.sourceFile.isFile()){

            Log.v(TAG, "ta' roto");
        }
        else{

            Log.v(TAG, "try it: " + this.multipleImage);

            this.resultJson = Functions.uploadFile(serverUrl, this.sourceFile, uploadedFile);
            // A null reply becomes an IOException, so the background step ends on its error path
            // instead of returning normally.
            if (this.resultJson == null) throw new IOException("upload failed: " + uploadedFile);
        }

        return null;
    }


    //setters
    public void setGalleryCounter(Integer galleryCounter) {
        this.galleryCounter 		= galleryCounter;
    }

    public void setFiles(ArrayList<File> files) {
        this.files					= files;
    }

    public void setNamesFiles(ArrayList<String> namesFiles) {
        this.namesFiles				= namesFiles;
    }

    public void setmaxIntentos(Integer maxIntentos) {
        this.maxIntentos			= maxIntentos;
    }

    public void setUris(ArrayList<Uri> uris) {
        this.uris 					= uris;
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths 					= paths;
    }
}
