/*
 * Shows one UsuarioEmpresa record, passed in through the launching Intent, as three permission
 * switches, and sends the full permission set to the server with MenuChangeUsuariosEmpresaTask
 * each time a switch changes. The field contPermisos counts the switches that are on, so a change
 * that would leave none on is undone. A delete button asks for confirmation and then runs
 * MenuRemoveUsuariosEmpresaTask. The QR icon opens QRCodeScan, first asking for the camera
 * permission on API 23 and above. The close icon, the close area, the accept button and the back
 * key all finish the screen with the same slide animation.
 */
package evraro.couk.evraro.activities.menuEmpresa.usuarios;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.camera.QRCodeScan;
import evraro.couk.evraro.async.menuEmpresa.usuarios.MenuChangeUsuariosEmpresaTask;
import evraro.couk.evraro.async.menuEmpresa.usuarios.MenuRemoveUsuariosEmpresaTask;
import evraro.couk.evraro.classes.UsuarioEmpresa;
import evraro.couk.evraro.cookies.EvraroCookies;

public class MenuUsuarioShowEmpresaActivity extends Activity {

    private static final String TAG = "evraro.log.MenuUsuAct";
    private Button btnAceptarUsuario;
    private TextView tvMailUsuarioAutorizado;
    private TextView tvNombreEmpresa;
    private TextView tvInfoErrorUsuario;
    private Switch swPermisoCompleto;
    private Switch swPermisoReservas;
    private Switch swPermisoSolicitudes;

    private UsuarioEmpresa usuarioEmpresa;
    /**
     * Number of permission switches currently on, from 0 to 3; onCreate seeds it from the record's
     * flags before any listener exists, and each listener adds or subtracts one per toggle.
     */
    private Integer contPermisos = 0;
    private Button btnEliminarUsuarioAutorizado;
    private String nombre;
    private ImageView ivQrCode;
    private ImageView ivCloseGral;

