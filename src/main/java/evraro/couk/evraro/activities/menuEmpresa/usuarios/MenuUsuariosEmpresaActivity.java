/*
 * Lists a company's authorized users and adds new ones. The list, its flag, the company id and the
 * name all arrive as intent extras and feed the adapter. Adding a user runs a three-step check on
 * the email and the permission switches and shows only the first failing message. When every check
 * passes, it hands the email, the three permissions as 1 or 0, the button and the progress bar to
 * MenuAddUsuariosEmpresaTask. Every close path finishes with the right-in/right-out transition.
 */
package evraro.couk.evraro.activities.menuEmpresa.usuarios;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.listview.menuEmpresa.usuarios.MenuUsuariosEmpresaAdapter;
import evraro.couk.evraro.async.menuEmpresa.usuarios.MenuAddUsuariosEmpresaTask;
import evraro.couk.evraro.classes.UsuarioEmpresa;

/**
 * Usuarios autorizados de la empresa: listado y alta de un usuario nuevo.
 */
public class MenuUsuariosEmpresaActivity extends Activity {

    private static final String TAG = "evraro.log.MenuUsusAct";
    public static MenuUsuariosEmpresaActivity menuUsuariosEmpresaActivity;

    private ListView lvUsuariosEmpresa;
    private TextView tvNombreEmpresa;
    private TextView tvSinUsuarios;
    private TextView tvInfoErrorUsuario;
    private EditText etMailUsuario;
    private Switch swPermisoCompleto;
    private Switch swPermisoSolicitudes;
    private Switch swPermisoReservas;
    private Button btnNuevoUsuarioEmpresa;
    private ProgressBar pbLoadingUsuario;
    private ImageView ivCloseGral;
    private RelativeLayout rlCloseGral;

    private MenuUsuariosEmpresaAdapter menuUsuariosEmpresaAdapter;
    private ArrayList<UsuarioEmpresa> usuariosEmpresa;
    private Integer hayUsuarios;
    private Integer idEmpresa;
    private String nombre;

    private Boolean error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_usuarios_empresa_layout);

        menuUsuariosEmpresaActivity = this;

        // Missing int extras default to 0. usuariosEmpresa is null when its extra is absent, and
        // it goes to the adapter as it is.
        hayUsuarios = getIntent().getIntExtra("hayUsuarios", 0);
        usuariosEmpresa = getIntent().getParcelableArrayListExtra("usuariosEmpresa");
        idEmpresa = getIntent().getIntExtra("idEmpresa", 0);
        nombre = getIntent().getStringExtra("nombre");

        lvUsuariosEmpresa = (ListView) findViewById(R.id.lv_usuarios_empresa);
        tvNombreEmpresa = (TextView) findViewById(R.id.tv_nombre_empresa);
        tvSinUsuarios = (TextView) findViewById(R.id.tv_sin_usuarios);
        tvInfoErrorUsuario = (TextView) findViewById(R.id.tv_info_error_usuario);
        etMailUsuario = (EditText) findViewById(R.id.et_mail_usuario);
        swPermisoCompleto = (Switch) findViewById(R.id.sw_permiso_completo);
        swPermisoSolicitudes = (Switch) findViewById(R.id.sw_permiso_solicitudes);
        swPermisoReservas = (Switch) findViewById(R.id.sw_permiso_reservas);
        btnNuevoUsuarioEmpresa = (Button) findViewById(R.id.btn_nuevo_usuario_empresa);
        pbLoadingUsuario = (ProgressBar) findViewById(R.id.pb_loading_usuario);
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

        tvNombreEmpresa.setText(nombre);

        // Integer.equals(1) compares values, so only a flag of exactly 1 hides the no-users
        // message; 0, 2 or any other value shows it.
        if (hayUsuarios.equals(1)) {
            tvSinUsuarios.setVisibility(View.GONE);
        } else {
            tvSinUsuarios.setVisibility(View.VISIBLE);
        }

        //el adaptador se crea siempre: MenuUsuariosEmpresaTask(remove) lo refresca tras borrar un usuario
        menuUsuariosEmpresaAdapter = new MenuUsuariosEmpresaAdapter(getApplicationContext(), usuariosEmpresa, idEmpresa);
        menuUsuariosEmpresaAdapter.setMenuUsuariosEmpresaActivity(this);
        menuUsuariosEmpresaAdapter.setNombre(nombre);
        lvUsuariosEmpresa.setAdapter(menuUsuariosEmpresaAdapter);

        //nuevo usuario
        btnNuevoUsuarioEmpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // error is reset on each click. Each later check runs only while error is still
                // false, so only the first failing message is displayed.
                error = false;
                String mail = etMailUsuario.getText().toString();

                // This only checks that both characters appear somewhere, so "ab.c@d" passes here
                // and is caught by the next check.
                if (!mail.contains("@") || !mail.contains(".")) {
                    error = true;
                    tvInfoErrorUsuario.setVisibility(View.VISIBLE);
                    tvInfoErrorUsuario.setText(getString(R.string.El_formato_de_tu_email_es_incorrecto_comprueba_que_contenga_los_caracteres));
                }
                if (!error) {
                    if (mail.lastIndexOf('.') < mail.indexOf('@') || mail.lastIndexOf('.') > mail.length() - 3) {
                        error = true;
                        tvInfoErrorUsuario.setVisibility(View.VISIBLE);
                        tvInfoErrorUsuario.setText(getString(R.string.El_dominio_de_tu_email_es_incorrecto_Tiene_que_aparecer_un_punto_seguido_de_al_menos_dos_caracteres));
                    }
                }
                if (!error) {
                    // At least one of the three switches must be on. The switches are independent,
                    // so any combination of them is accepted.
                    if (!swPermisoCompleto.isChecked() && !swPermisoSolicitudes.isChecked() && !swPermisoReservas.isChecked()) {
                        error = true;
                        tvInfoErrorUsuario.setVisibility(View.VISIBLE);
                        tvInfoErrorUsuario.setText(getString(R.string.Debes_seleccionar_al_menos_un_permiso));
                    }
                }

                if (!error) {
                    // A passing click hides any message left by an earlier failed attempt.
                    tvInfoErrorUsuario.setVisibility(View.GONE);

                    MenuAddUsuariosEmpresaTask menuAddUsuariosEmpresaTask = new MenuAddUsuariosEmpresaTask(getApplicationContext(), idEmpresa);
                    menuAddUsuariosEmpresaTask.setMail(mail);
                    // Each switch is sent as 1 when it is on and 0 when it is off.
                    menuAddUsuariosEmpresaTask.setCompleto(swPermisoCompleto.isChecked() ? 1 : 0);
                    menuAddUsuariosEmpresaTask.setSolicitudes(swPermisoSolicitudes.isChecked() ? 1 : 0);
                    menuAddUsuariosEmpresaTask.setReservas(swPermisoReservas.isChecked() ? 1 : 0);
                    // The task receives the button and the progress bar, and it was built with the
                    // application context rather than the activity.
                    menuAddUsuariosEmpresaTask.setBtnNuevoUsuarioEmpresa(btnNuevoUsuarioEmpresa);
                    menuAddUsuariosEmpresaTask.setPbLoadingUsuario(pbLoadingUsuario);
                    menuAddUsuariosEmpresaTask.execute();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back finishes the screen and plays the same right-in/right-out transition as the close
        // controls.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }
}
