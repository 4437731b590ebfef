/*
 * Shows the user's saved tokens in a list below a header, using the token list and user id carried
 * in the launching Intent. The list view and its adapter are kept in static fields. The close
 * icon, its layout and the back button each finish the screen with the right-side slide
 * transition.
 */
package evraro.couk.evraro.activities.menuUsuario.tarjetas;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.listview.menuUsuario.tarjetas.MyEvraroTarjetasUsuarioAdapter;
import evraro.couk.evraro.classes.Token;

public class MyEvraroTarjetasUsuarioActivity extends Activity {
    private ImageView ivCloseGral;

    private RelativeLayout rlCloseGral;

    private Integer hayTarjetas;

    private Integer idUser;

    private ArrayList<Token> tokens;

    public static ListView lvTarjetasUsuario;
    public static MyEvraroTarjetasUsuarioAdapter myEvraroTarjetasUsuarioAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myyumping_tarjetas_usuario_layout);
        tokens = getIntent().getParcelableArrayListExtra("tokens");
        hayTarjetas = getIntent().getIntExtra("hayTarjetas",0);
        // Defaults to 0 when the extra is missing; the value is passed on to the adapter.
        idUser = getIntent().getIntExtra("idUser",0);
        lvTarjetasUsuario = (ListView)findViewById(R.id.lv_tarjetas_usuario);
        ivCloseGral = (ImageView)findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout)findViewById(R.id.rl_close_gral);

        View header = getLayoutInflater().inflate(R.layout.myyumping_tarjetas_usuario_header,null);
        // The header is added before any adapter is set, as older ListView versions require for
        // header views.
        lvTarjetasUsuario.addHeaderView(header);
        // Without a tokens extra, no adapter is created, so the list shows no rows and the static
        // adapter field keeps whatever value it already held.
        if(tokens != null) {
            myEvraroTarjetasUsuarioAdapter = new MyEvraroTarjetasUsuarioAdapter(getApplicationContext(), tokens);
            myEvraroTarjetasUsuarioAdapter.setIdUser(idUser);
            lvTarjetasUsuario.setAdapter(myEvraroTarjetasUsuarioAdapter);
        }
        // The icon and its layout share the same close behaviour, giving a larger tap target.
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MyEvraroTarjetasUsuarioActivity.this.finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MyEvraroTarjetasUsuarioActivity.this.finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

    }
    @Override
    public void onBackPressed() {
        // After the default back handling, the same transition as the close controls is applied.
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }
}
