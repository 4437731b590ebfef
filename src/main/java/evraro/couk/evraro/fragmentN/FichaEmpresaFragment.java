/*
 * Shows one company's detail sheet and sends the user on to its full price list, full description
 * or opinions. The caller hands in the company, its opinions and two price lists through the
 * setters, and they must be set before the view is created, because onCreateView reads them right
 * away to fill the views. Each section is shown or hidden by the company's own counters and flags.
 * The anonymous click listeners read the fields only when clicked, and start other activities or
 * an opinions task. The options menu shows the QR scanner item only to a company session that has
 * reservation or full permission.
 */
package evraro.couk.evraro.fragmentN;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.comunes.DescripcionActivity;
import evraro.couk.evraro.activities.empresa.PreciosEmpresaActivity;
import evraro.couk.evraro.adapters.listview.ofertas.PreciosVendidosAdapter;
import evraro.couk.evraro.adapters.listview.opiniones.OpinionesAdapter;
import evraro.couk.evraro.adapters.recycler.imagenes.ImagenesFichaEmpresaAdapter;
import evraro.couk.evraro.async.opiniones.FichaOpinionesTask;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.classes.Opinion;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.components.ExpandableHeightListView;
import evraro.couk.evraro.components.MyRecyclerView;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;

/**
 * Holds no data of its own beyond what the setters supply, and builds its whole view in one pass
 * inside onCreateView.
 */
public class FichaEmpresaFragment extends Fragment {

    private static final String TAG = "evraro.log.fichaEmp";
    private MyRecyclerView rvImagenesEmpresa;
    private ImageButton btnShareEmpresa;
    private TextView tvNombreEmpresa;
    private LinearLayout llModuloOpinionesEmpresa;
    private RatingBar rbRatingEmpresa;
    private TextView tvNumOpinionesEmpresa;
    private TextView tvValoracionOpinionEmpresa;
    private Button btnLocalizacionEmpresa;
    private Button btnOfertasPublicadas;
    private ImageButton btnTelefonoEmpresa;
    private RelativeLayout llOfertasMasVendidas;
    private ListView lvOfertasMasVendidas;
    private Button btnVerMasOfertas;
    private TextView tvDeluxeRibbonEmpresa;
    private TextView tvEmpresaRegistradaEmpresa;
    private TextView tvNumFotosEmpresa;
    private TextView tvNumVideosEmpresa;
    private TextView tvPrecioEmpresa;
    private RelativeLayout rlModuloPrecio;
    private LinearLayout llReservasEmpresa;
    private TextView tvReservasVerificadasEmpresa;
    private LinearLayout llOfertasPublicadas;
    private TextView tvDescripcionEmpresa;
    private Button btnVerMasDescripcionEmpresa;
    private RelativeLayout rlOpinionesEmpresa;
    private ExpandableHeightListView elvListadoOpinionesEmpresa;
    private Button btnVerMasOpinionesEmpresa;
    /**
     * Source of almost every value shown, and it is dereferenced without checks in onCreateView
     * and in several click listeners, so it must be set first.
     */
    private Empresa empresa;
    /**
     * Read only when the company's opinion count is above zero, and then it is handed to the
     * opinions adapter.
     */
    private ArrayList<Opinion> opiniones;
    /**
     * Sent whole as the "preciosEmpresa" extra by both the published-offers button and the
     * see-more-offers button.
     */
    private ArrayList<Precio> preciosEmpresa;
    /**
     * Must be non-null before onCreateView, because isEmpty is called on it there. An empty list
     * hides the best-sellers section.
     */
    private ArrayList<Precio> preciosVendidos;
    private FragmentManager fragmentManager;

