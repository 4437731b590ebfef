/*
 * Shows one opinion received by a company, with its existing replies, and lets the company send a
 * new reply. onCreate reads the opinion, its reply list and the ids from the launching Intent. It
 * then fills the header and opinion views and wires the close, reply and QR-scan controls. A reply
 * is sent by a MenuOpinionesRespuestaTask built with the company id, the opinion id and the typed
 * text. The QR icon asks for camera permission on Android 6.0 and later, and QRCodeScan is opened
 * from onRequestPermissionsResult only once that permission is granted.
 */
package evraro.couk.evraro.activities.menuEmpresa.opiniones;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.camera.QRCodeScan;
import evraro.couk.evraro.adapters.listview.menuEmpresa.solicitudes.MenuSolicitudesRespuestasAdapter;
import evraro.couk.evraro.async.menuEmpresa.opiniones.MenuOpinionesRespuestaTask;
import evraro.couk.evraro.classes.Opinion;
import evraro.couk.evraro.classes.Respuesta;
import evraro.couk.evraro.components.ExpandableHeightListView;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;

public class MenuOpinionesShowActivity extends Activity {

    private static final String TAG="evraro.log.MSolShowAct";

    private Opinion opinion;
    /**
     * Replies passed in the Intent. This is null when the extra is absent, and the reply-section
     * code below handles that case.
     */
    private ArrayList<Respuesta> respuestas;

    private Integer cliente;
    private Integer idEmpresa;
    private Integer idOpinion;
    private String nombre;

    private ExpandableHeightListView ehlvRespuestasOpinion;
    /**
     * Being static, each onCreate overwrites this field, so it holds the input view of the latest
     * instance created rather than of a particular one.
     */
    public static EditText etRespuestaEmpresaOpinion;
    private TextView tvComentarioOpinion, tvFechaOpinion, tvSectorOpinion, tvNombreOpinion;
    /**
     * Static like the reply input. It is shown when the reply is too short and hidden again once a
     * long enough reply is sent.
     */
    public static TextView tvErrorRespuesta;
    private Button btnResponder;
    private LinearLayout llRespuestasOpinion;

    private TextView tvNombreEmpresa;

    // Layouts
    private RelativeLayout rlCloseGral;

    // ImageViews
    private ImageView ivCloseGral, ivQrCode;

    // Textviews
    private TextView tvOpinionInternacional;

