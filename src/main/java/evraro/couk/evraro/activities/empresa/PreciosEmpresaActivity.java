/*
 * Lists the prices (Precio) of one company in a ListView through BuscOfertaAdapter, and sends an
 * analytics event when the screen opens. It reads the price list and the company's name, id, phone
 * and client value from the intent. Tapping a row starts a FichaOfertaTask for that price, which
 * shares the same progress bar and loader layout that were given to the adapter. A scroll listener
 * compares the first visible row at each scroll-state change, hiding the close bar when the list
 * moves down and showing it when it moves up. The fixed info module and its phone and info buttons
 * start hidden.
 */
package evraro.couk.evraro.activities.empresa;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import evraro.couk.evraro.AnalyticsApplication;
import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.listview.busc.BuscOfertaAdapter;
import evraro.couk.evraro.async.oferta.FichaOfertaTask;
import evraro.couk.evraro.classes.Precio;

/**
 * Clase que presenta el listado de precios de las empresas
 */
public class PreciosEmpresaActivity extends Activity {

    private static final String TAG = "evraro.log.preActivity";

    private String nombre;
    private ArrayList<Precio> precios;
    private ListView listadpPrecios;

    // Variables para determinar la posicion del SCROLL
    private int mLastFirstVisibleItem;
    /**
     * Set to true after an upward movement is detected and to false after a downward one.
     */
    private boolean mIsScrollingUp;
    private RelativeLayout rlModuloInfoFixed;
    private ImageButton btnTelefonoEmpresaFixed;
    private Button btnInfoEmpresaFixed;
    private RelativeLayout relativeLayout;
    private String telefono;
    private Integer idEmpresa;
    private ProgressBar pbLoadingEmpresa;
    private RelativeLayout rlLoaderEmpresa;
    private Integer cliente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.precios_empresa_layout);

        precios = getIntent().getParcelableArrayListExtra("preciosEmpresa");
        nombre = getIntent().getStringExtra("nombre");
        // Both idEmpresa and cliente fall back to 0 when their extras are missing.
        idEmpresa = getIntent().getIntExtra("idEmpresa", 0);
        telefono = getIntent().getStringExtra("telefono");
        cliente = getIntent().getIntExtra("cliente", 0);

        // Mandar GOOGLE ANALYTICS
        Tracker mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName("PreciosEmpresa");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Empresa")
                .setAction("Main")
                .setLabel("PreciosEmpresa")
                .build());

        ImageView iv_close = (ImageView) findViewById(R.id.iv_close_gral);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
            }
        });

        // This close bar acts as a close button, and it is also the view the scroll listener hides
        // and shows.
        relativeLayout  = (RelativeLayout) findViewById(R.id.rl_close_gral);

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
            }
        });
        
        pbLoadingEmpresa = (ProgressBar) findViewById(R.id.pb_loading_empresa);
        rlLoaderEmpresa = (RelativeLayout) findViewById(R.id.rl_loader_empresa);

        // Rellenar botones fixed
        btnTelefonoEmpresaFixed = (ImageButton) findViewById(R.id.btn_telefono_empresa_fixed);
        btnInfoEmpresaFixed = (Button) findViewById(R.id.btn_info_empresa_fixed);
        rlModuloInfoFixed = (RelativeLayout) findViewById(R.id.rl_modulo_info_fixed);

        // The fixed module and both of its buttons are hidden before the list is shown.
        rlModuloInfoFixed.setVisibility(View.GONE);
        btnInfoEmpresaFixed.setVisibility(View.GONE);
        btnTelefonoEmpresaFixed.setVisibility(View.GONE);


        // Presentar el ListView
        listadpPrecios = (ListView) findViewById(R.id.lv_listado_precios_empresa);
        BuscOfertaAdapter dataAdapter = new BuscOfertaAdapter(getApplicationContext(), precios);
        // The adapter gets the same loading views that the row-click task uses below.
        dataAdapter.setPbLoadingEmpresa(pbLoadingEmpresa);
        dataAdapter.setRlLoaderEmpresa(rlLoaderEmpresa);
        listadpPrecios.setAdapter(dataAdapter);

        // Al pulsar un precio se carga la ficha de la oferta
        listadpPrecios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The row position indexes straight into precios, because the adapter was built
                // from that same list; for example, the third row maps to precios.get(2).
                FichaOfertaTask mFichaOfertaTask = new FichaOfertaTask(getApplicationContext(), precios.get(position));
                mFichaOfertaTask.setPbLoading(pbLoadingEmpresa);
                // The task is told to show loading and is given the progress bar and loader layout
                // to do so.
                mFichaOfertaTask.setShowLoading(true);
                mFichaOfertaTask.setRlLoadingEmpresa(rlLoaderEmpresa);
                mFichaOfertaTask.execute();
            }
        });


        listadpPrecios.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //Detectar que el listview se puede mover
                if(view.getId() ==listadpPrecios.getId()){
                    final int currentFirstVisibleItem = listadpPrecios.getFirstVisiblePosition();
                    // For example, if the first visible row goes from 0 to 5 the list moved down
                    // and the bar hides; from 5 to 2 it shows again; if the row is unchanged
                    // nothing happens.
                    if(currentFirstVisibleItem > mLastFirstVisibleItem){
                        //Ir hacia Abajo Oculto
                        mIsScrollingUp = false;
                        relativeLayout.setVisibility(View.GONE);
                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem){
                        //Ir hacia Arriba y Ensenar
                        mIsScrollingUp = true;
                        relativeLayout.setVisibility(View.VISIBLE);
                        // Raises the bar's z to 1 so it draws above sibling views at the default z
                        // of 0.
                        relativeLayout.setZ(1);
                    }
                    // Stored at every state change, including idle, so the next comparison is made
                    // against the latest position.
                    mLastFirstVisibleItem = currentFirstVisibleItem;
                }
            }
        });
    }

    @Override
    public void onBackPressed(){
        // Runs the default back handling and then plays the zoom-back transition used by the close
        // controls.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
    }
}
