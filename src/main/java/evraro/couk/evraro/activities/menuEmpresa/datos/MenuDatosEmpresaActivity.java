/*
 * Shows a company's account, contact, fiscal and bank details in an editable form and sends the
 * edited values to MenuDatosRunEmpresaTask for saving. The region list, company data, fiscal data
 * and display name arrive as Intent extras; onCreate fills the fields from them and builds the
 * province spinner. Pressing save runs a chain of checks on the form. The first time the login
 * passes its length check, TestLoginTask asks the server whether the login is free; if it is, the
 * task sets loginDisponible and clicks save again, and that second pass goes on to the remaining
 * checks. The QR icon asks for camera permission and opens QRCodeScan once it is granted.
 */
package evraro.couk.evraro.activities.menuEmpresa.datos;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.camera.QRCodeScan;
import evraro.couk.evraro.async.menuEmpresa.datos.MenuDatosRunEmpresaTask;
import evraro.couk.evraro.classes.DatosFiscales;
import evraro.couk.evraro.classes.EmpresaDatos;
import evraro.couk.evraro.classes.Region;
import evraro.couk.evraro.functions.Functions;

/**
 * Screen for editing a company's data, with the save flow split between the click handler and
 * TestLoginTask, which share the error and loginDisponible fields.
 */
public class MenuDatosEmpresaActivity extends Activity {

    private static final String TAG = "evraro.log.MDatosAct";


    //VARIABLES

    private EditText etIbanEmpresa;
    private EditText etCuentaEmpresa;
    private EditText etControlCuentaEmpresa;
    private EditText etOficinaCuentaEmpresa;
    private EditText etEntidadCuentaEmpresa;
    private EditText etCifEmpresa;
    private EditText etRazonSocialEmpresa;
    private EditText etCodigoPostalEmpresa;
    private EditText etDireccionEmpresa;
    private EditText etPoblacionEmpresa;
    private Spinner sProvinciaEmpresa;
    private EditText etNumeroLicenciaEmpresa;
    private EditText etWebEmpresa;
    private EditText etFaxEmpresa;
    private EditText etMovilEmpresa;
    private EditText etTelefonoEmpresa;
    private EditText etMailEmpresa;
    private EditText etPersonaContactoEmpresa;
    private EditText etConfirmarContrasenaEmpresa;
    private EditText etContrasenaEmpresa;
    private EditText etLoginEmpresa;

    private ImageView ivCloseGral;
    private RelativeLayout rlCloseGral;

    private TextView tvInfoErrorDatosEmpresa;
    private TextView tvNombreEmpresa;

    private Button btnGuardarDatos;

    /**
     * Regions received from the caller; spinner position p maps to provincias.get(p - 1), because
     * position 0 holds the placeholder text.
     */
    private ArrayList<Region> provincias;
    private EmpresaDatos empresaDatos;
    private DatosFiscales datosFiscales;

    private String nombre;

    private ImageView ivQrCode;

    /**
     * Set to false at the start of every save click, and set to true by the first failing check or
     * by TestLoginTask when the login is taken; each later check runs only while it is still
     * false.
     */
    private Boolean error;
    /**
     * Set to true only by TestLoginTask after the server accepts the login, just before it clicks
     * save again; the click handler sets it back to false, so each new save asks the server again.
     */
    private boolean loginDisponible = false;


