package evraro.couk.evraro.activities.menuUsuario;

import android.app.Activity;
import android.content.Intent;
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
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.menuUsuario.datos.MyEvraroDatosUsuarioTask;
import evraro.couk.evraro.async.menuUsuario.facebook.MyEvraroVincularCuentaFBTask;
import evraro.couk.evraro.async.menuUsuario.favoritos.MyEvraroFavoritosUsuarioTask;
import evraro.couk.evraro.async.menuUsuario.galeria.MyEvraroReservasGaleriaUsuarioTask;
import evraro.couk.evraro.async.menuUsuario.notificaciones.MyEvraroNotificacionesUsuarioTask;
import evraro.couk.evraro.async.menuUsuario.recompensas.MyEvraroRecompensasUsuarioTask;
import evraro.couk.evraro.async.menuUsuario.reservas.MyEvraroReservasUsuarioTask;
import evraro.couk.evraro.async.menuUsuario.tarjetas.MyEvraroTarjetasUsuarioTask;
import evraro.couk.evraro.async.menuUsuario.tarjetasRegalo.MyEvraroTRUsuarioTask;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;

/**
 * This is the user's own menu. It needs a non-zero idUser in the starting intent. Each entry
 * starts an async task for one section. The menu also links a Facebook account, logs out, and
 * closes with a zoom animation.
 */
public class MyEvraroUsuarioActivity extends Activity {
    private static final String TAG = "evraro.log.MYUsuAct";
    private TextView tvCerrarSesionUsuarioBig, tvCompartirFotosUser;
    private LinearLayout llUsuarioFacebook, llCerrarSesionUsuarios;
    private ImageView ivUsuarioFacebook;
    private TextView tvFacebookUsuario;
    private LoginButton fbLoginButton;
    private CallbackManager callbackManager;
    private TextView tvVincularCuentasUsuarios;
    public static MyEvraroUsuarioActivity myEvraroUsuarioActivity;
    private String email;
    private String idFb;
    private TextView tvNotificacionesUser, tvFavoritosUsuario, tvTarjetasRealoUsuario, tvTarjetasUsuario, tvRecompensasUsuario, tvReservasUsuario, tvDatosUsuario;
    private Integer idUser;
    private RelativeLayout rlCloseGral;
    private Integer hayUsuario;
    private String nombre, foto;
    private ImageView ivCloseGral;
    private EvraroCookies evraroCookies;
    private String name;

