/*
 * Shows the full list of reviews for one item, a company when the intent's type is "emp" or a
 * priced offer when it is "pre", below a header that summarises the six rating bands. onCreate
 * reads the first page and the summary figures from the launching intent, builds the header, and
 * wires the six band rows as toggles. Each toggle rebuilds a comma-separated filter and reloads
 * page 1 through FichaOpinionesTask. Scrolling to the end requests further pages of ten, with
 * isLoading blocking overlapping requests until setLoading clears it. A fixed bottom module offers
 * buying for offers and contact or calling for companies.
 */
package evraro.couk.evraro.activities.opiniones;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import evraro.couk.evraro.AnalyticsApplication;
import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.listview.opiniones.OpinionesAdapter;
import evraro.couk.evraro.async.empresa.contactar.ContactarEmpresaTask;
import evraro.couk.evraro.async.opiniones.FichaOpinionesTask;
import evraro.couk.evraro.async.shopBag.ShopBagFechaTask;
import evraro.couk.evraro.classes.ValoracionesFiltro;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;

/**
 * Reads everything it needs from intent extras in onCreate, so it must be started with at least
 * the type extra: type is lower-cased without a null check in several places.
 */
public class OpinionesActivity extends Activity {

    private static final String TAG = "evraro.log.opiActivity";

    /**
     * Built once in onCreate over the intent's first page and handed to every scroll-driven
     * FichaOpinionesTask.
     */
    private OpinionesAdapter opinionesAdapter;

    private RelativeLayout relativeLayout;

    private ListView lvOpiniones;

    /**
     * The tvNumOpiniones* views show per-band counts, and the *Filtro views are band labels whose
     * colour marks whether that band is selected.
     */
    private TextView
            tvNumOpinionesMb,
            tvNumOpinionesB,
            tvNumOpinionesN,
            tvNumOpinionesR,
            tvNumOpinionesM,
            tvNumOpinionesMm,

            tvNumOpinionesFiltroEmpresa,

            tvMuyBuenaFiltro,
            tvBuenaFiltro,
            tvNormalFiltro,
            tvRegularFiltro,
            tvMalaFiltro,
            tvMuyMalaFiltro;

    /**
     * One bar per rating band, each filled to that band's percentage of all reviews.
     */
    private ProgressBar
            pbPorcentajeOpinionesMb,
            pbPorcentajeOpinionesB,
            pbPorcentajeOpinionesN,
            pbPorcentajeOpinionesR,
            pbPorcentajeOpinionesM,
            pbPorcentajeOpinionesMm;

    private RatingBar rbRatingFiltroEmpresa;

    /**
     * Check marks beside the band labels: visible means the band is in aFiltroValoraciones.
     */
    private ImageView
            ivMuyBuenaCheckBlue,
            ivBuenaCheckBlue,
            ivNormalCheckBlue,
            ivRegularCheckBlue,
            ivMalaCheckBlue,
            ivMuyMalaCheckBlue;

    private LinearLayout
            llMuyBuenaFiltro,
            llBuenaFiltro,
            llNormalFiltro,
            llRegularFiltro,
            llMalaFiltro,
            llMuyMalaFiltro,

            llFiltrosOpinionesEmpresa;

    private RelativeLayout
            rlModuloCompraFixed,
            rlModuloInfoFixed;

    private Button
            btnComprarFixed,
            btnInfoEmpresaFixed;

    private ImageButton
            btnTelefonoEmpresaFixed;

    /**
     * Shown as stars after division by 20, so 0 to 100 maps to 0 to 5 stars.
     */
    private Float puntuacion;
    /**
     * Supplies per-band counts (getValoracionN) and percentages (getPorcentajeValoracionN), where
     * N is 10, 8, 6, 4, 2 or 0.
     */
    private ValoracionesFiltro valoracionesFiltro;
    /**
     * totalOpiniones caps paging: a further page is requested only while it exceeds numPage * 10.
     * numPage counts pages already requested, starting at 1.
     */
    private Integer totalOpiniones, numPage, cliente, id;