    /**
     * Binds every view, then fills each section from the company data. Sections with a zero count
     * or a flag other than 1 are set to GONE, and the listeners are attached to the buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Infla el layout para este fragment
        final View fichaView = inflater.inflate(R.layout.ficha_empresa_layout, container, false);

        //Enlaza los componentes
        rvImagenesEmpresa = (MyRecyclerView) fichaView.findViewById(R.id.rv_imagenes_empresa);
        btnShareEmpresa = (ImageButton) fichaView.findViewById(R.id.btn_share_empresa);
        tvNombreEmpresa = (TextView) fichaView.findViewById(R.id.tv_nombre_empresa);
        llModuloOpinionesEmpresa = (LinearLayout) fichaView.findViewById(R.id.ll_modulo_opiniones_empresa);
        rbRatingEmpresa = (RatingBar) fichaView.findViewById(R.id.rb_rating_empresa);
        tvNumOpinionesEmpresa = (TextView) fichaView.findViewById(R.id.tv_num_opiniones_empresa);
        tvValoracionOpinionEmpresa = (TextView) fichaView.findViewById(R.id.tv_valoracion_opinion_empresa);
        btnLocalizacionEmpresa = (Button) fichaView.findViewById(R.id.btn_localizacion_empresa);
        btnOfertasPublicadas = (Button) fichaView.findViewById(R.id.btn_ofertas_publicadas);
        btnTelefonoEmpresa = (ImageButton) fichaView.findViewById(R.id.btn_telefono_empresa);
        llOfertasMasVendidas = (RelativeLayout) fichaView.findViewById(R.id.ll_ofertas_mas_vendidas);
        lvOfertasMasVendidas = (ListView) fichaView.findViewById(R.id.lv_ofertas_mas_vendidas);
        btnVerMasOfertas = (Button) fichaView.findViewById(R.id.btn_ver_mas_ofertas);
        tvDeluxeRibbonEmpresa = (TextView) fichaView.findViewById(R.id.tv_deluxe_ribbon_empresa);
        tvEmpresaRegistradaEmpresa = (TextView) fichaView.findViewById(R.id.tv_empresa_registrada_empresa);
        tvNumFotosEmpresa = (TextView) fichaView.findViewById(R.id.tv_num_fotos_empresa);
        tvNumVideosEmpresa = (TextView) fichaView.findViewById(R.id.tv_num_videos_empresa);
        tvPrecioEmpresa = (TextView) fichaView.findViewById(R.id.tv_precio_empresa);
        rlModuloPrecio = (RelativeLayout) fichaView.findViewById(R.id.rl_modulo_precio);
        llReservasEmpresa = (LinearLayout) fichaView.findViewById(R.id.ll_reservas_empresa);
        tvReservasVerificadasEmpresa = (TextView) fichaView.findViewById(R.id.tv_reservas_verificadas_empresa);
        llOfertasPublicadas = (LinearLayout) fichaView.findViewById(R.id.ll_ofertas_publicadas);
        tvDescripcionEmpresa = (TextView) fichaView.findViewById(R.id.tv_descripcion_empresa);
        btnVerMasDescripcionEmpresa = (Button) fichaView.findViewById(R.id.btn_ver_mas_descripcion_empresa);
        rlOpinionesEmpresa = (RelativeLayout) fichaView.findViewById(R.id.rl_opiniones_empresa);
        elvListadoOpinionesEmpresa = (ExpandableHeightListView) fichaView.findViewById(R.id.elv_listado_opiniones_empresa);
        btnVerMasOpinionesEmpresa = (Button) fichaView.findViewById(R.id.btn_ver_mas_opiniones_empresa);

        //Indicamos que este fragment tiene un menu de opciones
        setHasOptionsMenu(true);

        //Nombre de la empresa
        tvNombreEmpresa.setText(empresa.getNombre());

        // Builds a "town, province" label followed by a space and the localized see-map text, so
        // that only the trailing part can be coloured.
        String localizacionEmp = empresa.getDescPoblacion() + ", " + empresa.getDescProvincia();
        String tvVerMapa = getContext().getString(R.string.Ver_mapa) + " >>";
        btnLocalizacionEmpresa.setText(localizacionEmp + " " + tvVerMapa, TextView.BufferType.SPANNABLE);
        // The cast is valid only because the text was set with BufferType.SPANNABLE just above.
        Spannable spannableBtnLocalizacion = (Spannable) btnLocalizacionEmpresa.getText();
        int indexStart = localizacionEmp.length();
        // With a 14-character location and an 11-character map text, the full text is 14+1+11 = 26
        // characters. The span runs from 14 to 26, which colours the separating space and the map
        // text up to the end.
        int indexEnd = indexStart + tvVerMapa.length() + 1;
        spannableBtnLocalizacion.setSpan(new ForegroundColorSpan(
                getContext().getResources().getColor(R.color.colorPrimary)), indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //Llenamos el modulo de precio
        if(empresa.getPrecioActividad() > 0){
            // Shown only for a positive price; zero or a negative value hides the whole price
            // module.
            tvPrecioEmpresa.setText(empresa.getPrecioActividad() + "\u20ac");
            rlModuloPrecio.setVisibility(View.VISIBLE);
        } else {
            rlModuloPrecio.setVisibility(View.GONE);
        }

        //Numero de fotos y videos, en caso de que los tenga
        tvNumFotosEmpresa.setText(String.valueOf(empresa.getNumImagenes()));
        // The video count is shown only when the flag is set, whatever getNumVideos returns.
        if(empresa.isHasVideo()){
            tvNumVideosEmpresa.setText(String.valueOf(empresa.getNumVideos()));
            tvNumVideosEmpresa.setVisibility(View.VISIBLE);
        } else {
            tvNumVideosEmpresa.setVisibility(View.GONE);
        }

        //Si tiene opiniones, llenamos el modulo
        if(empresa.getNumOpiniones() > 0){
            llModuloOpinionesEmpresa.setVisibility(View.VISIBLE);
            // Goes through a String to get a Float, then divides by 20 for the rating bar, so a
            // value of 80 shows as 4 stars.
            Float valoracion = Float.parseFloat(String.valueOf(empresa.getValoracion()));
            rbRatingEmpresa.setRating(valoracion / 20);
            // Shows the count in brackets, for example "(12)".
            tvNumOpinionesEmpresa.setText("(" +empresa.getNumOpiniones()+ ")");
            tvValoracionOpinionEmpresa.setText(empresa.getTextoValoracion());
        } else {
            llModuloOpinionesEmpresa.setVisibility(View.GONE);
        }

        //Verificamos si tiene reservas o no
        if(empresa.getNumReservasVerificadas() > 0){
            tvReservasVerificadasEmpresa.setText(String.valueOf(empresa.getNumReservasVerificadas()));
            llReservasEmpresa.setVisibility(View.VISIBLE);
        } else {
            llReservasEmpresa.setVisibility(View.GONE);
        }

        //Verificamos si la empresa es de pago o gratuita
        if(empresa.getCliente() == 1){
            tvDeluxeRibbonEmpresa.setVisibility(View.VISIBLE);
            btnTelefonoEmpresa.setVisibility(View.VISIBLE);
        } else {
            tvDeluxeRibbonEmpresa.setVisibility(View.GONE);
            btnTelefonoEmpresa.setVisibility(View.GONE);
        }

        //Verificamos si la empresa esta verificada o no
        if(empresa.getTurismoActivo() == 1){
            tvEmpresaRegistradaEmpresa.setVisibility(View.VISIBLE);
        } else {
            tvEmpresaRegistradaEmpresa.setVisibility(View.GONE);
        }

        //Verificamos si la empresa tiene o no precios y los llenamos
        if(empresa.getNumPrecios() > 0){
            // Puts the count in front of the localized label, for example "3 " plus the label
            // text.
            String titleOfertasPublicadas = empresa.getNumPrecios() + " "+
                    getContext().getString(R.string.Ofertas_Publicadas);
            btnOfertasPublicadas.setText(titleOfertasPublicadas);

            // The listener is attached only when there are prices, so with a zero count the button
            // has none and its section is hidden.
            btnOfertasPublicadas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getContext(), PreciosEmpresaActivity.class);
                    // The field is read at click time, so a later setPreciosEmpresa call changes
                    // what gets sent.
                    i.putExtra("preciosEmpresa", preciosEmpresa);
                    // Uses the zoom transitions as the enter and exit animations for the new
                    // activity; the same pattern repeats in every listener here.
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(fichaView.getContext(),
                            R.transition.zoom_in,
                            R.transition.zoom_out);
                    startActivity(i, options.toBundle());
                }
            });

            llOfertasPublicadas.setVisibility(View.VISIBLE);
        } else {
            llOfertasPublicadas.setVisibility(View.GONE);
        }

        //Recycler View con las imagenes, primero instanciamos el adaptador
        final ImagenesFichaEmpresaAdapter iFEA = new ImagenesFichaEmpresaAdapter(empresa, getContext());
        //Creamos el Layout Manager para setearle el Layout
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvImagenesEmpresa.setLayoutManager(llm);
        //pasamos el adaptador como parametro del Recycler View
        rvImagenesEmpresa.setAdapter(iFEA);

        //Verificamos si hay o no ofertas mas vendidas y llenamos el listView
        if(preciosVendidos.isEmpty()){
            llOfertasMasVendidas.setVisibility(View.GONE);
        } else {
            // This button opens the same price activity with the same full price list as the
            // published-offers button, not the best-sellers list.
            llOfertasMasVendidas.setVisibility(View.VISIBLE);
            PreciosVendidosAdapter preciosVendidosAdapter = new PreciosVendidosAdapter(getContext(), preciosVendidos);
            lvOfertasMasVendidas.setAdapter(preciosVendidosAdapter);
            Functions.setListViewHeightBasedOnChildren(lvOfertasMasVendidas);

            btnVerMasOfertas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getContext(), PreciosEmpresaActivity.class);
                    i.putExtra("preciosEmpresa", preciosEmpresa);
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(fichaView.getContext(),
                            R.transition.zoom_in,
                            R.transition.zoom_out);
                    startActivity(i, options.toBundle());
                }
            });
        }

        //Descripcion de la empresa. Limitamos a 400 caracteres
        tvDescripcionEmpresa.setText(Functions.sortText(empresa.getDescripcion(), 400));
        btnVerMasDescripcionEmpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), DescripcionActivity.class);

                //crea un bundle para enviar por el intent
                Bundle b = new Bundle();

                //pasa los datos al bundle para extraer el texto de la descripcion
                String descripcionNoHtml = Functions.strip_tags(empresa.getDescripcion());
                b.putString("descripcion", descripcionNoHtml);

                //mete el bundle al intent para pasar a la otra activity
                i.putExtras(b);

                ActivityOptions options = ActivityOptions.makeCustomAnimation(fichaView.getContext(),
                        R.transition.zoom_in,
                        R.transition.zoom_out);
                startActivity(i, options.toBundle());
            }
        });

        //Opiniones de la empresa, en caso de que las tenga
        if(empresa.getNumOpiniones() > 0){
            rlOpinionesEmpresa.setVisibility(View.VISIBLE);
            OpinionesAdapter opinionesAdapter = new OpinionesAdapter(getContext(), opiniones);
            elvListadoOpinionesEmpresa.setExpanded(true);
            elvListadoOpinionesEmpresa.setAdapter(opinionesAdapter);
        } else {
            rlOpinionesEmpresa.setVisibility(View.GONE);
        }

        //Boton que sirve para ver mas opiniones
        btnVerMasOpinionesEmpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Integer id_empresa = empresa.getIdEmpresa();
                final FichaOpinionesTask fotListOp = new FichaOpinionesTask(getContext(), id_empresa, "emp", 1, null);
                // The total is set before execute so the task knows the full count before it runs.
                fotListOp.setTotalOpiniones(empresa.getNumOpiniones());
                fotListOp.execute();
            }
        });

        return fichaView;
    }

    /**
     * Creates nothing new: it stores the manager on the fragment it is given and returns that same
     * instance. The data setters still have to be called separately.
     */
    public static FichaEmpresaFragment newInstance(FragmentManager fg, ViewPager viewPagerFichaEmpresa, FichaEmpresaFragment fCE) {
        //Guardamos el FragmentManager en el fragment
        fCE.setFragmentManager(fg);
        //devolvemos el fragment
        return fCE;
    }

