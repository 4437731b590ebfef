/*
 * Lets a user ask the server to mail a password reset, or sign in with Facebook instead. onCreate
 * wires the buttons. The send button runs sendPassword, which validates the typed address and
 * posts it from a worker thread through sendMail; the first reply line then goes to
 * resultRecuperacion, which opens LoginUsuario with the outcome. The Facebook path runs from the
 * SDK callback through a Graph request into LoginUsuarioFbTask, and it depends on onActivityResult
 * forwarding results to the shared CallbackManager. The log_interno extra, kept in interno,
 * decides whether Back closes this screen or opens LoginUsuario, and it is passed on to
 * RegistroUsuario.
 */
package evraro.couk.evraro.activities.acceso.usuario;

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
import evraro.couk.evraro.async.acceso.usuario.LoginUsuarioFbTask;
import evraro.couk.evraro.async.config.CheckConfigTask;

public class RecuperarContrasena extends Activity {

    private static final String TAG = "evraro.log.RecuPass";

    /**
     * Public reference to the latest instance of this screen, reassigned on every onCreate.
     */
    public static RecuperarContrasena recuperarContrasena;
    /**
     * Copy of the log_interno extra. Anything other than "1", including a missing extra that
     * onCreate turns into "0", means Back opens LoginUsuario instead of just finishing.
     */
    private String interno = "0";

    //FB
    private CallbackManager callbackManager;
    private LoginButton fbLoginButtonUsuario;

