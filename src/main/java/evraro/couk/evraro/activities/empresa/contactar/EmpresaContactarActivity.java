/*
 * Shows a form for requesting a quote from a business, prefilled from the launching intent's user,
 * comment and sector extras, and records an analytics event on open. The date field, date picker
 * and date listener all share one calendar field, and the chosen date is written back as text. On
 * send, the fields are checked in a fixed order and only the first failure is shown in the error
 * label. A passing form becomes a Contactar, which is handed with the send button and progress bar
 * to ContactarRunTask for execution.
 */
package evraro.couk.evraro.activities.empresa.contactar;

import android.app.ActivityOptions;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import evraro.couk.evraro.AnalyticsApplication;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.AyudaActivity;
import evraro.couk.evraro.async.empresa.contactar.ContactarRunTask;
import evraro.couk.evraro.classes.Contactar;
import evraro.couk.evraro.classes.SectorContactar;
import evraro.couk.evraro.classes.Usuario;

public class EmpresaContactarActivity extends AppCompatActivity {

    private static final String TAG = "evraro.log.EmpContact";

    private RelativeLayout relativeLayout;
    private EditText etComentario;
    private EditText etTelefonoUsuario;
    private EditText etEmailUsuario;
    private Spinner sNumeroPersonas;
    private EditText etFechaSolicitud;
    private Button btnEnviarSolicitud;
    private TextView tvErrorFormulario;

    private Usuario usuario;

    /**
     * Read from the "listado" extra with default 0 and copied unchanged into the outgoing
     * Contactar.
     */
    private Integer listado;
    /**
     * Used as the target business id only when there are no sectors to choose from.
     */
    private Integer idEmpresa;
    /**
     * When non-empty, spinner position p maps to sectores.get(p - 1), because position 0 holds the
     * placeholder prompt.
     */
    private ArrayList<SectorContactar> sectores;
    private RelativeLayout rlSectorEmpresa;
    private Spinner sSectorEmpresa;
    private TextView tvSolicitarInfoTitulo;
    /**
     * Makes the focus listener clear the prefilled comment only on the first focus, so later text
     * typed by the user is kept.
     */
    private boolean firstClickComentario = true;
    private EditText etNombreUsuario;
    private Button btnCondicionesLegales;
    /**
     * Starts at the current moment, so the picker first opens on today; after a pick it reopens on
     * the last chosen day.
     */
    private Calendar calendarFechaSolicitud;
    private DatePickerDialog.OnDateSetListener dateFechaSolicitud;