    /**
     * Called because onCreateView turns the options menu on. The session state is read fresh from
     * the cookies each time the menu is built.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);

        // setValues must run before any getter, since the getters below return what it loads from
        // the context.
        EvraroCookies yc = new EvraroCookies();
        yc.setValues(getContext());

        //Verificamos si el usuario ha iniciado sesion o no
        boolean hasSession = false;
        // A user session needs both the user id and the user name to be non-empty.
        if(!yc.getId_user().equals("") && !yc.getNombre_user().equals("")){
            hasSession = true;
        }

        //Verificamo si hay una sesion activa de empresa
        boolean hasSessionEmpresa = false;
        // The permission getters are compared with this Integer through equals, so the check
        // passes only when one of them equals the Integer 1.
        Integer createReservasTrue = 1;
        // A company session needs company id, company name and company user id all non-empty, plus
        // reservation or full permission.
        if(!yc.getId_empresa().equals("") && !yc.getNombre_empresa().equals("") &&
                !yc.getIdUserEmpresa().equals("") && (yc.getPermisoReservas().equals(createReservasTrue) ||
                yc.getPermisoCompleto().equals(createReservasTrue))){
            hasSessionEmpresa = true;
        }

        //Desactivamos las opciones del menu
        menu.findItem(R.id.action_qr_scanner).setVisible(false);

        // The company check wins over the user check, so having both sessions still shows the
        // scanner.
        if(hasSessionEmpresa){
            //Activamos la de SCANNER DE QR SOLO SI ESTA LOGEADO CON UNA EMPRESA
            menu.findItem(R.id.action_qr_scanner).setVisible(true);
        } else {
            // A plain user session leaves the scanner hidden, the same result as having no session
            // at all.
            if(hasSession){
                //Desactivamos la de SCANNER DE QR ES USUARIO NORMAL
                menu.findItem(R.id.action_qr_scanner).setVisible(false);
            }
        }
    }

    /**
     * Must be called before the view is created; almost every section and listener reads from it.
     */
    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    /**
     * Stores the manager passed to newInstance; nothing else in this class reads it.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Needed before onCreateView whenever the company's opinion count is positive.
     */
    public void setOpiniones(ArrayList<Opinion> opiniones) {
        this.opiniones = opiniones;
    }

    /**
     * Needed before onCreateView in every case, since its emptiness decides the best-sellers
     * section.
     */
    public void setPreciosVendidos(ArrayList<Precio> preciosVendidos) {
        this.preciosVendidos = preciosVendidos;
    }

    /**
     * Read only when one of the two offers buttons is clicked, so it can be set up to that moment.
     */
    public void setPreciosEmpresa(ArrayList<Precio> preciosEmpresa) {
        this.preciosEmpresa = preciosEmpresa;
    }
}
