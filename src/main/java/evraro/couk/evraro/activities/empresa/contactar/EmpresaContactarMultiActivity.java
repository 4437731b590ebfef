/*
 * Lists the other companies a request can also be sent to and lets the user confirm with either of
 * two buttons. onCreate reads the company list, a Contactar and a request id from the Intent, logs
 * an analytics event, and shows the count with a horizontal list of the companies. Both buttons
 * build the same ContactarMultiRunTask from the company id and request id. Each task receives both
 * buttons and both progress bars so it can update the top and bottom controls together.
 */
package evraro.couk.evraro.activities.empresa.contactar;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import evraro.couk.evraro.AnalyticsApplication;
import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.recycler.empresa.EmpresaContactarMultiAdapter;
import evraro.couk.evraro.async.empresa.contactar.ContactarMultiRunTask;
import evraro.couk.evraro.classes.Contactar;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.components.MyRecyclerView;

public class EmpresaContactarMultiActivity extends AppCompatActivity {

    private static final String TAG = "evraro.log.cMultiAct";

    private Button btnPedirInfoTop;
    private RelativeLayout rlCloseGral;
    private ImageView ivCloseGral;
    private TextView tvNumEmpresasMulti;
    private MyRecyclerView rvGaleriaEmpresasMultisolic;
    private Button btnPedirInfoBottom;

    private Contactar contactar;
    private ArrayList<Empresa> empresas;
    private ProgressBar pbLoadingContactarTop;
    private ProgressBar pbLoadingContactarBottom;
    /**
     * Taken from the Contactar extra; it stays null when that extra is absent.
     */
    private Integer idEmpresa;
    /**
     * 0 when the Intent carries no request id.
     */
    private Integer idSolicitud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empresa_contactar_multi_layout);

        // empresas.size() is read below, so this extra must be supplied.
        empresas = getIntent().getParcelableArrayListExtra("empresas");
        contactar = getIntent().getParcelableExtra("contactar");
        if ( contactar != null )
            idEmpresa = contactar.getIdEmpresa();
        idSolicitud = getIntent().getIntExtra("idSolicitud", 0);

        Tracker mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName("EmpresaContactarMulti");
        // The label joins a prefix with idEmpresa, which prints as "null" when no Contactar was
        // passed.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Empresa")
                .setAction("Main")
                .setLabel("Empresa: " + idEmpresa)
                .build());

        rlCloseGral = findViewById(R.id.rl_close_gral);
        ivCloseGral = findViewById(R.id.iv_close_gral);
        btnPedirInfoTop = findViewById(R.id.btn_pedir_info_top);
        tvNumEmpresasMulti = findViewById(R.id.tv_num_empresas_multi);
        rvGaleriaEmpresasMultisolic = findViewById(R.id.rv_galeria_empresas_multisolic);
        btnPedirInfoBottom = findViewById(R.id.btn_pedir_info_bottom);
        pbLoadingContactarTop = findViewById(R.id.pb_loading_contactar_top);
        pbLoadingContactarBottom = findViewById(R.id.pb_loading_contactar_bottom);

        // Both close controls finish with the reverse zoom animation.
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmpresaContactarMultiActivity.this.finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
            }
        });

        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmpresaContactarMultiActivity.this.finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
            }
        });

        // The count shown is the size of the list received, placed between two localized strings.
        Integer otrasEmpresas = empresas.size();
        tvNumEmpresasMulti.setText(getString(R.string.con_otras) + " " + otrasEmpresas + " " + getString(R.string.empresas));

        EmpresaContactarMultiAdapter empresaContactarMultiAdapter = new EmpresaContactarMultiAdapter(empresas, getApplicationContext());
        // A horizontal, non-reversed layout makes the companies scroll sideways.
        LinearLayoutManager llmGalefaMultiEmpresas = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        rvGaleriaEmpresasMultisolic.setLayoutManager(llmGalefaMultiEmpresas);
        rvGaleriaEmpresasMultisolic.setAdapter(empresaContactarMultiAdapter);

        // The top and bottom buttons run identical code, so a new task with the same ids is
        // created on each tap of either one.
        btnPedirInfoTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactarMultiRunTask contactarMultiRunTask = new ContactarMultiRunTask(getApplicationContext(), idEmpresa, idSolicitud);
                contactarMultiRunTask.setBtnEnviarSolicitudBottom(btnPedirInfoBottom);
                contactarMultiRunTask.setBtnEnviarSolicitudTop(btnPedirInfoTop);
                contactarMultiRunTask.setPbLoadingContactarBottom(pbLoadingContactarBottom);
                contactarMultiRunTask.setPbLoadingContactarTop(pbLoadingContactarTop);
                contactarMultiRunTask.execute();
            }
        });

        btnPedirInfoBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactarMultiRunTask contactarMultiRunTask = new ContactarMultiRunTask(getApplicationContext(), idEmpresa, idSolicitud);
                contactarMultiRunTask.setBtnEnviarSolicitudBottom(btnPedirInfoBottom);
                contactarMultiRunTask.setBtnEnviarSolicitudTop(btnPedirInfoTop);
                contactarMultiRunTask.setPbLoadingContactarBottom(pbLoadingContactarBottom);
                contactarMultiRunTask.setPbLoadingContactarTop(pbLoadingContactarTop);
                contactarMultiRunTask.execute();
            }
        });
    }

}
