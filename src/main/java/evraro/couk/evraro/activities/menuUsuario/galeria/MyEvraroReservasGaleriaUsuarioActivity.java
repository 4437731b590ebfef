/*
 * Lists the user's reservations from the "reservas" extra and lets the user open a reservation's
 * gallery or reach another album by its number. The user id comes from the "idUser" extra, or from
 * the stored cookies when that value is 0. Tapping a reservation runs MyEvraroGaleriaUsuarioTask
 * for it. The add-album button swaps the list for a panel with a number field, and that panel's
 * access button runs MyEvraroCompartirGaleriaUsuarioTask with the number and the user id. The
 * adapter, the list view and the activity itself are held in public static fields, set on each
 * onCreate.
 */
package evraro.couk.evraro.activities.menuUsuario.galeria;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.listview.menuUsuario.galeria.MyEvraroReservasGaleriaUsuarioAdapter;
import evraro.couk.evraro.async.menuUsuario.galeria.MyEvraroCompartirGaleriaUsuarioTask;
import evraro.couk.evraro.async.menuUsuario.galeria.MyEvraroGaleriaUsuarioTask;
import evraro.couk.evraro.classes.Reserva;
import evraro.couk.evraro.cookies.EvraroCookies;

public class MyEvraroReservasGaleriaUsuarioActivity extends Activity {
    public static MyEvraroReservasGaleriaUsuarioAdapter myEvraroReservasGaleriaUsuarioAdapter;
    public static ListView lvFavoritosUsuario;
    /**
     * Assigned this in onCreate, which gives static access to the most recently created instance.
     */
    public static MyEvraroReservasGaleriaUsuarioActivity myEvraroReservasGaleriaUsuarioActivity;

    private ArrayList<Reserva> reservas;
    private Integer hayFavoritos;
    private Integer idUser;

    private ImageView ivCloseGral;
    private ImageView ivCloseAddAlbum;

    private RelativeLayout rlCloseGral;
    private RelativeLayout rlAddAlbum;

    private LinearLayout llListadoReservasGaleria;

    private Button btnAddAlbum;
    private Button btnAccederAlbum;

    private EditText etAddAlbum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myyumping_galeria_usuario_layout);
		// set intent of origin
        reservas   	  = this.getIntent().getParcelableArrayListExtra("reservas");
        hayFavoritos  = this.getIntent().getIntExtra("hayReservas", 0);
        idUser        = this.getIntent().getIntExtra("idUser", 0);

        myEvraroReservasGaleriaUsuarioActivity = this;

        // This is the fallback when the caller sent no user id: the id is read from the cookies.
        // An empty stored id leaves idUser at 0, and that 0 is later passed to the share task.
        if (idUser.equals(0)) {
            EvraroCookies yc = new EvraroCookies();
            yc.setValues(getApplicationContext());
            if (!yc.getId_user().equals("")) {
                idUser = Integer.parseInt(yc.getId_user());
            }
        }

        // instantiate variable of views
        btnAccederAlbum  = (Button) findViewById(R.id.btn_acceder_album);

        etAddAlbum       = (EditText) findViewById(R.id.et_add_album);

        ivCloseAddAlbum  = (ImageView) findViewById(R.id.iv_close_add_album);

        rlAddAlbum       = (RelativeLayout) findViewById(R.id.rl_add_album);

        lvFavoritosUsuario = (ListView) findViewById(R.id.lv_tarjetas_usuario);
        ivCloseGral        = (ImageView) findViewById(R.id.iv_close_gral);

        btnAddAlbum        = (Button) findViewById(R.id.btn_add_album);

        rlCloseGral        = (RelativeLayout) findViewById(R.id.rl_close_gral);

        llListadoReservasGaleria = (LinearLayout) findViewById(R.id.ll_listado_reservas_galeria);

        // set actions of bottons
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

        myEvraroReservasGaleriaUsuarioAdapter = new MyEvraroReservasGaleriaUsuarioAdapter(
                getApplicationContext(),
                this.reservas
        );
        // set the adapter into listview
        lvFavoritosUsuario.setAdapter(myEvraroReservasGaleriaUsuarioAdapter);

        // añadimos la posibilidad de pulsar...
        lvFavoritosUsuario.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header is added to this list, so position indexes reservas directly.
                MyEvraroGaleriaUsuarioTask mygu = new MyEvraroGaleriaUsuarioTask(
                        getApplicationContext(),
                        reservas.get(position).getIdReserva()
                );
                // The same Reserva is handed to the task as an object, alongside its id.
                mygu.setReserva(reservas.get(position));
                mygu.execute();
            }
        });

        btnAddAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlAddAlbum.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE hides the list but keeps its space in the layout. The
                // close icon below restores it.
                llListadoReservasGaleria.setVisibility(View.INVISIBLE);
            }
        });
        ivCloseAddAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlAddAlbum.setVisibility(View.INVISIBLE);
                llListadoReservasGaleria.setVisibility(View.VISIBLE);
            }
        });

        btnAccederAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer numAlbum = 0;
                // One to nine digits always fit in an Integer, at most 999999999, so parseInt
                // cannot overflow. Anything else, such as "", "12a" or the ten-digit "1234567890",
                // leaves numAlbum at 0, and the task still runs.
                if (etAddAlbum.getText().toString().matches("[0-9]{1,9}")) {
                    numAlbum = Integer.parseInt(etAddAlbum.getText().toString());
                }

                // idUser here is the value after the cookie fallback in onCreate.
                MyEvraroCompartirGaleriaUsuarioTask mycgut = new MyEvraroCompartirGaleriaUsuarioTask(
                        getApplicationContext(), numAlbum, idUser);
                mycgut.execute();
            }
        });
	}

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the transition call after it replaces
        // the default exit animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }
}
