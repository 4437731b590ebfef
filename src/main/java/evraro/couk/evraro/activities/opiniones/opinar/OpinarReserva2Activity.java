/*
 * Collects the second step of a booking review: a yes/no "would repeat" answer and three scores
 * for price, thrill and attention. These are sent, with the ids read from the launching intent, to
 * OpinarReservaFotosTask. Ids are read once in onCreate and the scores start at fixed defaults.
 * Checked-change listeners on each radio button overwrite the scores, and the continue button
 * reads whatever the fields hold at the moment it is tapped. The close icon, the layout around it
 * and the back key all finish the activity with the same right-slide transition.
 */
package evraro.couk.evraro.activities.opiniones.opinar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.opiniones.opinar.OpinarReservaFotosTask;

public class OpinarReserva2Activity extends Activity {

    /**
     * Log tag; it holds the same value as the tag in OpinarReservaActivity.
     */
    private static final String TAG = "evraro.log.opiResAct";

    /**
     * Public static handle to the most recently created instance, so any class can reach it; it is
     * set in every onCreate and is not cleared here.
     */
    public static OpinarReserva2Activity opinarReserva2Activity;

    private Button btnContinuarOpinion;
    private ProgressBar pbLoadingContinuar;

    private RadioButton rbSiRepetiria;
    private RadioButton rbNoRepetiria;

    private RadioButton rbMuyBuenoPrecio;
    private RadioButton rbBuenoPrecio;
    private RadioButton rbRegularPrecio;
    private RadioButton rbCaroPrecio;
    private RadioButton rbMuyCaroPrecio;

    private RadioButton rbMuyEmocionanteAdrenalina;
    private RadioButton rbEmocionanteAdrenalina;
    private RadioButton rbNormalAdrenalina;
    private RadioButton rbTranquiloAdrenalina;
    private RadioButton rbMuyTranquiloAdrenalina;

    private RadioButton rbMuyBuenaAtencion;
    private RadioButton rbBuenaAtencion;
    private RadioButton rbNormalAtencion;
    private RadioButton rbRegularAtencion;
    private RadioButton rbMalaAtencion;
    private RadioButton rbMuyMalaAtencion;

    private ImageView ivCloseGral;
    private RelativeLayout rlCloseGral;