    /**
     * Set when a scroll page request starts; no further page is requested until setLoading(false)
     * is called.
     */
    private boolean isLoading = false;

    private int mLastFirstVisibleItem;
    private boolean mIsScrollingUp;

    /**
     * Comma-separated list of selected band codes, passed to every page request; it starts as the
     * intent's value and is replaced by reloadOpiniones.
     */
    private String filtroValoraciones, nombre, telefono, type;
    /**
     * Static, so one list is shared by every instance, but each construction replaces it with an
     * empty list, so a newly opened screen starts with no band selected.
     */
    private static ArrayList<String> aFiltroValoraciones;

    /**
     * Runs before onCreate, so paging starts at page 1 and the band selection is emptied before
     * any listener can read it.
     */
    public OpinionesActivity() {
        setNumPage(1);
        aFiltroValoraciones = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ficha_opiniones_activity);

        // The intent carries the first page of reviews and the summary figures, so the screen
        // renders without a network call. Missing ints and the float default to 0.
        ArrayList lstOpiniones = getIntent().getParcelableArrayListExtra("opiniones");
        id =  getIntent().getIntExtra("id", 0);
        type = getIntent().getStringExtra("type");
        totalOpiniones = getIntent().getIntExtra("totalOpiniones", 0);
        valoracionesFiltro = getIntent().getParcelableExtra("valoracionesFiltro");
        puntuacion = getIntent().getFloatExtra("puntuacion", 0f);
        filtroValoraciones = getIntent().getStringExtra("filtroValoraciones");

        // cliente, nombre and telefono exist only for companies and are read only in the "emp"
        // branch further down, so they stay null for offers.
        if (type.toLowerCase().equals("emp")) {
            cliente = getIntent().getIntExtra("cliente", 0);
            nombre = getIntent().getStringExtra("nombre");
            telefono = getIntent().getStringExtra("telefono");
        }

