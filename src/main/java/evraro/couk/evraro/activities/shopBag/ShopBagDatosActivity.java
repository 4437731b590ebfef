/*
 * Collects buyer contact details, optional shipping or recipient details, a payment method and
 * optional discounts for a shopping-bag purchase, then hands them to ShopBagTarjetaTask. onCreate
 * reads the purchase context from Intent extras, binds the views, and shows or hides sections
 * according to flags such as hayUsuario, hayTarjeta, hayCashback, existenCodProm, puedePaypal and
 * tipoCompra. When no user comes with the intent, editing the email, the verify button and the
 * recovery button start background tasks that are handed the views they update. Listeners keep the
 * payment method and discount choices in fields, and the buy button validates fields in a fixed
 * order before starting the purchase task. Public static fields and setters expose the user,
 * price, discount id and the codeActivated and userLoged flags to other classes while the screen
 * is alive.
 */
package evraro.couk.evraro.activities.shopBag;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import evraro.couk.evraro.AnalyticsApplication;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.AyudaActivity;
import evraro.couk.evraro.async.shopBag.RecuperarContrasenaTask;
import evraro.couk.evraro.async.shopBag.ShopBagTarjetaTask;
import evraro.couk.evraro.async.shopBag.TestCodigoPromocionalTask;
import evraro.couk.evraro.async.shopBag.TestMailTask;
import evraro.couk.evraro.async.shopBag.TestPasswordTask;
import evraro.couk.evraro.classes.Cashback;
import evraro.couk.evraro.classes.DatosPrecioShopBag;
import evraro.couk.evraro.classes.Region;
import evraro.couk.evraro.classes.Temporada;
import evraro.couk.evraro.classes.Usuario;
import evraro.couk.evraro.functions.Functions;

public class ShopBagDatosActivity extends Activity {

    private static final String TAG = "evraro.log.sbDatosActi";

    /**
     * Points at the most recently created instance; it is assigned in onCreate and is static, so
     * other classes can reach the running screen without a reference being passed to them.
     */
    public static Activity shopBagDatosActivity;

    private ScrollView svShopBagDatos;

    private CheckBox cbRecompensas;
    private CheckBox cbTarjetasRegalo;
    private RadioButton rbtnPaypal;
    private RadioButton rbtnTarjetaCredito;
    private TextView tvMostrarPrecio;
    private TextView tvTituloPrecio;
    private TextView tvInfoCodigoPromocional;
    private TextView tvInfoErrorTop;
    private TextView tvInfoErrorPassword;
    private TextView tvDatosEnvioAmigo;

    private EditText etNombreUsuario;
    private EditText etEmailUsuario;
    private EditText etTelefonoUsuario;

    private EditText etNombreEnvio;
    private EditText etEmailEnvio;
    private EditText etTelefonoEnvio;
    private EditText etDireccionEnvio;
    private EditText etCodigoPostalEnvio;
    private EditText etPoblacionEnvio;

    private Spinner sProvinciaEnvio;

    private ProgressBar pbLoadingCompra;

    private Button btnCondicionesLegales;
    private Button btnComprarFixed;
    private Button btnActivarCodigoPromocional;
    private Button btnRecuperarContrasena;
    private Button btnVerificar;
    private Button btnShowPassword;

    private EditText etCodigoPromocional;
    private EditText etContrasenaUsuario;

    private LinearLayout llTarjetasRegalo;
    private LinearLayout llRecompensas;
    private LinearLayout llCodigoPromocional;
    private LinearLayout llVerificarUsuario;
    private LinearLayout llDatosEnvio;

    private RelativeLayout rlContrasenaUsuario;

    private LinearLayout llMetodoDePago;

    private String fecha;
    private String pageTitle;

