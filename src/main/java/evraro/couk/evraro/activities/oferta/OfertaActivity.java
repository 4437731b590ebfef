/*
 * Shows the detail page of one priced offer, built entirely from extras on the launching intent: a
 * Precio object, optional lists of seasons, opinions and related offers, and a help phone number.
 * onCreate sends an analytics event, adds the offer to a persisted recently-viewed list, binds
 * each view and picks one of three price layouts: a season list, a two-column price block or a
 * single price block. It also starts a countdown for flagged offers with an expiry date, and it
 * loads a map that takes no gestures but opens a full map screen when tapped. Every buy tap opens
 * the shopping web view with the offer id and, in season mode, the static idTemporada; onDestroy
 * stops the countdown and the map.
 */
package evraro.couk.evraro.activities.oferta;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import evraro.couk.evraro.AnalyticsApplication;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.acceso.usuario.LoginUsuario;
import evraro.couk.evraro.activities.comunes.DescripcionActivity;
import evraro.couk.evraro.activities.comunes.FichaMapaActivity;
import evraro.couk.evraro.activities.shopBag.ShopBagWebView;
import evraro.couk.evraro.adapters.listview.opiniones.OpinionesAdapter;
import evraro.couk.evraro.adapters.listview.temporadas.TemporadaAdapter;
import evraro.couk.evraro.adapters.recycler.imagenes.ImagenesFichaPrecioAdapter;
import evraro.couk.evraro.adapters.recycler.oferta.OfertasRelacionadasAdapter;
import evraro.couk.evraro.async.oferta.FavoritoTask;
import evraro.couk.evraro.async.opiniones.FichaOpinionesTask;
import evraro.couk.evraro.classes.Opinion;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.classes.Temporada;
import evraro.couk.evraro.classes.VistoRecientemente;
import evraro.couk.evraro.components.ExpandableHeightListView;
import evraro.couk.evraro.components.MyRecyclerView;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;

/**
 * All setup happens in onCreate; views are kept in fields so the anonymous listeners and the
 * countdown can still reach them after onCreate returns.
 */
public class OfertaActivity extends AppCompatActivity {

    private static final String TAG = "evraro.log.PreActivity";

    private String languageToChange;

    private RelativeLayout relativeLayout;

    private MyRecyclerView rvImagenesOferta;
    private RecyclerView rvOfertasRelacionadasOferta;

    private TextView tvTituloPrecioOferta;
    private TextView tvSectorRegionOferta;
    private TextView tvValoracionOpinionOferta;
    private TextView tvNumOpinionesOferta;
    private TextView tvTiempoUltimaReservaOferta;
    private TextView tvPrecioOferta;

    private TextView tvCronoLastminuteOferta;

    private TextView tvNumFotosOferta;
    private TextView tvPreciosAntesOferta;
    private TextView tvPreciosAntesUnicoOferta;
    private TextView tvPrecioUnicoOferta;

    private LinearLayout llPrecioRight;
    private LinearLayout llCronoLastminuteOferta;
    private LinearLayout llModuloPrecioUnicoOferta;
    private LinearLayout llModuloPrecioDobleOferta;
    private LinearLayout llRatingOferta;
    private LinearLayout llTelefonoAyudaOferta;
    private TextView tvRecompensaOferta;
    /**
     * Star rating taken from the offer; stays null when the offer has no opinions or when seasons
     * are shown, which is why the more-opinions handler replaces null with 0 before scaling it.
     */
    private Float puntuacion;
    private ScrollView svFichaOferta;

    private RatingBar rbRatingOferta;

    private TextView tvDescripcionOferta;
    private Button btnVerMasDescripcionOferta;

    private TextView tvQueIncluye;

    private TextView tvDuracionInfoOferta;

    private TextView tvHoracioInfoOferta;

    private RelativeLayout rlModuloAlojamientoOferta;
    private TextView tvAlojamientoOferta;

    private RelativeLayout rlModuloTransporteOferta;
    private TextView tvTransporteOferta;

    private MapView mMapView;
    private GoogleMap googleMap;

    private RelativeLayout rlOpinionesOferta;
    private ExpandableHeightListView elvListadoOpinionesOferta;
    private Button btnVerMasOpinionesOferta;

