/*
 * Shows a paged list of price offers returned by a search, under a header row that holds the
 * search title and the result count. The host supplies the offers, the totals, the page size and
 * the Find criteria through the setters before the view is created. Scrolling to the bottom of the
 * list advances numPage and starts a BuscPrecioTask, which is given the adapter, the list and this
 * fragment so it can load more. Tapping an offer starts a FichaOfertaTask and passes along the
 * flash flag from the search. The map button starts a BuscPrecioMapaTask with the current page.
 * The options menu shows the QR scanner only for a company session that has booking or full
 * permission.
 */
package evraro.couk.evraro.fragmentN;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.logging.Handler;

import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.listview.busc.BuscOfertaAdapter;
import evraro.couk.evraro.async.busc.BuscPrecioMapaTask;
import evraro.couk.evraro.async.busc.BuscPrecioTask;
import evraro.couk.evraro.async.oferta.FichaOfertaTask;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.cookies.EvraroCookies;

public class BuscPrecioFragment extends Fragment {

    private final static String TAG = "evraro.log.buscPreFrag";
    /**
     * precios backs the adapter and the row clicks. preciosTotal only accumulates the batches
     * passed to setPreciosTotal.
     */
    private ArrayList<Precio> precios, preciosTotal;
    private Find find;
    private ListView lvListadoEmpresas;
    private Integer buscTotal;
    private String buscTitulo;
    private TextView tvTituloEmpresas, tvCountTituloEmpresas;
    private BuscOfertaAdapter buscOfertaAdapter;
    private Integer porPagina;
    /**
     * Read by the scroll listener so that only one page request runs at a time. It is changed
     * through setLoading.
     */
    private boolean isLoading = false;
    /**
     * Page 1 is taken to be the page already held in precios.
     */
    private Integer numPage = 1;
    private RelativeLayout rlLoaderEmpresa;
    private ProgressBar pbLoadingEmpresa;
    private Handler timerHandler;
    private Button btnMapaListado;
    private FragmentManager fragmentManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.busc_layout, container, false);

        // Set Vars
        lvListadoEmpresas = view.findViewById(R.id.lv_listado_empresas);
        rlLoaderEmpresa = view.findViewById(R.id.rl_loader_empresa);
        pbLoadingEmpresa = view.findViewById(R.id.pb_loading_empresa);
        btnMapaListado = view.findViewById(R.id.btn_mapa_listado);

        // Agregar Header a la lista
        LayoutInflater header = getActivity().getLayoutInflater();
        View footerView =  ((LayoutInflater) header).inflate(R.layout.busc_header, null);
        // The header occupies position 0 and shifts each offer row down by one. It is added before
        // setAdapter, which older platform versions require.
        lvListadoEmpresas.addHeaderView(footerView);
        tvTituloEmpresas = footerView.findViewById( R.id.tv_titulo_empresas );
        tvCountTituloEmpresas = footerView.findViewById( R.id.tv_count_titulo_empresas );

        // Adaptador
        buscOfertaAdapter = new BuscOfertaAdapter( getContext(), precios );
        // Unlike the company list, the adapter is always built here, even when setPrecios was not
        // called. Its settings are applied before it is attached to the list.
        buscOfertaAdapter.setNotifyOnChange( true );
        buscOfertaAdapter.setRlLoaderEmpresa( rlLoaderEmpresa );
        buscOfertaAdapter.setPbLoadingEmpresa( pbLoadingEmpresa );
        buscOfertaAdapter.setFragmentManager( fragmentManager );
        try {
            // Any NullPointerException thrown while attaching the adapter is only printed, and the
            // view is still returned.
            lvListadoEmpresas.setAdapter( buscOfertaAdapter );
        } catch ( NullPointerException e ){
            e.printStackTrace();
        }
        lvListadoEmpresas.setItemsCanFocus(true);

        tvTituloEmpresas.setText( buscTitulo );
        // A null buscTotal shows as the text "null" in the header.
        tvCountTituloEmpresas.setText( String.valueOf( buscTotal ) );

        setHasOptionsMenu( true );

        lvListadoEmpresas.setChoiceMode( ListView.CHOICE_MODE_SINGLE );

        // Scrolling loader
        lvListadoEmpresas.setOnScrollListener( new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Triggers when the last item, counting the header, is visible and the list has at
                // least one item.
                if( firstVisibleItem + visibleItemCount == totalItemCount &&  totalItemCount != 0 ) {
                    // For example, with porPagina 20 on page 1, a header plus 20 offers gives 21 >
                    // 20, so page 2 is fetched. A header plus 15 offers gives 16, which is not >
                    // 20, so nothing more is requested.
                    if( isLoading == false && totalItemCount > ( numPage*porPagina ) ) {
                        // numPage must be raised before setNumPage on the task so that the task
                        // asks for the next page.
                        setNumPage( numPage+1 );
                        // Realizar busqueda
                        BuscPrecioTask buscPrecioTask = new BuscPrecioTask(getContext(), find);
                        buscPrecioTask.setBuscOfertaAdapter( buscOfertaAdapter );
                        buscPrecioTask.setBuscPrecioFragment( BuscPrecioFragment.this );
                        buscPrecioTask.setNumPage( numPage );
                        buscPrecioTask.setlvListado( lvListadoEmpresas );
                        buscPrecioTask.setScrolled( true );
                        buscPrecioTask.execute();
                    }
                }
            }
        });

        lvListadoEmpresas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.v( TAG, "click en el precio..." + position );
                if ( position > 0 ) {
                    // Position 1 maps to precios index 0 because of the header. Only the header at
                    // position 0 is excluded by the check.
                    Precio precio = precios.get( position - 1 );
                    // LANZAMOS LA CONSULTA HACIA LA FICHA
                    FichaOfertaTask fichaOfertaTask = new FichaOfertaTask( getContext(), precio );
                    fichaOfertaTask.setPbLoading( pbLoadingEmpresa );
                    fichaOfertaTask.setShowLoading( true );
                    fichaOfertaTask.setRlLoadingEmpresa( rlLoaderEmpresa );
                    // The flash flag comes from the search criteria, so find must have been set
                    // before any row is tapped.
                    fichaOfertaTask.setIsFlash( find.getIsFlash() );
                    fichaOfertaTask.execute();
                }
            }
        });

        btnMapaListado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map search reuses the current criteria and the current page number.
                BuscPrecioMapaTask buscPrecioMapaTask = new BuscPrecioMapaTask( getContext(), find );
                buscPrecioMapaTask.setScrolled( true );
                buscPrecioMapaTask.setNumPage( numPage );
                buscPrecioMapaTask.execute();
            }
        });

        return view;
    }

    // AGREGAR QR SCANNER SI PROCEDE
    @Override public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ){
        try {
            inflater.inflate( R.menu.main, menu );
            // Obtenemos datos del usuario en cookie
            EvraroCookies evraroCookies = new EvraroCookies();
            evraroCookies.setValues( getContext() );
            boolean isUser = ( !evraroCookies.getId_user().equals("") && !evraroCookies.getNombre_user().equals("") ) ? true : false;
            boolean isEmpresa = ( !evraroCookies.getId_empresa().equals("") && !evraroCookies.getNombre_empresa().equals("") && !evraroCookies.getIdUserEmpresa().equals("") && ( evraroCookies.getPermisoReservas().equals( 1 ) || evraroCookies.getPermisoCompleto().equals( 1 ) ) ) ? true : false;
            // Comprobar si procede crear qr scanner
            MenuItem menuItem = menu.findItem( R.id.action_qr_scanner );
            // The item starts hidden and becomes visible only for a company session. A user
            // session keeps it hidden.
            menuItem.setVisible( false );
            if ( isEmpresa ){
                menuItem.setVisible( true );
            } else if( isUser ){
                menuItem.setVisible( false );
            }
        } catch ( InflateException e ){
            // Only inflation errors are caught. Errors from the cookie values escape this method.
            e.printStackTrace();
        }
    }

    public void setPrecios(ArrayList<Precio> precios) {
        this.precios = precios;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setBuscTotal(Integer buscTotal) {
        this.buscTotal = buscTotal;
    }

    public void setBuscTitulo(String buscTitulo) {
        this.buscTitulo = buscTitulo;
    }

    public void setPorPagina(Integer porPagina) {
        // Used with numPage to decide when the next page is due.
        this.porPagina = porPagina;
    }

    public void setNumPage(Integer numPage) {
        this.numPage = numPage;
    }

    public void setPreciosTotal(ArrayList<Precio> preciosTotal) {
        // The first call stores the given list itself. Each later call appends its items into that
        // stored list.
        if (this.preciosTotal == null ){
            this.preciosTotal = preciosTotal;
        }
        else{
            this.preciosTotal.addAll( preciosTotal );
        }
    }

    public void setLoading(boolean loading) {
        // Toggles the guard that stops overlapping page requests from onScroll.
        isLoading = loading;
    }

    public void setFind(Find find) {
        this.find = find;
    }
}
