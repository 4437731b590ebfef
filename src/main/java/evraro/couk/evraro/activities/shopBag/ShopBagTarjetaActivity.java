/*
 * Collects the payment details for a purchase and starts the payment task. onCreate reads the
 * order data from the launching Intent and shows the title and total. It then builds one radio
 * button per saved card token, plus a last entry for a new card; choosing that entry reveals the
 * card-entry form. Pressing the buy button validates the form only when the new-card entry is
 * chosen. It then copies the Intent data, the selected token id and the form values into a
 * ShopBagPagoTask and executes it. The token list, the radio button array and the form views are
 * captured by the listeners, so the listeners depend on all of onCreate having run first.
 */
package evraro.couk.evraro.activities.shopBag;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import evraro.couk.evraro.AnalyticsApplication;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.AyudaActivity;
import evraro.couk.evraro.async.shopBag.ShopBagPagoTask;
import evraro.couk.evraro.classes.Token;
import evraro.couk.evraro.functions.Functions;

public class ShopBagTarjetaActivity extends Activity {

    private static final String TAG = "evraro.log.sbTarjetaAc";
    private RelativeLayout rlTituloFecha;
    private TextView tvTituloPrecio;
    private TextView tvInfoCvv;
    private TextView tvErrorTarjeta;
    private TextView tvImporteTotal;
    private EditText etCvv, etNumeroTarjeta1, etNumeroTarjeta2, etNumeroTarjeta3, etNumeroTarjeta4;
    private Button btnCondicionesLegales;
    private Button btnComprarFixed;
    private ImageView ibtnInfoCvv;
    private ProgressBar pbLoadingCompra;
    private Spinner sAnyoCaducidad, sMesCaducidad;
    /**
     * Holds the most recently created instance, assigned in onCreate, so other classes can reach
     * this activity through a static reference.
     */
    public static Activity shopBagTarjetaActivity;
    /**
     * These values and the other Intent-derived fields below are read once in onCreate and
     * forwarded unchanged to the payment task.
     */
    private Integer idPrecio,  metodoPago, personas, tipoCompra;
    private String pageTitle, fecha, nombre, mail, telefono;
    private Double precio;
    private Integer idUser, idProvincia, idDescuento, idCompra;
    /**
     * Saved card tokens from the Intent, with a synthetic new-card entry appended in onCreate;
     * list index i matches radio button i and its tag, and the last index is the new-card entry.
     */
    private ArrayList<Token> tokens;
    private RadioGroup rgTokensUser;
    private LinearLayout llNuevaTarjeta;
    private String codPromocional;
    /**
     * tr and chb arrive as string extras and are parsed to integers, while secureActivo is an int
     * extra; all three go to the payment task.
     */
    private Integer tr, chb, secureActivo;
    private Double gastoPaypal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_bag_tarjeta_layout);
        shopBagTarjetaActivity=this;

        // A hayTokens value of 1 means the Intent carries a parcelable token list; any other
        // value, including a missing extra that defaults to 0, starts with an empty list.
        Integer hayTokens=getIntent().getIntExtra("hayTokens",0);
        if(hayTokens.equals(1)) { //Si hay tokens creados relleno el array de la variable global con ellos
            this.tokens = getIntent().getParcelableArrayListExtra("tokens");
        }else{ //si No hay tokens relleno la variable global con un array vacío
            this.tokens = new ArrayList<Token>();
        }

        // gastoPaypal is read only when the paypal extra is 1 and stays null otherwise.
        Integer paypal=getIntent().getIntExtra("paypal",0);
        if(paypal.equals(1)){
            this.gastoPaypal=getIntent().getDoubleExtra("gastoPaypal",0.00);
        }

        idPrecio =getIntent().getIntExtra("idPrecio",0);
        pageTitle=getIntent().getStringExtra("pageTitle");
        precio=getIntent().getDoubleExtra("precio",0.00);

        fecha=getIntent().getStringExtra("fecha"); Log.v("evraro.log.sbTarjetaAc", "Fecha->"+fecha);
        tipoCompra=getIntent().getIntExtra("tipoCompra", 0);
        idDescuento=getIntent().getIntExtra("idDescuento",0);
        codPromocional=getIntent().getStringExtra("codPromocional");
        nombre=getIntent().getStringExtra("nombre");
        mail=getIntent().getStringExtra("mail");
        telefono=getIntent().getStringExtra("telefono");
        idUser=getIntent().getIntExtra("idUser",0);
        idProvincia=getIntent().getIntExtra("idProvincia", 0);
        personas=getIntent().getIntExtra("personas", 0);
        metodoPago=getIntent().getIntExtra("metodoPago", 0);
        idCompra=getIntent().getIntExtra("idCompra", 0);
        secureActivo=getIntent().getIntExtra("secureActivo", 0);
        // A missing extra yields "0" and so 0, but a present value that is not a decimal integer
        // makes Integer.valueOf throw NumberFormatException.
        tr=Integer.valueOf(getIntent().getExtras().getString("tr", "0"));
        chb=Integer.valueOf(getIntent().getExtras().getString("chb", "0"));


        // ---------------- Analytics --------------------------------------------------------------
        Tracker defaultTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        // Records the screen and sends a ShopBag/Main event labelled with the page title, once per
        // onCreate.
        defaultTracker.setScreenName("ShopBag3");
        defaultTracker.send(new HitBuilders.EventBuilder()
                .setCategory("ShopBag")
                .setAction("Main")
                .setLabel(pageTitle)
                .build());
        // ---------------- Fin Analytics ----------------------------------------------------------

        final ImageView closeActivity=(ImageView)findViewById(R.id.iv_close_gral);
        // The close icon finishes with a slide to the right; the surrounding layout below finishes
        // with the up transitions instead.
        closeActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in,R.transition.right_out);
            }
        });

        RelativeLayout rlCloseGral=(RelativeLayout)findViewById(R.id.rl_close_gral);
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.transition.up_out,R.transition.up_in);
            }
        });

        this.btnComprarFixed=(Button)findViewById(R.id.btn_comprar_fixed);
        this.btnCondicionesLegales=(Button)findViewById(R.id.btn_condiciones_legales);
        this.tvInfoCvv=(TextView)findViewById(R.id.tv_info_cvv);
        this.ibtnInfoCvv=(ImageView)findViewById(R.id.ibtn_info_cvv);
        this.etCvv=(EditText)findViewById(R.id.et_cvv);
        this.sAnyoCaducidad=(Spinner)findViewById(R.id.s_anyo_caducidad);
        this.sMesCaducidad=(Spinner)findViewById(R.id.s_mes_caducidad);

        this.etNumeroTarjeta4=(EditText)findViewById(R.id.et_numero_tarjeta_4);
        this.etNumeroTarjeta3=(EditText)findViewById(R.id.et_numero_tarjeta_3);
        this.etNumeroTarjeta2=(EditText)findViewById(R.id.et_numero_tarjeta_2);
        this.etNumeroTarjeta1=(EditText)findViewById(R.id.et_numero_tarjeta_1);

        this.llNuevaTarjeta=(LinearLayout)findViewById(R.id.ll_nueva_tarjeta);
        this.rgTokensUser=(RadioGroup)findViewById(R.id.rg_tokens_user);
        this.tvImporteTotal=(TextView)findViewById(R.id.tv_importe_total);
        this.rlTituloFecha=(RelativeLayout)findViewById(R.id.rl_titulo_fecha);
        this.tvTituloPrecio=(TextView)findViewById(R.id.tv_titulo_precio);
        this.tvErrorTarjeta=(TextView)findViewById(R.id.tv_error_tarjeta);
        this.pbLoadingCompra=(ProgressBar)findViewById(R.id.pb_loading_compra);

        // Formateo el precio
        DecimalFormat twoDForm = new DecimalFormat("##.###");
        this.tvTituloPrecio.setText(pageTitle);

        // The "##.###" pattern prints at most three decimals and drops trailing zeros, so 12.5
        // shows as "12.5" and 12.3456 as "12.346" in the default locale's separator;
        // Functions.showPrecioMoneda then formats it for display.
        this.tvImporteTotal.setText(
                Functions.showPrecioMoneda(
                        getApplicationContext(),
                        String.valueOf(
                                twoDForm.format(precio)
                        )
                )
        );

        // Relleno el array con una nueva tarjeta

        Token tToken=new Token();
        // This token has only its label set, stored in fec_insert; because it is appended last, it
        // becomes the new-card option.
        tToken.setFec_insert(getString(R.string.Utilizar_una_tarjeta_nueva));
        tokens.add(tToken);

        // Creo tantos radioButton como tokens
        final int arrayInt = tokens.size();
        // The array size includes the new-card token, so arrayInt is at least 1 and rb[0] always
        // exists.
        final RadioButton[] rb = new RadioButton[arrayInt];
        rgTokensUser.setOrientation(RadioGroup.VERTICAL);
        for (int i = 0; i < arrayInt; i++) {
            rb[i] = new RadioButton(this);

            rb[i].setBackground(getDrawable(R.drawable.border_bottom_grey_bg_white));
            rb[i].setLayoutParams(new RadioGroup.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            rb[i].setPadding(10, 20, 10, 20);

            rgTokensUser.addView(rb[i]);

            // Label priority: the alias if present, otherwise "used on" plus the insert date for a
            // real token, otherwise the bare fec_insert label of the new-card entry.
            if(!tokens.get(i).getAlias().equals("")){
                rb[i].setText(tokens.get(i).getAlias());
            }else if(!tokens.get(i).getToken().equals("")) {
                rb[i].setText(getString(R.string.Tarjeta_utilizada_el)+" "+tokens.get(i).getFec_insert());
            }else{
                rb[i].setText(tokens.get(i).getFec_insert());
            }

            // Añado un tag por cada radioButton
            rb[i].setTag(i);

            // Implemento un onclick listener por cada radioButton
            rb[i].setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // si el radiobutton checked es el ultimo de la lista es nueva tarjeta y hay que
                    // mostrar las opciones de pedir numero de tarjeta
                    int index = (int) buttonView.getTag();
                    // Only the checking transition is handled, so the uncheck event of the
                    // previously selected button is ignored. Clearing every token's flag first
                    // leaves exactly one token marked.
                    if (isChecked) {
                        for (Token token:tokens)
                            token.setChecked(false);

                        // Marco como checked el token seleccionado
                        tokens.get(index).setChecked(isChecked);

                        // Only the last index, the new-card entry, shows the card form; any saved
                        // token hides it.
                        if( index == tokens.size()-1 ) { // nueva tarjeta
                            llNuevaTarjeta.setVisibility(View.VISIBLE);
                        }else{
                            llNuevaTarjeta.setVisibility(View.GONE);
                        }
                    }

                }
            });
        }

        //Marco el primer radioButton
        rb[0].setChecked(true);

        // Dejo visible o no el combo de la tarjeta
        if(hayTokens.equals(1)) {
            // Checking rb[0] just above already fired the listener. This sets the same visibility
            // from hayTokens: with saved tokens the first saved card is preselected and the form
            // hidden; without them the only button is the new-card entry and the form shows.
            llNuevaTarjeta.setVisibility(View.GONE);
        }else{
            llNuevaTarjeta.setVisibility(View.VISIBLE);
        }


        //------------------ Rellenar la caducidad ----------------------------------------------------
        // Relleno el array de meses de caducidad va del 1 al 12
        String meses[] =new String[13];
        // Position 0 is a placeholder label and 1 to 12 hold two-digit months such as "03", so
        // position 0 means no month chosen, which is what validation tests.
        meses[0]=getString(R.string.Mes);
        for(int i=1;i<13;i++)
        {
            if(i<10){
                meses[i]="0"+i;
            }else{
                meses[i]= String.valueOf(i);
            }
        }
        ArrayAdapter<String> mesesAdapter=new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner_adapter,meses);
        this.sMesCaducidad.setAdapter(mesesAdapter);

        // Relleno el array de años va del año actual y hasta 19 años
        // Obtengo el año actual sin el primer dígito
        String ayosLong[] =new String[20];
        // Position 0 is again a placeholder label, leaving 19 slots for years.
        ayosLong[0]=getString(R.string.Años);

        Integer primerAnyo= Calendar.getInstance().get(Calendar.YEAR);
        // Drops the first digit of the four-digit year and parses the rest, so 2025 gives "025",
        // parsed as 25; the loop then fills positions 1 to 19 with 25 through 43.
        Integer primerAnyoShort=Integer.parseInt(new String(String.valueOf(primerAnyo)).substring(1,4));

        int j=1;
        for(int i=primerAnyoShort;i<primerAnyoShort+19;i++)
        {
            ayosLong[j]=String.valueOf(i);
            j++;
        }

        ArrayAdapter<String> anyosAdapter=new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner_adapter,ayosLong);
        this.sAnyoCaducidad.setAdapter(anyosAdapter);

        //---------- Rellenar El texto de las condiciones legales -------------------------------------
        String textShown =
                getString(R.string.Al_presionar_realizar_pago_te_estas_dando_de_alta_y_aceptando_las) +
                        " " +
                getString(R.string.condiciones_legales) +
                        " " +
                getString(R.string.condiciones_legales_2);

        // Using BufferType.SPANNABLE makes getText return a Spannable that can be coloured in
        // place.
        btnCondicionesLegales.setText(textShown, TextView.BufferType.SPANNABLE);
        Spannable s = (Spannable)btnCondicionesLegales.getText();
        // start skips the first string and its space, and end adds the second string's length plus
        // one. With lengths 40 and 20, start is 41 and end is 62, so the coloured range is the
        // second string plus the space after it.
        int start = getString(R.string.Al_presionar_realizar_pago_te_estas_dando_de_alta_y_aceptando_las).length() + 1;
        int end = (start + getString(R.string.condiciones_legales).length())+1;
        s.setSpan(new ForegroundColorSpan(getApplicationContext().getResources().getColor(R.color.colorPrimary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.btnCondicionesLegales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the legal text opens AyudaActivity with a zoom animation.
                Intent intent=new Intent(getApplicationContext(), AyudaActivity.class);
                ActivityOptions options=ActivityOptions.makeCustomAnimation(getApplicationContext(),R.transition.zoom_in,R.transition.zoom_out);
                startActivity(intent, options.toBundle());
            }
        });

        this.ibtnInfoCvv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the CVV help text between shown and hidden.
                if(tvInfoCvv.getVisibility()==View.GONE){
                    tvInfoCvv.setVisibility(View.VISIBLE);
                }else{
                    tvInfoCvv.setVisibility(View.GONE);
                }
            }
        });


        // The first three number blocks move focus to the next block once they hold 4 characters;
        // the fourth block has no watcher.
        this.etNumeroTarjeta1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(etNumeroTarjeta1.getText().length()==4){
                    etNumeroTarjeta2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.etNumeroTarjeta2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(etNumeroTarjeta2.getText().length()==4){
                    etNumeroTarjeta3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.etNumeroTarjeta3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(etNumeroTarjeta3.getText().length()==4){
                    etNumeroTarjeta4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Decides between a saved token and a new card, validates the new card if needed, then
        // builds and starts the payment task.
        this.btnComprarFixed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Boolean error=false; // Si hay error = true
                Integer idToken = null;

                // Miro la opcion marcada si hay token y es el ultimo radiobuton que requiere
                // la tarjeta
                Boolean pedirNumeroTarjeta=false;
                // The last button is the new-card entry, so only that choice requires card
                // details.
                if(rb[arrayInt-1].isChecked()){
                    pedirNumeroTarjeta=true;
                }else{
                    // Obtengo el index del radioButton checked si existe
                    for(int i = 0; i<rb.length-1; i++){
                        // Only buttons before the last are scanned; idToken is the list index of
                        // the checked saved token, or null if none is checked.
                        if(rb[i].isChecked()){
                            idToken=i;
                        }
                    }
                    pedirNumeroTarjeta=false;
                }

                // When a saved token is chosen, this whole block is skipped and no field is
                // checked.
                if(pedirNumeroTarjeta){

                    //Miro si esta cumplimentado correctamente la tarjeta
                    if(etNumeroTarjeta1.getText().length()<4 || !etNumeroTarjeta1.getText().toString().matches("[0-9]+") || // primeros 4 numeros tarjeta
                            etNumeroTarjeta2.getText().length()<4 || !etNumeroTarjeta2.getText().toString().matches("[0-9]+") || // segundos 4 numeros tarjeta
                            etNumeroTarjeta3.getText().length()<4 || !etNumeroTarjeta3.getText().toString().matches("[0-9]+") || // terceros 4 numeros tarjeta
                            (etNumeroTarjeta4.getText().length()<4 || !etNumeroTarjeta4.getText().toString().matches("[0-9]+")) && !error // cuartos 4 numeros tarjeta
                            ){
                        // The number check needs each block to be at least 4 characters and digits
                        // only.
                        tvErrorTarjeta.setText(getString(R.string.La_tarjeta_debe_de_contener_16_dígitos));
                        tvErrorTarjeta.setVisibility(View.VISIBLE);
                        error=true;
                    }

                    // Compruebo los spinners de caducidad
                    if((sMesCaducidad.getSelectedItemPosition()==0) && (!error)){
                        tvErrorTarjeta.setText(getString(R.string.Debe_de_intoducir_el_mes_de_caducidad));
                        tvErrorTarjeta.setVisibility(View.VISIBLE);
                        error=true;
                    }

                    if(sAnyoCaducidad.getSelectedItemPosition()==0 && (!error) ){
                        tvErrorTarjeta.setText(getString(R.string.Debe_de_intoducir_el_año_de_caducidad));
                        tvErrorTarjeta.setVisibility(View.VISIBLE);
                        error=true;
                    }

                    // The CVV is checked only for a length of at least 3 characters.
                    if(etCvv.getText().length()<3 && (!error)){
                        tvErrorTarjeta.setText(getString(R.string.Debe_de_intoducir_el_cvv_de_la_tarjeta));
                        tvErrorTarjeta.setVisibility(View.VISIBLE);
                        error=true;
                    }

                }

                // The task is started only when every applicable check passed.
                if(!error){ // Si no hay rror en el formulario procedemos a realizar la compra

                    // The constructor takes the purchase data, while the remaining values are
                    // passed through setters below before execute.
                    final ShopBagPagoTask pagoTask = new ShopBagPagoTask(getApplicationContext(),
                            idPrecio,metodoPago,personas,tipoCompra,telefono,mail,nombre,idCompra,
                            secureActivo

                    );


                    // The task is handed the buy button, the progress bar and the error label as
                    // well as the data.
                    pagoTask.setComprar(btnComprarFixed);
                    pagoTask.setLoading(pbLoadingCompra);
                    pagoTask.setIdDescuento(idDescuento);
                    pagoTask.setCodPromocional(codPromocional);
                    pagoTask.setIdUser(idUser);
                    pagoTask.setFecha(fecha); Log.v("evraro.log.sbTarjetaAc", "Fecha->"+fecha);
                    pagoTask.setTr(tr);
                    pagoTask.setChb(chb);
                    pagoTask.setIdProvincia(idProvincia);


                    // idToken is a list index and is mapped to that token's own id; 0 is sent when
                    // the new-card entry is chosen.
                    if(idToken!=null){
                        pagoTask.setIdToken(tokens.get(idToken).getIdToken());
                    }else{
                        pagoTask.setIdToken(0);
                    }

                    // The card fields are sent whichever option is chosen, so with a saved token
                    // they carry whatever the form holds.
                    pagoTask.setTar1(etNumeroTarjeta1.getText().toString());
                    pagoTask.setTar2(etNumeroTarjeta2.getText().toString());
                    pagoTask.setTar3(etNumeroTarjeta3.getText().toString());
                    pagoTask.setTar4(etNumeroTarjeta4.getText().toString());

                    // The placeholder position is sent as "0" rather than its label.
                    if(sMesCaducidad.getSelectedItemPosition()==0){
                        pagoTask.setMesCad(String.valueOf(0));
                    }else{
                        pagoTask.setMesCad(sMesCaducidad.getSelectedItem().toString());
                    }

                    if(sAnyoCaducidad.getSelectedItemPosition()==0){
                        pagoTask.setAnoCad(String.valueOf(0));
                    }else{
                        pagoTask.setAnoCad(sAnyoCaducidad.getSelectedItem().toString());
                    }

                    pagoTask.setCvv(etCvv.getText().toString());
                    pagoTask.setTvErrorTarjeta(tvErrorTarjeta);
                    pagoTask.execute();

                }

            }
        });

        
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed already finishes the activity; overridePendingTransition afterwards
        // replaces the exit animation with the right-slide pair used by the close icon.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.right_in,R.transition.right_out);

    }
}
