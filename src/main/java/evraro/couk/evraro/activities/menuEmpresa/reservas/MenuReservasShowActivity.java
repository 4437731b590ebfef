/*
 * Shows one reservation's details and lets the company redeem it with a locator code or cancel it.
 * onCreate reads the Reserva, the company and reservation ids, the anular flag and the company
 * name from the intent, fills the text views, and then uses showCanje, valid and anular to choose
 * which redeem and cancel controls are visible. The redeem button starts MenuReservasCanjearTask
 * with the typed locator, and the cancel button starts MenuReservaAnularTask. The activity, the
 * info text, both buttons and the locator field are public static fields that other code can
 * reach. The QR icon works as on the other company screens: on API 23 and above it asks for the
 * camera permission before the scanner opens.
 */
package evraro.couk.evraro.activities.menuEmpresa.reservas;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.camera.QRCodeScan;
import evraro.couk.evraro.async.menuEmpresa.reservas.MenuReservaAnularTask;
import evraro.couk.evraro.async.menuEmpresa.reservas.MenuReservasCanjearTask;
import evraro.couk.evraro.classes.Reserva;
import evraro.couk.evraro.functions.Functions;

public class MenuReservasShowActivity extends Activity {

    private final static String TAG = "evraro.log.MResShowAct";

    public static MenuReservasShowActivity menuReservasShowActivity;

    private ImageView ivQrCode, ivCloseGral;
    private RelativeLayout rlCloseGral;

    private TextView tvNombreReserva, tvTelefonoReserva, tvSectorReserva, tvPersonasReserva,
            tvPrecioTotalReserva, tvFechaReserva, tvEstadoReserva, tvReservaInternacional,
            tvCanjearReserva, tvNombreEmpresa;
    public static TextView tvInfoCanjeReserva;
    /**
     * Static, so they always refer to the views of the most recently created detail screen.
     */
    public static Button btnAnularReserva, btnCanjearReserva;
    public static EditText etLocalizadorReserva;
    private LinearLayout llCanjearReserva, llCanjeLocalizadorReserva;

    private Reserva reserva;

