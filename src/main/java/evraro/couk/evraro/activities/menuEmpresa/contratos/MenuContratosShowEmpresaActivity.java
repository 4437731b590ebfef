/*
 * Shows one contract received through the launching Intent as an editable form of company,
 * contact, bank-account and price data, and decides which sections and buttons appear from the
 * contract's status and account-type number. The visibility rules run in a fixed order: first the
 * status block, then the account-type blocks, then a commission override, so a later step can undo
 * an earlier one. The action button reads the form and, for status 1, validates it. It then sets
 * flags and values on a MenuContratosShowRunEmpresaTask and executes it. The delete label starts
 * MenuContratoDeleteEmpresaTask, and the QR icon opens QRCodeScan, after a camera permission round
 * trip on API 23 and later.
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
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.camera.QRCodeScan;
import evraro.couk.evraro.async.menuEmpresa.contratos.MenuContratoDeleteEmpresaTask;
import evraro.couk.evraro.async.menuEmpresa.contratos.MenuContratosShowRunEmpresaTask;
import evraro.couk.evraro.classes.Contrato;
import evraro.couk.evraro.classes.Region;
import evraro.couk.evraro.functions.Functions;

/**
 * All setup happens in onCreate; the fields keep the looked-up views and the Intent extras so the
 * click handlers can read them later.
 */
public class MenuContratosShowEmpresaActivity extends Activity {

    private static final String TAG = "evraro.log.MConShowAct";
    /**
     * Request code sent with the camera permission request and matched again in
     * onRequestPermissionsResult; both places must use this same constant.
     */
    private static final int RequestCameraPermissionID = 1;
    /**
     * Assigned the instance being created in onCreate, so code holding the class can reach the
     * most recently created activity; nothing in this class resets it.
     */
    public static MenuContratosShowEmpresaActivity menuContratosShowEmpresaActivity;
    private EditText etTipocuenta;
    private EditText etFechaInicio;
    private EditText etFechaFin;
    private EditText etEntidadCuentaEmpresa;
    private EditText etIbanEmpresa;
    private EditText etOficinaCuentaEmpresa;
    private EditText etControlCuentaEmpresa;
    private EditText etCuentaEmpresa;
    private EditText etDireccionEmpresa;
    private EditText etPoblacionEmpresa;
    private Spinner sProvinciaEmpresa;
    private EditText etCifEmpresa;
    private EditText etCodigoPostalEmpresa;
    private EditText etTelefonoEmpresa;
    private EditText etEmailEmpresa;
    private EditText etContactoEvraro;
    private EditText etPersonaContactoEmpresa;
    private EditText etRazonSocialEmpresa;
    private TextView tvNombreEmpresa;
    private EditText etNombreEmpresa;
    private EditText etPrecioTotal;
    private EditText etIva;
    private EditText etSubtotal;
    private EditText etObservacionesContrato;
    private EditText etCondicionesPago;
    private EditText etMetodoPago;
    private EditText etComisionContrato;
    private LinearLayout llPrecioTotal;
    private LinearLayout llCondicionesPago;
    private LinearLayout llObservacionesContrato;
    private LinearLayout llComisionContrato;
    private RelativeLayout rlPreciosTotal;
    private RelativeLayout rlObservacionesContrato;
    private ImageView ivQrCode;
    private ImageView ivCloseGral;
    private RelativeLayout rlCloseGral;
    private Button btnAccionContrato;
    private CheckBox chbAccionContrato;
    /**
     * Contract from the "contrato" extra; its status, account-type number and validComision value
     * drive both the layout in onCreate and the flags chosen on each click.
     */
    private Contrato contrato;
    /**
     * Label for the action button; tipoBoton2 is the checkbox text used only when the status is 1.
     */
    private String tipoBoton;
    private String tipoBoton2;
    /**
     * Both ids come from Intent extras with a default of 0 when absent, and are passed unchanged
     * to the delete task and the run task.
     */
    private Integer idEmpresa;
    private Integer idContrato;
    private String nombre;
    private TextView tvEliminarContrato;
    private String condicionesLegales;
    private Button btnCondicionesLegales;
    /**
     * An empty string hides the delete label; any other value makes it clickable.
     */
    private String botonBorrar;
    private TextView tvInfoErrorContrato;
    /**
     * Region list from the "regiones" extra; spinner position p corresponds to provincias index p
     * - 1, because spinner position 0 holds a title entry.
     */
    private ArrayList<Region> provincias;
    /**
     * Reset to false at the start of every click and set to true by the first validation check
     * that fails.
     */
    private Boolean error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById call below, or every lookup would
        // return null.
        setContentView(R.layout.menu_show_contrato_layout);
        menuContratosShowEmpresaActivity = this;
        // Every extra is read before the views are bound, so the listeners created below can
        // capture these values.
        contrato = getIntent().getParcelableExtra("contrato");
        tipoBoton = getIntent().getStringExtra("tipoBoton");
        tipoBoton2 = getIntent().getStringExtra("tipoBoton2");
        condicionesLegales = getIntent().getStringExtra("condicionesLegales");
        provincias = getIntent().getParcelableArrayListExtra("regiones");
        idEmpresa = getIntent().getIntExtra("idEmpresa", 0);
        idContrato = getIntent().getIntExtra("idContrato", 0);
        botonBorrar = getIntent().getStringExtra("botonBorrar");
        nombre = getIntent().getStringExtra("nombre");