    //DATOS FB
    private String mailFb;
    /**
     * These are filled from the Graph response in the login callback and then handed to
     * LoginUsuarioFbTask.
     */
    private String nombreFb;
    private String gender;
    private String idFb;
    private ImageView ivBackground;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recuperar_contrasena);
        this.ivBackground = (ImageView) findViewById(R.id.iv_background);

        // Passes the background ImageView to CheckConfigTask together with the key it is started
        // with.
        CheckConfigTask checkConfigTask = new CheckConfigTask(getApplicationContext(), "RequestApp_background");
        checkConfigTask.setIvBackground(ivBackground);
        checkConfigTask.execute();

        Bundle extras = getIntent().getExtras();

        recuperarContrasena = this;

        if(extras!= null){
            interno = extras.getString("log_interno");
        }

        // getString returns null when the bundle lacks the key, so this reset keeps the equals
        // calls below from failing.
        if(interno == null){
            interno = "0";
        }

        // With "1" the screen was opened from inside the app, so Back just pops it. Otherwise Back
        // starts LoginUsuario as a new screen.
        if(interno.equals("1")){
            Button back = (Button) findViewById(R.id.btn_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }else{
            Button back = (Button) findViewById(R.id.btn_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecuperarContrasena.this, LoginUsuario.class);
                    startActivity(intent);
                }
            });
        }


        Button sendPass = (Button) findViewById(R.id.btn_recuperar);
        sendPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only IOException is caught here, because the network work itself happens on
                    // a worker thread started inside sendPassword.
                    sendPassword();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        Button registrarUsuario = (Button) findViewById(R.id.registro_usuario);
        registrarUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecuperarContrasena.this, RegistroUsuario.class);

                // Forwards the in-app flag so that RegistroUsuario chooses the same Back
                // behaviour.
                if(interno.equals("1")){
                    Bundle log_interno = new Bundle();
                    log_interno.putString("log_interno", "1");
                    intent.putExtras(log_interno);
                }

                startActivity(intent);
            }
        });

        //BOTON FACEBOOK
        Button facebookLogin = (Button) findViewById(R.id.btn_facebook);
        facebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads fbLoginButtonUsuario, which is assigned a few steps later.
                // That works because no click can arrive before onCreate returns.
                fbLoginButtonUsuario.performClick();
            }
        });

        //FACEBOOK LOGIN

        this.fbLoginButtonUsuario = (LoginButton) findViewById(R.id.fb_login_button_usuario);

        // Callback registration
        callbackManager = CallbackManager.Factory.create();
        // After the SDK reports a successful login, the access token drives a Graph "me" request.
        // Its callback reads email, name and id and starts LoginUsuarioFbTask with them.
        fbLoginButtonUsuario.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {

                Log.v(TAG, "success");

                GraphRequest request_facebook = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {


                                Log.v(TAG, response.toString());
                                // A null object means the Graph request returned no user data, so
                                // no login task is started.
                                if (object == null) {
                                    return;
                                }
                                try {
                                    Log.v(TAG, object.toString());
                                    // getString throws JSONException when a field is absent, for
                                    // example when no email is shared. In that case the catch
                                    // below skips the login task.
                                    mailFb = object.getString("email");
                                    nombreFb = object.getString("name");
                                    idFb = object.getString("id");

                                    LoginUsuarioFbTask task = new LoginUsuarioFbTask(getApplicationContext(), mailFb);
                                    task.setNombre(nombreFb);
                                    task.setIdFb(idFb);
                                    task.execute();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                Bundle parameters = new Bundle();
                // Asks for only these three fields, matching the keys read in onCompleted.
                parameters.putString("fields", "id,name,email");
                request_facebook.setParameters(parameters);
                request_facebook.executeAsync();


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

    public void sendPassword() throws IOException {

        final EditText mailEdit = (EditText) findViewById(R.id.email_usuario);
        TextView error = (TextView) findViewById(R.id.mensaje_error);

        Button fbLogin = (Button) findViewById(R.id.btn_facebook);

        Log.v(TAG, "sendPassword() clicked");

        boolean incompleteForm = false;

        if(mailEdit.getText().length() < 3 || !mailEdit.getText().toString().toLowerCase().contains("@")
                || !mailEdit.getText().toString().toLowerCase().contains(".")){
            incompleteForm = true;
            error.setText(R.string.no_mail);
            error.setVisibility(View.VISIBLE);

            YoYo.with(Techniques.Shake)
                    .duration(700)
                    .repeat(1)
                    .playOn(mailEdit);
            // Moves the Facebook button below the error text that has just been made visible.
            RelativeLayout.LayoutParams fbLoginParams = (RelativeLayout.LayoutParams)fbLogin.getLayoutParams();
            fbLoginParams.addRule(RelativeLayout.BELOW, R.id.mensaje_error);
        }

        if(incompleteForm){
            YoYo.with(Techniques.Pulse)
                    .duration(700)
                    .repeat(1)
                    .playOn(error);
        }

        if(!incompleteForm){
            // Valid input hides the error again and changes the Facebook button's rule so that it
            // no longer sits under the message.
            error.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams fbLoginParams = (RelativeLayout.LayoutParams)fbLogin.getLayoutParams();
            fbLoginParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.btn_facebook);

            final String url = "https://" + MainActivity.SUBDOMAIN + "/apps/com-RecuperaPasswordRun.php";
            // Android does not allow network calls on the main thread, so the request runs on a
            // new Thread. As a result, resultRecuperacion is also called from that thread.
            Thread thread = new Thread(){
                @Override
                public void run(){
                    try {
                        sendMail(url,mailEdit.getText().toString());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };

            thread.start();
        }
    }

    public void sendMail(String URLMail, String email) throws IOException, NullPointerException {

        // The same charset is used to encode the parameters, to turn the body into bytes and in
        // both headers.
        String charset = "ISO-8859-15";
        String urlParameters = String.format("Mail=%s&app_call=%s",
                URLEncoder.encode(email, charset),
                URLEncoder.encode("1", charset)
        );
        final String urlLogin = URLMail;
        URLConnection connection;
        Log.v(TAG, "datos: " + urlParameters + " url: " + urlLogin);


        URL url = new URL(urlLogin);
        connection = url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // setDoOutput(true) makes the HTTP connection send the form as a POST body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Accept-Charset", charset);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);

        // A failed write is only logged; the code still goes on to read the response.
        try (OutputStream output = connection.getOutputStream()) {
            output.write(urlParameters.getBytes(charset));
        } catch (Exception e){
            e.printStackTrace();
        }

        BufferedReader in = new BufferedReader(
                new InputStreamReader(
                        connection.getInputStream()));

        // Only the first line of the reply is used, trimmed before it is compared with "1".
        String inputLine = in.readLine();

        resultRecuperacion(inputLine.trim(), email);

    }

    public void resultRecuperacion(String result,String email){

        TextView error = (TextView) findViewById(R.id.mensaje_error);
        Button fbLogin = (Button) findViewById(R.id.btn_facebook);

        Log.v(TAG, "resultLogin..." + result);

        Intent intent = new Intent(RecuperarContrasena.this, LoginUsuario.class);

        // A server reply of "1" means the reset was accepted, and LoginUsuario gets the address
        // with correcto=1. Any other reply sends email=0 and correcto=0.
        if(result.equals("1")){

            Bundle dataUsuario = new Bundle();
            dataUsuario.putString("email",email);
            dataUsuario.putString("correcto","1");
            intent.putExtras(dataUsuario);
            startActivity(intent);

        }else{

            Bundle dataUsuario = new Bundle();
            dataUsuario.putString("email","0");
            dataUsuario.putString("correcto","0");
            intent.putExtras(dataUsuario);
            startActivity(intent);

        }
    }

    /**
     * Opens MainActivity with cancel=1 and fbUsuario=1 as extras.
     */
    public void fbLogin(){
        Intent intent = new Intent(RecuperarContrasena.this, MainActivity.class);
        Bundle dataFacebook = new Bundle();
        dataFacebook.putString("cancel", "1");
        dataFacebook.putString("fbUsuario","1");
        intent.putExtras(dataFacebook);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to the CallbackManager is what delivers the Facebook login result to the
        // callback registered in onCreate; without it onSuccess would never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