    /**
     * Payment choice sent to the purchase task: 2 for credit card, the default set in onCreate,
     * and 1 for PayPal; only the radio button listeners change it afterwards.
     */
    private Integer metodoPago;
    /**
     * Static, like precio and usuario, so setIdDescuento can replace the discount id read from
     * datosPrecio before the buy button passes it to ShopBagTarjetaTask.
     */
    private static Integer idDescuento;
    private Integer idTarjeta;
    /**
     * hayTarjeta, hayCashback, hayUsuario and hayRegiones hold 1 when the caller sent the matching
     * optional extra; any other value, including the default 0, leaves the related field null and
     * its section hidden or skipped.
     */
    private Integer hayTarjeta;
    private Integer hayCashback;
    private Integer hayUsuario;
    private Integer hayRegiones;
    private Integer idPrecio;
    /**
     * Selects the form variant: 4 shows the full shipping address with the region spinner, 3 shows
     * only recipient name and email, any other value hides the shipping block; 1 also sends fecha
     * with the purchase.
     */
    private Integer tipoCompra;
    /**
     * 0 hides the PayPal option; the default of 1 when the extra is missing keeps it visible.
     */
    private Integer puedePaypal;

    private static Double precio;
    private Double gastosPaypal;
    /**
     * Gift card balance shown next to its checkbox; it is read only when hayTarjeta is 1 and stays
     * null otherwise.
     */
    private Double totalTarjeta;

    private static Usuario usuario;

    /**
     * Mirror the rewards and gift card checkboxes; they start true when a balance was supplied and
     * false otherwise, and both are passed to the purchase task as they stand when the buy button
     * is pressed.
     */
    private Boolean recompensasSelected;
    private Boolean tarjetasRegaloSelected;

    private Boolean existenCodProm;
    public static Boolean codeActivated;
    public static Boolean userLoged;

    private Cashback cashback;
    private DatosPrecioShopBag datosPrecioShopBag;

    private String[] personas;

    /**
     * Selectable regions; index i here corresponds to spinner position i + 1 because position 0
     * holds the placeholder entry.
     */
    private ArrayList<Region> regiones;

    private Temporada temporada;

