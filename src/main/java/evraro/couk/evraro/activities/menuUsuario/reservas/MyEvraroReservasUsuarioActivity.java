/*
 * Shows a user's reservations in a list, with a header holding a count for each state, starting
 * from data passed in the launching Intent. Tapping one of the three count panels sets a state
 * filter and starts a MyEvraroReservasUsuarioTask for page 1, flagged as a state change. Scrolling
 * to the bottom starts the same task for the next page, flagged as scrolled. The current filter
 * and page live in the static fields estado and numPage, which both kinds of request read and
 * update, so their values are shared class-wide rather than per instance. The close icon, its
 * layout and the back button all finish the screen with the same slide transition.
 */
package evraro.couk.evraro.activities.menuUsuario.reservas;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.listview.menuUsuario.reservas.MyEvraroReservasUsuarioAdapter;
import evraro.couk.evraro.async.menuUsuario.reservas.MyEvraroReservasUsuarioTask;
import evraro.couk.evraro.classes.Reserva;

public class MyEvraroReservasUsuarioActivity extends Activity {
    private ImageView ivCloseGral;

    private RelativeLayout rlCloseGral;

    private Integer totalReservas;
    private Integer aceptadas;
    private Integer pendientes;
    private Integer devueltas;
    /**
     * Filter code sent with every request: 0 after onCreate, then 1, 2 or 3 depending on which
     * panel was tapped last.
     */
    public static Integer estado;
    /**
     * Last page requested. onCreate and each panel tap reset it to 1, and each scroll-triggered
     * load raises it by one.
     */
    public static Integer numPage;
    private ArrayList<Reserva> reservas;
    private Integer idUser;
    private TextView tvReservasAdquiridas;
    private TextView tvReservasDevueltas;
    private TextView tvReservasPendientes;
    private LinearLayout llReservasAdquiridas;
    private LinearLayout llReservasDevueltas;
    private LinearLayout llReservasPendientes;
    public static MyEvraroReservasUsuarioAdapter myEvraroReservasUsuarioAdapter;

    public static ListView lvReservasUsuario;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myyumping_reservas_usuario_layout);
        // Both are reset on every creation because, as static fields, they would otherwise keep
        // the values left by an earlier instance of this screen.
        estado = 0;
        numPage = 1;
        // Missing extras fall back to 0, so the count labels then show 0.
        totalReservas = getIntent().getIntExtra("totalReservas",0);
        devueltas = getIntent().getIntExtra("devueltas",0);
        aceptadas = getIntent().getIntExtra("aceptadas",0);
        pendientes = getIntent().getIntExtra("pendientes",0);
        reservas = getIntent().getParcelableArrayListExtra("reservas");
        idUser = getIntent().getIntExtra("idUser",0);
        lvReservasUsuario = (ListView)findViewById(R.id.lv_reservas_usuario);
        ivCloseGral = (ImageView)findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout)findViewById(R.id.rl_close_gral);
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        View header = getLayoutInflater().inflate(R.layout.myyumping_reservas_usuario_header,null);
        lvReservasUsuario.addHeaderView(header);
        llReservasDevueltas = (LinearLayout)findViewById(R.id.ll_reservas_devueltas);
        tvReservasAdquiridas = (TextView)findViewById(R.id.tv_reservas_adquiridas);
        llReservasAdquiridas = (LinearLayout)findViewById(R.id.ll_reservas_adquiridas);
        tvReservasPendientes = (TextView)findViewById(R.id.tv_reservas_pendientes);
        llReservasPendientes = (LinearLayout)findViewById(R.id.ll_reservas_pendientes);
        tvReservasDevueltas = (TextView)findViewById(R.id.tv_reservas_devueltas);

        // The icon and its surrounding layout do the same thing, so a tap on either one closes the
        // screen.
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MyEvraroReservasUsuarioActivity.this.finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MyEvraroReservasUsuarioActivity.this.finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

        myEvraroReservasUsuarioAdapter =new MyEvraroReservasUsuarioAdapter(getApplicationContext(),reservas);
        myEvraroReservasUsuarioAdapter.setIdUser(idUser);
        lvReservasUsuario.setAdapter(myEvraroReservasUsuarioAdapter);
        // The acquired label shows the aceptadas count passed in the Intent.
        tvReservasAdquiridas.setText(String.valueOf(aceptadas));
        tvReservasDevueltas.setText(String.valueOf(devueltas));
        tvReservasPendientes.setText(String.valueOf(pendientes));
        lvReservasUsuario.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible and more rows are counted than numPage times
                // 10. For example, with numPage 1 and 15 rows counted, 15 > 10, so page 2 is
                // requested; with 10 rows counted nothing happens. totalItemCount includes the
                // header row.
                if (((firstVisibleItem+visibleItemCount) == totalItemCount) && (totalItemCount != 0) && (totalItemCount > (numPage*10))) {
                    MyEvraroReservasUsuarioTask task = new MyEvraroReservasUsuarioTask(getApplicationContext(),idUser);
                    // Incremented before it is handed to the task, so the task receives the page
                    // after the last one requested.
                    numPage++;
                    task.setNumPage(numPage);
                    task.setEstado(estado);
                    // Marks this as a scroll load; the panel taps below call setStateChange
                    // instead.
                    task.setScrolled(true);
                    task.execute();
                }
            }
        });
        llReservasAdquiridas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //Si se hace click en reservas adquiridas
                estado = 2;
                numPage = 1;
                // Each panel tap starts again at page 1 with its own estado code and flags the
                // task as a state change.
                MyEvraroReservasUsuarioTask task = new MyEvraroReservasUsuarioTask(getApplicationContext(),idUser);
                task.setNumPage(numPage);
                task.setEstado(estado);
                task.setStateChange(true);
                task.execute();
            }
        });
        llReservasDevueltas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //Si se hace click en reservas devueltas
                estado = 3;
                numPage = 1;
                MyEvraroReservasUsuarioTask task = new MyEvraroReservasUsuarioTask(getApplicationContext(),idUser);
                task.setNumPage(numPage);
                task.setEstado(estado);
                task.setStateChange(true);
                task.execute();
            }
        });
        llReservasPendientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //Si se hace click en reservas pendientes
                numPage = estado = 1;
                MyEvraroReservasUsuarioTask task = new MyEvraroReservasUsuarioTask(getApplicationContext(),idUser);
                task.setNumPage(numPage);
                task.setEstado(estado);
                task.setStateChange(true);
                task.execute();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // After the default back handling, the same right-side transition used by the close
        // controls is applied.
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }


}
