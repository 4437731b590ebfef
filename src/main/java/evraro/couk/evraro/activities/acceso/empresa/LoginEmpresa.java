/*
 * Lets a company account sign in either with email and password or through Facebook. onCreate
 * loads a configured background and reads the "log_interno" extra, which decides what the back
 * button does. It also shows a recovery outcome that RecuperarContrasenaEmpresa passes back in
 * "email" and "correcto" extras, then wires the buttons. Password sign-in goes through
 * checkTextInput, which checks the fields locally and hands off to LoginEmpresaTask. For Facebook
 * sign-in, the SDK result arrives through onActivityResult and callbackManager; a Graph request
 * then fetches id, name and email and passes them to LoginEmpresaFbTask.
 */
package evraro.couk.evraro.activities.acceso.empresa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.acceso.RegistroOpciones;
import evraro.couk.evraro.async.acceso.empresa.LoginEmpresaFbTask;
import evraro.couk.evraro.async.acceso.empresa.LoginEmpresaTask;
import evraro.couk.evraro.async.config.CheckConfigTask;

public class LoginEmpresa extends Activity {

    private static final String TAG = "evraro.log.LogEmp";
    /**
     * Set to this instance in every onCreate, giving other code a handle to the most recently
     * created login screen; nothing here ever clears it.
     */
    public static LoginEmpresa loginEmpresa;