    private TextView tvTelefonoAyudaOferta;

    private TextView tvSkuOferta;

    private RelativeLayout rlOfertasRelacionadasOferta;

    private ImageButton btnShareOferta;
    private ImageButton btnFavoritoOferta;

    /**
     * The offer read from the "precio" extra; almost every step of onCreate dereferences it, so
     * this screen needs that extra to be present.
     */
    private Precio precio;
    /**
     * Null when the "temporadas" extra is absent, and that null is what selects the non-season
     * price layouts.
     */
    private ArrayList<Temporada> temporadas;
    private ArrayList<Opinion> opiniones;
    private ArrayList<Precio> preciosRelacionados;

    private Button btnComprarFixed;

    private ExpandableHeightListView hlvTemporadas;

    /**
     * Static, so one value is shared by every instance of this screen; the buy handlers read it at
     * tap time instead of capturing it, so they send whatever value it holds at that moment.
     */
    public static Integer idTemporada;

    /**
     * Kept in a field so the map-click handler can reopen its info window after starting the map
     * screen.
     */
    private Marker marker;

    /**
     * Held so onDestroy can cancel it; stays null when no countdown was started.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ficha_oferta_layout);

        //se inicializan variables
        temporadas = new ArrayList<Temporada>();
        // Reset before anything reads it, so a value left in the static field by an earlier
        // instance is not sent with this offer's purchase.
        idTemporada = 0;
        languageToChange = new String();
        // Parcelable offer; the title, ids, prices, flags, texts and coordinates used below all
        // come from this one object.
        precio = getIntent().getParcelableExtra("precio");

        // getParcelableArrayListExtra returns null for a missing extra, so temporadas, opiniones
        // and preciosRelacionados can each be null; the empty list built a few lines above is
        // replaced here.
        temporadas = getIntent().getParcelableArrayListExtra("temporadas");
        opiniones = getIntent().getParcelableArrayListExtra("opiniones");
        preciosRelacionados = getIntent().getParcelableArrayListExtra("preciosRelacionados");
        // Final so that the phone-call listener further down can capture it.
        final String telefonoAyuda = getIntent().getStringExtra("telefono");


        // Season mode depends only on whether the extra was sent: an empty list still sets this to
        // true and still hides both price modules.
        boolean isTemporada = false;
        if (temporadas != null) {
            isTemporada = true;
        }

        // The tracker comes from the application object, so the application class must be
        // AnalyticsApplication for this cast to hold.
        Tracker t = ((AnalyticsApplication) this.getApplication()).getDefaultTracker();
        t.setScreenName("Oferta");   //pantalla que se trackea
        // send hit
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Oferta")           // categoria
                .setAction("Main")          // accion
                .setLabel("Oferta: "+precio.getTituloPrecio())  // label
                .build());


        //lista de visto recientemente
        ArrayList<VistoRecientemente> listVistoRecientemente = Functions.vistosRecientementeRead(getApplicationContext());
        // A null read is treated as an empty history.
        if (listVistoRecientemente == null) {
            listVistoRecientemente = new ArrayList<>();
        }

        VistoRecientemente vistoRecientemente = new VistoRecientemente();
        vistoRecientemente.setNombre(precio.getTituloPrecio());
        vistoRecientemente.setType("pre");
        vistoRecientemente.setActividad(precio.getDescSector());
        vistoRecientemente.setId(precio.getIdPrecio());
        vistoRecientemente.setProvincia(precio.getDescRegion());
        vistoRecientemente.setFoto(precio.getFotoPrincipal());

        boolean exist = false;
        // Scans the whole list; exist ends true if any stored entry matches the new one under
        // Functions.compareVistosRecientemente.
        for (int i = 0; i < listVistoRecientemente.size(); i++) {
            if (Functions.compareVistosRecientemente(vistoRecientemente, listVistoRecientemente.get(i))) {
                exist = true;
            }
        }

        // Only unseen offers are added, so revisiting an offer neither duplicates it nor moves it
        // to the end.
        if (!exist) {
            listVistoRecientemente.add(vistoRecientemente);
            // Keeps at most 15 entries: adding a 16th drops index 0, the oldest, leaving 15 before
            // the list is written back.
            if (listVistoRecientemente.size() > 15) {
                listVistoRecientemente.remove(0);
            }
            Functions.vistosRecientementeWrite(getApplicationContext(), listVistoRecientemente);
        }

        //se inicializan elementos
        relativeLayout = (RelativeLayout)findViewById(R.id.rl_close_gral);

        rvImagenesOferta = (MyRecyclerView)findViewById(R.id.rv_imagenes_oferta);

        tvTituloPrecioOferta = (TextView)findViewById(R.id.tv_titulo_precio_oferta);
        tvSectorRegionOferta = (TextView)findViewById(R.id.tv_sector_region_oferta);

        llModuloPrecioDobleOferta = (LinearLayout)findViewById(R.id.ll_modulo_precio_doble_oferta);
        tvValoracionOpinionOferta = (TextView)findViewById(R.id.tv_valoracion_opinion_oferta);
        rbRatingOferta = (RatingBar)findViewById(R.id.rb_rating_oferta);
        tvNumOpinionesOferta = (TextView)findViewById(R.id.tv_num_opiniones_oferta);
        tvTiempoUltimaReservaOferta = (TextView)findViewById(R.id.tv_tiempo_ultima_reserva_oferta);

        tvPreciosAntesOferta = (TextView)findViewById(R.id.tv_precios_antes_oferta);
        tvPrecioOferta = (TextView)findViewById(R.id.tv_precio_oferta);

        llModuloPrecioUnicoOferta = (LinearLayout)findViewById(R.id.ll_modulo_precio_unico_oferta);
        tvPreciosAntesUnicoOferta = (TextView)findViewById(R.id.tv_precios_antes_unico_oferta);
        tvPrecioUnicoOferta = (TextView)findViewById(R.id.tv_precio_unico_oferta);

        tvRecompensaOferta = (TextView)findViewById(R.id.tv_recompensa_oferta);

        tvDescripcionOferta = (TextView)findViewById(R.id.tv_descripcion_oferta);
        btnVerMasDescripcionOferta = (Button)findViewById(R.id.btn_ver_mas_descripcion_oferta);

        tvQueIncluye = (TextView)findViewById(R.id.tv_que_incluye);

        tvDuracionInfoOferta = (TextView)findViewById(R.id.tv_duracion_info_oferta);

        tvHoracioInfoOferta = (TextView)findViewById(R.id.tv_horacio_info_oferta);

        rlModuloAlojamientoOferta = (RelativeLayout)findViewById(R.id.rl_modulo_alojamiento_oferta);
        tvAlojamientoOferta = (TextView)findViewById(R.id.tv_alojamiento_oferta);

        rlModuloTransporteOferta = (RelativeLayout)findViewById(R.id.rl_modulo_transporte_oferta);
        tvTransporteOferta = (TextView)findViewById(R.id.tv_transporte_oferta);

        mMapView = (MapView) findViewById(R.id.mapView);

        rlOpinionesOferta = (RelativeLayout)findViewById(R.id.rl_opiniones_oferta);
        elvListadoOpinionesOferta = (ExpandableHeightListView) findViewById(R.id.elv_listado_opiniones_oferta);
        btnVerMasOpinionesOferta = (Button)findViewById(R.id.btn_ver_mas_opiniones_oferta);

        llTelefonoAyudaOferta = (LinearLayout)findViewById(R.id.ll_telefono_ayuda_oferta);
        tvTelefonoAyudaOferta = (TextView)findViewById(R.id.tv_telefono_ayuda_oferta);

        tvSkuOferta = (TextView)findViewById(R.id.tv_sku_oferta);

        rlOfertasRelacionadasOferta = (RelativeLayout)findViewById(R.id.rl_ofertas_relacionadas_oferta);
        rvOfertasRelacionadasOferta = (RecyclerView) findViewById(R.id.rv_ofertas_relacionadas_oferta);

        btnShareOferta = (ImageButton)findViewById(R.id.btn_share_oferta);
        btnFavoritoOferta = (ImageButton)findViewById(R.id.btn_favorito_oferta);

        tvNumFotosOferta = (TextView)findViewById(R.id.tv_num_fotos_oferta);

        tvCronoLastminuteOferta = (TextView)findViewById(R.id.tv_crono_lastminute_oferta);
        llCronoLastminuteOferta = (LinearLayout)findViewById(R.id.ll_crono_lastminute_oferta);

        btnComprarFixed = (Button)findViewById(R.id.btn_comprar_fixed);

        llPrecioRight = (LinearLayout) findViewById(R.id.ll_precio_right);

        svFichaOferta = (ScrollView)findViewById(R.id.sv_ficha_oferta);

        llRatingOferta = (LinearLayout)findViewById(R.id.ll_rating_oferta);

        hlvTemporadas = (ExpandableHeightListView) findViewById(R.id.hlv_temporadas);

        // Adapter
        ImagenesFichaPrecioAdapter adapterImagenes = new ImagenesFichaPrecioAdapter(precio,getApplicationContext());
        // Horizontal, not reversed, so the offer's images scroll side by side from the first one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        rvImagenesOferta.setLayoutManager(layoutManager);
        rvImagenesOferta.setAdapter(adapterImagenes);

        tvTituloPrecioOferta.setText(precio.getTituloPrecio());

        tvSectorRegionOferta.setText(precio.getDescSector()+", "+precio.getDescRegion());
        // A countdown runs only for offers with oferta_pd or isFlash equal to 1 and an expiry year
        // above 0; a flagged offer whose year is 0 keeps the countdown row visible without
        // starting a timer.
        if(precio.getOferta_pd() == 1 || precio.getIsFlash() == 1){
            if(precio.getAnyoCaducidad() > 0){
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, hence the minus one; hours, minutes and seconds
                // are zeroed, so the target is the start of the expiry day.
                calendar.set(precio.getAnyoCaducidad(), precio.getMesCaducidad()-1, precio.getDiaCaducidad(), 0,0,0);
                Long now = Calendar.getInstance().getTimeInMillis();
                Long dateCad = calendar.getTimeInMillis();

                // When the expiry has already passed, timeLeft is zero or negative and
                // CountDownTimer calls onFinish at once, which hides the row.
                Long timeLeft = dateCad - now;

                // Ticks once per 1000 ms until the start of the expiry day.
                countDownTimer = new CountDownTimer(timeLeft, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // Days are unbounded, hours wrap at 24, minutes and seconds at 60; for
                        // example 90061000 ms left gives 90061 s, shown as "1d 01h 01m 01s".
                        long segundos = millisUntilFinished / 1000L;
                        tvCronoLastminuteOferta.setText(String.format("%dd %02dh %02dm %02ds", segundos / 86400L, (segundos / 3600L) % 24L, (segundos / 60L) % 60L, segundos % 60L));
                    }

                    // Hides both the text and its container once the time runs out.
                    public void onFinish() {
                        tvCronoLastminuteOferta.setVisibility(View.GONE);
                        llCronoLastminuteOferta.setVisibility(View.GONE);
                    }
                }.start();
            }
        }
        else{
            // Offers without either flag never show the countdown row.
            llCronoLastminuteOferta.setVisibility(View.GONE);
        }

        // Number of images, shown as a plain integer.
        tvNumFotosOferta.setText(String.valueOf(precio.getNumImagenes()));

        // Shares the offer as plain text: the URL is the body, the title the subject, and the
        // chooser title joins a resource string with the title.
        btnShareOferta.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String htmlDescription = precio.getUrl();
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, precio.getTituloPrecio());
                sendIntent.putExtra(Intent.EXTRA_TEXT,htmlDescription);
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.Comparte_la_oferta)+" "+precio.getTituloPrecio()));
            }
        });

        // "##.###" prints up to three fraction digits, drops trailing zeros and does not cap
        // integer digits: 30.0 gives "30", 12.5 gives "12.5", 1234.5678 gives "1234.568". All the
        // price texts below share it.
        NumberFormat formatter = new DecimalFormat("##.###");

        // Hidden by default; only season mode shows the season list.
        hlvTemporadas.setVisibility(View.GONE);

        //inicio dependencia temporadas
        if(isTemporada){
            // Appends one more season with id 0, built from the offer's own price and title, so
            // the list also holds the base price; 0 is also the value idTemporada starts from.
            Temporada temporadaAux = new Temporada();
            temporadaAux.setIdTemporada(0);
            temporadaAux.setIdPrecio(precio.getIdPrecio());
            temporadaAux.setPrecio(precio.getPrecio());
            temporadaAux.setTitulo(precio.getTituloPrecio());
            temporadas.add(temporadaAux);

            // In season mode both price modules are hidden; prices appear only through the season
            // list.
            llModuloPrecioDobleOferta.setVisibility(View.GONE);
            llModuloPrecioUnicoOferta.setVisibility(View.GONE);

            hlvTemporadas.setVisibility(View.VISIBLE);

            // The adapter gets the full list, including the entry just added, plus the offer
            // itself.
            TemporadaAdapter temporadaAdapter = new TemporadaAdapter(getApplicationContext(),temporadas);
            hlvTemporadas.setExpanded(true);
            temporadaAdapter.setPrecio(precio);
            hlvTemporadas.setAdapter(temporadaAdapter);
        }
        else{

            // The two-column module is used when something can sit beside the price, a rating or a
            // last-purchase time; otherwise the single-price module is shown.
            if(precio.getNumOpiniones() > 0 || precio.getDiasUltCompra() > 0) {

                /* no se ve por defecto*/
                llModuloPrecioUnicoOferta.setVisibility(View.GONE);