    private String nombre;
    /**
     * anular set to 1 shows the cancel button instead of the redeem controls when valid is 4.
     */
    private Integer idReserva, anular;
    private Integer idEmpresa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_show_reserva_layout);

        // The intent must carry a "reserva" extra, because its getters are called below without a
        // null check.
        reserva = getIntent().getParcelableExtra("reserva");
        idEmpresa = getIntent().getIntExtra("idEmpresa", 0);
        // The reservation id sent to both tasks comes from its own extra and is not read from the
        // Reserva object.
        idReserva = getIntent().getIntExtra("idReserva", 0);
        anular = getIntent().getIntExtra("anular", 0);
        nombre = getIntent().getStringExtra("nombre");

        menuReservasShowActivity = this;

        btnAnularReserva = (Button) findViewById(R.id.btn_anular_reserva);
        tvCanjearReserva = (TextView) findViewById(R.id.tv_canjear_reserva);
        llCanjearReserva = (LinearLayout) findViewById(R.id.ll_canjear_reserva);
        tvReservaInternacional = (TextView) findViewById(R.id.tv_reserva_internacional);
        btnCanjearReserva = (Button) findViewById(R.id.btn_canjear_reserva);
        etLocalizadorReserva = (EditText) findViewById(R.id.et_localizador_reserva);
        tvInfoCanjeReserva = (TextView) findViewById(R.id.tv_info_canje_reserva);
        llCanjeLocalizadorReserva = (LinearLayout) findViewById(R.id.ll_canje_localizador_reserva);
        tvEstadoReserva = (TextView) findViewById(R.id.tv_estado_reserva);
        tvFechaReserva = (TextView) findViewById(R.id.tv_fecha_reserva);
        tvPrecioTotalReserva = (TextView) findViewById(R.id.tv_precio_total_reserva);
        tvPersonasReserva = (TextView) findViewById(R.id.tv_personas_reserva);
        tvSectorReserva = (TextView) findViewById(R.id.tv_sector_reserva);
        tvTelefonoReserva = (TextView) findViewById(R.id.tv_telefono_reserva);
        tvNombreReserva = (TextView) findViewById(R.id.tv_nombre_reserva);
        tvNombreEmpresa = (TextView) findViewById(R.id.tv_nombre_empresa);
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);

        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in,R.transition.right_out);
            }
        });

        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 1);
                } else{
                    Intent ic = new Intent(getApplicationContext(), QRCodeScan.class);
                    startActivity(ic);
                }
            }
        });


        tvNombreEmpresa.setText(nombre);

        // The pattern has no grouping and shows at most three fraction digits, dropping trailing
        // zeros: 25.5 gives "25.5", 12.0 gives "12", 3.14159 rounds to "3.142". The decimal
        // separator follows the default locale, so some locales print "25,5".
        NumberFormat formatter = new DecimalFormat("##.###");

        tvNombreReserva.setText(reserva.getNombre());
        tvTelefonoReserva.setText(reserva.getTelefono());
        tvSectorReserva.setText(reserva.getTituloPrecio());
        tvPersonasReserva.setText(String.valueOf(reserva.getPersonas()));
        tvPrecioTotalReserva.setText(Functions.showPrecioMoneda(getApplicationContext(), String.valueOf(formatter.format(reserva.getPrecio()))));
        tvFechaReserva.setText(reserva.getFecha());
        tvEstadoReserva.setText(reserva.getEstadoReserva());
        // Only the value 1 shows the international badge; any other value hides it.
        if(reserva.getInternacional().equals(1)){
            tvReservaInternacional.setVisibility(View.VISIBLE);
        }else{
            tvReservaInternacional.setVisibility(View.GONE);
        }
        // showCanje 2 is checked first and overrides valid: the redeem block is hidden and the
        // message in getMsjCanje is shown instead. Otherwise valid 5 hides the locator row and the
        // info text, and valid 4 depends on anular. Any other value keeps the layout's default
        // visibility. For example, showCanje 1, valid 4 and anular 1 show the cancel button and
        // hide the redeem button and the locator field.
        if(reserva.getShowCanje().equals(2)){
            llCanjearReserva.setVisibility(View.GONE);
            tvCanjearReserva.setVisibility(View.GONE);
            tvInfoCanjeReserva.setText(reserva.getMsjCanje());
            tvInfoCanjeReserva.setVisibility(View.VISIBLE);
            Log.v(TAG, "msj de la reserva: "+reserva.getMsjCanje());
        }else if(reserva.getValid().equals(5)){
            llCanjeLocalizadorReserva.setVisibility(View.GONE);
            tvInfoCanjeReserva.setVisibility(View.GONE);
        }else if(reserva.getValid().equals(4)){
            if(anular.equals(1)){
                btnAnularReserva.setVisibility(View.VISIBLE);
                btnCanjearReserva.setVisibility(View.GONE);
                etLocalizadorReserva.setVisibility(View.GONE);
            }else{
                llCanjeLocalizadorReserva.setVisibility(View.GONE);
            }

        }


        btnCanjearReserva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The locator is read when the button is clicked, and an empty field is sent as an
                // empty string.
                new MenuReservasCanjearTask(getApplicationContext(), idEmpresa, idReserva, etLocalizadorReserva.getText().toString()).execute();
            }
        });

        btnAnularReserva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel task starts as soon as the button is tapped, with no confirmation
                // step in this class.
                new MenuReservaAnularTask(getApplicationContext(), idEmpresa, idReserva).execute();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // The scanner opens only for request code 1 with a non-empty, granted result; a
                // denial leaves the screen unchanged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(MenuReservasShowActivity.this, QRCodeScan.class));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same right-slide transition as the two close controls.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }
}
