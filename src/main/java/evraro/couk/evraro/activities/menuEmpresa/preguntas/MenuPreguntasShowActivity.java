/*
 * Shows one question received by a company, with its existing replies, and lets the company answer
 * it. onCreate reads the question, its replies and the ids from the launching Intent. It then
 * fills the header and question views and wires the close, reply and QR-scan controls. A reply is
 * sent by a MenuPreguntasRespuestaTask built with the company id, the question id and the typed
 * text. On Android 6.0 and later the QR icon first requests camera permission, and QRCodeScan
 * opens from onRequestPermissionsResult once that permission is granted.
 */
package evraro.couk.evraro.activities.menuEmpresa.preguntas;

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
import evraro.couk.evraro.async.menuEmpresa.preguntas.MenuPreguntasRespuestaTask;
import evraro.couk.evraro.classes.Pregunta;
import evraro.couk.evraro.classes.Respuesta;
import evraro.couk.evraro.components.ExpandableHeightListView;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;

public class MenuPreguntasShowActivity extends Activity {

    private static final String TAG="evraro.log.MSolShowAct";

    private Pregunta pregunta;
    /**
     * Replies passed in the Intent. This is null when the extra is absent, which the reply-section
     * code below checks for.
     */
    private ArrayList<Respuesta> respuestas;

    private Integer cliente;
    private Integer idEmpresa;
    private Integer idPregunta;
    private String nombre;

    private ExpandableHeightListView ehlvRespuestasPregunta;
    /**
     * Static, so each onCreate replaces it, and it refers to the input view of the latest instance
     * created.
     */
    public static EditText etRespuestaEmpresaPregunta;
    private TextView tvComentarioPregunta, tvFechaPregunta, tvTituloPregunta, tvNombrePregunta;
    /**
     * Static like the reply input. It is shown for a too-short reply and hidden once a long enough
     * reply is sent.
     */
    public static TextView tvErrorRespuesta;
    private Button btnResponder;
    private LinearLayout llRespuestasPregunta;

    private TextView tvNombreEmpresa;

    // Layouts
    private RelativeLayout rlCloseGral;

    // ImageViews
    private ImageView ivCloseGral, ivQrCode;

    // Textviews
    private TextView tvPreguntaInternacional;

    private EvraroCookies evraroCookies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_show_pregunta_layout);

        // Se recibe el objeto pregunta que se debe mostrar y los otros datos necesarios
        pregunta = getIntent().getParcelableExtra("pregunta");
        respuestas = getIntent().getParcelableArrayListExtra("respuestas");

        cliente = getIntent().getIntExtra("cliente",0);
        // Numeric extras default to 0 when missing, so an Intent without idEmpresa or idPregunta
        // sends the answer with id 0.
        idEmpresa = getIntent().getIntExtra("idEmpresa",0);
        idPregunta = getIntent().getIntExtra("idPregunta",0);
        nombre = getIntent().getStringExtra("nombre");

        btnResponder = (Button) findViewById(R.id.btn_responder);
        tvErrorRespuesta = (TextView) findViewById(R.id.tv_error_respuesta);
        etRespuestaEmpresaPregunta = (EditText) findViewById(R.id.et_respuesta_empresa_pregunta);
        ehlvRespuestasPregunta = (ExpandableHeightListView) findViewById(R.id.ehlv_respuestas_pregunta);
        llRespuestasPregunta = (LinearLayout) findViewById(R.id.ll_respuestas_pregunta);

        tvComentarioPregunta = (TextView) findViewById(R.id.tv_comentario_pregunta);
        tvFechaPregunta = (TextView) findViewById(R.id.tv_fecha_pregunta);
        tvTituloPregunta = (TextView) findViewById(R.id.tv_titulo_pregunta);
        tvNombrePregunta = (TextView) findViewById(R.id.tv_nombre_pregunta);

        // Inicialización del diseño.
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);

        // Inicializamos e imagen para cerrar la ventana y la acción de hacerlo.
        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);

        tvPreguntaInternacional = (TextView) findViewById(R.id.tv_pregunta_internacional);

        tvNombreEmpresa = (TextView) findViewById(R.id.tv_nombre_empresa);

        // The close icon and its surrounding layout both finish the activity with the left-side
        // slide transition, matching the back key.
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

        // Cargamos las cookies para comprobar los permisos del usuario y controlar qué información
        // mostrar de la empresa.
        evraroCookies = new EvraroCookies();
        evraroCookies.setValues(getApplicationContext());

        // The QR icon is hidden only when a company user id is stored and that user has neither
        // full nor bookings permission. Otherwise it stays visible.
        if(!evraroCookies.getIdUserEmpresa().equals("")){
            if(evraroCookies.getPermisoCompleto().equals(0) && evraroCookies.getPermisoReservas().equals(0)) {
                // IMPORTANTE::Ocultamos el acceso a otros menus
                ivQrCode.setVisibility(View.GONE);
            }
        }

        // pregunta is used without a null check, so the Intent must carry the "pregunta"
        // parcelable.
        tvNombrePregunta.setText(pregunta.getNombrePregunta());
        tvComentarioPregunta.setText(Functions.printHtml(pregunta.getPregunta()));
        tvFechaPregunta.setText(pregunta.getFecha());
        // The title view is filled from getTituloPrecio.
        tvTituloPregunta.setText(pregunta.getTituloPrecio());

        // Cargamos todas las respuestas o no.
        if (respuestas != null) {
            // A null list and an empty list both hide the whole replies container rather than
            // showing an empty list.
            if (!respuestas.isEmpty()) {
                // Expansion is switched on before the adapter is attached, and only when at least
                // one reply exists.
                ehlvRespuestasPregunta.setExpanded(true);
                MenuSolicitudesRespuestasAdapter menuSolicitudesRespuestasAdapter = new MenuSolicitudesRespuestasAdapter(getApplicationContext(), respuestas);
                ehlvRespuestasPregunta.setAdapter(menuSolicitudesRespuestasAdapter);
            }else{
                llRespuestasPregunta.setVisibility(View.GONE);
            }
        } else {
            llRespuestasPregunta.setVisibility(View.GONE);
        }

        // The international label is shown only for the value 1; any other value hides it.
        if(pregunta.getInternacional().equals(1)){
            tvPreguntaInternacional.setVisibility(View.VISIBLE);
        }else{
            tvPreguntaInternacional.setVisibility(View.GONE);
        }

        btnResponder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int isError = 0;

                // A reply needs at least 11 characters. A 10-character text shows the error and
                // sends nothing, while 11 characters hide the error and start the task.
                if (etRespuestaEmpresaPregunta.getText().length() < 11) {
                    isError = 1;
                    tvErrorRespuesta.setVisibility(View.VISIBLE);
                }
                if (isError == 0) {
                    tvErrorRespuesta.setVisibility(View.GONE);
                    // The text is read again when the task is built, so the task receives exactly
                    // what passed the length check.
                    MenuPreguntasRespuestaTask menuPreguntasRespuestaTask = new MenuPreguntasRespuestaTask(getApplicationContext(), idEmpresa, idPregunta, etRespuestaEmpresaPregunta.getText().toString());
                    menuPreguntasRespuestaTask.execute();
                }
            }
        });

        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 6.0 (API 23) the camera permission is requested at runtime with
                // request code 1. Older versions grant it at install and open the scanner at once.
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
        // Request code 1 matches the QR icon's camera request. The scanner opens only when the
        // first result is a grant, and a cancelled request brings empty arrays.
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
        // Leaving with the back key plays the same left-side slide transition as the close
        // controls.
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.transition.left_in, R.transition.left_out);
    }
}
