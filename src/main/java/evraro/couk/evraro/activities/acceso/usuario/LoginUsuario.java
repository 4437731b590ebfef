/*
 * Runs the user login screen, either by checking the typed email and password and starting
 * LoginUsuarioTask with them, or by signing in through Facebook and starting LoginUsuarioFbTask
 * with the Graph profile. Intent extras shape its behaviour: log_interno "1" makes Back just
 * finish and is passed on to the registration and password-recovery screens, while correcto and
 * email show the outcome of a password recovery. The background is shown at once from a stored
 * preference while CheckConfigTask fetches the config. The Facebook flow runs through the hidden
 * LoginButton, the CallbackManager and onActivityResult. A text watcher reveals the show-password
 * toggle once text is typed.
 */
package evraro.couk.evraro.activities.acceso.usuario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.acceso.RegistroOpciones;
import evraro.couk.evraro.async.acceso.usuario.LoginUsuarioFbTask;
import evraro.couk.evraro.async.acceso.usuario.LoginUsuarioTask;
import evraro.couk.evraro.async.config.CheckConfigTask;
import evraro.couk.evraro.functions.Functions;


public class LoginUsuario extends Activity {

    /**
     * Created in onCreate and used by onActivityResult, so it must exist before a Facebook result
     * arrives.
     */
    private CallbackManager callbackManager;
    private LoginButton fbLoginButtonUsuario;
    private static final String TAG = "evraro.log.LogUsu";


    /**
     * These hold the last Facebook profile read; they are set in onCompleted right before the
     * Facebook login task is built.
     */
    private String mailFb;
    private String nombreFb;
    private String gender;

    private String idFb;
    private ImageView ivBackground;

    /**
     * Read and written only through getResultLogin and setResultLogin; nothing in this class sets
     * it otherwise.
     */
    private String _resultLogin = null;
    /**
     * Defaults to "0". onCreate replaces it from the log_interno extra and resets it to "0" when
     * that extra is missing.
     */
    private String interno="0";

    Button showPass;

    private Boolean ofFavorito;
    /**
     * Static reference to the latest instance, set first thing in onCreate so other code can reach
     * this screen; each new instance replaces it.
     */
    public static Activity loginUsuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginUsuario = this;
        this.setContentView(R.layout.login_user_layout);


        //LOAD BACKGROUND IMAGE
        ivBackground = (ImageView)findViewById(R.id.iv_background);
        // The config task gets the ImageView and runs in the background, while any value already
        // stored under the same preference key is loaded at once.
        CheckConfigTask configTask = new CheckConfigTask(getApplicationContext(), "RequestApp_background");
        configTask.setIvBackground(ivBackground);
        configTask.execute();
        // rAppBackgound starts false, so the preference check below always runs.
        boolean rAppBackgound =  false;
        if(!rAppBackgound) {
            if (!Functions.readPreferences(getApplicationContext(), "RequestApp_background").equals("")) {
                Functions.loadImage(Functions.readPreferences(getApplicationContext(), "RequestApp_background"), ivBackground);
                rAppBackgound =  true;
            }
        }

        //GRAB EXTRA FROM INTENT
        Intent intent = getIntent();
        Bundle eid = intent.getExtras();
        // Defaults to false when absent; it is not read again in this class.
        ofFavorito = intent.getBooleanExtra("ofFavorito", false);
        if(eid != null){
            // getString returns null when the bundle lacks log_interno, hence the null check that
            // follows.
            interno = eid.getString("log_interno");
        }
        if(interno == null){
            interno = "0";
        }


