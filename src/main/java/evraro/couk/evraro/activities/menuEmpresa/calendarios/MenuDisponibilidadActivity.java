package evraro.couk.evraro.activities.menuEmpresa.calendarios;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.camera.QRCodeScan;
import evraro.couk.evraro.async.menuEmpresa.calendarios.MenuCalendarioChangeTask;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.cookies.EvraroCookies;

/**
 * MenuDisponibilidadActivity permite modificar la disponibilidad para un precio, bien un día, o lo establece como
 * disponible o lo pone como no disponible en el calendario,
 */

public class MenuDisponibilidadActivity extends Activity {

    private static final String TAG = "evraro.log.MenuDispAct";

    private Button btnCerrarDispo, btnAbrirDispo, btnGuardarDispo;
    private Spinner sPlazasTotales, sPlazasOcupadas;
    private TextView tvInfoCalendario;
    private ImageView ivQrCode, ivCloseGral;
    private String fecha, nombre;
    private Integer mes, year, ocupado, capacidad, idPrecio, idEmpresa;
    private EvraroCookies evraroCookies;
    private Precio precio;

    /**
     * onCreate es llamado al crear la activity, y se inicializan las vistas y controles mediante su id. En base al día
     * o la fecha pasada por Intent, carga el adapter que recibe por id creando un Array con valores de 0 a 100, o hasta las plazas recibidas si son más, como valores
     * para plazaOcupadas y plazasTotales.
     * Monta el texto de los botones del procedimiento establecido para dicho día, y de la información del calendario.
     * Comprueba si se permite usar el scanner de qr y establece los valores por defecto del spinner según las plazas
     * ocupadas y totales.
     * Handler onClickListener para los botones que pondrán disponible o no disponible el precio por día o el calendario entero.
     * @param savedInstanceState
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_show_disponibilidad_layout);

        fecha = getIntent().getStringExtra("fecha");
        idPrecio = getIntent().getIntExtra("idPrecio", 0);
        mes = getIntent().getIntExtra("mes", 0);
        year = getIntent().getIntExtra("year", 0);
        capacidad = getIntent().getIntExtra("capacidad", 0);
        ocupado = getIntent().getIntExtra("ocupado", 0);
        idEmpresa = getIntent().getIntExtra("idEmpresa", 0);
        nombre = getIntent().getStringExtra("nombre");
        precio = getIntent().getParcelableExtra("precio");

        btnCerrarDispo = (Button) findViewById(R.id.btn_cerrar_dispo);
        btnAbrirDispo = (Button) findViewById(R.id.btn_abrir_dispo);
        btnGuardarDispo = (Button) findViewById(R.id.btn_guardar_dispo);
        sPlazasTotales = (Spinner) findViewById(R.id.s_plazas_totales);
        sPlazasOcupadas = (Spinner) findViewById(R.id.s_plazas_ocupadas);
        tvInfoCalendario = (TextView) findViewById(R.id.tv_info_calendario);
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);

        // Si hay fecha, único día, de lo contrario el mes y año.
        if(mes == 0 && fecha != null){
            String [] fechaSplit = fecha.split("-");
            String fechaFormato = fechaSplit[2] + "/" + fechaSplit[1] + "/" + fechaSplit[0];
            tvInfoCalendario.setText(String.format(getString(R.string.Modificar_disponibilidad_del)) + " " + fechaFormato);
            btnAbrirDispo.setText(String.format(getString(R.string.Poner_disponible_el)) + " " + fechaFormato);
            btnCerrarDispo.setText(String.format(getString(R.string.Poner_no_disponible_el)) + " " + fechaFormato);
        }else if(mes != 0 && year != 0){
            // "LLLL" is the standalone full month name in the device locale, so only the month
            // appears in the texts.
            SimpleDateFormat sdf = new SimpleDateFormat("LLLL", Locale.getDefault());
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // mes is 1-based while Calendar months are 0-based. Day 1 exists in every month, so
            // the date always stays in the requested month.
            calendar.set(year, mes-1, 1);
            tvInfoCalendario.setText(String.format(getString(R.string.Modificar_disponibilidad_de)) + " " + sdf.format(calendar.getTime()));
            btnAbrirDispo.setText(String.format(getString(R.string.Poner_disponible)) + " " + sdf.format(calendar.getTime()));
            btnCerrarDispo.setText(String.format(getString(R.string.Poner_no_disponible)) + " " + sdf.format(calendar.getTime()));
        }


        //Rellena los spinner con los valores disponibles
        int i = 0;
        // There is one entry per seat count from 0 up to at least 100, widened to hold capacidad
        // and ocupado. For example, capacidad 150 gives 151 entries, "0".."150", and capacidad 40
        // gives 101 entries, "0".."100".
        String [] plazas = new String[Math.max(101, Math.max(capacidad, ocupado) + 1)];
        // i and j advance together, so plazas[k] always holds the text of k. The spinner position
        // and the seat count are therefore the same number.
        for(Integer j=0;i<plazas.length;j++){
            plazas[j] = String.valueOf(i);
            i++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),R.layout.spinner_adapter, plazas);
        sPlazasOcupadas.setAdapter(adapter);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(getApplicationContext(),R.layout.spinner_adapter, plazas);
        sPlazasTotales.setAdapter(adapter2);

        evraroCookies = new EvraroCookies();
        evraroCookies.setValues(getApplicationContext());

        // The QR icon is hidden only when there is an idUserEmpresa and both permisoCompleto and
        // permisoReservas are 0.
        if(!evraroCookies.getIdUserEmpresa().equals("") && evraroCookies.getPermisoCompleto().equals(0) && evraroCookies.getPermisoReservas().equals(0)){
            ivQrCode.setVisibility(View.GONE);
        }

        // Position equals value, and the array is longer than capacidad and ocupado, so both
        // selections are valid indexes.
        sPlazasTotales.setSelection(capacidad, true);
        sPlazasOcupadas.setSelection(ocupado, true);

        Log.v(TAG, "la activity: " + MenuCalendarioActivity.menuCalendarioActivity);

        // Click en boton para guardar la disponibilidad establecida en el spinner para los días seleccionados, sean único, mes o año.
        btnGuardarDispo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third argument is 0 here, 2 for the close button and 1 for the open button.
                // Only this save path sends the spinner counts.
                MenuCalendarioChangeTask menuCalendarioChangeTask = new MenuCalendarioChangeTask(getApplicationContext(), idPrecio, 0);
                // Here any non-zero mes or year takes the month path. The close and open buttons
                // send mes and year only when both are non-zero.
                if(mes == 0 && year == 0) {
                    menuCalendarioChangeTask.setFecha(String.valueOf(fecha));
                    menuCalendarioChangeTask.setSingleDay(1);
                }else{
                    menuCalendarioChangeTask.setMes(mes);
                    menuCalendarioChangeTask.setYear(year);
                }
                menuCalendarioChangeTask.setNombre(nombre);
                menuCalendarioChangeTask.setIdEmpresa(idEmpresa);
                menuCalendarioChangeTask.setPrecio(precio);
                // Entries are plain decimal strings, so parsing gives back exactly the selected
                // count.
                menuCalendarioChangeTask.setOcupacion(Integer.parseInt(sPlazasOcupadas.getSelectedItem().toString()));
                menuCalendarioChangeTask.setCapacidad(Integer.parseInt(sPlazasTotales.getSelectedItem().toString()));
                menuCalendarioChangeTask.setDispo(1);
                menuCalendarioChangeTask.setMenuDisponibilidadActivity(MenuDisponibilidadActivity.this);
                menuCalendarioChangeTask.execute();
            }
        });

        // Click en boton para marcar como no disponibles los días seleccionados, sean único, mes o año.
        btnCerrarDispo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This sends completo 1 and no seat counts.
                MenuCalendarioChangeTask menuCalendarioChangeTask = new MenuCalendarioChangeTask(getApplicationContext(), idPrecio,  2);

                if(mes == 0 && year == 0) {
                    menuCalendarioChangeTask.setFecha(String.valueOf(fecha));
                    menuCalendarioChangeTask.setSingleDay(1);
                }else if (mes != 0 && year != 0) {
                    menuCalendarioChangeTask.setMes(mes);
                    menuCalendarioChangeTask.setYear(year);
                }
                menuCalendarioChangeTask.setNombre(nombre);
                menuCalendarioChangeTask.setIdEmpresa(idEmpresa);
                menuCalendarioChangeTask.setPrecio(precio);
                menuCalendarioChangeTask.setMenuDisponibilidadActivity(MenuDisponibilidadActivity.this);
                menuCalendarioChangeTask.setCompleto(1);
                menuCalendarioChangeTask.setDispo(1);
                menuCalendarioChangeTask.execute();
            }
        });

        // Click en boton para marcar el día o mes o año como disponible
        btnAbrirDispo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This sends completo 1 and no seat counts, like the close button, but with 1 as
                // the third argument.
                MenuCalendarioChangeTask menuCalendarioChangeTask = new MenuCalendarioChangeTask(getApplicationContext(), idPrecio,  1);

                if(mes == 0 && year == 0) {
                    menuCalendarioChangeTask.setFecha(String.valueOf(fecha));
                    menuCalendarioChangeTask.setSingleDay(1);
                }else if (mes != 0 && year != 0) {
                    menuCalendarioChangeTask.setMes(mes);
                    menuCalendarioChangeTask.setYear(year);
                }
                menuCalendarioChangeTask.setNombre(nombre);
                menuCalendarioChangeTask.setIdEmpresa(idEmpresa);
                menuCalendarioChangeTask.setPrecio(precio);
                menuCalendarioChangeTask.setCompleto(1);
                menuCalendarioChangeTask.setDispo(1);
                menuCalendarioChangeTask.setMenuDisponibilidadActivity(MenuDisponibilidadActivity.this);
                menuCalendarioChangeTask.execute();
            }
        });

        // Click en boton para solicitar permisos de cámara y abrir la cámara
        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android M on, the camera permission is asked on every tap and the scanner
                // opens from onRequestPermissionsResult with request code 1. Below M, the
                // permission is granted at install, so the scanner opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                }else{
                    Intent intent = new Intent(getApplicationContext(), QRCodeScan.class);
                    startActivity(intent);
                }
            }
        });

        // Click en boton para cerrar la activity
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish so the exit uses the right-slide animation.
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

    }

    /**
     * onRequestPermissionsResult es el callback del permiso pedido previamente solicitado en caso de no tenerlo, teniendo
     * el permiso abre la cámara.
     * @param requestCode
     * @param permissions
     * @param grantResults
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:{
                // grantResults is empty when the request is interrupted. On denial or an empty
                // result, nothing opens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(this, QRCodeScan.class);
                    startActivity(intent);

                }
            }
        }
    }

    /**
     * onBackPressed se ejecuta al pulsar el botón de backpress y cierra la activity
     */
    @Override
    public void onBackPressed(){
        // The slide transition is applied here too, so back matches the close icon.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }

}