        tvEliminarContrato = (TextView) findViewById(R.id.tv_eliminar_contrato);
        btnAccionContrato = (Button) findViewById(R.id.btn_accion_contrato);
        btnCondicionesLegales = (Button) findViewById(R.id.btn_condiciones_legales);
        //banco info
        etTipocuenta = (EditText) findViewById(R.id.et_tipocuenta);
        etFechaFin = (EditText) findViewById(R.id.et_fecha_fin);
        etFechaInicio = (EditText) findViewById(R.id.et_fecha_inicio);
        etIbanEmpresa = (EditText) findViewById(R.id.et_iban_empresa);
        etCuentaEmpresa = (EditText) findViewById(R.id.et_cuenta_empresa);
        etControlCuentaEmpresa= (EditText) findViewById(R.id.et_control_cuenta_empresa);
        etOficinaCuentaEmpresa = (EditText) findViewById(R.id.et_oficina_cuenta_empresa);
        etEntidadCuentaEmpresa = (EditText) findViewById(R.id.et_entidad_cuenta_empresa);
        //datos empresa
        etCifEmpresa = (EditText) findViewById(R.id.et_cif_empresa);
        etRazonSocialEmpresa = (EditText) findViewById(R.id.et_razon_social_empresa);
        etCodigoPostalEmpresa = (EditText) findViewById(R.id.et_codigo_postal_empresa);
        etDireccionEmpresa = (EditText) findViewById(R.id.et_direccion_empresa);
        etPoblacionEmpresa = (EditText) findViewById(R.id.et_poblacion_empresa);
        sProvinciaEmpresa = (Spinner) findViewById(R.id.s_provincia_empresa);
        etTelefonoEmpresa = (EditText) findViewById(R.id.et_telefono_empresa);
        etEmailEmpresa = (EditText) findViewById(R.id.et_email_empresa);
        //datos persona contacto evraro
        etContactoEvraro = (EditText) findViewById(R.id.et_contacto_evraro);
        etPersonaContactoEmpresa = (EditText) findViewById(R.id.et_persona_contacto_empresa);
        //datos generales
        etNombreEmpresa = (EditText) findViewById(R.id.et_nombre_empresa);
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);
        llPrecioTotal = (LinearLayout) findViewById(R.id.ll_precio_total);
        rlPreciosTotal = (RelativeLayout) findViewById(R.id.rl_precios_total);
        //tipo cuenta num 3 y 4 muestra condiciones de pago
        etCondicionesPago = (EditText) findViewById(R.id.et_condiciones_pago);
        llCondicionesPago = (LinearLayout) findViewById(R.id.ll_condiciones_pago);
        etMetodoPago = (EditText) findViewById(R.id.et_metodo_pago);
        llObservacionesContrato = (LinearLayout) findViewById(R.id.ll_observaciones_contrato);
        rlObservacionesContrato = (RelativeLayout) findViewById(R.id.rl_observaciones_contrato);
        //tipo cuenta num 3 y 4 muestra precios con iva y observaciones contrato
        etPrecioTotal = (EditText) findViewById(R.id.et_precio_total);
        etIva = (EditText) findViewById(R.id.et_Iva);
        etSubtotal = (EditText) findViewById(R.id.et_subtotal);
        etObservacionesContrato = (EditText) findViewById(R.id.et_observaciones_contrato);
        chbAccionContrato = (CheckBox) findViewById(R.id.chb_accion_contrato);
        tvInfoErrorContrato = (TextView) findViewById(R.id.tv_info_error_contrato);
        //comision contrato only type cuen num 2 and 4
        etComisionContrato = (EditText) findViewById(R.id.et_comision_contrato);
        llComisionContrato = (LinearLayout) findViewById(R.id.ll_comision_contrato);
        tvNombreEmpresa = (TextView) findViewById(R.id.tv_nombre_empresa);

        // Formato para los precios
        NumberFormat mFormatter = new DecimalFormat("##.###");

        // The close icon and its surrounding layout behave the same way: finish, then override the
        // transition so the slide-out animation plays instead of the default one.
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

        // The heading text comes from the "nombre" extra, not from the contract.
        tvNombreEmpresa.setText(nombre);
        //iniciamos camara de QR
        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 23 on, the scanner opens only after onRequestPermissionsResult reports
                // a grant, and the permission is requested again on each tap. On earlier versions
                // the permission is granted at install, so the scanner starts directly.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},RequestCameraPermissionID);
                }
                else
                {
                    // QR Code
                    Intent intent = new Intent(getApplicationContext(), QRCodeScan.class);
                    startActivity(intent);
                }

            }
        });

        // Only the exact empty string hides the delete label; any other value attaches the delete
        // listener instead.
        if(botonBorrar.equals("")){
            tvEliminarContrato.setVisibility(View.GONE);
        }else{
           //Hay boton para activar
           tvEliminarContrato.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // The delete task receives the application context and the two ids only, not a
                   // reference to this activity.
                   new MenuContratoDeleteEmpresaTask(getApplicationContext(),idEmpresa,idContrato).execute();
               }
           });
        }
        btnCondicionesLegales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The legal text is forwarded as the "condicionesLegales" extra, and the new
                // screen opens with a zoom animation passed through ActivityOptions.
                Intent intent = new Intent(getApplicationContext(), MenuContratoCondicionesActivity.class);
                intent.putExtra("condicionesLegales", condicionesLegales);
                ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(getApplicationContext(),R.transition.zoom_in,R.transition.zoom_out);
                startActivity(intent,activityOptions.toBundle());
            }
        });
        //Funcion para pasar directamente a siguiente campo (EntidadCuenta)
        etEntidadCuentaEmpresa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The check is for exactly 4 characters, so focus moves when the fourth digit
                // arrives; deleting back to 3 characters, or pasting 5 at once, leaves focus where
                // it is.
                if(etEntidadCuentaEmpresa.getText().length() == 4){
                    etOficinaCuentaEmpresa.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //Funcion para pasar directamente a siguiente campo (Oficina Cuenta)
        etOficinaCuentaEmpresa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(etOficinaCuentaEmpresa.getText().length() == 4){
                    etControlCuentaEmpresa.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //Funcion para pasar directamente a siguiente campo (Control Cuenta)
        etControlCuentaEmpresa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The control part jumps after exactly 2 characters, which matches the length of 2
                // required later by validation.
                if(etControlCuentaEmpresa.getText().length() == 2){
                    etCuentaEmpresa.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //Compronbamos el Status del contrato para mostrar
        if(contrato.getStatus().equals(0)) {
            btnAccionContrato.setText(tipoBoton);
            llCondicionesPago.setVisibility(View.GONE);
            rlPreciosTotal.setVisibility(View.GONE);
            llPrecioTotal.setVisibility(View.GONE);
            rlObservacionesContrato.setVisibility(View.GONE);
            llObservacionesContrato.setVisibility(View.GONE);
            etMetodoPago.setVisibility(View.GONE);
        }else if(contrato.getStatus().equals(1)) {
            btnAccionContrato.setText(tipoBoton);
            chbAccionContrato.setVisibility(View.VISIBLE);
            chbAccionContrato.setText(tipoBoton2);
            llCondicionesPago.setVisibility(View.GONE);
            rlPreciosTotal.setVisibility(View.GONE);
            llPrecioTotal.setVisibility(View.GONE);
            rlObservacionesContrato.setVisibility(View.GONE);
            llObservacionesContrato.setVisibility(View.GONE);
            etMetodoPago.setVisibility(View.GONE);
        }else if(contrato.getStatus().equals(2)) {
            // en la apertura/Firmado del contrato no aparecen los botones
            btnAccionContrato.setVisibility(View.GONE);
            etCondicionesPago.setText(contrato.getCondicionesPago());
            etMetodoPago.setText(contrato.getMetodoPago());
            // Each price is formatted with mFormatter, and the resulting string is passed to
            // Functions.showPrecioMoneda together with the application context.
            etPrecioTotal.setText(Functions.showPrecioMoneda(getApplicationContext(),String.valueOf(mFormatter.format(contrato.getPrecioTotal()))));
            etSubtotal.setText(Functions.showPrecioMoneda(getApplicationContext(),String.valueOf(mFormatter.format(contrato.getPrecio()))));
            etIva.setText(Functions.showPrecioMoneda(getApplicationContext(),String.valueOf(mFormatter.format(contrato.getPrecioIva()))));
            etObservacionesContrato.setText(contrato.getTexto());
        }else{
            //Pueden haber otros status que no se muestren en movil
            btnAccionContrato.setText(tipoBoton);
            llCondicionesPago.setVisibility(View.GONE);
            rlPreciosTotal.setVisibility(View.GONE);
            llPrecioTotal.setVisibility(View.GONE);
            rlObservacionesContrato.setVisibility(View.GONE);
            llObservacionesContrato.setVisibility(View.GONE);
            etMetodoPago.setVisibility(View.GONE);
        }
        //Ocultamos datos segun el tipo de cuenta
        //Si es "3" o "4" mostraremos una serie de campos;
        if(contrato.getTipoCuentaNum().equals(3) || contrato.getTipoCuentaNum().equals(4) ) {
            etMetodoPago.setVisibility(View.VISIBLE);
            etMetodoPago.setText(contrato.getMetodoPago());
            llCondicionesPago.setVisibility(View.VISIBLE);
            etCondicionesPago.setText(contrato.getCondicionesPago());
            rlPreciosTotal.setVisibility(View.VISIBLE);
            llPrecioTotal.setVisibility(View.VISIBLE);
            etPrecioTotal.setText(Functions.showPrecioMoneda(getApplicationContext(),String.valueOf(mFormatter.format(contrato.getPrecioTotal()))));
            etSubtotal.setText(Functions.showPrecioMoneda(getApplicationContext(),String.valueOf(mFormatter.format(contrato.getPrecio()))));
            etIva.setText(Functions.showPrecioMoneda(getApplicationContext(),String.valueOf(mFormatter.format(contrato.getPrecioIva()))));
            rlObservacionesContrato.setVisibility(View.VISIBLE);
            llObservacionesContrato.setVisibility(View.VISIBLE);
            etObservacionesContrato.setText(contrato.getTexto());
        }
        //Tipos de cuenta con comision (2 y 4)
        if(contrato.getTipoCuentaNum().equals(2) || contrato.getTipoCuentaNum().equals(4) ) {
            llComisionContrato.setVisibility(View.VISIBLE);
            etComisionContrato.setText(contrato.getComision() + "%");
        }else{
            llComisionContrato.setVisibility(View.GONE);
        }
        //Si el contrato tiene estado 2 y se puede añadir la comision: Firmado + Se puede editar la comision
        if(contrato.getStatus().equals(2) && contrato.getValidComision().equals(0)){
            //Cambiamos los botones, se puede modificar comision pero anteriormente no se ve el check ni la casilla de firmar
            btnAccionContrato.setText(tipoBoton);
            //boton firmar se puede mostrar en este caso, da igual las condiciones del contrato
            btnAccionContrato.setVisibility(View.VISIBLE);
        }
        //Aqui añadimos los campos correspondientes
        etNombreEmpresa.setText(contrato.getNombreEmpresa());
        etRazonSocialEmpresa.setText(contrato.getRazonSocial());
        etPersonaContactoEmpresa.setText(contrato.getPersonaContacto());
        etContactoEvraro.setText(contrato.getContactoEvraro());
        etEmailEmpresa.setText(contrato.getEmail());
        etTelefonoEmpresa.setText(contrato.getTelefono());
        // The selection stays 0, the title entry, when no region description matches the
        // contract's province.
        int selected = 0;
        int j= 0;
        //La primera posicion del spinner es el titulo "Provincia"
        if(provincias != null){
            // The array is one longer than the region list. For example, with 3 regions, data has
            // length 4: data[0] is the title and data[1] to data[3] hold regions 0 to 2.
            String[] data = new String[provincias.size()+1];
            data[j]= getString(R.string.Provincia);
            j++;
            //Rellenamos el nuevo array
            for(int i = j; i < data.length; i++){
                data[i] = provincias.get(i-1).getDescRegion();
                //Nos quedamos con la pos
                if(contrato.getProvincia().equals(provincias.get(i-1).getDescRegion())){
                    selected = i;
                }
            }
            // The spinner gets an adapter only when the region list is not null; otherwise it
            // keeps whatever the layout provides.
            ArrayAdapter<String> adapter2 = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_adapter, data);
            sProvinciaEmpresa.setAdapter(adapter2);
            sProvinciaEmpresa.setSelection(selected);
        }
        etPoblacionEmpresa.setText(contrato.getLocalidad());
        etDireccionEmpresa.setText(contrato.getDireccion());
        etCodigoPostalEmpresa.setText(contrato.getCodigoPostal());
        etCifEmpresa.setText(contrato.getCif());
        // Numeric account parts are shown through String.valueOf. These setText calls fire the
        // focus-jump watchers attached above.
        etEntidadCuentaEmpresa.setText(String.valueOf(contrato.getEntidad()));
        etOficinaCuentaEmpresa.setText(String.valueOf(contrato.getOficina()));
        etControlCuentaEmpresa.setText(String.valueOf(contrato.getControl()));
        etCuentaEmpresa.setText(String.valueOf(contrato.getCuenta()));
        etIbanEmpresa.setText(contrato.getIban());
        etFechaInicio.setText(contrato.getFechaInicio());
        etFechaFin.setText(contrato.getFechaFin());
        // The account-type text shown here is the same value the click handler compares with
        // "Partner".
        etTipocuenta.setText(contrato.getTipoCuenta());

        // Each click builds a new task, decides which of runDatosEdit, runFirmado and runComision
        // to set, copies form values into it, and executes it only if validation passed.
        btnAccionContrato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuContratosShowRunEmpresaTask menuContratosShowRunEmpresaTask = new MenuContratosShowRunEmpresaTask(getApplicationContext(),idEmpresa,idContrato);
                // Gives the task a reference to this activity, in addition to the application
                // context passed to the constructor.
                menuContratosShowRunEmpresaTask.setMenuContratosShowEmpresaActivity(MenuContratosShowEmpresaActivity.this);
                error = false;
                //Vamos a comprobar los parametros introducidos
                if(contrato.getStatus().equals(0)){
                    menuContratosShowRunEmpresaTask.setRunDatosEdit(1);
                }else if(contrato.getStatus().equals(1)) {
                    menuContratosShowRunEmpresaTask.setRunFirmado(1);
                    // The checks are chained through error, so only the first failure is shown.
                    // For example, with a valid contact but the email "a@b" (3 characters), the
                    // email message appears and later checks are skipped. Only lengths are tested,
                    // not content.
                    if (etPersonaContactoEmpresa.getText().toString().length() < 3) {
                        tvInfoErrorContrato.setVisibility(View.VISIBLE);
                        tvInfoErrorContrato.setText(getString(R.string.Debes_de_introducir_una_persona_de_contacto));
                        error = true;
                    }
                    //Comprobamos email
                    if (!error) {
                        if (etEmailEmpresa.getText().toString().length() < 4) {
                            tvInfoErrorContrato.setVisibility(View.VISIBLE);
                            tvInfoErrorContrato.setText(getString(R.string.Debes_de_introducir_un_mail_de_contacto));
                            error = true;
                        }
                    }
                    //Comprobamos telefono
                    if (!error) {
                        // The phone needs at least 9 characters, while address, postal code,
                        // company name and CIF each need at least 4.
                        if (etTelefonoEmpresa.getText().toString().length() < 9) {
                            tvInfoErrorContrato.setVisibility(View.VISIBLE);
                            tvInfoErrorContrato.setText(getString(R.string.Debes_de_introducir_un_telefono_de_contacto));
                            error = true;
                        }
                    }
                    //Comprobamos direccion
                    if (!error) {
                        if (etDireccionEmpresa.getText().toString().length() < 4) {
                            tvInfoErrorContrato.setVisibility(View.VISIBLE);
                            tvInfoErrorContrato.setText(getString(R.string.Debes_de_introducir_una_direccion));
                            error = true;
                        }
                    }
                    //C.postal
                    if (!error) {
                        if (etCodigoPostalEmpresa.getText().toString().length() < 4) {
                            tvInfoErrorContrato.setVisibility(View.VISIBLE);
                            tvInfoErrorContrato.setText(getString(R.string.Debes_de_introducir_un_codigo_postal));
                            error = true;
                        }
                    }
                    //Razon social
                    if (!error) {
                        if (etRazonSocialEmpresa.getText().toString().length() < 4) {
                            tvInfoErrorContrato.setVisibility(View.VISIBLE);
                            tvInfoErrorContrato.setText(getString(R.string.Debes_de_introducir_tu_razon_social));
                            error = true;
                        }
                    }
                        if (!error) {
                            if (etCifEmpresa.getText().toString().length() < 4) {
                                tvInfoErrorContrato.setVisibility(View.VISIBLE);
                                tvInfoErrorContrato.setText(getString(R.string.Debes_de_introducir_tu_cif));
                                error = true;
                            }
                        }
                    if (!error) {
                        if (etEntidadCuentaEmpresa.getText().toString().length() < 4) {
                            tvInfoErrorContrato.setVisibility(View.VISIBLE);
                            tvInfoErrorContrato.setText(getString(R.string.Debes_de_introducir_un_numero_de_entidad_valido));
                            error = true;
                        }
                    }
                    if (!error) {
                        if (etOficinaCuentaEmpresa.getText().toString().length() < 4) {
                            tvInfoErrorContrato.setVisibility(View.VISIBLE);
                            tvInfoErrorContrato.setText(getString(R.string.Debes_de_introducir_un_numero_de_oficina_valido));
                            error = true;
                        }
                    }
                    //Comprobamos los digitos de los controles
                    if (!error) {
                        if (etControlCuentaEmpresa.getText().toString().length() < 2) {
                            tvInfoErrorContrato.setVisibility(View.VISIBLE);
                            tvInfoErrorContrato.setText(getString(R.string.Debes_de_introducir_un_numero_de_control_valido));
                            error = true;
                        }
                    }
                    if (!error) {
                        // The account number needs at least 10 characters; the entity and office
                        // need 4 each and the control digits need 2.
                        if (etCuentaEmpresa.getText().toString().length() < 10) {
                            tvInfoErrorContrato.setVisibility(View.VISIBLE);
                            tvInfoErrorContrato.setText(getString(R.string.Debes_de_introducir_un_numero_de_cuenta_valido));
                            error = true;
                        }
                    }
                    //Comprobamos que ha marcado el checkbox
                        if (!error) {
                            // The acceptance check runs last, and only in the status 1 path, which
                            // is the only status where the checkbox is made visible.
                            if (!chbAccionContrato.isChecked()) {
                                tvInfoErrorContrato.setVisibility(View.VISIBLE);
                                tvInfoErrorContrato.setText(getString(R.string.Debes_aceptar_las_condiciones_de_contratacion));
                                error = true;
                            }
                        }
                }
                //Con datos no validos no se lanza la tarea
                if(error){
                    return;
                }

                // A "Partner" account type switches to the signing path whatever the status. So a
                // Partner contract at status 0 skips validation but sends the signing fields.
                if(contrato.getTipoCuenta().equals("Partner")){
                    menuContratosShowRunEmpresaTask.setRunDatosEdit(0);
                    menuContratosShowRunEmpresaTask.setRunFirmado(1);
                }
                // Checked after the Partner rule, so it wins: a signed contract with validComision
                // 0 clears both other flags and sends only the commission run. Neither
                // field-copying branch below then runs.
                if(contrato.getValidComision().equals(0) && contrato.getStatus().equals(2)){
                    menuContratosShowRunEmpresaTask.setRunDatosEdit(0);
                    menuContratosShowRunEmpresaTask.setRunFirmado(0);
                    menuContratosShowRunEmpresaTask.setRunComision(1);
                }
                // The signing branch is tested before the data-edit branch, so it decides which
                // fields are copied whenever runFirmado is 1.
                if(menuContratosShowRunEmpresaTask.getRunFirmado().equals(1)){
                    if (sProvinciaEmpresa.getSelectedItemPosition() > 0) {
                        // Spinner position p maps to provincias index p - 1, and position 0 (the
                        // title) sends no province. For example, position 2 sends
                        // provincias.get(1).getIdRegion().
                        menuContratosShowRunEmpresaTask.setProvincia(provincias.get(sProvinciaEmpresa.getSelectedItemPosition() - 1).getIdRegion());
                    }
                    menuContratosShowRunEmpresaTask.setContactEmp(etPersonaContactoEmpresa.getText().toString());
                    menuContratosShowRunEmpresaTask.setTelefono(etTelefonoEmpresa.getText().toString());
                    menuContratosShowRunEmpresaTask.setCodPostal(etCodigoPostalEmpresa.getText().toString());
                    // Renauto is always sent as 0 in the signing path.
                    menuContratosShowRunEmpresaTask.setRenauto(0);
                    menuContratosShowRunEmpresaTask.setIban(etIbanEmpresa.getText().toString());
                    // An empty field sends 0; otherwise the text is parsed as a number, so leading
                    // zeros are lost, and an entity typed as 0049 is sent as 49. The account
                    // number is parsed as a long because 10 digits can exceed the int limit:
                    // 9999999999 is above 2147483647.
                    menuContratosShowRunEmpresaTask.setEntidad(etEntidadCuentaEmpresa.length() == 0 ? 0 : Integer.parseInt(etEntidadCuentaEmpresa.getText().toString()));
                    menuContratosShowRunEmpresaTask.setOficina(etOficinaCuentaEmpresa.length() == 0 ? 0 : Integer.parseInt(etOficinaCuentaEmpresa.getText().toString()));
                    menuContratosShowRunEmpresaTask.setControl(etControlCuentaEmpresa.length() == 0 ? 0 : Integer.parseInt(etControlCuentaEmpresa.getText().toString()));
                    menuContratosShowRunEmpresaTask.setCuenta(etCuentaEmpresa.length() == 0 ? 0 : Long.parseLong(etCuentaEmpresa.getText().toString()));
                    menuContratosShowRunEmpresaTask.setRazSocial(etRazonSocialEmpresa.getText().toString());
                    menuContratosShowRunEmpresaTask.setPoblacion(etPoblacionEmpresa.getText().toString());
                    menuContratosShowRunEmpresaTask.setDireccion(etDireccionEmpresa.getText().toString());
                    menuContratosShowRunEmpresaTask.setCif(etCifEmpresa.getText().toString());
                }else if(menuContratosShowRunEmpresaTask.getRunDatosEdit().equals(1)) {
                    if (sProvinciaEmpresa.getSelectedItemPosition() > 0) {
                        menuContratosShowRunEmpresaTask.setProvincia(provincias.get(sProvinciaEmpresa.getSelectedItemPosition() - 1).getIdRegion());
                    }
                    menuContratosShowRunEmpresaTask.setRazSocial(etRazonSocialEmpresa.getText().toString());
                    menuContratosShowRunEmpresaTask.setCif(etCifEmpresa.getText().toString());
                    menuContratosShowRunEmpresaTask.setIban(etIbanEmpresa.getText().toString());
                    menuContratosShowRunEmpresaTask.setContactEmp(etPersonaContactoEmpresa.getText().toString());
                    menuContratosShowRunEmpresaTask.setTelefono(etTelefonoEmpresa.getText().toString());
                    menuContratosShowRunEmpresaTask.setDireccion(etDireccionEmpresa.getText().toString());
                    menuContratosShowRunEmpresaTask.setMail(etEmailEmpresa.getText().toString());
                    menuContratosShowRunEmpresaTask.setPoblacion(etPoblacionEmpresa.getText().toString());
                    menuContratosShowRunEmpresaTask.setEntidad(etEntidadCuentaEmpresa.length() == 0 ? 0 : Integer.parseInt(etEntidadCuentaEmpresa.getText().toString()));
                    menuContratosShowRunEmpresaTask.setOficina(etOficinaCuentaEmpresa.length() == 0 ? 0 : Integer.parseInt(etOficinaCuentaEmpresa.getText().toString()));
                    menuContratosShowRunEmpresaTask.setControl(etControlCuentaEmpresa.length() == 0 ? 0 : Integer.parseInt(etControlCuentaEmpresa.getText().toString()));
                    menuContratosShowRunEmpresaTask.setCuenta(etCuentaEmpresa.length() == 0 ? 0 : Long.parseLong(etCuentaEmpresa.getText().toString()));
                }
                // Hides any message left from an earlier failed click before the task runs.
                if(!error){
                    tvInfoErrorContrato.setVisibility(View.GONE);
                    menuContratosShowRunEmpresaTask.execute();
                }
            }
        });
    }
    /**
     * Only the camera request code is handled. An empty grantResults array, which happens when the
     * request is cancelled, or a denial simply leaves the screen as it is.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode)
        {
            case RequestCameraPermissionID:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // QR Code
                    Intent intent = new Intent(this, QRCodeScan.class);
                    startActivity(intent);
                }
                break;
            }
        }
    }

    /**
     * Back navigation ends with the same slide-out transition that the close controls use.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }
}
