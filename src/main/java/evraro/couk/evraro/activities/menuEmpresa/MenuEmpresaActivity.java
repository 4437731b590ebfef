/*
 * Builds the company-side menu screen: it reads counts and flags from the launching Intent, then
 * shows or hides options based on those values and on permissions stored in EvraroCookies. Most
 * options are wired to a background task or another screen. Most option handlers reload
 * EvraroCookies on each click and start their task only when the stored company id is non-empty,
 * passing the parsed id and the company name. Linking accounts goes through the Facebook
 * LoginButton. Its result reaches the registered callback only because onActivityResult forwards
 * it to the CallbackManager. A Graph "me" request then supplies the email and id for
 * MenuVincularCuentaFBTask. The QR option requests the camera permission on API 23 and above, and
 * opens the scanner from onRequestPermissionsResult under request code 1.
 */
package evraro.couk.evraro.activities.menuEmpresa;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.camera.QRCodeScan;
import evraro.couk.evraro.activities.menuEmpresa.usuarios.MenuUsuariosPasswordEmpresaActivity;
import evraro.couk.evraro.async.menuEmpresa.calendarios.MenuListaPreciosTask;
import evraro.couk.evraro.async.menuEmpresa.contratos.MenuContratosEmpresaTask;
import evraro.couk.evraro.async.menuEmpresa.datos.MenuDatosEmpresaTask;
import evraro.couk.evraro.async.menuEmpresa.facebook.MenuVincularCuentaFBTask;
import evraro.couk.evraro.async.menuEmpresa.notificaciones.MenuPreferenciasNotificacionesTask;
import evraro.couk.evraro.async.menuEmpresa.opiniones.MenuOpinionesEmpresaTask;
import evraro.couk.evraro.async.menuEmpresa.preguntas.MenuPreguntasEmpresaTask;
import evraro.couk.evraro.async.menuEmpresa.relacionadas.MenuEmpresasRelacionadasTask;
import evraro.couk.evraro.async.menuEmpresa.reservas.MenuReservasEmpresaTask;
import evraro.couk.evraro.async.menuEmpresa.solicitudes.MenuSolicitudesEmpresaTask;
import evraro.couk.evraro.async.menuEmpresa.usuarios.MenuUsuariosEmpresaTask;
import evraro.couk.evraro.classes.UsuarioEmpresa;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;

public class MenuEmpresaActivity extends Activity {
    /**
     * Log tag for the Facebook callbacks below, except the raw Graph response, which is logged
     * under a separate tag.
     */
    private static final String TAG = "evraro.log.MEmpAct";

    private TextView tvCerrarSesionEmpresa;
    private TextView tvUsuariosEmpresa;
    private TextView tvReservasEmpresa;
    private TextView tvEmpresasRelacionadas;
    private TextView tvCambiarContrasena;
    private TextView tvVincularCuentas;
    private TextView tvCalendarios;
    private TextView tvOpiniones;
    private TextView tvPreguntas;
    private TextView tvPreferenciasNotificaciones;
    private TextView tvBubbleReservas;
    private TextView tvBubbleSolicitudes;
    private TextView tvDatosEmpresa;
    private TextView tvContratosEmpresa;
    private TextView tvNombreEmpresa;
    private TextView tvSolicitudesEmpresa;
    private ImageView ivQrCode;
    private ImageView ivCloseGral;

    private RelativeLayout rlCloseGral;
    /**
     * Flags and counters read once from the Intent in onCreate; missing extras default to 0, so
     * absent counts hide the bubbles and a missing hayUsuario hides the password option.
     */
    private Integer hayUsuario;
    private Integer reservas;
    private Integer solicitudes;
    private Integer relacionadas;
    /**
     * Used only by the related-companies option; every other option takes the company id from the
     * cookies instead.
     */
    private Integer idEmpresa;

    private LinearLayout llPermisosCompleto;

    private EvraroCookies evraroCookies;

    /**
     * Filled from the Graph response just before being handed to the account-linking task.
     */
    private String email;
    private String idFb;
    private String name;

    private UsuarioEmpresa usuarioEmpresa;

    /**
     * Public static handle to the most recently created instance, assigned at the start of
     * onCreate.
     */
    public static MenuEmpresaActivity menuEmpresaActivity;

    private LoginButton fbLoginButton;
    /**
     * Receives the activity results forwarded from onActivityResult so the LoginButton callback
     * can fire.
     */
    private CallbackManager callbackManager;

