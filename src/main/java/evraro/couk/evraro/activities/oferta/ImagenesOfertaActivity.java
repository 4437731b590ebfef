/*
 * Shows an offer's images full screen in a swipeable gallery. onCreate reads a Precio and a
 * starting position from the launching Intent, gives precio.getImagenes() to a GalleryPagerAdapter
 * on the ExtendedViewPager, and opens the pager at that position. The close icon and the back key
 * both finish the activity with the same zoom-back animation. The share button sends the Precio's
 * URL and title as plain text through a system chooser.
 */
package evraro.couk.evraro.activities.oferta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.viewPager.GalleryPagerAdapter;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.components.ExtendedViewPager;

/**
 * Clase actividad que muestra las imágenes modificables de una oferta.
 */
public class ImagenesOfertaActivity extends Activity {
    private static final String TAG = "evraro.log.ImgEmpAct";

    private ExtendedViewPager viewPager;
    private Precio precio;

    private ImageButton ibShareEmpresa;

    @Override
    public void onBackPressed() {
        //Close actual activity and change transition
        finish();
        // overridePendingTransition is called right after finish() so this zoom animation replaces
        // the default exit animation.
        overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagenes_resizable_activity);

        // The Precio is read once here and kept in the field, because both the share listener and
        // the adapter below read it later; a missing "position" extra gives 0, the first image.
        precio = getIntent().getParcelableExtra("precio");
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

        //Detectar la pulsacion del boton para compartir la empresa
        ibShareEmpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds an implicit ACTION_SEND; the receiving app gets the URL as the body text
                // and the title as the subject.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.setType("text/plain");
                String shareBody = precio.getUrl();
                String shareSub = precio.getTituloPrecio();
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // The chooser asks the user to pick a target app on every share, and its heading
                // is built from the same title.
                startActivity(Intent.createChooser(sendIntent, "Comparte la empresa " + precio.getTituloPrecio()));
            }
        });

        viewPager.setAdapter(new GalleryPagerAdapter(this, precio.getImagenes()));
        // This runs after setAdapter because the pager has no pages to select before then; for
        // example, position 2 opens on the third image.
        viewPager.setCurrentItem(position);
    }
}
