/*
 * Lets a user choose a new date for an existing booking code and submit it, either with no payment
 * or together with card or PayPal payment details. onCreate reads booking data from the launching
 * Intent, fills the payment spinners and precomputes the calendar days to block from closed
 * weekdays plus any extra disabled days. A tap on the date field opens a date picker limited by
 * advance notice and, when a season is set, by the season window. onDateSet writes the chosen day
 * into the field and sets dateSelected, which both submit buttons require before validating the
 * email (and the card, when paying) and starting an asynchronous task.
 */
package evraro.couk.evraro.activities.menuUsuario.reservas;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.menuUsuario.reservas.MyEvraroCanjearFechaRunUsuarioTask;
import evraro.couk.evraro.async.shopBag.TestMailSfTask;
import evraro.couk.evraro.classes.Temporada;
import evraro.couk.evraro.functions.Functions;

/**
 * The activity is itself the date picker's listener: each DatePickerDialog is created with this
 * activity, so its selection arrives in onDateSet.
 */
public class MyEvraroCanjearFechaUsuarioActivity extends FragmentActivity implements DatePickerDialog.OnDateSetListener {

    private static final String TAG = "evraro.log.MyyCanFecA";
    /**
     * Reassigned to the newest instance each time onCreate runs, so it holds whichever of these
     * screens was created last.
     */
    public static MyEvraroCanjearFechaUsuarioActivity myEvraroCanjearFechaUsuarioActivity;

    /**
     * Minimum advance notice in milliseconds, derived from the whole days passed in the
     * "antelacion" extra.
     */
    private Long antelacionMillis;
    /**
     * Extra blocked days from the Intent; they are merged into daysArray only when diasCerrados is
     * present as well.
     */
    private Calendar[] disableDays;
    private String msjInfo,tituloPrecio,personas, cod, codSf;
    /**
     * pago decides which button is offered: 0 shows only the plain booking button, any other value
     * shows the payment section and the reactivate button.
     */
    private Integer pago, idPrecio, idReserva;
    private ArrayList<String> sValidas;

    /**
     * Closed weekdays using Monday = 1 through Sunday = 7, not Calendar's Sunday = 1 numbering.
     */
    private ArrayList<Integer> diasCerrados;
    /**
     * Closed-weekday dates for the next two years followed by disableDays; stays null when
     * diasCerrados is absent, and the pickers then skip it.
     */
    private Calendar[] daysArray;
    private Calendar[] enabledDates;

    private Calendar calendarFechaSolicitud;

    private RadioButton rbtnTarjetaCredito, rbtnPaypal;
    private LinearLayout llDatosTarjeta;
    private RelativeLayout rlCloseGral, rlMetodoPago;
    private ImageView ivCloseGral;
    private Button btnReservarActividad, btnReactivarActividad;

    private EditText etCvv, etNumeroTarjeta1, etNumeroTarjeta2, etNumeroTarjeta3, etNumeroTarjeta4; //Datos de la tarjeta
    private LinearLayout llNuevaTarjeta;
    private Spinner sMesCaducidad, sAnyoCaducidad;

    private RadioGroup rgMetodoPago;
    private ImageButton ibtnInfoCvv;
    private TextView tvInfoSf, tvNumPersonasReserva, tvImporteTotal, tvInfoCvv, tvErrorTarjeta, tvTituloPrecioSf;

    private EditText etElegirFecha, etMailReserva;
    private ProgressBar pbLoadingReservar, pbLoadingReactivar;

    /**
     * precioTotal is shown as the amount to pay; extraPaypal is the surcharge printed next to the
     * PayPal option.
     */
    private Double precioTotal, extraPaypal;
    private Integer metodoPago; //1 = paypal, 2 = tarjeta
    /**
     * Mirrors metodoPago: true while card is the chosen method, and it decides whether the
     * reactivate button validates and sends card fields.
     */
    private Boolean tarjetaChecked;
    private Boolean dateSelected = false; //Si el usuario ha seleccionado una fecha válida

