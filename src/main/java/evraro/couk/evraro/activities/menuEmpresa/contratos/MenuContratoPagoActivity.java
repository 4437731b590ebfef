/*
 * Shows the payment screen for a company contract and sends the chosen payment method to
 * MenuContratosEmpresaWSTask. onCreate reads the contract, the amounts, the ids and any saved card
 * tokens from the launching intent. It then fills the summary, builds a radio list of saved cards
 * plus a final "new card" entry, and prepares the card-entry form with its month and year
 * spinners. The pay button validates the form only when a new card is used, then passes either the
 * selected token id or the typed card data to the task. The camera permission result is the step
 * that opens the QR scanner on Android M and later.
 */
package evraro.couk.evraro.activities.menuEmpresa.contratos;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.AyudaActivity;
import evraro.couk.evraro.activities.camera.QRCodeScan;
import evraro.couk.evraro.async.menuEmpresa.contratos.MenuContratosEmpresaWSTask;
import evraro.couk.evraro.classes.Contrato;
import evraro.couk.evraro.classes.Token;
import evraro.couk.evraro.functions.Functions;

/**
 * Most fields are views bound once in onCreate and then read by the click and text listeners.
 * tokens, rb and llTarjetaContrato are shared between the radio listener and the pay button.
 */
public class MenuContratoPagoActivity extends Activity {

    private static final String TAG = "evraro.log.MContrPagoA";
    private Contrato contrato;
    private EditText etNumeroTarjeta4, etNumeroTarjeta3, etNumeroTarjeta2, etNumeroTarjeta1, etCvv;
    private ImageButton ibtnInfoCvv;
    private TextView tvImportePlazoShop;
    private TextView tvImporteContratoShop;
    private TextView tvContratoPlazosShop;
    private TextView tvContratoTextShop;
    private TextView tvInfoCvv;
    private TextView tvErrorTarjeta;
    private TextView tvImportePlazoShopInfo;
    private TextView tvContratoPlazosShopInfo;
    private TextView tvContratoTextShopInfo;
    private TextView tvImporteContratoShopInfo;
    private ImageView ivQrCode;
    private Button btnRealizarPago;
    private Button btnCondicionesLegales;
    private ImageView ivCloseGral;
    private RelativeLayout rlCloseGral;
    private LinearLayout llTarjetaContrato;
    private Spinner sMesCaducidad;
    private Spinner sAnyoCaducidad;
    private String textoImporte;
    private Double importePago;
    private Integer pagoDirecto;
    private Integer idEmpresa;
    private Integer idContrato;
    private ArrayList<Token> tokens;
    private RadioGroup rgTokensEmpresa;
    private RadioButton[] rb;

