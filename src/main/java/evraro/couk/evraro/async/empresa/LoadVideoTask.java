/*
 * Looks up the large thumbnail of a Vimeo video and shows it in the given ImageView.
 * doInBackground takes the video id from the supplied URL, queries Vimeo's v2 video JSON endpoint
 * and keeps the reply in resultJson. onPostExecute reads "thumbnail_large" from the object under
 * key "0" and loads it into the view scaled to fit.
 */
package evraro.couk.evraro.async.empresa;

import android.content.Context;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class LoadVideoTask extends AdvancedAsyncTask<Void, Void, Void>{

    private static final String TAG = "evraro.log.videoTask";
    private Context context;
    private String resultJson;
    private String videoUrlString;
    private String videoUrl;
    private ImageView videoImage;

    public LoadVideoTask(Context context, String videoUrlString, ImageView videoImage) {
        this.context = context;
        this.videoUrlString = videoUrlString;
        this.videoImage = videoImage;
        this.resultJson = new String();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);

        String thumbnailUrl = new String();
        JSONObject jsonObject = null;

        try {
            if (resultJson != null) {
                jsonObject = new JSONObject(resultJson);
                // The reply is read as an object whose first entry sits under key "0".
                final JSONObject jsonImageObject = jsonObject.getJSONObject("0");
                thumbnailUrl = jsonImageObject.getString("thumbnail_large");
            }

            Functions.loadImageFit(thumbnailUrl, videoImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {

        try {
            final String VIDEO_ID = Functions.extractVideoId(videoUrlString);
            final String URL = "http://vimeo.com/api/v2/video/" + VIDEO_ID + ".json";
            // No query parameters are sent, because the id is part of the URL path.
            final ArrayList<String[]> params = new ArrayList<>();
            resultJson = Functions.GetJSONInfo(URL, params);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }


}