                puntuacion = null;
                //existe el valor rating
                if (precio.getNumOpiniones() > 0) {
                    tvValoracionOpinionOferta.setText(precio.getValoracion_txt());
                    // Converts whatever numeric type getPuntuacion returns to a float through its
                    // string form, so 4.5 becomes 4.5f for the RatingBar.
                    puntuacion = Float.parseFloat(String.valueOf(precio.getPuntuacion()));
                    rbRatingOferta.setRating(puntuacion);
                    tvNumOpinionesOferta.setText("(" + precio.getNumOpiniones() + ")");

                    //añadimos listener al apartado de rating
                    llRatingOferta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int[] reference = Functions.getViewLocations(rlOpinionesOferta);
                            int x = reference[0];
                            int y = reference[1];
                            svFichaOferta.smoothScrollTo(x, y);
                        }
                    });

                    //añadimos listener al apartado de rating-numeros
                    tvNumOpinionesOferta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int[] reference = Functions.getViewLocations(rlOpinionesOferta);
                            int x = reference[0];
                            int y = reference[1];
                            svFichaOferta.smoothScrollTo(x, y);
                        }
                    });

                    //añadimos listener al apartado de rating-valoracion
                    tvValoracionOpinionOferta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int[] reference = Functions.getViewLocations(rlOpinionesOferta);
                            int x = reference[0];
                            int y = reference[1];
                            svFichaOferta.smoothScrollTo(x, y);
                        }
                    });

                } else {
                    // With no opinions only the rating views are hidden; the module stays visible
                    // for the last-purchase text and the price.
                    tvValoracionOpinionOferta.setVisibility(View.GONE);
                    rbRatingOferta.setVisibility(View.GONE);
                    tvNumOpinionesOferta.setVisibility(View.GONE);
                }

                if (precio.getDiasUltCompra() > 0) {
                    tvTiempoUltimaReservaOferta.setText(precio.getUltimaCompra());
                } else {
                    // INVISIBLE rather than GONE keeps the view's space in the layout, so the
                    // views around it do not shift.
                    tvTiempoUltimaReservaOferta.setVisibility(View.INVISIBLE);
                }

                // The previous price is shown only when positive, struck through; OR-ing the flag
                // keeps the text view's existing paint flags.
                if (precio.getPrecioAntes() > 0) {
                    tvPreciosAntesOferta.setText(Functions.showPrecioMoneda(getApplicationContext(),String.valueOf(formatter.format(precio.getPrecioAntes()))));

                    tvPreciosAntesOferta.setPaintFlags(tvPreciosAntesOferta.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    tvPreciosAntesOferta.setVisibility(View.GONE);
                }

                // The current price is always shown in this module, through the shared formatter
                // and the currency helper.
                tvPrecioOferta.setText(Functions.showPrecioMoneda(getApplicationContext(),String.valueOf(formatter.format(precio.getPrecio()))));
            }else{
            /* no se ve por defecto*/
                llModuloPrecioDobleOferta.setVisibility(View.GONE);
                // Same previous-price rule as the two-column module, applied to the single-price
                // views.
                if (precio.getPrecioAntes() > 0) {
                    tvPreciosAntesUnicoOferta.setText(Functions.showPrecioMoneda(getApplicationContext(),String.valueOf(formatter.format(precio.getPrecioAntes()))));

                    tvPreciosAntesUnicoOferta.setPaintFlags(tvPreciosAntesUnicoOferta.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    tvPreciosAntesUnicoOferta.setVisibility(View.GONE);
                }

                // Current price for the single-price module.
                tvPrecioUnicoOferta.setText(Functions.showPrecioMoneda(getApplicationContext(),String.valueOf(formatter.format(precio.getPrecio()))));
            }
        }//fin dependencia temporadas

        // Reward text is the formatted amount, a space and a resource string; BufferType.SPANNABLE
        // makes getText return a Spannable, which the cast on the next line depends on.
        String numero = Functions.showPrecioMoneda(getApplicationContext(),String.valueOf(precio.getCantidadRecompensa())) + " " + getString(R.string.recompensas_texto_info);
        tvRecompensaOferta.setText(numero, TextView.BufferType.SPANNABLE);
        Spannable spannableInfo = (Spannable) tvRecompensaOferta.getText();
        String valorRecompensa = new String(Functions.showPrecioMoneda(getApplicationContext(),String.valueOf(precio.getCantidadRecompensa())));
        // charSum is the length of the formatted amount, which is also the start of numero, so the
        // three spans below colour, double and bold only the amount; for a six-character amount,
        // characters 0 to 5 are styled.
        int charSum = valorRecompensa.length();
        spannableInfo.setSpan(new ForegroundColorSpan(getApplicationContext().getResources().getColor(R.color.colorPrimary)), 0, charSum, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableInfo.setSpan(new RelativeSizeSpan(2f), 0, charSum, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableInfo.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, charSum, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The preview is built with a limit of 400 passed to Functions.sortText; the full
        // description, stripped of tags, goes to DescripcionActivity.
        tvDescripcionOferta.setText(Functions.sortText(precio.getDescripcion(),400));

        btnVerMasDescripcionOferta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the description screen with the tag-free text, type "pre" and the offer
                // id, using the zoom transitions.
                Intent intent = new Intent(getApplicationContext(), DescripcionActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("descripcion",Functions.strip_tags(precio.getDescripcion()));
                bundle.putString("type","pre");
                bundle.putInt("idPrecio",precio.getIdPrecio());
                intent.putExtras(bundle);

                ActivityOptions options = ActivityOptions.makeCustomAnimation(
                        getApplicationContext(),
                        R.transition.zoom_in,
                        R.transition.zoom_out
                );

                startActivity(intent, options.toBundle());
            }
        });

        btnFavoritoOferta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cookies are read again on each tap, so a login finished after this screen opened
                // is picked up on the next tap.
                EvraroCookies oEvraroCookies = new EvraroCookies();
                oEvraroCookies.setValues(getApplicationContext());

                // An empty user id sends the user to login with log_interno "1" and ofFavorito
                // true; putExtras merges the bundle into the same extras that already hold
                // ofFavorito.
                if (oEvraroCookies.getId_user().equals("")){
                    Intent intent = new Intent(getApplicationContext(), LoginUsuario.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("log_interno","1");
                    intent.putExtra("ofFavorito",true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                else{
                    Integer idFavorito = 0;
                    // estado stays 1 when the offer's favourite value equals the Integer 1; any
                    // other value sends 2.
                    Integer estado = 1;
                    if(!precio.getFavorito().equals(estado)){
                        estado = 2;
                    }

                    // The user id from the cookies is parsed as an int, so it must be numeric
                    // here; the task is also handed the button and the offer object itself.
                    FavoritoTask favoritoTask = new FavoritoTask(getApplicationContext(),Integer.parseInt(oEvraroCookies.getId_user()),precio.getIdPrecio(),estado, precio.getIdFavorito());
                    favoritoTask.setBtnFavoritoOferta(btnFavoritoOferta);
                    favoritoTask.setPrecio(precio);
                    favoritoTask.execute();


                }
            }
        });

        // Includes text is rendered as HTML, while the schedule and duration texts have their tags
        // stripped.
        tvQueIncluye.setText(Functions.printHtml(precio.getIncluye()));

        tvHoracioInfoOferta.setText(Functions.strip_tags(precio.getHorario()));

        tvDuracionInfoOferta.setText(Functions.strip_tags(precio.getDuracion()));

        // The accommodation and transport blocks are shown only when their flag equals 1; any
        // other value hides the whole block.
        if(precio.getAlojamiento() == 1){
            tvAlojamientoOferta.setText(Functions.strip_tags(precio.getAlojamiento_text()));
        }else{
            rlModuloAlojamientoOferta.setVisibility(View.GONE);
        }

        if(precio.getTransporte() == 1){
            tvTransporteOferta.setText(Functions.strip_tags(precio.getTransporte_text()));
        }else{
            rlModuloTransporteOferta.setVisibility(View.GONE);
        }

        // MapView needs its lifecycle forwarded by hand: onCreate gets the saved state and
        // onResume follows at once; onDestroy below is the only other call forwarded.
        if (mMapView != null) {
            mMapView.onCreate(savedInstanceState);
            mMapView.onResume();

            // Not focusable or clickable, so the embedded map does not take focus inside the
            // scrolling page.
            mMapView.setFocusable(false);
            mMapView.setFocusableInTouchMode(false);
            mMapView.setClickable(false);

            // The map loads asynchronously; everything in this callback runs later, after onCreate
            // has returned.
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap mMap) {
                    googleMap = mMap;

                    // For dropping a marker at a point on the Map
                    LatLng sydney = new LatLng(precio.getLatitude(), precio.getLongitude());
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney, 12));

                    // Gestures and the map toolbar are off, so the map is a fixed preview; taps
                    // still reach the listeners set below.
                    googleMap.getUiSettings().setAllGesturesEnabled(false);
                    googleMap.getUiSettings().setMapToolbarEnabled(false);

                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_act);
                    // The marker's snippet is the address from Functions.getLocationAddress for
                    // the same coordinates, and its info window is opened straight away.
                    marker = googleMap.addMarker(new MarkerOptions().position(sydney).title(precio.getTituloPrecio()).snippet(Functions.getLocationAddress(precio.getLatitude(),precio.getLongitude(),getApplicationContext())).icon(icon));
                    marker.showInfoWindow();

                    // Map, marker and info-window taps all do the same thing: open
                    // FichaMapaActivity with the offer and type "pre", using the zoom transitions.
                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            Intent intent = new Intent(getApplicationContext(), FichaMapaActivity.class);
                            intent.putExtra("precio",precio);
                            intent.putExtra("type","pre");

                            ActivityOptions options = ActivityOptions.makeCustomAnimation(
                                    getApplicationContext(),
                                    R.transition.zoom_in,
                                    R.transition.zoom_out
                            );

                            startActivity(intent, options.toBundle());

                            marker.showInfoWindow();
                        }
                    });

                    // Returning true consumes the marker click, so the map's default marker
                    // handling does not run; the info window is reopened explicitly instead.
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            Intent intent = new Intent(getApplicationContext(), FichaMapaActivity.class);
                            intent.putExtra("precio",precio);
                            intent.putExtra("type","pre");

                            ActivityOptions options = ActivityOptions.makeCustomAnimation(
                                    getApplicationContext(),
                                    R.transition.zoom_in,
                                    R.transition.zoom_out
                            );

                            startActivity(intent, options.toBundle());

                            marker.showInfoWindow();
                            return true;
                        }
                    });

                    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            Intent intent = new Intent(getApplicationContext(), FichaMapaActivity.class);
                            intent.putExtra("precio",precio);
                            intent.putExtra("type","pre");

                            ActivityOptions options = ActivityOptions.makeCustomAnimation(
                                    getApplicationContext(),
                                    R.transition.zoom_in,
                                    R.transition.zoom_out
                            );

                            startActivity(intent, options.toBundle());

                            marker.showInfoWindow();
                        }
                    });
                }
            });
        }

        // The opinions list appears only when the offer reports at least one opinion; otherwise
        // the whole section, including its more-opinions button, is hidden.
        if(precio.getNumOpiniones() > 0) {
            OpinionesAdapter opinionesAdapter = new OpinionesAdapter(getApplicationContext(), opiniones);
            elvListadoOpinionesOferta.setExpanded(true);
            elvListadoOpinionesOferta.setAdapter(opinionesAdapter);
        }else{
            rlOpinionesOferta.setVisibility(View.GONE);
        }

        btnVerMasOpinionesOferta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads opinions for this offer with type "pre" and the arguments 1 and null.
                FichaOpinionesTask task = new FichaOpinionesTask(getApplicationContext(),precio.getIdPrecio(), "pre", 1, null);

                // The rating is scaled by 20 before being passed on: 4.5 becomes 90, and a null
                // rating becomes 0.
                puntuacion = puntuacion == null ? 0 : puntuacion;
                task.setPuntacion(puntuacion * 20);
                task.setTotalOpiniones(precio.getNumOpiniones());
                task.execute();
            }
        });

        // Calls the help number received in the "telefono" extra through Functions.callTlf.
        llTelefonoAyudaOferta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Functions.callTlf(getApplicationContext(), telefonoAyuda);
            }
        });

        tvTelefonoAyudaOferta.setText(telefonoAyuda);

        // The SKU shown is the offer id.
        tvSkuOferta.setText("SKU: "+precio.getIdPrecio());

        // Adapter
        if(preciosRelacionados == null) {
            rlOfertasRelacionadasOferta.setVisibility(View.GONE);
        }else{
            LinearLayoutManager layoutRaviewManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            rvOfertasRelacionadasOferta.setLayoutManager(layoutRaviewManager);

            // Snaps the related-offers row so an item settles against the start edge after
            // scrolling.
            GravitySnapHelper snapHelperR = new GravitySnapHelper(Gravity.START);
            snapHelperR.attachToRecyclerView(rvOfertasRelacionadasOferta);

            OfertasRelacionadasAdapter adapterRelacionados = new OfertasRelacionadasAdapter(preciosRelacionados,getApplicationContext());
            rvOfertasRelacionadasOferta.setAdapter(adapterRelacionados);
        }


        // isTemporada is assigned twice, so it is not effectively final; this final copy lets the
        // anonymous buy listeners capture it.
        final boolean finalIsTemporada = isTemporada;
        // The buy button, the single-price module and the right price area all start the same
        // purchase flow.
        btnComprarFixed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),ShopBagWebView.class);
                // Started from the application context, which is not an activity, so
                // FLAG_ACTIVITY_NEW_TASK is required.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("id_precio",precio.getIdPrecio());
                // The season extra is added only in season mode, using the value idTemporada holds
                // at tap time.
                if(finalIsTemporada){
                    intent.putExtra("temporada",idTemporada);
                }

                ActivityOptions options = ActivityOptions.makeCustomAnimation(
                        getApplicationContext(),
                        R.transition.left_in,
                        R.transition.left_out
                );

                // Opens the shop web view with the left-slide transitions.
                getApplicationContext().startActivity(intent, options.toBundle());
            }
        });

        // Tapping the single-price module starts the same purchase flow as the buy button.
        llModuloPrecioUnicoOferta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),ShopBagWebView.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("id_precio",precio.getIdPrecio());
                if(finalIsTemporada){
                    intent.putExtra("temporada",idTemporada);
                }

                ActivityOptions options = ActivityOptions.makeCustomAnimation(
                        getApplicationContext(),
                        R.transition.left_in,
                        R.transition.left_out
                );

                getApplicationContext().startActivity(intent, options.toBundle());
            }
        });

        // Tapping the right-hand price area starts the same purchase flow as well.
        llPrecioRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),ShopBagWebView.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("id_precio",precio.getIdPrecio());
                if(finalIsTemporada){
                    intent.putExtra("temporada",idTemporada);
                }

                ActivityOptions options = ActivityOptions.makeCustomAnimation(
                        getApplicationContext(),
                        R.transition.left_in,
                        R.transition.left_out
                );

                getApplicationContext().startActivity(intent, options.toBundle());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick from updating the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Forwards destroy to the MapView to match the lifecycle calls made in onCreate.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Called after finish so this screen's exit uses the down_out and down_in transitions.
        overridePendingTransition(R.transition.down_out,R.transition.down_in);
    }
}