        // Sends one analytics event per opening, labelled by type. Types other than "emp" and
        // "pre" send nothing.
        if (type.toLowerCase().equals("emp")) {
            Tracker mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
            mTracker.setScreenName("OpinionesEmpresa");
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Opiniones")
                    .setAction("Main")
                    .setLabel("OpinionesEmpresa")
                    .build());
        } else if (type.toLowerCase().equals("pre")) {
            Tracker mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
            mTracker.setScreenName("OpinionesOferta");
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Opiniones")
                    .setAction("Main")
                    .setLabel("OpinionesOferta")
                    .build());
        }

        // The close icon and the surrounding close area behave the same: finish, then apply the
        // zoom-back animation. overridePendingTransition must follow finish to affect the exit.
        ImageView ivCloseGral = findViewById(R.id.iv_close_gral);
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
            }
        });
        relativeLayout = findViewById(R.id.rl_close_gral);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
            }
        });

        lvOpiniones = findViewById(R.id.lv_listado_opiniones);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent and added before setAdapter, which older Android versions
        // require for header views to appear.
        View header = inflater.inflate(R.layout.opiniones_listado_header, null);
        lvOpiniones.addHeaderView(header);

        // The summary and filter views live in the header layout, not the activity's content view,
        // so they are looked up on the header itself.
        tvNumOpinionesFiltroEmpresa = header.findViewById(R.id.tv_num_opiniones_filtro_empresa);
        rbRatingFiltroEmpresa = header.findViewById(R.id.rb_rating_filtro_empresa);

        llFiltrosOpinionesEmpresa = header.findViewById(R.id.ll_filtros_opiniones_empresa);
        tvNumOpinionesMb = header.findViewById(R.id.tv_num_opiniones_mb);
        pbPorcentajeOpinionesMb = header.findViewById(R.id.pb_porcentaje_opiniones_mb);
        llMuyBuenaFiltro = header.findViewById(R.id.ll_muy_buena_filtro);
        tvNumOpinionesB = header.findViewById(R.id.tv_num_opiniones_b);
        pbPorcentajeOpinionesB = header.findViewById(R.id.pb_porcentaje_opiniones_b);
        llBuenaFiltro = header.findViewById(R.id.ll_buena_filtro);
        tvNumOpinionesN = header.findViewById(R.id.tv_num_opiniones_n);
        pbPorcentajeOpinionesN = header.findViewById(R.id.pb_porcentaje_opiniones_n);
        llNormalFiltro = header.findViewById(R.id.ll_normal_filtro);
        tvNumOpinionesR = header.findViewById(R.id.tv_num_opiniones_r);
        pbPorcentajeOpinionesR = header.findViewById(R.id.pb_porcentaje_opiniones_r);
        llRegularFiltro = header.findViewById(R.id.ll_regular_filtro);
        tvNumOpinionesM = header.findViewById(R.id.tv_num_opiniones_m);
        pbPorcentajeOpinionesM = header.findViewById(R.id.pb_porcentaje_opiniones_m);
        llMalaFiltro = header.findViewById(R.id.ll_mala_filtro);
        tvNumOpinionesMm = header.findViewById(R.id.tv_num_opiniones_mm);
        pbPorcentajeOpinionesMm = header.findViewById(R.id.pb_porcentaje_opiniones_mm);
        llMuyMalaFiltro = header.findViewById(R.id.ll_muy_mala_filtro);

        tvBuenaFiltro = header.findViewById(R.id.tv_buena_filtro);
        ivBuenaCheckBlue = header.findViewById(R.id.iv_buena_check_blue);
        tvMuyBuenaFiltro = header.findViewById(R.id.tv_muy_buena_filtro);
        ivMuyBuenaCheckBlue = header.findViewById(R.id.iv_muy_buena_check_blue);
        tvRegularFiltro = header.findViewById(R.id.tv_regular_filtro);
        ivRegularCheckBlue = header.findViewById(R.id.iv_regular_check_blue);
        tvNormalFiltro = header.findViewById(R.id.tv_normal_filtro);
        ivNormalCheckBlue = header.findViewById(R.id.iv_normal_check_blue);
        tvMuyMalaFiltro = header.findViewById(R.id.tv_muy_mala_filtro);
        ivMuyMalaCheckBlue = header.findViewById(R.id.iv_muy_mala_check_blue);
        tvMalaFiltro = header.findViewById(R.id.tv_mala_filtro);
        ivMalaCheckBlue = header.findViewById(R.id.iv_mala_check_blue);

        // The buy and info modules belong to the activity layout, fixed outside the scrolling
        // list. Their visibility is set by type near the end of onCreate.
        btnComprarFixed = findViewById(R.id.btn_comprar_fixed);
        rlModuloCompraFixed = findViewById(R.id.rl_modulo_compra_fixed);
        btnTelefonoEmpresaFixed = findViewById(R.id.btn_telefono_empresa_fixed);
        btnInfoEmpresaFixed = findViewById(R.id.btn_info_empresa_fixed);
        rlModuloInfoFixed = findViewById(R.id.rl_modulo_info_fixed);

        // The application context is used here, not the activity. lstOpiniones is the raw list
        // from the intent extra.
        opinionesAdapter = new OpinionesAdapter(getApplicationContext(), lstOpiniones);
        lvOpiniones.setAdapter(opinionesAdapter);

        tvNumOpinionesFiltroEmpresa.setText(String.valueOf(totalOpiniones));
        // For example, a puntuacion of 90 gives 90 / 20 = 4.5 stars.
        rbRatingFiltroEmpresa.setRating(puntuacion/20);

        tvNumOpinionesMb.setText(String.valueOf(valoracionesFiltro.getValoracion10()));
        // intValue truncates the percentage, so 37.8 fills the bar to 37.
        pbPorcentajeOpinionesMb.setProgress(valoracionesFiltro.getPorcentajeValoracion10().intValue());
        pbPorcentajeOpinionesMb.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        // Stretches the bar vertically four times so the thin default bar reads as a thick band.
        pbPorcentajeOpinionesMb.setScaleY(4f);
        // Every band starts unselected, matching the empty aFiltroValoraciones set by the
        // constructor.
        ivMuyBuenaCheckBlue.setVisibility(View.INVISIBLE);
        llMuyBuenaFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: a selected code is removed, and the label turns grey and the check
                // hides; otherwise it is added, and the label turns primary and the check shows.
                // The contains test keeps each code in the list at most once. Both paths reload
                // page 1 with the updated list. The top band uses code "100".
                if (aFiltroValoraciones.contains("100")) {
                    aFiltroValoraciones.remove("100");
                    tvMuyBuenaFiltro.setTextColor(getResources().getColor(R.color.bgNotification));
                    ivMuyBuenaCheckBlue.setVisibility(View.INVISIBLE);
                    reloadOpiniones(aFiltroValoraciones);
                } else {
                    aFiltroValoraciones.add("100");
                    tvMuyBuenaFiltro.setTextColor(getResources().getColor(R.color.colorPrimary));
                    ivMuyBuenaCheckBlue.setVisibility(View.VISIBLE);
                    reloadOpiniones(aFiltroValoraciones);
                }
            }
        });

        // Same toggle as the row above, with code "80"; each band's code is ten times its getter's
        // suffix.
        tvNumOpinionesB.setText(String.valueOf(valoracionesFiltro.getValoracion8()));
        pbPorcentajeOpinionesB.setProgress(valoracionesFiltro.getPorcentajeValoracion8().intValue());
        pbPorcentajeOpinionesB.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        pbPorcentajeOpinionesB.setScaleY(4f);
        ivBuenaCheckBlue.setVisibility(View.INVISIBLE);
        llBuenaFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aFiltroValoraciones.contains("80")) {
                    aFiltroValoraciones.remove("80");
                    tvBuenaFiltro.setTextColor(getResources().getColor(R.color.bgNotification));
                    ivBuenaCheckBlue.setVisibility(View.INVISIBLE);
                    reloadOpiniones(aFiltroValoraciones);
                } else {
                    aFiltroValoraciones.add("80");
                    tvBuenaFiltro.setTextColor(getResources().getColor(R.color.colorPrimary));
                    ivBuenaCheckBlue.setVisibility(View.VISIBLE);
                    reloadOpiniones(aFiltroValoraciones);
                }
            }
        });

        // Code "60" for the middle band.
        tvNumOpinionesN.setText(String.valueOf(valoracionesFiltro.getValoracion6()));
        pbPorcentajeOpinionesN.setProgress(valoracionesFiltro.getPorcentajeValoracion6().intValue());
        pbPorcentajeOpinionesN.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        pbPorcentajeOpinionesN.setScaleY(4f);
        ivNormalCheckBlue.setVisibility(View.INVISIBLE);
        llNormalFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aFiltroValoraciones.contains("60")) {
                    aFiltroValoraciones.remove("60");
                    tvNormalFiltro.setTextColor(getResources().getColor(R.color.bgNotification));
                    ivNormalCheckBlue.setVisibility(View.INVISIBLE);
                    reloadOpiniones(aFiltroValoraciones);
                } else {
                    aFiltroValoraciones.add("60");
                    tvNormalFiltro.setTextColor(getResources().getColor(R.color.colorPrimary));
                    ivNormalCheckBlue.setVisibility(View.VISIBLE);
                    reloadOpiniones(aFiltroValoraciones);
                }
            }
        });

        // Code "40".
        tvNumOpinionesR.setText(String.valueOf(valoracionesFiltro.getValoracion4()));
        pbPorcentajeOpinionesR.setProgress(valoracionesFiltro.getPorcentajeValoracion4().intValue());
        pbPorcentajeOpinionesR.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        pbPorcentajeOpinionesR.setScaleY(4f);
        ivRegularCheckBlue.setVisibility(View.INVISIBLE);
        llRegularFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aFiltroValoraciones.contains("40")) {
                    aFiltroValoraciones.remove("40");
                    tvRegularFiltro.setTextColor(getResources().getColor(R.color.bgNotification));
                    ivRegularCheckBlue.setVisibility(View.INVISIBLE);
                    reloadOpiniones(aFiltroValoraciones);
                } else {
                    aFiltroValoraciones.add("40");
                    tvRegularFiltro.setTextColor(getResources().getColor(R.color.colorPrimary));
                    ivRegularCheckBlue.setVisibility(View.VISIBLE);
                    reloadOpiniones(aFiltroValoraciones);
                }
            }
        });

        // Code "20".
        tvNumOpinionesM.setText(String.valueOf(valoracionesFiltro.getValoracion2()));
        pbPorcentajeOpinionesM.setProgress(valoracionesFiltro.getPorcentajeValoracion2().intValue());
        pbPorcentajeOpinionesM.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        pbPorcentajeOpinionesM.setScaleY(4f);
        ivMalaCheckBlue.setVisibility(View.INVISIBLE);
        llMalaFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aFiltroValoraciones.contains("20")) {
                    aFiltroValoraciones.remove("20");
                    tvMalaFiltro.setTextColor(getResources().getColor(R.color.bgNotification));
                    ivMalaCheckBlue.setVisibility(View.INVISIBLE);
                    reloadOpiniones(aFiltroValoraciones);
                } else {
                    aFiltroValoraciones.add("20");
                    tvMalaFiltro.setTextColor(getResources().getColor(R.color.colorPrimary));
                    ivMalaCheckBlue.setVisibility(View.VISIBLE);
                    reloadOpiniones(aFiltroValoraciones);
                }
            }
        });

        // Lowest band, code "0". The rows share one list, so selecting "0" and "100" reloads with
        // "100, 0" or "0, 100", depending on click order.
        tvNumOpinionesMm.setText(String.valueOf(valoracionesFiltro.getValoracion0()));
        pbPorcentajeOpinionesMm.setProgress(valoracionesFiltro.getPorcentajeValoracion0().intValue());
        pbPorcentajeOpinionesMm.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        pbPorcentajeOpinionesMm.setScaleY(4f);
        ivMuyMalaCheckBlue.setVisibility(View.INVISIBLE);
        llMuyMalaFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aFiltroValoraciones.contains("0")) {
                    aFiltroValoraciones.remove("0");
                    tvMuyMalaFiltro.setTextColor(getResources().getColor(R.color.bgNotification));
                    ivMuyMalaCheckBlue.setVisibility(View.INVISIBLE);
                    reloadOpiniones(aFiltroValoraciones);
                } else {
                    aFiltroValoraciones.add("0");
                    tvMuyMalaFiltro.setTextColor(getResources().getColor(R.color.colorPrimary));
                    ivMuyMalaCheckBlue.setVisibility(View.VISIBLE);
                    reloadOpiniones(aFiltroValoraciones);
                }
            }
        });

        lvOpiniones.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Fires when the last row, header included in totalItemCount, becomes visible. With 25
            // reviews, page 1 requests page 2 (25 > 10), page 2 requests page 3 (25 > 20), and
            // page 3 stops (25 > 30 fails).
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
                // Load the next page of 10 when the end of the list is reached
                if (firstVisibleItem+visibleItemCount == totalItemCount && !isLoading && totalOpiniones > getNumPage() * 10) {
                    // numPage is advanced before the task is built, so the task receives the next
                    // page number.
                    setNumPage(getNumPage() + 1);
                    // Raised before execute so that further onScroll calls during the request
                    // cannot start a duplicate page.
                    isLoading = true;

                    // Receives this activity, the current filter string, the total and the shared
                    // adapter. setScrolling(true) marks it as a paging request, unlike the filter
                    // reload.
                    FichaOpinionesTask fichaOpinionesTask = new FichaOpinionesTask(OpinionesActivity.this, id, type, getNumPage(), filtroValoraciones);
                    fichaOpinionesTask.setScrolling(true);
                    fichaOpinionesTask.setTotalOpiniones(totalOpiniones);
                    fichaOpinionesTask.setOpinionesAdapter(opinionesAdapter);
                    fichaOpinionesTask.execute();
                }
            }
        });

        // Offers get the buy module; the info module and both company buttons are hidden.
        if (type.toLowerCase().equals("pre")) {
            Log.v("evraro.log.opiActivity", getIntent().getStringExtra("type"));
            btnComprarFixed.setVisibility(View.VISIBLE);
            rlModuloCompraFixed.setVisibility(View.VISIBLE);
            rlModuloInfoFixed.setVisibility(View.GONE);
            btnInfoEmpresaFixed.setVisibility(View.GONE);
            btnTelefonoEmpresaFixed.setVisibility(View.GONE);

            btnComprarFixed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Puts the offer into the shopping bag by passing the same id as idPrecio.
                    ShopBagFechaTask shopBag = new ShopBagFechaTask(getApplicationContext());
                    shopBag.setIdPrecio(id);
                    shopBag.execute();
                }
            });
        } else if (type.toLowerCase().equals("emp")) {
            // Companies get the info module; the buy module is hidden. The phone button's
            // visibility set here is decided again below by cliente.
            btnComprarFixed.setVisibility(View.GONE);
            rlModuloCompraFixed.setVisibility(View.GONE);
            rlModuloInfoFixed.setVisibility(View.VISIBLE);
            btnInfoEmpresaFixed.setVisibility(View.VISIBLE);
            btnTelefonoEmpresaFixed.setVisibility(View.VISIBLE);

            btnInfoEmpresaFixed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Built with the company id and name. A user id is attached only when the
                    // cookie store holds a non-empty one, which is parsed as an int.
                    ContactarEmpresaTask contactarEmpresa = new ContactarEmpresaTask(getApplicationContext(), id, nombre);

                    EvraroCookies evraroCookies = new EvraroCookies();
                    evraroCookies.setValues(getApplicationContext());

                    if (!evraroCookies.getId_user().equals(""))
                        contactarEmpresa.setIdUsuario(Integer.parseInt(evraroCookies.getId_user()));

                    contactarEmpresa.execute();
                }
            });

            // Only a cliente value of exactly 1 keeps the phone button and dials telefono; 0, the
            // default, hides it.
            if (cliente.equals(1)) {
                btnTelefonoEmpresaFixed.setVisibility(View.VISIBLE);
                btnTelefonoEmpresaFixed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Functions.callTlf(getApplicationContext(), telefono);
                    }
                });
            } else btnTelefonoEmpresaFixed.setVisibility(View.GONE);
        }

    }

    /**
     * The system back handling finishes the activity; finishing explicitly and overriding the
     * transition applies the same zoom-back animation as the close controls.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
    }

    /**
     * Applies a band selection: it rebuilds the filter string, then requests page 1 with that
     * filter, handing the list view so the task can act on it.
     */
    public void reloadOpiniones(ArrayList<String> aFiltroValoraciones) {
        // For example, ["100", "60"] becomes "100, 60"; an empty list gives an empty string. The
        // result is kept in the field so later scroll pages use the same filter.
        filtroValoraciones = TextUtils.join(", ", aFiltroValoraciones);

        // Always requests page 1 with setFiltro(true), using the application context rather than
        // the activity, unlike the scroll request.
        FichaOpinionesTask fichaOpinionesTask = new FichaOpinionesTask(getApplicationContext(), id, type, 1, filtroValoraciones);
        fichaOpinionesTask.setFiltro(true);
        fichaOpinionesTask.setListadoOpiniones(lvOpiniones);
        fichaOpinionesTask.execute();
    }

    /**
     * Read by onScroll both to test the paging limit and to build the next page request.
     */
    public Integer getNumPage() {
        return numPage;
    }
    public void setNumPage(Integer numPage) {
        this.numPage = numPage;
    }
    /**
     * Public so code outside the activity can clear the flag; while it stays true, reaching the
     * end of the list requests nothing.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }
}