    /**
     * Only written by setResultLogin and read by getResultLogin; nothing else in this class
     * touches it.
     */
    private String _resultLogin;
    private LoginButton fbLoginButtonEmpresa;
    private CallbackManager callbackManager;
    /**
     * Filled from the Graph response just before LoginEmpresaFbTask is built from them.
     */
    private String mailFb, nombreFb, idFb;
    /**
     * "1" when the "log_interno" extra says so; a missing bundle, missing key or any other value
     * ends up treated as not internal.
     */
    private String interno = "0";
    private Button showPass;
    private ImageView ivBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_empresa_layout);

        // Cogemos el background
        ivBackground = (ImageView) findViewById(R.id.iv_background);
        // Y lo cargamos segun la configuracion
        CheckConfigTask task = new CheckConfigTask(getApplicationContext(), "RequestApp_background");
        // The task is given the view so it can apply the configured background itself when it
        // finishes.
        task.setIvBackground(ivBackground);
        task.execute();

        Bundle extras = getIntent().getExtras();
        loginEmpresa = this;
        if (extras != null) {
            // getString returns null when the bundle exists but lacks the key, which is why the
            // next line resets interno to "0".
            interno = extras.getString("log_interno");
        }
        if (interno == null) interno = "0";
        // With "1" the back button only closes this screen, returning to whatever opened it;
        // otherwise it opens RegistroOpciones on top of this one.
        if(interno.equals("1")) {
            Button btn_back = (Button) findViewById(R.id.btn_back);
            btn_back.setOnClickListener(new View.OnClickListener() { // Boton para volver atras
                public void onClick(View v) {
                    finish();
                }
            });
        }else {
            Button btn_back = (Button) findViewById(R.id.btn_back);
            btn_back.setOnClickListener(new View.OnClickListener() { // Boton para ir registro
                public void onClick(View v) {
                    Intent intent = new Intent(LoginEmpresa.this, RegistroOpciones.class);
                    startActivity(intent);
                }
            });
        }

        Button btn_acceder = (Button) findViewById(R.id.btn_acceder);
        btn_acceder.setOnClickListener(new View.OnClickListener() { // Boton para entrar en la app
            public void onClick(View v) {
                try {
                    // An IOException from checkTextInput is only logged, so the user sees no
                    // message for it.
                    checkTextInput();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        Button registro_empresa = (Button) findViewById(R.id.pass_forgotten);
        registro_empresa.setOnClickListener(new View.OnClickListener() { // Boton para recuperar la contraseña
            public void onClick(View v) {
                Intent intent = new Intent(LoginEmpresa.this, RecuperarContrasenaEmpresa.class);
                // Passing the internal flag on makes the recovery screen's back button finish
                // instead of opening a new login screen.
                if(interno.equals("1")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("log_interno", "1");
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            }
        });

        // Cargamos el mensaje de error aqui ya que podemos venir desde recuperar password
        Bundle bundle = getIntent().getExtras();
        TextView mensajeError = (TextView) findViewById(R.id.mensaje_error);
        Button fbLogin = (Button)findViewById(R.id.btn_facebook);
        if(bundle != null) {
            String email = bundle.getString("email");
            String correcto = bundle.getString("correcto");

            if(email == null) email = "0";
            if(correcto == null) correcto = "3";

            if(correcto.equals("1")) { // Si se ha podido enviar la contraseña ya podemos meter datos
                mensajeError.setText(getString(R.string.correct_recuperar) + " " + email);
                mensajeError.setVisibility(View.VISIBLE);
                // Adds a RelativeLayout rule that places the Facebook button below the now visible
                // message.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fbLogin.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.mensaje_error);
            }else if(correcto.equals("0")){ // Si no indicamos que hubo un error
                mensajeError.setText(R.string.error_recuperar_emp);
                mensajeError.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fbLogin.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.mensaje_error);
            }
        }

        // Preparativos para el login de facebook
        Button FbLoginButton = (Button) findViewById(R.id.btn_facebook);
        FbLoginButton.setOnClickListener(new View.OnClickListener() { // Boton login fb
            public void onClick(View v) {
                // Clearing the current Facebook session first makes the hidden SDK button start a
                // fresh login each time.
                LoginManager.getInstance().logOut(); // Lo desconectamos antes de conectarle
                // The visible custom button only forwards the tap to the SDK LoginButton, whose
                // result comes back through callbackManager.
                fbLoginButtonEmpresa.performClick();
            }
        });
        // Assigned after the click listener above is attached, which is fine because no click can
        // be delivered before onCreate returns.
        fbLoginButtonEmpresa = (LoginButton) findViewById(R.id.fb_login_button_empresa);
        callbackManager = CallbackManager.Factory.create();
        final TextView mensajeError2 = (TextView) findViewById(R.id.mensaje_error);

        fbLoginButtonEmpresa.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Log.v(TAG, "success");

                // The callback runs when the request completes; a null object means no user data
                // came back, and then no login task is started.
                GraphRequest request = GraphRequest.newMeRequest(  // Cogemos usuario id y correo
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.v(TAG, response.toString());
                                if (object == null) {
                                    return;
                                }
                                try {
                                    Log.v(TAG, object.toString());

                                    // getString throws JSONException when a field is absent, for
                                    // example an account that did not share its email; the task is
                                    // then never started.
                                    mailFb = object.getString("email");
                                    nombreFb = object.getString("name");
                                    idFb = object.getString("id");

                                    // Procedemos a acceder al sistema
                                    LoginEmpresaFbTask task = new LoginEmpresaFbTask(getApplicationContext(), mailFb, nombreFb, idFb);
                                    task.setMensajeError(mensajeError2);
                                    task.execute();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                // Pedimos id, nombre y correo del usuario
                Bundle parameters = new Bundle();
                // Limits the response to exactly the three fields read in onCompleted.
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

        showPass = (Button) findViewById(R.id.showPass);
        showPass.setOnClickListener(new View.OnClickListener() { // Boton para ver la contraseña

            // Field of the anonymous listener, looked up once when the listener is created rather
            // than on each tap.
            EditText password = (EditText) findViewById(R.id.pass_empresa);
            public void onClick(View v) {
                // Each tap toggles the field's input type between 144 and 129 and switches the eye
                // icon to match; from any other type the first tap sets 144.
                if (password.getInputType() == 144) {
                    showPass.setBackgroundResource(R.drawable.ic_eye_open);
                    password.setInputType(129);
                } else {
                    showPass.setBackgroundResource(R.drawable.ic_eye_closed);
                    password.setInputType(144);
                }
            }
        });
        // Stays hidden until the user types into the password field.
        showPass.setVisibility(View.INVISIBLE);

        // Cuando metemos una letra en el campo del password vemos el boton de ver contraseña
        final EditText pass = (EditText) findViewById(R.id.pass_empresa);
        pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only ever makes the button visible; emptying the field again does not hide it.
                if (pass.getText().length() > 0) {
                    showPass.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // Se hacen las comprobaciones antes de enviar al servidor el email y contraseña
    public void checkTextInput() throws IOException {
        EditText email = (EditText) findViewById(R.id.login_empresa);
        EditText pass = (EditText) findViewById(R.id.pass_empresa);
        TextView mensajeError = (TextView) findViewById(R.id.mensaje_error);
        Button fbLogin = (Button)findViewById(R.id.btn_facebook);
        // Both checks below always run, so both fields can shake at once; when both fail, the
        // password message wins because it is set last.
        Boolean incorrecto = false;

        // Fewer than 3 characters, e.g. "ab", is rejected; no format check is done here, unlike on
        // the recovery screen.
        if (email.getText().length() < 3) { // Nos aseguramos de que haya algo en el email
            mensajeError.setText(R.string.no_mail);
            mensajeError.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Shake)
                    .duration(700)
                    .repeat(1)
                    .playOn(email);
            incorrecto = true;
        }

        if (pass.getText().length() < 1) { // Nos aseguramos de que haya algo en la contraseña
            mensajeError.setText(R.string.no_pass);
            mensajeError.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Shake)
                    .duration(700)
                    .repeat(1)
                    .playOn(pass);
            incorrecto = true;
        }

        // The pulse draws attention to the message whenever at least one check failed.
        if (incorrecto) {
            YoYo.with(Techniques.Pulse)
                    .duration(700)
                    .repeat(1)
                    .playOn(mensajeError);
        }
        if (!incorrecto) {
            mensajeError.setVisibility(View.GONE);
            // The raw field text goes to LoginEmpresaTask, together with the message view.
            LoginEmpresaTask task = new LoginEmpresaTask(getApplicationContext(), email.getText().toString(), pass.getText().toString());
            task.setMensajeError(mensajeError);
            task.execute();

        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the FacebookCallback registered on fbLoginButtonEmpresa would
        // never receive the login result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // setter y getter para el resultado obtenido del servidor tras login
    public String getResultLogin() {
        // Returns null until setResultLogin has been called.
        return _resultLogin;
    }

    public void setResultLogin(String resultLogin) {
        this._resultLogin = resultLogin;
    }

}