    /**
     * The extras read here are idUser, hayUsuario, nombre and foto. nombre and foto are only shown
     * when hayUsuario is 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before setContentView because the layout inflates a Facebook
        // LoginButton, which needs the SDK ready when it is created.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.myyumping_usuario_layout);
        //recogemos la información enviada desde la otra activity
        myEvraroUsuarioActivity=this;
        // The default is 0 when the extra is missing, and 0 is the value that makes the activity
        // close straight away.
        idUser = getIntent().getIntExtra("idUser",0);
        hayUsuario = getIntent().getIntExtra("hayUsuario",0);
        nombre = getIntent().getStringExtra("nombre");
        foto = getIntent().getStringExtra("foto");

        //nos salimos del activity si haEntrado sin usuario
        if(idUser.equals(0)){
            // finish() only asks for the activity to close, and onCreate carries on below it. The
            // views and listeners are still set up even when idUser is 0.
            finish();
            // overridePendingTransition has to come right after finish() for the zoom animation to
            // apply to this exit. The same pairing is repeated at every exit point.
            this.overridePendingTransition(R.transition.zoom_in_back,
                    R.transition.zoom_out_back);
        }
        //iniciamos los elementos de la vista
        tvCerrarSesionUsuarioBig = (TextView) findViewById(R.id.tv_cerrar_sesion_usuario_big);
        llUsuarioFacebook = (LinearLayout) findViewById(R.id.ll_usuario_facebook);
        tvCompartirFotosUser = (TextView) findViewById(R.id.tv_compartir_fotos_user);
        ivUsuarioFacebook = (ImageView) findViewById(R.id.iv_usuario_facebook);
        tvFacebookUsuario = (TextView) findViewById(R.id.tv_facebook_usuario);
        llCerrarSesionUsuarios = (LinearLayout) findViewById(R.id.ll_cerrar_sesion_usuarios);
        fbLoginButton = (LoginButton) findViewById(R.id.fb_login_button);
        tvVincularCuentasUsuarios = (TextView) findViewById(R.id.tv_vincular_cuentas_usuarios);

        tvNotificacionesUser = (TextView) findViewById(R.id.tv_notificaciones_user);
        tvFavoritosUsuario = (TextView) findViewById(R.id.tv_favoritos_usuario);
        tvTarjetasRealoUsuario = (TextView) findViewById(R.id.tv_tarjetas_regalo_usuario);
        tvTarjetasUsuario = (TextView) findViewById(R.id.tv_tarjetas_usuario);
        tvRecompensasUsuario = (TextView) findViewById(R.id.tv_recompensas_usuario);
        tvReservasUsuario = (TextView) findViewById(R.id.tv_reservas_usuario);
        tvDatosUsuario = (TextView) findViewById(R.id.tv_datos_usuario);

        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);
        //si el usuario pulsa en la X salimos
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back,
                        R.transition.zoom_out_back);
            }
        });
        //si el usuario pulsa en el relativelayout de salir salimos
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back,
                        R.transition.zoom_out_back);
            }
        });
        //creamos el CALLBACKMANAGER para el login de FB
        callbackManager = CallbackManager.Factory.create();
        //si el usuario tiene sesión de facebook
        //mostraremos sus datos
        if (hayUsuario.equals(1)) {
            tvFacebookUsuario.setText(nombre);
            Functions.loadImage(foto, this.ivUsuarioFacebook);
        } else {
            llUsuarioFacebook.setVisibility(View.GONE);
        }
        //si pulsa en datos del usuario en nuestro propio menú
        tvDatosUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //recupero los datos de usuario
                EvraroCookies evraroCookies = new EvraroCookies();
                evraroCookies.setValues(getApplicationContext());
                // If no user id is stored in the cookies, the click does nothing. Integer.parseInt
                // throws NumberFormatException if the stored id is not numeric. The same check is
                // repeated in each menu listener below.
                if (!evraroCookies.getId_user().equals("")) {
                    //envio la petición de parsear los datos de usuario
                    MyEvraroDatosUsuarioTask datosUsuarioTask = new MyEvraroDatosUsuarioTask(getApplicationContext(),
                            Integer.parseInt(evraroCookies.getId_user()));
                    datosUsuarioTask.execute();
                }
            }
        });
        //si pulsa en reservas del usuario en nuestro propio menú
        tvReservasUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //recupero los datos de usuario
                EvraroCookies evraroCookies = new EvraroCookies();
                evraroCookies.setValues(getApplicationContext());
                if (!evraroCookies.getId_user().equals("")) {
                    //envio la petición de parsear las reservas de usuario
                    MyEvraroReservasUsuarioTask reservasUsuarioTask = new MyEvraroReservasUsuarioTask(getApplicationContext(),
                            Integer.parseInt(evraroCookies.getId_user()));
                    reservasUsuarioTask.execute();
                }
            }
        });
        //si pulsa en recompensas del usuario en nuestro propio menú
        tvRecompensasUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //recupero los datos de usuario
                EvraroCookies evraroCookies = new EvraroCookies();
                evraroCookies.setValues(getApplicationContext());
                if (!evraroCookies.getId_user().equals("")) {
                    //envio la petición de parsear las recompensas de usuario
                    MyEvraroRecompensasUsuarioTask recompensasUsuarioTask = new MyEvraroRecompensasUsuarioTask(getApplicationContext(),
                            Integer.parseInt(evraroCookies.getId_user()));
                    recompensasUsuarioTask.execute();
                }
            }
        });
        //si pulsa en tarjetas del usuario en nuestro propio menú
        tvTarjetasUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //recupero los datos de usuario
                EvraroCookies evraroCookies = new EvraroCookies();
                evraroCookies.setValues(getApplicationContext());
                if (!evraroCookies.getId_user().equals("")) {
                    //envio la petición de parsear las tarjetas de usuario
                    MyEvraroTarjetasUsuarioTask tarjetasUsuarioTask = new MyEvraroTarjetasUsuarioTask(getApplicationContext(),
                            Integer.parseInt(evraroCookies.getId_user()));
                    tarjetasUsuarioTask.execute();
                }
            }
        });
        //si pulsa en tarjetas de regalo del usuario en nuestro propio menú
        tvTarjetasRealoUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //recupero los datos de usuario
                EvraroCookies evraroCookies = new EvraroCookies();
                evraroCookies.setValues(getApplicationContext());
                if (!evraroCookies.getId_user().equals("")) {
                    //envio la petición de parsear las tarjetas de regalo de usuario
                    MyEvraroTRUsuarioTask trUsuarioTask = new MyEvraroTRUsuarioTask(getApplicationContext(),
                            Integer.parseInt(evraroCookies.getId_user()));
                    trUsuarioTask.execute();
                }
            }
        });
        //si pulsa en favoritos del usuario en nuestro propio menú
        tvFavoritosUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //recupero los datos de usuario
                EvraroCookies evraroCookies = new EvraroCookies();
                evraroCookies.setValues(getApplicationContext());
                if (!evraroCookies.getId_user().equals("")) {
                    //envio la petición de parsear los los favoritos de usuario
                    MyEvraroFavoritosUsuarioTask favoritosUsuarioTask = new MyEvraroFavoritosUsuarioTask(getApplicationContext(),
                            Integer.parseInt(evraroCookies.getId_user()));
                    favoritosUsuarioTask.execute();
                }
            }
        });
        //si pulsa en notificaciones del usuario en nuestro propio menú
        tvNotificacionesUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //recupero los datos de usuario
                EvraroCookies evraroCookies = new EvraroCookies();
                evraroCookies.setValues(getApplicationContext());
                if (!evraroCookies.getId_user().equals("")) {
                    //envio la petición de parsear las notificaciones del usuario
                    MyEvraroNotificacionesUsuarioTask notificacionesUsuarioTask = new MyEvraroNotificacionesUsuarioTask(getApplicationContext(),
                            Integer.parseInt(evraroCookies.getId_user()));
                    notificacionesUsuarioTask.execute();
                }
            }
        });

        //al pulsar en vincular cuentas de usuario
        tvVincularCuentasUsuarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // This reuses the LoginButton's own login flow, so the result comes back through
               // the callback registered below and through onActivityResult.
               fbLoginButton.performClick();
            }
        });
        //vinculamos la callbackManager con su
        //respuesta adecuada.
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.v(TAG, response.toString());
                        // The object is null when the Graph request fails. In that case nothing is
                        // linked and the response is only logged.
                        if (object == null) {
                            return;
                        }
                        try {
                            email = object.getString("email");
                            idFb = object.getString("id");
                            //Creamos las preferencias del usuario de facebook
                            //especificandole el email y su id de facebook
                            MyEvraroVincularCuentaFBTask vinculacion = new MyEvraroVincularCuentaFBTask(
                                    getApplicationContext(), idUser);
                            vinculacion.setEmail(email);
                            vinculacion.setIdFb(idFb);
                            vinculacion.execute();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // The email has to be listed in the requested fields. If it is left out or not
                // granted, getString("email") throws a JSONException and the linking task is never
                // started.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                Log.v(TAG, "canceled");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.v(TAG, exception.toString());
            }
        });

        //Si el usuario pulsa en Cerrar sesión
        tvCerrarSesionUsuarioBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<String> cookiesName = new ArrayList<String>();
                cookiesName.add("y_l_u");
                cookiesName.add("y_u_fb");

                // Both of these cookies are removed so that neither the app login nor the Facebook
                // link stays stored after logging out.
                Functions.deleteCookie(cookiesName,getApplicationContext());
                myEvraroUsuarioActivity.finish();
                // Logging out of the Facebook SDK as well means the next linking attempt asks for
                // a Facebook login again, instead of reusing the old token.
                LoginManager.getInstance().logOut();
            }
        });
        //si el ususario pulsa en compartir/ver imagenes de tus reservas
        tvCompartirFotosUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //enviamos a generar todas sus reservas con fotos realizadas
                MyEvraroReservasGaleriaUsuarioTask reservasGalleryUserTask = new MyEvraroReservasGaleriaUsuarioTask(getApplicationContext(),
                    idUser);
                reservasGalleryUserTask.execute();
            }
        });
    }
    //nos vamos atrás con efecto de zoom
    @Override
    public void onBackPressed() {
        // After the default back handling, the zoom-out transition replaces the default one.
        super.onBackPressed();
        finish();
        this.overridePendingTransition(R.transition.zoom_in_back,
                R.transition.zoom_out_back);
    }

    //pasamos el resultado del login de FB al callbackManager
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook LoginButton gets its result through this activity, so it has to be passed
        // on to callbackManager. Without this call, onSuccess, onCancel and onError in the
        // callback registered in onCreate never run, and no account is ever linked.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