    /**
     * When its id is above zero, the picker is limited to the days between its start and end day
     * and month in each year.
     */
    private Temporada temporada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_bag_sf_layout);

        myEvraroCanjearFechaUsuarioActivity = this;

        // The day count is multiplied as a long, so large counts don't overflow int arithmetic;
        // for example 2 days gives 2 × 86,400,000 = 172,800,000 ms. A missing extra gives 0,
        // meaning no advance notice.
        antelacionMillis = Long.valueOf(String.valueOf(getIntent().getIntExtra("antelacion",0) * 24L * 60 * 60 * 1000));

        disableDays = (Calendar[]) getIntent().getSerializableExtra("disableDays");
        idPrecio = (Integer) getIntent().getSerializableExtra("idPrecio");
        diasCerrados = getIntent().getIntegerArrayListExtra("diasCerrados");

        tituloPrecio = getIntent().getStringExtra("tituloPrecio");
        personas = getIntent().getStringExtra("personas");
        pago = getIntent().getIntExtra("pago", 0);
        msjInfo = getIntent().getStringExtra("msjInfo");
        cod = getIntent().getStringExtra("cod");
        codSf = getIntent().getStringExtra("codSf");
        idReserva = getIntent().getIntExtra("idReserva", 0);
        precioTotal = getIntent().getDoubleExtra("precioTotal", 0);
        extraPaypal = getIntent().getDoubleExtra("extraPaypal", 0);
        // enabledDates, sValidas and idPrecio are only stored here; none of them is read later in
        // this class.
        enabledDates = (Calendar[]) getIntent().getSerializableExtra("enabledDates");
        sValidas = getIntent().getStringArrayListExtra("validas");
        // Read without a null check, so the launching Intent must always supply "temporada",
        // because getIdTemporada is called on it further down.
        temporada = getIntent().getParcelableExtra("temporada");

        // Card is the starting payment method, matching the PayPal listener's unchecked branch
        // until the user checks PayPal.
        tarjetaChecked = true;
        metodoPago = 2;

        btnReactivarActividad = (Button)findViewById(R.id.btn_reactivar_actividad);
        pbLoadingReactivar = (ProgressBar)findViewById(R.id.pb_loading_reactivar);

        tvInfoCvv = (TextView)findViewById(R.id.tv_info_cvv);
        ibtnInfoCvv = (ImageButton)findViewById(R.id.ibtn_info_cvv);

        etCvv = (EditText)findViewById(R.id.et_cvv);
        sAnyoCaducidad = (Spinner)findViewById(R.id.s_anyo_caducidad);
        sMesCaducidad = (Spinner)findViewById(R.id.s_mes_caducidad);
        etNumeroTarjeta4 = (EditText)findViewById(R.id.et_numero_tarjeta_4);
        etNumeroTarjeta3 = (EditText)findViewById(R.id.et_numero_tarjeta_3);
        etNumeroTarjeta2 = (EditText)findViewById(R.id.et_numero_tarjeta_2);
        etNumeroTarjeta1 = (EditText)findViewById(R.id.et_numero_tarjeta_1);
        llNuevaTarjeta = (LinearLayout)findViewById(R.id.ll_nueva_tarjeta);
        tvErrorTarjeta = (TextView)findViewById(R.id.tv_error_tarjeta);
        tvImporteTotal = (TextView)findViewById(R.id.tv_importe_total);
        llDatosTarjeta = (LinearLayout)findViewById(R.id.ll_datos_tarjeta);
        rbtnPaypal = (RadioButton)findViewById(R.id.rbtn_paypal);
        rbtnTarjetaCredito = (RadioButton)findViewById(R.id.rbtn_tarjeta_credito);
        rgMetodoPago = (RadioGroup)findViewById(R.id.rg_metodo_pago);
        rlMetodoPago = (RelativeLayout)findViewById(R.id.rl_metodo_pago);
        pbLoadingReservar = (ProgressBar)findViewById(R.id.pb_loading_reservar);
        btnReservarActividad = (Button)findViewById(R.id.btn_reservar_actividad);
        etElegirFecha = (EditText)findViewById(R.id.et_elegir_fecha);

        tvNumPersonasReserva = (TextView)findViewById(R.id.tv_num_personas_reserva);
        etMailReserva = (EditText)findViewById(R.id.et_mail_reserva);

        tvTituloPrecioSf = (TextView)findViewById(R.id.tv_titulo_precio_sf);
        tvInfoSf = (TextView)findViewById(R.id.tv_info_sf);

        ivCloseGral = (ImageView)findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout)findViewById(R.id.rl_close_gral);

        // The pattern drops trailing zeros and keeps up to three decimals, so 12.0 is shown as
        // "12" and 12.5 as "12.5".
        NumberFormat format_gasto = new DecimalFormat("##.###");

        pbLoadingReservar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.greenCorrect)));

        // The close icon and its surrounding layout both finish the activity with the same slide
        // transition as the back button.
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

        // With no payment the card fields, method choice and reactivate button are hidden, leaving
        // the booking button as the only submit path.
        if(pago.equals(0)) {
            llDatosTarjeta.setVisibility(View.GONE);
            rlMetodoPago.setVisibility(View.GONE);
            rgMetodoPago.setVisibility(View.GONE);
            btnReactivarActividad.setVisibility(View.GONE);
        } else {
            // Otherwise only the reactivate button remains, and the total is formatted with the
            // same pattern as the PayPal surcharge.
            btnReservarActividad.setVisibility(View.GONE);
            tvImporteTotal.setText(Functions.showPrecioMoneda(getApplicationContext(), String.valueOf(format_gasto.format(precioTotal))));
        }

        tvTituloPrecioSf.setText(tituloPrecio);
        tvInfoSf.setText(Functions.printHtml(msjInfo));
        tvNumPersonasReserva.setText(personas);
        // Focus starts on the email field because an email is required by both submit paths.
        etMailReserva.requestFocus();

        // Position 0 holds a "month" label, so the spinner's position equals the month number; for
        // example position 3 shows "03". The card checks treat position 0 as no choice.
        String[]meses = new String[13];
        meses[0] = getString(R.string.Mes);

        for(int a = 1;a < 13;a++) {
            if(a < 10) {
                meses[a] = "0" + a;
            } else {
                meses[a] = String.valueOf(a);
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner_adapter, meses);
        sMesCaducidad.setAdapter(adapter);

        // Current four-digit year as text, used only to build the expiry-year list.
        String anyo = new String(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));

        // Twenty slots: a label at position 0 and 19 consecutive years after it.
        String[]anyos = new String[20];
        anyos[0] = getString(R.string.Años);
        int c = 1;

        // substring(1, 4) drops the first digit of the year, so a year ending in "031" starts the
        // list at 31 and fills positions 1 to 19 with 31 to 49.
        for(int a = Integer.parseInt(anyo.substring(1,4));a < Integer.parseInt(anyo.substring(1,4)) + 19;a++) {
            anyos[c] = String.valueOf(a);
            c++;
        }

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner_adapter, anyos);
        sAnyoCaducidad.setAdapter(adapter2);

         /*
        1 --> Lunes
        2 --> Martes
        3 --> Miercoles
        4 --> Jueves
        5 --> Viernes
        6 --> Sabado
        7 --> Domingo
         */

        if(diasCerrados != null) {

            int estadoDia = 0;

            //Días cerrados desde hoy hasta dentro de dos años
            List<Calendar> fechasBloqueadas = new LinkedList<Calendar>();

            // Starts from the current moment and steps forward one day at a time until two years
            // from now, checking each day's weekday.
            Calendar calendario_UTC = Calendar.getInstance();
            Calendar limite_UTC = Calendar.getInstance();
            limite_UTC.add(Calendar.YEAR,2);

            // One day in milliseconds; 86,400,000 fits in an int.
            long tiempo = 1000 * 60 * 60 * 24;

            // Each pass turns Calendar's DAY_OF_WEEK into the Monday-first numbering of
            // diasCerrados; for example Saturday (7) becomes 6 and Sunday (1) becomes 7.
            while (calendario_UTC.getTimeInMillis() <= limite_UTC.getTimeInMillis()) {
                estadoDia = 0;

                if(calendario_UTC.get(Calendar.DAY_OF_WEEK) == 2) { //Comprobamos si el día de la semana es Lunes
                    estadoDia = 1;
                }

                if(calendario_UTC.get(Calendar.DAY_OF_WEEK) == 3) { //Comprobamos si el día de la semana es Martes
                    estadoDia = 2;
                }

                if(calendario_UTC.get(Calendar.DAY_OF_WEEK) == 4) { //Comprobamos si el día de la semana es Miercoles
                    estadoDia = 3;
                }

                if(calendario_UTC.get(Calendar.DAY_OF_WEEK) == 5) { //Comprobamos si el día de la semana es Jueves
                    estadoDia = 4;
                }

                if(calendario_UTC.get(Calendar.DAY_OF_WEEK) == 6) { //Comprobamos si el día de la semana es Viernes
                    estadoDia = 5;
                }

                if(calendario_UTC.get(Calendar.DAY_OF_WEEK) == 7) { //Comprobamos si el día de la semana es Sabado
                    estadoDia = 6;
                }

                if(calendario_UTC.get(Calendar.DAY_OF_WEEK) == 1) { //Comprobamos si el día de la semana es Domingo
                    estadoDia = 7;
                }

                // A fresh Calendar is stored for each blocked day, because calendario_UTC keeps
                // moving forward and a shared instance would leave every entry on the final date.
                if(diasCerrados.contains(estadoDia)) {
                    Calendar calendario_UTC_BD = Calendar.getInstance();
                    calendario_UTC_BD.setTimeInMillis(calendario_UTC.getTimeInMillis());
                    fechasBloqueadas.add(calendario_UTC_BD);
                }

                // Adding a fixed 24 hours keeps the same time of day between steps, so every date
                // in the two-year range is visited once.
                calendario_UTC.setTimeInMillis(calendario_UTC.getTimeInMillis() + tiempo);
            }

            // Without extra disabled days, daysArray is simply the closed-weekday list turned into
            // an array.
            if(disableDays == null) {
                daysArray = new Calendar[fechasBloqueadas.size()];

                for (int a = 0;a < daysArray.length;a++) {
                    daysArray[a] = fechasBloqueadas.get(a);
                }
            } else {
                // The combined array puts the closed weekdays first and then disableDays; with 100
                // closed days and 5 extras, indexes 0–99 come from the list and 100–104 from
                // disableDays, with c_wd counting through the second part.
                int tamanyo = fechasBloqueadas.size();

                daysArray = new Calendar[fechasBloqueadas.size() + disableDays.length];

                int c_wd = 0;
                for(int a = 0;a < daysArray.length;a++) {
                    if(a < tamanyo) {
                        daysArray[a] = fechasBloqueadas.get(a);
                    } else {
                        daysArray[a] = disableDays[c_wd];
                        c_wd++;
                    }
                }
            }
        }

        // Two picker setups: one limited to a season window over five years, and one from the
        // notice date up to two years ahead.
        if(temporada.getIdTemporada() > 0) {
            etElegirFecha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // calendarioInicio is the season start in the current year and is used as the
                    // picker's opening date; calendarioFin is the season end moved five years
                    // ahead and becomes the last date that can be chosen.
                    Calendar calendarioInicio = Calendar.getInstance(Locale.GERMANY);
                    Calendar calendarioFin = Calendar.getInstance(Locale.GERMANY);

                    calendarioInicio.setTime(new Date());
                    calendarioInicio.set(Calendar.MONTH,temporada.getMesInicio() - 1);
                    calendarioInicio.set(Calendar.DATE, temporada.getDiaInicio());

                    calendarioFin.setTime(new Date());
                    calendarioFin.set(Calendar.MONTH,temporada.getMesFin() - 1);
                    calendarioFin.set(Calendar.DATE, temporada.getDiaFin());
                    calendarioFin.add(Calendar.YEAR, 5);

                    int anyo = calendarioInicio.get(Calendar.YEAR);

                    //BLOQUEO EN LA TEMPORADA
                    ArrayList<Calendar> dates = new ArrayList<Calendar>();
                    int mes = 0;
                    // Zero-based month indexes of the 30-day months (April, June, September,
                    // November); February is handled by febDays and all other months get 31.
                    Integer[] jumpingMonths = new Integer[4];
                    jumpingMonths[0] = 3;
                    jumpingMonths[1] = 5;
                    jumpingMonths[2] = 8;
                    jumpingMonths[3] = 10;
                    GregorianCalendar calendar = new GregorianCalendar();
                    int year,day,numDays,febDays;

                    // For each of five years starting with the current one, every day before that
                    // year's season start or after its season end is collected as disabled.
                    for (year = anyo;year < anyo + 5;year++) {
                        // The season boundaries are rebuilt for the year being scanned so each
                        // year is compared with its own window.
                        Calendar startTemporada = Calendar.getInstance(Locale.GERMANY);
                        startTemporada.setTime(new Date());
                        startTemporada.set(Calendar.MONTH,temporada.getMesInicio() - 1);
                        startTemporada.set(Calendar.DATE, temporada.getDiaInicio());
                        startTemporada.set(Calendar.YEAR, year);
                        startTemporada.set(Calendar.HOUR,0);
                        startTemporada.set(Calendar.MINUTE,0);
                        startTemporada.set(Calendar.SECOND,0);
                        startTemporada.set(Calendar.MILLISECOND,0);

                        Calendar endTemporada = Calendar.getInstance(Locale.GERMANY);
                        endTemporada.setTime(new Date());
                        endTemporada.set(Calendar.MONTH,temporada.getMesFin() - 1);
                        endTemporada.set(Calendar.DATE, temporada.getDiaFin());
                        endTemporada.set(Calendar.YEAR, year);
                        endTemporada.set(Calendar.HOUR,0);
                        endTemporada.set(Calendar.MINUTE,0);
                        endTemporada.set(Calendar.SECOND,0);
                        endTemporada.set(Calendar.MILLISECOND,0);

                            // GregorianCalendar.isLeapYear picks 29 or 28 February days, so
                            // February 29 is only generated in leap years.
                            if (calendar.isLeapYear(year)) {
                                febDays = 29;
                            } else {
                                febDays = 28;
                            }

                        for (mes = 0;mes < 12;mes++) {
                            // Arrays.asList on the Integer array lets contains match the autoboxed
                            // month index.
                            if (Arrays.asList(jumpingMonths).contains(mes)) {
                                numDays = 30;
                            } else if (mes == 1) {
                                numDays = febDays;
                            } else {
                                numDays = 31;
                            }

                            // Each generated day gets its own Calendar, set to the loop's year,
                            // month and day, so it can be compared with the season bounds in
                            // milliseconds.
                            for (day = 1;day <= numDays;day++) {
                                Calendar temp = Calendar.getInstance();
                                temp.setTime(new Date());
                                temp.set(Calendar.MONTH,mes);
                                temp.set(Calendar.DATE, day);
                                temp.set(Calendar.YEAR, year);
                                temp.set(Calendar.HOUR,0);
                                temp.set(Calendar.MINUTE,0);
                                temp.set(Calendar.SECOND,0);
                                temp.set(Calendar.MILLISECOND,0);

                                // Days exactly on the season start or end are kept selectable;
                                // only days strictly outside the window go into dates.
                                if(temp.getTimeInMillis() < startTemporada.getTimeInMillis() || temp.getTimeInMillis() > endTemporada.getTimeInMillis()) {
                                    dates.add(temp);
                                }
                            }
                        }
                    }

                    // The picker API takes an array, so the collected list is copied into one.
                    Calendar[] disabledDays = new Calendar[dates.size()];

                    for(int a = 0;a < dates.size();a++) {
                        disabledDays[a] = dates.get(a);
                    }

                    // The dialog opens on the season start day of the current year and reports the
                    // choice to onDateSet.
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(MyEvraroCanjearFechaUsuarioActivity.this, calendarioInicio.get(Calendar.YEAR), calendarioInicio.get(Calendar.MONTH), calendarioInicio.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show(getSupportFragmentManager(), getString(R.string.Elegir_la_fecha_de_la_actividad));
                    datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
                    datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));

                    // The earliest selectable day is whichever is later, the season start or now
                    // plus the notice; for example a season starting on day 1 of a month with
                    // today being day 10 and a 3-day notice gives day 13 as the minimum.
                    calendarioInicio.setTimeInMillis(Long.valueOf(Math.max(calendarioInicio.getTimeInMillis(), System.currentTimeMillis() + antelacionMillis)));
                    datePickerDialog.setMinDate(calendarioInicio);
                    datePickerDialog.setMaxDate(calendarioFin);
                    // The out-of-season days are applied first; when daysArray exists, the
                    // closed-weekday days are passed to setDisabledDays as well.
                    datePickerDialog.setDisabledDays(disabledDays);

                    if(daysArray != null) {
                        datePickerDialog.setDisabledDays(daysArray);
                    }
                }
            });
        } else {
            // Without a season the picker opens on today and blocks only the closed-weekday and
            // extra days, if any.
            etElegirFecha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Calendar now = Calendar.getInstance(Locale.GERMANY);

                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(MyEvraroCanjearFechaUsuarioActivity.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show(getSupportFragmentManager(), getString(R.string.Elegir_la_fecha_de_la_actividad));
                    datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
                    datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));

                    // The minimum is moved forward by the notice; with 0 notice today itself can
                    // be picked.
                    now.setTimeInMillis(Long.valueOf(antelacionMillis + now.getTimeInMillis()));

                    datePickerDialog.setMinDate(now);

                    // Upper limit two years ahead, the same range the closed-weekday scan covered.
                    Calendar maximo = Calendar.getInstance(Locale.GERMANY);
                    maximo.add(Calendar.YEAR,2);

                    datePickerDialog.setMaxDate(maximo);

                    if(daysArray != null) {
                        datePickerDialog.setDisabledDays(daysArray);
                    }
                }
            });
        }

        // Submit path for the free case: it checks the date and email, then starts the redemption
        // task with the code, email and chosen date text.
        btnReservarActividad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Boolean error_encontrado = new Boolean(false);

                // The date must come from onDateSet; typed text is not accepted, because only the
                // picker callback sets dateSelected.
                if(!dateSelected) {
                    Toast.makeText(getApplicationContext(), getString(R.string.Debes_introducir_una_fecha_valida), Toast.LENGTH_LONG).show();
                    error_encontrado = true;
                }

                //Comprobamos el email tiene el formato correcto
                if((!etMailReserva.getText().toString().contains(".")|| !etMailReserva.getText().toString().contains("@")) && !error_encontrado) {
                    Toast.makeText(getApplicationContext(), getString(R.string.El_formato_de_tu_email_es_incorrecto_comprueba_que_contenga_los_caracteres), Toast.LENGTH_LONG).show();

                    error_encontrado = true;
                }

                String temp1 = etMailReserva.getText().toString();
                String[]temp2 = temp1.split("\\.");

                // split drops trailing empty strings, so text made only of dots gives an empty
                // array; this guard avoids reading index -1.
                if(temp2.length > 0) {
                    if(!error_encontrado && temp2[temp2.length - 1].length() < 2) {
                        Toast.makeText(getApplicationContext(), getString(R.string.El_dominio_de_tu_email_es_incorrecto_Tiene_que_aparecer_un_punto_seguido_de_al_menos_dos_caracteres), Toast.LENGTH_LONG).show();

                        error_encontrado = true;
                    }
                }

                if(!error_encontrado) {
                    // The task receives the button and progress bar so it can update them while it
                    // runs.
                    MyEvraroCanjearFechaRunUsuarioTask myEvraroCanjearFechaRunUsuarioTask = new MyEvraroCanjearFechaRunUsuarioTask(getApplicationContext(),cod,etMailReserva.getText().toString(), etElegirFecha.getText().toString());
                    myEvraroCanjearFechaRunUsuarioTask.setCodSf(codSf);
                    myEvraroCanjearFechaRunUsuarioTask.setBtnReservarActividad(btnReservarActividad);
                    myEvraroCanjearFechaRunUsuarioTask.setPbLoadingReservar(pbLoadingReservar);
                    myEvraroCanjearFechaRunUsuarioTask.execute();
                }
            }
        });

        // Checking PayPal hides the new-card fields and sets metodoPago to 1; unchecking it, which
        // happens when the card option is chosen in the group, restores card mode with metodoPago
        // 2.
        rbtnPaypal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    llNuevaTarjeta.setVisibility(View.GONE);
                    metodoPago = 1;
                    tarjetaChecked = false;
                } else {
                    llNuevaTarjeta.setVisibility(View.VISIBLE);
                    metodoPago = 2;
                    tarjetaChecked = true;
                }
            }
        });

        // The PayPal label includes the surcharge, formatted with the same pattern and currency
        // helper as the total.
        rbtnPaypal.setText(String.format(getString(R.string.Paypal) + "+(" + Functions.showPrecioMoneda(getApplicationContext(), String.valueOf(format_gasto.format(extraPaypal))) + ")"));

        // Each tap on the info button shows or hides the CVV explanation.
        ibtnInfoCvv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tvInfoCvv.getVisibility() == View.GONE) {
                    tvInfoCvv.setVisibility(View.VISIBLE);
                } else {
                    tvInfoCvv.setVisibility(View.GONE);
                }
            }
        });

        // When the first group reaches four characters, focus moves to the next group; the second
        // and third fields do the same, and the fourth has no watcher.
        etNumeroTarjeta1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(etNumeroTarjeta1.getText().length() == 4) {
                    etNumeroTarjeta2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etNumeroTarjeta2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(etNumeroTarjeta2.getText().length() == 4) {
                    etNumeroTarjeta3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etNumeroTarjeta3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(etNumeroTarjeta3.getText().length() == 4) {
                    etNumeroTarjeta4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Submit path for the paid case: it runs the same date and email checks, then the card
        // checks when card is chosen, and starts TestMailSfTask with card or PayPal data.
        btnReactivarActividad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Boolean error_encontrado = new Boolean(false);

                if(!dateSelected) {
                    Toast.makeText(getApplicationContext(), getString(R.string.Debes_introducir_una_fecha_valida), Toast.LENGTH_LONG).show();
                    error_encontrado = true;
                }

                //Comprobamos el email tiene el formato correcto
                if((!etMailReserva.getText().toString().contains(".")|| !etMailReserva.getText().toString().contains("@")) && !error_encontrado) {
                    Toast.makeText(getApplicationContext(), getString(R.string.El_formato_de_tu_email_es_incorrecto_comprueba_que_contenga_los_caracteres), Toast.LENGTH_LONG).show();

                    error_encontrado = true;
                }

                String temp1 = etMailReserva.getText().toString();
                String[]temp2 = temp1.split("\\.");

                if(temp2.length > 0) {
                    if(!error_encontrado && temp2[temp2.length - 1].length() < 2) {
                        Toast.makeText(getApplicationContext(), getString(R.string.El_dominio_de_tu_email_es_incorrecto_Tiene_que_aparecer_un_punto_seguido_de_al_menos_dos_caracteres), Toast.LENGTH_LONG).show();

                        error_encontrado = true;
                    }
                }

                // Card checks run only in card mode; each expects a group of four characters from
                // [0-9]+, then a month and year chosen past the label row, then a CVV of at least
                // three characters.
                if(tarjetaChecked) {
                    if(etNumeroTarjeta1.getText().length() < 4 || !etNumeroTarjeta1.getText().toString().matches("[0-9]+") || etNumeroTarjeta2.getText().length() < 4
                            || !etNumeroTarjeta2.getText().toString().matches("[0-9]+") || etNumeroTarjeta3.getText().length() < 4 || !etNumeroTarjeta3.getText().toString().matches("[0-9]+")
                            || (etNumeroTarjeta4.getText().length() < 4 || !etNumeroTarjeta4.getText().toString().matches("[0-9]+")) && !error_encontrado) {
                        tvErrorTarjeta.setText(getString(R.string.La_tarjeta_debe_de_contener_16_dígitos));
                        tvErrorTarjeta.setVisibility(View.VISIBLE);
                        error_encontrado = true;
                    }

                    // Position 0 is the "month" label, so it means no month was picked; the year
                    // spinner works the same way below.
                    if(sMesCaducidad.getSelectedItemPosition() == 0) {
                        if(!error_encontrado) {
                            tvErrorTarjeta.setText(getString(R.string.Debe_de_intoducir_el_mes_de_caducidad));
                            tvErrorTarjeta.setVisibility(View.VISIBLE);
                            error_encontrado = true;
                        }
                    }

                    if(sAnyoCaducidad.getSelectedItemPosition() == 0) {
                        if(!error_encontrado) {
                            tvErrorTarjeta.setText(getString(R.string.Debe_de_intoducir_el_año_de_caducidad));
                            tvErrorTarjeta.setVisibility(View.VISIBLE);
                            error_encontrado = true;
                        }
                    }

                    // A short CVV always sets the error flag, but its message is only shown when
                    // no earlier error has already filled tvErrorTarjeta.
                    if(etCvv.getText().length() < 3) {
                        if(!error_encontrado) {
                            tvErrorTarjeta.setText(getString(R.string.Debe_de_intoducir_el_cvv_de_la_tarjeta));
                            tvErrorTarjeta.setVisibility(View.VISIBLE);
                        }
                        error_encontrado = true;
                    }
                }

                // Past this point the date, email and, in card mode, the card fields have all
                // passed their checks.
                if(!error_encontrado) {

                    if(tarjetaChecked) {
                        TestMailSfTask testMailSfTask = new TestMailSfTask(getApplicationContext(), etMailReserva.getText().toString(), codSf, cod);
                        testMailSfTask.setIdReserva(idReserva);
                        // Card submission uses tipoPago 1, while the PayPal branch below uses
                        // tipoPago 2.
                        testMailSfTask.setTipoPago(1);

                        testMailSfTask.setTar1(etNumeroTarjeta1.getText().toString());
                        testMailSfTask.setTar2(etNumeroTarjeta2.getText().toString());
                        testMailSfTask.setTar3(etNumeroTarjeta3.getText().toString());
                        testMailSfTask.setTar4(etNumeroTarjeta4.getText().toString());
                        testMailSfTask.setCvv(etCvv.getText().toString());

                        // Spinner position 0 is sent as "0"; any other position sends the visible
                        // text, for example "03" for the month.
                        if(sMesCaducidad.getSelectedItemPosition() == 0) {
                            testMailSfTask.setMesCad(String.valueOf(0));
                        } else {
                            testMailSfTask.setMesCad(sMesCaducidad.getSelectedItem().toString());
                        }

                        if(sAnyoCaducidad.getSelectedItemPosition() == 0) {
                            testMailSfTask.setAnoCad(String.valueOf(0));
                        } else {
                            testMailSfTask.setAnoCad(sAnyoCaducidad.getSelectedItem().toString());
                        }

                        // In this branch metodoPago holds the card value set by the PayPal
                        // listener or by the starting state.
                        testMailSfTask.setMetodoPago(metodoPago);

                        //Cuando pulsa REACTIVAR ACTIVIDAD
                        testMailSfTask.setComprar(btnReactivarActividad);
                        testMailSfTask.setLoading(pbLoadingReactivar);
                        testMailSfTask.setTvErrorTarjeta(tvErrorTarjeta);

                        testMailSfTask.setFecha(etElegirFecha.getText().toString());

                        testMailSfTask.execute();
                    } else {
                        // PayPal submission sends only the email, codes, booking id and date; no
                        // card fields and no button or progress views are passed.
                        TestMailSfTask testMailSfTask = new TestMailSfTask(getApplicationContext(), etMailReserva.getText().toString(), codSf, cod);
                        testMailSfTask.setIdReserva(idReserva);
                        testMailSfTask.setFecha(etElegirFecha.getText().toString());
                        testMailSfTask.setTipoPago(2);
                        testMailSfTask.setMetodoPago(1);

                        testMailSfTask.execute();
                    }
                }
            }
        });
    }

    /**
     * After the default back handling, finish and the slide transition match the close buttons.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }

    /**
     * The picker reports a zero-based monthOfYear, which Calendar.set takes as it is; dayOfMonth 5
     * with monthOfYear 2 produces text starting "05/03/".
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // A fixed dd/MM/yyyy pattern keeps the text that both submit tasks receive in one format,
        // whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar fecha = Calendar.getInstance(Locale.GERMANY);
        fecha.set(year,monthOfYear,dayOfMonth);

        etElegirFecha.setText(sdf.format(fecha.getTime()));

        // Setting this flag is the only thing that lets either submit button get past its date
        // check.
        dateSelected = true;
    }
}
