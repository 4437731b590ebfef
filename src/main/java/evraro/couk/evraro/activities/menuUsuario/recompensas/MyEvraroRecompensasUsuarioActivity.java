/*
 * Shows a user's rewards list, taking the first batch, a flag and the user id from the launching
 * intent and loading further pages as the user scrolls. onCreate adds a header row, binds an
 * adapter over the intent's list and wires two close controls that finish with a left slide. The
 * scroll listener compares the list's item count with numPage to decide when to start a
 * MyEvraroRecompensasUsuarioTask for the next page. The list and adapter are public static fields,
 * so they can be reached from outside this screen while it exists.
 */
package evraro.couk.evraro.activities.menuUsuario.recompensas;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.listview.menuUsuario.recompensas.MyEvraroRecompensasUsuarioAdapter;
import evraro.couk.evraro.async.menuUsuario.recompensas.MyEvraroRecompensasUsuarioTask;
import evraro.couk.evraro.classes.Recompensa;

public class MyEvraroRecompensasUsuarioActivity extends Activity {

    private ArrayList<Recompensa> recompensas;

    private Integer hayRecompensas;

    private Integer idUser;

    private ImageView ivCloseGral;
    private RelativeLayout rlCloseGral;

    /**
     * Static, so it refers to the list of the most recently created instance of this screen.
     */
    public static ListView lvRecompensasUsuario;

    public static MyEvraroRecompensasUsuarioAdapter myEvraroRecompensasUsuarioAdapter;

    /**
     * Highest page requested so far; onCreate sets it to 1, so the first scroll-triggered request
     * asks for page 2.
     */
    private Integer numPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myyumping_recompensas_usuario_layout);

        recompensas = getIntent().getParcelableArrayListExtra("recompensas");
        hayRecompensas = getIntent().getIntExtra("hayRecompensas",0);
        idUser = getIntent().getIntExtra("idUser",0);

        numPage = 1;

        lvRecompensasUsuario = (ListView) findViewById(R.id.lv_recompensas_usuario);

        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);

        LayoutInflater inflater = getLayoutInflater();
        View viewRecompensasUsuario = inflater.inflate(R.layout.myyumping_recompensas_usuario_header,null);

        // The header is added before setAdapter, and it is counted in totalItemCount in onScroll
        // below.
        lvRecompensasUsuario.addHeaderView(viewRecompensasUsuario);

        // The adapter wraps the intent's list directly and is told the user id.
        myEvraroRecompensasUsuarioAdapter = new MyEvraroRecompensasUsuarioAdapter(getApplicationContext(), recompensas);
        myEvraroRecompensasUsuarioAdapter.setIdUser(idUser);

        lvRecompensasUsuario.setAdapter(myEvraroRecompensasUsuarioAdapter);

        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.left_in, R.transition.left_out);
            }
        });

        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.left_in, R.transition.left_out);
            }
        });

        lvRecompensasUsuario.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True only when the last row is visible; a zero count means nothing is laid out
                // yet.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount != 0) {
                    // Example: page 1 with 10 rewards plus the header gives 11 > 10, so page 2 is
                    // requested; with only 7 rewards, 8 is not more than 10, so no request is
                    // made.
                    if (totalItemCount > numPage * 10) {
                        MyEvraroRecompensasUsuarioTask myEvraroRecompensasUsuarioTask = new MyEvraroRecompensasUsuarioTask(getApplicationContext(), idUser);
                        // Pre-increment before execute raises the threshold at once: after asking
                        // for page 2 it becomes 20, so further onScroll calls at the bottom with
                        // 11 items start no duplicate task.
                        myEvraroRecompensasUsuarioTask.setNumPage(++numPage);
                        myEvraroRecompensasUsuarioTask.setScrolled(true);
                        myEvraroRecompensasUsuarioTask.execute();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Applies the same left slide as the close controls when leaving with the back key.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.left_in, R.transition.left_out);
    }
}
