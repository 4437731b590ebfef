/*
 * Shows one request's details and its earlier responses, and lets the company write and send an
 * answer. The answer can be prefilled from a template chosen in a spinner. All data comes from
 * Intent extras. The spinner puts a placeholder first, so template j sits at position j+1. That
 * offset is used both to fill the answer text and to attach the template's id and files to
 * MenuSolicitudesRespuestaTask. The answer field and the error label are public static, so code
 * outside the activity can reach them. The phone number is revealed and dialled only when cliente
 * equals 1.
 */
package evraro.couk.evraro.activities.menuEmpresa.solicitudes;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.camera.QRCodeScan;
import evraro.couk.evraro.adapters.listview.menuEmpresa.solicitudes.MenuSolicitudesRespuestasAdapter;
import evraro.couk.evraro.async.menuEmpresa.solicitudes.MenuSolicitudesRespuestaTask;
import evraro.couk.evraro.classes.Plantilla;
import evraro.couk.evraro.classes.Respuesta;
import evraro.couk.evraro.classes.Solicitud;
import evraro.couk.evraro.components.ExpandableHeightListView;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;

public class MenuSolicitudesShowActivity extends Activity{
    private static final String TAG = "evraro.log.MSolShowAct";
    private Solicitud solicitud;
    private TextView tvFechaSolicitud;
    private TextView tvPersonasSolicitud;
    private TextView tvSectorSolicitud;
    private TextView tvTelefonoSolicitud;
    private Button btnResponder;
    /**
     * Static, so code outside the activity can reach the answer text; it is reassigned on each
     * onCreate.
     */
    public static EditText etRespuestaEmpresaSolicitud;
    private TextView tvNombreSolicitud;
    private TextView tvComentarioSolicitud;
    private ImageView ivQrCode;
    private String[] aPlantillas;
    private ArrayList<Plantilla> plantillas;
    private ArrayList<Respuesta> respuestas;
    private Spinner sPlantillasSolicitud;
    private LinearLayout llRespuestasSolicitud;
    private ExpandableHeightListView ehlvRespuestasSolicitud;
    private TextView tvSolicitudInternacional;
    /**
     * Last applied template position; because it is stored at setup, the initial selection
     * callback leaves the answer text alone.
     */
    private static Integer plantillaSelected;
    private Integer cliente;
    private Integer idEmpresa;
    private Integer idSolicitud;
    private String nombre;
    /**
     * Static error label, shown when the answer is too short; code outside the activity can reach
     * it.
     */
    public static TextView tvErrorRespuesta;
    private TextView tvNombreEmpresa;
    private EvraroCookies evraroCookies;
    private RelativeLayout rlCloseGral;
    private ImageView ivCloseGral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_show_solicitud_layout);

        // solicitud is used below with no null check, so this extra must be present.
        solicitud = (Solicitud) getIntent().getParcelableExtra("solicitud");
        plantillas = getIntent().getParcelableArrayListExtra("plantillas");
        respuestas = getIntent().getParcelableArrayListExtra("respuestas");
        // Defaults to 0, which does not count as a client, so the phone number stays hidden.
        cliente = getIntent().getIntExtra("cliente",0);
        idEmpresa = getIntent().getIntExtra("idEmpresa",0);
        idSolicitud = getIntent().getIntExtra("idSolicitud",0);
        nombre = getIntent().getStringExtra("nombre");

        btnResponder = (Button) findViewById(R.id.btn_responder);
        tvErrorRespuesta = (TextView) findViewById(R.id.tv_error_respuesta);
        sPlantillasSolicitud = (Spinner) findViewById(R.id.s_plantillas_solicitud);
        etRespuestaEmpresaSolicitud = (EditText) findViewById(R.id.et_respuesta_empresa_solicitud);
        ehlvRespuestasSolicitud = (ExpandableHeightListView) findViewById(R.id.ehlv_respuestas_solicitud);
        llRespuestasSolicitud = (LinearLayout) findViewById(R.id.ll_respuestas_solicitud);
        tvComentarioSolicitud = (TextView) findViewById(R.id.tv_comentario_solicitud);
        tvFechaSolicitud = (TextView) findViewById(R.id.tv_fecha_solicitud);
        tvPersonasSolicitud = (TextView) findViewById(R.id.tv_personas_solicitud);
        tvSectorSolicitud = (TextView) findViewById(R.id.tv_sector_solicitud);
        tvTelefonoSolicitud = (TextView) findViewById(R.id.tv_telefono_solicitud);
        tvNombreSolicitud = (TextView) findViewById(R.id.tv_nombre_solicitud);
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);
        tvSolicitudInternacional = (TextView) findViewById(R.id.tv_solicitud_internacional);
        tvNombreEmpresa = (TextView) findViewById(R.id.tv_nombre_empresa);

        //close screen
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

        //obtenemos las cookies de usuario
        evraroCookies = new EvraroCookies();
        evraroCookies.setValues(getApplicationContext());

        //permisos usuario
        if(!evraroCookies.getIdUserEmpresa().equals("") && evraroCookies.getPermisoCompleto().equals(0) &&
                evraroCookies.getPermisoReservas().equals(0)){
            ivQrCode.setVisibility(View.GONE);
        }

        tvNombreSolicitud.setText(solicitud.getNombre());

        tvTelefonoSolicitud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For clients, a click shows the number and dials it only when it is non-empty; an
                // empty string is shown but not called.
                if(cliente.equals(1)){
                    tvTelefonoSolicitud.setText(solicitud.getTelefono());
                    if(!solicitud.getTelefono().equals("")){
                        Functions.callTlf(getApplicationContext(),solicitud.getTelefono());
                    }

                }else{
                    // Non-clients see an informational string instead of the number.
                    tvTelefonoSolicitud.setText(getString(R.string.Servicio_solo_para_clientes_llama_al_91_790_79_06_para_pedir_mas_información));
                }
            }
        });

        // The comment is stored as HTML and rendered through Functions.printHtml.
        tvComentarioSolicitud.setText(Functions.printHtml(solicitud.getComentario()));

        tvFechaSolicitud.setText(solicitud.getFecha());

        tvPersonasSolicitud.setText(String.valueOf(solicitud.getPersonas()));

        tvSectorSolicitud.setText(solicitud.getDescSector());

        // The responses section is hidden when the extra is missing or the list is empty.
        // setExpanded is called before the adapter is attached.
        if(respuestas != null){
            if(!respuestas.isEmpty()){
                ehlvRespuestasSolicitud.setExpanded(true);
                MenuSolicitudesRespuestasAdapter menuSolicitudesRespuestasAdapter = new MenuSolicitudesRespuestasAdapter(getApplicationContext(),respuestas);
                ehlvRespuestasSolicitud.setAdapter(menuSolicitudesRespuestasAdapter);
            }else{
                llRespuestasSolicitud.setVisibility(View.GONE);
            }

        }else{
            llRespuestasSolicitud.setVisibility(View.GONE);
        }

        if(plantillas != null){
            // Slot 0 is the placeholder, so template j goes to slot j+1; for example, two
            // templates give three entries.
            aPlantillas = new String[plantillas.size()+1];
            aPlantillas[0] = getString(R.string.Plantilla);
            int i =1;
            for(int j=0; j<plantillas.size(); j++){
                aPlantillas[i] = plantillas.get(j).getNombre();
                i++;
            }
        }else{
            // With no templates only the placeholder exists, so the position-minus-one lookups
            // below never run.
            aPlantillas = new String[1];
            aPlantillas[0] = getString(R.string.Plantilla);
        }

        ArrayAdapter<String> adapterPlantilla = new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner_adapter,aPlantillas);
        sPlantillasSolicitud.setAdapter(adapterPlantilla);
        // Records the initial position (0), so the spinner's first callback does not clear the
        // text.
        plantillaSelected = sPlantillasSolicitud.getSelectedItemPosition();

        sPlantillasSolicitud.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(plantillaSelected != position){
                    if(position > 0){
                        // Choosing a template replaces whatever was typed with its rendered
                        // description; choosing the placeholder empties the field.
                        etRespuestaEmpresaSolicitud.setText(Functions.printHtml(plantillas.get(position-1).getDescripcion()));
                    }else{
                        etRespuestaEmpresaSolicitud.setText("");
                    }
                    plantillaSelected = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Shows the international label only when the flag equals 1; any other value hides it.
        if(solicitud.getInternacional().equals(1)){
            tvSolicitudInternacional.setVisibility(View.VISIBLE);
        }else{
            tvSolicitudInternacional.setVisibility(View.GONE);
        }

        btnResponder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean error = false;

                // The answer needs at least 11 characters: 10 shows the error and stops, while 11
                // hides it and sends.
                if(etRespuestaEmpresaSolicitud.getText().length() < 11){
                    tvErrorRespuesta.setVisibility(View.VISIBLE);
                    error = true;
                }

                if(!error){
                    tvErrorRespuesta.setVisibility(View.GONE);

                    MenuSolicitudesRespuestaTask menuSolicitudesRespuestaTask = new MenuSolicitudesRespuestaTask(getApplicationContext(),idEmpresa,idSolicitud,etRespuestaEmpresaSolicitud.getText().toString());
                    // The template's id and files are read from the spinner at send time, so they
                    // are attached even if the prefilled text was edited afterwards.
                    if(sPlantillasSolicitud.getSelectedItemPosition() > 0){
                        menuSolicitudesRespuestaTask.setPlt(plantillas.get(sPlantillasSolicitud.getSelectedItemPosition()-1).getIdPlantilla());
                        menuSolicitudesRespuestaTask.setFicheros(plantillas.get(sPlantillasSolicitud.getSelectedItemPosition()-1).getFicheros());
                    }
                    menuSolicitudesRespuestaTask.execute();

                }
            }
        });

        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //get permission at run time for api >= 23 (marshmallow)
                if (Build.VERSION.SDK_INT >= 23)
                    requestPermissions(new String[]{Manifest.permission.CAMERA},1);

                else{
                    Intent intent = new Intent(getApplicationContext(),QRCodeScan.class);
                    startActivity(intent);
                }
            }
        });

    }

    //camera permission result
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 matches the QR icon's request; when permission is denied the screen stays as it
        // is.
        switch (requestCode)
        {
            case 1:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent = new Intent(MenuSolicitudesShowActivity.this,QRCodeScan.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
        // Placed after finish() so the left-slide animation replaces the default exit animation.
        overridePendingTransition(R.transition.left_in, R.transition.left_out);
    }
}
