package evraro.couk.evraro.activities.menuUsuario.datos;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.menuUsuario.datos.MyEvraroBajaUsuarioTask;
import evraro.couk.evraro.async.menuUsuario.datos.MyEvraroDatosRunUsuarioTask;
import evraro.couk.evraro.classes.Region;
import evraro.couk.evraro.classes.Usuario;

/**
 * Activity de la actualización de los datos del usuario
 */
public class MyEvraroDatosUsuarioActivity extends Activity {
    /**
     * Points to the most recently created instance. It is set in onCreate and never cleared in
     * this class.
     */
    public static MyEvraroDatosUsuarioActivity myEvraroDatosUsuarioActivity = null; //instancia del activity

    private ImageView ivCloseGral = null; //cerrar el activity
    private RelativeLayout rlCloseGral = null; //cerrar el activity
    private ArrayList<Region> provincias = null; //listado de provincias
    private Usuario usuario = null; //objeto usuario
    private Spinner sGeneroUsuario = null; //selector del genero del usuario
    private Spinner sProvinciaUsuario = null; //selector de la provincia del usuario
    private EditText etNombreUsuario = null; //nombre del usuario
    private EditText etMailUsuario = null; //email del usuario
    private EditText etContrasenaUsuario = null; //password del usuario
    private EditText etConfirmarContrasenaUsario = null; //confirmacion del password del usuario
    private EditText etTelefonoUsuario = null; //telefono del usuario
    private EditText etPoblacionUsuario = null; //poblacion del usuario
    private Button btnModificarDatos = null; //boton de modificar los datos del usuario
    private Button btnBajaUsuario = null; //boton de baja del usuario
    private TextView tvErrorDatosUsuario = null; //error de los datos del usuario

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //seteamos la vista del activity
        setContentView(R.layout.myyumping_datos_usuario_layout);
        myEvraroDatosUsuarioActivity = this;

        //obtenemos los datos del usuario y las provincias
        usuario = getIntent().getParcelableExtra("usuario");
        // May be null; the spinner is filled only when it is not.
        provincias = getIntent().getParcelableArrayListExtra("regiones");