    /**
     * Company name from the Intent, shown in the header and passed to each option task through
     * setNombre.
     */
    private String nombre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before setContentView because the layout inflates a Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.empresa_menu_layout);

        menuEmpresaActivity = this;

        Intent intent = getIntent();

        hayUsuario = intent.getIntExtra("hayUsuario", 0);

        // Only dereferenced when hayUsuario is 1, to read that user's individual permissions.
        usuarioEmpresa = getIntent().getParcelableExtra("usuarioEmpresa");

        idEmpresa = getIntent().getIntExtra("idEmpresa", 0);

        reservas = getIntent().getIntExtra("reservas", 0);

        solicitudes = getIntent().getIntExtra("solicitudes", 0);

        relacionadas = getIntent().getIntExtra("relacionadas", 0);

        nombre = getIntent().getStringExtra("nombre");

        tvUsuariosEmpresa = (TextView) findViewById(R.id.tv_usuarios_empresa);
        fbLoginButton = (LoginButton) findViewById(R.id.fb_login_button);
        tvCerrarSesionEmpresa = (TextView) findViewById(R.id.tv_cerrar_sesion_empresa);
        tvEmpresasRelacionadas = (TextView) findViewById(R.id.tv_empresas_relacionadas);
        tvCambiarContrasena = (TextView) findViewById(R.id.tv_cambiar_contrasena);
        tvVincularCuentas = (TextView) findViewById(R.id.tv_vincular_cuentas);
        tvCalendarios = (TextView) findViewById(R.id.tv_calendarios);
        tvOpiniones = (TextView) findViewById(R.id.tv_opiniones);
        tvPreguntas = (TextView) findViewById(R.id.tv_preguntas);
        tvPreferenciasNotificaciones = (TextView) findViewById(R.id.tv_preferencias_notificaciones);
        tvContratosEmpresa = (TextView) findViewById(R.id.tv_contratos_empresa);
        tvDatosEmpresa = (TextView) findViewById(R.id.tv_datos_empresa);
        llPermisosCompleto = (LinearLayout) findViewById(R.id.ll_permisos_completo);
        tvBubbleReservas = (TextView) findViewById(R.id.tv_bubble_reservas);
        tvReservasEmpresa = (TextView) findViewById(R.id.tv_reservas_empresa);

        tvBubbleSolicitudes = (TextView) findViewById(R.id.tv_bubble_solicitudes);
        tvSolicitudesEmpresa = (TextView) findViewById(R.id.tv_solicitudes_empresa);

        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);

        tvNombreEmpresa = (TextView) findViewById(R.id.tv_nombre_empresa);

        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);

        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);

        // Must exist before registerCallback below and before any login result arrives in
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        // Cookies read here serve the initial visibility checks; the click handlers reload their
        // own copy.
        evraroCookies = new EvraroCookies();
        evraroCookies.setValues(getApplicationContext());

        // The close icon and its surrounding layout both finish with the reverse zoom animation,
        // matching the back key.
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
            }
        });

        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
            }
        });

        tvNombreEmpresa.setText(nombre);

        // A zero count hides the bubble entirely; for example, reservas 3 shows "3" in the
        // reservations bubble.
        if (reservas.equals(0)) {
            tvBubbleReservas.setVisibility(View.GONE);
        } else {
            tvBubbleReservas.setText(String.valueOf(reservas));
        }

        if (solicitudes.equals(0)) {
            tvBubbleSolicitudes.setVisibility(View.GONE);
        } else {
            tvBubbleSolicitudes.setText(String.valueOf(solicitudes));
        }

        // The QR button is hidden only for a logged-in company user, identified by a non-empty
        // user id cookie, who has neither reservations nor full permission; with no user id cookie
        // it stays visible.
        if (!evraroCookies.getIdUserEmpresa().equals("")) {
            if (evraroCookies.getPermisoReservas().equals(0) && evraroCookies.getPermisoCompleto().equals(0)) {
                ivQrCode.setVisibility(View.GONE);
            }
        }

        // For a company user without full permission, the full-permission block is removed.
        // Reservations and requests are then shown only when the user's own flags for them are
        // non-zero. The password option appears only when hayUsuario is 1.
        if (hayUsuario.equals(1)) {
            if (usuarioEmpresa.getCompleto().equals(0)) {
                llPermisosCompleto.setVisibility(View.GONE);

                if (usuarioEmpresa.getReservas().equals(0)) {
                    // INVISIBLE rather than GONE keeps the row's space in the layout so the
                    // remaining items do not shift.
                    tvReservasEmpresa.setVisibility(View.INVISIBLE);
                } else {
                    tvReservasEmpresa.setVisibility(View.VISIBLE);
                }

                if (usuarioEmpresa.getSolicitudes().equals(0)) {
                    tvSolicitudesEmpresa.setVisibility(View.INVISIBLE);
                } else {
                    tvSolicitudesEmpresa.setVisibility(View.VISIBLE);
                }
            } else {
                llPermisosCompleto.setVisibility(View.VISIBLE);
            }

            tvCambiarContrasena.setVisibility(View.VISIBLE);
        } else {
            tvCambiarContrasena.setVisibility(View.GONE);
        }

        tvSolicitudesEmpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the cookies at click time and replaces the field, so the Facebook
                // callback later reads whatever this most recent reload produced.
                evraroCookies = new EvraroCookies();
                evraroCookies.setValues(getApplicationContext());

                // An empty company id makes the click do nothing; the same guard repeats in the
                // option handlers below.
                if (!evraroCookies.getId_empresa().equals("")) {
                    // The cookie string is parsed to an int, for example "42" to 42. The extra
                    // argument 1 is also passed by the reservations, opinions, questions and
                    // calendar tasks.
                    MenuSolicitudesEmpresaTask menuSolicitudesEmpresaTask = new MenuSolicitudesEmpresaTask(getApplicationContext(), Integer.parseInt(evraroCookies.getId_empresa()), 1);
                    menuSolicitudesEmpresaTask.setNombre(nombre);
                    menuSolicitudesEmpresaTask.execute();
                }
            }
        });

        tvReservasEmpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evraroCookies = new EvraroCookies();
                evraroCookies.setValues(getApplicationContext());

                if (!evraroCookies.getId_empresa().equals("")) {
                    // Same pattern as requests, with the reservations task and the same trailing
                    // argument 1.
                    MenuReservasEmpresaTask menuReservasEmpresaTask = new MenuReservasEmpresaTask(getApplicationContext(), Integer.parseInt(evraroCookies.getId_empresa()), 1);
                    menuReservasEmpresaTask.setNombre(nombre);
                    menuReservasEmpresaTask.execute();
                }

            }
        });

        tvDatosEmpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evraroCookies = new EvraroCookies();
                evraroCookies.setValues(getApplicationContext());

                if (!evraroCookies.getId_empresa().equals("")) {
                    // Takes only the context and company id, as do the contracts, notification
                    // preferences and users tasks.
                    MenuDatosEmpresaTask menuDatosEmpresaTask = new MenuDatosEmpresaTask(getApplicationContext(), Integer.parseInt(evraroCookies.getId_empresa()));
                    menuDatosEmpresaTask.setNombre(nombre);
                    menuDatosEmpresaTask.execute();
                }
            }
        });

        tvContratosEmpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evraroCookies = new EvraroCookies();
                evraroCookies.setValues(getApplicationContext());

                if (!evraroCookies.getId_empresa().equals("")) {
                    // Contracts task, started with the same reloaded company id and name.
                    MenuContratosEmpresaTask menuContratosEmpresaTask = new MenuContratosEmpresaTask(getApplicationContext(), Integer.parseInt(evraroCookies.getId_empresa()));
                    menuContratosEmpresaTask.setNombre(nombre);
                    menuContratosEmpresaTask.execute();
                }
            }
        });

        tvPreferenciasNotificaciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evraroCookies = new EvraroCookies();
                evraroCookies.setValues(getApplicationContext());

                if (!evraroCookies.getId_empresa().equals("")) {
                    // Notification preferences task, started only when the reloaded cookies hold a
                    // company id.
                    MenuPreferenciasNotificacionesTask menuPreferenciasNotificacionesTask = new MenuPreferenciasNotificacionesTask(getApplicationContext(), Integer.parseInt(evraroCookies.getId_empresa()));
                    menuPreferenciasNotificacionesTask.setNombre(nombre);
                    menuPreferenciasNotificacionesTask.execute();
                }
            }
        });

        tvUsuariosEmpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evraroCookies = new EvraroCookies();
                evraroCookies.setValues(getApplicationContext());

                if (!evraroCookies.getId_empresa().equals("")) {
                    // Users task, constructed with the context and company id only.
                    MenuUsuariosEmpresaTask menuUsuariosEmpresaTask = new MenuUsuariosEmpresaTask(getApplicationContext(), Integer.parseInt(evraroCookies.getId_empresa()));
                    menuUsuariosEmpresaTask.setNombre(nombre);
                    menuUsuariosEmpresaTask.execute();
                }
            }
        });

        tvOpiniones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evraroCookies = new EvraroCookies();
                evraroCookies.setValues(getApplicationContext());

                if (!evraroCookies.getId_empresa().equals("")) {
                    // Opinions task, passed the trailing argument 1 like the requests task.
                    MenuOpinionesEmpresaTask menuOpinionesEmpresaTask = new MenuOpinionesEmpresaTask(getApplicationContext(), Integer.parseInt(evraroCookies.getId_empresa()), 1);
                    menuOpinionesEmpresaTask.setNombre(nombre);
                    menuOpinionesEmpresaTask.execute();
                }
            }
        });

        tvPreguntas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evraroCookies = new EvraroCookies();
                evraroCookies.setValues(getApplicationContext());

                if (!evraroCookies.getId_empresa().equals("")) {
                    // Questions task, following the same cookie guard and name hand-off.
                    MenuPreguntasEmpresaTask menuPreguntasEmpresaTask = new MenuPreguntasEmpresaTask(getApplicationContext(), Integer.parseInt(evraroCookies.getId_empresa()), 1);
                    menuPreguntasEmpresaTask.setNombre(nombre);
                    menuPreguntasEmpresaTask.execute();
                }

            }
        });

        tvCalendarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evraroCookies = new EvraroCookies();
                evraroCookies.setValues(getApplicationContext());

                if (!evraroCookies.getId_empresa().equals("")) {
                    // The calendars option starts the price-list task rather than a calendar-named
                    // one.
                    MenuListaPreciosTask menuListaPreciosTask = new MenuListaPreciosTask(getApplicationContext(), Integer.parseInt(evraroCookies.getId_empresa()), 1);
                    menuListaPreciosTask.setNombre(nombre);
                    menuListaPreciosTask.execute();
                }

            }
        });

        tvCambiarContrasena.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the password screen directly, with no cookie check; the option can only be
                // clicked when hayUsuario made it visible, since GONE views receive no clicks.
                Intent intent = new Intent(getApplicationContext(), MenuUsuariosPasswordEmpresaActivity.class);
                ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.transition.zoom_in, R.transition.zoom_out);
                startActivity(intent, options.toBundle());
            }
        });

        // The listener is attached only when relacionadas is 1, and it uses idEmpresa from the
        // Intent rather than the cookie value.
        if (relacionadas.equals(1)) {
            tvEmpresasRelacionadas.setVisibility(View.VISIBLE);

            tvEmpresasRelacionadas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuEmpresasRelacionadasTask menuEmpresasRelacionadasTask = new MenuEmpresasRelacionadasTask(getApplicationContext(), idEmpresa);
                    menuEmpresasRelacionadasTask.execute();
                }
            });
        } else {
            tvEmpresasRelacionadas.setVisibility(View.GONE);
        }

        tvVincularCuentas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the LoginButton so its login flow, and the callback registered
                // below, handle account linking.
                fbLoginButton.performClick();
            }
        });

        // Invoked only after onActivityResult passes the login result through callbackManager.
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // Requests the logged-in profile with the fresh access token; the inner callback
                // runs when the response arrives.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.v("LoginActivity", response.toString());
                                // A null object means the request returned no profile, so nothing
                                // is linked.
                                if (object == null) {
                                    return;
                                }
                                try {
                                    Log.v(TAG, object.toString());

                                    // getString throws JSONException when a field is absent, for
                                    // example an email that was not returned; the catch below only
                                    // prints it and no link task starts.
                                    email = object.getString("email");
                                    idFb = object.getString("id");

                                    // Reads the evraroCookies field, which holds either the
                                    // onCreate copy or the one from the latest option click.
                                    if (!evraroCookies.getId_empresa().equals("")) {
                                        MenuVincularCuentaFBTask menuVincularCuentaFBTask = new MenuVincularCuentaFBTask(getApplicationContext(), Integer.parseInt(evraroCookies.getId_empresa()));
                                        menuVincularCuentaFBTask.setEmail(email);
                                        menuVincularCuentaFBTask.setIdFb(idFb);
                                        menuVincularCuentaFBTask.execute();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Asks for id, name and email explicitly; only id and email are read in the
                // callback above.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                // Runs off the calling thread; the results arrive in onCompleted above.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancelled login is only logged, and nothing else changes.
                Log.v(TAG, "canceled");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.v(TAG, exception.toString());
            }
        });


        tvCerrarSesionEmpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These two cookie names are the company session values removed on logout.
                ArrayList<String> cookies = new ArrayList<>();
                cookies.add("y_l_emp");
                cookies.add("y_l_empu");

                // Deletes the session cookies and closes the menu without the reverse zoom used by
                // the close buttons.
                Functions.deleteCookie(cookies, getApplicationContext());
                finish();
            }
        });

        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and above the camera permission is requested at run time under code 1,
                // and the scanner opens from onRequestPermissionsResult. Older versions grant it
                // at install, so the scanner opens immediately.
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    Intent intent = new Intent(getApplicationContext(), QRCodeScan.class);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; a denial or an empty result array leaves the user on the
        // menu.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, QRCodeScan.class));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the LoginButton never learns the login outcome and the Facebook
        // callback never runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes the activity; overridePendingTransition then applies the
        // same reverse zoom as the close buttons.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
    }
}