    /**
     * Holds the most recently created instance; onCreate assigns it first, so code elsewhere can
     * reach the live screen through this static field.
     */
    public static MenuUsuarioShowEmpresaActivity menuUsuarioShowEmpresaActivity = null;
    private RelativeLayout rlCloseGral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_usuarios_show_layout);

        menuUsuarioShowEmpresaActivity = this;

        // The caller must put a "usuarioEmpresa" parcelable extra; the code below dereferences it
        // with no null check, and the "nombre" extra is only shown as text.
        usuarioEmpresa = getIntent().getParcelableExtra("usuarioEmpresa");
        nombre = getIntent().getStringExtra("nombre");

        btnEliminarUsuarioAutorizado = (Button) findViewById(R.id.btn_eliminar_usuario_autorizado);
        btnAceptarUsuario = (Button) findViewById(R.id.btn_aceptar_usuario);
        swPermisoCompleto = (Switch) findViewById(R.id.sw_permiso_completo);
        swPermisoSolicitudes = (Switch) findViewById(R.id.sw_permiso_solicitudes);
        swPermisoReservas = (Switch)findViewById(R.id.sw_permiso_reservas);
        tvMailUsuarioAutorizado = (TextView) findViewById(R.id.tv_mail_usuario_autorizado);
        tvInfoErrorUsuario = (TextView) findViewById(R.id.tv_info_error_usuario);
        tvNombreEmpresa = (TextView) findViewById(R.id.tv_nombre_empresa);
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code) ;
        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);


        // The close icon and the surrounding close area behave the same: finish, then play the
        // right-in/right-out transition.
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in,R.transition.right_out);
            }
        });
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in,R.transition.right_out);
            }
        });

        tvNombreEmpresa.setText(nombre);

        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permissions exist from API 23; the request uses code 1, which
                // onRequestPermissionsResult matches. Older versions grant the camera at install,
                // so the scanner starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The scanner is opened from onRequestPermissionsResult once the camera is granted
                    requestPermissions(new String[]{"android.permission.CAMERA"}, 1);
                } else {
                    Intent intent = new Intent(getApplicationContext(), QRCodeScan.class);
                    startActivity(intent);
                }
            }
        });


        // Each flag is compared with equals(1), so the getters must return non-null values.
        // Example: completo=1, reservas=0, solicitudes=1 leaves the first and last switches
        // checked in colorPrimary and contPermisos at 2.
        tvMailUsuarioAutorizado.setText(usuarioEmpresa.getMail());
        if (usuarioEmpresa.getCompleto().equals(1)) {
            swPermisoCompleto.setChecked(true);
            swPermisoCompleto.setTextColor(getResources().getColor(R.color.colorPrimary));
            contPermisos++;
        } else {
            swPermisoCompleto.setChecked(false);
            swPermisoCompleto.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        if (usuarioEmpresa.getReservas().equals(1)) {
            swPermisoReservas.setChecked(true);
            swPermisoReservas.setTextColor(getResources().getColor(R.color.colorPrimary));
            contPermisos++;
        } else {
            swPermisoReservas.setChecked(false);
            swPermisoReservas.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        if (usuarioEmpresa.getSolicitudes().equals(1)) {
            swPermisoSolicitudes.setChecked(true);
            swPermisoSolicitudes.setTextColor(getResources().getColor(R.color.colorPrimary));
            contPermisos++;
        } else {
            swPermisoSolicitudes.setChecked(false);
            swPermisoSolicitudes.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // The listeners are attached only after the initial setChecked calls above. Attaching them
        // earlier would make the seeding fire them, double the counter and send server updates on
        // open.
        swPermisoCompleto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    usuarioEmpresa.setCompleto(1);
                    swPermisoCompleto.setTextColor(getResources().getColor(R.color.colorPrimary));
                    contPermisos++;
                } else {
                    usuarioEmpresa.setCompleto(0);
                    swPermisoCompleto.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    contPermisos--;
                }
                // Example: only completo is on (count 1) and the user turns it off, so the count
                // drops to 0. The else branch calls setChecked(true), which re-enters this
                // listener, sets completo back to 1, raises the count to 1 and sends the restored
                // values. Control then returns here, and the error text is made visible again
                // after the nested call hid it.
                if (contPermisos > 0) {
                    // Every task carries all three flags read from usuarioEmpresa, not just the
                    // one that changed, so the server gets the whole current set.
                    MenuChangeUsuariosEmpresaTask menuRegisterUsuariosEmpresaTask = new
                            MenuChangeUsuariosEmpresaTask(getApplicationContext(), usuarioEmpresa.getIdEmpresa(), usuarioEmpresa.getIdUsuario());
                    menuRegisterUsuariosEmpresaTask.setCompleto(usuarioEmpresa.getCompleto());
                    menuRegisterUsuariosEmpresaTask.setSolicitudes(usuarioEmpresa.getSolicitudes());
                    menuRegisterUsuariosEmpresaTask.setReservas(usuarioEmpresa.getReservas());
                    menuRegisterUsuariosEmpresaTask.execute();
                    // Clears any earlier at-least-one-permission message once a valid change has
                    // been sent.
                    tvInfoErrorUsuario.setVisibility(View.GONE);
                } else {
                    // Re-checking fires this listener again, which restores the counter
                    swPermisoCompleto.setChecked(!isChecked);
                    // The switch is back on at this point, so it gets the checked colour.
                    swPermisoCompleto.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tvInfoErrorUsuario.setText(getString(R.string.Debes_seleccionar_al_menos_un_permiso));
                    tvInfoErrorUsuario.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same counter and revert logic as the completo switch, applied to the reservas flag.
        swPermisoReservas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    usuarioEmpresa.setReservas(1);
                    swPermisoReservas.setTextColor(getResources().getColor(R.color.colorPrimary));
                    contPermisos++;
                } else {
                    usuarioEmpresa.setReservas(0);
                    swPermisoReservas.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    contPermisos--;
                }
                // Example: reservas and solicitudes are on (count 2) and reservas is turned off.
                // The count becomes 1, so the task is sent with reservas=0.
                if (contPermisos > 0) {

                    MenuChangeUsuariosEmpresaTask menuRegisterUsuariosEmpresaTask = new
                            MenuChangeUsuariosEmpresaTask(getApplicationContext(), usuarioEmpresa.getIdEmpresa(), usuarioEmpresa.getIdUsuario());
                    menuRegisterUsuariosEmpresaTask.setCompleto(usuarioEmpresa.getCompleto());
                    menuRegisterUsuariosEmpresaTask.setSolicitudes(usuarioEmpresa.getSolicitudes());
                    menuRegisterUsuariosEmpresaTask.setReservas(usuarioEmpresa.getReservas());
                    menuRegisterUsuariosEmpresaTask.execute();
                    tvInfoErrorUsuario.setVisibility(View.GONE);
                } else {
                    // Re-checking fires this listener again, which restores the counter
                    swPermisoReservas.setChecked(!isChecked);
                    swPermisoReservas.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tvInfoErrorUsuario.setText(getString(R.string.Debes_seleccionar_al_menos_un_permiso));
                    tvInfoErrorUsuario.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same counter and revert logic as the completo switch, applied to the solicitudes flag.
        swPermisoSolicitudes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    usuarioEmpresa.setSolicitudes(1);
                    swPermisoSolicitudes.setTextColor(getResources().getColor(R.color.colorPrimary));
                    contPermisos++;
                } else {
                    usuarioEmpresa.setSolicitudes(0);
                    swPermisoSolicitudes.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    contPermisos--;
                }
                // The counter is shared by all three listeners, so whichever switch is turned off
                // last is the one that gets reverted.
                if (contPermisos > 0) {

                    MenuChangeUsuariosEmpresaTask menuRegisterUsuariosEmpresaTask = new
                            MenuChangeUsuariosEmpresaTask(getApplicationContext(), usuarioEmpresa.getIdEmpresa(), usuarioEmpresa.getIdUsuario());
                    menuRegisterUsuariosEmpresaTask.setCompleto(usuarioEmpresa.getCompleto());
                    menuRegisterUsuariosEmpresaTask.setSolicitudes(usuarioEmpresa.getSolicitudes());
                    menuRegisterUsuariosEmpresaTask.setReservas(usuarioEmpresa.getReservas());
                    menuRegisterUsuariosEmpresaTask.execute();
                    tvInfoErrorUsuario.setVisibility(View.GONE);
                } else {
                    // Re-checking fires this listener again, which restores the counter
                    swPermisoSolicitudes.setChecked(!isChecked);
                    swPermisoSolicitudes.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tvInfoErrorUsuario.setText(getString(R.string.Debes_seleccionar_al_menos_un_permiso));
                    tvInfoErrorUsuario.setVisibility(View.VISIBLE);
                }
            }
        });

        // EvraroCookies is filled from the application context before it is read. When
        // getIdUserEmpresa returns a non-empty value, the delete button is hidden.
        EvraroCookies evraroCookies = new EvraroCookies();
        evraroCookies.setValues(getApplicationContext());
        if (!evraroCookies.getIdUserEmpresa().equals("")) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE, so the other views
            // stay where they are.
            btnEliminarUsuarioAutorizado.setVisibility(View.INVISIBLE);
        }

        // Accepting only closes the screen, because every permission change has already been sent
        // when its switch was toggled.
        btnAceptarUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in,R.transition.right_out);
            }
        });

        btnEliminarUsuarioAutorizado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The builder gets the activity rather than the application context, because a
                // dialog needs a window token from an activity.
                AlertDialog.Builder alert = new AlertDialog.Builder(MenuUsuarioShowEmpresaActivity.this);
                alert.setTitle(getString(R.string.Eliminar_este_usuario));
                alert.setIcon(getDrawable(R.drawable.ic_warning_blue_24dp));
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The removal task receives only the user id from usuarioEmpresa. The
                        // activity itself is not finished or refreshed in this handler.
                        MenuRemoveUsuariosEmpresaTask menuRemoveUsuariosEmpresaTask = new MenuRemoveUsuariosEmpresaTask(MenuUsuarioShowEmpresaActivity.this.getApplicationContext(), usuarioEmpresa.getIdUsuario());
                        menuRemoveUsuariosEmpresaTask.execute();
                    }
                });
                // The cancel handler is empty; the dialog closes itself when either button is
                // pressed.
                alert.setNegativeButton(getString(R.string.Cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                alert.create().show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only request code 1, the camera request from the QR icon, is handled; any other code is
        // ignored.
        switch (requestCode) {
            case 1: {
                Log.v(TAG, "click en la camara");
                // An empty grantResults array means the request was interrupted. A denial also
                // falls through, leaving the screen unchanged with no message.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, QRCodeScan.class);
                    startActivity(intent);
                }
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. The extra finish call has no further
        // effect, and overridePendingTransition applies the same slide animation as the other
        // close paths.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.right_in,R.transition.right_out);
    }
}
