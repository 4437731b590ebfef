/*
 * Fetches a background image for the sector and province of a Find from the server, then loads it
 * into the home screen's recent-searches ImageView. doInBackground keeps the raw reply in
 * resultJson and onPostExecute parses it. The view must therefore be handed in through
 * setIvBusquedasRecientesHome before the task finishes.
 */
package evraro.couk.evraro.async.index;

import android.content.Context;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class BusquedasRecientesHomeTask extends AdvancedAsyncTask<Void, Void, Void> {
    //Elementos para la busqueda
    private Context context;
    /**
     * Only its sector and province ids are read, to build the request parameters.
     */
    private Find find;

    //ResultJson sin tratar
    private String resultJson;

    //Imageview imagen de búsquedas recientes en HOME
    private ImageView ivBusquedasRecientesHome;


    //Constructor
    public BusquedasRecientesHomeTask(Context context, Find find){
        this.context = context;
        this.find = find;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result){
        super.onPostExecute(result);

        try{
            // resultJson stays null when the request threw IOException, and then nothing is drawn.
            if (resultJson != null){
                JSONObject json = new JSONObject(resultJson);

                Integer color = json.getInt("color");
                String fondo = json.getString("fondo");

                //Pintamos el imageview
                if(color == 0) {
                    Functions.loadImage(fondo,ivBusquedasRecientesHome);
                    ivBusquedasRecientesHome.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }else{

                }


            }
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void v) throws Exception{
        try{
            String url = "https://" + MainActivity.SUBDOMAIN + "/json/json-fotoLastSearch.php";
            ArrayList<String[]> dades = new ArrayList<String[]>();
            // Ids are sent as text; e.g. sector 3 and province 28 give the pairs id_sector=3 and
            // id_provincia=28.
            dades.add(new String[]{"id_sector", String.valueOf(find.getIdSector())});
            dades.add(new String[]{"id_provincia", String.valueOf(find.getIdProvincia())});
            resultJson = Functions.GetJSONInfo(url,dades);
        } catch (IOException e){
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e){

    }

    //Setteres
    public void setIvBusquedasRecientesHome(ImageView ivBusquedasRecientesHome) {
        this.ivBusquedasRecientesHome = ivBusquedasRecientesHome;
    }
}