    private Integer idUser;
    private Integer idEmpresa;
    private Integer idEmpresaOpinion;
    private Integer idReserva;
    /**
     * The scores are Integer fields because the anonymous listeners below assign to them. Price
     * and thrill range from 1 to 5, attention ranges from 0 to 5, and repetiria is 1 for yes and 0
     * for no.
     */
    private Integer puntuacionPrecio;
    private Integer puntuacionAdrenalina;
    private Integer puntuacionAtencion;
    private Integer repetiria;
    private Integer idPrecio;
    private Integer facebookUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opinar_reserva_2_layout);

        // Each getIntExtra call falls back to 0 when the intent lacks that key, so a missing id
        // reaches the task as 0 instead of failing here.
        this.idPrecio = getIntent().getIntExtra("idPrecio", 0);
        this.idEmpresaOpinion = getIntent().getIntExtra("idEmpresaOpinion", 0);
        this.idEmpresa = getIntent().getIntExtra("idEmpresa", 0);
        this.idReserva = getIntent().getIntExtra("idReserva", 0);
        this.idUser = getIntent().getIntExtra("idUser", 0);
        this.facebookUser = getIntent().getIntExtra("facebookUser", 0);

        // The listeners are attached after inflation and fire only on later changes. Until the
        // user taps a button, these defaults are what gets sent: top score for the three ratings
        // and 1 for repeat.
        this.puntuacionPrecio = new Integer(5);
        this.puntuacionAdrenalina = new Integer(5);
        this.puntuacionAtencion = new Integer(5);
        this.repetiria = new Integer(1);

        opinarReserva2Activity = this;

        btnContinuarOpinion = (Button) findViewById(R.id.btn_continuar_opinion);
        pbLoadingContinuar = (ProgressBar) findViewById(R.id.pb_loading_continuar);

        rbNoRepetiria = (RadioButton) findViewById(R.id.rb_no_repetiria);
        rbSiRepetiria = (RadioButton) findViewById(R.id.rb_si_repetiria);

        rbMuyBuenaAtencion = (RadioButton) findViewById(R.id.rb_muy_buena_atencion);
        rbBuenaAtencion = (RadioButton) findViewById(R.id.rb_buena_atencion);
        rbNormalAtencion = (RadioButton) findViewById(R.id.rb_normal_atencion);
        rbRegularAtencion = (RadioButton) findViewById(R.id.rb_regular_atencion);
        rbMalaAtencion = (RadioButton) findViewById(R.id.rb_mala_atencion);
        rbMuyMalaAtencion = (RadioButton) findViewById(R.id.rb_muy_mala_atencion);

        rbMuyEmocionanteAdrenalina = (RadioButton) findViewById(R.id.rb_muy_emocionante_adrenalina);
        rbEmocionanteAdrenalina = (RadioButton) findViewById(R.id.rb_emocionante_adrenalina);
        rbNormalAdrenalina = (RadioButton) findViewById(R.id.rb_normal_adrenalina);
        rbTranquiloAdrenalina = (RadioButton) findViewById(R.id.rb_tranquilo_adrenalina);
        rbMuyTranquiloAdrenalina = (RadioButton) findViewById(R.id.rb_muy_tranquilo_adrenalina);

        rbMuyBuenoPrecio = (RadioButton) findViewById(R.id.rb_muy_bueno_precio);
        rbBuenoPrecio = (RadioButton) findViewById(R.id.rb_bueno_precio);
        rbRegularPrecio = (RadioButton) findViewById(R.id.rb_regular_precio);
        rbCaroPrecio = (RadioButton) findViewById(R.id.rb_caro_precio);
        rbMuyCaroPrecio = (RadioButton) findViewById(R.id.rb_muy_caro_precio);

        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);

        // The icon and its wrapping layout both close the screen, so a tap on either area behaves
        // the same. overridePendingTransition runs right after finish() to replace the default
        // exit animation.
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

        // Each price listener writes its fixed score only when its button becomes checked (b
        // true). The unchecked callback of the previously selected button does nothing, so the
        // last button checked decides the value. For example, tapping rbCaroPrecio sets
        // puntuacionPrecio to 2.
        rbMuyBuenoPrecio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    puntuacionPrecio = 5;
                }
            }
        });

        rbBuenoPrecio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    puntuacionPrecio = 4;
                }
            }
        });

        rbRegularPrecio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    puntuacionPrecio = 3;
                }
            }
        });

        rbCaroPrecio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    puntuacionPrecio = 2;
                }
            }
        });

        rbMuyCaroPrecio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    puntuacionPrecio = 1;
                }
            }
        });

        // The thrill scale mirrors the price scale: 5 for the most exciting option down to 1 for
        // the calmest.
        rbMuyEmocionanteAdrenalina.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    puntuacionAdrenalina = 5;
                }
            }
        });

        rbEmocionanteAdrenalina.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    puntuacionAdrenalina = 4;
                }
            }
        });

        rbNormalAdrenalina.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    puntuacionAdrenalina = 3;
                }
            }
        });

        rbTranquiloAdrenalina.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    puntuacionAdrenalina = 2;
                }
            }
        });

        rbMuyTranquiloAdrenalina.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    puntuacionAdrenalina = 1;
                }
            }
        });

        // Attention has six buttons, so its scale runs from 5 down to 0, one step wider than price
        // and thrill. For example, rbMalaAtencion gives 1 and rbMuyMalaAtencion gives 0.
        rbMuyBuenaAtencion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    puntuacionAtencion = 5;
                }
            }
        });

        rbBuenaAtencion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    puntuacionAtencion = 4;
                }
            }
        });

        rbNormalAtencion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    puntuacionAtencion = 3;
                }
            }
        });

        rbRegularAtencion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    puntuacionAtencion = 2;
                }
            }
        });

        rbMalaAtencion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    puntuacionAtencion = 1;
                }
            }
        });

        rbMuyMalaAtencion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    puntuacionAtencion = 0;
                }
            }
        });

        // The repeat answer is stored as 0 for no and 1 for yes, and only the checked transition
        // writes it.
        rbNoRepetiria.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    repetiria = 0;
                }
            }
        });

        rbSiRepetiria.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    repetiria = 1;
                }
            }
        });

        // A new task is built on every tap from the field values at that moment. A rating changed
        // after one tap is therefore sent by the next tap's task.
        btnContinuarOpinion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor takes the ids first, then repetiria, attention, thrill and
                // price. That is the reverse of the order the score fields are declared in, so
                // check the order against the task's constructor when adding or moving a score.
                OpinarReservaFotosTask opinarReservaFotosTask = new OpinarReservaFotosTask(getApplicationContext(), idEmpresa, idReserva, idEmpresaOpinion, repetiria, puntuacionAtencion, puntuacionAdrenalina, puntuacionPrecio);
                // The remaining values and both views go in through setters, all before execute(),
                // so the task holds them before it starts.
                opinarReservaFotosTask.setIdPrecio(idPrecio);
                opinarReservaFotosTask.setIdUser(idUser);
                opinarReservaFotosTask.setFacebookUser(facebookUser);
                opinarReservaFotosTask.setBtnContinuarOpinion(btnContinuarOpinion);
                opinarReservaFotosTask.setPbLoadingContinuar(pbLoadingContinuar);
                opinarReservaFotosTask.execute();
            }
        });
    }

    /**
     * Back runs super.onBackPressed() first, then finish() and the same right-slide override used
     * by the close controls.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }
}
