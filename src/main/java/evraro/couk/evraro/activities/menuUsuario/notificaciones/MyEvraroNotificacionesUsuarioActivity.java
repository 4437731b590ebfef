package evraro.couk.evraro.activities.menuUsuario.notificaciones;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.listview.menuUsuario.notificaciones.MyEvraroNotificacionesUsuarioAdapter;
import evraro.couk.evraro.async.menuUsuario.notificaciones.MyEvraroNotificacionesUsuarioTask;
import evraro.couk.evraro.classes.Notificacion;

public class MyEvraroNotificacionesUsuarioActivity extends Activity {

    private ArrayList<Notificacion> notificaciones;

    private Integer leidas;
    private Integer noLeidas;
    private Integer total;

    private Integer idUser;

    private ImageView ivCloseGral;
    private RelativeLayout rlCloseGral;

    private TextView tvNotificacionesTodas;
    private TextView tvNotificacionesNoLeidas;
    private TextView tvNotificacionesLeidas;

    private LinearLayout llNotificacionesTodas;
    private LinearLayout llNotificacionesNoLeidas;
    private LinearLayout llNotificacionesLeidas;

    public static ListView lvReservasUsuario;

    public static MyEvraroNotificacionesUsuarioAdapter myEvraroNotificacionesUsuarioAdapter;

    public static Integer numPage;

    public static Integer estado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myyumping_notificaciones_usuario_layout);

        estado = 0;
        numPage = 1;

        total = getIntent().getIntExtra("total",0);
        leidas = getIntent().getIntExtra("leidas",0);
        noLeidas = getIntent().getIntExtra("noLeidas",0);
        notificaciones = getIntent().getParcelableArrayListExtra("notificaciones");

        idUser = getIntent().getIntExtra("idUser",0);

        lvReservasUsuario = (ListView) findViewById(R.id.lv_reservas_usuario);

        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);

        LayoutInflater inflater = getLayoutInflater();
        View viewNotificacionUsuario = inflater.inflate(R.layout.myyumping_notificaciones_usuario_header,null);

        lvReservasUsuario.addHeaderView(viewNotificacionUsuario);

        tvNotificacionesTodas = (TextView) viewNotificacionUsuario.findViewById(R.id.tv_notificaciones_todas);
        llNotificacionesTodas = (LinearLayout) findViewById(R.id.ll_notificaciones_todas);

        tvNotificacionesNoLeidas = (TextView) findViewById(R.id.tv_notificaciones_no_leidas);
        llNotificacionesNoLeidas = (LinearLayout) findViewById(R.id.ll_notificaciones_no_leidas);

        tvNotificacionesLeidas = (TextView) findViewById(R.id.tv_notificaciones_leidas);
        llNotificacionesLeidas = (LinearLayout) findViewById(R.id.ll_notificaciones_leidas);

        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

        myEvraroNotificacionesUsuarioAdapter = new MyEvraroNotificacionesUsuarioAdapter(getApplicationContext(),notificaciones);
        myEvraroNotificacionesUsuarioAdapter.setIdUser(idUser);
        lvReservasUsuario.setAdapter(myEvraroNotificacionesUsuarioAdapter);

        tvNotificacionesTodas.setText(String.valueOf(total));
        tvNotificacionesNoLeidas.setText(String.valueOf(noLeidas));
        tvNotificacionesLeidas.setText(String.valueOf(leidas));

        lvReservasUsuario.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount != 0) {
                    if (totalItemCount > numPage * 10) {
                        MyEvraroNotificacionesUsuarioTask myEvraroNotificacionesUsuarioTask = new MyEvraroNotificacionesUsuarioTask(getApplicationContext(), idUser);
                        myEvraroNotificacionesUsuarioTask.setNumPage(++numPage);
                        myEvraroNotificacionesUsuarioTask.setState(estado);
                        myEvraroNotificacionesUsuarioTask.setScrolled(true);
                        myEvraroNotificacionesUsuarioTask.execute();
                    }
                }
            }
        });

        llNotificacionesLeidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numPage = estado = 1;

                MyEvraroNotificacionesUsuarioTask myEvraroNotificacionesUsuarioTask = new MyEvraroNotificacionesUsuarioTask(getApplicationContext(), idUser);
                myEvraroNotificacionesUsuarioTask.setNumPage(numPage);
                myEvraroNotificacionesUsuarioTask.setState(estado);
                myEvraroNotificacionesUsuarioTask.setReload(true);
                myEvraroNotificacionesUsuarioTask.execute();
            }
        });

        llNotificacionesNoLeidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                estado = 2;
                numPage = 1;

                MyEvraroNotificacionesUsuarioTask myEvraroNotificacionesUsuarioTask = new MyEvraroNotificacionesUsuarioTask(getApplicationContext(), idUser);
                myEvraroNotificacionesUsuarioTask.setNumPage(numPage);
                myEvraroNotificacionesUsuarioTask.setState(estado);
                myEvraroNotificacionesUsuarioTask.setReload(true);
                myEvraroNotificacionesUsuarioTask.execute();
            }
        });

        llNotificacionesTodas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                estado = 0;
                numPage = 1;

                MyEvraroNotificacionesUsuarioTask myEvraroNotificacionesUsuarioTask = new MyEvraroNotificacionesUsuarioTask(getApplicationContext(), idUser);
                myEvraroNotificacionesUsuarioTask.setNumPage(numPage);
                myEvraroNotificacionesUsuarioTask.setState(estado);
                myEvraroNotificacionesUsuarioTask.setReload(true);
                myEvraroNotificacionesUsuarioTask.execute();
            }

        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }
}
