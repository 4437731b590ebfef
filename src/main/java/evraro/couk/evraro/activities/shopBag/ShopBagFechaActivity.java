/*
 * Shows an offer's price list as the first step of an in-app purchase. onCreate reads a price id,
 * the chosen season, the price list and two discount flags from the launching Intent, sends one
 * analytics event, fills the header and binds the list to ShopPreciosAdapter. The close icon, the
 * layout around it and the back key all finish the screen with the same slide animation.
 */
package evraro.couk.evraro.activities.shopBag;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.util.ArrayList;

import evraro.couk.evraro.AnalyticsApplication;
import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.listview.shopBag.ShopPreciosAdapter;
import evraro.couk.evraro.classes.ShopPrecio;
import evraro.couk.evraro.classes.Temporada;
import evraro.couk.evraro.functions.Functions;

/**
 * Primera pantalla de la compra nativa: lista de precios (precio base y descuentos) de la oferta.
 */
public class ShopBagFechaActivity extends Activity {

    private static final String TAG = "evraro.log.SBFechaAct";

    /**
     * Points at the most recently created instance and is overwritten on each onCreate.
     */
    public static ShopBagFechaActivity shopBagFechaActivity;
    public static String fechaActividad;

    private ListView lvPreciosShopBag;
    private TextView tvTituloTemporada;
    private TextView tvFechasTemporada;
    private TextView tvMostrarPrecio;
    private TextView tvInfoDescuentos;
    private ImageView ivCloseGral;
    private RelativeLayout rlCloseGral;

    private ShopPreciosAdapter shopPreciosAdapter;
    private ArrayList<ShopPrecio> shopPrecios;
    private Temporada temporada;

    private Integer idPrecio;
    private Integer descuentos;
    private Integer descuentoGemelo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_bag_fecha_layout);

        shopBagFechaActivity = this;

        // Missing int extras fall back to 0, which the discount check below treats as no discount.
        // The season and price list have no default, so the caller must supply both or the calls
        // on them below throw NullPointerException.
        idPrecio = getIntent().getIntExtra("idPrecio", 0);
        temporada = getIntent().getParcelableExtra("temporada");
        shopPrecios = getIntent().getParcelableArrayListExtra("shopPrecios");
        descuentos = getIntent().getIntExtra("descuentos", 0);
        descuentoGemelo = getIntent().getIntExtra("descuento_gemelo", 0);

        //google analytics
        Tracker mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName("ShopBagFecha");
        // The label carries the price id: idPrecio 42 gives "ShopBag: 42", and a missing extra
        // gives "ShopBag: 0".
        mTracker.send(new HitBuilders.EventBuilder().setCategory("ShopBag")
                .setAction("Precios")
                .setLabel("ShopBag: " + idPrecio).build());

        //cerrar la ventana
        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        // The icon and the layout around it get identical listeners, so a tap on either one closes
        // the screen.
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

        lvPreciosShopBag = (ListView) findViewById(R.id.lv_precios_shop_bag);
        tvTituloTemporada = (TextView) findViewById(R.id.tv_titulo_temporada);
        tvFechasTemporada = (TextView) findViewById(R.id.tv_fechas_temporada);
        tvMostrarPrecio = (TextView) findViewById(R.id.tv_mostrar_precio);
        tvInfoDescuentos = (TextView) findViewById(R.id.tv_info_descuentos);

        //temporada elegida en la ficha de la oferta
        if (!temporada.getTitulo().equals("")) {
            tvTituloTemporada.setText(temporada.getTitulo());
            tvTituloTemporada.setVisibility(View.VISIBLE);
        } else {
            tvTituloTemporada.setVisibility(View.GONE);
        }
        if (!temporada.getFechaIni().equals("")) {
            tvFechasTemporada.setText(temporada.getFechaIni() + " - " + temporada.getFechaFin());
            tvFechasTemporada.setVisibility(View.VISIBLE);
        } else {
            tvFechasTemporada.setVisibility(View.GONE);
        }

        //precio base (primer elemento de la lista)
        DecimalFormat df = new DecimalFormat("##.###");
        tvMostrarPrecio.setText(Functions.showPrecioMoneda(getApplicationContext(), df.format(shopPrecios.get(0).getPrecio())));

        // Integer.equals compares by value, so only a flag of exactly 1 shows the discount note.
        if (descuentos.equals(1) || descuentoGemelo.equals(1)) {
            tvInfoDescuentos.setVisibility(View.VISIBLE);
        } else {
            tvInfoDescuentos.setVisibility(View.GONE);
        }

        //cada fila abre la selección de fecha y personas (ShopBagSelectDatosActivity)
        shopPreciosAdapter = new ShopPreciosAdapter(this, shopPrecios);
        lvPreciosShopBag.setAdapter(shopPreciosAdapter);
    }

    @Override
    public void onBackPressed() {
        // Setting the animation after finishing makes the back key exit the same way the close
        // buttons do.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }

}
