/*
 * Hosts a ViewPager of company pages. It reads a list of Empresa and a starting position from the
 * intent, and the pager's adapter is built from the support fragment manager and the pager itself.
 * The close icon and the back key both finish the activity with the zoom-back transition.
 */
package evraro.couk.evraro.activities.empresa;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.viewPager.EmpresaVPAdapter;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.fragmentN.FichaEmpresaFragment;

/**
 * Clase que gestiona el ViewPager de Empresas
 */
public class EmpresaVPActivity extends AppCompatActivity {

    private ViewPager vpEmpresas;
    private ArrayList<Empresa> empresas;
    private Integer actualPosition;
    private ArrayList<FichaEmpresaFragment> fichasEmpresaFragment;
    private EmpresaVPAdapter empresaVPAdapter;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.descripcion_activity_layout);
		
		// Recibir las Empresas del Activity anterior
		empresas = getIntent().getParcelableArrayListExtra("empresas");
		// The position defaults to 0 when the extra is missing.
		actualPosition = getIntent().getIntExtra("actualPosition", 0);

        ImageView iv_close = (ImageView) findViewById(R.id.iv_close_gral);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
            }
        });

		RelativeLayout rl_close = (RelativeLayout) findViewById(R.id.rl_close_gral);
        ImageView iv = (ImageView) findViewById(R.id.iv_close_gral);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
            }
        });

		// Activar ViewPager de Empresas
		vpEmpresas = (ViewPager) findViewById(R.id.vp_empresas);
		// The adapter receives the pager as well as the fragment manager, in addition to being
		// attached to it below.
		empresaVPAdapter = new EmpresaVPAdapter(getSupportFragmentManager(), vpEmpresas);
		vpEmpresas.setAdapter(empresaVPAdapter);
    }

    public static void addFragments (FichaEmpresaFragment fichaEmpresaFragment) {
    }

    @Override
    public void onBackPressed(){
        // Runs the default back handling and then plays the same zoom-back transition as the close
        // icon.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
    }

}
