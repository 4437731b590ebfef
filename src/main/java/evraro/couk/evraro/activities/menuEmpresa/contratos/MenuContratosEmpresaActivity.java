/*
 * Shows a company's contracts together with a form to request a new one. onCreate takes the
 * contract list, contact person, phone, company id and name from the launching Intent. It fills
 * the header form and title from these values and hands the list to MenuContratosEmpresaAdapter.
 * The header button checks the form and, when it passes, starts MenuContratosRunEmpresaTask with
 * the company id and the typed contact and phone. The QR icon opens QRCodeScan; on API 23 and up
 * it first requests the camera permission, whose answer arrives in onRequestPermissionsResult.
 */
package evraro.couk.evraro.activities.menuEmpresa.contratos;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.camera.QRCodeScan;
import evraro.couk.evraro.adapters.listview.menuEmpresa.contratos.MenuContratosEmpresaAdapter;
import evraro.couk.evraro.async.menuEmpresa.contratos.MenuContratosRunEmpresaTask;
import evraro.couk.evraro.classes.Contrato;

public class MenuContratosEmpresaActivity extends Activity {

    private static final String TAG="evraro.log.MContratAct";
    private ArrayList<Contrato> contratos;
    private TextView tvNombreEmpresa, tvInfoErrorContrato;
    private ImageView ivQrCode, ivCloseGral;
    private Button btnRecibirContrato;
    private ListView lvListadoContratos;
    private EditText etContactoEmpresa,etTelefonoEmpresa;
    /**
     * Values as received in the Intent. The form fields start with these, but what gets sent is
     * whatever the user has typed.
     */
    private String personaContacto,telefono,nombre;
    private Integer idEmpresa;
    /**
     * Reset on each button click and set to true once a check fails, so later checks are skipped.
     */
    private Boolean error;
    private RelativeLayout rlCloseGral;

    /**
     * Set to the instance being created in onCreate, so it holds the most recently created screen;
     * nothing shown here clears it.
     */
    public static MenuContratosEmpresaActivity menuContratosEmpresaActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_contratos_empresa_layout);
        menuContratosEmpresaActivity=this;
        contratos = getIntent().getParcelableArrayListExtra("contratos");
        personaContacto = getIntent().getStringExtra("persona_contacto");
        telefono = getIntent().getStringExtra("telefono");
        idEmpresa = getIntent().getIntExtra("idEmpresa", 0);
        nombre = getIntent().getStringExtra("nombre");
        lvListadoContratos = (ListView) findViewById(R.id.lv_listado_contratos);
        LayoutInflater header = getLayoutInflater();

        // The form and button live in a list header, so they scroll with the contracts. The header
        // is added before setAdapter, which ListView requires on older Android versions, and it
        // shifts adapter rows down by one position.
        View cabecera =header.inflate(R.layout.menu_contratos_empresa_header,null);
        lvListadoContratos.addHeaderView(cabecera);

        // These views are looked up in the header view they were inflated into.
        btnRecibirContrato=(Button) cabecera.findViewById(R.id.btn_recibir_contrato);
        tvInfoErrorContrato=(TextView) cabecera.findViewById(R.id.tv_info_error_contrato);
        etTelefonoEmpresa=(EditText) cabecera.findViewById(R.id.et_telefono_empresa);
        etContactoEmpresa=(EditText) cabecera.findViewById(R.id.et_contacto_empresa);

        tvNombreEmpresa = (TextView) findViewById(R.id.tv_nombre_empresa);

        // QrCode
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);

        // Icono close
        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);

        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);

        ivCloseGral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    overridePendingTransition(R.transition.right_in,R.transition.right_out);
                }
        });

        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.transition.right_in,R.transition.right_out);

            }
        });

        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 23 and up, the camera permission is requested on every tap with request
                // code 1, and the scanner starts only from onRequestPermissionsResult once the
                // permission is granted. On older versions the permission is granted at install,
                // so the scanner starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    Intent i= new Intent(getApplicationContext(),QRCodeScan.class);
                    startActivity(i);
                }
            }
        });

        tvNombreEmpresa.setText(nombre);
        etContactoEmpresa.setText(personaContacto);
        etTelefonoEmpresa.setText(telefono);

        // The adapter receives the list exactly as read from the Intent, plus the company id; the
        // name is supplied separately through setNombre.
        MenuContratosEmpresaAdapter adaptador=new MenuContratosEmpresaAdapter(getApplicationContext(),contratos,idEmpresa);
        adaptador.setNombre(nombre);
        lvListadoContratos.setAdapter(adaptador);

        btnRecibirContrato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                error = false;
                // Checks run in order and only the first failure is shown. A contact of "Al" (2
                // characters) fails the first check; a valid name with phone "12345678" (8
                // characters) fails the second. Lengths are of the raw text, so spaces count.
                if (etContactoEmpresa.getText().toString().length() < 3) {
                    error = true;
                    tvInfoErrorContrato.setText(getString(R.string.Debes_escribir_tu_nombre_y_apellidos));
                    tvInfoErrorContrato.setVisibility(View.VISIBLE);
                }
                if (!error && etTelefonoEmpresa.getText().toString().length() < 9) {
                    error = true;
                    tvInfoErrorContrato.setText(getString(R.string.El_telefono_debe_tener_nueve_caracteres));
                    tvInfoErrorContrato.setVisibility(View.VISIBLE);
                }
                if (!error) {
                    tvInfoErrorContrato.setVisibility(View.GONE);
                    // Both fields passed, so the old message is hidden and the task gets the
                    // typed, untrimmed text.
                    MenuContratosRunEmpresaTask menuContratosRunEmpresaTask = new MenuContratosRunEmpresaTask(getApplicationContext(), idEmpresa, etContactoEmpresa.getText().toString(), etTelefonoEmpresa.getText().toString());
                    menuContratosRunEmpresaTask.execute();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array, as when the request is interrupted, or a denial does
                // nothing and leaves the user on this screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this,QRCodeScan.class));
                }
                break;
        }
    }



    @Override
    public void onBackPressed() {
        // Leaves with the slide transition used by the close controls.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.right_in, R.transition.right_out);

    }

}
