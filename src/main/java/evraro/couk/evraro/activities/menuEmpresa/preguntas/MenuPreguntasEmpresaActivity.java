/*
 * Lists a company's questions with paging and a state filter, and reloads them when the screen
 * comes back to the foreground. The first page of questions, the filter labels, the company id and
 * an activity id arrive in the launching Intent. Later pages and reloads come from
 * MenuPreguntasEmpresaTask. The list, its adapter, the page counter and the activity id are public
 * static fields. Each reload resets numPage to 1, and scrolling to the end raises it. The chosen
 * filter is kept in gf and passed to every task, so paging and reloads keep the chosen state.
 */
package evraro.couk.evraro.activities.menuEmpresa.preguntas;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.camera.QRCodeScan;
import evraro.couk.evraro.adapters.listview.menuEmpresa.preguntas.MenuPreguntasEmpresaAdapter;
import evraro.couk.evraro.async.menuEmpresa.preguntas.MenuPreguntasEmpresaTask;
import evraro.couk.evraro.classes.Pregunta;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;

public class MenuPreguntasEmpresaActivity extends Activity {

    private static final String TAG="evraro.log.MenuSolAct";

    /**
     * Being static, this is overwritten by each onCreate and refers to the list of the latest
     * instance created.
     */
    public static ListView lvPreguntasEmpresa;

    private ArrayList<Pregunta> preguntas;
    /**
     * Static like the list, and replaced on each onCreate by an adapter over the Intent's
     * questions.
     */
    public static MenuPreguntasEmpresaAdapter menuPreguntasEmpresaAdapter;

    /**
     * Lets onResume skip its first call, which follows onCreate while the Intent's list is already
     * shown.
     */
    private boolean firstLoad=true;

    // Variables numéricas
    private Integer idEmpresa, gf;
    /**
     * numPage is the last page requested. It is reset to 1 on each reload and increased by one
     * each time the scroll listener asks for more.
     */
    public static Integer numPage, idAct;
    /**
     * Spinner position of the last filter that triggered a load. onItemSelected compares against
     * it to ignore a selection of the same position.
     */
    private static Integer actividadActual, estadoActual;
    private Spinner sEstadoPreguntas;

    // String
    private String nombre;

    // Layouts
    private RelativeLayout rlCloseGral;

    // ImageViews
    private ImageView ivCloseGral, ivQrCode;

    // TextViews
    private TextView tvNombreEmpresa;

