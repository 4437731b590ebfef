/*
 * Lists a company's reservations, filtered by state and loaded one page at a time. The first page
 * comes from the "reservas" extra, and the "estados" names fill a spinner placed in a list header,
 * which is hidden when no names are given. Picking another state, reaching the end of the list,
 * and every resume after the first each start a MenuReservasEmpresaTask with the company id, a
 * page number and the state code s. numPage holds the last page requested and goes back to 1 on a
 * state change or a resume. The ListView, its adapter and the page counter are public static
 * fields, shared state that code outside this class can reach.
 */
package evraro.couk.evraro.activities.menuEmpresa.reservas;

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
import evraro.couk.evraro.adapters.listview.menuEmpresa.reservas.MenuReservasEmpresaAdapter;
import evraro.couk.evraro.async.menuEmpresa.reservas.MenuReservasEmpresaTask;
import evraro.couk.evraro.classes.Reserva;
import evraro.couk.evraro.functions.Functions;

public class MenuReservasEmpresaActivity extends Activity {

    private final static String TAG = "evraro.log.MenuResAct";

    /**
     * Static, so it refers to the views of the most recently created instance.
     */
    public static ListView lvSolicitudesEmpresa;

    private ImageView ivQrCode, ivCloseGral;
    private RelativeLayout rlCloseGral;

    private Integer idEmpresa;

    private ArrayList<Reserva> reservas;

    private Spinner sEstadoReservas;
    private TextView tvNombreEmpresa;
    private String[] reservaState;
    /**
     * State code from Functions.getResState for the chosen spinner position; it stays null until
     * the user selects a position other than the initial one, so earlier requests pass null to
     * setS.
     */
    private Integer s;
    private String nombre;

    public static MenuReservasEmpresaAdapter menuReservasEmpresaAdapter;
    public static Integer numPage, idAct;
    /**
     * Spinner position of the active filter, compared in onItemSelected so that selecting the
     * current position again does not reload.
     */
    private static Integer estadoActual;

    /**
     * Lets onResume skip the call that comes right after onCreate, when the intent has already
     * supplied the first page.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_solicitudes_empresa_layout);
        // The reservations from the intent count as page 1.
        numPage = 1;

        reservas = getIntent().getParcelableArrayListExtra("reservas");
        reservaState = getIntent().getStringArrayExtra("estados");
        idEmpresa = getIntent().getIntExtra("idEmpresa", 0);
        nombre = getIntent().getStringExtra("nombre");

        lvSolicitudesEmpresa = (ListView) findViewById(R.id.lv_solicitudes_empresa);
        tvNombreEmpresa = (TextView) findViewById(R.id.tv_nombre_empresa);
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);

        // The header is a list row, so it is counted in totalItemCount in onScroll and it scrolls
        // away together with the reservations.
        View header = getLayoutInflater().inflate(R.layout.menu_reservas_empresa_header, null);
        lvSolicitudesEmpresa.addHeaderView(header);
        sEstadoReservas = (Spinner) header.findViewById(R.id.s_estado_reservas);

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

        tvNombreEmpresa.setText(nombre);

        menuReservasEmpresaAdapter = new MenuReservasEmpresaAdapter(getApplicationContext(), reservas, idEmpresa);
        menuReservasEmpresaAdapter.setNombre(nombre);
        lvSolicitudesEmpresa.setAdapter(menuReservasEmpresaAdapter);

        // Without state names the spinner is hidden, no listener is set and s stays null.
        if(reservaState!=null){
            ArrayAdapter<String> arrayE = new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner_adapter, reservaState);
            sEstadoReservas.setAdapter(arrayE);

            // Records the starting position so that the selection callback the spinner fires on
            // its first layout finds an equal position and does not reload.
            estadoActual = sEstadoReservas.getSelectedItemPosition();

            sEstadoReservas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only a position different from the active filter starts a request.
                    if(estadoActual!=position) {
                        s = Functions.getResState(position);
                        // A new filter always starts again from page 1, and setStateChange(true)
                        // marks the request as a filter change rather than a scroll load.
                        MenuReservasEmpresaTask menuReservasEmpresaTask = new MenuReservasEmpresaTask(getApplicationContext(), idEmpresa, 1);
                        numPage = 1;
                        menuReservasEmpresaTask.setS(s);
                        menuReservasEmpresaTask.setStateChange(true);
                        menuReservasEmpresaTask.execute();
                        estadoActual = sEstadoReservas.getSelectedItemPosition();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        }else{
            sEstadoReservas.setVisibility(View.GONE);
        }

        lvSolicitudesEmpresa.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page (10 items each) once the end of the list is reached
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (lastVisibleItem == totalItemCount) {
                    if(totalItemCount!=0){
                        // totalItemCount includes the header, so 10 reservations give 11 > 1*10
                        // and page 2 is requested. numPage rises before the task runs, so later
                        // onScroll calls with the same total check 11 > 20 and fail, which
                        // prevents duplicate requests. With 9 reservations, 10 > 10 fails and
                        // nothing more is loaded. If page 2 adds 5 rows, 16 > 20 fails and loading
                        // stops.
                        if(totalItemCount>numPage*10){
                            // Incremented before the request so that the bottom check at once
                            // requires a larger list.
                            numPage += 1;
                            MenuReservasEmpresaTask menuReservasEmpresaTask = new MenuReservasEmpresaTask(getApplicationContext(), idEmpresa, numPage);
                            menuReservasEmpresaTask.setS(s);
                            menuReservasEmpresaTask.setScrolled(true);
                            menuReservasEmpresaTask.execute();
                        }
                    }
                }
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

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                Log.v(TAG, "click en la camara");
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, QRCodeScan.class));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume after the first, page 1 is reloaded with the current filter s and the
        // page counter is reset.
        if(!firstLoad){
            MenuReservasEmpresaTask menuReservasEmpresaTask = new MenuReservasEmpresaTask(getApplicationContext(), idEmpresa, 1);
            numPage = 1;
            menuReservasEmpresaTask.setS(s);
            menuReservasEmpresaTask.setStateChange(true);
            menuReservasEmpresaTask.execute();
        }else{
            firstLoad = false;
        }
    }
}
