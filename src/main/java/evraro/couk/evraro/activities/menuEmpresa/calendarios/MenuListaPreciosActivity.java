/*
 * Shows a company's prices in a paged ListView whose header holds a spinner for filtering by
 * activity. The first page arrives through Intent extras, while filter changes, scrolling to the
 * end and returning to the screen start a MenuListaPreciosTask for a given page and activity id.
 * The list, its adapter, the filter id and the page counter are public static fields, so they
 * belong to the class rather than to one instance and persist between instances. The QR icon asks
 * for the camera permission and then opens the scanner.
 */
package evraro.couk.evraro.activities.menuEmpresa.calendarios;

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
import evraro.couk.evraro.adapters.listview.menuEmpresa.calendarios.MenuListaPreciosAdapter;
import evraro.couk.evraro.async.menuEmpresa.calendarios.MenuListaPreciosTask;
import evraro.couk.evraro.classes.Actividad;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.cookies.EvraroCookies;

/**
 * MenuListaPreciosActivity es la activity para ver los precios asignados a una empresa
 */

public class MenuListaPreciosActivity extends Activity {

    private static final String TAG = "evraro.log.MenuSolAct";

    public static ListView lvPreciosEmpresa;
    private ImageView ivQrCode, ivCloseGral;
    private TextView tvNombreEmpresa;
    private RelativeLayout rlCloseGral;
    private String nombre;
    public static MenuListaPreciosAdapter menuListaPreciosAdapter;
    /**
     * idAct is the activity filter sent with every task, where 0 means no filter, and numPage is
     * the last page requested, starting at 1.
     */
    public static Integer idAct, numPage;
    private Integer idEmpresa, hayActividades;
    private EvraroCookies evraroCookies;
    private ArrayList<Precio> precios;
    private Spinner sActividadPrecios;
    /**
     * actividadActual stores the last spinner position already handled, so selecting the same
     * position again does not reload.
     */
    private static Integer actividadActual, estadoActual;
    private ArrayList<Actividad> actividades;
    /**
     * Lets onResume skip its reload on the resume that directly follows onCreate, because the
     * Intent already supplied the first page.
     */
    private boolean firstLoad = true;