    private String comentario;
    private ProgressBar pbLoadingContactar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empresa_contactar_layout);

        calendarFechaSolicitud = Calendar.getInstance();

        // Either extra may be absent: a null user leaves the contact fields empty, and a null or
        // empty sector list hides the sector row further down.
        usuario = getIntent().getParcelableExtra("usuario");
        sectores = getIntent().getParcelableArrayListExtra("sectores");

        comentario = getIntent().getStringExtra("comentario");

        final String nombreEmpresa = getIntent().getStringExtra("nombreEmpresa");
        // Missing int extras fall back to 0.
        idEmpresa = getIntent().getIntExtra("idEmpresa", 0);
        listado = getIntent().getIntExtra("listado", 0);

        // The cast requires the application class to be AnalyticsApplication; the hit is labelled
        // with the business name from the extras.
        Tracker mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName("EmpresaContactar");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Empresa")
                .setAction("Main")
                .setLabel(nombreEmpresa)
                .build());

        // The close icon and its surrounding layout both finish with the same reverse zoom
        // animation that onBackPressed uses.
        ImageView ivClose = (ImageView) findViewById(R.id.iv_close_gral);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
            }
        });

        relativeLayout = (RelativeLayout) findViewById(R.id.rl_close_gral);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
            }
        });

        etTelefonoUsuario = (EditText) findViewById(R.id.et_telefono_usuario);
        etEmailUsuario = (EditText) findViewById(R.id.et_email_usuario);
        etNombreUsuario = (EditText) findViewById(R.id.et_nombre_usuario);
        rlSectorEmpresa = findViewById(R.id.rl_sector_empresa);
        sSectorEmpresa = findViewById(R.id.s_sector_empresa);
        tvSolicitarInfoTitulo = findViewById(R.id.tv_solicitar_info_titulo);
        btnEnviarSolicitud = (Button) findViewById(R.id.btn_enviar_solicitud);
        btnCondicionesLegales = findViewById(R.id.btn_condiciones_legales);
        etComentario = (EditText) findViewById(R.id.et_comentario);
        sNumeroPersonas = (Spinner) findViewById(R.id.s_numero_personas);
        etFechaSolicitud = (EditText) findViewById(R.id.et_fecha_solicitud);
        tvErrorFormulario = (TextView) findViewById(R.id.tv_error_formulario);
        pbLoadingContactar = findViewById(R.id.pb_loading_contactar);

        if (usuario != null) {
            etNombreUsuario.setText(usuario.getNombre());
            etEmailUsuario.setText(usuario.getMail());
            etTelefonoUsuario.setText(usuario.getTelefono());
        }

        tvSolicitarInfoTitulo.setText(getString(R.string.Solicitar_presupuesto_a) + " " + nombreEmpresa);
        etComentario.setText(comentario);
        // Clears the text on first focus, so a prefilled comment acts as a hint; if the field is
        // never focused, that text is still sent.
        etComentario.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if ( hasFocus ) {
                    if (firstClickComentario) {
                        etComentario.setText("");
                        firstClickComentario = false;
                    }
                }
            }
        });

        // Entry 0 is the prompt and entries 1 to 99 are their own numbers, so a selected position
        // equals the people count, which is why position is sent directly later.
        String[] items = new String[100];

        for ( int i = 0; i < 100; i++ ) {
            if ( i == 0 )
                items[i] = getString(R.string.Seleccionar);
            else
                items[i] = String.valueOf(i);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_adapter, items);

        sNumeroPersonas.setAdapter(adapter);
        // Returning false lets the spinner still handle the touch and open after the keyboard is
        // hidden.
        sNumeroPersonas.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Getting instance for InputManager
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hiding keyboard
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        // The names array is one longer than the list to fit the prompt at index 0; with 3 sectors
        // it holds 4 entries.
        if(sectores != null && !sectores.isEmpty()) {
            String[] nombreSectores = new String[sectores.size() + 1];

            for (int i = 0; i < sectores.size() + 1; i++) {
                if (i == 0)
                    nombreSectores[i] = getString(R.string.Selecciona_una_actividad);
                else
                    nombreSectores[i] = sectores.get(i - 1).getDescSector();
            }
            ArrayAdapter<String> adapterSector = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_adapter, nombreSectores);
            sSectorEmpresa.setAdapter(adapterSector);
            sSectorEmpresa.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Getting instance for InputManager
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hiding keyboard
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return false;
                }
            });
        } else
            rlSectorEmpresa.setVisibility(View.GONE);

        dateFechaSolicitud = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // getCurrentFocus can return null here, so the catch keeps the stored date and
                // updated label even when the keyboard cannot be hidden.
                try {
                    calendarFechaSolicitud.set(Calendar.YEAR, year);
                    // DatePicker months are zero-based like Calendar.MONTH, so the value is stored
                    // as is.
                    calendarFechaSolicitud.set(Calendar.MONTH, monthOfYear);
                    calendarFechaSolicitud.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateLabel();

                    // Getting instance for InputManager
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hiding keyboard
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };

        etFechaSolicitud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog dpd = new DatePickerDialog(EmpresaContactarActivity.this, R.style.DialogTheme, dateFechaSolicitud,
                        calendarFechaSolicitud.get(Calendar.YEAR),
                        calendarFechaSolicitud.get(Calendar.MONTH),
                        calendarFechaSolicitud.get(Calendar.DAY_OF_MONTH));

                // The minimum is now, so days before today cannot be picked; today stays
                // selectable.
                dpd.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());

                dpd.show();
            }
        });

        btnEnviarSolicitud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromInputMethod(v.getWindowToken(), 0);

                boolean errorSending = false;

                // Checks run in a fixed order and each later one is skipped once errorSending is
                // true, so only the first failing message is shown.
                if(!sectores.isEmpty() && sSectorEmpresa.getSelectedItemPosition() == 0) {
                    tvErrorFormulario.setText(getString(R.string.Debes_elegir_una_actividad));
                    tvErrorFormulario.setVisibility(View.VISIBLE);
                    errorSending = true;
                }
                // Only length is checked: a name needs at least 5 characters.
                if (etNombreUsuario.getText().length() < 5 && !errorSending) {
                    tvErrorFormulario.setText(getString(R.string.Debes_escribir_tu_nombre_y_apellidos));
                    tvErrorFormulario.setVisibility(View.VISIBLE);
                    errorSending = true;
                }
                // Requires both a dot and an at sign anywhere in the text, in any order.
                if ((!etEmailUsuario.getText().toString().contains(".") || !etEmailUsuario.getText().toString().contains("@")) && !errorSending) {
                    tvErrorFormulario.setText(getString(R.string.El_formato_de_tu_email_es_incorrecto_comprueba_que_contenga_los_caracteres));
                    tvErrorFormulario.setVisibility(View.VISIBLE);
                    errorSending = true;
                }
                String[] partesEmail = etEmailUsuario.getText().toString().split("\\.");
                if ( partesEmail.length > 0 && !errorSending ) {
                    if (partesEmail[partesEmail.length - 1].length() < 2 && !errorSending) {
                        tvErrorFormulario.setText(getString(R.string.El_dominio_de_tu_email_es_incorrecto_Tiene_que_aparecer_un_punto_seguido_de_al_menos_dos_caracteres));
                        tvErrorFormulario.setVisibility(View.VISIBLE);
                        errorSending = true;
                    }
                }
                // Only the character count is checked, so any 9 characters pass.
                if (etTelefonoUsuario.getText().length() < 9 && !errorSending) {
                    tvErrorFormulario.setText(getString(R.string.El_telefono_debe_tener_nueve_caracteres));
                    tvErrorFormulario.setVisibility(View.VISIBLE);
                    errorSending = true;
                }
                // Prefilled comment text counts toward the 10 characters when the field was never
                // focused.
                if (etComentario.getText().length() < 10 && !errorSending) {
                    tvErrorFormulario.setText(getString(R.string.Tu_comentario_tiene_que_tener_como_mínimo_10_caracteres));
                    tvErrorFormulario.setVisibility(View.VISIBLE);
                    errorSending = true;
                }

                // Hides any earlier error before the send starts.
                if ( !errorSending ) {
                    tvErrorFormulario.setVisibility(View.GONE);

                    Contactar contactar = new Contactar();
                    contactar.setComentario(etComentario.getText().toString());
                    contactar.setEmail(etEmailUsuario.getText().toString());
                    // The date is not validated, so this may be an empty string when no date was
                    // picked.
                    contactar.setFecha(etFechaSolicitud.getText().toString());

                    // Position 0 was rejected above when sectors exist, so position - 1 is at
                    // least 0 here; position 2 picks sectores.get(1)'s child business id.
                    if(!sectores.isEmpty())
                        contactar.setIdEmpresa(sectores.get(sSectorEmpresa.getSelectedItemPosition() - 1).getId_empresa_hija());
                    else
                        contactar.setIdEmpresa(idEmpresa);

                    InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    try {
                        // getCurrentFocus may be null after the keyboard was already dismissed,
                        // hence the catch.
                        imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    contactar.setNombre(etNombreUsuario.getText().toString());
                    // Position is the people count because of how the list was built; an untouched
                    // spinner sends 0.
                    contactar.setNumPersonas(sNumeroPersonas.getSelectedItemPosition());
                    contactar.setTelefono(etTelefonoUsuario.getText().toString());
                    contactar.setListado(listado);

                    // The task gets the activity, the button and the progress bar as well as the
                    // data, so it can act on this screen's views while it runs; execute starts it
                    // asynchronously.
                    ContactarRunTask contactarRunTask = new ContactarRunTask(getApplicationContext(), contactar);
                    contactarRunTask.setEmpresaContactarActivity(EmpresaContactarActivity.this);
                    contactarRunTask.setBtnEnviarSolicitud(btnEnviarSolicitud);
                    contactarRunTask.setPbLoadingContactar(pbLoadingContactar);
                    contactarRunTask.execute();

                }
            }
        });

        // BufferType.SPANNABLE makes getText return a Spannable, which the cast on the next line
        // relies on.
        btnCondicionesLegales.setText(getString(R.string.condiciones_legales_1) + " " + getString(R.string.condiciones_legales) + " " + getString(R.string.condiciones_legales_2), TextView.BufferType.SPANNABLE);
        Spannable s = (Spannable)btnCondicionesLegales.getText();
        // Start skips the first text and its joining space; if that text has 10 characters and the
        // middle one 20, the span covers offsets 11 to 32, which includes the following space.
        int start = getString(R.string.condiciones_legales_1).length() + 1;
        int end = start + getString(R.string.condiciones_legales).length() + 1;
        s.setSpan(new ForegroundColorSpan(getApplicationContext().getResources().getColor(R.color.colorPrimary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Opens the help screen with a forward zoom animation, the reverse of the one used on
        // close.
        btnCondicionesLegales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ayudaIntent = new Intent(getApplicationContext(), AyudaActivity.class);
                ActivityOptions optionsAyuda = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.transition.zoom_in, R.transition.zoom_out);
                startActivity(ayudaIntent, optionsAyuda.toBundle());
            }
        });
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device language; day 5 of March becomes
     * "05-03-" followed by the four-digit year.
     */
    private void updateLabel() {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        etFechaSolicitud.setText(sdf.format(calendarFechaSolicitud.getTime()));
    }

    /**
     * Plays the same reverse zoom animation as the close buttons after the activity finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
    }
}