    //CICLO DE VIDA


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_datos_empresa_layout);

        //CONSTRUIMOS


        provincias = getIntent().getParcelableArrayListExtra("regiones");
        // Either extra may be missing; each null is checked before its fields are filled in.
        empresaDatos = getIntent().getParcelableExtra("empresaDatos");
        datosFiscales = getIntent().getParcelableExtra("datosFiscales");
        nombre = getIntent().getStringExtra("nombre");

        btnGuardarDatos = findViewById(R.id.btn_guardar_datos);

        tvInfoErrorDatosEmpresa = findViewById(R.id.tv_info_error_datos_empresa);

        etIbanEmpresa = findViewById(R.id.et_iban_empresa);
        etCuentaEmpresa = findViewById(R.id.et_cuenta_empresa);
        etControlCuentaEmpresa = findViewById(R.id.et_control_cuenta_empresa);
        etOficinaCuentaEmpresa = findViewById(R.id.et_oficina_cuenta_empresa);
        etEntidadCuentaEmpresa = findViewById(R.id.et_entidad_cuenta_empresa);
        etCifEmpresa = findViewById(R.id.et_cif_empresa);
        etRazonSocialEmpresa = findViewById(R.id.et_razon_social_empresa);
        etCodigoPostalEmpresa = findViewById(R.id.et_codigo_postal_empresa);
        etDireccionEmpresa = findViewById(R.id.et_direccion_empresa);
        etPoblacionEmpresa = findViewById(R.id.et_poblacion_empresa);
        sProvinciaEmpresa = findViewById(R.id.s_provincia_empresa);
        etNumeroLicenciaEmpresa = findViewById(R.id.et_numero_licencia_empresa);
        etWebEmpresa = findViewById(R.id.et_web_empresa);
        etFaxEmpresa = findViewById(R.id.et_fax_empresa);
        etMovilEmpresa = findViewById(R.id.et_movil_empresa);
        etTelefonoEmpresa = findViewById(R.id.et_telefono_empresa);
        etMailEmpresa = findViewById(R.id.et_mail_empresa);
        etPersonaContactoEmpresa = findViewById(R.id.et_persona_contacto_empresa);
        etConfirmarContrasenaEmpresa = findViewById(R.id.et_confirmar_contrasena_empresa);
        etContrasenaEmpresa = findViewById(R.id.et_contrasena_empresa);
        etLoginEmpresa = findViewById(R.id.et_login_empresa);

        tvNombreEmpresa = findViewById(R.id.tv_nombre_empresa);

        ivQrCode = findViewById(R.id.iv_qr_code);

        ivCloseGral = findViewById(R.id.iv_close_gral);
        rlCloseGral = findViewById(R.id.rl_close_gral);
        // Both the close icon and its surrounding layout close the screen with the same slide
        // transition.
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

        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 the camera permission is requested at runtime, and the scanner opens
                // from onRequestPermissionsResult; older versions open it directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    Intent cameraIntent = new Intent(getApplicationContext(), QRCodeScan.class);
                    startActivity(cameraIntent);
                }
            }
        });

        //MANEJADORES

        tvNombreEmpresa.setText(nombre);


        //Si tenemos datos de la empresa, los cargamos
        if (empresaDatos != null) {
            etLoginEmpresa.setText(empresaDatos.getLogin());
            etContrasenaEmpresa.setText(empresaDatos.getPassword());
            etConfirmarContrasenaEmpresa.setText(empresaDatos.getPassword());
            etPersonaContactoEmpresa.setText(empresaDatos.getPersonaContacto());
            etMailEmpresa.setText(empresaDatos.getMail());
            etTelefonoEmpresa.setText(empresaDatos.getTelefono());
            etMovilEmpresa.setText(empresaDatos.getTelefono_movil());
            etFaxEmpresa.setText(empresaDatos.getFax());
            etWebEmpresa.setText(empresaDatos.getWeb());
            etNumeroLicenciaEmpresa.setText(empresaDatos.getNumero_licencia());
        }

        //Si tenemos los datos fiscales, los cargamos
        if (datosFiscales != null) {
            etPoblacionEmpresa.setText(datosFiscales.getPoblacion());
            etDireccionEmpresa.setText(datosFiscales.getDireccion());
            etCodigoPostalEmpresa.setText(datosFiscales.getCodPostal());
            etRazonSocialEmpresa.setText(datosFiscales.getRazonSocial());
            etCifEmpresa.setText(datosFiscales.getCif());
            // The four bank-code fields stay empty unless the entity code is positive, so a stored
            // 0 is not shown as the digit 0.
            if (datosFiscales.getEntidad() > 0) {
                etEntidadCuentaEmpresa.setText(String.valueOf(datosFiscales.getEntidad()));
                etOficinaCuentaEmpresa.setText(String.valueOf(datosFiscales.getOficina()));
                etControlCuentaEmpresa.setText(String.valueOf(datosFiscales.getControl()));
                etCuentaEmpresa.setText(String.valueOf(datosFiscales.getCuenta()));
            }
            etIbanEmpresa.setText(datosFiscales.getIban());
        }

        //Cargamos las provincias en el spinner y marcamos la de los datos fiscales
        if (provincias != null) {
            // The array has one extra slot because index 0 holds the "Provincia" placeholder; each
            // region name goes one slot after its index in provincias.
            String[] items = new String[provincias.size() + 1];
            // seleccion keeps the value 0 when no region name equals the saved province, so the
            // placeholder stays selected.
            int indice = 0, seleccion = 0;

            items[indice] = getString(R.string.Provincia);
            indice++;
            for (int i = 0; i < provincias.size(); i++, indice++) {
                items[indice] = provincias.get(i).getDescRegion();
                // Compares by description text, not by id, so only an exact name match selects the
                // region.
                if (datosFiscales.getProvincia().equals(provincias.get(i).getDescRegion())) {
                    seleccion = indice;
                }
            }

            //Creamos el adaptador para el Spinner
            ArrayAdapter<String> adaptador = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_adapter, items);
            // With regions A and B and a saved province B, items becomes {placeholder, A, B} and
            // seleccion is 2.
            sProvinciaEmpresa.setAdapter(adaptador);

            //Seleccionamos la opción que tenemos guardada
            sProvinciaEmpresa.setSelection(seleccion);
        }

        //LISTENER DE GUARDAR DATOS
        btnGuardarDatos.setOnClickListener(new View.OnClickListener() {
            // Checks run in a fixed order and stop at the first failure, whose message is shown in
            // tvInfoErrorDatosEmpresa: login of at least 6 characters, server availability,
            // password pattern, matching confirmation, contact name of at least 3 characters,
            // email format, email domain, phone of at least 9 characters.
            @Override
            public void onClick(View v) {
                //Reiniciamos el indicador de error
                error = false;

                //Comprobamos la longitud del login
                if (etLoginEmpresa.getText().toString().length() < 6) {
                    error = true;
                    tvInfoErrorDatosEmpresa.setVisibility(View.VISIBLE);
                    tvInfoErrorDatosEmpresa.setText(getString(R.string.El_Identificador_de_tu_empresa_tiene_que_tener_como_mínimo_cinco_caracteres));
                }

                //Comprobamos si el login que ha introducido el cliente está disponible
                if (!error && !loginDisponible) {
                    // Returns at once; TestLoginTask calls this handler again through performClick
                    // only if the server reports the login as available.
                    TestLoginTask testLoginTask = new TestLoginTask(etLoginEmpresa.getText().toString());
                    testLoginTask.execute();
                    return;
                }
                // Clearing the flag here means the availability result is used for this pass only.
                loginDisponible = false;
                if (!error) {
                    // Matches 6 to 15 letters or digits that are neither all digits nor all
                    // letters: "abc123" passes, while "abcdef", "123456" and "ab1" fail.
                    String patronPass = "(?!^[0-9]*$)(?!^[a-zA-Z]*$)^([a-zA-Z0-9]{6,15})$";
                    if (!Pattern.matches(patronPass, etContrasenaEmpresa.getText().toString())) {
                        error = true;
                        tvInfoErrorDatosEmpresa.setVisibility(View.VISIBLE);
                        tvInfoErrorDatosEmpresa.setText(getString(R.string.La_contraseña_tiene_que_tener_entre_6_y_10_caracteres_por_lo_menos_un_digito_y_un_alfanumérico_y_no_puede_contener_caracteres_especiales));
                    }
                }
                if (!error) {
                    if (!etContrasenaEmpresa.getText().toString().equals(etConfirmarContrasenaEmpresa.getText().toString())) {
                        error = true;
                        tvInfoErrorDatosEmpresa.setVisibility(View.VISIBLE);
                        tvInfoErrorDatosEmpresa.setText(getString(R.string.La_confirmación_de_la_contraseña_no_coincide_con_la_contraseña));
                    }
                }
                if (!error) {
                    if (etPersonaContactoEmpresa.getText().toString().length() < 3) {
                        error = true;
                        tvInfoErrorDatosEmpresa.setVisibility(View.VISIBLE);
                        tvInfoErrorDatosEmpresa.setText(getString(R.string.Tienes_que_especificar_la_persona_de_contacto_con_evraro_com));
                    }
                }
                if (!error) {
                    // The text must contain both an '@' and a '.' somewhere, with no check on
                    // their order.
                    if (!etMailEmpresa.getText().toString().contains("@") || etMailEmpresa.getText().length() == 0 || !etMailEmpresa.getText().toString().contains(".")) {
                        error = true;
                        tvInfoErrorDatosEmpresa.setVisibility(View.VISIBLE);
                        tvInfoErrorDatosEmpresa.setText(getString(R.string.El_formato_de_tu_email_es_incorrecto_comprueba_que_contenga_los_caracteres));
                    }
                }
                if (!error) {
                    // Finds the index of the first '.' in the address; contadorPunto becomes 1
                    // when one is found.
                    int contadorPunto = 0, contadorFindePunto = 0;
                    for (; contadorFindePunto < etMailEmpresa.getText().toString().length(); contadorFindePunto++) {
                        if (etMailEmpresa.getText().toString().charAt(contadorFindePunto) == '.') {
                            contadorPunto++;
                            break;
                        }
                    }

                    if (contadorPunto == 0 || contadorFindePunto > etMailEmpresa.getText().toString().length() - 3) {
                        error = true;
                        tvInfoErrorDatosEmpresa.setVisibility(View.VISIBLE);
                        tvInfoErrorDatosEmpresa.setText(getString(R.string.El_dominio_de_tu_email_es_incorrecto_Tiene_que_aparecer_un_punto_seguido_de_al_menos_dos_caracteres));
                    }
                }
                if (!error) {
                    // Only the length is checked, so any nine or more characters pass.
                    if (etTelefonoEmpresa.getText().toString().length() < 9) {
                        error = true;
                        tvInfoErrorDatosEmpresa.setVisibility(View.VISIBLE);
                        tvInfoErrorDatosEmpresa.setText(getString(R.string.El_telefono_debe_tener_nueve_caracteres));
                    }
                }

                //Si no hay errores
                if (!error) {
                    //Ocultamos el mensaje de error
                    tvInfoErrorDatosEmpresa.setVisibility(View.GONE);

                    //Enviamos los datos a la tarea asíncrona
                    MenuDatosRunEmpresaTask menuDatosRunEmpresaTask = new MenuDatosRunEmpresaTask(getApplicationContext(), empresaDatos.getIdEmpresa());
                    // All fields are sent as the raw text in the form, including empty optional
                    // ones such as fax, web and the bank codes.
                    menuDatosRunEmpresaTask.setPersonaContacto(etPersonaContactoEmpresa.getText().toString());
                    menuDatosRunEmpresaTask.setMail(etMailEmpresa.getText().toString());
                    menuDatosRunEmpresaTask.setTelefono(etTelefonoEmpresa.getText().toString());
                    menuDatosRunEmpresaTask.setTelefonoMovil(etMovilEmpresa.getText().toString());
                    menuDatosRunEmpresaTask.setFax(etFaxEmpresa.getText().toString());
                    menuDatosRunEmpresaTask.setWeb(etWebEmpresa.getText().toString());
                    menuDatosRunEmpresaTask.setLogin(etLoginEmpresa.getText().toString());
                    menuDatosRunEmpresaTask.setPassword(etContrasenaEmpresa.getText().toString());
                    menuDatosRunEmpresaTask.setnLicencia(etNumeroLicenciaEmpresa.getText().toString());
                    menuDatosRunEmpresaTask.setEntidad(etEntidadCuentaEmpresa.getText().toString());
                    menuDatosRunEmpresaTask.setOficina(etOficinaCuentaEmpresa.getText().toString());
                    menuDatosRunEmpresaTask.setControl(etControlCuentaEmpresa.getText().toString());
                    menuDatosRunEmpresaTask.setCuenta(etCuentaEmpresa.getText().toString());
                    menuDatosRunEmpresaTask.setIban(etIbanEmpresa.getText().toString());
                    // A real region (position > 0) is sent as its id, one index back in
                    // provincias; the placeholder is sent as an empty string.
                    if (sProvinciaEmpresa.getSelectedItemPosition() > 0)
                        menuDatosRunEmpresaTask.setProvincia(String.valueOf((provincias.get(sProvinciaEmpresa.getSelectedItemPosition() - 1).getIdRegion())));
                    else
                        menuDatosRunEmpresaTask.setProvincia("");
                    menuDatosRunEmpresaTask.setRazonSocial(etRazonSocialEmpresa.getText().toString());
                    menuDatosRunEmpresaTask.setCif(etCifEmpresa.getText().toString());
                    menuDatosRunEmpresaTask.setDireccion(etDireccionEmpresa.getText().toString());
                    menuDatosRunEmpresaTask.setCodPostal(etCodigoPostalEmpresa.getText().toString());
                    menuDatosRunEmpresaTask.setPoblacion(etPoblacionEmpresa.getText().toString());
                    // The save runs asynchronously; this screen stays open and hides its error
                    // text before sending.
                    menuDatosRunEmpresaTask.execute();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the one passed to requestPermissions by the QR icon; the scanner opens
        // only if the camera permission was granted.
        switch (requestCode) {
            case 1:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Intent cameraIntent = new Intent(this, QRCodeScan.class);
                    startActivity(cameraIntent);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Adds the same slide-out transition that the close buttons use.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.left_in, R.transition.left_out);
    }

    /**
     * Checks the entered login against the server for this company, then either shows an error or
     * continues the save.
     */
    private class TestLoginTask extends AsyncTask<Void, Void, Void> {
        private String login;
        /**
         * Raw server response; it stays null if the request throws IOException.
         */
        private String resultJson;

        public TestLoginTask(String login) {
            this.login = login;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // A null response (failed request) does nothing at all: no message is shown and
                // the save does not continue.
                if (resultJson != null) {
                    // A response without an integer "state" throws JSONException, which is only
                    // printed, so the save stops without a message.
                    JSONObject object = new JSONObject(resultJson);
                    Integer state = object.getInt("state");
                    // State 2 means the login is taken; any other state counts as available.
                    if (state.equals(2)) {
                        error = true;
                        tvInfoErrorDatosEmpresa.setVisibility(View.VISIBLE);
                        tvInfoErrorDatosEmpresa.setText(getString(R.string.El_Identificador_que_has_introducido_no_esta_disponible));
                    } else {
                        // Setting the flag before performClick lets the re-entered handler skip
                        // the availability check and go on to the password and contact checks.
                        loginDisponible = true;
                        btnGuardarDatos.performClick();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The company id is sent with the login, so the server can tell this company's own
                // current login apart from one taken by another company.
                String urlString = "https://" + MainActivity.SUBDOMAIN + "/json/json-testLoginEmpresa.php"; // URL to call
                ArrayList<String[]> postParametersList = new ArrayList<>();
                postParametersList.add(new String[]{"id_empresa", String.valueOf(empresaDatos.getIdEmpresa())});
                postParametersList.add(new String[]{"login", login});
                // Functions.GetJSONInfo posts the id_empresa and login pairs to the URL; this runs
                // on the background thread, and the result is read in onPostExecute on the UI
                // thread.
                resultJson = Functions.GetJSONInfo(urlString, postParametersList);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
