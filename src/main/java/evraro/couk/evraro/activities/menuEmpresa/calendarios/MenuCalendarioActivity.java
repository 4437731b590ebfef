/*
 * Shows a calendar for one price entry and either sends day or month state changes through
 * MenuCalendarioChangeTask or opens an availability screen for the chosen day or month. The
 * launching intent supplies the price, company id, name, a list of dated entries and a dispo flag.
 * onCreate reads these, preselects days from the list and then wires the listeners. When dispo is
 * 1, taps on a day or on the open/close month buttons open MenuDisponibilidadActivity; otherwise a
 * selection change or a whole-month update, first applied in the widget by modifyMonth, is sent
 * through the task. A QR icon opens the scanner, after a run-time camera grant on newer Android
 * versions.
 */
package evraro.couk.evraro.activities.menuEmpresa.calendarios;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.threeten.bp.LocalDate;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.camera.QRCodeScan;
import evraro.couk.evraro.async.menuEmpresa.calendarios.MenuCalendarioChangeTask;
import evraro.couk.evraro.classes.Fecha;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.cookies.EvraroCookies;

/**
 * In the non-dispo mode a selected day stands for state 1 and an unselected day for state 0:
 * selecting sends 1, deselecting sends 0, closing a month selects every day with 1 and opening a
 * month clears every day with 0.
 */
public class MenuCalendarioActivity extends Activity {


    private static final String TAG = "evraro.log.MenuCalAct";

    /**
     * Static handle to the most recently created instance, assigned in onCreate and not cleared
     * anywhere in this class.
     */
    public static MenuCalendarioActivity menuCalendarioActivity;

    private Button btnCerrarMes, btnAbrirMes;
    private MaterialCalendarView pvCalendarioPrecio;
    private LinearLayout llAccionMes;
    private TextView tvNombreEmpresa;


    /**
     * Dated entries from the intent; each getFecha() is read as year-month-day separated by
     * hyphens, and the list is searched again on each day tap to find capacity and occupancy.
     */
    private ArrayList<Fecha> fechas;
    private Precio precio;
    /**
     * Mode switch read from the intent, default 0: 1 sends every calendar and month action to the
     * availability screen, and any other value sends state changes through
     * MenuCalendarioChangeTask.
     */
    private Integer idEmpresa, dispo;
    private String nombre;

    private ImageView ivCloseGral;
    private RelativeLayout rlCloseGral;

    private ImageView ivQrCode;

    private EvraroCookies evraroCookies;

