/*
 * Lets a signed-in company user change their password. Three fields hold the current, new and
 * repeated password; they are checked locally, then a background task is started with the company
 * and user ids read from stored cookies. Each field shows an eye button only while it holds text,
 * and that button switches the field between masked and visible input. The close icon, its
 * surrounding layout and the back key all finish the screen with the same zoom-back transition. A
 * QR icon opens the scanner, asking for camera permission first on API 23 and later, and the icon
 * is hidden for company users who lack both permissions.
 */
package evraro.couk.evraro.activities.menuEmpresa.usuarios;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.camera.QRCodeScan;
import evraro.couk.evraro.async.menuEmpresa.usuarios.MenuUsuariosPasswordEmpresaTask;
import evraro.couk.evraro.cookies.EvraroCookies;

public class MenuUsuariosPasswordEmpresaActivity extends Activity {

    private static final String TAG = "evraro.log.MUsuPassAct";
    /**
     * Assigned to the current instance in onCreate, so it points to the most recently created
     * screen of this type.
     */
    public static MenuUsuariosPasswordEmpresaActivity menuUsuariosPasswordEmpresaActivity;
    private EditText etContrasenaActual, etContrasenaNueva, etRepetirContrasena;
    private Button btnGuardarCambios;
    private Button btnShowPassRepetir, btnShowPassNueva, btnShowPassActual;
    private TextView tvErrorContrasena;
    /**
     * Loaded in onCreate from the application context; it supplies the company id, the user id and
     * the permission values used for QR visibility and for the save request.
     */
    private EvraroCookies evraroCookies;