        // With "1", as sent by ConfirmacionRegistroUsuario's close controls, Back only finishes.
        // Otherwise Back opens RegistroOpciones without finishing this screen.
        if(interno.equals("1")) {

            Button btnBack = (Button) findViewById(R.id.btn_back);
            btnBack.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    finish();

                }
            });
        }else{
            Button btnBack = (Button) findViewById(R.id.btn_back);
            btnBack.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(LoginUsuario.this,  RegistroOpciones.class);
                    startActivity(intent);

                }
            });
        }


        fbLoginButtonUsuario = (LoginButton)findViewById(R.id.fb_login_button_usuario);


        Button btnAcceder = (Button) findViewById(R.id.btn_acceder);

        btnAcceder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Validation and the login request both happen in checkTextInput; an
                    // IOException is only printed.
                    checkTextInput();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        Button btnRegistrar = (Button) findViewById(R.id.registrarse);

        btnRegistrar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(LoginUsuario.this,  RegistroUsuario.class);
                // The flag is forwarded only when it is "1"; otherwise the next screen gets no
                // extra.
                if(interno.equals("1")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("log_interno", "1");
                    intent.putExtras(bundle);
                }
                startActivity(intent);

            }

        });

        Button btnForgotPass = (Button) findViewById(R.id.pass_forgotten);

        btnForgotPass.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(LoginUsuario.this, RecuperarContrasena.class);
                if(interno.equals("1")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("log_interno", "1");
                    intent.putExtras(bundle);
                }
                startActivity(intent);

            }

        });

        //GET EXTRAS
        final Bundle extras = getIntent().getExtras();


        //FIND VIEW AND SET VISIBLE IF NEEDED
        final TextView mensajeError = (TextView) findViewById(R.id.mensaje_error);
        final Button btnFacebook = (Button) findViewById(R.id.btn_facebook);

        // correcto picks a recovery message: "1" shows the success text followed by the email, and
        // "0" shows the error text. A missing value becomes "3", which matches neither, so the
        // message stays as the layout set it.
        if( extras != null)
        {
            String mail = extras.getString("email");
            String valid = extras.getString("correcto");

            // A missing email becomes "0", so the success text never shows "null".
            if( mail == null){
                mail = "0";
            }

            if( valid == null){
                valid = "3";
            }

            if( valid.equals("1") ) {
                mensajeError.setText(LoginUsuario.this.getString(R.string.correct_recuperar) + " " + mail);
                mensajeError.setVisibility(View.VISIBLE);
            }

            if( valid.equals("0") ){
                mensajeError.setText(R.string.error_recuperar);
                mensajeError.setVisibility(View.VISIBLE);
            }

        }


        //SET CLICKLISTENERS
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out forces a fresh Facebook login; the hidden LoginButton then starts
                // the flow.
                LoginManager.getInstance().logOut();
                fbLoginButtonUsuario.performClick();
            }
        });

        //FACEBOOK LOGIN
        callbackManager = CallbackManager.Factory.create();
        fbLoginButtonUsuario.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                Log.v(TAG, "success");
                // The token alone carries no profile, so a Graph "me" request fetches it
                // asynchronously.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                Log.v(TAG, response.toString());
                                // A failed request gives a null object; then no login task starts.
                                if (object == null) {
                                    return;
                                }
                                try {
                                    Log.v(TAG, object.toString());
                                    // A missing key throws JSONException, and the catch only
                                    // prints the trace, so no login task runs.
                                    mailFb = object.getString("email");
                                    nombreFb = object.getString("name");
                                    idFb = object.getString("id");

                                    LoginUsuarioFbTask loginUsuarioFbTask = new LoginUsuarioFbTask(getApplicationContext(), mailFb);
                                    loginUsuarioFbTask.setNombre(nombreFb);
                                    loginUsuarioFbTask.setIdFb(idFb);
                                    loginUsuarioFbTask.execute();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // These three fields match the keys read in onCompleted.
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
                // Cancel and error are only logged; the screen stays as it is.
                Log.v(TAG, exception.toString());

            }
        });




        showPass = (Button)findViewById(R.id.showPass);

        showPass.setOnClickListener(new View.OnClickListener() {
            // The field is looked up once when the listener is created and reused on every click.
            EditText password = (EditText)LoginUsuario.this.findViewById(R.id.pass_usuario);

            @Override
            public void onClick(View v) {
                // The branch depends on the exact input type value. When it equals 144, the field
                // goes back to a masked password with the open-eye icon. Any other value switches
                // it to the visible-password variation with the closed-eye icon.
                if(password.getInputType() == 144) //note - input type is 144 NOT 145
                {

                    showPass.setBackgroundResource(R.drawable.ic_eye_open);
                    //changeInputType to hidden password
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }else
                {
                    showPass.setBackgroundResource(R.drawable.ic_eye_closed);
                    //changeInputType to visible password
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }

        });

        // The toggle starts hidden and the watcher reveals it on the first non-empty text. Nothing
        // here hides it again, so it stays visible after the field is cleared.
        showPass.setVisibility(View.INVISIBLE);

        final EditText pass = (EditText) findViewById(R.id.pass_usuario);

        pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            if(pass.getText().length() > 0){
                showPass.setVisibility(View.VISIBLE);
            }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });



    }


    /**
     * Checks both fields and shows one error message; when both fail, both fields shake and the
     * password message wins because it is set second. The email check is loose: "a@b." (length 4,
     * with @ and .) passes, while "ab" fails on length. Only with no error is the message hidden
     * and LoginUsuarioTask run with the raw email and password, along with the message view.
     */
    public void checkTextInput() throws IOException {

        EditText email = (EditText) findViewById(R.id.email_usuario);
        EditText password = (EditText) findViewById(R.id.pass_usuario);
        TextView mensajeError = (TextView) findViewById(R.id.mensaje_error);
        final Button btnFacebook = (Button) findViewById(R.id.btn_facebook);


        boolean error = false;

        if( email.getText().length() < 3 || !email.getText().toString().toLowerCase().contains("@") || !email.getText().toString().toLowerCase().contains(".")) {
            mensajeError.setText(R.string.no_mail);
            mensajeError.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Shake).duration(700).repeat(1).playOn(email);
            error = true;
        }

        if( password.getText().length() < 1 ) {
            mensajeError.setText(R.string.no_pass);
            mensajeError.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Shake).duration(700).repeat(1).playOn(password);
            error = true;
        }

        if(error){
            // A pulse on the message follows any failed check, after the field shakes.
            YoYo.with(Techniques.Pulse).duration(700).repeat(1).playOn(mensajeError);
        }



        if( !error ){
            mensajeError.setVisibility(View.GONE);

            // This local variable shadows the static loginUsuario field within this method.
            LoginUsuarioTask loginUsuario  = new LoginUsuarioTask(getApplicationContext(), email.getText().toString(), password.getText().toString());
            loginUsuario.setMensajeError(mensajeError);
            loginUsuario.execute();
        }
    }

    //FACEBOOK
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the callback registered in onCreate never receives the Facebook
        // login outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /*
    * getters & setters
    * */

    public String getResultLogin() {
        // Only stores and returns the value; no logic in this class depends on it.
        return _resultLogin;
    }

    public void setResultLogin(String resultLogin) {
        this._resultLogin = resultLogin;
    }


}