    /**
     * Set to the current instance in onCreate, so it always refers to the most recently created
     * payment screen.
     */
    public static MenuContratoPagoActivity menuContratoPagoActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_contrato_shopbag_layout);
        this.menuContratoPagoActivity = this;
        // A value of 1 means the caller sent saved cards under "tokens". Otherwise an empty list
        // is used, so later calls such as tokens.toString() have a list to work on.
        Integer hayTokens = getIntent().getIntExtra("hayTokens",0);

        if(hayTokens.equals(1)) {
            tokens = getIntent().getParcelableArrayListExtra("tokens");
        }else{
            tokens = new ArrayList<Token>();
        }
        Log.v(TAG,tokens.toString());
        contrato = getIntent().getParcelableExtra("contrato");
        textoImporte = getIntent().getStringExtra("textoImporte");
        // Defaults to 0 when the caller sends no amount. It is only displayed in the installment
        // branch below.
        importePago = getIntent().getDoubleExtra("importePago",0);
        pagoDirecto = getIntent().getIntExtra("pagoDirecto",0);
        idEmpresa = getIntent().getIntExtra("idEmpresa",0);
        idContrato = getIntent().getIntExtra("idContrato",0);


        tvImporteContratoShopInfo= findViewById(R.id.tv_importe_contrato_shop_info);
        rgTokensEmpresa= findViewById(R.id.rg_tokens_empresa);
        tvImportePlazoShopInfo= findViewById(R.id.tv_importe_plazo_shop_info);
        tvContratoPlazosShopInfo= findViewById(R.id.tv_contrato_plazos_shop_info);
        tvContratoTextShopInfo= findViewById(R.id.tv_contrato_text_shop_info);
        btnCondicionesLegales = findViewById(R.id.btn_condiciones_legales);
        btnRealizarPago = findViewById(R.id.btn_realizar_pago);
        tvErrorTarjeta = findViewById(R.id.tv_error_tarjeta);
        tvInfoCvv = findViewById(R.id.tv_info_cvv);
        ibtnInfoCvv = findViewById(R.id.ibtn_info_cvv);
        etCvv = findViewById(R.id.et_cvv);
        sAnyoCaducidad = findViewById(R.id.s_anyo_caducidad);
        sMesCaducidad = findViewById(R.id.s_mes_caducidad);
        etNumeroTarjeta4 = findViewById(R.id.et_numero_tarjeta_4);
        etNumeroTarjeta3 = findViewById(R.id.et_numero_tarjeta_3);
        etNumeroTarjeta2 = findViewById(R.id.et_numero_tarjeta_2);
        etNumeroTarjeta1 = findViewById(R.id.et_numero_tarjeta_1);
        llTarjetaContrato=findViewById(R.id.ll_tarjeta_contrato);
        tvImportePlazoShop= findViewById(R.id.tv_importe_plazo_shop);
        tvImporteContratoShop= findViewById(R.id.tv_importe_contrato_shop);
        tvContratoPlazosShop= findViewById(R.id.tv_contrato_plazos_shop);
        tvContratoTextShop= findViewById(R.id.tv_contrato_text_shop);
        ivQrCode = findViewById(R.id.iv_qr_code);
        ivCloseGral = findViewById(R.id.iv_close_gral);
        rlCloseGral = findViewById(R.id.rl_close_gral);
        // The pattern shows up to three decimals with no grouping, using the default locale's
        // decimal separator. For example, 12.5 prints as "12.5" and 12.34567 as "12.346".
        NumberFormat formatter = new DecimalFormat("##.###");


        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.transition.right_in,R.transition.right_out);
            }
        });
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.transition.right_in,R.transition.right_out);
            }
        });


        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From Android M the scanner is not started here. The permission request uses code
                // 1, and onRequestPermissionsResult starts the scanner once the permission is
                // granted. Older versions start it directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);

                } else {
                    Intent qrCodeIntent = new Intent(getApplicationContext(), QRCodeScan.class);
                    startActivity(qrCodeIntent);
                }
            }
        });

        tvImportePlazoShopInfo.setText(textoImporte);

        // A value of 1 means a single direct payment: the amount shown is the contract total and
        // the installment rows are hidden. Otherwise the screen shows the payment conditions, the
        // total, the contract text and importePago as the installment amount.
        if(pagoDirecto.equals(1)){
            tvImportePlazoShop.setText(Functions.showPrecioMoneda(getApplicationContext(),String.valueOf(formatter.format(contrato.getPrecioTotal()))));
            tvContratoPlazosShop.setVisibility(View.GONE);
            tvContratoPlazosShopInfo.setVisibility(View.GONE);
            tvImporteContratoShop.setVisibility(View.GONE);
            tvImporteContratoShopInfo.setVisibility(View.GONE);
            tvContratoTextShop.setVisibility(View.GONE);
            tvContratoTextShopInfo.setVisibility(View.GONE);
        }else{
            tvContratoPlazosShop.setText(contrato.getCondicionesPago());
            tvImporteContratoShop.setText(Functions.showPrecioMoneda(getApplicationContext(),String.valueOf(formatter.format(contrato.getPrecioTotal()))));
            tvContratoTextShop.setText(contrato.getTexto());
            tvImportePlazoShop.setText(Functions.showPrecioMoneda(getApplicationContext(),String.valueOf(formatter.format(importePago))));
            tvImportePlazoShopInfo.setText(textoImporte);
        }


        // Appending a pseudo-token makes the last radio button always mean "new card". Both the
        // radio listener and the pay button rely on that position.
        if(hayTokens.equals(1)) {
            // The last entry stands for paying with a new card
            Token tk = new Token();
            tk.setFec_insert(getString(R.string.Utilizar_una_tarjeta_nueva));
            tokens.add(tk);

            rb = new RadioButton[tokens.size()];
            rgTokensEmpresa.setOrientation(RadioGroup.VERTICAL);

            for (int i = 0; i < rb.length; i++) {
                rb[i] = new RadioButton(this);
                rb[i].setBackground(getDrawable(R.drawable.border_bottom_grey_bg_white));
                rb[i].setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
                rb[i].setPadding(10, 20, 10, 20);
                rgTokensEmpresa.addView(rb[i]);
                // The label is the alias if one is set. Otherwise a card with a token shows "card
                // used on" plus its insert date. The appended new-card entry falls through to its
                // fec_insert, which holds the "use a new card" text.
                if (!tokens.get(i).getAlias().equals("")) {
                    rb[i].setText(tokens.get(i).getAlias());
                } else if (!tokens.get(i).getToken().equals("")) {
                    rb[i].setText(getString(R.string.Tarjeta_utilizada_el) + " " + tokens.get(i).getFec_insert());
                } else {
                    rb[i].setText(tokens.get(i).getFec_insert());
                }
                // The tag stores the list index, so the listener can map a button back to its
                // entry in tokens.
                rb[i].setTag(i);
                rb[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton radioButton, boolean isChecked) {
                        int id = (Integer) radioButton.getTag();

                        // RadioGroup fires for both the button being unchecked and the one being
                        // checked, so only the checked event is handled. It clears every token's
                        // flag and then marks only the chosen one.
                        if (isChecked) {

                            for (Token tok : tokens) {
                                tok.setChecked(false);
                            }
                            tokens.get(id).setChecked(isChecked);

                            // Only the last, new-card entry shows the card-entry form. Any saved
                            // card hides it.
                            if (id == tokens.size() - 1) {
                                llTarjetaContrato.setVisibility(View.VISIBLE);

                            } else {
                                llTarjetaContrato.setVisibility(View.GONE);

                            }
                        }
                    }
                });
            }
            // Preselects the last saved card, which is the entry just before the new-card one. For
            // example, with two saved cards rb has length 3 and index 1 is checked.
            rb[rb.length - 2].setChecked(true);
        }

        // This runs after the preselection above. With saved cards the form starts hidden because
        // a saved card is checked; without them there are no radio buttons and the form is always
        // shown.
        if(hayTokens.equals(1)){
            llTarjetaContrato.setVisibility(View.GONE);
        }else{
            llTarjetaContrato.setVisibility(View.VISIBLE);
        }


        // Index 0 is the "Mes" placeholder and indexes 1 to 12 hold "01" to "12". This keeps a
        // spinner position equal to its month number, and the pay button rejects position 0.
        String[] mesesDepositar = new String[13];
        mesesDepositar[0] = getString(R.string.Mes);
        for (int i = 1; i < 13; i++) {
            if(i < 10){
                mesesDepositar[i] = "0"+i;
            }else{
                mesesDepositar[i] = String.valueOf(i);
            }
        }
        ArrayAdapter adapterMesDepositar = new ArrayAdapter(getApplicationContext(), R.layout.spinner_adapter, mesesDepositar);
        sMesCaducidad.setAdapter(adapterMesDepositar);

        // Index 0 is the placeholder, followed by 19 years starting at the current one. For
        // example, in 2024 the entries are "24" through "42".
        String[] anyosAux = new String[20];
        anyosAux[0] = getString(R.string.Años);
        Calendar c = Calendar.getInstance();
        int año = c.get(Calendar.YEAR);
        String anyoStr = String.valueOf(año);
        // Drops the first digit of the year, e.g. 2024 -> 24
        int anyo = Integer.parseInt(new String(anyoStr).substring(1,4));
        int cont =1;
        for (int i = anyo;i < anyo+19;i++) {
            anyosAux[cont] = String.valueOf(i);
            cont++;
        }
        ArrayAdapter adapterAñoDepositar = new ArrayAdapter(getApplicationContext(), R.layout.spinner_adapter, anyosAux);
        sAnyoCaducidad.setAdapter(adapterAñoDepositar);

        // BufferType.SPANNABLE is required so that getText() below can be cast to Spannable and
        // coloured in place.
        btnCondicionesLegales.setText(getString(R.string.Al_presionar_realizar_pago_te_estas_dando_de_alta_y_aceptando_las) + " " + getString(R.string.condiciones_legales) + " " + getString(R.string.condiciones_legales_2), TextView.BufferType.SPANNABLE);
        Spannable textoCondiciones = (Spannable)btnCondicionesLegales.getText();
        // The +1 skips the space after the intro text. pos2 adds the length of the conditions
        // phrase plus one more character. For example, with an intro of length 3 and a phrase of
        // length 2, the span covers indexes 4 to 6: the phrase and the space after it.
        int pos1 = getString(R.string.Al_presionar_realizar_pago_te_estas_dando_de_alta_y_aceptando_las).length() + 1;
        int pos2 = getString(R.string.condiciones_legales).length()+ pos1 + 1;
        textoCondiciones.setSpan(new ForegroundColorSpan(getApplicationContext().getResources().getColor(R.color.colorPrimary)), pos1, pos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        btnCondicionesLegales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The legal-conditions button opens AyudaActivity with a zoom-in animation.
                    Intent evraroIntent = new Intent(getApplicationContext(), AyudaActivity.class);
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.transition.zoom_in,R.transition.zoom_out);
                    startActivity(evraroIntent, options.toBundle());

            }
        });

        // Each tap toggles the CVV help text between shown and gone.
        ibtnInfoCvv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvInfoCvv.getVisibility() == View.GONE) {
                    tvInfoCvv.setVisibility(View.VISIBLE);
                } else {
                    tvInfoCvv.setVisibility(View.GONE);
                }
            }
        });

        // Once a group reaches four characters, focus moves to the next card field. The fourth
        // field has no watcher, so it never moves focus on.
        etNumeroTarjeta1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The check uses the field's whole current length, not the size of the edit, so
                // pasting four or more characters also moves focus.
                if(etNumeroTarjeta1.getText().length() == 4){
                    etNumeroTarjeta2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etNumeroTarjeta2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(etNumeroTarjeta2.getText().length() == 4){
                    etNumeroTarjeta3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etNumeroTarjeta3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(etNumeroTarjeta3.getText().length() == 4){
                    etNumeroTarjeta4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnRealizarPago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // error stops the later checks once one fails, so only the first problem found is
                // written to tvErrorTarjeta.
                Boolean error = false;
                Integer posTok = null;
                Boolean checkTarjeta = false;

                // Without saved tokens there are no radio buttons and a new card is always used
                if (rb == null || rb[rb.length - 1].isChecked()) {
                    // Each of the four groups needs at least four characters, all of them digits.
                    // For example, "1234" passes, while "12a4" or "123" shows the 16-digit
                    // message.
                    if (etNumeroTarjeta1.getText().length() >= 4 && etNumeroTarjeta1.getText().toString().matches("[0-9]+") &&
                            etNumeroTarjeta2.getText().length() >= 4 && etNumeroTarjeta2.getText().toString().matches("[0-9]+") &&
                            etNumeroTarjeta3.getText().length() >= 4 && etNumeroTarjeta3.getText().toString().matches("[0-9]+") &&
                            etNumeroTarjeta4.getText().length() >= 4 && etNumeroTarjeta4.getText().toString().matches("[0-9]+")) {
                    } else {
                        tvErrorTarjeta.setText(getString(R.string.La_tarjeta_debe_de_contener_16_dígitos));
                        tvErrorTarjeta.setVisibility(View.VISIBLE);
                        error = true;
                    }
                    // Position 0 is the placeholder, so it counts as no month chosen. The same
                    // rule applies to the year check below.
                    if (sMesCaducidad.getSelectedItemPosition() == 0 && error.equals(false)) {
                        tvErrorTarjeta.setText(getString(R.string.Debe_de_intoducir_el_mes_de_caducidad));
                        tvErrorTarjeta.setVisibility(View.VISIBLE);
                        error = true;
                    }
                    if (sAnyoCaducidad.getSelectedItemPosition() == 0 && error.equals(false)) {
                        tvErrorTarjeta.setText(getString(R.string.Debe_de_intoducir_el_año_de_caducidad));
                        tvErrorTarjeta.setVisibility(View.VISIBLE);
                        error = true;
                    }
                    // Only a minimum of three characters is checked for the CVV.
                    if (etCvv.getText().length()<3 && error.equals(false)) {
                        tvErrorTarjeta.setText(getString(R.string.Debe_de_intoducir_el_cvv_de_la_tarjeta));
                        tvErrorTarjeta.setVisibility(View.VISIBLE);
                        error = true;
                    }
                    checkTarjeta = true;
                } else {
                    // The loop stops before the last button because that one is the new-card
                    // entry. posTok ends as the index of the checked saved card, which is also its
                    // index in tokens.
                    for (int i = 0; i < rb.length - 1; i++) {
                        if (rb[i].isChecked()) {
                            posTok = i;
                        }
                    }
                    checkTarjeta = false;
                }

                if (error.equals(false)) {
                    // The task is built only when validation passed, or when a saved card was
                    // chosen, since that path skips validation.
                    MenuContratosEmpresaWSTask contratoPagoWS = new MenuContratosEmpresaWSTask(getApplicationContext(), idEmpresa,idContrato);
                    // The token id is set only for a saved card. The typed card fields are passed
                    // in either case, even if they are empty.
                    if(posTok!= null){
                        contratoPagoWS.setToken(tokens.get(posTok).getIdToken());

                    }
                    contratoPagoWS.setTar1(etNumeroTarjeta1.getText().toString());
                    contratoPagoWS.setTar2(etNumeroTarjeta2.getText().toString());
                    contratoPagoWS.setTar3(etNumeroTarjeta3.getText().toString());
                    contratoPagoWS.setTar4(etNumeroTarjeta4.getText().toString());
                    contratoPagoWS.setCvv(etCvv.getText().toString());
                    // A placeholder selection is sent as "0". This can only happen on the
                    // saved-card path, because the new-card path rejects position 0.
                    if (sMesCaducidad.getSelectedItemPosition() == 0) {
                        contratoPagoWS.setMesCad(String.valueOf(0));
                    } else {
                        contratoPagoWS.setMesCad(sMesCaducidad.getSelectedItem().toString());
                    }
                    if (sAnyoCaducidad.getSelectedItemPosition() == 0) {
                        contratoPagoWS.setAnoCad(String.valueOf(0));
                    } else {
                        contratoPagoWS.setAnoCad(sAnyoCaducidad.getSelectedItem().toString());
                    }
                    // The task receives the error view so that its own outcome can be shown on
                    // this screen.
                    contratoPagoWS.setTvErrorTarjeta(tvErrorTarjeta);
                    contratoPagoWS.execute();
                }
            }
        });


    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Code 1 matches the camera request made by the QR icon. The scanner opens only
                // when the first result is a grant; a denial does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent qrCodeIntent = new Intent(this, QRCodeScan.class);
                    startActivity(qrCodeIntent);
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // The exit animation is set after the back handling, so leaving with the back key matches
        // the close icon's right-slide animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.right_in,R.transition.right_out);

    }
}
