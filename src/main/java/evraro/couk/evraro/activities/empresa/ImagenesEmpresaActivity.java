/*
 * Full-screen image gallery for one Empresa. It reads the company and a starting index from the
 * intent, fills an ExtendedViewPager with the company's images through GalleryPagerAdapter, and
 * jumps to that index. A share button sends the company URL as plain text through the system
 * chooser. The close icon and the back key both finish the activity with the zoom-back transition.
 */
package evraro.couk.evraro.activities.empresa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.viewPager.GalleryPagerAdapter;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.components.ExtendedViewPager;

public class ImagenesEmpresaActivity extends Activity {
	
	private static final String TAG = "evraro.log.ImgEmpAct";
	private Empresa empresa;

    private ImageButton ibShareEmpresa;
    private ExtendedViewPager viewPager;

	
	/**
	 * Does not call super; it finishes the activity directly so the custom transition can be
	 * applied afterwards.
	 */
	@Override
	public void onBackPressed(){
		finish();
		overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
		}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagenes_resizable_activity);
		
		empresa = getIntent().getParcelableExtra("empresa");
		// Index of the image to show first; it defaults to 0, the first image.
		Integer position = getIntent().getIntExtra("position",0);

        ImageView iv_close = (ImageView) findViewById(R.id.iv_close_gral);
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
			}
		});

		// Boton de compartir la empresa
		ibShareEmpresa = (ImageButton) findViewById(R.id.ib_share_empresa);

		viewPager = (ExtendedViewPager) findViewById(R.id.vp_galeria_imagenes);

		ibShareEmpresa.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {

                // Plain-text share: the subject is the company name, the body is its URL, and the
                // chooser title names the company.
                Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
                txtIntent .setType("text/plain");
                String stringURL = empresa.getUrl();
                txtIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,empresa.getNombre());
                txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, stringURL);
                startActivity(Intent.createChooser(txtIntent ,"Comparte la empresa "+ empresa.getNombre()));
			}
		});

		viewPager.setAdapter(new GalleryPagerAdapter(this, empresa.getImagenes()));
		// Called after the adapter is set, so the requested page exists when the pager moves to
		// it.
		viewPager.setCurrentItem(position);
	}


}
