/*
 * Shows a company's notification preferences as three switches for notification types 2, 3 and 4,
 * set from the preference list passed in the launching intent. Whenever a switch is toggled, its
 * listener rebuilds a comma-separated list of every type now switched off and sends it, with
 * idUserApp, through MenuPreferenciasNotificacionesRunTask. The QR icon opens the scanner, asking
 * for camera permission first on API 23 and later. The close icon, the close row and the back
 * button all finish with the same left slide transition.
 */
package evraro.couk.evraro.activities.menuEmpresa.notificaciones;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.camera.QRCodeScan;
import evraro.couk.evraro.async.menuEmpresa.notificaciones.MenuPreferenciasNotificacionesRunTask;
import evraro.couk.evraro.classes.PreferenciasNotificaciones;

public class MenuPreferenciasNotificacionesActivity extends Activity {

    private static final String TAG = "evraro.log.MPrefNotAct";

    private RelativeLayout rlCloseGral;
    private ImageView ivCloseGral;
    private ImageView ivQrCode;
    private TextView tvNombreEmpresa;
    private String nombre;
    private String idUserApp;
    private Integer idEmpresa;
    private Switch swReservasNotificaciones;
    private Switch swSolicitudesNotificaciones;
    private Switch swOpinionesNotificaciones;
    /**
     * Must be present in the intent, because the loop in onCreate calls size() on it without a
     * null check.
     */
    private ArrayList<PreferenciasNotificaciones> preferenciasNotificaciones;
    /**
     * Shared by the three switch listeners. Each listener resets it and rebuilds it from scratch,
     * so it always reflects the state of all switches, not just the one that changed.
     */
    private String idsTipo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_notificaciones_preferencias_layout);

        preferenciasNotificaciones = getIntent().getParcelableArrayListExtra("preferencias");
        idEmpresa = getIntent().getIntExtra("idEmpresa", 0);
        idUserApp = getIntent().getStringExtra("idUserApp");
        nombre = getIntent().getStringExtra("nombre");

        swSolicitudesNotificaciones = findViewById(R.id.sw_solicitudes_notificaciones);
        swOpinionesNotificaciones = findViewById(R.id.sw_opiniones_notificaciones);
        swReservasNotificaciones = findViewById(R.id.sw_reservas_notificaciones);

        tvNombreEmpresa = findViewById(R.id.tv_nombre_empresa);

        ivQrCode = findViewById(R.id.iv_qr_code);
        ivCloseGral = findViewById(R.id.iv_close_gral);
        rlCloseGral = findViewById(R.id.rl_close_gral);

        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.left_in, R.transition.left_out);
            }
        });

        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.left_in, R.transition.left_out);
            }
        });

        tvNombreEmpresa.setText(nombre);

        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 on, camera access is a runtime permission. The request uses code 1,
                // and the scanner is opened from onRequestPermissionsResult. Older versions grant
                // it at install, so the scanner starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},1);
                } else {
                    //pantalla de camara de leer QR
                    Intent intent = new Intent(getApplicationContext(), QRCodeScan.class);
                    startActivity(intent);
                }
            }
        });

        // All switches start off, and the loop turns on only those with an active entry. Listeners
        // are attached only after this setup, so these setChecked calls never send a request to
        // the server.
        swReservasNotificaciones.setChecked(false);
        swOpinionesNotificaciones.setChecked(false);
        swSolicitudesNotificaciones.setChecked(false);

        for (int i = 0; i < preferenciasNotificaciones.size(); i++) {
            // A switch is turned on by any entry with its id (2, 3 or 4) and active equal to 1.
            // Entries with other ids or another active value change nothing, and duplicate entries
            // are harmless.
            if (preferenciasNotificaciones.get(i).getId().equals(2) &&
                    preferenciasNotificaciones.get(i).getActive().equals(1)) {
                swReservasNotificaciones.setChecked(true);
            } else if (preferenciasNotificaciones.get(i).getId().equals(3) &&
                    preferenciasNotificaciones.get(i).getActive().equals(1)) {
                swOpinionesNotificaciones.setChecked(true);
            } else if (preferenciasNotificaciones.get(i).getId().equals(4) &&
                    preferenciasNotificaciones.get(i).getActive().equals(1)) {
                swSolicitudesNotificaciones.setChecked(true);
            }
        }

        // Switches that are off get the dark text colour. Switches that are on keep the layout's
        // colour until a listener sets colorPrimary.
        if (!swReservasNotificaciones.isChecked()) {
            swReservasNotificaciones.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        if (!swOpinionesNotificaciones.isChecked()) {
            swOpinionesNotificaciones.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        if (!swSolicitudesNotificaciones.isChecked()) {
            swSolicitudesNotificaciones.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        //idsTipo lleva los tipos de notificación desactivados, separados por comas
        idsTipo = new String();
        // The type of the switch that changed is written first when it is off, then the other off
        // types in ascending order. auxPrint records whether a value is already present, so a
        // comma goes only between entries. Example: reservas turned off, opiniones on, solicitudes
        // off gives "2,4". Reservas turned on with both others off gives "3,4".
        swReservasNotificaciones.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                idsTipo = new String();
                boolean auxPrint = false;
                if (!isChecked) {
                    idsTipo = "2";
                    swReservasNotificaciones.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    auxPrint = true;
                } else {
                    swReservasNotificaciones.setTextColor(getResources().getColor(R.color.colorPrimary));
                }

                if (!swOpinionesNotificaciones.isChecked()) {
                    if (auxPrint) {
                        idsTipo += ",3";
                    } else {
                        idsTipo = "3";
                        auxPrint = true;
                    }
                }

                if (!swSolicitudesNotificaciones.isChecked()) {
                    if (auxPrint) {
                        idsTipo += ",4";
                    } else {
                        idsTipo = "4";
                    }
                }

                // A new task is created for every toggle, because each task instance runs once. It
                // gets the application context, not the activity.
                MenuPreferenciasNotificacionesRunTask taskNotificaciones = new MenuPreferenciasNotificacionesRunTask(getApplicationContext(), idUserApp, idsTipo);
                taskNotificaciones.execute();
            }
        });

        // Same scheme, with type 3 first. Example: opiniones turned off with reservas off and
        // solicitudes on gives "3,2". If every switch is on, the task still runs with an empty
        // list.
        swOpinionesNotificaciones.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                idsTipo = new String();
                boolean auxPrint = false;
                if (!isChecked) {
                    idsTipo = "3";
                    swOpinionesNotificaciones.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    auxPrint = true;
                } else {
                    swOpinionesNotificaciones.setTextColor(getResources().getColor(R.color.colorPrimary));
                }

                if (!swReservasNotificaciones.isChecked()) {
                    if (auxPrint) {
                        idsTipo += ",2";
                    } else {
                        idsTipo = "2";
                        auxPrint = true;
                    }
                }

                if (!swSolicitudesNotificaciones.isChecked()) {
                    if (auxPrint) {
                        idsTipo += ",4";
                    } else {
                        idsTipo = "4";
                    }
                }

                MenuPreferenciasNotificacionesRunTask taskNotificaciones = new MenuPreferenciasNotificacionesRunTask(getApplicationContext(), idUserApp, idsTipo);
                taskNotificaciones.execute();
            }
        });

        // Same scheme, with type 4 first. Example: solicitudes turned on with reservas on and
        // opiniones off gives "3". Solicitudes turned off with both others off gives "4,2,3".
        swSolicitudesNotificaciones.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                idsTipo = new String();
                boolean auxPrint = false;
                if (!isChecked) {
                    idsTipo = "4";
                    swSolicitudesNotificaciones.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    auxPrint = true;
                } else {
                    swSolicitudesNotificaciones.setTextColor(getResources().getColor(R.color.colorPrimary));
                }

                if (!swReservasNotificaciones.isChecked()) {
                    if (auxPrint) {
                        idsTipo += ",2";
                    } else {
                        idsTipo = "2";
                        auxPrint = true;
                    }
                }

                if (!swOpinionesNotificaciones.isChecked()) {
                    if (auxPrint) {
                        idsTipo += ",3";
                    } else {
                        idsTipo = "3";
                    }
                }

                MenuPreferenciasNotificacionesRunTask taskNotificaciones = new MenuPreferenciasNotificacionesRunTask(getApplicationContext(), idUserApp, idsTipo);
                taskNotificaciones.execute();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the one used by the QR click, is handled. The scanner opens only
        // when the first result is a grant, and a cancelled request returns an empty array.
        switch (requestCode) {
            case 1:
                //si la request ha sido cancelada el array resultante estará vacío
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //el usuario ha aprobado el uso de la camara
                    //pantalla de camara de leer QR
                    Intent intent = new Intent(this, QRCodeScan.class);
                    startActivity(intent);
                }
        }
    }

    @Override
    public void onBackPressed() {
        // The transition is overridden after finishing so the back exit slides the same way as the
        // two close targets.
        super.onBackPressed();

        finish();
        overridePendingTransition(R.transition.left_in, R.transition.left_out);
    }
}
