/*
 * Plays the video whose address is held in the Galeria passed as the "galeria" extra, using a
 * VideoView with an on-screen MediaController. Pressing back finishes the activity with the
 * zoom-back transition.
 */
package evraro.couk.evraro.activities.menuUsuario.galeria;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import evraro.couk.evraro.R;
import evraro.couk.evraro.classes.Galeria;

public class VideoPlayerGaleriaActivity extends Activity {
    private static final String TAG = "evraro.log.ImgEmpAct";

    private VideoView vvVideoPlayer;
    private MediaController mcControlVideo;

    private Galeria galeria;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_galeria_usuario_activity);

        // recibimos el intent
        galeria = this.getIntent().getParcelableExtra("galeria");

        // acceso a los objetos
        vvVideoPlayer = (VideoView) findViewById(R.id.vv_video_player);
        mcControlVideo = (MediaController) findViewById(R.id.mc_control_video);

        // carga de los datos
        // carga del controlador
        mcControlVideo = new MediaController(this);
        mcControlVideo.setMediaPlayer(vvVideoPlayer);
        // carga del video
        vvVideoPlayer.setMediaController(mcControlVideo);
        // getUrlImagen supplies the video address, which is parsed as-is without any checks.
        Uri uri = Uri.parse(galeria.getUrlImagen());
        vvVideoPlayer.setVideoURI(uri);
        // start is called right away; VideoView begins playback once the stream is prepared.
        vvVideoPlayer.start();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(
                R.transition.zoom_in_back,
                R.transition.zoom_out_back
        );
    }
}
