/*
 * Shows a paged list of companies returned by a search, under a header row that holds the search
 * title and the result count. The host fills the data and paging values through the setters before
 * the view is built. onCreateView wires the list so that reaching its bottom bumps numPage and
 * starts a BuscEmpresaTask. That task is handed the adapter, the list and this fragment so it can
 * add the next page. Tapping a row starts a FichaEmpresaTask for that company, and the map button
 * opens MapaListadosActivity with the current list. The options menu shows the QR scanner item
 * only for a company session that has booking or full permission.
 */
package evraro.couk.evraro.fragmentN;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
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

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.mapa.MapaListadosActivity;
import evraro.couk.evraro.adapters.listview.busc.BuscEmpresaAdapter;
import evraro.couk.evraro.async.busc.BuscEmpresaTask;
import evraro.couk.evraro.async.empresa.FichaEmpresaTask;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.cookies.EvraroCookies;

public class BuscEmpresaFragment extends Fragment {

    private final static String TAG = "evraro.log.buscEmpFrag";
    /**
     * empresas backs the adapter and the row clicks. empresasTotal only accumulates the batches
     * passed to setEmpresasTotal.
     */
    private ArrayList<Empresa> empresas, empresasTotal;
    private Find find;
    private ListView lvListadoEmpresas;
    private Integer buscTotal;
    private String buscTitulo;
    private TextView tvTituloEmpresas, tvCountTituloEmpresas;
    private BuscEmpresaAdapter buscEmpresaAdapter;
    private Integer porPagina;
    /**
     * Checked by the scroll listener so that no second page request starts while one is pending.
     * It is changed only through setLoading.
     */
    private boolean isLoading = false;
    /**
     * Starts at 1 because the first page is already in empresas when the view is built.
     */
    private Integer numPage = 1;
    private RelativeLayout rlLoaderEmpresa;
    private ProgressBar pbLoadingEmpresa;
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
        // The header takes list position 0, so every company row sits one position after its index
        // in empresas. It is added before setAdapter, which older platform versions require.
        lvListadoEmpresas.addHeaderView(footerView);
        tvTituloEmpresas = footerView.findViewById( R.id.tv_titulo_empresas );
        tvCountTituloEmpresas = footerView.findViewById( R.id.tv_count_titulo_empresas );

        // If setEmpresas was never called, no adapter is attached and the list shows nothing.
        if ( empresas != null ) {
            buscEmpresaAdapter = new BuscEmpresaAdapter( getContext(), empresas );
            buscEmpresaAdapter.setNotifyOnChange(true);
            buscEmpresaAdapter.setFragmentManager( fragmentManager );
            buscEmpresaAdapter.setPbLoadingEmpresa( pbLoadingEmpresa );
            buscEmpresaAdapter.setRlLoaderEmpresa( rlLoaderEmpresa );
            lvListadoEmpresas.setAdapter( buscEmpresaAdapter );
        }
        lvListadoEmpresas.setItemsCanFocus(true);

        tvTituloEmpresas.setText( buscTitulo );
        // String.valueOf on a null Integer gives the text "null", so setBuscTotal should be called
        // before the view is created.
        tvCountTituloEmpresas.setText( String.valueOf( buscTotal ) );

        setHasOptionsMenu( true );

        lvListadoEmpresas.setChoiceMode( ListView.CHOICE_MODE_SINGLE );