    private EvraroCookies evraroCookies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_show_opinion_layout);

        // Se recibe el objeto opinion que se debe mostrar y los otros datos necesarios
        opinion = getIntent().getParcelableExtra("opinion");
        respuestas = getIntent().getParcelableArrayListExtra("respuestas");

        // Missing numeric extras fall back to 0, so a launcher that omits idEmpresa or idOpinion
        // sends the reply with id 0.
        cliente = getIntent().getIntExtra("cliente",0);
        idEmpresa = getIntent().getIntExtra("idEmpresa",0);
        idOpinion = getIntent().getIntExtra("idOpinion",0);
        nombre = getIntent().getStringExtra("nombre");

        btnResponder = (Button) findViewById(R.id.btn_responder);
        tvErrorRespuesta = (TextView) findViewById(R.id.tv_error_respuesta);
        etRespuestaEmpresaOpinion = (EditText) findViewById(R.id.et_respuesta_empresa_opinion);
        ehlvRespuestasOpinion = (ExpandableHeightListView) findViewById(R.id.ehlv_respuestas_opinion);
        llRespuestasOpinion = (LinearLayout) findViewById(R.id.ll_respuestas_opinion);

        tvComentarioOpinion = (TextView) findViewById(R.id.tv_comentario_opinion);
        tvFechaOpinion = (TextView) findViewById(R.id.tv_fecha_opinion);
        tvSectorOpinion = (TextView) findViewById(R.id.tv_sector_opinion);
        tvNombreOpinion = (TextView) findViewById(R.id.tv_nombre_opinion);

        // Inicialización del diseño.
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);

        // Inicializamos e imagen para cerrar la ventana y la acción de hacerlo.
        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);

        tvOpinionInternacional = (TextView) findViewById(R.id.tv_opinion_internacional);

        tvNombreEmpresa = (TextView) findViewById(R.id.tv_nombre_empresa);

        // Tapping either the close icon or the layout around it finishes the activity with the
        // right-side slide transition, the same exit used for the back key.
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

        tvNombreEmpresa.setText(nombre);

        // Cargamos las cookies para comprobar los permisos del usuario y controlar qué información
        // mostrar de la empresa.
        evraroCookies = new EvraroCookies();
        evraroCookies.setValues(getApplicationContext());

        // The QR icon is hidden only for a company user (non-empty stored id) who has neither full
        // nor bookings permission. In every other case it stays visible.
        if(!evraroCookies.getIdUserEmpresa().equals("")){
            if(evraroCookies.getPermisoCompleto().equals(0) && evraroCookies.getPermisoReservas().equals(0)) {
                // IMPORTANTE::Ocultamos el acceso a otros menus
                ivQrCode.setVisibility(View.GONE);
            }
        }

        // opinion is used without a null check, so the Intent must carry the "opinion" parcelable.
        tvNombreOpinion.setText(opinion.getNombreUsuario());
        tvComentarioOpinion.setText(Functions.printHtml(opinion.getDescripcion()));
        tvFechaOpinion.setText(opinion.getFechaOpinion());
        tvSectorOpinion.setText(opinion.getDescSector());

        // Cargamos todas las respuestas o no.
        if (respuestas != null) {
            // A null list and an empty list are treated alike: the whole replies container is
            // hidden instead of showing an empty list.
            if (!respuestas.isEmpty()) {
                // The list is set to expanded before its adapter is attached, and this happens
                // only when there is at least one reply.
                ehlvRespuestasOpinion.setExpanded(true);
                MenuSolicitudesRespuestasAdapter menuSolicitudesRespuestasAdapter = new MenuSolicitudesRespuestasAdapter(getApplicationContext(), respuestas);
                ehlvRespuestasOpinion.setAdapter(menuSolicitudesRespuestasAdapter);
            }else{
                llRespuestasOpinion.setVisibility(View.GONE);
            }
        } else {
            llRespuestasOpinion.setVisibility(View.GONE);
        }

        // Only the value 1 shows the international label; any other value, such as 0, hides it.
        if(opinion.getInternacional().equals(1)){
            tvOpinionInternacional.setVisibility(View.VISIBLE);
        }else{
            tvOpinionInternacional.setVisibility(View.GONE);
        }

        btnResponder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int isError = 0;

                // Replies shorter than 11 characters are rejected. A 10-character text shows the
                // error and sends nothing, while 11 or more characters hide the error and start
                // the task.
                if (etRespuestaEmpresaOpinion.getText().length() < 11) {
                    isError = 1;
                    tvErrorRespuesta.setVisibility(View.VISIBLE);
                }
                if (isError == 0) {
                    tvErrorRespuesta.setVisibility(View.GONE);
                    // The text is read again when the task is built, so the task receives exactly
                    // what passed the length check.
                    MenuOpinionesRespuestaTask menuOpinionesRespuestaTask = new MenuOpinionesRespuestaTask(getApplicationContext(), idEmpresa, idOpinion, etRespuestaEmpresaOpinion.getText().toString());
                    menuOpinionesRespuestaTask.execute();
                }
            }
        });

        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 6.0 (API 23) the camera permission is requested at runtime with
                // request code 1, and the scanner opens from the result callback. Older versions
                // grant it at install, so the scanner opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                }else{
                    Intent intent = new Intent(getApplicationContext(), QRCodeScan.class);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 is the camera request made by the QR icon. If the request is denied or
        // cancelled, the user stays on this screen.
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, QRCodeScan.class);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with the back key plays the same right-side slide transition as the close
        // controls.
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }
}
