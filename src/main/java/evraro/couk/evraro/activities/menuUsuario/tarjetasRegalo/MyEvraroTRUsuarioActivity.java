/*
 * Shows the user's gift cards in a list below a header, built from the tarjetasRegalo list and
 * user id carried in the launching Intent. The list view and its adapter are kept in static
 * fields. The close icon, its layout and the back button all finish the screen with the left-side
 * transition pair, not the right-side pair used by the reservations and tokens screens.
 */
package evraro.couk.evraro.activities.menuUsuario.tarjetasRegalo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.listview.menuUsuario.tarjetasRegalo.MyEvraroTRUsuarioAdapter;
import evraro.couk.evraro.classes.TarjetaRegalo;

public class MyEvraroTRUsuarioActivity extends Activity {
    private ImageView ivCloseGral;

    private RelativeLayout rlCloseGral;

    private Integer hayTRs;

    private Integer idUser;

    private ArrayList<TarjetaRegalo> tarjetasRegalo;

    public static ListView lvRecompensasUsuario;
    public static MyEvraroTRUsuarioAdapter myEvraroTRUsuarioAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myyumping_recompensas_usuario_layout);
        // Unlike the tokens screen, this list goes to the adapter without a null check, so a
        // missing extra reaches the adapter as null.
        tarjetasRegalo = getIntent().getParcelableArrayListExtra("tarjetasRegalo");
        hayTRs = getIntent().getIntExtra("hayTRs",0);
        // Defaults to 0 when the extra is missing.
        idUser = getIntent().getIntExtra("idUser",0);
        lvRecompensasUsuario = (ListView)findViewById(R.id.lv_recompensas_usuario);
        ivCloseGral = (ImageView)findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout)findViewById(R.id.rl_close_gral);

        View header = getLayoutInflater().inflate(R.layout.myyumping_tr_usuario_header,null);
        // The header is added before setAdapter, which older ListView versions require.
        lvRecompensasUsuario.addHeaderView(header);
        myEvraroTRUsuarioAdapter = new MyEvraroTRUsuarioAdapter(getApplicationContext(),tarjetasRegalo);
        myEvraroTRUsuarioAdapter.setIdUser(idUser);
        lvRecompensasUsuario.setAdapter(myEvraroTRUsuarioAdapter);


        // The icon and its layout close the screen the same way.
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MyEvraroTRUsuarioActivity.this.finish();
                overridePendingTransition(R.transition.left_in, R.transition.left_out);
            }
        });
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MyEvraroTRUsuarioActivity.this.finish();
                overridePendingTransition(R.transition.left_in, R.transition.left_out);
            }
        });

    }
    @Override
    public void onBackPressed() {
        // After the default back handling, the left-side transition is applied, matching the close
        // controls.
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.transition.left_in, R.transition.left_out);
    }
}
