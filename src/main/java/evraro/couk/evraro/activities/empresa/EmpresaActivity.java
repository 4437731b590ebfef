/*
 * Builds the detail screen for one company from data handed over in the launching Intent: the
 * Empresa itself, its opinions, best-selling prices, published prices and a per-rating breakdown.
 * onCreate does all the work in one pass: it sends an analytics hit, records the company in the
 * recently viewed list, binds every view, then shows or hides each section from counts and flags
 * on the Empresa. Taps either open other screens with Intents that carry the same data, or start
 * async tasks for opinions, an offer's detail or a contact request. The six rating filter rows
 * share one static comma-separated string that grows with each tap and is cleared at the start of
 * each onCreate. A gesture-locked map preview is set up last, and any click on it opens the full
 * map screen.
 */
package evraro.couk.evraro.activities.empresa;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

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

import java.util.ArrayList;

import evraro.couk.evraro.AnalyticsApplication;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.comunes.DescripcionActivity;
import evraro.couk.evraro.activities.comunes.FichaMapaActivity;
import evraro.couk.evraro.adapters.listview.ofertas.PreciosVendidosAdapter;
import evraro.couk.evraro.adapters.listview.opiniones.OpinionesAdapter;
import evraro.couk.evraro.adapters.recycler.imagenes.ImagenesFichaEmpresaAdapter;
import evraro.couk.evraro.async.empresa.contactar.ContactarEmpresaTask;
import evraro.couk.evraro.async.oferta.FichaOfertaTask;
import evraro.couk.evraro.async.opiniones.FichaOpinionesTask;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.classes.Opinion;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.classes.ValoracionesFiltro;
import evraro.couk.evraro.classes.VistoRecientemente;
import evraro.couk.evraro.components.ExpandableHeightListView;
import evraro.couk.evraro.components.MyRecyclerView;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;

/**
 * Keeps every view reference in a field so the anonymous listeners created in onCreate can still
 * reach them after onCreate has returned.
 */
public class EmpresaActivity extends AppCompatActivity{

    /**
     * Log tag, used by the verbose log line in the opinions scroll handler.
     */
    private final static String TAG = "evraro.log.empActivity";

    private Button btnVerMasOfertas;
    private Button btnVerMasDescripcionEmpresa;
    private Button btnVerMasOpinionesEmpresa;
    private Button btnLocalizacionEmpresa;
    private Button btnOfertasPublicadas;
    private Button btnInfoEmpresa;
    /**
     * btnInfoEmpresa and btnInfoEmpresaFixed start the same contact task; the Fixed one lives in
     * rlModuloInfoFixed, the copy that appears while the inline info module is scrolled off
     * screen.
     */
    private Button btnInfoEmpresaFixed;

    private RelativeLayout rlModuloInfo;
    /**
     * The scroll listener keeps exactly one of rlModuloInfo and rlModuloInfoFixed visible at a
     * time, so changing one layout usually means changing the other.
     */
    private RelativeLayout rlModuloInfoFixed;
    private RelativeLayout llOfertasMasVendidas;
    private LinearLayout llReservasEmpresa;
    private RelativeLayout rlModuloPrecio;
    private LinearLayout llOfertasPublicadas;
    private LinearLayout llModuloOpinionesEmpresa;
    private RelativeLayout rlOpinionesEmpresa;

    private ImageButton btnTelefonoEmpresa;
    /**
     * Gets a click listener only in the cliente == 1 branch and is set to GONE in the other
     * branch.
     */
    private ImageButton btnTelefonoEmpresaFixed;

    private TextView tvNombreEmpresa;
    private TextView tvValoracionOpinionEmpresa;
    private TextView tvDeluxeRibbonEmpresa;
    private TextView tvEmpresaRegistradaEmpresa;
    private TextView tvNumFotosEmpresa;
    private TextView tvNumVideosEmpresa;
    private TextView tvPrecioEmpresa;
    private TextView tvNumOpinionesEmpresa;
    private TextView tvReservasVerificadasEmpresa;
    private TextView tvDescripcionEmpresa;
    private TextView tvNumOpinionesFiltroEmpresa;
    private TextView tvNumOpinionesMb;
    private TextView tvNumOpinionesB;
    private TextView tvNumOpinionesN;
    private TextView tvNumOpinionesR;
    private TextView tvNumOpinionesM;
    private TextView tvNumOpinionesMm;
    private TextView tvTelefonoAyudaOferta;

    private RatingBar rbRatingEmpresa;
    private RatingBar rbRatingFiltroEmpresa;

    private ExpandableHeightListView elvListadoOpinionesEmpresa;

    private LinearLayout llFiltrosOpinionesEmpresa;
    private LinearLayout llTelefonoAyudaOferta;

    private LinearLayout llMuyBuenaFiltro;
    private LinearLayout llBuenaFiltro;
    private LinearLayout llNormalFiltro;
    private LinearLayout llRegularFiltro;
    private LinearLayout llMalaFiltro;
    private LinearLayout llMuyMalaFiltro;

    private ProgressBar pbLoadingEmpresa;

