/*
 * Screen where the user picks an activity date and a number of people for one price option before
 * it goes into the shopping bag. onCreate reads a ShopPrecio and Temporada from the launching
 * Intent and shows the period, people range and price. It precomputes the closed dates for the
 * next two years so the date picker can grey them out. The people spinner is built from the
 * min–max range, and each real selection re-prices through RecalcularPrecioPersonasTask. The buy
 * button checks the date and people count and then hands everything to ShopBagDatosTask.
 */
package evraro.couk.evraro.activities.shopBag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import evraro.couk.evraro.AnalyticsApplication;
import evraro.couk.evraro.R;
import evraro.couk.evraro.async.shopBag.RecalcularPrecioPersonasTask;
import evraro.couk.evraro.async.shopBag.ShopBagDatosTask;
import evraro.couk.evraro.classes.ShopPrecio;
import evraro.couk.evraro.classes.Temporada;
import evraro.couk.evraro.functions.Functions;

public class ShopBagSelectDatosActivity extends FragmentActivity implements DatePickerDialog.OnDateSetListener{
    /**
     * Public and static so code outside this class can reach the live screen; it holds whichever
     * instance last ran onCreate.
     */
    public static Activity shopBagFechaActivity;
    private ShopPrecio shopPrecio;
    private Temporada temporada;
    private static final String TAG = "evraro.log.SBFechaAct";

    private Button btnComprarFixed;

    private RelativeLayout rlModuloInfoFixed;
    private TextView tvVerMasPrecios;
    private TextView tvMostrarPrecio;
    private ImageView ivCloseGral;
    private RelativeLayout rlCloseGral;

    private LinearLayout llMostrarPrecio;

    private TextView tvRangoPersonas;
    private TextView tvPeriodoPrecio;
    private EditText etElegirFecha;
    private Spinner sNumeroPersonas;
    private LinearLayout llSelectPersFec;
    private TextView tvErrorShopBag;

    private String [] personas;
    /**
     * Set to 1 in onCreate and not changed here; with 1 the buy button requires a picked date and
     * sends it.
     */
    private Integer tipoCompra;
    public static Integer numPersonas;
    /**
     * Filled from the date field only when the buy button passes validation.
     */
    public static String fechaActividad;

    /**
     * Dates the picker disables: closed weekdays first, then the entries of getDisableDays. It
     * stays null when getDiasCerrados is null, even if getDisableDays has entries.
     */
    private Calendar[] daysArray;

    /**
     * Only onDateSet sets this, so typing in the field alone never counts as a chosen date.
     */
    private Boolean dateSelected=false;


