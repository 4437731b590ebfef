/*
 * Collects the first step of a booking review: a written comment of at least 120 characters and an
 * overall score from 0 to 5. It then starts OpinarReserva2Task with the ids read from the
 * launching intent. A TextWatcher keeps a live count of the characters still needed and swaps that
 * text for a check icon once the minimum is reached. The radio listeners keep the score field
 * current. The continue button checks the length again on its own before creating the task, and
 * the close controls and the back key finish with a right-slide transition.
 */
package evraro.couk.evraro.activities.opiniones.opinar;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.opiniones.opinar.OpinarReserva2Task;

public class OpinarReservaActivity extends Activity {

    private static final String TAG = "evraro.log.opiResAct";

    /**
     * Public static handle to the latest instance, reassigned on each onCreate.
     */
    public static OpinarReservaActivity opinarReservaActivity;

    private EditText etComentarioOpinion;
    private TextView tvFaltanCaracteres;
    private TextView tvTituloOpinion;

    private Button btnContinuarOpinion;
    private ProgressBar pbLoadingContinuar;

    private RadioButton rbMuyBuena;
    private RadioButton rbBuena;
    private RadioButton rbNormal;
    private RadioButton rbRegular;
    private RadioButton rbMala;
    private RadioButton rbMuyMala;

    private RadioGroup rgPuntuacionOpinion;

    private ImageView ivCloseGral;
    private RelativeLayout rlCloseGral;

    private Integer idUser;
    private Integer idEmpresa;
    private Integer idReserva;
    private Integer idPrecio;
    /**
     * puntuacion is the selected score. totalEscrito is the comment length at the last text
     * change. totalCaracteres is how many characters are still missing from the 120 minimum, and
     * it goes negative once the comment is longer than that.
     */
    private Integer puntuacion;
    private Integer totalEscrito;
    private Integer totalCaracteres;

    private String tituloPrecio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opinar_reserva_layout);

        this.idPrecio = getIntent().getIntExtra("idPrecio", 0);
        // tituloPrecio is null if the extra is absent, and string concatenation in the title then
        // shows the word "null".
        this.tituloPrecio = getIntent().getStringExtra("tituloPrecio");
        this.idEmpresa = getIntent().getIntExtra("idEmpresa", 0);
        this.idReserva = getIntent().getIntExtra("idReserva", 0);
        this.idUser = getIntent().getIntExtra("idUser", 0);

        // The score defaults to 5 until a radio button is checked, because the listeners are
        // attached later and do not fire for the initial state.
        this.puntuacion = new Integer(5);

        opinarReservaActivity = this;

        btnContinuarOpinion = (Button) findViewById(R.id.btn_continuar_opinion);
        pbLoadingContinuar = (ProgressBar) findViewById(R.id.pb_loading_continuar);

        etComentarioOpinion = (EditText) findViewById(R.id.et_comentario_opinion);
        tvFaltanCaracteres = (TextView) findViewById(R.id.tv_faltan_caracteres);

        rbMuyBuena = (RadioButton) findViewById(R.id.rb_muy_buena);
        rbBuena = (RadioButton) findViewById(R.id.rb_buena);
        rbNormal = (RadioButton) findViewById(R.id.rb_normal);
        rbRegular = (RadioButton) findViewById(R.id.rb_regular);
        rbMala = (RadioButton) findViewById(R.id.rb_mala);
        rbMuyMala = (RadioButton) findViewById(R.id.rb_muy_mala);

        rgPuntuacionOpinion = (RadioGroup) findViewById(R.id.rg_puntuacion_opinion);

        tvTituloOpinion = (TextView) findViewById(R.id.tv_titulo_opinion);

        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);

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

        tvTituloOpinion.setText(getString(R.string.Opina_sobre) + " " + this.tituloPrecio);

        // The counter starts with 120 missing and 0 written, matching the empty field. The same
        // 120 appears again as a literal in the continue check.
        this.totalCaracteres = new Integer(120);
        this.totalEscrito = new Integer(0);

        this.tvFaltanCaracteres.setText(getString(R.string.Faltan) + " " + this.totalCaracteres + " " + getString(R.string.caracteres));

        etComentarioOpinion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The remaining count is adjusted by the change in length rather than recomputed.
                // For example, starting from empty, typing "hola" (length 4) gives 120 - 4 = 116.
                // Deleting one character then gives 4 > 3, so the count becomes 116 + 1 = 117. In
                // effect it tracks 120 minus the current length.
                if (totalEscrito > etComentarioOpinion.getText().toString().length()) {
                    totalCaracteres = totalCaracteres + (totalEscrito - etComentarioOpinion.getText().toString().length());
                } else {
                    totalCaracteres = totalCaracteres - (etComentarioOpinion.getText().toString().length() - totalEscrito);
                }

                // Records the current length so the next change can be measured against it.
                totalEscrito = etComentarioOpinion.getText().toString().length();

                // At 0 or below (120 or more characters), the text is cleared and a green check is
                // shown on the right. Otherwise the count is shown and the icon is removed, so
                // deleting back under 120 brings the text back.
                if(totalCaracteres <= 0) {
                    tvFaltanCaracteres.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_done_green_24dp, 0);
                    tvFaltanCaracteres.setText("");
                } else {
                    tvFaltanCaracteres.setText(getString(R.string.Faltan) + " " + String.valueOf(totalCaracteres)  + " " + getString(R.string.caracteres));
                    tvFaltanCaracteres.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The scores run from 0 for rbMuyMala up to 5 for rbMuyBuena. Each listener writes only on
        // the checked transition, so the last button checked wins.
        rbMuyMala.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    puntuacion = 0;
                }
            }
        });

        rbMala.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    puntuacion = 1;
                }
            }
        });

        rbRegular.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    puntuacion = 2;
                }
            }
        });

        rbNormal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    puntuacion = 3;
                }
            }
        });

        rbBuena.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    puntuacion = 4;
                }
            }
        });

        rbMuyBuena.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    puntuacion = 5;
                }
            }
        });

        btnContinuarOpinion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean error = false;

                // The check reads the text length directly, not totalCaracteres. Under 120
                // characters it shows a long toast and no task is started.
                if(etComentarioOpinion.getText().toString().length() < 120) {
                    error = true;
                    Toast.makeText(getApplicationContext(), getString(R.string.Tu_comentario_tiene_que_tener_como_mínimo_120_caracteres), Toast.LENGTH_LONG).show();
                }

                // A valid tap builds a new task from the current comment and score. The ids and
                // views go in through setters before execute().
                if(!error) {
                    OpinarReserva2Task opinarReserva2Task = new OpinarReserva2Task(getApplicationContext(), idEmpresa, idReserva, etComentarioOpinion.getText().toString(), puntuacion);
                    opinarReserva2Task.setIdPrecio(idPrecio);
                    opinarReserva2Task.setIdUser(idUser);
                    opinarReserva2Task.setBtnContinuarOpinion(btnContinuarOpinion);
                    opinarReserva2Task.setPbLoadingContinuar(pbLoadingContinuar);
                    opinarReserva2Task.execute();
                }
            }
        });
    }

    /**
     * Back runs super.onBackPressed(), then finish() and the same right-slide override used by the
     * close controls.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }
}
