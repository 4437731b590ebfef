/*
 * Shows the confirmation screen after a user registers. It fills three messages from the intent's
 * domain, phone and contact mail extras, and offers a Facebook sign-in. The visible Facebook
 * button logs out any current session and clicks the hidden LoginButton. The SDK result comes back
 * through onActivityResult into the shared CallbackManager, whose callback asks the Graph API for
 * id, name and email and hands them to LoginUsuarioFbTask. Closing by the icon, by the surrounding
 * layout or by Back finishes this screen and opens LoginUsuario with log_interno set to "1".
 */
package evraro.couk.evraro.activities.acceso.usuario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.acceso.usuario.LoginUsuarioFbTask;

public class ConfirmacionRegistroUsuario extends Activity {

    /**
     * These hold the last Facebook profile read; they are filled in onCompleted just before being
     * handed to LoginUsuarioFbTask.
     */
    private String idFb;
    private String mailFb;
    private String nombreFb;
    private String gender;
    private Integer idUser;
    private String telefono;
    private String mailInfo;
    private String domain;
    /**
     * Created in onCreate before any login can start; onActivityResult dereferences it, so it must
     * exist before a result is delivered.
     */
    private CallbackManager callbackManager;
    private LoginButton fbLoginButtonUsuario;
    private TextView tvInfoContacto, tvInfoEnvioMail,tvRecordatorioValidar;
    private Button btnFacebook;
    private ImageView ivCloseGral;
    private RelativeLayout rlCloseGral;

    private static final String TAG = "evraro.log.LogUsu";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.usuario_alta_confirmacion_layout);

        //GET PUT EXTRAS
        idUser = getIntent().getIntExtra("idUser",0);
        // A missing string extra comes back null, and the concatenations below then show the text
        // "null"; idUser falls back to 0 when absent.
        telefono = getIntent().getStringExtra("telefono");
        mailInfo = getIntent().getStringExtra("mailInfo");
        domain = getIntent().getStringExtra("domain");

        //FIND VIEWS
        fbLoginButtonUsuario = (LoginButton)findViewById(R.id.fb_login_button_usuario);
        btnFacebook = (Button)findViewById(R.id.btn_facebook);
        tvInfoContacto = (TextView)findViewById(R.id.tv_info_contacto);
        tvRecordatorioValidar = (TextView)findViewById(R.id.tv_recordatorio_validar);
        tvInfoEnvioMail = (TextView)findViewById(R.id.tv_info_envio_mail);
        ivCloseGral = (ImageView)findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout)findViewById(R.id.rl_close_gral);

        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both close targets do the same thing: this screen leaves the back stack and the
                // login screen opens with log_interno "1", which there makes its back button only
                // finish instead of opening RegistroOpciones.
                finish();
                Intent intent = new Intent(ConfirmacionRegistroUsuario.this, LoginUsuario.class);
                Bundle bundle = new Bundle();
                bundle.putString("log_interno", "1");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(ConfirmacionRegistroUsuario.this, LoginUsuario.class);
                Bundle bundle = new Bundle();
                bundle.putString("log_interno", "1");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        //SET TEXT TO VIEWS
        tvInfoEnvioMail.setText(this.getString(R.string.Hemos_enviado_un_e_mail_a_tu_direccion_de_correo_para_verificar_tu_registro_en_la_comunidad_de) + " " + domain);
        tvRecordatorioValidar.setText(this.getString(R.string.Es_importante_que_valides_tu_e_mail_o_no_podras_participar_en_la_comunidad_de) + " " + domain);
        tvInfoContacto.setText(this.getString(R.string.Para_mas_informacion_llamanos_al) + " " + telefono + " " + this.getString(R.string.o_escribe_a) + " " + mailInfo);


        //SET CLICK LISTENERS
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out first makes the SDK ask for a login again instead of reusing a
                // cached session; the hidden LoginButton's click then starts the flow.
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
                // A successful login only yields a token, so a Graph "me" request fetches the
                // profile before the app login task can run.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                Log.v(TAG, response.toString());
                                // The callback gets a null object when the request fails; then
                                // nothing happens and no login task starts.
                                if (object == null) {
                                    return;
                                }
                                try {
                                    Log.v(TAG, object.toString());
                                    // getString throws JSONException when a key is absent, for
                                    // example when no email comes back; the catch then only prints
                                    // the trace and the login task is skipped.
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
                // Only these three fields are requested, matching the three keys read in
                // onCompleted.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancel and error are only logged, so the user stays on this screen.
                Log.v(TAG, "canceled");

            }

            @Override
            public void onError(FacebookException exception) {
                Log.v(TAG, exception.toString());

            }
        });



    }


    //FACEBOOK
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the CallbackManager route the Facebook login outcome to the
        // callback registered in onCreate; without it onSuccess is never called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed(){
        // Back behaves like the close controls, so the user lands on LoginUsuario instead of the
        // previous screen.
        super.onBackPressed();
        finish();
        Intent intent = new Intent(ConfirmacionRegistroUsuario.this, LoginUsuario.class);
        Bundle bundle = new Bundle();
        bundle.putString("log_interno", "1");
        intent.putExtras(bundle);
        startActivity(intent);
    }




}
