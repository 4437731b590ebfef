/*
 * Shows the list of related companies handed over by the launching intent, with a close action and
 * a QR scanner shortcut. The "relaciones" list and the "idEmpresa" value are read once in onCreate
 * and given to MenuEmpresasRelacionadasAdapter, which fills the ListView. The close image, the
 * close layout and the back key each end the screen with the same zoom-back transition. On API 23
 * and above the QR icon only asks for the camera permission, and the scanner is started from
 * onRequestPermissionsResult once that is granted; on older versions the scanner starts directly.
 */
package evraro.couk.evraro.activities.menuEmpresa.relacionadas;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.camera.QRCodeScan;
import evraro.couk.evraro.adapters.listview.menuEmpresa.relacionadas.MenuEmpresasRelacionadasAdapter;
import evraro.couk.evraro.classes.Relacion;

public class MenuEmpresasRelacionadasActivity extends Activity {

    private final static String TAG = "evraro.log.MenuResAct";

    private ImageView ivQrCode, ivCloseGral;
    private RelativeLayout rlCloseGral;

    public ListView lvEmpresasRelacionadas;

    /**
     * Public static reference that onCreate points at the latest created instance.
     */
    public static MenuEmpresasRelacionadasActivity menuEmpresasRelacionadasActivity;

    private ArrayList<Relacion> relacionadas;

    private Integer hayRelacionadas, idEmpresa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_solicitudes_empresa_layout);
        // getParcelableArrayListExtra returns null when the extra is absent, and that value goes
        // to the adapter unchanged.
        relacionadas = getIntent().getParcelableArrayListExtra("relaciones");
        hayRelacionadas = getIntent().getIntExtra("hayRelaciones", 0);
        // Falls back to 0 when the caller supplied no company id.
        idEmpresa = getIntent().getIntExtra("idEmpresa", 0);

        menuEmpresasRelacionadasActivity = this;

        lvEmpresasRelacionadas = (ListView) findViewById(R.id.lv_solicitudes_empresa);
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);

        MenuEmpresasRelacionadasAdapter menuEmpresasRelacionadasAdapter = new MenuEmpresasRelacionadasAdapter(getApplicationContext(), relacionadas);
        // The adapter gets the company id through a setter, separate from the list given to its
        // constructor.
        menuEmpresasRelacionadasAdapter.setIdEmpresa(idEmpresa);
        lvEmpresasRelacionadas.setAdapter(menuEmpresasRelacionadasAdapter);

        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the zoom-back animation replaces the default exit
                // animation.
                overridePendingTransition(R.transition.zoom_in_back,R.transition.zoom_out_back);
            }
        });

        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back,R.transition.zoom_out_back);

            }
        });

        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 the camera permission is granted at runtime, so the scanner waits
                // for the answer, which arrives with request code 1.
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 1);
                } else{
                    Intent ic = new Intent(getApplicationContext(), QRCodeScan.class);
                    startActivity(ic);
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the request made by the QR icon; any other code is ignored.
        switch (requestCode) {
            case 1:
                Log.v(TAG, "click en la camara");
                // grantResults is empty when the request is interrupted; on an empty result or a
                // denial nothing is started.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, QRCodeScan.class));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The transition set after finish gives the back key the same zoom-back exit as the close
        // controls.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.zoom_in_back,R.transition.zoom_out_back);
    }
}
