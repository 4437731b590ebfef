/*
 * Shows the access options screen. Either close control finishes the activity, and each of the
 * three buttons opens its own login or registration screen with the extra log_interno set to "1".
 * The running instance is exposed through the static registroOpciones field.
 */
package evraro.couk.evraro.activities.acceso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.acceso.empresa.LoginEmpresa;
import evraro.couk.evraro.activities.acceso.usuario.LoginUsuario;
import evraro.couk.evraro.activities.acceso.usuario.RegistroUsuario;

/**
 * Opciones de acceso: login o registro de cliente y login de empresa.
 */
public class RegistroOpciones extends Activity {

    private static final String TAG = "evraro.log.RegOpc";
    public static RegistroOpciones registroOpciones;

    private Button btnLoginUsuario;
    private Button btnRegistroUsuario;
    private Button btnLoginEmpresa;
    private ImageView ivCloseGral;
    private RelativeLayout rlCloseGral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registro_opciones_layout);
        // This field is overwritten on each onCreate and never cleared here, so it holds the most
        // recent instance even after finish.
        registroOpciones = this;

        btnLoginUsuario = (Button) findViewById(R.id.btn_login_usuario);
        btnRegistroUsuario = (Button) findViewById(R.id.btn_registro_usuario);
        btnLoginEmpresa = (Button) findViewById(R.id.btn_login_empresa);
        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);

        // Both the icon and its surrounding layout only finish the screen, without starting
        // anything else.
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //log_interno=1: su botón "volver" cierra la pantalla y vuelve aquí
        btnLoginUsuario.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(RegistroOpciones.this, LoginUsuario.class);
                Bundle bundle = new Bundle();
                bundle.putString("log_interno", "1");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Registration and company login get the same log_interno extra as the client login above.
        btnRegistroUsuario.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(RegistroOpciones.this, RegistroUsuario.class);
                Bundle bundle = new Bundle();
                bundle.putString("log_interno", "1");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        btnLoginEmpresa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(RegistroOpciones.this, LoginEmpresa.class);
                Bundle bundle = new Bundle();
                bundle.putString("log_interno", "1");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

}
