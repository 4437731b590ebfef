/*
 * Builds the home screen as one ListView: its header view holds summary counters, horizontal
 * carousels and the search and inspire buttons, and its rows list the last-minute offers. Data
 * comes in through setters and is read only while onCreateView builds the view, so the setters
 * must be called before the view is created. The FragmentManager passed to setFragmentManager is
 * handed on to adapters, tasks and the search fragment for navigation. Recent searches and
 * recently viewed items are read from local storage through Functions, and the stored cookie
 * values decide whether the info block and the QR scanner menu item appear.
 */
package evraro.couk.evraro.fragmentN;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.widget.Space;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.listview.busc.BuscOfertaAdapter;
import evraro.couk.evraro.adapters.recycler.index.BusquedasRecientesHomeAdapter;
import evraro.couk.evraro.adapters.recycler.index.MasVendidosAdapter;
import evraro.couk.evraro.adapters.recycler.index.UltimasOpinionesAdapter;
import evraro.couk.evraro.adapters.recycler.index.VistoRecientementeHomeAdapter;
import evraro.couk.evraro.async.inspire.InspireProvinciasTask;
import evraro.couk.evraro.async.inspire.InspireTask;
import evraro.couk.evraro.async.oferta.FichaOfertaTask;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.classes.VistoRecientemente;
import evraro.couk.evraro.components.MyRecyclerView;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;

public class IndexFragment extends Fragment {

	private static final String TAG = "evraro.log.indexFrag";

	private FragmentManager fragmentManager;
	private ArrayList<Precio> ultimasOpiniones;
	private ArrayList<Precio> masVendidos;
	private ArrayList<Empresa> empresasDestacadas;
	private ArrayList<Find> busquedasRecientesShow;
	/**
	 * Starts as an empty list so the isEmpty check and the adapter have a list to work with when
	 * setOfertasLastminute is never called.
	 */
	private ArrayList<Precio> ofertasLastminute=new ArrayList<Precio>();
	/**
	 * These three counters are shown in the header; a null value leaves the layout's default text
	 * in place.
	 */
	private Double opiniones;
	private Double ofertas;
	private Double experiencias;

	private TextView tvOpinionesRealesHome;
	private TextView tvOfertasPublicadasHome;
	private TextView tvExperienciasVividasHome;
	private TextView tvLastminuteTitleHome;

	private ListView lvPlanesFinDeSemanaHome;
	private MyRecyclerView rvUltimasValoracionesHome;
	private MyRecyclerView rvOfertasMasVendidasHome;
	private MyRecyclerView rvVistoRecientementeHome;
	private MyRecyclerView rvBusquedasRecientesHome;
	private ImageView ivFondoHome;

	private LinearLayout llInfoEvraroHome;
	private LinearLayout llVistoRecientementeHome;

	private LinearLayout llUltimasValoracionesHome;

	private Space sPreLastminute;
	private Space sHomeNoLastminute;

	private LinearLayout llPlanesFinDeSemanaHome;
	private Button btnInspirePorProvinciaHome;
	private Button btnInspirePorActividadHome;
	private LinearLayout llSearchHome;

	private LinearLayout llBusquedasRecientesHome;
	private LinearLayout llOfertasMasVendidasHome;

	/**
	 * Empty public constructor, as the framework needs to re-create fragments; all data is
	 * supplied through the setters.
	 */
	public IndexFragment(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.index_layout,container,false);

		setHasOptionsMenu(true);

		lvPlanesFinDeSemanaHome = (ListView) rootView.findViewById(R.id.lv_planes_fin_de_semana_home);
		llPlanesFinDeSemanaHome = (LinearLayout)rootView.findViewById(R.id.ll_planes_fin_de_semana_home);



		// The header is inflated without a parent and added as a list header, so it scrolls
		// together with the offer rows and moves each row's position up by one.
		View header = getActivity().getLayoutInflater().inflate(R.layout.index_header_layout, null);
		// The header is added here, before the adapter is set at the end of the method.
		lvPlanesFinDeSemanaHome.addHeaderView(header);

		tvLastminuteTitleHome = (TextView)header.findViewById(R.id.tv_lastminute_title_home);


		ivFondoHome = (ImageView) header.findViewById(R.id.iv_fondo_home);
		rvUltimasValoracionesHome = (MyRecyclerView)header.findViewById(R.id.rv_ultimas_valoraciones_home);
		llUltimasValoracionesHome = (LinearLayout)header.findViewById(R.id.ll_ultimas_valoraciones_home);

		rvOfertasMasVendidasHome = (MyRecyclerView)header.findViewById(R.id.rv_ofertas_mas_vendidas_home);
		llOfertasMasVendidasHome = (LinearLayout)header.findViewById(R.id.ll_ofertas_mas_vendidas_home);

		rvVistoRecientementeHome = (MyRecyclerView)header.findViewById(R.id.rv_visto_recientemente_home);
		llVistoRecientementeHome = (LinearLayout)header.findViewById(R.id.ll_visto_recientemente_home);


