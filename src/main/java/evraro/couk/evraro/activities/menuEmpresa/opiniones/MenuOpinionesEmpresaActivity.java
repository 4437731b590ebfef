package evraro.couk.evraro.activities.menuEmpresa.opiniones;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import evraro.couk.evraro.adapters.listview.menuEmpresa.opiniones.MenuOpinionesEmpresaAdapter;
import evraro.couk.evraro.async.menuEmpresa.opiniones.MenuOpinionesEmpresaTask;
import evraro.couk.evraro.classes.Actividad;
import evraro.couk.evraro.classes.Opinion;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;

/**
 * Lists a company's opinions, filtered by activity and state spinners, with further pages fetched
 * on scroll. The scroll check assumes blocks of 10.
 */
public class MenuOpinionesEmpresaActivity extends Activity {

    private static final String TAG = "evraro.log.MenuSolAct";

    private Spinner sActividadOpiniones;
    private Spinner sEstadoOpiniones;
    private RelativeLayout rlCloseGral;
    private ImageView ivCloseGral;
    private ImageView ivQrCode;
    private TextView tvNombreEmpresa;
    private String nombre;
    private Integer idEmpresa;
    private Integer gf;
    private boolean firstLoad = true;
    private EvraroCookies evraroCookies;

    /**
     * These are static, so they are shared by every instance of this activity. Each onCreate
     * replaces the list view and adapter and resets numPage to 1.
     */
    public static ListView lvOpinionesEmpresa;
    private ArrayList<Opinion> opiniones;
    private ArrayList<Actividad> actividades;
    public static MenuOpinionesEmpresaAdapter menuOpinionesEmpresaAdapter;
    public static Integer idAct;

    /**
     * Last spinner positions already acted on, kept so callbacks that do not change the selection
     * trigger no fetch.
     */
    private static Integer actividadActual;
    private static Integer estadoActual;

