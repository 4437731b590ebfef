/*
 * Shows the gallery items passed in the "galeria" extra in a full-screen pager, opening on the
 * item given by the "position" extra. The pager adapter receives this activity, the list and the
 * close layout. It also gets the window and action bar, which are set before the adapter is
 * attached to the pager. The close icon, the close layout and the back key each finish the
 * activity with the zoom-back transition.
 */
package evraro.couk.evraro.activities.menuUsuario.galeria;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.viewPager.UserGalleryPagerAdapter;
import evraro.couk.evraro.classes.Galeria;
import evraro.couk.evraro.components.ExtendedViewPager;

public class ImagenesGaleriaActivity extends Activity {
    private static final String TAG = "evraro.log.ImgEmpAct";

    private ArrayList<Galeria> galeria;
    private ExtendedViewPager viewPager;

    private RelativeLayout rlCloseGral;

    @Override
    public void onBackPressed() {
        finish();
        // Back does not call super here; finish plus this transition replaces the default exit
        // animation.
        overridePendingTransition(
                R.transition.zoom_in_back,
                R.transition.zoom_out_back
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagenes_resizable_usuario_activity);

        // recibimos el intent
        galeria      = this.getIntent().getParcelableArrayListExtra("galeria");
        // Defaults to 0, the first item, when the caller sends no position.
        Integer position = this.getIntent().getIntExtra("position", 0);

        ImageView ivClose = (ImageView) findViewById(R.id.iv_close_gral);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(
                        R.transition.zoom_in_back,
                        R.transition.zoom_out_back
                );
            }
        });

        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(
                        R.transition.zoom_in_back,
                        R.transition.zoom_out_back
                );
            }
        });

        // sacamos los controles que se pueden interactuar
        viewPager = (ExtendedViewPager) findViewById(R.id.vp_galeria_imagenes);

        UserGalleryPagerAdapter viewPagerAdapter = new UserGalleryPagerAdapter(
                getApplicationContext(),
                this,
                galeria,
                rlCloseGral
        );

        viewPagerAdapter.setWindow(getWindow());
        viewPagerAdapter.setActionBar(getActionBar());

        viewPager.setAdapter(viewPagerAdapter);
        // This must come after setAdapter, because the pager has no pages before it and an earlier
        // call would not select the requested item.
        viewPager.setCurrentItem(position);
    }
}
