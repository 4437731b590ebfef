/*
 * Sends a company's email address to the server to recover a password, and also offers Facebook
 * sign-in. onCreate mirrors the login screen: it loads the configured background, and the
 * "log_interno" flag decides whether the back button finishes or opens LoginEmpresa. It also runs
 * the same Facebook flow, which ends in LoginEmpresaFbTask. The recover button calls sendPassword,
 * which checks the address on the UI thread and then runs sendMail on a new thread. sendMail posts
 * a form and passes the first line of the reply to resultRecuperacion, which opens LoginEmpresa
 * with the "email" and "correcto" extras that screen reads to show the outcome.
 */
package evraro.couk.evraro.activities.acceso.empresa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.async.acceso.empresa.LoginEmpresaFbTask;
import evraro.couk.evraro.async.config.CheckConfigTask;

public class RecuperarContrasenaEmpresa extends Activity {

    private static final String TAG = "evraro.log.RecContEmp";
    /**
     * Set to the newest instance in every onCreate and never cleared here.
     */
    public static RecuperarContrasenaEmpresa recuperarContrasenaEmpresa;

    private LoginButton fbLoginButtonEmpresa;
    private CallbackManager callbackManager;
    private String mailFb,nombreFb,idFb;
    /**
     * Normalised to "0" after a missing bundle or key; only "1" changes the back button's
     * behaviour.
     */
    private String interno = "0";
    private ImageView ivBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recuperar_contrasena);

        // Cogemos el background
        ivBackground = (ImageView) findViewById(R.id.iv_background);
        // Y lo cargamos segun la configuracion
        CheckConfigTask task = new CheckConfigTask(getApplicationContext(),"RequestApp_background");
        task.setIvBackground(ivBackground);
        task.execute();

        Bundle extras = getIntent().getExtras();
        recuperarContrasenaEmpresa = this;
        if (extras != null) {
            interno = extras.getString("log_interno");
        }
        if(interno == null) interno = "0";
        if (interno.equals("1")) {
            Button btn_back = (Button) findViewById(R.id.btn_back);
            btn_back.setOnClickListener(new View.OnClickListener() { // Boton para volver atras
                public void onClick(View v) {
                    finish();
                }
            });
        }else {
            Button btn_back = (Button) findViewById(R.id.btn_back);
            btn_back.setOnClickListener(new View.OnClickListener() { // Boton para volver al login
                public void onClick(View v) {
                    Intent intent = new Intent(RecuperarContrasenaEmpresa.this, LoginEmpresa.class);
                    startActivity(intent);
                }
            });
        }
        Button btn_regis = (Button) findViewById(R.id.btn_recuperar);
        btn_regis.setOnClickListener(new View.OnClickListener() // Boton para recuperar contraseña
        {
            public void onClick(View v) {
                try {
                    // An IOException is only logged; the network call itself runs later on its own
                    // thread.
                    sendPassword();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Ocultamos el boton de registro ya que esta vez estamos para recuperar la contraseña
        Button ir_registro = (Button) findViewById(R.id.registro_usuario);
        ir_registro.setVisibility(View.INVISIBLE);

        // Preparativos para el login de facebook
        Button FbLoginButton = (Button) findViewById(R.id.btn_facebook);
        FbLoginButton.setOnClickListener(new View.OnClickListener() { // Boton login fb
            public void onClick(View v) {
                LoginManager.getInstance().logOut();
                fbLoginButtonEmpresa.performClick();
            }
        });
        // In this layout the hidden SDK button has the id fb_login_button_usuario.
        fbLoginButtonEmpresa = (LoginButton)findViewById(R.id.fb_login_button_usuario);
        callbackManager = CallbackManager.Factory.create();
        final TextView mensajeError = (TextView)findViewById(R.id.mensaje_error);

        fbLoginButtonEmpresa.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Log.v(TAG, "success");

                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.v(TAG, response.toString());
                                // A null object means no user data came back, so no login task is
                                // started.
                                if (object == null) return;
                                try {
                                    Log.v(TAG,object.toString());
                                    // getString throws JSONException if the email was not shared,
                                    // so the task is not started.
                                    mailFb = object.getString("email");
                                    nombreFb = object.getString("name");

                                    idFb = object.getString("id");

                                    // Procedemos a acceder al sistema
                                    LoginEmpresaFbTask task = new LoginEmpresaFbTask(getApplicationContext(),mailFb,nombreFb,idFb);
                                    task.setMensajeError(mensajeError);
                                    task.execute();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                // Pedimos id, nombre y correo del usuario
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.v(TAG, "canceled");
            }

            @Override
            public void onError(FacebookException e) {
                Log.v(TAG, e.toString());
            }
        });
    }

    // Se hacen las comprobaciones antes de enviar al servidor el email
    public void sendPassword() throws IOException {
        // Looked up each call, so the current text is read at the moment the button is pressed.
        EditText mail = (EditText) findViewById(R.id.email_usuario);
        TextView mensajeError = (TextView)findViewById(R.id.mensaje_error);
        Button fbLogin = (Button)findViewById(R.id.btn_facebook);
        Boolean incorrecto = false;

        if((mail.getText().length() < 3) || (!mail.getText().toString().toLowerCase().contains("@")) || (!mail.getText().toString().toLowerCase().contains("."))) {
            mensajeError.setText(R.string.no_mail);
            mensajeError.setVisibility(View.VISIBLE);
            // Places the Facebook button below the visible message.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fbLogin.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.mensaje_error);
            YoYo.with(Techniques.Shake)
                    .duration(700)
                    .repeat(1)
                    .playOn(mail);
            incorrecto = true;
        }
        if (incorrecto) {
            YoYo.with(Techniques.Pulse)
                    .duration(700)
                    .repeat(1)
                    .playOn(mensajeError);
        }
        if (!incorrecto) {
            // INVISIBLE still keeps the message's space in the layout.
            mensajeError.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fbLogin.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP,R.id.btn_facebook);

            // The host part comes from MainActivity.SUBDOMAIN.
            final String url_string = "https://" + MainActivity.SUBDOMAIN + "/apps/emp-RecuperaPasswordRun.php";
            // The request runs off the UI thread. Failures thrown inside sendMail, including a
            // timeout or an empty reply, are only logged, and the user stays on this screen.
            Thread t = new Thread() {
                public void run() {
                    try {
                        sendMail(url_string, mail.getText().toString());
                    } catch(NullPointerException npe) {
                        npe.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            t.start();


        }
    }

    // Enviamos al servidor el email para recuperar la contraseña
    public void sendMail(String uri,String email) throws IOException,NullPointerException {

        String charset = "ISO-8859-15";
        String param1 = URLEncoder.encode(email, charset);

        String query = String.format("Mail=%s&app_call=%s",
                param1,
                URLEncoder.encode("1", charset));

        URLConnection connection = new URL(uri).openConnection();
        // Connecting or reading for more than 5000 ms throws, which ends up in the thread's catch.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setDoOutput(true); // Triggers POST.
        connection.setRequestProperty("Accept-Charset", charset);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);

        // try-with-resources closes the stream. A failed write is only logged, and the code still
        // goes on to read a reply.
        try (OutputStream output = connection.getOutputStream()) {
            output.write(query.getBytes(charset));
        } catch(Exception e) {
            e.printStackTrace();
        }


        // Respuesta del servidor
        BufferedReader in = new BufferedReader(
                new InputStreamReader(connection.getInputStream()));
        // Only the first line of the reply is used. On an empty body readLine returns null, and
        // the trim below then throws NullPointerException, which the calling thread catches.
        String inputLine = in.readLine();

        inputLine = inputLine.trim();
        // Runs on the background thread started by sendPassword.
        resultRecuperacion(inputLine,email);
    }

    /**
     * Only a trimmed reply of exactly "1" counts as success and carries the address back. Any
     * other reply, such as "0" or an error page line, sends "0" for both extras, and LoginEmpresa
     * then shows the recovery error.
     */
    public void resultRecuperacion(String inputLine,String mail) {
        TextView mensajeError = (TextView)findViewById(R.id.mensaje_error);
        Button fbLogin = (Button)findViewById(R.id.btn_facebook);
        // The extras set below are read by LoginEmpresa.onCreate to choose which message to show.
        Intent intent = new Intent(RecuperarContrasenaEmpresa.this, LoginEmpresa.class);

        if(inputLine.equals("1")) {
            Bundle bundle = new Bundle();
            bundle.putString("email", mail);
            bundle.putString("correcto", "1");
            intent.putExtras(bundle);
            startActivity(intent);
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("email", "0");
            bundle.putString("correcto", "0");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    public void fbLogin() {
        // Opens MainActivity with both "cancel" and "fbEmpresa" set to "1".
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cancel", "1");
        bundle.putString("fbEmpresa", "1");
        intent.putExtras(bundle);
        startActivity(intent);
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK delivers its login result through this forwarding to the callback
        // registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
