/*
 * Shows a review's images full screen, using the same layout as the offer gallery but fed by a
 * plain String array instead of an offer object. onCreate reads the array and a starting position
 * from the Intent, hides the share button, builds the pager adapter and opens the pager on that
 * page. The close icon and the back key both finish with the zoom-back animation.
 */
package evraro.couk.evraro.activities.opiniones;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.viewPager.GalleryPagerAdapter;
import evraro.couk.evraro.components.ExtendedViewPager;
import evraro.couk.evraro.components.MyRecyclerView;

/**
 * Clase actividad que muestra las imágenes modificables de una opinión.
 */
public class ImagenesOpinionesActivity extends Activity {
    private static final String TAG = "evraro.log.ImgEmpAct";

    private ExtendedViewPager viewPager;
    private String[] images;

    private ImageButton ibShareEmpresa;
    private MyRecyclerView rvImagenes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagenes_resizable_activity);

        // The "images" extra must hold a String[] sent as a Serializable; any other type fails
        // this cast with a ClassCastException.
        images = (String[])getIntent().getSerializableExtra("images");
        Integer position = getIntent().getIntExtra("position", 0);

        ImageView ivclose = (ImageView)findViewById(R.id.iv_close_gral);
        ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Close actual activity and change transition
                finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
            }
        });

        ibShareEmpresa = (ImageButton)findViewById(R.id.ib_share_empresa);
        viewPager = (ExtendedViewPager)findViewById(R.id.vp_galeria_imagenes);
        // The shared layout contains a share button, but this screen attaches no listener to it,
        // so GONE removes it and the space it would take.
        ibShareEmpresa.setVisibility(View.GONE);

        viewPager.setAdapter(new GalleryPagerAdapter(this, images));
        // A missing "position" extra gives 0, so the gallery opens on the first image.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onBackPressed() {
        //Close actual activity and change transition
        finish();
        overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
    }
}