    private MyRecyclerView rvImagenesEmpresa;
    private ImageButton btnShareEmpresa;
    private MapView mMapView;
    private GoogleMap googleMap;
    private ScrollView svFichaEmpresa;
    private RelativeLayout relativeLayout;
    private ListView lvOfertasMasVendidas;

    private ProgressBar pbPorcentajeOpinionesN;
    private ProgressBar pbPorcentajeOpinionesR;
    private ProgressBar pbPorcentajeOpinionesM;
    private ProgressBar pbPorcentajeOpinionesB;
    private ProgressBar pbPorcentajeOpinionesMm;
    private ProgressBar pbPorcentajeOpinionesMb;

    /**
     * Stays null unless the company has at least one opinion; then it holds getValoracion as a
     * float, feeds both star bars (divided by 20) and is handed to every FichaOpinionesTask, so
     * the see-more button can pass null when there are no opinions.
     */
    private Float puntuacion = null;
    /**
     * Static, so one value is shared by every instance of this activity and outlives it; onCreate
     * empties it each time, and the filter rows append comma-separated values to it, e.g.
     * "100,60".
     */
    private static String filtroValoraciones = new String();

    private Empresa empresa;

    private ArrayList<Precio> preciosEmpresa;
    /**
     * Comes from getBooleanExtra with a default of false, so it is never null and the
     * equals(false) check in onCreate cannot hit a null unboxing.
     */
    private Boolean hasOfertasVendidas;
    private ArrayList<Opinion> opiniones;
    private ArrayList<Precio> preciosVendidos;
    /**
     * Read only inside the numOpiniones > 0 branch, so the Intent must carry it whenever the
     * company has opinions.
     */
    private ValoracionesFiltro valoracionesFiltro;