		rvBusquedasRecientesHome = (MyRecyclerView)header.findViewById(R.id.rv_busquedas_recientes_home);
		llBusquedasRecientesHome = (LinearLayout) header.findViewById(R.id.ll_busquedas_recientes_home);

		tvOfertasPublicadasHome = (TextView)header.findViewById(R.id.tv_ofertas_publicadas_home);

		tvExperienciasVividasHome = (TextView)header.findViewById(R.id.tv_experiencias_vividas_home);

		tvOpinionesRealesHome = (TextView)header.findViewById(R.id.tv_opiniones_reales_home);
		llInfoEvraroHome =(LinearLayout)header.findViewById(R.id.ll_info_evraro_home);

		btnInspirePorProvinciaHome = (Button)header.findViewById(R.id.btn_inspire_por_provincia_home);
		btnInspirePorActividadHome = (Button)header.findViewById(R.id.btn_inspire_por_actividad_home);
		llSearchHome = (LinearLayout) header.findViewById(R.id.ll_search_home);

		sPreLastminute = (Space)header.findViewById(R.id.s_pre_lastminute);
		sHomeNoLastminute = (Space)header.findViewById(R.id.s_home_no_lastminute);



		ivFondoHome.setScaleType(ImageView.ScaleType.CENTER_CROP);

		llSearchHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Moves the bottom bar to tab index 3 through a static field on MainActivity, so
				// the bar matches the search screen that is about to replace this one.
				MainActivity.bottomBar.setDefaultTabPosition(3);
				Log.v(TAG,"entra en el 3");

