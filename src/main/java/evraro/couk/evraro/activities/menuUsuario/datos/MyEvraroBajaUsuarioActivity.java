package evraro.couk.evraro.activities.menuUsuario.datos;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.listview.menuUsuario.datos.MyEvraroBajaUsuarioAdapter;
import evraro.couk.evraro.async.menuUsuario.datos.MyEvraroBajaRunUsuarioTask;
import evraro.couk.evraro.classes.MotivoBaja;

/**
 * Actividad para seleccionar el motivo de la baja de la cuenta de usuario
 */
public class MyEvraroBajaUsuarioActivity extends Activity {
    /**
     * Points to the most recently created instance. It is set in onCreate and never cleared in
     * this class.
     */
    public static MyEvraroBajaUsuarioActivity myEvraroBajaUsuarioActivity = null; //instancia del activity
    /**
     * Index into motivosBaja of the chosen reason, or -1 when none is chosen. It is static, so it
     * outlives any one instance.
     */
    public static Integer optionSelected; //motivo seleccionado

    private ListView lvMotivosBaja = null; //listado de los motivos de baja
    private ArrayList<MotivoBaja> motivosBaja = null; //motivos de baja recibidos
    private ImageView ivCloseGral = null; //cerrar el activity
    private RelativeLayout rlCloseGral = null; //cerrar el activity
    private Button btnEnviarMotivo = null; //enviar el motivo seleccionado
    private EditText etEspecificaMotivo = null; //detalle del motivo de baja
    private Integer idUsuario = null; //identificador del usuario

    private static final String TAG = "evraro.log.MYBajaAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //seteamos el layout del activity
        setContentView(R.layout.myyumping_baja_usuario_layout);
        myEvraroBajaUsuarioActivity = this;
        // Reset on every creation so that a choice left by an earlier instance is not taken as a
        // selection.
        MyEvraroBajaUsuarioActivity.optionSelected = -1;

        //obtenemos los motivos de baja
        motivosBaja = getIntent().getParcelableArrayListExtra("motivosBaja");
        //obtenemos la identificacion del usuario
        idUsuario = getIntent().getIntExtra("idUsuario", 0);

        //referenciamos los componente del activity layout
        lvMotivosBaja = (ListView) findViewById(R.id.lv_motivos_baja);
        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);

        //referenciamos los componentes del pie del listview
        LayoutInflater inflater = getLayoutInflater();
        View footer = inflater.inflate(R.layout.myyumping_baja_usuario_footer, null);
        // The footer carries the send button and the detail field, so those are looked up on the
        // footer view. It is added before setAdapter, which older ListView versions require.
        lvMotivosBaja.addFooterView(footer);
        btnEnviarMotivo = (Button) footer.findViewById(R.id.btn_enviar_motivo);
        etEspecificaMotivo = (EditText) footer.findViewById(R.id.et_especifica_motivo);

        //listener de salir del activity
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                MyEvraroBajaUsuarioActivity.this.overridePendingTransition(R.transition.left_in, R.transition.left_out);
            }
        });

        //listener de salir del activity
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                MyEvraroBajaUsuarioActivity.this.overridePendingTransition(R.transition.left_in, R.transition.left_out);
            }
        });

        //adaptador del listview
        MyEvraroBajaUsuarioAdapter myEvraroBajaUsuarioAdapter = new MyEvraroBajaUsuarioAdapter(getApplicationContext(), motivosBaja);
        // Requires the "motivosBaja" extra; without it the list is null and this call throws.
        myEvraroBajaUsuarioAdapter.setTotal(motivosBaja.size());
        myEvraroBajaUsuarioAdapter.setEtEspecificaMotivo(etEspecificaMotivo);
        lvMotivosBaja.setAdapter(myEvraroBajaUsuarioAdapter);

        //listener de enviar el motivo de baja
        btnEnviarMotivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer error = 0; //variable de error
                //compruebo que se haya seleccionado un motivo de baja
                if (optionSelected.equals(-1)) {
                    //si no se ha seleccionado un motivo de baja
                    Toast.makeText(getApplicationContext(), getString(R.string.Selecciona_un_motivo), Toast.LENGTH_LONG).show();
                    error = 1;
                }

                //si no hay error
                if (error == 0) {
                    // idUsuario is 0 when the intent carries no "idUsuario" extra.
                    MyEvraroBajaRunUsuarioTask myEvraroBajaRunUsuarioTask = new MyEvraroBajaRunUsuarioTask(getApplicationContext(), idUsuario);
                    // Only reached when optionSelected is not -1. It must also be below
                    // motivosBaja.size(), or get() throws.
                    myEvraroBajaRunUsuarioTask.setIdMotivo(motivosBaja.get(optionSelected).getValue());
                    myEvraroBajaRunUsuarioTask.setMotivoBaja(etEspecificaMotivo.getText().toString());
                    myEvraroBajaRunUsuarioTask.execute();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() comes before overridePendingTransition so the left-slide animation applies to
        // this exit. The close listeners use the same order.
        finish();
        overridePendingTransition(R.transition.left_in, R.transition.left_out);
    }
}
