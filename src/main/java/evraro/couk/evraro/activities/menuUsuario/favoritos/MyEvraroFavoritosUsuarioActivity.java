/*
 * Shows the user's favourite offers, passed in as a parcelable list of Precio under the
 * "favoritos" extra, in a list with a header row on top. The adapter is built from that list and
 * given the user id from the "idUser" extra, which is 0 when absent. Tapping any row except the
 * header starts a FichaOfertaTask for that Precio. The close icon, the close layout and the back
 * key each finish the activity with the right-slide transition. The adapter and list view sit in
 * public static fields, so other classes can reach those of the most recently created screen.
 */
package evraro.couk.evraro.activities.menuUsuario.favoritos;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.listview.menuUsuario.favoritos.MyEvraroFavoritosUsuarioAdapter;
import evraro.couk.evraro.async.oferta.FichaOfertaTask;
import evraro.couk.evraro.classes.Precio;

public class MyEvraroFavoritosUsuarioActivity extends Activity {
    private static final String TAG = "evraro.log.FavUsuAct";

    /**
     * Static and reassigned on each onCreate, so it always refers to the adapter of the latest
     * screen created.
     */
    public static MyEvraroFavoritosUsuarioAdapter myEvraroFavoritosUsuarioAdapter;
    public static ListView lvFavoritosUsuario;

    private ArrayList<Precio> favoritos;
    private Integer hayFavoritos;
    private Integer idUser;

    private ImageView ivCloseGral;
    private RelativeLayout rlCloseGral;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myyumping_tarjetas_usuario_layout);
		// set intent of origin
        favoritos = this.getIntent().getParcelableArrayListExtra("favoritos");
        hayFavoritos = this.getIntent().getIntExtra("hayFavoritos", 0);
        idUser = this.getIntent().getIntExtra("idUser", 0);

        // instantiate variable of views
        lvFavoritosUsuario = (ListView) findViewById(R.id.lv_tarjetas_usuario);
        ivCloseGral        = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral        = (RelativeLayout) findViewById(R.id.rl_close_gral);

        // setting header of listview
        View header = getLayoutInflater().inflate(R.layout.myyumping_favoritos_usuario_header, null);
        // Added before setAdapter, so the header takes list position 0 and the favourites start at
        // position 1.
        lvFavoritosUsuario.addHeaderView(header);
        // set favoritos into adapter
        myEvraroFavoritosUsuarioAdapter = new MyEvraroFavoritosUsuarioAdapter(
                getApplicationContext(),
                this.favoritos
        );
        myEvraroFavoritosUsuarioAdapter.setIdUser(idUser);
        // set the adapter into listview
        lvFavoritosUsuario.setAdapter(myEvraroFavoritosUsuarioAdapter);

        // set actions of bottons
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The transition call must follow finish() so that it replaces the default exit
                // animation.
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
        lvFavoritosUsuario.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v(TAG, "click en el precio..." + position);
                // Position 0 is the header row, which holds no Precio. getItemAtPosition accounts
                // for the header, so position 1 gives the first favourite in the list.
                if (position>0) {
                    FichaOfertaTask fot = new FichaOfertaTask(getApplicationContext(), (Precio) parent.getItemAtPosition(position));
                    // The task is told not to show its loading indicator for this tap.
                    fot.setShowLoading(false);
                    fot.execute();
                }
            }
        });
	}


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // super.onBackPressed already finishes the activity; the transition after it replaces the
        // default exit animation.
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }
}
