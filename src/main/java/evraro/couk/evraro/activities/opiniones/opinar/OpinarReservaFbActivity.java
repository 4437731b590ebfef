/*
 * Shows the optional cashback message and lets the user either link Facebook or end the review
 * flow. Facebook login runs through a CallbackManager. The button starts the login, the result
 * comes back in onActivityResult and is forwarded to the manager, and the manager calls the
 * registered callback. On success, the user id and the Facebook user id go to the save task.
 * Finishing instead closes the earlier review screens through their static instance fields, then
 * closes this one.
 */
package evraro.couk.evraro.activities.opiniones.opinar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.opiniones.opinar.OpinarReservaSaveFbTask;
import evraro.couk.evraro.functions.Functions;

/**
 * Último paso de la opinión: muestra el mensaje de cashback y ofrece conectar con Facebook
 * (OpinarReservaSaveFbTask guarda el id de Facebook y cierra las pantallas de la opinión).
 */
public class OpinarReservaFbActivity extends Activity {

    private static final String TAG = "evraro.log.opiResFbAct";

    public static OpinarReservaFbActivity opinarReservaFbActivity;

    private TextView tvMsjCashback;

    private Button btnCompartirFacebook;
    private Button btnFinalizarOpinion;

    private ImageView ivCloseGral;
    private RelativeLayout rlCloseGral;

    private CallbackManager callbackManager;

    private Integer idUser;
    private Integer hayReserva;

    private String msjCashback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opinar_reserva_fb_layout);

        this.msjCashback = getIntent().getStringExtra("msjCashback");
        // Missing extras default to 0, so when hayReserva is absent the cashback message is
        // hidden.
        this.idUser = getIntent().getIntExtra("idUser", 0);
        this.hayReserva = getIntent().getIntExtra("hayReserva", 0);

        opinarReservaFbActivity = this;

        tvMsjCashback = (TextView) findViewById(R.id.tv_msj_cashback);
        btnCompartirFacebook = (Button) findViewById(R.id.btn_compartir_facebook);
        btnFinalizarOpinion = (Button) findViewById(R.id.btn_finalizar_opinion);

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

        // The message is rendered through Functions.printHtml and shown only when hayReserva is
        // exactly 1 and a message was passed. Otherwise the view is set to GONE and takes no space
        // in the layout.
        if (this.hayReserva.equals(1) && this.msjCashback != null) {
            tvMsjCashback.setText(Functions.printHtml(this.msjCashback));
        } else {
            tvMsjCashback.setVisibility(View.GONE);
        }

        callbackManager = CallbackManager.Factory.create();
        // The callback is registered on the shared LoginManager instance. It fires only when
        // onActivityResult forwards the login result to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only the Facebook user id from the access token is passed on, together with
                // idUser from the intent.
                OpinarReservaSaveFbTask opinarReservaSaveFbTask = new OpinarReservaSaveFbTask(getApplicationContext(), idUser, loginResult.getAccessToken().getUserId());
                opinarReservaSaveFbTask.execute();
            }

            @Override
            public void onCancel() {
                // Cancel and error are only logged, and the screen stays open so the user can try
                // again or finish.
                Log.v(TAG, "canceled");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.v(TAG, exception.toString());
            }
        });

        btnCompartirFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the public_profile permission is requested.
                LoginManager.getInstance().logInWithReadPermissions(OpinarReservaFbActivity.this, Arrays.asList("public_profile"));
            }
        });

        btnFinalizarOpinion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), getString(R.string.Gracias_por_opinar_sobre_tu_reserva_en_Evraro), Toast.LENGTH_LONG).show();
                // Each of these static fields must already hold its screen's instance. A null one
                // throws before the remaining finish calls run.
                OpinarReservaActivity.opinarReservaActivity.finish();
                OpinarReserva2Activity.opinarReserva2Activity.finish();
                OpinarReservaFotosActivity.opinarReservaFotosActivity.finish();
                finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook login result never reaches the registered
        // callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
