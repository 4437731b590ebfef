/*
 * Registration screen that takes email, password, name and gender, with Facebook sign-in as an
 * alternative. onCreate fills the gender spinner and wires the buttons and the password visibility
 * toggle. The register button runs checkTextInput, which validates every field and, if all pass,
 * starts RegistroUsuarioTask with the values. resultLogin turns a server result into either a
 * MainActivity launch carrying the registration data or an error message. logInUser performs a
 * form POST and returns the trimmed first line of the reply. The Facebook path needs
 * onActivityResult to forward results to the CallbackManager, and the log_interno extra in interno
 * picks the Back target and is passed on to LoginUsuario.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import evraro.couk.evraro.activities.acceso.RegistroOpciones;
import evraro.couk.evraro.async.acceso.usuario.LoginUsuarioFbTask;
import evraro.couk.evraro.async.acceso.usuario.RegistroUsuarioTask;
import evraro.couk.evraro.async.config.CheckConfigTask;

public class RegistroUsuario extends Activity {

    private static final String TAG = "evraro.log.RegUsu";

    /**
     * Public reference to the latest instance of this screen, reassigned in every onCreate.
     */
    public static RegistroUsuario registroUsuario;
    /**
     * Eye icon button. It is kept as a field because both the toggle listener and the text watcher
     * change it.
     */
    private Button showPass;
    /**
     * Copy of the log_interno extra. It is normalised to "0" when missing, and only "1" makes Back
     * simply finish this screen.
     */
    private String interno = "0";

    //FB
    private CallbackManager callbackManager;
    private LoginButton fbLoginButtonUsuario;

    //DATOS FB
    private String mailFb;
    private String nombreFb;
    private String gender;
    private String idFb;
    private ImageView ivBackground;

    /**
     * Starts as null and changes only through setResultLogin.
     */
    private String _resultLogin = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registro_user_layout);

        registroUsuario = this;

        this.ivBackground = (ImageView) findViewById(R.id.iv_background);


        // Passes the background ImageView to CheckConfigTask together with the key it is started
        // with.
        CheckConfigTask checkConfigTask = new CheckConfigTask(getApplicationContext(), "RequestApp_background");
        checkConfigTask.setIvBackground(ivBackground);
        checkConfigTask.execute();

        Spinner spinner = (Spinner) findViewById(R.id.genero_usuario);
        // Spinner entries come from R.array.genero_array. checkTextInput treats position 0 as no
        // gender chosen.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.genero_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        Bundle extras = getIntent().getExtras();

        if(extras!= null){
            interno = extras.getString("log_interno");
        }

        // getString returns null when the key is absent, so this reset keeps the equals calls
        // below from failing.
        if(interno == null){
            interno = "0";
        }

        // With "1" Back just pops this screen. Otherwise Back starts RegistroOpciones.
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
                    Intent intent = new Intent(RegistroUsuario.this, RegistroOpciones.class);
                    startActivity(intent);
                }
            });
        }


        Button inicioSesion = (Button) findViewById(R.id.btn_registrarse);
        inicioSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            checkTextInput();
            }
        });

        // This button opens LoginUsuario, adding log_interno=1 when this screen itself was opened
        // in-app.
        Button registrarUsuario = (Button) findViewById(R.id.inicio_sesion);
        registrarUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistroUsuario.this, LoginUsuario.class);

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
                // fbLoginButtonUsuario is assigned further down, which is fine because clicks only
                // arrive after onCreate returns.
                fbLoginButtonUsuario.performClick();
            }
        });

        //FACEBOOK LOGIN

        this.fbLoginButtonUsuario = (LoginButton) findViewById(R.id.fb_login_button_usuario);

        // Callback registration
        callbackManager = CallbackManager.Factory.create();
        // On a successful Facebook login, a Graph "me" request for id, name and email runs. Its
        // callback starts LoginUsuarioFbTask with those values.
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
                                // the method stops there.
                                if (object == null) {
                                    return;
                                }
                                try {
                                    Log.v(TAG, object.toString());
                                    // getString throws JSONException when a field is missing, such
                                    // as an unshared email. The catch then skips the login task.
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

        showPass = (Button) findViewById(R.id.showPass);
        showPass.setOnClickListener(new View.OnClickListener() {

            // Looked up once when the listener object is built, which happens after
            // setContentView, so the view exists.
            EditText password = (EditText) findViewById(R.id.pass_usuario);

            @Override
            public void onClick(View v) {

                // The check compares the whole input type with the visible-password variation
                // alone. The first click, while the field still has its layout input type,
                // therefore switches to visible text, and the next click returns to the masked
                // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD.
                if(password.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
                    showPass.setBackgroundResource(R.drawable.ic_eye_open);
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else{
                    showPass.setBackgroundResource(R.drawable.ic_eye_closed);
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });
        // The eye stays hidden until something is typed. The watcher below only ever makes it
        // visible, so deleting the text does not hide it again.
        showPass.setVisibility(View.INVISIBLE);
        final EditText pass = (EditText) findViewById(R.id.pass_usuario);
        pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(pass.getText().length() > 0){
                    showPass.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

    }

    public void checkTextInput(){
        EditText mail = (EditText) findViewById(R.id.email_usuario);
        EditText password = (EditText) findViewById(R.id.pass_usuario);
        EditText nombre = (EditText) findViewById(R.id.nombre_usuario);
        Spinner genero = (Spinner) findViewById(R.id.genero_usuario);
        TextView error = (TextView) findViewById(R.id.mensaje_error);

        Button fbLogin = (Button) findViewById(R.id.btn_facebook);

        boolean errorForm = false;

        // First gate: the address must contain both '.' and '@'.
        if(!mail.getText().toString().contains(".") || !mail.getText().toString().contains("@")){
            error.setText(R.string.no_mail);
            error.setVisibility(View.VISIBLE);

            errorForm = true;

            YoYo.with(Techniques.Shake)
                    .duration(700)
                    .repeat(1)
                    .playOn(mail);
        }

        String [] emailParts = null;
        // Limit -1 keeps trailing empty pieces. So "ana@mail." splits into ["ana@mail", ""], and
        // the empty last piece fails the length check.
        emailParts = mail.getText().toString().split("\\.", -1);

        if(emailParts.length > 0 && !errorForm){
            if(emailParts[emailParts.length - 1].length() < 2 && !errorForm){
                error.setText(R.string.no_mail);
                error.setVisibility(View.VISIBLE);
                errorForm = true;
            }

            if(emailParts[emailParts.length - 2].length() < 2 && !errorForm){
                error.setText(R.string.no_mail);
                error.setVisibility(View.VISIBLE);
                errorForm = true;
            }

            YoYo.with(Techniques.Shake)
                    .duration(700)
                    .repeat(1)
                    .playOn(mail);
        }

        // Every failing check overwrites the same error text, so the message left showing belongs
        // to the last failing check. The order is mail, password, gender by text, name, then
        // gender by position.
        if(password.getText().length() < 1){
            error.setText(R.string.no_pass);
            error.setVisibility(View.VISIBLE);

            errorForm = true;

            YoYo.with(Techniques.Shake)
                    .duration(700)
                    .repeat(1)
                    .playOn(password);
        }

        // Compares the selected text with the first entry, which matches when position 0 is
        // chosen. The position check further down matches the same case and replaces this message.
        if(genero.getSelectedItem().toString().equals(genero.getItemAtPosition(0).toString())){
            error.setText(R.string.no_nombre);
            error.setVisibility(View.VISIBLE);

            errorForm = true;

            YoYo.with(Techniques.Shake)
                    .duration(700)
                    .repeat(1)
                    .playOn(genero);
        }

        // Names need at least 3 characters.
        if(nombre.getText().length() < 3){
            error.setText(R.string.no_nombre);
            error.setVisibility(View.VISIBLE);

            errorForm = true;

            YoYo.with(Techniques.Shake)
                    .duration(700)
                    .repeat(1)
                    .playOn(nombre);
        }

        if(genero.getSelectedItemPosition() == 0){
            error.setText(RegistroUsuario.this.getString(R.string.Debes_seleccionar_tu_genero));
            error.setVisibility(View.VISIBLE);

            errorForm = true;

            YoYo.with(Techniques.Shake)
                    .duration(700)
                    .repeat(1)
                    .playOn(genero);
        }


        if(errorForm){
            YoYo.with(Techniques.Pulse)
                    .duration(700)
                    .repeat(1)
                    .playOn(error);
        }

        // Gender is sent to RegistroUsuarioTask as the spinner position, not as its text.
        if(!errorForm){

            error.setVisibility(View.GONE);

            RegistroUsuarioTask registroUsuarioTask = new RegistroUsuarioTask(
                    getApplicationContext(),
                    mail.getText().toString(),
                    password.getText().toString(),
                    genero.getSelectedItemPosition(),
                    nombre.getText().toString()
                    );
            registroUsuarioTask.execute();

        }
    }

    /**
     * Builds the form body from the five URL-encoded fields in ISO-8859-15. It posts the body with
     * 5-second connect and read timeouts (setDoOutput makes it a POST) and returns the first reply
     * line.
     */
    public String logInUser(String URLRegistro,String email,String password,String nombre,String rol) throws IOException, NullPointerException {

        String charset = "ISO-8859-15";
        String urlParameters = String.format("rMail=%s&rPassword=%s&rNombre=%s&rRol=%s&app_call=%s",
                URLEncoder.encode(email, charset),   //MAIL
                URLEncoder.encode(password, charset), //PASSWORD
                URLEncoder.encode(nombre, charset), // NOMBRE
                URLEncoder.encode(rol, charset),
                URLEncoder.encode("1", charset)
        );
        final String urlLogin = URLRegistro;
        URLConnection connection;

        URL url = new URL(urlLogin);
        connection = url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Accept-Charset", charset);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);

        // A failed write is only logged, and reading the response still follows.
        try (OutputStream output = connection.getOutputStream()) {
            output.write(urlParameters.getBytes(charset));
        } catch (Exception e){
            e.printStackTrace();
        }

        BufferedReader in = new BufferedReader(
                new InputStreamReader(
                        connection.getInputStream()));

        String registroUsuario = in.readLine();

        Log.v("TypeRes", "resultado del Log..." + registroUsuario);

        // Returned trimmed, so surrounding spaces in the reply do not affect comparisons with it.
        return registroUsuario.trim();

    }

    /**
     * A null result counts as "0" and a null gender as "0", so the comparison and the extras below
     * never see null. Result "1" starts MainActivity with cancel=1, registro_usuario=1 and the
     * email, password, name and gender; anything else shows bad_registro.
     */
    public void resultLogin(String result,String email, String password, String nombre, String gender){

        TextView error = (TextView) findViewById(R.id.mensaje_error);
        Button fbLogin = (Button) findViewById(R.id.btn_facebook);

        String resultLog = "0";
        if (result != null){
            resultLog = result;
        }

        String genero = "0";
        if(gender != null){
            genero = gender;
        }

        if(resultLog.equals("1")){

            Intent intent = new Intent(RegistroUsuario.this, MainActivity.class);
            Bundle dataUsuario = new Bundle();
            dataUsuario.putString("cancel", "1");
            dataUsuario.putString("registro_usuario","1");
            dataUsuario.putString("email",email);
            dataUsuario.putString("password",password);
            dataUsuario.putString("nombre",nombre);
            dataUsuario.putString("genero", genero);

            intent.putExtras(dataUsuario);
            startActivity(intent);

        }else{

            error.setText(R.string.bad_registro);
            error.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens MainActivity with cancel=1 and fbUsuario=1 as extras.
     */
    public void fbLogin(){
        Intent intent = new Intent(RegistroUsuario.this, MainActivity.class);
        Bundle dataFacebook = new Bundle();
        dataFacebook.putString("cancel", "1");
        dataFacebook.putString("fbUsuario","1");
        intent.putExtras(dataFacebook);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK only reaches the callback registered in onCreate if results are
        // forwarded here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public String getResultLogin() {
        return _resultLogin;
    }

    public void setResultLogin(String resultLogin) {
        this._resultLogin = resultLogin;
    }
}
