/*
 * Shows companies ("emp") or prices ("pre") as a horizontally scrolling list under a map, with one
 * marker for each item that has a latitude, and keeps the list selection and the highlighted
 * marker in step. onCreate reads the type and items from the intent, wires the list, its snap
 * helper and scroll listener, and asks for the map; onMapReady then places the markers and frames
 * the camera. Scrolling the list highlights the first visible item's marker and zooms to it, while
 * tapping a marker scrolls the list to its item; the static markerClick and markerSelected fields
 * keep these two handlers from undoing each other. Moving the map reveals a repeat-search button
 * that runs MapaTask, which posts the map centre to the server, rebuilds the list from the JSON
 * reply and calls getMapAsync again so that onMapReady redraws the markers. The static fields
 * outlive each instance and are reset in the constructor.
 */
package evraro.couk.evraro.activities.mapa;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.AnalyticsApplication;
import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.recycler.mapa.MapaListadoAdapter;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.components.MapWrapperLayout;
import evraro.couk.evraro.functions.Functions;

public class MapaListadosActivity extends Activity implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    private static final String TAG = "evraro.log.mapListAct";
    /**
     * Static, so it outlives the activity; holds the last first-visible position the scroll
     * listeners acted on, with -1 meaning none yet, so a scroll that settles on the same item does
     * nothing.
     */
    private static int lastPosition = -1;
    /**
     * Variables
     */
    //tipo:
    private String type;

    //objeto de búsqueda:
    private Find find;

    //array de empresas y precios:
    private ArrayList<Precio> precios = new ArrayList<>();

    //set empresas y precios:
    public void setPrecios(ArrayList<Precio> precios) {
        // Replaces the list reference; a non-empty list set before onCreate makes onCreate skip
        // the intent extra and the analytics hit for prices.
        this.precios = precios;
    }
    /**
     * Item list for type "emp"; it starts empty so onCreate can tell whether setEmpresas already
     * supplied items.
     */
    private ArrayList<Empresa> empresas = new ArrayList<>();

    public void setEmpresas(ArrayList<Empresa> empresas) {
        this.empresas = empresas;
    }

    //recycler:
    private RecyclerView rvListadoEmpresasOfertas;
    /**
     * Horizontal layout manager; both scroll listeners read its first visible position to choose
     * the marker to highlight.
     */
    private LinearLayoutManager mLLM;

    //set manager:
    public void setmLLM(LinearLayoutManager mLLM) {
        this.mLLM = mLLM;
    }
    /**
     * Replaced by a new adapter after each successful search rather than updated in place.
     */
    private MapaListadoAdapter mapaListadoAdapter;

    //views:
    public static boolean markerClick = false;
    private Integer numItems;
    private ProgressBar pbLoading;
    private Button btnRepeatSearch;
    private RelativeLayout rlCloseGral;

    //mapa:
    private GoogleMap googleMap;
    private MapView mvMapaListado;
    /**
     * Initialised in onMapReady with the map and 59 dp converted to pixels.
     */
    private MapWrapperLayout mwlMapaListado;
    private LinearLayout llMapaCompleto;
    /**
     * One marker for each item that has a latitude, in item order; rebuilt on every onMapReady and
     * indexed by list position in the scroll and marker-click handlers.
     */
    private ArrayList<Marker> markers;
    private ImageView ivCloseGral;
    /**
     * Static list position of the last tapped marker; null until a marker is tapped, and
     * Integer.equals against null is simply false.
     */
    private static Integer markerSelected;
    /**
     * True from a repeat-search click until MapaTask finishes; while it is set, camera moves do
     * not show the repeat button.
     */
    public static boolean isSearching = false;

    //reinicia el estado compartido en cada nueva instancia:
    public MapaListadosActivity() {
        // The static flags survive between instances, so each new activity starts with no
        // selection and no search in progress.
        lastPosition = -1;
        markerClick = false;
        isSearching = false;
    }

    //set markers:
    public void setMarkers(ArrayList<Marker> markers) {
        this.markers = new ArrayList<>();
        this.markers = markers;
    }

    /**
     * Create
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapa_listados_layout);
        // type chooses which intent extra and which list drive the screen; only "emp" and "pre"
        // are handled.
        type = this.getIntent().getStringExtra("type");

        if (type.equals("emp")) {
            // The intent extra and the analytics hit are used only when no list was set beforehand
            // through setEmpresas.
            if (empresas.isEmpty()) {
                empresas = getIntent().getParcelableArrayListExtra("empresas");

                //analytics map empresas:
                Tracker mTracker;
                // Sends one event hit under the screen name BuscMapaEmpresas; the cast requires
                // the application object to be an AnalyticsApplication.
                AnalyticsApplication application;
                application = (AnalyticsApplication) getApplication();
                mTracker = application.getDefaultTracker();
                mTracker.setScreenName("BuscMapaEmpresas");
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Busc")
                        .setAction("Main")
                        .setLabel("BuscMapaEmpresas")
                        .build());
            }
            // numItems takes the item count once the list is settled.
            numItems = empresas.size();
        } else if (type.equals("pre")) {
            // Same as the company branch, with the "precios" extra and the BuscMapaPrecios screen
            // name.
            if (precios.isEmpty()) {
                precios = getIntent().getParcelableArrayListExtra("precios");

                //analytics map listado:
                Tracker mTracker;
                AnalyticsApplication application;
                application = (AnalyticsApplication) getApplication();
                mTracker = application.getDefaultTracker();
                mTracker.setScreenName("BuscMapaPrecios");
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Busc")
                        .setAction("Main")
                        .setLabel("BuscMapaPrecios")
                        .build());
            }
            numItems = precios.size();
        } else {
            // Any other type closes the activity with the same zoom-back transition that the close
            // views use.
            finish();
            overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
        }

        //find object for search:
        find = getIntent().getParcelableExtra("find");

        //recycler view:
        rvListadoEmpresasOfertas = (RecyclerView) findViewById(R.id.rv_listado_empresas_ofertas);

        //repeat search:
        btnRepeatSearch = (Button) findViewById(R.id.btn_repeat_search);
        pbLoading = (ProgressBar) findViewById(R.id.pb_loading);

        mvMapaListado = (MapView) findViewById(R.id.mv_mapa_listado);
        mwlMapaListado = (MapWrapperLayout) findViewById(R.id.mwl_mapa_listado);
        llMapaCompleto = (LinearLayout) findViewById(R.id.ll_mapa_completo);
        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);

        // The close icon and the layout around it both finish with the zoom-back transition, so a
        // tap on either closes the screen.
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
            }
        });
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
            }
        });

        //inicializo el mapa if necessary:
        mvMapaListado.onCreate(savedInstanceState);
        // MapView needs its host's lifecycle calls forwarded, starting with onCreate; the onResume
        // here starts it before the activity's own onResume calls it again.
        mvMapaListado.onResume();

        try {
            // MapsInitializer.initialize prepares BitmapDescriptorFactory and CameraUpdateFactory,
            // which the scroll listener and onMapReady use; any failure is only printed.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Recentres the search on the current camera target: the map centre is written into find,
        // the radius set to 20, the markers removed and both lists emptied before MapaTask runs.
        // googleMap is assigned in onMapReady, so a click must come after the map has been
        // delivered.
        btnRepeatSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraPosition target = googleMap.getCameraPosition();
                LatLng latLng = target.target;
                find.setIdLt(latLng.latitude);
                find.setIdLg(latLng.longitude);
                find.setRadio(20);

                for (Marker marker : markers) {
                    marker.remove();
                }

                precios = new ArrayList<>();
                empresas = new ArrayList<>();

                // Set before execute so that camera moves during the search do not bring the
                // button back, and so onPostExecute can tell an unfinished search from a finished
                // one.
                isSearching = true;

                new MapaListadosActivity.MapaTask().execute();
            }
        });

        //init map:
        mvMapaListado.getMapAsync(this);

        //LinearLayoutManager:
        mLLM = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvListadoEmpresasOfertas.setLayoutManager(mLLM);

        //recycler:
        final SnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        // GravitySnapHelper with Gravity.START snaps each fling so an item lines up with the start
        // edge, which makes the first visible position the selected item.
        snapHelper.attachToRecyclerView(rvListadoEmpresasOfertas);

        //adapter:
        mapaListadoAdapter = new MapaListadoAdapter(precios, empresas, type, getApplicationContext());
        rvListadoEmpresasOfertas.setAdapter(mapaListadoAdapter);
        // Item 0 starts selected, matching onMapReady, which paints marker 0 red.
        mapaListadoAdapter.changeSelector(0);

        //recyclerView onScrollListener:
        rvListadoEmpresasOfertas.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Runs on every scroll state change, including when a fling settles; the first
                // visible position is the item the snap helper left at the start edge.
                final Integer layoutPosition = mLLM.findFirstVisibleItemPosition();

                // lastPosition is a static int and layoutPosition an Integer, so this compares
                // values after unboxing; a state change that leaves the same item first is
                // ignored.
                if (lastPosition!=layoutPosition) {
                    mapaListadoAdapter.changeSelector(layoutPosition);

                    if (markers != null) {
                        // Skipped right after a marker tap, so the list scroll started by that tap
                        // does not restyle the markers or move the camera again.
                        if ((!markers.isEmpty()) && (!markerClick)) {
                            // Every marker is reset to the normal icon while zIndex climbs to one
                            // above the highest seen: with z-indexes 0, 0 and 3 it goes from 0 to
                            // 1, stays at 1, then becomes 4.
                            float zIndex = 0f;
                            for (Marker marker : markers) {
                                try {
                                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_act));
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                                if (marker.getZIndex() >= zIndex) {
                                    zIndex = marker.getZIndex() + 1;
                                }
                            }

                            try {
                                // The item's marker is raised above all others, painted red and
                                // centred at zoom 10; an IllegalArgumentException from the icon
                                // resource is printed and stops the remaining steps.
                                markers.get(layoutPosition).setZIndex(zIndex);
                                markers.get(layoutPosition).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red));
                                CameraPosition target = new CameraPosition.Builder().target(markers.get(layoutPosition).getPosition()).zoom(10).build();
                                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(target));
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }

                        // Once the scroll reaches the tapped marker's position, marker taps stop
                        // suppressing the restyling above.
                        if (layoutPosition.equals(markerSelected)) {
                            markerClick = false;
                        }
                    }

                    // Stored so the next state change that leaves the same item first is ignored.
                    lastPosition = mLLM.findFirstVisibleItemPosition();
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    //resume:
    @Override
    public void onResume() {
        // Portrait is locked while the screen is in the foreground and released to the full sensor
        // in onPause.
        super.onResume();
        //fijar orientacion vertical:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //resume mapa:
        mvMapaListado.onResume();
    }

    //pause:
    @Override
    public void onPause() {
        super.onPause();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        //pausar mapa si queda en background:
        mvMapaListado.onPause();
    }

    //destroy:
    @Override
    public void onDestroy() {
        // The map is paused, destroyed and told of low memory along with the activity so it
        // follows the same lifecycle.
        super.onDestroy();

        //destruyo el mapa:
        mvMapaListado.onDestroy();
    }

    //low memory:
    @Override
    public void onLowMemory() {
        super.onLowMemory();

        //llamo a low memory del mapa:
        mvMapaListado.onLowMemory();
    }

    /**
     * GetPixelsFromDP
     */
    public static int getPixelsFromDp(Context context, float dp) {
        // Multiplies by the display density and adds 0.5 before truncating, which rounds positive
        // values to the nearest pixel: 59 dp at density 1.5 gives 88.5 + 0.5 = 89, and at density
        // 2 gives 118.5, truncated to 118.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * OnMarkerClick
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Set first so the list scroll started below does not restyle the markers or move the
        // camera.
        markerClick = true;
        int posicion = 0;

        // Finds the tapped marker's list position by comparing marker ids while resetting every
        // marker to the normal icon; if no id matches, posicion stays 0.
        for (int z = 0; z < markers.size(); z++) {
            String markerId = marker.getId();
            String markerBucleId = markers.get(z).getId();

            if (markerBucleId.equals(markerId)) {
                posicion = z;
            }

            markers.get(z).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_act));
        }

        // Moves the list to the tapped item; the scroll listener clears markerClick once it
        // settles on markerSelected.
        rvListadoEmpresasOfertas.smoothScrollToPosition(posicion);

        markerSelected = posicion;

        mapaListadoAdapter.changeSelector(posicion);
        // Painted red after the loop above reset every icon, this one included.
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red));

        // Returning false keeps the map's default marker-click handling, which centres the camera
        // on the marker and opens its info window if it has one.
        return false;
    }

    /**
     * OnMapReady
     */
    @Override
    public void onMapReady(GoogleMap googleMapCallback) {
        // Also runs after each successful search through getMapAsync, so it starts a fresh markers
        // list each time.
        googleMap = googleMapCallback;
        markers = new ArrayList<>();

        // The 59 dp value is converted to pixels before it goes to the wrapper layout.
        mwlMapaListado.init(googleMap, getPixelsFromDp(getApplicationContext(), 59));

        googleMap.setOnMarkerClickListener(this);

        if (type.equals("emp")) {
            if (!empresas.isEmpty()) {
                LatLng position;

                // Items without a latitude get no marker, so markers keeps item order but leaves
                // those items out.
                for (int i = 0; i < empresas.size(); i++) {
                    if (empresas.get(i).getLatitude() != null) {
                        position = new LatLng(empresas.get(i).getLatitude(), empresas.get(i).getLongitude());
                        BitmapDescriptor markIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker_act);

                        Marker marker = googleMap.addMarker(new MarkerOptions()
                                .position(position)
                                .icon(markIcon));

                        // Turns off the map toolbar that the default marker-click handling would
                        // otherwise show.
                        googleMap.getUiSettings().setMapToolbarEnabled(false);

                        //añadimos el marker al array de markers:
                        markers.add(marker);
                    }
                }

                // Frames the camera around every marker, using the screen's pixel size as the map
                // size and 60 pixels of padding; giving the size lets newLatLngBounds work before
                // the map view has been laid out.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : markers)
                    builder.include(marker.getPosition());
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 60);
                googleMap.animateCamera(cu);

                // Marker 0 starts red, matching the adapter's initial selection of item 0.
                markers.get(0).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red));
            } else {
                // With no items the camera goes to a fixed default position at zoom 5.
                LatLng position = new LatLng(40.4177017212, -3.7008230686);
                CameraPosition target = new CameraPosition.Builder().target(position).zoom(5).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(target));
            }
        } else if (type.equals("pre")) {
            // Same marker placement and framing as the "emp" branch, taken from the price list.
            if (!precios.isEmpty()) {
                LatLng position;

                for (int i = 0; i < precios.size(); i++) {
                    if (precios.get(i).getLatitude() != null) {
                        position = new LatLng(precios.get(i).getLatitude(), precios.get(i).getLongitude());
                        BitmapDescriptor markIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker_act);

                        Marker marker = googleMap.addMarker(new MarkerOptions()
                                .position(position)
                                .icon(markIcon));

                        googleMap.getUiSettings().setMapToolbarEnabled(false);

                        //añadimos el marker al array de markers:
                        markers.add(marker);
                    }
                }

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : markers)
                    builder.include(marker.getPosition());
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 60);
                googleMap.animateCamera(cu);

                markers.get(0).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red));
            } else {
                LatLng position = new LatLng(40.4177017212, -3.7008230686);
                CameraPosition target = new CameraPosition.Builder().target(position).zoom(5).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(target));
            }
        }

        // GoogleMap passes positive reason codes for gestures and for animations alike, so any
        // camera move shows the repeat-search button unless a search is in progress.
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                if (i > 0) {
                    if (!isSearching) {
                        btnRepeatSearch.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Buscar empresas o precios
     */
    private class MapaTask extends AsyncTask<Void, Void, Void> {

        private static final String TAG = "evraro.log.buscMapTask";
        /**
         * Raw reply from doInBackground; it stays null when the request throws IOException.
         */
        private String resultJson;

        private AlphaAnimation outAnimation;
        private AlphaAnimation inAnimation;

        /**
         * Runs on the UI thread before the request: fades the progress bar in over 150 ms and
         * hides the repeat button while the search runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            inAnimation = new AlphaAnimation(0f, 1f);
            inAnimation.setDuration(150);

            pbLoading.setAnimation(inAnimation);
            btnRepeatSearch.setVisibility(View.GONE);
            pbLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Both lists start empty on every reply, and only the one matching find's type is
            // filled.
            empresas = new ArrayList<>();

            precios = new ArrayList<>();

            try {
                if (resultJson != null) {
                    JSONObject jsonResult = new JSONObject(resultJson);

                    JSONObject state = jsonResult.getJSONObject("state");
                    // The server reports success as state.success == 1; any other value leaves the
                    // screen to the fallback block after the catch.
                    Integer success = state.getInt("success");

                    Integer totalCount = 0;
                    Integer perPage = 0;

                    if (success == 1) {
                        JSONArray result = jsonResult.getJSONArray("result");

                        JSONObject summary = jsonResult.getJSONObject("summary");
                        totalCount = summary.getInt("total_count");
                        perPage = summary.getInt("per_page");

                        // The branch follows find's type, lowercased, while the adapter below is
                        // built with the activity's type field.
                        if (find.getType().toLowerCase().equals("emp")) {
                            for (int i = 0; i < result.length(); i++) {
                                // Each company result holds nested empresa, reservas and
                                // valoraciones objects; getInt, getString and the like throw
                                // JSONException on a missing key, which abandons the whole parse.
                                Empresa empresa = new Empresa();
                                JSONObject empresaJSONONbject = result.getJSONObject(i);

                                //data general
                                JSONObject empresaObject = empresaJSONONbject.getJSONObject("empresa");

                                //attr empresa
                                empresa.setCliente(empresaObject.getInt("cliente"));
                                empresa.setDescPoblacion(empresaObject.getString("desc_poblacion"));
                                empresa.setDescProvincia(empresaObject.getString("desc_region"));
                                empresa.setDescSector(empresaObject.getString("desc_sector"));
                                empresa.setDescripcion(empresaObject.getString("descripcion"));
                                empresa.setFechaUltimaCompra(empresaObject.getString("fec_ult_compra"));
                                empresa.setFotoPrincipal(empresaObject.getString("foto_principal"));
                                empresa.setIdEmpresa(empresaObject.getInt("id_empresa"));
                                empresa.setIdMadre(empresaObject.getInt("id_madre"));
                                empresa.setIdPoblacion(empresaObject.getInt("id_poblacion"));
                                empresa.setIdProvincia(empresaObject.getInt("id_provincia"));
                                empresa.setIdSector(empresaObject.getInt("id_sector"));
                                empresa.setHasVideo(empresaObject.getBoolean("hasvideo"));

                                // num_videos is read only when hasvideo is true, so replies
                                // without videos may leave it out.
                                if (empresa.isHasVideo()) empresa.setNumVideos(empresaObject.getInt("num_videos"));

                                //bucle for para imágenes JSON:
                                JSONArray imagenesJSON = empresaObject.getJSONArray("images");
                                // Image URLs and their descriptions go into two parallel arrays of
                                // the same length, with index j pairing img with desc.
                                String[] imagenes = new String[imagenesJSON.length()];
                                String[] imagenesDesc = new String[imagenesJSON.length()];
                                for (int j = 0; j < imagenesJSON.length(); j++) {
                                    JSONObject itemImages = imagenesJSON.getJSONObject(j);
                                    imagenes[j] = itemImages.getString("img");
                                    imagenesDesc[j] = itemImages.getString("desc");
                                }

                                //set arrays de imagenes y descripciones:
                                empresa.setImagenes(imagenes);
                                empresa.setImagenesDesc(imagenesDesc);

                                // These coordinates feed the markers that onMapReady places after
                                // the map reload below.
                                empresa.setLatitude(empresaObject.getDouble("latitude"));
                                empresa.setLongitude(empresaObject.getDouble("longitude"));

                                empresa.setNumOpiniones(empresaObject.getInt("nopiniones_est"));
                                empresa.setNumVentas(empresaObject.getInt("n_ventas_est"));
                                empresa.setNombre(empresaObject.getString("nombre"));
                                empresa.setPrecioActividad(empresaObject.getInt("precio_actividad"));
                                empresa.setValoracion(empresaObject.getInt("puntos_est"));
                                empresa.setTipoCuenta(empresaObject.getInt("tipo_cuenta"));
                                empresa.setLastminute(empresaObject.getString("lastminute"));

                                //JSONObject attr reservas
                                JSONObject reservasObject = empresaJSONONbject.getJSONObject("reservas");
                                empresa.setNumReservasVerificadas(reservasObject.getInt("n_verificadas"));

                                //JSONObject valoraciones
                                JSONObject valoracionesObject = empresaJSONONbject.getJSONObject("valoraciones");
                                empresa.setTextoValoracion(valoracionesObject.getString("text"));

                                empresas.add(empresa);
                            }
                        } else if (find.getType().toLowerCase().equals("pre")) {
                            for (int i = 0; i < result.length(); i++) {
                                // Each price result is spread over the desde, favorito, precio,
                                // reservas and valoraciones objects.
                                Precio precio = new Precio();

                                JSONObject preciosJSONObject = result.getJSONObject(i);

                                //JSONObject Desde
                                JSONObject desdeObject = preciosJSONObject.getJSONObject("desde");
                                precio.setOferta_pd(desdeObject.getInt("oferta_pd"));
                                precio.setPrecio(desdeObject.getDouble("precio"));
                                precio.setPrecioAntes(desdeObject.getDouble("precio_pre"));
                                precio.setPersonaTxt(desdeObject.getString("text_persona"));
                                precio.setValid_pd(desdeObject.getInt("valid_pd"));
                                precio.setDiaCaducidad(desdeObject.getInt("dia_cad"));
                                precio.setMesCaducidad(desdeObject.getInt("mes_cad"));
                                precio.setAnyoCaducidad(desdeObject.getInt("anyo_cad"));
                                precio.setFechaCaducidad(desdeObject.getString("fecha_caducidad"));

                                //JSONObject Favorito
                                JSONObject favoritoObject = preciosJSONObject.getJSONObject("favorito");
                                precio.setFavorito(favoritoObject.getInt("estado"));
                                precio.setIdFavorito(favoritoObject.getInt("id"));

                                //JSONObject precio
                                JSONObject precioObject = preciosJSONObject.getJSONObject("precio");
                                precio.setDescRegion(precioObject.getString("desc_region"));
                                precio.setDescuentoCantidad(precioObject.getInt("descuento"));
                                precio.setFotoPrincipal(precioObject.getString("foto_principal"));
                                precio.setIdPrecio(precioObject.getInt("id_precio"));

                                //bucle for para imágenes JSON:
                                JSONArray imagenesJSON = precioObject.getJSONArray("images");
                                String[] imagenes = new String[imagenesJSON.length()];
                                String[] imagenesDesc = new String[imagenesJSON.length()];
                                for (int j = 0; j < imagenesJSON.length(); j++) {
                                    JSONObject itemImages = imagenesJSON.getJSONObject(j);
                                    imagenes[j] = itemImages.getString("img");
                                    imagenesDesc[j] = itemImages.getString("desc");
                                }

                                //set arrays de imagenes y descripciones:
                                precio.setImagenes(imagenes);
                                precio.setImagenesDesc(imagenesDesc);

                                precio.setNumImagenes(precioObject.getInt("n_fotos"));
                                precio.setTituloPrecio(precioObject.getString("nombre"));
                                precio.setDescSector(precioObject.getString("sector"));
                                precio.setUrl(precioObject.getString("url"));
                                // For prices the coordinates come from the nested precio object.
                                precio.setLatitude(precioObject.getDouble("latitude"));
                                precio.setLongitude(precioObject.getDouble("longitude"));

                                //JSONObject reservas
                                JSONObject reservasObject = preciosJSONObject.getJSONObject("reservas");
                                precio.setUltimaCompra(reservasObject.getString("ultima_reserva"));

                                //JSONObject Valoraciones
                                JSONObject valoracionesObject = preciosJSONObject.getJSONObject("valoraciones");
                                precio.setNumOpiniones(valoracionesObject.getInt("n_opiniones"));
                                precio.setValoracion_txt(valoracionesObject.getString("text"));
                                precio.setPuntuacion(valoracionesObject.getInt("valoracion"));

                                precios.add(precio);
                            }
                        }

                        // A new adapter replaces the old one, with item 0 selected to match the
                        // red first marker.
                        mapaListadoAdapter = new MapaListadoAdapter(precios, empresas, type, MapaListadosActivity.this);
                        rvListadoEmpresasOfertas.setAdapter(mapaListadoAdapter);
                        mapaListadoAdapter.changeSelector(0);
                        // Follows the same steps as the onCreate listener, but stores lastPosition
                        // before clearing markerClick.
                        rvListadoEmpresasOfertas.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);

                                final Integer layoutPosition = mLLM.findFirstVisibleItemPosition();

                                if (lastPosition!=layoutPosition) {
                                    mapaListadoAdapter.changeSelector(layoutPosition);

                                    if (markers!= null && !markers.isEmpty() && !markerClick) {
                                        float zIndex = 0f;
                                        for (Marker marker : markers) {
                                            try {
                                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_act));
                                            } catch (IllegalArgumentException e) {
                                                e.printStackTrace();
                                            }
                                            if (marker.getZIndex() >= zIndex) {
                                                zIndex = marker.getZIndex() + 1;
                                            }
                                        }

                                        try {
                                            markers.get(layoutPosition).setZIndex(zIndex);
                                            markers.get(layoutPosition).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red));

                                            CameraPosition target = new CameraPosition.Builder().target(markers.get(layoutPosition).getPosition()).zoom(10).build();
                                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(target));
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    lastPosition = mLLM.findFirstVisibleItemPosition();

                                    if (layoutPosition.equals(markerSelected)) {
                                        markerClick = false;
                                    }
                                }
                            }

                            @Override
                            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                            }
                        });

                        // Old markers are removed and the map cleared before the getMapAsync call
                        // below, so onMapReady draws the new results on an empty map.
                        for (int i=0; i<markers.size(); i++) {
                            markers.get(i).remove();
                        }

                        markers = new ArrayList<>();

                        markers.clear();
                        googleMap.clear();

                        // Fades the progress bar out over 150 ms and brings the repeat button
                        // back.
                        outAnimation = new AlphaAnimation(1f, 0f);
                        outAnimation.setDuration(150);

                        pbLoading.setAnimation(outAnimation);
                        pbLoading.setVisibility(View.GONE);
                        btnRepeatSearch.setVisibility(View.VISIBLE);

                        //re-iniciar mapa:
                        mvMapaListado.getMapAsync(MapaListadosActivity.this);

                        // Cleared so the rebuilt markers follow list scrolling straight away.
                        markerClick = false;

                        try {
                            MapsInitializer.initialize(MapaListadosActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Cleared only on this success path, which tells the block after the catch
                        // that nothing is left to restore.
                        isSearching = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Still true when the reply was null, success was not 1 or parsing threw: the progress
            // bar is hidden and the button shown so another search can start, with the old adapter
            // left in place.
            if (isSearching) {
                pbLoading.setVisibility(View.GONE);
                btnRepeatSearch.setVisibility(View.VISIBLE);
                isSearching = false;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread: posts find's type, sector, group and coordinates as
            // name-value pairs to json-find.php on MainActivity.SUBDOMAIN, always asking for page
            // 1 with is_map_app set to 1.
            try {
                //obtenemos la url:
                String url = "https://" + MainActivity.SUBDOMAIN + "/json/json-find.php";

                //parámetros de búsqueda:
                ArrayList<String[]> post_vars_array = new ArrayList<>();
                post_vars_array.add(new String[]{"type", find.getType().toLowerCase()});
                post_vars_array.add(new String[]{"id_sector", String.valueOf(find.getIdSector())});
                post_vars_array.add(new String[]{"id_grupo", String.valueOf(find.getIdGrupo())});
                post_vars_array.add(new String[]{"idLt", String.valueOf(find.getIdLt())});
                post_vars_array.add(new String[]{"idLg", String.valueOf(find.getIdLg())});
                post_vars_array.add(new String[]{"num_page", String.valueOf(1)});
                post_vars_array.add(new String[]{"is_map_app", String.valueOf(1)});

                // The reply is kept in resultJson for onPostExecute, which reads it back on the UI
                // thread.
                resultJson = Functions.GetJSONInfo(url, post_vars_array);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

}