    //Layout
    private ImageView ivQrCode, ivCloseGral;
    private RelativeLayout rlCloseGral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_usuarios_pass_layout);
        menuUsuariosPasswordEmpresaActivity = this;

        btnGuardarCambios = (Button) findViewById(R.id.btn_guardar_cambios);

        btnShowPassRepetir = (Button) findViewById(R.id.btn_showPass_repetir);
        btnShowPassNueva = (Button) findViewById(R.id.btn_showPass_nueva);
        btnShowPassActual = (Button) findViewById(R.id.btn_showPass_actual);

        etRepetirContrasena = (EditText) findViewById(R.id.et_repetir_contrasena);
        etContrasenaNueva = (EditText) findViewById(R.id.et_contrasena_nueva);
        etContrasenaActual = (EditText) findViewById(R.id.et_contrasena_actual);

        tvErrorContrasena = (TextView) findViewById(R.id.tv_error_contrasena);

        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);

        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);
        // The icon and its enclosing layout both close the screen, so a tap anywhere in the larger
        // area works.
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);

            }
        });
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);

            }
        });

        evraroCookies = new EvraroCookies();
        // setValues must run before any getter below, because the permission check and the save
        // click both read from this object.
        evraroCookies.setValues(getApplicationContext());

        // The icon is hidden only when a company user id is present and both the full and the
        // booking permission values are 0; a user with either permission, or with an empty company
        // user id, keeps it.
        if(!evraroCookies.getIdUserEmpresa().equals("") && evraroCookies.getPermisoCompleto().equals(0) && evraroCookies.getPermisoReservas().equals(0)) {
            ivQrCode.setVisibility(View.GONE);
        }
        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 the camera permission is requested at runtime with request code 1,
                // and the scanner is then opened from onRequestPermissionsResult; older versions
                // grant it at install, so the scanner starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    Intent i = new Intent(getApplicationContext(), QRCodeScan.class);
                    startActivity(i);
                }
            }
        });
        etContrasenaActual.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Reads the field's current text rather than the callback arguments; deleting the
                // last character hides the eye button, and typing one shows it again.
                if(etContrasenaActual.getText().length()>0){
                    btnShowPassActual.setVisibility(View.VISIBLE);
                }else {
                    btnShowPassActual.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        etContrasenaNueva.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Same rule as the current-password field, applied to the new password and its own
                // eye button.
                if(etContrasenaNueva.getText().length()>0){
                    btnShowPassNueva.setVisibility(View.VISIBLE);
                }else {
                    btnShowPassNueva.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        etRepetirContrasena.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Same rule again for the repeat field, so each eye button follows only its own
                // field.
                if(etRepetirContrasena.getText().length()>0){
                    btnShowPassRepetir.setVisibility(View.VISIBLE);
                }else {
                    btnShowPassRepetir.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        btnShowPassActual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 144 is the value of TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, which the else branch
                // sets. This check therefore finds a field currently shown in clear text and masks
                // it again, showing the open-eye icon. Any other input type, including the initial
                // one, switches the field to visible and shows the closed-eye icon.
                if(etContrasenaActual.getInputType() == 144){
                    btnShowPassActual.setBackgroundResource(R.drawable.ic_eye_open);
                    etContrasenaActual.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else {
                    btnShowPassActual.setBackgroundResource(R.drawable.ic_eye_closed);
                    etContrasenaActual.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });
        btnShowPassNueva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(etContrasenaNueva.getInputType() == 144){
                    btnShowPassNueva.setBackgroundResource(R.drawable.ic_eye_open);
                    etContrasenaNueva.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else {
                    btnShowPassNueva.setBackgroundResource(R.drawable.ic_eye_closed);
                    etContrasenaNueva.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });
        btnShowPassRepetir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(etRepetirContrasena.getInputType() == 144){
                    btnShowPassRepetir.setBackgroundResource(R.drawable.ic_eye_open);
                    etRepetirContrasena.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else {
                    btnShowPassRepetir.setBackgroundResource(R.drawable.ic_eye_closed);
                    etRepetirContrasena.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });
        btnGuardarCambios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, and each later one is skipped once error is set, so the
                // label shows only the first rule that fails.
                boolean error = false;

                if (etContrasenaActual.getText().toString().equals("")) {
                    tvErrorContrasena.setText(getString(R.string.Introduce_tu_contrasena_actual));
                    tvErrorContrasena.setText(getString(R.string.Introduce_tu_contrasena_actual));
                    tvErrorContrasena.setVisibility(View.VISIBLE);
                    error = true;
                }
                // The pattern accepts 6 to 15 characters made only of letters and digits, and its
                // two lookaheads reject input that is all digits or all letters. For example,
                // "abc123" passes, "abcdef" and "123456" fail, and "ab1" fails on length.
                if (!error && (!Pattern.matches("(?!^[0-9]*$)(?!^[a-zA-Z]*$)^([a-zA-Z0-9]{6,15})$", etContrasenaNueva.getText().toString()) || etContrasenaNueva.getText().toString().length() < 6)) {
                    tvErrorContrasena.setText(getString(R.string.La_contraseña_tiene_que_tener_entre_6_y_10_caracteres_por_lo_menos_un_digito_y_un_alfanumérico_y_no_puede_contener_caracteres_especiales));
                    tvErrorContrasena.setVisibility(View.VISIBLE);
                    error = true;
                }
                // This comparison runs only after the new password has passed the pattern, so a
                // mismatch message never hides a format problem.
                if (!error && !etContrasenaNueva.getText().toString().equals(etRepetirContrasena.getText().toString())) {
                    tvErrorContrasena.setText(getString(R.string.La_confirmación_de_la_contraseña_no_coincide_con_la_contraseña));
                    tvErrorContrasena.setVisibility(View.VISIBLE);
                    error = true;
                }

                // The error label is not cleared when every check passes; it is handed to the task
                // instead.
                if (!error) {
                    // Both cookie ids are parsed with Integer.parseInt, so they must be numeric
                    // strings, or the click throws NumberFormatException.
                    MenuUsuariosPasswordEmpresaTask menuUsuariosPasswordEmpresaTask = new MenuUsuariosPasswordEmpresaTask(getApplicationContext(), Integer.parseInt(evraroCookies.getId_empresa()), Integer.parseInt(evraroCookies.getIdUserEmpresa()));
                    menuUsuariosPasswordEmpresaTask.setOldPassword(etContrasenaActual.getText().toString());
                    menuUsuariosPasswordEmpresaTask.setPassword(etContrasenaNueva.getText().toString());
                    menuUsuariosPasswordEmpresaTask.setTvErrorContrasena(tvErrorContrasena);
                    menuUsuariosPasswordEmpresaTask.execute();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the request code 1 used by the QR icon. A denied or cancelled request starts
            // nothing and leaves the user on this screen.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(this, QRCodeScan.class);
                    startActivity(i);
                }
                return;
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Applies the same zoom-back transition as the close controls instead of the default
        // animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);

    }
}