    private boolean firstLoad = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_show_calendario_layout);

        menuCalendarioActivity = this;

        // The int extras fall back to 0 when absent, while precio and fechas are used below
        // without a null check, so the caller must supply them.
        precio = getIntent().getParcelableExtra("precio");
        idEmpresa = getIntent().getIntExtra("idEmpresa",0);
        nombre = getIntent().getStringExtra("nombre");
        fechas = getIntent().getParcelableArrayListExtra("fechas");
        dispo = getIntent().getIntExtra("dispo",0);

        btnCerrarMes = (Button) findViewById(R.id.btn_cerrar_mes);
        btnAbrirMes = (Button) findViewById(R.id.btn_abrir_mes);

        llAccionMes = (LinearLayout) findViewById(R.id.ll_accion_mes);

        pvCalendarioPrecio = (MaterialCalendarView) findViewById(R.id.pv_calendario_precio);

        tvNombreEmpresa = (TextView) findViewById(R.id.tv_nombre_empresa);

        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);

        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);


        tvNombreEmpresa.setText(precio.getTituloPrecio());

        // Days before today cannot be picked, because the minimum date is the current local date.
        pvCalendarioPrecio.state().edit()
                .setMinimumDate(LocalDate.now())
                .commit();


        //Definimos los días seleccionador anteriormente
        if(!fechas.isEmpty()){
            // Each date string is split on hyphens and each part parsed, so "yyyy-03-05" yields
            // month 3 and day 5 for CalendarDay.from; leading zeros are dropped by parseInt.
            for (Fecha fecha: fechas){
                String []fechaParts = fecha.getFecha().split("-");;

                // In dispo mode only entries whose own dispo is 0 are shown as selected; in the
                // other mode every listed date is selected.
                if(dispo.equals(1) ){
                    if(fecha.getDispo().equals(0))
                        pvCalendarioPrecio.setDateSelected(CalendarDay.from(Integer.parseInt(fechaParts[0]),Integer.parseInt(fechaParts[1]), Integer.parseInt(fechaParts[2])), true);
                }else
                    pvCalendarioPrecio.setDateSelected(CalendarDay.from(Integer.parseInt(fechaParts[0]),Integer.parseInt(fechaParts[1]), Integer.parseInt(fechaParts[2])), true);

            }
        }

        //Definimos el evento de días de material calendar seleccionado para hacer la petición.
        pvCalendarioPrecio.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // The listener is attached only after the preselection loop, so the initial state
                // is in place before any user change is handled.
                if(dispo.equals(1)){
                    try {

                        Intent intent = new Intent(getApplicationContext(),MenuDisponibilidadActivity.class);
                        // The intent is started from the application context rather than the
                        // activity, and that needs FLAG_ACTIVITY_NEW_TASK or startActivity throws.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if(precio != null) {
                            intent.putExtra("idPrecio",precio.getIdPrecio());
                            intent.putExtra("precio",precio);
                        }
                        if(idEmpresa != null)
                            intent.putExtra("idEmpresa",idEmpresa);
                        if(nombre != null)
                            intent.putExtra("nombre",nombre);

                        // date.getDate() is a LocalDate, so String.valueOf gives the zero-padded
                        // ISO form, and entry strings must match it exactly for the lookup below.
                        intent.putExtra("fecha",String.valueOf(date.getDate()));

                        Integer capacidad = new Integer(0);
                        Integer ocupada = new Integer(0);

                        // Linear search over all entries: when several match, the last one wins,
                        // and when none match, both values stay 0.
                        for (Fecha fecha: fechas){
                            if(fecha.getFecha().equals(String.valueOf(date.getDate()))){
                                capacidad = fecha.getCapacidad();
                                ocupada = fecha.getOcupado();
                            }
                        }

                        intent.putExtra("capacidad",capacidad);
                        intent.putExtra("ocupado",ocupada);

                        // The slide animation is passed as start options because this start
                        // bypasses the activity's overridePendingTransition.
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.transition.left_in, R.transition.left_out);
                        getApplicationContext().startActivity(intent, options.toBundle());

                    }catch ( IllegalArgumentException e) {
                        // An IllegalArgumentException is only printed, and the user stays on the
                        // calendar.
                        e.printStackTrace();
                    }
                }else {
                    // Selecting a day sends 1 and deselecting it sends 0, and the request names
                    // the single day through its ISO string instead of a month and year.
                    Integer estado = 0;
                    if (selected == true)
                        estado = 1;

                    MenuCalendarioChangeTask menuCalendarioChangeTask = new MenuCalendarioChangeTask(getApplicationContext(), precio.getIdPrecio(), estado);
                    menuCalendarioChangeTask.setFecha(String.valueOf(date.getDate()));
                    menuCalendarioChangeTask.execute();
                }
            }
        });


        //Definimos el evento de click de abrir mes para modificar el estado de todos los días del mes.
        btnAbrirMes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dispo.equals(1)) {
                    try {

                        // Month variant of the day tap: instead of a fecha extra it sends the
                        // visible month and year, with capacity and occupancy fixed at 0 because
                        // no single entry applies.
                        Intent intent = new Intent(getApplicationContext(), MenuDisponibilidadActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if(precio != null){
                            intent.putExtra("idPrecio",precio.getIdPrecio());
                            intent.putExtra("precio",precio);
                        }
                        if(idEmpresa != null)
                            intent.putExtra("idEmpresa",idEmpresa);
                        if(nombre != null)
                            intent.putExtra("nombre",nombre);

                        Integer capacidad = new Integer(0);
                        Integer ocupada = new Integer(0);

                        // getCurrentDate() is the month the calendar is showing, not a selected
                        // day.
                        intent.putExtra("mes",pvCalendarioPrecio.getCurrentDate().getMonth());
                        intent.putExtra("year",pvCalendarioPrecio.getCurrentDate().getYear());
                        intent.putExtra("capacidad",capacidad);
                        intent.putExtra("ocupado",ocupada);

                        ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.transition.left_in, R.transition.left_out);
                        getApplicationContext().startActivity(intent, options.toBundle());

                    }catch ( IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }else {
                    // Opening uses state 0: modifyMonth first clears every day of the visible
                    // month in the widget, then the same state, month and year go out as one
                    // request.
                    Integer abierto = 0;
                    modifyMonth(pvCalendarioPrecio,
                            pvCalendarioPrecio.getCurrentDate().getMonth(),
                            pvCalendarioPrecio.getCurrentDate().getYear(), abierto);

                    MenuCalendarioChangeTask menuCalendarioChangeTask = new MenuCalendarioChangeTask(getApplicationContext(), precio.getIdPrecio(), abierto);
                    menuCalendarioChangeTask.setMes(pvCalendarioPrecio.getCurrentDate().getMonth());
                    menuCalendarioChangeTask.setYear(pvCalendarioPrecio.getCurrentDate().getYear());
                    menuCalendarioChangeTask.execute();
                }
            }
        });

        //Definimos el evento de click de cerrar mes para modificar el estado de todos los días del mes.
        btnCerrarMes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same routing as the open-month button, with identical extras, so the
                // availability screen cannot tell open from close by them.
                if(dispo.equals(1)) {
                    try {

                        Intent intent = new Intent(getApplicationContext(), MenuDisponibilidadActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if(precio != null){
                            intent.putExtra("idPrecio",precio.getIdPrecio());
                            intent.putExtra("precio",precio);
                        }
                        if(idEmpresa != null)
                            intent.putExtra("idEmpresa",idEmpresa);
                        if(nombre != null)
                            intent.putExtra("nombre",nombre);

                        Integer capacidad = new Integer(0);
                        Integer ocupada = new Integer(0);

                        intent.putExtra("mes",pvCalendarioPrecio.getCurrentDate().getMonth());
                        intent.putExtra("year",pvCalendarioPrecio.getCurrentDate().getYear());
                        intent.putExtra("capacidad",capacidad);
                        intent.putExtra("ocupado",ocupada);

                        ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.transition.left_in, R.transition.left_out);
                        getApplicationContext().startActivity(intent, options.toBundle());

                    }catch ( IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }else {
                    // Closing uses state 1, selecting every day of the visible month locally
                    // before the request, which matches a single selected day sending 1.
                    Integer cerrado = 1;
                    modifyMonth(pvCalendarioPrecio,
                            pvCalendarioPrecio.getCurrentDate().getMonth(),
                            pvCalendarioPrecio.getCurrentDate().getYear(), cerrado);

                    MenuCalendarioChangeTask menuCalendarioChangeTask = new MenuCalendarioChangeTask(getApplicationContext(), precio.getIdPrecio(), cerrado);
                    menuCalendarioChangeTask.setMes(pvCalendarioPrecio.getCurrentDate().getMonth());
                    menuCalendarioChangeTask.setYear(pvCalendarioPrecio.getCurrentDate().getYear());
                    menuCalendarioChangeTask.execute();
                }
            }
        });

        // The close icon and its surrounding layout both finish with the reverse slide, so either
        // tap target closes the screen.
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition( R.transition.right_in,R.transition.right_out);
            }
        });

        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition( R.transition.right_in,R.transition.right_out);

            }
        });

        // Stored session values are loaded here; their permission flags decide whether the QR icon
        // stays visible.
        evraroCookies = new EvraroCookies();
        evraroCookies.setValues(getApplicationContext());

        // The icon is hidden only when a company user id is stored and both the full and the
        // reservation permission flags are 0; in every other case it stays visible.
        if(!evraroCookies.getIdUserEmpresa().equals("")) {
            if (evraroCookies.getPermisoCompleto().equals(0) && evraroCookies.getPermisoReservas().equals(0)) {
                ivQrCode.setVisibility(View.GONE);
            }
        }
        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // From Android 6.0 the camera permission is requested at run time with request
                // code 1 and the scanner opens from the result callback; earlier versions grant it
                // at install, so the scanner opens directly.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the camera request above, is handled; an empty result array or a
        // denial opens nothing and leaves the user on the calendar.
        switch (requestCode) {
            case 1: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    Intent intent = new Intent(this, QRCodeScan.class);

                    startActivity(intent);


                }
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The reverse slide is applied after finishing, so back navigation animates the same way
        // as the close icons.
        super.onBackPressed();
        finish();
        overridePendingTransition( R.transition.right_in,R.transition.right_out);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "entra en el onResume");
    }

    /**
     * Método para modificar el estado de todos los días del mes del calendario
     */
    private void modifyMonth(MaterialCalendarView fcvCalendario, Integer mes, Integer year, Integer estado){
        // Walks days 1 to the month's length and marks each one selected for estado 1 or
        // unselected for estado 0; any other estado, or a month outside 1 to 12, changes nothing.
        switch(mes){
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                // nMaxDiasMes is declared in this case, but its scope is the whole switch block,
                // so the later cases reassign it without declaring it again.
                Integer nMaxDiasMes = 31;
                for(int i = 1; i <= nMaxDiasMes; i++){
                    if(estado.equals(1)) {
                        fcvCalendario.setDateSelected(CalendarDay.from(year, mes, i), true);
                    }else if(estado.equals(0)){
                        fcvCalendario.setDateSelected(CalendarDay.from(year, mes, i), false);
                    }
                }
                break;
            case 2:
                //Declaramos un objeto GregorianCalendar y comprobamos si el año es bisiesto o no
                GregorianCalendar cal = new GregorianCalendar();
                // Gregorian rule: a year divisible by 4 gets 29 days, except one divisible by 100
                // and not by 400, which gets 28.
                boolean esBisiesto = cal.isLeapYear(year);

                //Declaramos un int que indicará los días del mes de febrero
                nMaxDiasMes = (esBisiesto ? 29 : 28);

                //Definimos los días de la selección para febrero
                for (int i = 1; i <= nMaxDiasMes; i++) {
                    if(estado.equals(1)) {
                        fcvCalendario.setDateSelected(CalendarDay.from(year, mes, i), true);
                    }else if(estado.equals(0)){
                        fcvCalendario.setDateSelected(CalendarDay.from(year, mes, i), false);
                    }
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                // April, June, September and November each take 30 days here.
                nMaxDiasMes = 30;
                for(int i = 1; i <= nMaxDiasMes; i++){
                    if(estado.equals(1)) {
                        fcvCalendario.setDateSelected(CalendarDay.from(year, mes, i), true);
                    }else if(estado.equals(0)){
                        fcvCalendario.setDateSelected(CalendarDay.from(year, mes, i), false);
                    }
                }
                break;

        }
    }

}