    //variables de descuentos
    private Integer descuentos;
    private Integer getIdDescuento;
    private Integer descuentoGemelo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_bag_select_datos_layout);

        shopBagFechaActivity=this;

        //sacar el shopPrecio de la actividad previa
        Intent intent = getIntent();
        // shopPrecio is used below without a null check, so the Intent must carry it.
        shopPrecio = intent.getParcelableExtra("shopPrecio");
        temporada = intent.getParcelableExtra("temporada");

        //google analytics
        Tracker mTracker = ((AnalyticsApplication) this.getApplication()).getDefaultTracker();
        mTracker.setScreenName("ShopBag");
        // The event label carries the price id, so each price option is counted apart.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("ShopBag")
                .setAction("Main")
                .setLabel("ShopBag: " + shopPrecio.getIdPrecio()).build());

        //cerrar la ventana
        ImageView ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        // The close icon and its surrounding layout both finish with the same slide-out
        // transition.
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });
        RelativeLayout rlCloseGral=  (RelativeLayout) findViewById(R.id.rl_close_gral);
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

        //comprar
        btnComprarFixed = (Button) findViewById(R.id.btn_comprar_fixed);

        //modulo con info modulo
        rlModuloInfoFixed = (RelativeLayout) findViewById(R.id.rl_modulo_info_fixed);
        //boton ver mas
        tvVerMasPrecios = (TextView) findViewById(R.id.tv_ver_mas_precios);

        tvErrorShopBag=(TextView)findViewById(R.id.tv_error_shopBag);

        etElegirFecha = (EditText) findViewById(R.id.et_elegir_fecha);
        sNumeroPersonas = (Spinner) findViewById(R.id.s_numero_personas);

        llSelectPersFec = (LinearLayout) findViewById(R.id.ll_select_pers_fec);

        tvRangoPersonas = (TextView) findViewById(R.id.tv_rango_personas);
        tvPeriodoPrecio = (TextView) findViewById(R.id.tv_periodo_precio);
        tvMostrarPrecio = (TextView) findViewById(R.id.tv_mostrar_precio);

        llMostrarPrecio=(LinearLayout)findViewById(R.id.ll_mostrar_precio);

        this.ivCloseGral=(ImageView)findViewById(R.id.iv_close_gral);
        this.rlCloseGral=(RelativeLayout)findViewById(R.id.rl_close_gral);

        //tipo de compra por defecto
        tipoCompra = 1;

        tvPeriodoPrecio.setText(shopPrecio.getPeriodo());
        tvRangoPersonas.setText(shopPrecio.getMinimoPersonas() + "-" + shopPrecio.getMaximoPersonas() +" pax");

        // Prints up to three decimals and drops trailing zeros: 12.5 gives "12.5" and 12.3456
        // rounds to "12.346".
        final DecimalFormat df = new DecimalFormat("##.###");
        tvMostrarPrecio.setText(Functions.showPrecioMoneda(getBaseContext(),df.format(shopPrecio.getPrecio())));


        //cuando se inicia se calculan los dias que están cerrados durante los próximos dos años
        //el array se utilizará luego para el evento onClick de la editText
        if(shopPrecio.getDiasCerrados()!=null){
            // Collected in a list because the count of closed days is only known after the walk.
            List<Calendar> disabledDaysList = new LinkedList<Calendar>();

            Calendar calendarDisabledDay = Calendar.getInstance();
            Log.v(TAG, String.valueOf(calendarDisabledDay.get(Calendar.DAY_OF_WEEK)));
            int dayOfWeek;
            Calendar calendarRago2Anios = Calendar.getInstance();
            calendarRago2Anios.add(Calendar.YEAR,2);

            // Walks one day at a time from now until two years ahead, inclusive, the same window
            // the picker allows as its max date. Calendar numbers Sunday as 1 through Saturday as
            // 7; the ifs remap this to Monday 1 through Sunday 7, the numbering that
            // getDiasCerrados is matched against. For example, a Sunday gives 7.
            while (calendarDisabledDay.getTimeInMillis()<=calendarRago2Anios.getTimeInMillis()){
                dayOfWeek=0;
                if(calendarDisabledDay.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY){
                    dayOfWeek = 1;
                }
                if(calendarDisabledDay.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY){
                    dayOfWeek = 2;
                }
                if(calendarDisabledDay.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY){
                    dayOfWeek = 3;
                }
                if(calendarDisabledDay.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY){
                    dayOfWeek = 4;
                }
                if(calendarDisabledDay.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY){
                    dayOfWeek = 5;
                }
                if(calendarDisabledDay.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
                    dayOfWeek = 6;
                }
                if(calendarDisabledDay.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
                    dayOfWeek = 7;
                }
                if(shopPrecio.getDiasCerrados().contains(dayOfWeek)){
                    // A fresh Calendar is needed because calendarDisabledDay keeps moving; adding
                    // it directly would leave every entry pointing at the final date.
                    Calendar cDisabledDay = Calendar.getInstance();
                    cDisabledDay.setTimeInMillis(calendarDisabledDay.getTimeInMillis());
                    disabledDaysList.add(cDisabledDay);
                }
                // Adds 86,400,000 ms, one day, keeping the current time of day; the product fits
                // in an int.
                calendarDisabledDay.setTimeInMillis(calendarDisabledDay.getTimeInMillis()+1*24*3600*1000);
            }
            if(shopPrecio.getDisableDays()==null){
                daysArray = new Calendar[disabledDaysList.size()];
                for (int i = 0; i < daysArray.length; i++) {
                    daysArray[i]=disabledDaysList.get(i);
                }
            }else{
                // Concatenates the two sources. With 104 closed weekdays and 3 extra days the
                // array holds 107 entries, and indexes 104 to 106 take extra days 0 to 2 through
                // contres.
                int auxSizeFechaReal = disabledDaysList.size();
                daysArray = new Calendar[disabledDaysList.size()+shopPrecio.getDisableDays().length];
                int contres=0;
                for (int i = 0; i < daysArray.length; i++) {
                    if(i>=auxSizeFechaReal){
                        daysArray[i]=shopPrecio.getDisableDays()[contres];
                        contres++;
                    }else{
                        daysArray[i]=disabledDaysList.get(i);
                    }


                }
            }

        }



        //la antelación marca la fecha mínima del datepickerdialog y los días cerrados se muestran deshabilitados
        etElegirFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.getInstance with a locale still uses the default time zone; the locale
                // only sets week rules.
                Calendar now = Calendar.getInstance(Locale.GERMANY);

                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        ShopBagSelectDatosActivity.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                // The dialog is shown first and then configured; the limits below are applied to
                // the same instance.
                dpd.show(getSupportFragmentManager(), getString(R.string.Elegir_la_fecha_de_la_actividad));
                dpd.setVersion(DatePickerDialog.Version.VERSION_2);
                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));

                //pasar la antelación a la fecha del datepickerdialog como mínima
                now.setTimeInMillis(now.getTimeInMillis()+  shopPrecio.getAntelacion()*1000L*60*60*24);
                // The advance notice is in days: antelacion 3 makes three days from now the
                // earliest date. The 1000L keeps the multiplication in long arithmetic so large
                // values do not overflow.
                dpd.setMinDate(now);

                //antelación máxima
                Calendar calRango2=Calendar.getInstance(Locale.GERMANY);
                calRango2.add(Calendar.YEAR,2);
                dpd.setMaxDate(calRango2);

                if(daysArray!=null){
                    //poner días que están cerrados deshabilitados
                    dpd.setDisabledDays(daysArray);
                }
            }
        });

        // With equal min and max there is a single real entry and no "Select" placeholder. The
        // price shown becomes unit price times that count, for example 20 × 4 = 80.
        if(shopPrecio.getMaximoPersonas().equals(shopPrecio.getMinimoPersonas())){
            personas = new String[1];
            personas[0] = String.valueOf(shopPrecio.getMaximoPersonas());
            tvMostrarPrecio.setText(Functions.showPrecioMoneda(getApplicationContext(), String.valueOf(df.format(shopPrecio.getPrecio().doubleValue() * (double) shopPrecio.getMinimoPersonas()))));
        }else{
            // max is the number of choices, and the array gets one extra slot for the placeholder.
            // For min 2 and max 5, max is 4 and personas is ["Select", "2", "3", "4", "5"].
            Integer max = shopPrecio.getMaximoPersonas() - shopPrecio.getMinimoPersonas() + 1;
            personas = new String[max + 1];
            Integer c = 1;
            personas[0] = getString(R.string.Seleccionar);
            for (int i = shopPrecio.getMinimoPersonas(); i < shopPrecio.getMaximoPersonas() + 1; i++) {
                personas[c] = String.valueOf(i);
                c++;
            }
        }

        ArrayAdapter<String> adapterPersonas = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_adapter, personas);
        sNumeroPersonas.setAdapter(adapterPersonas);


        sNumeroPersonas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder in the range case, so it is not priced. In the
                // single-entry case position 0 is the only option, so no recalculation runs and
                // the total from the fixed-count branch stays.
                if(position!=0){
                    // The count is parsed from the selected text, which is always numeric past
                    // position 0.
                    RecalcularPrecioPersonasTask recalcularPrecioPersonasTask = new RecalcularPrecioPersonasTask(getApplicationContext(),shopPrecio.getIdPrecio(),shopPrecio.getIdDescuento(),Integer.parseInt(personas[position]));
                    recalcularPrecioPersonasTask.setTvPrecio(tvMostrarPrecio);
                    recalcularPrecioPersonasTask.setTemporada(temporada);
                    recalcularPrecioPersonasTask.execute();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        btnComprarFixed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                Boolean error = false;
                // The date check runs first, and the people check below only runs when it passed,
                // so only one message shows at a time.
                if(tipoCompra.equals(1)) {
                    if (!dateSelected) {
                        tvErrorShopBag.setText(getString(R.string.Debes_introducir_una_fecha_valida));
                        tvErrorShopBag.setVisibility(View.VISIBLE);
                        error = true;
                    }
                }

                // ArrayAdapter item ids equal positions, so 0 means the placeholder. The length
                // check exempts the single-entry case, where position 0 is a real count.
                if (sNumeroPersonas.getSelectedItemId() == 0 && !error && personas.length!=1) {
                    tvErrorShopBag.setText(getString(R.string.Debes_seleccionar_un_numero_de_personas));
                    tvErrorShopBag.setVisibility(View.VISIBLE);
                    error = true;
                }

                if(!error){
                    ShopBagDatosTask shopBagDatosTask = new ShopBagDatosTask(getApplicationContext(), shopPrecio.getIdPrecio());
                    Log.v(TAG,"tipo->" + String.valueOf(tipoCompra));
                    if (tipoCompra.equals(1)) {
                        // The text is in the dd/MM/yyyy form that onDateSet writes.
                        fechaActividad = etElegirFecha.getText().toString();
                        shopBagDatosTask.setFecha(fechaActividad);
                        Log.v(TAG,"fecha->" + fechaActividad);
                    }
                    shopBagDatosTask.setTipoCompra(tipoCompra);
                    // Reached only with a numeric item selected, so the parse gets a count such as
                    // "3".
                    shopBagDatosTask.setPersonas(Integer.parseInt(String.valueOf(sNumeroPersonas.getSelectedItem())));
                    shopBagDatosTask.setIdDescuento(shopPrecio.getIdDescuento());
                    shopBagDatosTask.setTemporada(temporada);

                    shopBagDatosTask.execute();
                    // The error label is hidden after the task starts, clearing any earlier
                    // message.
                    tvErrorShopBag.setVisibility(View.GONE);
                }
            }
        });

        // "See more prices" closes this screen with the same transition as the close buttons.
        tvVerMasPrecios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

    }



    /**
     * monthOfYear is zero-based, as Calendar.set expects, so 0 is January. Locale.US keeps the
     * digits ASCII in the dd/MM/yyyy text. The flag set here is what lets the buy button accept
     * the date.
     */
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        SimpleDateFormat sdfFecha = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar calFechaActividad = Calendar.getInstance(Locale.GERMANY);
        calFechaActividad.set(year, monthOfYear, dayOfMonth);
        etElegirFecha.setText(sdfFecha.format(calFechaActividad.getTime()));
        dateSelected=true;
    }

    /**
     * After the default back handling, this also finishes and applies the slide-out transition,
     * matching the close buttons.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }

}