				FindOfertaFragment findFragment = new FindOfertaFragment();
				findFragment.setFragmentManager(fragmentManager);
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.fragment_container, findFragment);
				// commitAllowingStateLoss lets the replace go through even after the activity has
				// saved its state; the change may then be lost if the activity is restored.
				transaction.commitAllowingStateLoss();

			}
		});

		btnInspirePorActividadHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task is built on each click and given the same FragmentManager the
				// fragment holds.
				InspireTask inspireTask = new InspireTask(getContext());
				inspireTask.setFragmentManager(fragmentManager);
				inspireTask.execute();
			}
		});
		
		btnInspirePorProvinciaHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InspireProvinciasTask inspireProvinciasTask = new InspireProvinciasTask(getContext());
				inspireProvinciasTask.setFragmentManager(fragmentManager);
				inspireProvinciasTask.execute();
			}
		});

		EvraroCookies evraroCookies = new EvraroCookies();
		evraroCookies.setValues(getContext());

		// A non-empty stored user id hides the info block; an empty id shows it.
		if(!evraroCookies.getId_user().equals("")) {
			llInfoEvraroHome.setVisibility(View.GONE);

		}
		else
		{
			llInfoEvraroHome.setVisibility(View.VISIBLE);
		}
		// Formats with up to three fraction digits and no grouping separator, for example 1234.0
		// becomes "1234" and 12.5 becomes "12.5".
		DecimalFormat fmt = new DecimalFormat("##.###");

		if(opiniones!=null) {
			tvOpinionesRealesHome.setText(String.valueOf(fmt.format(opiniones)));
		}

		if(ofertas!=null) {
			tvOfertasPublicadasHome.setText(String.valueOf(fmt.format(ofertas)));
		}
		if(experiencias!=null) {
			tvExperienciasVividasHome.setText(String.valueOf(fmt.format(experiencias)));
		}

		// A null result hides the recent searches section; any non-null list, even an empty one,
		// builds the carousel.
		busquedasRecientesShow=Functions.readList(getContext());
		if(busquedasRecientesShow==null){
			llBusquedasRecientesHome.setVisibility(View.GONE);
		}
		else{
			BusquedasRecientesHomeAdapter adapter=new BusquedasRecientesHomeAdapter(busquedasRecientesShow, getContext());
			// setFragmentManager is called on the adapter class rather than on this instance, so
			// the value is shared by every instance of that adapter.
			BusquedasRecientesHomeAdapter.setFragmentManager(fragmentManager);
			// Orientation 0 is LinearLayoutManager.HORIZONTAL and false means not reversed, so
			// items scroll left to right.
			LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext(),0,false);
			rvBusquedasRecientesHome.setLayoutManager(linearLayoutManager);
			rvBusquedasRecientesHome.setAdapter(adapter);
		}

		ArrayList<VistoRecientemente> vistoRecientementeList = Functions.vistosRecientementeRead(getContext());
		if(vistoRecientementeList==null){
			llVistoRecientementeHome.setVisibility(View.GONE);
		}
		else {
			// Made visible explicitly, unlike the recent searches section, which keeps its layout
			// default when data exists.
			llVistoRecientementeHome.setVisibility(View.VISIBLE);
			VistoRecientementeHomeAdapter adapter = new VistoRecientementeHomeAdapter(vistoRecientementeList, getContext());
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), 0, false);
			rvVistoRecientementeHome.setLayoutManager(linearLayoutManager);
			rvVistoRecientementeHome.setAdapter(adapter);
		}

		// The best-seller and latest-opinion lists are passed exactly as they came from their
		// setters.
		MasVendidosAdapter masVendidosAdapter = new MasVendidosAdapter(masVendidos,getContext());
		LinearLayoutManager llmMasVendidos = new LinearLayoutManager(getContext(), 0,false);
		rvOfertasMasVendidasHome.setLayoutManager(llmMasVendidos);
		rvOfertasMasVendidasHome.setAdapter(masVendidosAdapter);


		UltimasOpinionesAdapter ultimasOpinionesAdapter = new UltimasOpinionesAdapter(ultimasOpiniones, getContext());
		LinearLayoutManager llmUltimasOpiniones = new LinearLayoutManager(getContext(), 0,false);
		rvUltimasValoracionesHome.setLayoutManager(llmUltimasOpiniones);
		rvUltimasValoracionesHome.setAdapter(ultimasOpinionesAdapter);

		// With no last-minute offers, the title is hidden and two spacers fill its place; when
		// offers exist, these views keep their layout defaults.
		if(ofertasLastminute.isEmpty()){
			tvLastminuteTitleHome.setVisibility(View.GONE);
			sPreLastminute.setVisibility(View.VISIBLE);
			sHomeNoLastminute.setVisibility(View.VISIBLE);
		}

		BuscOfertaAdapter buscOfertaAdapter = new BuscOfertaAdapter(getContext(), ofertasLastminute);
		buscOfertaAdapter.setFragmentManager(fragmentManager);
		buscOfertaAdapter.setHome(true);
		lvPlanesFinDeSemanaHome.setAdapter(buscOfertaAdapter);

		lvPlanesFinDeSemanaHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				// position 0 is the list header
				if(pos>0){
					// Positions count the header, so pos - 1 indexes the offer list; tapping the
					// first offer gives pos 1 and opens ofertasLastminute.get(0).
					FichaOfertaTask asyncFicha = new FichaOfertaTask(getContext(), ofertasLastminute.get(pos-1));
					asyncFicha.setShowLoading(false);
					asyncFicha.execute();
				}
			}
		});
		return rootView;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
		try {
			inflater.inflate(R.menu.main, menu);

			EvraroCookies evraroCookies=new EvraroCookies();
			evraroCookies.setValues(getContext());


			// A user counts only when both the stored id and the stored name are non-empty.
			boolean validUser=!evraroCookies.getId_user().equals("") && !evraroCookies.getNombre_user().equals("");

			// A company needs a non-empty company id, company name and company user id, plus
			// either permission equal to 1; for example, a reservations permission of 0 with a
			// full permission of 1 still qualifies.
			boolean validEmpresa=(!evraroCookies.getId_empresa().equals("") && !evraroCookies.getNombre_empresa().equals("") && !evraroCookies.getIdUserEmpresa().equals(""))
					&& (evraroCookies.getPermisoReservas().equals(1) || evraroCookies.getPermisoCompleto().equals(1));

			// The scanner item starts hidden, and only the company case turns it on; the user
			// branch leaves it hidden as well.
			menu.findItem(R.id.action_qr_scanner).setVisible(false);

			if(validEmpresa){
				menu.findItem(R.id.action_qr_scanner).setVisible(true);
			}
			else if(validUser) {
				menu.findItem(R.id.action_qr_scanner).setVisible(false);
			}

		} catch (InflateException e) {
			// An inflation failure is only printed, so the menu may end up with no items from
			// R.menu.main.
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach(){

		// Only defers to the framework; no fields are released here.
		super.onDetach();

	}


	/**
	 * This setter and the ones below only store the values, which onCreateView reads once, so
	 * calling them after the view exists does not refresh what is on screen.
	 */
	public void setOpiniones(Double opiniones) {
		this.opiniones = opiniones;
	}

	public void setOfertas(Double ofertas) {
		this.ofertas = ofertas;
	}

	public void setExperiencias(Double experiencias) {
		this.experiencias = experiencias;
	}

	public void setUltimasOpiniones(ArrayList<Precio> ultimasOpiniones) {
		this.ultimasOpiniones = ultimasOpiniones;
	}


	public void setMasVendidos(ArrayList<Precio> masVendidos) {
		this.masVendidos = masVendidos;
	}

	public void setEmpresasDestacadas(ArrayList<Empresa> empresasDestacadas) {
		this.empresasDestacadas = empresasDestacadas;
	}

	/**
	 * The search click, the inspire tasks and the adapters all rely on this manager, so it must be
	 * set before the view is created and before the user taps.
	 */
	public void setFragmentManager(FragmentManager fragmentManager){
		this.fragmentManager=fragmentManager;
	}

	/**
	 * Replaces the default empty list; the item click handler reads this same field, so row
	 * positions map onto whatever list is set here.
	 */
	public void setOfertasLastminute(ArrayList<Precio> ofertasLastminute) {
		this.ofertasLastminute = ofertasLastminute;
	}
}