    private ImageView ivProvinciaEnvio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_bag_datos_layout);
        shopBagDatosActivity=this;
        // Static values outlive the activity, so each new screen resets both flags and starts with
        // no verified user and no activated code.
        userLoged=false;
        codeActivated=false;

        // Optional extras are read only when their flag is 1, so totalTarjeta, cashback, regiones
        // and usuario stay null otherwise and later code checks the same flags before touching
        // them.
        hayTarjeta = getIntent().getIntExtra("hayTarjeta",0);
        if(hayTarjeta.equals(1)) {
            idTarjeta=getIntent().getIntExtra("idTarjeta",0);
            totalTarjeta= getIntent().getDoubleExtra("totalTarjeta", 0);
        }

        hayCashback = getIntent().getIntExtra("hayCashback",0);
        if(hayCashback.equals(1)) {
            cashback = getIntent().getParcelableExtra("cashback");
        }

        hayRegiones = getIntent().getIntExtra("hayRegiones",0);
        if(hayRegiones.equals(1)) {
            regiones=getIntent().getParcelableArrayListExtra("regiones");
        }

        hayUsuario = getIntent().getIntExtra("hayUsuario", 0);
        if(hayUsuario.equals(1)) {
            usuario = getIntent().getParcelableExtra("usuario");
            userLoged=true;
        }
        gastosPaypal = getIntent().getDoubleExtra("gastosPaypal", 0);

        // datosPrecio is required: its price, discount id and total are read below without a null
        // check, and its personas value is sent with the purchase.
        datosPrecioShopBag = getIntent().getParcelableExtra("datosPrecio");
        existenCodProm = getIntent().getBooleanExtra("existenCodProm", false);
        // Used as the analytics label and the screen title; the purchase task later receives the
        // title back from tvTituloPrecio.
        pageTitle= getIntent().getStringExtra("pageTitle");
        idPrecio= getIntent().getIntExtra("idPrecio",0);
        tipoCompra=getIntent().getIntExtra("tipoCompra",0);
        fecha= getIntent().getStringExtra("fecha");
        puedePaypal= getIntent().getIntExtra("puedePaypal",1);
        temporada= getIntent().getParcelableExtra("temporada");

        precio = datosPrecioShopBag.getPrecio();
        idDescuento = datosPrecioShopBag.getIdDescuento();

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        // The screen name is set on the tracker before sending, so it is attached to this event
        // and to later hits from the same tracker; the event label carries the page title.
        mTracker.setScreenName("ShopBag2");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("ShopBag")
                .setAction("Main")
                .setLabel(pageTitle)
                .build());

        // The close icon and its surrounding layout both finish the screen with the same slide-out
        // transition, so either tap target works.
        ImageView ivClose = (ImageView) findViewById(R.id.iv_close_gral);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

        RelativeLayout rlClose = (RelativeLayout) findViewById(R.id.rl_close_gral);
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

        btnComprarFixed = (Button) findViewById(R.id.btn_comprar_fixed);
        btnCondicionesLegales = (Button) findViewById(R.id.btn_condiciones_legales);
        rbtnPaypal = (RadioButton) findViewById(R.id.rbtn_paypal);
        rbtnTarjetaCredito = (RadioButton) findViewById(R.id.rbtn_tarjeta_credito);
        llMetodoDePago = (LinearLayout) findViewById(R.id.ll_metodo_de_pago);

        cbRecompensas = (CheckBox)  findViewById(R.id.cb_recompensas);
        llRecompensas= (LinearLayout)findViewById(R.id.ll_recompensas);
        cbTarjetasRegalo = (CheckBox)  findViewById(R.id.cb_tarjetas_regalo);
        llTarjetasRegalo= (LinearLayout)findViewById(R.id.ll_tarjetas_regalo);

        btnActivarCodigoPromocional=(Button)findViewById(R.id.btn_activar_codigo_promocional);
        etCodigoPromocional=(EditText)findViewById(R.id.et_codigo_promocional);
        llCodigoPromocional=(LinearLayout)findViewById(R.id.ll_codigo_promocional);

        etTelefonoUsuario = (EditText) findViewById(R.id.et_telefono_usuario);

        btnRecuperarContrasena = (Button)findViewById(R.id.btn_recuperar_contrasena);
        btnVerificar = (Button)findViewById(R.id.btn_verificar);
        llVerificarUsuario = (LinearLayout)findViewById(R.id.ll_verificar_usuario);
        etContrasenaUsuario = (EditText)findViewById(R.id.et_contrasena_usuario);
        etEmailUsuario = (EditText) findViewById(R.id.et_email_usuario);
        etNombreUsuario = (EditText) findViewById(R.id.et_nombre_usuario);

        tvTituloPrecio = (TextView)findViewById(R.id.tv_titulo_precio);

        sProvinciaEnvio = (Spinner) findViewById(R.id.s_provincia_envio);
        etPoblacionEnvio = (EditText) findViewById(R.id.et_poblacion_envio);
        etCodigoPostalEnvio = (EditText) findViewById(R.id.et_codigo_postal_envio);
        etDireccionEnvio = (EditText) findViewById(R.id.et_direccion_envio);
        etTelefonoEnvio = (EditText) findViewById(R.id.et_telefono_envio);
        etEmailEnvio = (EditText) findViewById(R.id.et_email_envio);
        etNombreEnvio = (EditText) findViewById(R.id.et_nombre_envio);

        llDatosEnvio = (LinearLayout) findViewById(R.id.ll_datos_envio);

        rlContrasenaUsuario =(RelativeLayout) findViewById(R.id.rl_contrasena_usuario);

        btnShowPassword = (Button) findViewById(R.id.btn_show_password);

        tvInfoErrorTop =(TextView) findViewById(R.id.tv_info_error_top);
        tvInfoErrorPassword =(TextView) findViewById(R.id.tv_info_error_password);
        tvInfoCodigoPromocional =(TextView) findViewById(R.id.tv_info_codigo_promocional);

        tvDatosEnvioAmigo =(TextView) findViewById(R.id.tv_datos_envio_amigo);

        ivProvinciaEnvio = (ImageView)findViewById(R.id.iv_provincia_envio);

        svShopBagDatos = (ScrollView) findViewById(R.id.sv_shop_bag_datos);

        pbLoadingCompra=(ProgressBar) findViewById(R.id.pb_loading_compra);
        tvMostrarPrecio = (TextView)findViewById(R.id.tv_mostrar_precio);

        // Shows at most three decimals and drops trailing zeros, using the default locale's
        // separator: 12.3456 becomes 12.346, 12.50 becomes 12.5 and 12.0 becomes 12. The same
        // formatter is reused for the gift card and rewards totals.
        NumberFormat formatter = new DecimalFormat("##.###");
        tvMostrarPrecio.setText(Functions.showPrecioMoneda(getApplicationContext(),formatter.format(datosPrecioShopBag.getPrecioTotal())));

        // Both password-related sections start hidden; the tasks started below are handed these
        // views and can reveal them.
        llVerificarUsuario.setVisibility(View.GONE);
        rlContrasenaUsuario.setVisibility(View.GONE);

        tvTituloPrecio.setText(pageTitle);

        // With a supplied user the contact fields are prefilled and none of the verification
        // listeners are attached; without one, the email watcher, password field, reveal button,
        // verify button and recovery button are wired up.
        if(hayUsuario.equals(1)) {
            etNombreUsuario.setText(usuario.getNombre());
            etEmailUsuario.setText(usuario.getMail());
            etTelefonoUsuario.setText(usuario.getTelefono());
        }else{

            etEmailUsuario.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Runs on every text change, so each keystroke starts a new TestMailTask with
                    // the current text; once userLoged becomes true no further checks start.
                    if(!userLoged) {

                        TestMailTask testMailTask = new TestMailTask(getApplicationContext(), etEmailUsuario.getText().toString());
                        testMailTask.setLlVerificarUsuario(llVerificarUsuario);
                        testMailTask.setRlContrasenaUsuario(rlContrasenaUsuario);
                        testMailTask.execute();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            etContrasenaUsuario.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // The reveal button appears only from two characters upward; with zero or one
                    // character it is hidden.
                    if(etContrasenaUsuario.getText().length()>1){
                        btnShowPassword.setVisibility(View.VISIBLE);
                    }else{
                        btnShowPassword.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            btnShowPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The test matches only the exact value set by the show branch, so a field in
                    // any other input type counts as hidden and the tap reveals it; the icon swaps
                    // to reflect the new state.
                    if (etContrasenaUsuario.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {

                        btnShowPassword.setBackgroundResource(R.drawable.ic_eye_open);

                        //Hide Password
                        etContrasenaUsuario.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    } else {

                        btnShowPassword.setBackgroundResource(R.drawable.ic_eye_closed);

                        //Show Password
                        etContrasenaUsuario.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                    }
                }
            });



            btnVerificar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes the keyboard, then passes the typed password and email to
                    // TestPasswordTask; the task also gets the contact fields, both password
                    // sections and the error label to update when it finishes.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

                    TestPasswordTask testPasswordTask = new TestPasswordTask(getApplicationContext(),etContrasenaUsuario.getText().toString(),etEmailUsuario.getText().toString());
                    testPasswordTask.setEtEmailUsuario(etEmailUsuario);
                    testPasswordTask.setEtNombreUsuario(etNombreUsuario);
                    testPasswordTask.setEtTelefonoUsuario(etTelefonoUsuario);
                    testPasswordTask.setLlVerificarUsuario(llVerificarUsuario);
                    testPasswordTask.setRlContrasenaUsuario(rlContrasenaUsuario);
                    testPasswordTask.setTvInfoErrorPassword(tvInfoErrorPassword);
                    testPasswordTask.execute();
                }
            });

            btnRecuperarContrasena.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Sends the current email text to RecuperarContrasenaTask; only the password
                    // error label is handed over for feedback.
                    RecuperarContrasenaTask recuperarContrasenaTask = new RecuperarContrasenaTask(getApplicationContext(),etEmailUsuario.getText().toString());
                    recuperarContrasenaTask.setTvInfoErrorPassword(tvInfoErrorPassword);
                    recuperarContrasenaTask.execute();
                }
            });

        }

        if (puedePaypal.equals(0)){
            rbtnPaypal.setVisibility(View.GONE);
        }else{
            rbtnPaypal.setVisibility(View.VISIBLE);
        }

        if(hayUsuario.equals(1)) {
            etNombreUsuario.setText(usuario.getNombre());
            etEmailUsuario.setText(usuario.getMail());
            etTelefonoUsuario.setText(usuario.getTelefono());
        }

        // Without promo codes for this purchase the whole code section is hidden and the activate
        // button gets no listener.
        if (existenCodProm) {

            btnActivarCodigoPromocional.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

                    // The typed code is checked together with idPrecio; the task receives the code
                    // section and its info label so it can show the outcome.
                    TestCodigoPromocionalTask testCodigoPromocionalTask = new TestCodigoPromocionalTask(getApplicationContext(), etCodigoPromocional.getText().toString(),idPrecio);
                    testCodigoPromocionalTask.setLlCodigoPromocional(llCodigoPromocional);
                    testCodigoPromocionalTask.setTvInfoCodigoPromocional(tvInfoCodigoPromocional);
                    testCodigoPromocionalTask.execute();
                }
            });

        }else{
            llCodigoPromocional.setVisibility(View.GONE);
        }

        if(hayTarjeta.equals(1)){

            // The label shows the gift card balance with the same decimal pattern as the total,
            // and the box starts checked so the balance is applied unless the user clears it.
            cbTarjetasRegalo.setText(getString(R.string.Tarjetas_regalo) + " " + Functions.showPrecioMoneda(getApplicationContext(),String.valueOf(formatter.format(totalTarjeta))));
            cbTarjetasRegalo.setChecked(true);

            tarjetasRegaloSelected=true;
            cbTarjetasRegalo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    tarjetasRegaloSelected =isChecked;
                }
            });
        }else{
            llTarjetasRegalo.setVisibility(View.GONE);
            tarjetasRegaloSelected=false;
        }

        if(hayCashback.equals(1)){

            // Same pattern as the gift card option, using the cashback total for the label.
            cbRecompensas.setText(getString(R.string.Recompensas) + " " + Functions.showPrecioMoneda(getApplicationContext(),String.valueOf(formatter.format(cashback.getTotal()))));
            cbRecompensas.setChecked(true);

            recompensasSelected=true;
            cbRecompensas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    recompensasSelected =isChecked;
                }
            });
        }else{
            llRecompensas.setVisibility(View.GONE);
            recompensasSelected=false;
        }

        // When no regions were supplied regiones is null, so its size is read only under the flag.
        // Example: 3 regions give a 4-entry array, with the placeholder at 0 and the regions at 1
        // to 3.
        int tam = hayRegiones.equals(1) ? regiones.size() : 0;

        String[] nombresRegiones = new String[tam + 1];
        nombresRegiones[0] = getString(R.string.Seleccionar);

        for(int i = 0; i<tam; i++){

            nombresRegiones[i + 1] =regiones.get(i).getDescRegion();
        }

        // Only variant 4 fills the region spinner; variant 3 keeps just the recipient name and
        // email fields and retitles the block, and every other variant hides the whole block.
        if(tipoCompra.equals(4)){
            ArrayAdapter<String> sAdapter = new ArrayAdapter<>(getApplicationContext(),R.layout.spinner_adapter,nombresRegiones);
            sProvinciaEnvio.setAdapter(sAdapter);
        }else if(tipoCompra.equals(3)){
            tvDatosEnvioAmigo.setText(getString(R.string.Datos_de_tu_amigo));
            sProvinciaEnvio.setVisibility(View.GONE);
            etPoblacionEnvio.setVisibility(View.GONE);
            etCodigoPostalEnvio.setVisibility(View.GONE);
            etDireccionEnvio.setVisibility(View.GONE);
            etTelefonoEnvio.setVisibility(View.GONE);
            ivProvinciaEnvio.setVisibility(View.GONE);
        }else{
            llDatosEnvio.setVisibility(View.GONE);
        }

        // SPANNABLE makes getText return a Spannable so the cast and setSpan below work; the text
        // is intro, space, link phrase, space, closing phrase.
        btnCondicionesLegales.setText(getString(R.string.Al_presionar_completa_tus_datos_te_estas_dando_de_alta_y_aceptando_las)
                + " " + getString(R.string.condiciones_legales) + " "
                + getString(R.string.condiciones_legales_2),TextView.BufferType.SPANNABLE
        );

        Spannable s = (Spannable)btnCondicionesLegales.getText();

        // Colours the link phrase plus the space after it. Example: a 10-character intro and an
        // 8-character phrase give start 11 and end 20, covering indices 11 to 19, where 19 is the
        // second space.
        int start = getString(R.string.Al_presionar_completa_tus_datos_te_estas_dando_de_alta_y_aceptando_las).length()+1;

        int end = start + getString(R.string.condiciones_legales).length() + 1;

        s.setSpan(new ForegroundColorSpan(getApplicationContext().getResources().getColor(R.color.colorPrimary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The whole button opens AyudaActivity with a zoom animation, not only the coloured words.
        btnCondicionesLegales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), AyudaActivity.class);

                ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.transition.zoom_in, R.transition.zoom_out);

                startActivity(intent, options.toBundle());
            }
        });

        // Credit card is preselected and metodoPago set directly, because the listener is attached
        // afterwards and does not see this initial check.
        rbtnTarjetaCredito.setChecked(true);
        metodoPago=2;

        rbtnTarjetaCredito.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) metodoPago =2;
            }
        });

        // The PayPal surcharge is shown with String.valueOf rather than the decimal pattern, so
        // 2.5 shows as 2.5 and 3.0 as 3.0.
        rbtnPaypal.setText(getString(R.string.Paypal) + " +" + Functions.showPrecioMoneda(getApplicationContext(),String.valueOf(gastosPaypal)));

        rbtnPaypal.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) metodoPago =1;
            }
        });

        btnComprarFixed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation stops at the first failure: every check also requires hayError to be
                // false, so only one message is shown and the form scrolls to the top to reveal
                // it.
                Boolean hayError=false;

                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                try {
                    // getCurrentFocus returns null when no view has focus, which the catch absorbs
                    // so validation still runs.
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

                if ((etNombreUsuario.getText().length()<5)&&(hayError == false)){

                    hayError=true;
                    tvInfoErrorTop.setText(getString(R.string.Debes_escribir_tu_nombre_y_apellidos));
                    tvInfoErrorTop.setVisibility(View.VISIBLE);

                    svShopBagDatos.fullScroll(View.FOCUS_UP);
                }

                // The email only has to contain a dot and an at sign somewhere: user@mail fails
                // here, while user.mail@x passes this step.
                if(((!etEmailUsuario.getText().toString().contains(".")) || (!etEmailUsuario.getText().toString().contains("@")))&&(hayError == false)){

                    hayError=true;
                    tvInfoErrorTop.setText(getString(R.string.El_formato_de_tu_email_es_incorrecto_comprueba_que_contenga_los_caracteres));
                    tvInfoErrorTop.setVisibility(View.VISIBLE);

                    svShopBagDatos.fullScroll(View.FOCUS_UP);
                }

                String[] partesEmail = etEmailUsuario.getText().toString().split("\\.");
                if((partesEmail.length>0)&&(hayError==false)&&(partesEmail[partesEmail.length-1].length()<2)&&(hayError==false)) {
                    hayError = true;
                    tvInfoErrorTop.setText(getString(R.string.El_dominio_de_tu_email_es_incorrecto_Tiene_que_aparecer_un_punto_seguido_de_al_menos_dos_caracteres));
                    tvInfoErrorTop.setVisibility(View.VISIBLE);

                    svShopBagDatos.fullScroll(View.FOCUS_UP);
                }

                // Any characters count toward the nine; the length of the text is measured, not
                // its digits.
                if((etTelefonoUsuario.getText().length()<9)&&(hayError == false)){
                    hayError=true;
                    tvInfoErrorTop.setText(getString(R.string.El_telefono_debe_tener_nueve_caracteres));
                    tvInfoErrorTop.setVisibility(View.VISIBLE);

                    svShopBagDatos.fullScroll(View.FOCUS_UP);
                }

                // Variant 3 repeats the name and email rules for the recipient, reusing the
                // buyer's error messages.
                if(tipoCompra.equals(3)) {
                    if ((etNombreEnvio.getText().length() < 5) && (hayError == false)) {

                        hayError = true;
                        tvInfoErrorTop.setText(getString(R.string.Debes_escribir_tu_nombre_y_apellidos));
                        tvInfoErrorTop.setVisibility(View.VISIBLE);

                        svShopBagDatos.fullScroll(View.FOCUS_UP);
                    }

                    if (((!etEmailEnvio.getText().toString().contains(".")) || (!etEmailEnvio.getText().toString().contains("@"))) && (hayError == false)) {

                        hayError = true;
                        tvInfoErrorTop.setText(getString(R.string.El_formato_de_tu_email_es_incorrecto_comprueba_que_contenga_los_caracteres));
                        tvInfoErrorTop.setVisibility(View.VISIBLE);

                        svShopBagDatos.fullScroll(View.FOCUS_UP);
                    }


                    String[] partesEmailEnvio = etEmailEnvio.getText().toString().split("\\.");
                    if ((partesEmailEnvio.length > 0) && (hayError == false) && (partesEmailEnvio[partesEmailEnvio.length - 1].length() < 2) && (hayError == false)) {
                        hayError = true;
                        tvInfoErrorTop.setText(getString(R.string.El_dominio_de_tu_email_es_incorrecto_Tiene_que_aparecer_un_punto_seguido_de_al_menos_dos_caracteres));
                        tvInfoErrorTop.setVisibility(View.VISIBLE);

                        svShopBagDatos.fullScroll(View.FOCUS_UP);
                    }
                }

                // Variant 4 checks the recipient the same way, then phone, address, postal code
                // and town with minimum lengths of 9, 3, 3 and 3.
                if(tipoCompra.equals(4)) {
                    if ((etNombreEnvio.getText().length() < 5) && (hayError == false)) {

                        hayError = true;
                        tvInfoErrorTop.setText(getString(R.string.Debes_escribir_tu_nombre_y_apellidos));
                        tvInfoErrorTop.setVisibility(View.VISIBLE);

                        svShopBagDatos.fullScroll(View.FOCUS_UP);
                    }

                    if (((!etEmailEnvio.getText().toString().contains(".")) || (!etEmailEnvio.getText().toString().contains("@"))) && (hayError == false)) {

                        hayError = true;
                        tvInfoErrorTop.setText(getString(R.string.El_formato_de_tu_email_es_incorrecto_comprueba_que_contenga_los_caracteres));
                        tvInfoErrorTop.setVisibility(View.VISIBLE);

                        svShopBagDatos.fullScroll(View.FOCUS_UP);
                    }


                    String[] partesEmailEnvio = etEmailEnvio.getText().toString().split("\\.");
                    if ((partesEmailEnvio.length > 0) && (hayError == false) && (partesEmailEnvio[partesEmailEnvio.length - 1].length() < 2) && (hayError == false)) {
                        hayError = true;
                        tvInfoErrorTop.setText(getString(R.string.El_dominio_de_tu_email_es_incorrecto_Tiene_que_aparecer_un_punto_seguido_de_al_menos_dos_caracteres));
                        tvInfoErrorTop.setVisibility(View.VISIBLE);

                        svShopBagDatos.fullScroll(View.FOCUS_UP);
                    }


                    if ((etTelefonoEnvio.getText().length() < 9) && (hayError == false)) {
                        hayError = true;
                        tvInfoErrorTop.setText(getString(R.string.El_telefono_debe_tener_nueve_caracteres));
                        tvInfoErrorTop.setVisibility(View.VISIBLE);

                        svShopBagDatos.fullScroll(View.FOCUS_UP);
                    }

                    if ((etDireccionEnvio.getText().length() < 3) && (hayError == false)) {
                        hayError = true;
                        tvInfoErrorTop.setText(getString(R.string.Debes_escribir_una_direccion));
                        tvInfoErrorTop.setVisibility(View.VISIBLE);

                        svShopBagDatos.fullScroll(View.FOCUS_UP);
                    }

                    if ((etCodigoPostalEnvio.getText().length() < 3) && (hayError == false)) {
                        hayError = true;
                        tvInfoErrorTop.setText(getString(R.string.Debes_escribir_un_codigo_postal));
                        tvInfoErrorTop.setVisibility(View.VISIBLE);

                        svShopBagDatos.fullScroll(View.FOCUS_UP);
                    }

                    if ((etPoblacionEnvio.getText().length() < 3) && (hayError == false)) {
                        hayError = true;
                        tvInfoErrorTop.setText(getString(R.string.Debes_escribir_una_poblacion));
                        tvInfoErrorTop.setVisibility(View.VISIBLE);

                        svShopBagDatos.fullScroll(View.FOCUS_UP);
                    }

                    // ArrayAdapter item ids equal positions, so id 0 means the placeholder entry
                    // is still selected.
                    if((sProvinciaEnvio.getSelectedItemId()==0)&& (hayError==false)){
                        hayError = true;
                        tvInfoErrorTop.setText(getString(R.string.Debes_seleccionar_una_provincia));
                        tvInfoErrorTop.setVisibility(View.VISIBLE);

                        svShopBagDatos.fullScroll(View.FOCUS_UP);
                    }
                }

                if(hayError==false){

                    // The purchase task gets the price id, the current static discount id,
                    // metodoPago, the person count from datosPrecio, the variant and the buyer's
                    // contact fields; the buy button, progress bar and title are handed over as
                    // well.
                    ShopBagTarjetaTask shopBagTarjetaTask = new ShopBagTarjetaTask(getApplicationContext(),idPrecio,idDescuento,metodoPago,datosPrecioShopBag.getPersonas(),tipoCompra,etNombreUsuario.getText().toString(),etEmailUsuario.getText().toString(),etTelefonoUsuario.getText().toString());
                    shopBagTarjetaTask.setComprar(btnComprarFixed);
                    shopBagTarjetaTask.setLoading(pbLoadingCompra);
                    shopBagTarjetaTask.setPageTitle(tvTituloPrecio.getText().toString());

                    // Depends on the hayUsuario flag read in onCreate, not on whether usuario is
                    // non-null.
                    if(hayUsuario.equals(1)) {
                        shopBagTarjetaTask.setIdUser(usuario.getIdUser());
                    }

                    if(tipoCompra.equals(1)) {
                        shopBagTarjetaTask.setFecha(fecha);
                        Log.v(TAG,"Fecha->"+fecha);
                    }

                    if(tipoCompra.equals(3)) {

                        shopBagTarjetaTask.setNombreEnvio(etNombreEnvio.getText().toString());
                        shopBagTarjetaTask.setMailEnvio(etEmailEnvio.getText().toString());
                    }

                    if(tipoCompra.equals(4)) {

                        // Spinner position minus one maps back to the regiones index, matching the
                        // placeholder offset: position 3 selects regiones.get(2). The province
                        // check above ensures the position is at least 1.
                        shopBagTarjetaTask.setIdProvincia(regiones.get(sProvinciaEnvio.getSelectedItemPosition()-1).getIdRegion());
                        shopBagTarjetaTask.setNombreEnvio(etNombreEnvio.getText().toString());
                        shopBagTarjetaTask.setMailEnvio(etEmailEnvio.getText().toString());
                        shopBagTarjetaTask.setTelefonoEnvio(etTelefonoEnvio.getText().toString());
                        shopBagTarjetaTask.setDireccionEnvio(etDireccionEnvio.getText().toString());
                        shopBagTarjetaTask.setCodigoPostalEnvio(etCodigoPostalEnvio.getText().toString());
                        shopBagTarjetaTask.setPoblacionEnvio(etPoblacionEnvio.getText().toString());
                    }

                    // The typed code is sent only when codeActivated is true, so a code typed into
                    // the field but never activated is left out of the purchase.
                    if(codeActivated) {
                        shopBagTarjetaTask.setCodPromocional(etCodigoPromocional.getText().toString());
                    }

                    // metodoPago is given again through its setter, along with both discount
                    // choices and temporada, which is passed through unchanged from the intent.
                    shopBagTarjetaTask.setMetodoPago(metodoPago);
                    shopBagTarjetaTask.setTarjetasSelected(tarjetasRegaloSelected);
                    shopBagTarjetaTask.setRecompensasSelected(recompensasSelected);

                    shopBagTarjetaTask.setTemporada(temporada);

                    // The error label is hidden only on this path, so a previous message stays
                    // visible until the whole form passes.
                    tvInfoErrorTop.setVisibility(View.GONE);

                    shopBagTarjetaTask.execute();
                }
            }
        });

     }

    /**
     * Static setters let other classes replace the user, price or discount id used by the current
     * screen; onCreate overwrites price and discount id every time, and the user only when
     * hayUsuario is 1.
     */
    public static void setUsuario(Usuario usuario) {
        ShopBagDatosActivity.usuario = usuario;
    }

    public static void setPrecio(Double precio) {
        ShopBagDatosActivity.precio = precio;
    }

    public static void setIdDescuento(Integer idDescuento) {
        ShopBagDatosActivity.idDescuento = idDescuento;
    }

    @Override
    public void onBackPressed() {
        // super already finishes the activity; the following calls add the slide-out transition so
        // leaving by back matches the close buttons.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }
}