        lvListadoEmpresas.setOnScrollListener( new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires only when the last row, header included, is on screen and the list is not
                // empty.
                if( firstVisibleItem + visibleItemCount == totalItemCount &&  totalItemCount != 0 ) {
                    // totalItemCount counts the header too. For example, with porPagina 10 on page
                    // 1, a header plus 10 rows gives 11 > 10, so page 2 loads. A header plus 9
                    // rows gives 10, which is not > 10, so loading stops. porPagina must be set
                    // before this runs, or unboxing it throws.
                    if( isLoading == false && totalItemCount > ( numPage*porPagina ) ) {
                        // numPage is raised before the task is built so that the task receives the
                        // new page number.
                        setNumPage( numPage+1 );
                        // Realizar busqueda
                        BuscEmpresaTask buscEmpresaTask = new BuscEmpresaTask( getContext(), find );
                        buscEmpresaTask.setBuscEmpresaAdapter( buscEmpresaAdapter );
                        buscEmpresaTask.setBuscEmpresaFragment( BuscEmpresaFragment.this );
                        buscEmpresaTask.setNumPage(numPage);
                        buscEmpresaTask.setLvListadoEmpresas( lvListadoEmpresas );
                        buscEmpresaTask.setScrolled( true );
                        buscEmpresaTask.execute();
                    }
                }
            }
        });

        btnMapaListado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mapa = new Intent( BuscEmpresaFragment.this.getContext(), MapaListadosActivity.class );
                // Passes the companies loaded so far, the "emp" type and the search criteria, so
                // the map can show the same results.
                mapa.putExtra( "empresas", empresas );
                mapa.putExtra( "type", "emp" );
                mapa.putExtra( "find", find );
                ActivityOptions opts = ActivityOptions.makeCustomAnimation( getContext(), R.transition.zoom_in, R.transition.zoom_out);
                getContext().startActivity( mapa, opts.toBundle() );
            }
        });

        lvListadoEmpresas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Subtracting 1 skips the header. Position 0 is the header itself and is ignored,
                // and the upper bound keeps the index inside empresas.
                if ( position > 0 && position <= empresas.size() ) {
                    Empresa empresa = empresas.get( position-1 );
                    FichaEmpresaTask fichaEmpresaTask = new FichaEmpresaTask( getContext(), empresa );
                    fichaEmpresaTask.setPbLoading( pbLoadingEmpresa );
                    fichaEmpresaTask.setShowLoading( true );
                    fichaEmpresaTask.setRlLoadingEmpresa( rlLoaderEmpresa );
                    fichaEmpresaTask.execute();
                }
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
            // A user session needs both a user id and a user name in the cookie.
            boolean isUser = ( !evraroCookies.getId_user().equals("") && !evraroCookies.getNombre_user().equals("") ) ? true : false;
            // A company session needs the company id, the company name and the company user id to
            // be present. It also needs the booking permission or the full permission to equal 1.
            boolean isEmpresa = ( !evraroCookies.getId_empresa().equals("") && !evraroCookies.getNombre_empresa().equals("") && !evraroCookies.getIdUserEmpresa().equals("") && ( evraroCookies.getPermisoReservas().equals( 1 ) || evraroCookies.getPermisoCompleto().equals( 1 ) ) ) ? true : false;
            // Comprobar si procede crear qr scanner
            MenuItem menuItem = menu.findItem( R.id.action_qr_scanner );
            // The item is hidden by default. Only a company session shows it, and a plain user
            // session leaves it hidden.
            menuItem.setVisible( false );
            if ( isEmpresa ){
                menuItem.setVisible( true );
            } else if( isUser ){
                menuItem.setVisible( false );
            }
        } catch ( InflateException e ){
            // Only inflation errors are caught here. Any other exception from reading the cookie
            // still propagates.
            e.printStackTrace();
        }
    }

    public void setEmpresas(ArrayList<Empresa> empresas) {
        this.empresas = empresas;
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

    /**
     * Page size used in the scroll threshold numPage*porPagina.
     */
    public void setPorPagina(Integer porPagina) {
        this.porPagina = porPagina;
    }

    public void setNumPage(Integer numPage) {
        this.numPage = numPage;
    }

    public void setEmpresasTotal(ArrayList<Empresa> empresasTotal) {
        // The first call keeps the given list object itself. Later calls append their items into
        // that same list.
        if ( this.empresasTotal == null ){
            this.empresasTotal = empresasTotal;
        } else {
            this.empresasTotal.addAll( empresasTotal );
        }
    }

    /**
     * Clears or sets the guard that onScroll reads before it starts another page request.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setFind(Find find) {
        this.find = find;
    }
}