    /**
     * Kept as a field because the map click listener receives no Marker and still has to reopen
     * this marker's info window.
     */
    private Marker marker;
    private String languageToChange = new String();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.empresa_activity_layout);

        // Resets state at each creation; without emptying filtroValoraciones, taps from an earlier
        // visit to this screen would still be in the filter string.
        this.puntuacion = null;
        filtroValoraciones = new String();
        this.languageToChange = new String();

        Intent intent = getIntent();
        // empresa must be present, since the analytics label below dereferences it straight away;
        // the lists may be absent, as opiniones is used only when numOpiniones > 0 and
        // preciosVendidos only when hasOfertasVendidas is true.
        this.empresa  =  intent.getParcelableExtra("empresa");
        this.opiniones  =  intent.getParcelableArrayListExtra("opiniones");
        this.preciosVendidos  =  intent.getParcelableArrayListExtra("preciosVendidos");
        this.preciosEmpresa  =  intent.getParcelableArrayListExtra("preciosEmpresa");
        this.valoracionesFiltro  =  intent.getParcelableExtra("valoracionesFiltro");
        this.hasOfertasVendidas  =  intent.getBooleanExtra("hasOfertasVendidas", false);

        //GOOGLE ANALYTICS
        Tracker mTracker = ((AnalyticsApplication) this.getApplication()).getDefaultTracker();
        // Sets the screen name and sends one event with category "Empresa", action "Main" and the
        // company name as label.
        mTracker.setScreenName("Empresa");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Empresa")
                .setAction("Main")
                .setLabel(this.empresa.getNombre())
                .build());

        // A null result from the stored recently viewed list is treated as an empty list, so a
        // first visit still stores this company.
        ArrayList<VistoRecientemente> vra = Functions.vistosRecientementeRead(getApplicationContext());
        if (vra == null) {
            vra = new ArrayList<>();
        }
        boolean modified = false;
        // Builds this company's entry with the fixed type "emp", so the shared list can tell
        // companies apart from other kinds of entries.
        VistoRecientemente vr = new VistoRecientemente();
        vr.setNombre(this.empresa.getNombre());
        vr.setType("emp");
        vr.setActividad(this.empresa.getDescSector());
        vr.setId(this.empresa.getIdEmpresa());
        vr.setProvincia(this.empresa.getDescProvincia());
        vr.setFoto(this.empresa.getFotoPrincipal());
        // Scans the whole list with no early exit; the only result is whether any stored entry
        // matches per compareVistosRecientemente, and it is kept in modified.
        for (int i = 0; i< vra.size(); i++) {
            if (Functions.compareVistosRecientemente(vr, vra.get(i))){
                modified = true;
            }
        }

        // Only a company not already stored is appended and written back; if the list then holds
        // more than 15, index 0, the oldest append, is dropped. Example: 15 stored, add one to get
        // 16, remove the first to get 15. A company already present leaves the list, its order and
        // the store untouched.
        if (!modified) {
            vra.add(vr);
            if (vra.size() > 15) {
                vra.remove(0);
            }
            Functions.vistosRecientementeWrite(getApplicationContext(), vra);
        }

        ImagenesFichaEmpresaAdapter adapter;
        LinearLayoutManager layoutManager;

        // All views are looked up here before any listener or visibility change below uses them.
        rvImagenesEmpresa      = (MyRecyclerView) findViewById(R.id.rv_imagenes_empresa);
        btnShareEmpresa        = (ImageButton) findViewById(R.id.btn_share_empresa);
        tvNombreEmpresa        = (TextView) findViewById(R.id.tv_nombre_empresa);
        llModuloOpinionesEmpresa   = (LinearLayout) findViewById(R.id.ll_modulo_opiniones_empresa);
        rbRatingEmpresa        = (RatingBar) findViewById(R.id.rb_rating_empresa);
        tvNumOpinionesEmpresa  = (TextView) findViewById(R.id.tv_num_opiniones_empresa);
        tvValoracionOpinionEmpresa = (TextView) findViewById(R.id.tv_valoracion_opinion_empresa);
        btnLocalizacionEmpresa = (Button) findViewById(R.id.btn_localizacion_empresa);
        btnOfertasPublicadas   = (Button) findViewById(R.id.btn_ofertas_publicadas);
        btnInfoEmpresa         = (Button) findViewById(R.id.btn_info_empresa);
        btnTelefonoEmpresa         = (ImageButton) findViewById(R.id.btn_telefono_empresa);
        llOfertasMasVendidas   = (RelativeLayout) findViewById(R.id.ll_ofertas_mas_vendidas);
        lvOfertasMasVendidas   = (ListView) findViewById(R.id.lv_ofertas_mas_vendidas);
        btnVerMasOfertas       = (Button) findViewById(R.id.btn_ver_mas_ofertas);
        tvDeluxeRibbonEmpresa  = (TextView) findViewById(R.id.tv_deluxe_ribbon_empresa);
        tvEmpresaRegistradaEmpresa  = (TextView) findViewById(R.id.tv_empresa_registrada_empresa);
        tvNumFotosEmpresa      = (TextView) findViewById(R.id.tv_num_fotos_empresa);
        tvNumVideosEmpresa     = (TextView) findViewById(R.id.tv_num_videos_empresa);
        tvPrecioEmpresa        = (TextView) findViewById(R.id.tv_precio_empresa);
        rlModuloPrecio        = (RelativeLayout) findViewById(R.id.rl_modulo_precio);
        llReservasEmpresa  = (LinearLayout) findViewById(R.id.ll_reservas_empresa);
        tvReservasVerificadasEmpresa = (TextView) findViewById(R.id.tv_reservas_verificadas_empresa);
        llOfertasPublicadas    = (LinearLayout) findViewById(R.id.ll_ofertas_publicadas);
        tvDescripcionEmpresa   = (TextView) findViewById(R.id.tv_descripcion_empresa);
        btnVerMasDescripcionEmpresa  = (Button) findViewById(R.id.btn_ver_mas_descripcion_empresa);
        rlOpinionesEmpresa        = (RelativeLayout) findViewById(R.id.rl_opiniones_empresa);
        elvListadoOpinionesEmpresa = (ExpandableHeightListView) findViewById(R.id.elv_listado_opiniones_empresa);
        btnVerMasOpinionesEmpresa  = (Button) findViewById(R.id.btn_ver_mas_opiniones_empresa);
        svFichaEmpresa         = (ScrollView) findViewById(R.id.sv_ficha_empresa);
        rlModuloInfo        = (RelativeLayout) findViewById(R.id.rl_modulo_info);
        rlModuloInfoFixed        = (RelativeLayout) findViewById(R.id.rl_modulo_info_fixed);
        btnInfoEmpresaFixed         = (Button) findViewById(R.id.btn_info_empresa_fixed);
        btnTelefonoEmpresaFixed         = (ImageButton) findViewById(R.id.btn_telefono_empresa_fixed);
        mMapView               = (MapView) findViewById(R.id.mapView);
        tvNumOpinionesFiltroEmpresa = (TextView) findViewById(R.id.tv_num_opiniones_filtro_empresa);
        rbRatingFiltroEmpresa = (RatingBar) findViewById(R.id.rb_rating_filtro_empresa);
        llFiltrosOpinionesEmpresa = (LinearLayout) findViewById(R.id.ll_filtros_opiniones_empresa);
        tvNumOpinionesMb = (TextView) findViewById(R.id.tv_num_opiniones_mb);
        pbPorcentajeOpinionesMb = (ProgressBar) findViewById(R.id.pb_porcentaje_opiniones_mb);
        llMuyBuenaFiltro = (LinearLayout) findViewById(R.id.ll_muy_buena_filtro);
        tvNumOpinionesB = (TextView) findViewById(R.id.tv_num_opiniones_b);
        pbPorcentajeOpinionesB = (ProgressBar) findViewById(R.id.pb_porcentaje_opiniones_b);
        llBuenaFiltro = (LinearLayout) findViewById(R.id.ll_buena_filtro);
        tvNumOpinionesN = (TextView) findViewById(R.id.tv_num_opiniones_n);
        pbPorcentajeOpinionesN = (ProgressBar) findViewById(R.id.pb_porcentaje_opiniones_n);
        llNormalFiltro = (LinearLayout) findViewById(R.id.ll_normal_filtro);
        tvNumOpinionesR = (TextView) findViewById(R.id.tv_num_opiniones_r);
        pbPorcentajeOpinionesR = (ProgressBar) findViewById(R.id.pb_porcentaje_opiniones_r);
        llRegularFiltro = (LinearLayout) findViewById(R.id.ll_regular_filtro);
        tvNumOpinionesM = (TextView) findViewById(R.id.tv_num_opiniones_m);
        pbPorcentajeOpinionesM = (ProgressBar) findViewById(R.id.pb_porcentaje_opiniones_m);
        llMalaFiltro = (LinearLayout) findViewById(R.id.ll_mala_filtro);
        tvNumOpinionesMm = (TextView) findViewById(R.id.tv_num_opiniones_mm);
        pbPorcentajeOpinionesMm = (ProgressBar) findViewById(R.id.pb_porcentaje_opiniones_mm);
        llMuyMalaFiltro = (LinearLayout) findViewById(R.id.ll_muy_mala_filtro);
        llTelefonoAyudaOferta = (LinearLayout) findViewById(R.id.ll_telefono_ayuda_oferta);
        tvTelefonoAyudaOferta = (TextView) findViewById(R.id.tv_telefono_ayuda_oferta);

        // The help row dials the number in R.string.telefono, the same string shown in its text
        // view just after.
        llTelefonoAyudaOferta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.callTlf(getApplicationContext(), getString(R.string.telefono));
            }
        });
        tvTelefonoAyudaOferta.setText(getString(R.string.telefono));

        // View.OnScrollChangeListener exists only from API 23, so older devices take the
        // ViewTreeObserver branch; both branches run the same visibility check and must be kept in
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            svFichaEmpresa.setOnScrollChangeListener(
                    new     View.OnScrollChangeListener() {
                        @Override
                                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                    // getLocalVisibleRect overwrites the rect filled by getHitRect
                                    // and returns true while any part of rlModuloInfo is on
                                    // screen, so the inline module stays while partly visible and
                                    // the fixed copy appears only once it has fully scrolled off.
                                    Rect scrollBounds = new Rect();
                                    svFichaEmpresa.getHitRect(scrollBounds);
                                    if (rlModuloInfo.getLocalVisibleRect(scrollBounds)) {
                                        rlModuloInfo.setVisibility(View.VISIBLE);
                                        rlModuloInfoFixed.setVisibility(View.GONE);
                                    } else {
                                        rlModuloInfo.setVisibility(View.GONE);
                                        rlModuloInfoFixed.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
            );
        } else {
            // The tree observer fires for any scroll in the window, not only this ScrollView, and
            // runs the same check as the API 23 branch.
            svFichaEmpresa.getViewTreeObserver().addOnScrollChangedListener(
                    new     ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            Rect scrollBounds = new Rect();
                            svFichaEmpresa.getHitRect(scrollBounds);
                            if (rlModuloInfo.getLocalVisibleRect(scrollBounds)) {
                                rlModuloInfo.setVisibility(View.VISIBLE);
                                rlModuloInfoFixed.setVisibility(View.GONE);
                            } else {
                                rlModuloInfo.setVisibility(View.GONE);
                                rlModuloInfoFixed.setVisibility(View.VISIBLE);
                            }
                        }
                    }
            );
        }

        btnShareEmpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a plain-text message whose body is the company URL and whose subject is
                // its name; the chooser title is built from a literal and the name.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareText = empresa.getUrl();
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, empresa.getNombre());
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(sendIntent, "Comparte la empresa " + empresa.getNombre()));
            }
        });

        tvNombreEmpresa.setText(this.empresa.getNombre());

        // The button text is "localizacion verMapa", with one space between the two parts.
        String localizacion = this.empresa.getDescPoblacion() + ", " + this.empresa.getDescProvincia();
        String verMapa = this.getApplicationContext().getString(R.string.Ver_mapa) + " >>";
        btnLocalizacionEmpresa.setText(localizacion + " " + verMapa, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) btnLocalizacionEmpresa.getText();
        // The colored span starts at the space after localizacion and runs to the end of the text.
        // Example: localizacion "A, B" (length 4) and verMapa "Map >>" (length 6) give text "A, B
        // Map >>" (length 11), inicio 4 and fin 4 + 6 + 1 = 11.
        int inicio = localizacion.length();
        int fin = verMapa.length() + inicio + 1;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at either edge
        // of the range.
        spannable.setSpan(new ForegroundColorSpan(this.getApplicationContext().getResources().getColor(R.color.colorPrimary)), inicio, fin, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Opens the full map screen with the whole Empresa and the type "emp", using the zoom
        // animations.
        btnLocalizacionEmpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FichaMapaActivity.class);
                intent.putExtra("empresa", empresa);
                intent.putExtra("type", "emp");
                ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.transition.zoom_in, R.transition.zoom_out);
                startActivity(intent, options.toBundle());
            }
        });

        // intValue drops the fraction, so a price whose integer part is 0 hides the price module
        // just as a price of 0 does.
        if (this.empresa.getPrecioActividad().intValue() > 0){
            tvPrecioEmpresa.setText(Functions.showPrecioMoneda(this.getApplicationContext(), String.valueOf(this.empresa.getPrecioActividad())));
            rlModuloPrecio.setVisibility(View.VISIBLE);
        } else {
            rlModuloPrecio.setVisibility(View.GONE);
        }

        // The photo count is always shown; the video count appears only when isHasVideo is true.
        tvNumFotosEmpresa.setText(String.valueOf(this.empresa.getNumImagenes()));
        if (this.empresa.isHasVideo()) {
            tvNumVideosEmpresa.setText(String.valueOf(this.empresa.getNumVideos()));
            tvNumVideosEmpresa.setVisibility(View.VISIBLE);
        } else {
            tvNumVideosEmpresa.setVisibility(View.GONE);
        }

        // The whole ratings block, including the six filter rows, is filled only when the company
        // has at least one opinion; otherwise the module is hidden and valoracionesFiltro is never
        // read.
        if (this.empresa.getNumOpiniones() > 0) {
            llModuloOpinionesEmpresa.setVisibility(View.VISIBLE);
            llModuloOpinionesEmpresa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the summary scrolls the page to the opinions section, using the x
                    // and y from the first two slots of the array returned by
                    // Functions.getViewLocations.
                    int location[] = Functions.getViewLocations(rlOpinionesEmpresa);
                    int scrollX = location[0];
                    int scrollY = location[1];
                    Log.v(TAG, "click en el scroll de las opiniones x: " + scrollX + " Y: " + scrollY);
                    svFichaEmpresa.smoothScrollTo(scrollX, scrollY);
                }
            });
            // The rating goes through String.valueOf and parseFloat to get a Float; dividing by 20
            // sets the stars, e.g. a valoracion of 90 gives 90 / 20 = 4.5.
            this.puntuacion = Float.parseFloat(String.valueOf(this.empresa.getValoracion()));
            rbRatingEmpresa.setRating(this.puntuacion / 20);
            tvNumOpinionesEmpresa.setText("(" + this.empresa.getNumOpiniones() + ")");
            tvValoracionOpinionEmpresa.setText(this.empresa.getTextoValoracion());

            tvNumOpinionesFiltroEmpresa.setText(String.valueOf(this.empresa.getNumOpiniones()));
            rbRatingFiltroEmpresa.setRating(this.puntuacion / 20);

            // Each of the six rows shows a count and a percentage bar from valoracionesFiltro,
            // tinted with colorPrimary and stretched to 4 times its height; the pairs are Mb with
            // getValoracion10 and "100", B with 8 and "80", N with 6 and "60", R with 4 and "40",
            // M with 2 and "20", Mm with 0 and "0".
            tvNumOpinionesMb.setText(String.valueOf(this.valoracionesFiltro.getValoracion10()));
            pbPorcentajeOpinionesMb.setProgress(this.valoracionesFiltro.getPorcentajeValoracion10().intValue());
            pbPorcentajeOpinionesMb.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            pbPorcentajeOpinionesMb.setScaleY(4f);
            llMuyBuenaFiltro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap sets the filter to the row's value and later taps append
                    // ",value", e.g. Muy buena then Buena gives "100,80"; tapping the same row
                    // twice appends its value again, giving "100,100".
                    if (filtroValoraciones.isEmpty()) {
                        filtroValoraciones = "100";
                    } else {
                        filtroValoraciones = filtroValoraciones + ",100";
                    }
                    // Each tap starts a new task with the literal 1, the type "emp" and the whole
                    // filter string so far, plus the current puntuacion and total opinion count.
                    FichaOpinionesTask fopt = new FichaOpinionesTask(getApplicationContext(), empresa.getIdEmpresa(), "emp", 1, filtroValoraciones);
                    fopt.setPuntacion(puntuacion);
                    fopt.setTotalOpiniones(empresa.getNumOpiniones());
                    fopt.execute();
                }
            });

            // Buena row: count and bar from getValoracion8, and a tap appends "80" to the filter.
            tvNumOpinionesB.setText(String.valueOf(this.valoracionesFiltro.getValoracion8()));
            pbPorcentajeOpinionesB.setProgress(this.valoracionesFiltro.getPorcentajeValoracion8().intValue());
            pbPorcentajeOpinionesB.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            pbPorcentajeOpinionesB.setScaleY(4f);
            llBuenaFiltro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filtroValoraciones.isEmpty()) {
                        filtroValoraciones = "80";
                    } else {
                        filtroValoraciones = filtroValoraciones + ",80";
                    }
                    FichaOpinionesTask fopt = new FichaOpinionesTask(getApplicationContext(), empresa.getIdEmpresa(), "emp", 1, filtroValoraciones);
                    fopt.setPuntacion(puntuacion);
                    fopt.setTotalOpiniones(empresa.getNumOpiniones());
                    fopt.execute();
                }
            });

            // Normal row: count and bar from getValoracion6, and a tap appends "60" to the filter.
            tvNumOpinionesN.setText(String.valueOf(this.valoracionesFiltro.getValoracion6()));
            pbPorcentajeOpinionesN.setProgress(this.valoracionesFiltro.getPorcentajeValoracion6().intValue());
            pbPorcentajeOpinionesN.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            pbPorcentajeOpinionesN.setScaleY(4f);
            llNormalFiltro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filtroValoraciones.isEmpty()) {
                        filtroValoraciones = "60";
                    } else {
                        filtroValoraciones = filtroValoraciones + ",60";
                    }
                    FichaOpinionesTask fopt = new FichaOpinionesTask(getApplicationContext(), empresa.getIdEmpresa(), "emp", 1, filtroValoraciones);
                    fopt.setPuntacion(puntuacion);
                    fopt.setTotalOpiniones(empresa.getNumOpiniones());
                    fopt.execute();
                }
            });

            // Regular row: count and bar from getValoracion4, and a tap appends "40" to the
            // filter.
            tvNumOpinionesR.setText(String.valueOf(this.valoracionesFiltro.getValoracion4()));
            pbPorcentajeOpinionesR.setProgress(this.valoracionesFiltro.getPorcentajeValoracion4().intValue());
            pbPorcentajeOpinionesR.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            pbPorcentajeOpinionesR.setScaleY(4f);
            llRegularFiltro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filtroValoraciones.isEmpty()) {
                        filtroValoraciones = "40";
                    } else {
                        filtroValoraciones = filtroValoraciones + ",40";
                    }
                    FichaOpinionesTask fopt = new FichaOpinionesTask(getApplicationContext(), empresa.getIdEmpresa(), "emp", 1, filtroValoraciones);
                    fopt.setPuntacion(puntuacion);
                    fopt.setTotalOpiniones(empresa.getNumOpiniones());
                    fopt.execute();
                }
            });

            // Mala row: count and bar from getValoracion2, and a tap appends "20" to the filter.
            tvNumOpinionesM.setText(String.valueOf(this.valoracionesFiltro.getValoracion2()));
            pbPorcentajeOpinionesM.setProgress(this.valoracionesFiltro.getPorcentajeValoracion2().intValue());
            pbPorcentajeOpinionesM.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            pbPorcentajeOpinionesM.setScaleY(4f);
            llMalaFiltro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filtroValoraciones.isEmpty()) {
                        filtroValoraciones = "20";
                    } else {
                        filtroValoraciones = filtroValoraciones + ",20";
                    }
                    FichaOpinionesTask fopt = new FichaOpinionesTask(getApplicationContext(), empresa.getIdEmpresa(), "emp", 1, filtroValoraciones);
                    fopt.setPuntacion(puntuacion);
                    fopt.setTotalOpiniones(empresa.getNumOpiniones());
                    fopt.execute();
                }
            });

            // Muy mala row: count and bar from getValoracion0, and a tap appends "0" to the
            // filter.
            tvNumOpinionesMm.setText(String.valueOf(this.valoracionesFiltro.getValoracion0()));
            pbPorcentajeOpinionesMm.setProgress(this.valoracionesFiltro.getPorcentajeValoracion0().intValue());
            pbPorcentajeOpinionesMm.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            pbPorcentajeOpinionesMm.setScaleY(4f);
            llMuyMalaFiltro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filtroValoraciones.isEmpty()) {
                        filtroValoraciones = "0";
                    } else {
                        filtroValoraciones = filtroValoraciones + ",0";
                    }
                    FichaOpinionesTask fopt = new FichaOpinionesTask(getApplicationContext(), empresa.getIdEmpresa(), "emp", 1, filtroValoraciones);
                    fopt.setPuntacion(puntuacion);
                    fopt.setTotalOpiniones(empresa.getNumOpiniones());
                    fopt.execute();
                }
            });
        } else {
            llModuloOpinionesEmpresa.setVisibility(View.GONE);
        }
        // The verified bookings row appears only when the count is above zero.
        if (this.empresa.getNumReservasVerificadas() > 0) {
            tvReservasVerificadasEmpresa.setText(String.valueOf(this.empresa.getNumReservasVerificadas()));
            llReservasEmpresa.setVisibility(View.VISIBLE);
        } else {
            llReservasEmpresa.setVisibility(View.GONE);
        }

        // Only when cliente is 1 are the ribbon and the inline phone button shown and both phone
        // buttons wired to dial getTelefono; in this branch the fixed phone button keeps the
        // visibility set in the layout.
        if (this.empresa.getCliente() == 1) {
            tvDeluxeRibbonEmpresa.setVisibility(View.VISIBLE);
            btnTelefonoEmpresa.setVisibility(View.VISIBLE);
            btnTelefonoEmpresa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Functions.callTlf(getApplicationContext(), empresa.getTelefono());
                }
            });
            btnTelefonoEmpresaFixed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Functions.callTlf(getApplicationContext(), empresa.getTelefono());
                }
            });
        } else {
            // For any other cliente value, the ribbon and both phone buttons are hidden and no
            // call listener is attached.
            tvDeluxeRibbonEmpresa.setVisibility(View.GONE);
            btnTelefonoEmpresa.setVisibility(View.GONE);
            btnTelefonoEmpresaFixed.setVisibility(View.GONE);
        }

        // The registered-company label appears only when getTurismoActivo is exactly 1.
        if (this.empresa.getTurismoActivo() == 1) {
            tvEmpresaRegistradaEmpresa.setVisibility(View.VISIBLE);
        } else {
            tvEmpresaRegistradaEmpresa.setVisibility(View.GONE);
        }

        // The text is the published price count followed by the localized label; the row is hidden
        // when the count is zero.
        if (this.empresa.getNumPrecios() > 0) {
            btnOfertasPublicadas.setText(this.empresa.getNumPrecios() + " " + this.getApplicationContext().getString(R.string.Ofertas_Publicadas));
            btnOfertasPublicadas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the published price list along with name, phone, cliente and id, so
                    // the next screen can offer contact options without another lookup.
                    Intent intent = new Intent(getApplicationContext(), PreciosEmpresaActivity.class);
                    intent.putExtra("preciosEmpresa", preciosEmpresa);
                    intent.putExtra("nombre", empresa.getNombre());
                    intent.putExtra("telefono", empresa.getTelefono());
                    intent.putExtra("cliente", empresa.getCliente());
                    intent.putExtra("idEmpresa", empresa.getIdEmpresa());
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.transition.zoom_in, R.transition.zoom_out);
                    startActivity(intent, options.toBundle());
                }
            });
            llOfertasPublicadas.setVisibility(View.VISIBLE);
        } else {
            llOfertasPublicadas.setVisibility(View.GONE);
        }

        // Sets up the image carousel as a horizontal, non-reversed list, and registers this
        // activity with the adapter class through its static setter before the adapter is
        // attached.
        adapter = new ImagenesFichaEmpresaAdapter(this.empresa, getApplicationContext());
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        ImagenesFichaEmpresaAdapter.setEmpresaActivity(this);
        rvImagenesEmpresa.setLayoutManager(layoutManager);
        rvImagenesEmpresa.setAdapter(adapter);

        // The best-sellers block is shown and filled only when hasOfertasVendidas is true.
        if (this.hasOfertasVendidas.equals(false)) {
            llOfertasMasVendidas.setVisibility(View.GONE);
        } else {
            llOfertasMasVendidas.setVisibility(View.VISIBLE);
            PreciosVendidosAdapter pva = new PreciosVendidosAdapter(getApplicationContext(), this.preciosVendidos);
            lvOfertasMasVendidas.setAdapter(pva);
            // Runs after setAdapter so the helper works on the rows the adapter supplies.
            Functions.setListViewHeightBasedOnChildren(lvOfertasMasVendidas);
            lvOfertasMasVendidas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes preciosVendidos directly, which matches the adapter built
                    // from the same list; the task is told not to show its loading state.
                    FichaOfertaTask fot = new FichaOfertaTask(getApplicationContext(), preciosVendidos.get(position));
                    fot.setShowLoading(false);
                    fot.execute();
                }
            });
            // With fewer than 4 published prices the see-more button is hidden, e.g. 3 hides it
            // and 4 keeps it; its listener is attached either way.
            if (this.empresa.getNumPrecios() < 4) {
                btnVerMasOfertas.setVisibility(View.GONE);
            }
            btnVerMasOfertas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This path passes only preciosEmpresa, while the published-offers button also
                    // passes name, phone, cliente and id.
                    Intent intent = new Intent(getApplicationContext(), PreciosEmpresaActivity.class);
                    intent.putExtra("preciosEmpresa", preciosEmpresa);
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.transition.zoom_in, R.transition.zoom_out);
                    startActivity(intent, options.toBundle());
                }
            });
        }

        // The inline text is the description passed through Functions.sortText with 400; the full
        // version, run through strip_tags, goes to DescripcionActivity.
        tvDescripcionEmpresa.setText(Functions.sortText(this.empresa.getDescripcion(), 400));
        btnVerMasDescripcionEmpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DescripcionActivity.class);
                // The extras go in one Bundle: the stripped description, type "emp", company id,
                // phone, name and cliente.
                Bundle b = new Bundle();
                b.putString("descripcion", Functions.strip_tags(empresa.getDescripcion()));
                b.putString("type", "emp");
                b.putInt("idEmpresa", empresa.getIdEmpresa());
                b.putString("telefono", empresa.getTelefono());
                b.putString("nombre", empresa.getNombre());
                b.putInt("cliente", empresa.getCliente());
                intent.putExtras(b);
                ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.transition.zoom_in, R.transition.zoom_out);
                startActivity(intent, options.toBundle());
            }
        });

        // The opinion list is filled only when there are opinions; setExpanded(true) is called
        // before the adapter is set.
        if (this.empresa.getNumOpiniones() > 0) {
            rlOpinionesEmpresa.setVisibility(View.VISIBLE);

            OpinionesAdapter adaptador = new OpinionesAdapter(getApplicationContext(), this.opiniones);

            elvListadoOpinionesEmpresa.setExpanded(true);
            elvListadoOpinionesEmpresa.setAdapter(adaptador);
        } else {
            rlOpinionesEmpresa.setVisibility(View.GONE);
        }
        // Wired whatever the opinion count; it sends the current filter string, so it returns
        // results under any rating filters tapped so far, along with cliente, name, phone and
        // total.
        btnVerMasOpinionesEmpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FichaOpinionesTask fopt = new FichaOpinionesTask(getApplicationContext(), empresa.getIdEmpresa(), "emp", 1, filtroValoraciones);
                fopt.setPuntacion(puntuacion);
                fopt.setCliente(empresa.getCliente());
                fopt.setNombre(empresa.getNombre());
                fopt.setTelefono(empresa.getTelefono());
                fopt.setTotalOpiniones(empresa.getNumOpiniones());
                fopt.execute();
            }
        });

        // The MapView gets its onCreate with the saved state and then onResume straight away,
        // since the map is drawn only after it has been resumed.
        if (mMapView != null) {
            mMapView.onCreate(savedInstanceState);

            mMapView.onResume();

            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap mMap) {

                    // Runs once the map is ready; the map is stored in the field for use by the
                    // listeners set just after.
                    googleMap = mMap;

                    // For dropping a marker at a point on the Map
                    LatLng sydney = new LatLng(empresa.getLatitude(), empresa.getLongitude());
                    // Centers the camera on the company's coordinates at zoom level 12.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney, 12));
                    // With all gestures and the toolbar turned off the map stays put as a preview,
                    // while taps still reach the click listeners below.
                    googleMap.getUiSettings().setAllGesturesEnabled(false);
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                    BitmapDescriptor iconMap = BitmapDescriptorFactory.fromResource(R.drawable.marker_act);
                    // The marker uses the marker_act drawable, the company name as title and
                    // Functions.getLocationAddress as snippet; showInfoWindow opens its bubble
                    // straight away.
                    marker = googleMap.addMarker(new MarkerOptions().position(sydney).title(empresa.getNombre()).snippet(Functions.getLocationAddress(empresa.getLatitude(), empresa.getLongitude(), getApplicationContext())).icon(iconMap));
                    marker.showInfoWindow();

                    // A tap anywhere on the map opens the full map screen, then reopens the
                    // marker's info window through the stored field.
                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            Intent intent = new Intent(getApplicationContext(), FichaMapaActivity.class);
                            intent.putExtra("empresa", empresa);
                            intent.putExtra("type", "emp");
                            ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.transition.zoom_in, R.transition.zoom_out);
                            startActivity(intent, options.toBundle());
                            marker.showInfoWindow();
                        }
                    });
                    // Returning true consumes the tap, so the map skips its default marker
                    // behavior of moving the camera and opening the info window; the parameter
                    // marker shadows the field.
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            Intent intent = new Intent(getApplicationContext(), FichaMapaActivity.class);
                            intent.putExtra("empresa", empresa);
                            intent.putExtra("type", "emp");
                            ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.transition.zoom_in, R.transition.zoom_out);
                            startActivity(intent, options.toBundle());
                            marker.showInfoWindow();
                            return true;
                        }
                    });
                    // A tap on the info window bubble opens the same full map screen as the map
                    // and marker taps.
                    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            Intent intent = new Intent(getApplicationContext(), FichaMapaActivity.class);
                            intent.putExtra("empresa", empresa);
                            intent.putExtra("type", "emp");
                            ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.transition.zoom_in, R.transition.zoom_out);
                            startActivity(intent, options.toBundle());
                            marker.showInfoWindow();
                        }
                    });
                }
            });
        }

        // Both info buttons send the same contact request for this company, adding the logged-in
        // user's id when the cookies hold one.
        btnInfoEmpresaFixed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactarEmpresaTask ceot = new ContactarEmpresaTask(getApplicationContext(), empresa.getIdEmpresa(), empresa.getNombre());
                EvraroCookies cookies = new EvraroCookies();
                cookies.setValues(getApplicationContext());
                // An empty id means no user and the task runs without one; a non-empty id must be
                // numeric, since Integer.parseInt throws NumberFormatException otherwise.
                if (!cookies.getId_user().equals("")) {
                    ceot.setIdUsuario(Integer.parseInt(cookies.getId_user()));
                }
                ceot.execute();
            }
        });

        // Same contact flow as the fixed button, for the inline info module.
        btnInfoEmpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactarEmpresaTask ceot = new ContactarEmpresaTask(getApplicationContext(), empresa.getIdEmpresa(), empresa.getNombre());
                EvraroCookies cookies = new EvraroCookies();
                cookies.setValues(getApplicationContext());
                if (!cookies.getId_user().equals("")) {
                    ceot.setIdUsuario(Integer.parseInt(cookies.getId_user()));
                }
                ceot.execute();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        // overridePendingTransition is called after finish so the closing screen uses the up_out
        // and up_in animations instead of the default ones.
        overridePendingTransition(R.transition.up_out, R.transition.up_in);
    }

}