    /**
     * onCreate es llamado al crear la activity, y se inicializan las vistas y controles mediante su id. En caso de haber
     * varias actividades las cargara con un Array en el Spinner del apartado de búsqueda.
     * Comprueba si se permite usar el scanner de qr con las cookies y muestra u oculta el icono qr en base al resultado.
     * Comprueba si tiene más de 10 resultados para continuar haciendo peticiones paginadas automáticamente.
     * @param savedInstanceState
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_lista_precios_layout);

        // Reset here because the static counter may still hold the page reached by an earlier
        // instance.
        numPage = 1;
        precios = getIntent().getParcelableArrayListExtra("precios");
        actividades = getIntent().getParcelableArrayListExtra("actividades");
        hayActividades = getIntent().getIntExtra("hayActividades", 0);
        getIntent().getStringArrayExtra("estados");
        idEmpresa = getIntent().getIntExtra("idEmpresa", 0);
        idAct = getIntent().getIntExtra("idAct", 0);
        nombre = getIntent().getStringExtra("nombre");

        lvPreciosEmpresa = (ListView) findViewById(R.id.lv_precios_empresa);
        tvNombreEmpresa = (TextView) findViewById(R.id.tv_nombre_empresa);
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.menu_lista_precios_header, null);
        // The header occupies one row of the ListView, so totalItemCount in onScroll is one more
        // than the number of prices.
        lvPreciosEmpresa.addHeaderView(v);

        // The spinner is looked up in the inflated header, not in the activity layout, so it
        // scrolls together with the list.
        sActividadPrecios = (Spinner) v.findViewById(R.id.s_actividad_precios);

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

        evraroCookies = new EvraroCookies();
        evraroCookies.setValues(getApplicationContext());

        // The QR icon is hidden only for a company user (non-empty id) whose full and reservation
        // permissions are both 0.
        if(!evraroCookies.getIdUserEmpresa().equals("") && evraroCookies.getPermisoCompleto().equals(0) && evraroCookies.getPermisoReservas().equals(0)){
            ivQrCode.setVisibility(View.GONE);
        }

        menuListaPreciosAdapter = new MenuListaPreciosAdapter(getApplicationContext(), precios, idEmpresa);
        menuListaPreciosAdapter.setNombre(nombre);
        lvPreciosEmpresa.setAdapter(menuListaPreciosAdapter);

        // Slot 0 holds the placeholder label and slot i holds actividades[i-1]; for example, 3
        // activities give an array of 4. Both indexes advance together, and the loop ends when j
        // reaches the list size.
        if(hayActividades.equals(1)){
            String [] actividadSpinner = new String[actividades.size()+1];
            actividadSpinner[0] = getString(R.string.Actividad);
            int j = 0;
            for(int i=1;j<actividades.size();i++){
                actividadSpinner[i] = actividades.get(j).getDescActividad();
                j++;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_adapter, actividadSpinner);
            sActividadPrecios.setAdapter(adapter);

            // Captured before the listener is attached, so the callback the spinner delivers for
            // its initial selection at position 0 matches and triggers no request.
            actividadActual = sActividadPrecios.getSelectedItemPosition();

            sActividadPrecios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (actividadActual != position) {
                        if(position > 0) {
                            // Position p maps to actividades[p-1] because of the placeholder at 0,
                            // and the filter uses that entry's getIdSector value.
                            idAct = actividades.get(position - 1).getIdSector();
                        }else{
                            idAct = 0;
                        }

                        // A new filter restarts at page 1, and numPage is reset so that scroll
                        // paging counts from there.
                        MenuListaPreciosTask menuListaPreciosTask = new MenuListaPreciosTask(getApplicationContext(), idEmpresa, 1);
                        numPage = 1;
                        menuListaPreciosTask.setIdAct(idAct);
                        menuListaPreciosTask.setStateChange(true);
                        menuListaPreciosTask.execute();
                        actividadActual = sActividadPrecios.getSelectedItemPosition();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }else{
            sActividadPrecios.setVisibility(View.GONE);
        }

        // Controla el scroll en la lista, para saber cuando ha llegado al final y poder hacer una petición paginada
        lvPreciosEmpresa.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // True when the last visible row is the last row of the list, header included.
                boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;

                // Pages appear to hold 10 rows. With numPage 1 and 10 prices plus the header, 11 >
                // 10 asks for page 2. numPage is incremented before the task starts, so repeated
                // scroll callbacks do not ask again until the list grows past 20 rows.
                if (loadMore && totalItemCount != 0 && totalItemCount > (10 * numPage)){
                    MenuListaPreciosTask menuListaPreciosTask = new MenuListaPreciosTask(getApplicationContext(), idEmpresa, ++numPage);
                    menuListaPreciosTask.setIdAct(idAct);
                    menuListaPreciosTask.setScrolled(true);
                    menuListaPreciosTask.execute();
                }
            }
        });

        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android 6.0 and later the permission is requested on every tap and the
                // scanner opens from onRequestPermissionsResult. On older versions camera access
                // is granted at install, so the scanner opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                }else{
                    Intent intent = new Intent(getApplicationContext(), QRCodeScan.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Llamada tras haber pedido el permiso a la cámara y abre el activity para escanear el qr.
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 matches the one passed to requestPermissions. An empty grantResults, as
        // with an interrupted request, opens nothing.
        switch (requestCode) {
            case 1:{
                Log.v(TAG, "click en la camara");
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(this, QRCodeScan.class);
                    startActivity(intent);

                }
            }
        }
    }

    /**
     * onBackPressed se llama al apretar el botón backpress y cierra el activity
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
        // Called right after finish so the slide animation applies to this exit.
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }

    /**
     * onResume al regresar (salvo en la primera carga) ejecutamos la tarea para actualizar los items de la lista,
     * solicitando solo una recarga de la primera página.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Returning from another screen reloads page 1 with the current filter and resets numPage,
        // so edits made elsewhere appear.
        if(!firstLoad){
            MenuListaPreciosTask menuListaPreciosTask = new MenuListaPreciosTask(getApplicationContext(), idEmpresa, 1);
            numPage = 1;
            menuListaPreciosTask.setIdAct(idAct);
            menuListaPreciosTask.setStateChange(true);
            menuListaPreciosTask.execute();
        }else{
            firstLoad = false;
        }
    }

}