    private EvraroCookies evraroCookies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_preguntas_empresa_layout);

        // Page 1 is the list received in the Intent, so the first scroll load asks for page 2.
        numPage=1;

        // RECOGEMOS LA LIST (PARCELABLE) RECIBIDA EN EL INTENT
        preguntas = getIntent().getParcelableArrayListExtra("preguntas");
        String[] estados = (String[]) getIntent().getStringArrayExtra("estados");

        // Recibimos los datos de la empresa.
        idEmpresa = getIntent().getIntExtra("idEmpresa", 0);
        idAct = getIntent().getIntExtra("idAct", 0);
        nombre = getIntent().getStringExtra("nombre");

        // DEFINIMOS EL LISTVIEW PRINCIPAL
        lvPreguntasEmpresa = (ListView) findViewById(R.id.lv_preguntas_empresa);

        // Inicializamos los elementos de la cabecera.
        tvNombreEmpresa = (TextView) findViewById(R.id.tv_nombre_empresa);
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);

        // Inicializamos e imagen para cerrar la ventana y la acción de hacerlo.
        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);

        // Agregamos el Header al listView definido anteriormente.
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent and added as a list header, so the spinner scrolls with the
        // questions. The header also counts in the totalItemCount seen by the scroll listener.
        View header = inflater.inflate(R.layout.menu_preguntas_empresa_header, null);
        lvPreguntasEmpresa.addHeaderView(header);

        // Inicializamos los componentes del header.
        sEstadoPreguntas=(Spinner) header.findViewById(R.id.s_estado_preguntas);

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

        if(!evraroCookies.getIdUserEmpresa().equals("")){
            if(evraroCookies.getPermisoCompleto().equals(0) && evraroCookies.getPermisoReservas().equals(0)) {
                // IMPORTANTE::Ocultamos el acceso a otros menus
                ivQrCode.setVisibility(View.GONE);
            }
        }

        // Cargamos el adapter con la list<preguntas> obtenida.
        menuPreguntasEmpresaAdapter = new MenuPreguntasEmpresaAdapter(getApplicationContext(), preguntas, idEmpresa);
        menuPreguntasEmpresaAdapter.setNombre(nombre);
        lvPreguntasEmpresa.setAdapter(menuPreguntasEmpresaAdapter);
        // Without state labels in the Intent the filter spinner is hidden and gf is never set.
        if (estados != null) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_adapter, estados);

            sEstadoPreguntas.setAdapter(dataAdapter);
            // The initial position is recorded here, so the selection callback the spinner
            // delivers for that position does nothing and no reload happens on open.
            estadoActual = sEstadoPreguntas.getSelectedItemPosition();
            sEstadoPreguntas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.v(TAG, "el actual: " + String.valueOf(estadoActual) + " el seleccionado: " + position);
                    // Example: moving from position 0 to 2 sets gf to Functions.getSolState(2),
                    // reloads page 1 marked as a state change, and records 2. Choosing 2 again
                    // loads nothing.
                    if (estadoActual != position) {
                        gf = Functions.getSolState(position);
                        MenuPreguntasEmpresaTask menuPreguntasEmpresaTask = new MenuPreguntasEmpresaTask(getApplicationContext(), idEmpresa, 1);
                        // The page counter is reset so that later scroll loads continue from page
                        // 2 of the newly filtered list.
                        numPage = 1;
                        menuPreguntasEmpresaTask.setIdAct(idAct);
                        menuPreguntasEmpresaTask.setGf(gf);
                        menuPreguntasEmpresaTask.setStateChange(true);
                        menuPreguntasEmpresaTask.execute();
                        estadoActual = sEstadoPreguntas.getSelectedItemPosition();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            sEstadoPreguntas.setVisibility(View.GONE);
        }

        lvPreguntasEmpresa.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Acts only when the last row is visible and the list is non-empty.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0) {
                    // Example: 10 questions plus the header give 11 > 1*10, so page 2 is requested
                    // and numPage becomes 2 before the task runs. Later scroll events then need
                    // more than 20 rows, which stops repeat requests for the same page. A first
                    // page of 6 questions plus the header gives 7, so no further page is asked
                    // for.
                    if (totalItemCount > ((numPage * 10))) {
                        // The pre-increment both records the new page and passes it to the task in
                        // a single step.
                        MenuPreguntasEmpresaTask menuPreguntasMenuTask = new MenuPreguntasEmpresaTask(getApplicationContext(), idEmpresa, ++numPage);
                        menuPreguntasMenuTask.setIdAct(idAct);
                        menuPreguntasMenuTask.setGf(gf);
                        menuPreguntasMenuTask.setScrolled(true);
                        menuPreguntasMenuTask.execute();
                    }
                }
            }
        });

        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 6.0 the camera permission is requested at runtime with request code
                // 1, and the scanner opens only from the result callback. Older versions open it
                // directly.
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
        // Request code 1 is the QR icon's camera request. The scanner starts only when the first
        // result is a grant, and a cancelled request arrives with empty arrays.
        switch (requestCode) {
            case 1: {

                Log.v(TAG, "click en la camara");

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
        // Leaving with the back key uses the same left-side slide transition as the close
        // controls.
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.transition.left_in, R.transition.left_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen after the first reloads page 1 with the current activity id
        // and filter. The reload is marked as a state change, like a filter switch.
        if (!firstLoad) {
                MenuPreguntasEmpresaTask menuPreguntasEmpresaTask = new MenuPreguntasEmpresaTask(getApplicationContext(), idEmpresa, 1);
                numPage = 1;
                menuPreguntasEmpresaTask.setIdAct(idAct);
                menuPreguntasEmpresaTask.setGf(gf);
                menuPreguntasEmpresaTask.setStateChange(true);
                menuPreguntasEmpresaTask.execute();
        } else {
            firstLoad = false;
        }
    }
}