    //última página de opiniones pedida
    public static Integer numPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_opiniones_empresa_layout);

        //procedemos a capturar el valor para inicializar la página a 1
        numPage = 1;

        //recogemos las opiniones, actividades y estados
        opiniones = getIntent().getParcelableArrayListExtra("opiniones");
        actividades = getIntent().getParcelableArrayListExtra("actividades");
        String[] estados = getIntent().getStringArrayExtra("estados");

        idEmpresa = getIntent().getIntExtra("idEmpresa", 0);
        idAct = getIntent().getIntExtra("idAct", 0);
        nombre = getIntent().getStringExtra("nombre");

        lvOpinionesEmpresa = findViewById(R.id.lv_opiniones_empresa);

        tvNombreEmpresa = findViewById(R.id.tv_nombre_empresa);

        ivQrCode = findViewById(R.id.iv_qr_code);
        ivCloseGral = findViewById(R.id.iv_close_gral);
        rlCloseGral = findViewById(R.id.rl_close_gral);

        // The header holds both spinners and scrolls with the list. It is added before setAdapter,
        // which older Android versions require. It also counts in the positions and totals that
        // onScroll receives.
        View viewHeader = getLayoutInflater().inflate(R.layout.menu_opiniones_empresa_header, null);
        lvOpinionesEmpresa.addHeaderView(viewHeader);
        sActividadOpiniones = viewHeader.findViewById(R.id.s_actividad_opiniones);
        sEstadoOpiniones = viewHeader.findViewById(R.id.s_estado_opiniones);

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

        //cargamos los valores guardados en las cookies
        evraroCookies = new EvraroCookies();
        evraroCookies.setValues(getApplicationContext());

        //Vamos a averiguar si el usuario es tipo empresa y si lo es si tiene acceso a la busqueda para ocultar y mostrar el objeto QR
        if (!evraroCookies.getIdUserEmpresa().equals("") && evraroCookies.getPermisoCompleto() == 0 && evraroCookies.getPermisoReservas() == 0) {
            //quitar la foto del QR
            ivQrCode.setVisibility(View.GONE);
        }

        menuOpinionesEmpresaAdapter = new MenuOpinionesEmpresaAdapter(getApplicationContext(), opiniones, idEmpresa);
        menuOpinionesEmpresaAdapter.setNombre(nombre);
        lvOpinionesEmpresa.setAdapter(menuOpinionesEmpresaAdapter);

        if (actividades != null) {
            // There is one extra slot because index 0 is the title string, so activity i sits at
            // index i + 1.
            String[] spinnerAct = new String[actividades.size() + 1];
            spinnerAct[0] = getString(R.string.Actividad);
            for (int i = 0, j = 1; i < actividades.size(); i++, j++) {
                spinnerAct[j] = actividades.get(i).getDescActividad();
            }
            //Creamos nuestro adaptador y modificamos el xml
            ArrayAdapter<String> arrayAdapterAct = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_adapter, spinnerAct);
            sActividadOpiniones.setAdapter(arrayAdapterAct);

            //guardamos el objeto seleccionado en ese instante
            actividadActual = sActividadOpiniones.getSelectedItemPosition();

            //trabajamos sobre cada uno de los spinners
            sActividadOpiniones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                //position es su posición en el array dentro del Spinner
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    if (actividadActual != position) {
                        //la posición 0 del spinner es el título, por eso la actividad está en position - 1
                        if (position > 0) {
                            // idAct takes getIdEmpresa() of the chosen activity. Choosing the
                            // title at position 0 sets it back to 0.
                            idAct = actividades.get(position - 1).getIdEmpresa();
                        } else {
                            idAct = 0;
                        }

                        // A filter change always fetches page 1 with setStateChange. numPage goes
                        // back to 1 so scroll paging restarts from there.
                        MenuOpinionesEmpresaTask menuOpinionesEmpresaTask = new MenuOpinionesEmpresaTask(getApplicationContext(), idEmpresa, 1);

                        //reseteamos las páginas
                        numPage = 1;

                        //indicamos on parámetro de llamada la actividad para traernos las opiniones
                        menuOpinionesEmpresaTask.setIdAct(idAct);
                        // gf is null until a state is picked, and it is passed on as it is.
                        menuOpinionesEmpresaTask.setGf(gf);
                        menuOpinionesEmpresaTask.setStateChange(true);
                        menuOpinionesEmpresaTask.execute();

                        //asignamos la selección actual del spinner
                        actividadActual = sActividadOpiniones.getSelectedItemPosition();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            //si no hay actividades oculto el spinner de actividades
            sActividadOpiniones.setVisibility(View.GONE);
        }

        if (estados != null) {
            //Creamos nuestro adaptador y modificamos el xml
            ArrayAdapter<String> arrayAdapterEst = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_adapter, estados);
            sEstadoOpiniones.setAdapter(arrayAdapterEst);

            //guardamos el objeto seleccionado en ese instante
            estadoActual = sEstadoOpiniones.getSelectedItemPosition();

            //trabajamos sobre cada uno de los spinners
            sEstadoOpiniones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                //position es su posición en el array dentro del Spinner
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.v(TAG, "el actual: " + String.valueOf(estadoActual) + " el seleccionado: " + position);

                    if (estadoActual != position) {

                        // gf keeps the last state filter, and the scroll and resume fetches reuse
                        // it.
                        gf = Functions.getSolState(position);

                        MenuOpinionesEmpresaTask menuOpinionesEmpresaTask = new MenuOpinionesEmpresaTask(getApplicationContext(), idEmpresa, 1);

                        //reseteamos las páginas
                        numPage = 1;

                        //indicamos on parámetro de llamada la actividad para traernos las opiniones
                        menuOpinionesEmpresaTask.setIdAct(idAct);
                        menuOpinionesEmpresaTask.setGf(gf);
                        menuOpinionesEmpresaTask.setStateChange(true);
                        menuOpinionesEmpresaTask.execute();

                        //asignamos la selección actual del spinner
                        estadoActual = sEstadoOpiniones.getSelectedItemPosition();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            //si no hay estados oculto el spinner de estados
            sEstadoOpiniones.setVisibility(View.GONE);
        }

        lvOpinionesEmpresa.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                //firstVisibleitem es la posición(no id) del primer elemento que se ve desde el principio de la lista (con el header si se añade expl: con 0 elementos se cuenta la cabecera)
                //visibleItemCount es el número de elementos visibles desde el primero que se ve (con el header si se añade) empezando a contar en 1
                //totalItemCount es el número de elementos total en la página añadiendo la cabecera (con cero elementos sería 1 por la cabecera)

                //firstVisibleItem+visibleItemCount es la posición del último elemento de la lista visible (con 0 elementos sería 1 por la cabecera)
                if (((firstVisibleItem + visibleItemCount) == totalItemCount) && totalItemCount != 0 && totalItemCount > (numPage * 10)) {
                    // Reached when the last row is visible and the list holds more than numPage *
                    // 10 rows, header included. With numPage 1 and 10 opinions, 11 > 10 requests
                    // page 2. If only 5 more arrive, 16 is not > 20, so page 3 is never requested.
                    int nTotal = numPage + 1;

                    // numPage is raised before the task runs. Further onScroll calls while page 2
                    // loads then fail the size check and do not request it again.
                    numPage = nTotal;
                    MenuOpinionesEmpresaTask menuOpinionesEmpresaTask = new MenuOpinionesEmpresaTask(getApplicationContext(), idEmpresa, nTotal);

                    //asignamos el próximo bloque de opiniones
                    menuOpinionesEmpresaTask.setIdAct(idAct);
                    menuOpinionesEmpresaTask.setGf(gf);
                    // Scroll fetches are marked with setScrolled, while filter and resume fetches
                    // use setStateChange.
                    menuOpinionesEmpresaTask.setScrolled(true);
                    menuOpinionesEmpresaTask.execute();
                }
            }
        });

        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Below Android 6.0 the camera permission is granted at install, so the
                    // scanner opens directly. Otherwise it opens only after request code 1 is
                    // granted.
                    requestPermissions(new String[]{Manifest.permission.CAMERA},1);
                } else {
                    //pantalla de camara de leer QR
                    Intent intent = new Intent(getApplicationContext(), QRCodeScan.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                Log.v(TAG, "click en la camara");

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
        super.onBackPressed();

        finish();
        // Overridden after finishing so the right-side transition replaces the default exit
        // animation.
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first onResume follows onCreate, which already shows the opiniones from the intent.
        // Only later resumes reload page 1 with the current idAct and gf.
        if (!firstLoad) {
            MenuOpinionesEmpresaTask menuOpinionesEmpresaTask = new MenuOpinionesEmpresaTask(getApplicationContext(), idEmpresa, 1);

            //reseteamos las páginas
            numPage = 1;

            //indicamos on parámetro de llamada la actividad para traernos las opiniones
            menuOpinionesEmpresaTask.setIdAct(idAct);
            menuOpinionesEmpresaTask.setGf(gf);
            menuOpinionesEmpresaTask.setStateChange(true);
            menuOpinionesEmpresaTask.execute();
        } else {
            firstLoad = false;
        }
    }
}
