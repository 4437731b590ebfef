/*
 * Shows a company's list of requests that arrive as Intent extras. A list header holds two filter
 * spinners, one for activity and one for state. Changing either filter, returning to the screen,
 * or scrolling to the end starts a MenuSolicitudesEmpresaTask with the current idAct, gf and page
 * number. numPage goes back to 1 on each filter change and each later resume, and only scrolling
 * increases it. The adapter, list view, idAct and numPage are public static, so code outside the
 * activity can read or replace them. The QR icon opens QRCodeScan, after a camera permission
 * request on newer API levels.
 */
package evraro.couk.evraro.activities.menuEmpresa.solicitudes;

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
import evraro.couk.evraro.adapters.listview.menuEmpresa.solicitudes.MenuSolicitudesEmpresaAdapter;
import evraro.couk.evraro.async.menuEmpresa.solicitudes.MenuSolicitudesEmpresaTask;
import evraro.couk.evraro.classes.Actividad;
import evraro.couk.evraro.classes.Solicitud;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;

public class MenuSolicitudesEmpresaActivity extends Activity{
    private static final String TAG = "evraro.log.MenuSolAct";
    /**
     * Static, so code outside the activity can reach the list's adapter; a new one replaces it on
     * each onCreate.
     */
    public static MenuSolicitudesEmpresaAdapter menuSolicitudesEmpresaAdapter;
    /**
     * Last handled spinner position, stored at setup so the callback fired for the initial
     * selection matches it and is ignored.
     */
    private static Integer actividadActual;
    private static Integer estadoActual;
    private ArrayList<Solicitud> solicitudes;
    public static ListView lvSolicitudesEmpresa;
    private Integer idEmpresa;
    public static Integer idAct;
    /**
     * Passed to every task; stays null until the state spinner changes, because nothing else
     * assigns it.
     */
    private Integer gf;
    private String nombre;
    private ImageView ivQrCode;
    private ArrayList<Actividad> actividades;
    private Spinner sActividadSolicitudes;
    private Spinner sEstadoSolicitudes;
    /**
     * Makes the first onResume, which follows onCreate, skip a reload of data that already came in
     * the Intent.
     */
    private boolean firstLoad = true;
    public static Integer numPage;
    private TextView tvNombreEmpresa;
    private EvraroCookies evraroCookies;
    private RelativeLayout rlCloseGral;
    private ImageView ivCloseGral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_solicitudes_empresa_layout);

        // Must be reset here because the static keeps its value from any earlier instance of this
        // screen.
        numPage = 1;

        // A missing extra gives null; null actividades or estados hide the matching spinner
        // further down.
        solicitudes = getIntent().getParcelableArrayListExtra("solicitudes");
        actividades = getIntent().getParcelableArrayListExtra("actividades");
        String [] estadosSolicitudes = getIntent().getStringArrayExtra("estados");

        idEmpresa = getIntent().getIntExtra("idEmpresa",0);
        // Defaults to 0 when absent, the same value that choosing the placeholder in the activity
        // spinner sets.
        idAct = getIntent().getIntExtra("idAct",0);
        nombre = getIntent().getStringExtra("nombre");

        lvSolicitudesEmpresa = (ListView) findViewById(R.id.lv_solicitudes_empresa);
        tvNombreEmpresa = (TextView) findViewById(R.id.tv_nombre_empresa);
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);

        // Both spinners live in this header, so they are looked up in view rather than in the
        // activity layout. The header also counts in the list's totalItemCount.
        View view = getLayoutInflater().inflate(R.layout.menu_solicitudes_empresa_header, null);
        lvSolicitudesEmpresa.addHeaderView(view);

        sActividadSolicitudes = (Spinner) view.findViewById(R.id.s_actividad_solicitudes);
        sEstadoSolicitudes = (Spinner) view.findViewById(R.id.s_estado_solicitudes);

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

        menuSolicitudesEmpresaAdapter = new MenuSolicitudesEmpresaAdapter(getApplicationContext(),solicitudes,idEmpresa);
        menuSolicitudesEmpresaAdapter.setNombre(nombre);
        lvSolicitudesEmpresa.setAdapter(menuSolicitudesEmpresaAdapter);

        if(actividades != null){
            // Slot 0 holds a placeholder label, so activity j goes to slot j+1; for example, three
            // activities give an array of four.
            String [] asActividades = new String[actividades.size()+1];
            asActividades[0] = getString(R.string.Actividad);
            int i= 1;
            for(int j=0; j<actividades.size(); j++){
                asActividades[i] = actividades.get(j).getDescActividad();
                i++;
            }
            ArrayAdapter<String> adapterActividades = new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner_adapter,asActividades);
            sActividadSolicitudes.setAdapter(adapterActividades);
            actividadActual = sActividadSolicitudes.getSelectedItemPosition();
            sActividadSolicitudes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(actividadActual != position){
                        if(position > 0){
                            // Takes the selected Actividad's getIdEmpresa value, offset by one for
                            // the placeholder; position 0 clears the filter.
                            idAct = actividades.get(position-1).getIdEmpresa();
                        }else{
                            idAct = 0;
                        }

                        // Restarts at page 1 with stateChange set and keeps the current gf, so the
                        // activity and state filters combine.
                        MenuSolicitudesEmpresaTask menuSolicitudesEmpresaTask = new MenuSolicitudesEmpresaTask(getApplicationContext(),idEmpresa,1);
                        numPage = 1;
                        menuSolicitudesEmpresaTask.setIdAct(idAct);
                        menuSolicitudesEmpresaTask.setGf(gf);
                        menuSolicitudesEmpresaTask.setStateChange(true);
                        menuSolicitudesEmpresaTask.execute();
                        // Updated after the task starts, so a later callback for the same position
                        // does not reload.
                        actividadActual = sActividadSolicitudes.getSelectedItemPosition();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }else{
            sActividadSolicitudes.setVisibility(View.GONE);
        }

        if(estadosSolicitudes != null){
            ArrayAdapter<String> adapterEstados = new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner_adapter,estadosSolicitudes);
            sEstadoSolicitudes.setAdapter(adapterEstados);
            estadoActual = sEstadoSolicitudes.getSelectedItemPosition();
            sEstadoSolicitudes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.v(TAG,"el actual: "+String.valueOf(estadoActual) + " el seleccionado: " + position);
                    if(estadoActual != position){
                        // Functions.getSolState maps the spinner position to the state filter that
                        // is sent to the task.
                        gf = Functions.getSolState(position);
                        MenuSolicitudesEmpresaTask menuSolicitudesEmpresaTask = new MenuSolicitudesEmpresaTask(getApplicationContext(),idEmpresa,1);
                        numPage = 1;
                        menuSolicitudesEmpresaTask.setIdAct(idAct);
                        menuSolicitudesEmpresaTask.setGf(gf);
                        menuSolicitudesEmpresaTask.setStateChange(true);
                        menuSolicitudesEmpresaTask.execute();
                        estadoActual = sEstadoSolicitudes.getSelectedItemPosition();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }else{
            sEstadoSolicitudes.setVisibility(View.GONE);
        }

        lvSolicitudesEmpresa.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                //Si hemos llegado al final
                if(firstVisibleItem+visibleItemCount == totalItemCount && totalItemCount!=0)
                {
                    //si esta entera hay mas de una pagina
                    if(totalItemCount > (numPage * 10)){
                        numPage++;
                        MenuSolicitudesEmpresaTask menuSolicitudesEmpresaTask = new MenuSolicitudesEmpresaTask(getApplicationContext(),idEmpresa, numPage);
                        menuSolicitudesEmpresaTask.setIdAct(idAct);
                        menuSolicitudesEmpresaTask.setGf(gf);
                        menuSolicitudesEmpresaTask.setScrolled(true);
                        menuSolicitudesEmpresaTask.execute();
                    }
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Code 1 matches the request made from the QR icon; when permission is denied nothing
        // happens.
        switch (requestCode)
        {
            case 1:
                Log.v(TAG, "click en la camara");
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent = new Intent(MenuSolicitudesEmpresaActivity.this,QRCodeScan.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
        // Must come right after finish() to replace the default exit animation with the left
        // slide.
        overridePendingTransition(R.transition.left_in, R.transition.left_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume after the first reloads page 1 with the current filters, so the list shows
        // current data after returning from another screen.
        if(!firstLoad){
            MenuSolicitudesEmpresaTask menuSolicitudesEmpresaTask = new MenuSolicitudesEmpresaTask(getApplicationContext(),idEmpresa,1);
            numPage = 1;
            menuSolicitudesEmpresaTask.setIdAct(idAct);
            menuSolicitudesEmpresaTask.setGf(gf);
            menuSolicitudesEmpresaTask.setStateChange(true);
            menuSolicitudesEmpresaTask.execute();
        }else{
            firstLoad = false;
        }

    }
}