        //referenciamos los componentes del activity layout
        btnModificarDatos = (Button) findViewById(R.id.btn_modificar_datos);
        btnBajaUsuario = (Button) findViewById(R.id.btn_baja_usuario);
        etPoblacionUsuario = (EditText) findViewById(R.id.et_poblacion_usuario);
        sProvinciaUsuario = (Spinner) findViewById(R.id.s_provincia_usuario);
        sGeneroUsuario = (Spinner) findViewById(R.id.s_genero_usuario);
        etTelefonoUsuario = (EditText) findViewById(R.id.et_telefono_usuario);
        etConfirmarContrasenaUsario = (EditText) findViewById(R.id.et_confirmar_contrasena_usario);
        etContrasenaUsuario = (EditText) findViewById(R.id.et_contrasena_usuario);
        etMailUsuario = (EditText) findViewById(R.id.et_mail_usuario);
        etNombreUsuario = (EditText) findViewById(R.id.et_nombre_usuario);
        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);
        tvErrorDatosUsuario = (TextView) findViewById(R.id.tv_error_datos_usuario);

        //listener de salir del activity
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                MyEvraroDatosUsuarioActivity.this.overridePendingTransition(R.transition.left_in, R.transition.left_out);
            }
        });

        //listener de salir del activity
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                MyEvraroDatosUsuarioActivity.this.overridePendingTransition(R.transition.left_in, R.transition.left_out);
            }
        });

        //recarga los datos del usuario
        etNombreUsuario.setText(usuario.getNombre());
        etMailUsuario.setText(usuario.getMail());
        etContrasenaUsuario.setText(usuario.getPassword());
        etConfirmarContrasenaUsario.setText(usuario.getPasswordConfirm());
        etPoblacionUsuario.setText(usuario.getPoblacion());
        etTelefonoUsuario.setText(usuario.getTelefono());

        //recarga el spinner de las provincias && comprobamos que no venga vacio el listado de provincias
        if (provincias!=null) {
            //creamos un array de Strings para nuestro adaptador
            String[] datosProvincia = new String[provincias.size()+1];
            //agregamos la primera opcion del select que debe ser vacia
            datosProvincia[0] = getString(R.string.Provincia);
            // posicion always equals i here, because both advance together.
            int posicion=1;   //marcador de posicion en el spinner
            int posicionSeleccionada=0;  //provincia seleccionada del usuario
            int i;
            //recorremos la lista de provincias que recibimos
            for (i=1; i<datosProvincia.length; i++) {
                //cojemos la provincia de cada posicion
                datosProvincia[i]=provincias.get(i-1).getDescRegion();
                //si el nombre de la provincia del usuario es el mismo que esta porvincia actual, entonces m arco esa posicion del spinner
                if (usuario.getProvincia().equals(provincias.get(i-1).getDescRegion()))
                    posicionSeleccionada=posicion;
                posicion++;
            }
            //creamos el adaptador para nuestro spinner
            ArrayAdapter<String> provinciaAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner_adapter, datosProvincia);
            sProvinciaUsuario.setAdapter(provinciaAdapter);
            //fijamos la posicion de la provincia seleccionada
            sProvinciaUsuario.setSelection(posicionSeleccionada);
        }


        //recarga el spinner del genero
        String[] datosGenero = {getString(R.string.Genero),getString(R.string.Mujer),getString(R.string.Hombre)};
        ArrayAdapter<String> generoAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner_adapter, datosGenero);
        sGeneroUsuario.setAdapter(generoAdapter);
        //fijamos la posicion del genero seleccionado
        sGeneroUsuario.setSelection(usuario.getGenero());


        //listener del boton de actualizar los datos del usuario
        btnModificarDatos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer error = 0; //variable de control de errores
                //compurebo que el nombre de usuario cumpla con los requisitos
                if (etNombreUsuario.getText().toString().length()<5) {
                    tvErrorDatosUsuario.setVisibility(View.VISIBLE);
                    tvErrorDatosUsuario.setText(getString(R.string.Tu_nombre_tiene_que_tener_como_minimo_cuatro_caracteres));
                    error = 1;
                }

                //compurebo que password cumpla con los requisitos
                if (error == 0 && etContrasenaUsuario.getText().toString().length() < 4) {
                    tvErrorDatosUsuario.setVisibility(View.VISIBLE);
                    tvErrorDatosUsuario.setText(getString(R.string.La_contrasena_tiene_que_tener_como_minimo_cuatro_caracteres));
                    error = 1;
                }

                //compruebo que la confirmacion del password cumpla con los requisitos
                if (error == 0 && !etContrasenaUsuario.getText().toString().equals(etConfirmarContrasenaUsario.getText().toString())) {
                    tvErrorDatosUsuario.setVisibility(View.VISIBLE);
                    tvErrorDatosUsuario.setText(getString(R.string.La_confirmación_de_la_contraseña_no_coincide_con_la_contraseña));
                    error = 1;
                }

                //compruebo que el telefono cumpla con los requisitos
                if (error == 0 && etTelefonoUsuario.getText().toString().length() < 9) {
                    tvErrorDatosUsuario.setVisibility(View.VISIBLE);
                    tvErrorDatosUsuario.setText(getString(R.string.Tu_telefono_tiene_que_tener_como_minimo_9_digitos));
                    error = 1;
                }

                //compruebo que el genero este seleccionado
                if (error == 0 && sGeneroUsuario.getSelectedItemPosition() == 0) {
                    tvErrorDatosUsuario.setVisibility(View.VISIBLE);
                    tvErrorDatosUsuario.setText(getString(R.string.Tienes_que_seleccionar_tu_genero));
                    error = 1;
                }

                //compruebo "@" y el "."
                if (!etMailUsuario.getText().toString().contains(".") || !etMailUsuario.getText().toString().contains("@")) {
                    if (error == 0) {
                        tvErrorDatosUsuario.setText(getString(R.string.El_formato_de_tu_email_es_incorrecto_comprueba_que_contenga_los_caracteres));
                        tvErrorDatosUsuario.setVisibility(View.VISIBLE);
                        error = 1;
                    }
                }

                //compruebo que el dominio sea correcto
                String[] temp = etMailUsuario.getText().toString().split("\\.");
                if (temp.length > 0) {
                    if (error == 0 && temp[temp.length - 1].length() < 2) {
                        if (error == 0) {
                            tvErrorDatosUsuario.setText(getString(R.string.El_dominio_de_tu_email_es_incorrecto_Tiene_que_aparecer_un_punto_seguido_de_al_menos_dos_caracteres));
                            tvErrorDatosUsuario.setVisibility(View.VISIBLE);
                            error = 1;
                        }
                    }
                }

                //comprueba que la provincia haya sido seleccionada
                if (error == 0 && sProvinciaUsuario.getSelectedItemPosition() == 0) {
                    tvErrorDatosUsuario.setVisibility(View.VISIBLE);
                    tvErrorDatosUsuario.setText(getString(R.string.Tienes_que_seleccionar_la_provincia_donde_resides));
                    error = 1;
                }

                //compruebo que la poblacion sea correcta
                if (error == 0 && etPoblacionUsuario.getText().toString().length() < 3) {
                    tvErrorDatosUsuario.setVisibility(View.VISIBLE);
                    tvErrorDatosUsuario.setText(getString(R.string.Tienes_que_seleccionar_la_población_donde_resides));
                    error = 1;
                }

                //si no hay error, lanzamos el proceso de actualizacion de los datos del usuario
                if (error==0) {
                    //instanciamos la clase y agregamos los parametros ncesarios
                    MyEvraroDatosRunUsuarioTask myEvraroDatosRunUsuarioTask = new MyEvraroDatosRunUsuarioTask(getApplicationContext(), usuario.getIdUser());
                    // The task receives the same error TextView used by the checks above.
                    myEvraroDatosRunUsuarioTask.setTvErrorDatosUsuario(tvErrorDatosUsuario);
                    // Sends the spinner position, which uses the same 0..2 numbering read from
                    // getGenero.
                    myEvraroDatosRunUsuarioTask.setGenero(sGeneroUsuario.getSelectedItemPosition());
                    myEvraroDatosRunUsuarioTask.setMail(etMailUsuario.getText().toString());
                    myEvraroDatosRunUsuarioTask.setNombre(etNombreUsuario.getText().toString());
                    myEvraroDatosRunUsuarioTask.setPassword(etContrasenaUsuario.getText().toString());
                    myEvraroDatosRunUsuarioTask.setTelefono(etTelefonoUsuario.getText().toString());
                    myEvraroDatosRunUsuarioTask.setPoblacion(etPoblacionUsuario.getText().toString());
                    // Subtracts 1 to skip the placeholder slot; the province check above rules out
                    // position 0.
                    myEvraroDatosRunUsuarioTask.setProvincia(provincias.get(sProvinciaUsuario.getSelectedItemPosition()-1).getIdRegion());
                    myEvraroDatosRunUsuarioTask.execute();
                }
            }
        });

        //listener del boton para dar de baja el usuario
        btnBajaUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //instanciamos la clase y agregamos el parametro necesario
                MyEvraroBajaUsuarioTask myEvraroBajaUsuarioTask = new MyEvraroBajaUsuarioTask(getApplicationContext(),usuario.getIdUser());
                myEvraroBajaUsuarioTask.execute();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() comes before overridePendingTransition so the left-slide animation applies to
        // this exit, as in the close listeners.
        finish();
        overridePendingTransition(R.transition.left_in, R.transition.left_out);
    }
}
