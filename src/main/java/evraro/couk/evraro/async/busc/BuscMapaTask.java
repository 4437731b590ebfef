/*
 * Runs one map search: doInBackground sends the criteria held in a Find, plus a page number, to
 * the find endpoint and keeps the raw JSON. onPostExecute parses that JSON into Empresa or Precio
 * items according to the Find type ("emp" or "pre") and fills the list adapter. Once the MapView
 * is ready, it adds one marker per located item and fits the camera around them. List and map are
 * linked by index: scrolling the list highlights and centers the marker at the first visible
 * position, and tapping a marker scrolls the list to it. The views and layout manager come in
 * through setters before execute. The repeat-search button moves the shared Find to the camera
 * target and starts a fresh task wired to the same views, while the static
 * MapaListadosActivity.isSearching flag stops camera moves from re-showing that button until the
 * new map is populated.
 */
package evraro.couk.evraro.async.busc;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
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

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.mapa.MapaListadosActivity;
import evraro.couk.evraro.adapters.recycler.mapa.MapaListadoAdapter;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.components.MapWrapperLayout;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class BuscMapaTask extends AdvancedAsyncTask<Void, Void, Void> implements GoogleMap.OnMarkerClickListener{

    private Context context;
    /**
     * Search criteria shared with any task started by the repeat-search button, so the new center
     * written there carries over to the next request.
     */
    private Find find;
    /**
     * Sent as num_page. It starts at 1 and the repeat-search button also resets it to 1.
     */
    private Integer numPage;
    private boolean scrolled;

    private ProgressBar pbLoading;
    private Button btnRepeatSearch;
    private RecyclerView rvListadoEmpresasOfertas;
    private MapView mvMapaListado;
    private MapWrapperLayout mwlMapaListado;
    private GoogleMap googleMap;
    /**
     * One marker per item that has a latitude, in list order. It is rebuilt inside onMapReady, and
     * the scroll and marker-click handlers rely on index i here matching list position i.
     */
    private ArrayList<Marker> markers;
    private MapaListadoAdapter mapaListadoAdapter;
    private FragmentManager fragmentManager;
    private MapaListadosActivity mapaListadosActivity;
    private AlphaAnimation inAnimation;
    private AlphaAnimation outAnimation;

    private ArrayList<Empresa> empresas;
    private ArrayList<Precio> precios;
    private LinearLayoutManager mLLM;
    /**
     * Starts at -1, so the first onScrolled call always counts as a change of first visible item.
     */
    private int lastPosition = -1;

    /**
     * Written by doInBackground and read by onPostExecute. It stays null when the request throws
     * IOException, and then onPostExecute skips every UI update.
     */
    private String resultJson;
    private boolean mapFinished;
    /**
     * Numeric part of the first marker id, captured when the repeat-search button is pressed. The
     * scroll handler compares against it to stop acting once this task's markers have been
     * replaced.
     */
    private Integer lastMarkerId;

    private static final String TAG = "evraro.log.buscMapTask";

    /**
     * Only the data inputs are set here. The views, the layout manager and the map must be
     * supplied through the setters, because onPreExecute and the callbacks dereference them.
     */
    public BuscMapaTask(Context context, Find find) {
        this.context = context;
        this.find = find;
        this.scrolled = false;
        this.numPage = 1;
        markers = new ArrayList<>();
        mapFinished = false;
        lastMarkerId = 0;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Fades the progress bar in over 150 ms while the repeat-search button is hidden for the
        // duration of the request.
        inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(150);
        pbLoading.setAnimation(inAnimation);
        btnRepeatSearch.setVisibility(View.GONE);

        pbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // New lists on every run, so items from an earlier search never reach the adapter built
        // below.
        empresas = new ArrayList<>();
        precios = new ArrayList<>();

        // Every getX call below throws JSONException when a key is missing or has the wrong type.
        // The single catch at the end then skips all remaining steps, including hiding the
        // progress bar and attaching the adapter and listeners.
        try {

            if (resultJson != null) {
                JSONObject jsonObject = new JSONObject(resultJson);
                JSONObject state = jsonObject.getJSONObject("state");
                Integer success = state.getInt("success");
                Integer totalCount = 0;
                Integer numPerPage = 0;

                // Any other success value leaves both lists empty, but the code below still runs:
                // the adapter is built empty and the map falls back to the fixed spainLatLng view.
                if (success == 1) {

                    JSONArray result = jsonObject.getJSONArray("result");

                    // Each result item nests the company under "empresa", with verified bookings
                    // under "reservas" and rating text under "valoraciones".
                    if (find.getType().toLowerCase().equals("emp")) {
                        for (int i = 0; i < result.length(); i++) {
                            Empresa e = new Empresa();
                            JSONObject resultItem = result.getJSONObject(i);
                            JSONObject empresaJSON = resultItem.getJSONObject("empresa");

                            e.setCliente(empresaJSON.getInt("cliente"));
                            e.setDescPoblacion(empresaJSON.getString("desc_poblacion"));
                            e.setDescProvincia(empresaJSON.getString("desc_region"));
                            e.setDescSector(empresaJSON.getString("desc_sector"));
                            e.setDescripcion(empresaJSON.getString("descripcion"));
                            e.setFechaUltimaCompra(empresaJSON.getString("fec_ult_compra"));
                            e.setFotoPrincipal(empresaJSON.getString("foto_principal"));
                            e.setIdEmpresa(empresaJSON.getInt("id_empresa"));
                            e.setIdMadre(empresaJSON.getInt("id_madre"));
                            e.setIdPoblacion(empresaJSON.getInt("id_poblacion"));
                            e.setIdProvincia(empresaJSON.getInt("id_provincia"));
                            e.setIdSector(empresaJSON.getInt("id_sector"));
                            e.setHasVideo(empresaJSON.getBoolean("hasvideo"));

                            // num_videos is read only when hasvideo is true, so a response without
                            // that key is accepted for companies without video.
                            if (e.isHasVideo()) {
                                e.setNumVideos(empresaJSON.getInt("num_videos"));
                            }

                            JSONArray images = empresaJSON.getJSONArray("images");
                            // imagenes and imagenesDesc are parallel arrays: index j holds an
                            // image and its description from the same JSON entry.
                            String[] imagenes = new String[images.length()];
                            String[] imagenesDesc = new String[images.length()];

                            JSONObject item;
                            for (int j = 0; j < images.length(); j++) {
                                item = images.getJSONObject(j);
                                imagenes[j] = item.getString("img");
                                imagenesDesc[j] = item.getString("desc");
                            }

                            e.setImagenes(imagenes);
                            e.setImagenesDesc(imagenesDesc);
                            e.setLatitude(empresaJSON.getDouble("latitude"));
                            e.setLongitude(empresaJSON.getDouble("longitude"));
                            e.setNumOpiniones(empresaJSON.getInt("nopiniones_est"));
                            e.setNumVentas(empresaJSON.getInt("n_ventas_est"));
                            e.setNombre(empresaJSON.getString("nombre"));
                            e.setPrecioActividad(empresaJSON.getInt("precio_actividad"));
                            e.setValoracion(empresaJSON.getInt("puntos_est"));
                            e.setTipoCuenta(empresaJSON.getInt("tipo_cuenta"));
                            e.setLastminute(empresaJSON.getString("lastminute"));
                            e.setNumReservasVerificadas(resultItem.getJSONObject("reservas").getInt("n_verificadas"));

                            JSONObject valoraciones = resultItem.getJSONObject("valoraciones");
                            e.setTextoValoracion(valoraciones.getString("text"));
                            empresas.add(e);

                        }
                    } else if (find.getType().toLowerCase().equals("pre")) {
                        for (int i = 0; i < result.length(); i++) {
                            Precio p = new Precio();

                            JSONObject resultItem = result.getJSONObject(i);

                            JSONObject desdeItem = resultItem.getJSONObject("desde");
                            p.setOferta_pd(desdeItem.getInt("oferta_pd"));
                            p.setPrecio(desdeItem.getDouble("precio"));
                            p.setPrecioAntes(desdeItem.getDouble("precio_pre"));
                            p.setPersonaTxt(desdeItem.getString("text_persona"));
                            p.setValid_pd(desdeItem.getInt("valid_pd"));
                            p.setDiaCaducidad(desdeItem.getInt("dia_cad"));
                            p.setMesCaducidad(desdeItem.getInt("mes_cad"));
                            // The expiry is kept both as separate day, month and year ints and as
                            // the server-formatted fecha_caducidad string.
                            p.setAnyoCaducidad(desdeItem.getInt("anyo_cad"));
                            p.setFechaCaducidad(desdeItem.getString("fecha_caducidad"));

                            JSONObject favoritoItem = resultItem.getJSONObject("favorito");
                            p.setFavorito(favoritoItem.getInt("estado"));
                            p.setIdFavorito(favoritoItem.getInt("id"));

                            JSONObject precioItem = resultItem.getJSONObject("precio");
                            p.setDescRegion(precioItem.getString("desc_region"));
                            p.setDescuentoCantidad(precioItem.getInt("descuento"));
                            p.setFotoPrincipal(precioItem.getString("foto_principal"));
                            p.setIdPrecio(precioItem.getInt("id_precio"));

                            JSONArray images = precioItem.getJSONArray("images");
                            String[] imagenes = new String[images.length()];
                            String[] imagenesDesc = new String[images.length()];

                            JSONObject item;
                            for (int j = 0; j < images.length(); j++) {
                                item = images.getJSONObject(j);
                                imagenes[j] = item.getString("img");
                                imagenesDesc[j] = item.getString("desc");
                            }

                            p.setImagenes(imagenes);
                            p.setImagenesDesc(imagenesDesc);
                            p.setNumImagenes(precioItem.getInt("n_fotos"));
                            p.setTituloPrecio(precioItem.getString("nombre"));
                            p.setDescSector(precioItem.getString("sector"));
                            p.setUrl(precioItem.getString("url"));
                            p.setLatitude(precioItem.getDouble("latitude"));
                            p.setLongitude(precioItem.getDouble("longitude"));

                            JSONObject reservasItem = resultItem.getJSONObject("reservas");
                            p.setUltimaCompra(reservasItem.getString("ultima_reserva"));

                            JSONObject valoracionesItem = resultItem.getJSONObject("valoraciones");
                            p.setNumOpiniones(valoracionesItem.getInt("n_opiniones"));
                            p.setValoracion_txt(valoracionesItem.getString("text"));
                            p.setPuntuacion(valoracionesItem.getInt("valoracion"));

                            precios.add(p);
                        }
                    }

                    // Read only on success. A type other than "emp" or "pre" still reaches this
                    // point with both lists empty.
                    JSONObject summary = jsonObject.getJSONObject("summary");
                    totalCount = summary.getInt("total_count");
                    numPerPage = summary.getInt("per_page");
                }

                // Fades the progress bar out and shows the repeat-search button once a response
                // has arrived, whether or not it held results.
                outAnimation = new AlphaAnimation(1f, 0f);
                outAnimation.setDuration(150);
                pbLoading.setAnimation(outAnimation);

                pbLoading.setVisibility(View.GONE);
                btnRepeatSearch.setVisibility(View.VISIBLE);

                //Preparamos el adapter para poder scrollear abajo los registros y poder hacer el efecto mapafragment
                mapaListadoAdapter = new MapaListadoAdapter(precios, empresas, find.getType().toLowerCase(), context);
                rvListadoEmpresasOfertas.setAdapter(mapaListadoAdapter);

                // Map setup waits for the asynchronous callback. The scroll and click listeners
                // below are attached right away, before googleMap and markers may be filled in.
                mvMapaListado.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        LatLng latLng;
                        googleMap = map;
                        // Hands the map and 59 dp, converted to pixels, to the wrapper layout.
                        mwlMapaListado.init(googleMap, MapaListadosActivity.getPixelsFromDp(context, 59f));

                        // This task becomes the marker-click listener. A task started by repeat
                        // search replaces it when its own map callback runs.
                        googleMap.setOnMarkerClickListener(BuscMapaTask.this);
                        markers = new ArrayList<>();
                        //Inicializa el mapa del listado
                        if (find.getType().toLowerCase().equals("emp")) {
                            // Items with a null latitude get no marker, so markers can be shorter
                            // than the list.
                            if (!empresas.isEmpty()) {
                                for (int numFor = 0; numFor < empresas.size(); numFor++) {
                                    if (empresas.get(numFor).getLatitude() != null) {
                                        latLng = new LatLng(empresas.get(numFor).getLatitude(), empresas.get(numFor).getLongitude());

                                        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_act);

                                        Marker tmpMark = googleMap.addMarker(new MarkerOptions()
                                                .position(latLng)
                                                .icon(icon));

                                        // Hides the map toolbar that Google Maps would otherwise
                                        // show when a marker is tapped.
                                        googleMap.getUiSettings().setMapToolbarEnabled(false);

                                        markers.add(tmpMark);
                                    }
                                }

                                //Centramos la vista en el mapa y lo enfocamos tan cerca como se pueda
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                for (Marker m : markers) {
                                    builder.include(m.getPosition());
                                }

                                // Fits all marker positions inside a box the size of the whole
                                // screen in pixels, with 60 px padding on each side.
                                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels, 60);
                                googleMap.animateCamera(cu);

                                // The first marker starts with the red icon, the same one the
                                // scroll and click handlers use for the selected item.
                                Marker tmpSel = markers.get(0);
                                tmpSel.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red));
                            } else {
                                // With no results, the camera shows a fixed point at zoom 5
                                // instead of fitting bounds, which would need at least one
                                // position.
                                LatLng spainLatLng = new LatLng(40.4177017212, -3.7008230686);
                                CameraPosition cameraPosition = new CameraPosition.Builder()
                                        .target(spainLatLng)
                                        .zoom(5)
                                        .build();
                                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }
                        } else if (find.getType().toLowerCase().equals("pre")) {
                            if (!precios.isEmpty()) {
                                markers.clear();
                                markers = new ArrayList<>();
                                for (int numFor = 0; numFor < precios.size(); numFor++) {
                                    if (precios.get(numFor).getLatitude() != null) {
                                        latLng = new LatLng(precios.get(numFor).getLatitude(), precios.get(numFor).getLongitude());
                                        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_act);

                                        Marker tmpMark = googleMap.addMarker(new MarkerOptions()
                                                .position(latLng)
                                                .icon(icon));

                                        googleMap.getUiSettings().setMapToolbarEnabled(false);

                                        markers.add(tmpMark);
                                    }
                                }

                                //Centramos la vista en el mapa y lo enfocamos tan cerca como se pueda
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                for (Marker m : markers) {
                                    builder.include(m.getPosition());
                                }
                                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels, 60);
                                googleMap.animateCamera(cu);

                                Marker tmpSel = markers.get(0);
                                tmpSel.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red));
                            } else {
                                LatLng spainLatLng = new LatLng(40.4177017212, -3.7008230686);
                                CameraPosition cameraPosition = new CameraPosition.Builder()
                                        .target(spainLatLng)
                                        .zoom(5)
                                        .build();
                                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }
                        }

                        // Clears the flag set by the repeat-search button, so camera moves from
                        // now on can show that button again.
                        MapaListadosActivity.isSearching = false;
                        mapFinished = true;
                        Log.v(TAG, "mapa finalizado task");
                        //Activa el evento de que cuando mueva el mapa salga el botón volver a buscar
                        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                            @Override
                            public void onCameraMoveStarted(int i) {
                                // The Google Maps move reasons (gesture, API animation, developer
                                // animation) are all positive, so only the isSearching flag
                                // decides whether the button reappears.
                                if (i > 0 && !MapaListadosActivity.isSearching) {
                                    btnRepeatSearch.setVisibility(View.VISIBLE);
                                }

                            }
                        });
                    }
                });

                //Habilitamos el scroll automático hacia el marcador
                rvListadoEmpresasOfertas.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                        super.onScrolled(recyclerView, dx, dy);

                        // The handler acts only when the first visible item changes. Small scrolls
                        // inside the same item leave lastPosition equal to position and do
                        // nothing.
                        Integer position = mLLM.findFirstVisibleItemPosition();
                        if (lastPosition != position) {
                            mapaListadoAdapter.changeSelector(position);

                            // Marker ids look like "m<number>"; only markers newer than the last repeated search are handled
                            if (markers != null && !markers.isEmpty() && lastMarkerId < Integer.parseInt(markers.get(0).getId().substring(1))) {
                                Log.v(TAG, "entra en el onScroll task: " + markers.get(0).getId());
                                // Resets every marker to the normal icon and finds a z-index above
                                // all of them. For z-indexes 0, 0 and 2, mMaxZ goes 0 to 1, stays
                                // 1, then becomes 3, so the selected marker drawn at 3 sits on
                                // top.
                                float mMaxZ = 0;
                                for (Marker m : markers) {
                                    try {
                                        m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_act));
                                    } catch (IllegalArgumentException iae) {
                                        iae.printStackTrace();
                                    }

                                    if (m.getZIndex() >= mMaxZ) {
                                        mMaxZ = m.getZIndex() + 1;
                                    }
                                }

                                try {
                                    // Uses the list position directly as a marker index, which
                                    // matches the item only while every earlier item produced a
                                    // marker.
                                    markers.get(position).setZIndex(mMaxZ);
                                    markers.get(position).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red));

                                    // Centers on the selected marker at zoom 10, closer than the
                                    // bounds fit used on load.
                                    CameraPosition cameraPosition = new CameraPosition.Builder()
                                            .target(markers.get(position).getPosition()) // Sets the center of the map
                                            .zoom(10)                   // Sets the zoom
                                            .build();
                                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                } catch (IllegalArgumentException iae) {
                                    iae.printStackTrace();
                                }
                            }

                            // Read again rather than reusing position, so the stored value
                            // reflects the layout after the highlight code ran.
                            lastPosition = mLLM.findFirstVisibleItemPosition();
                        }
                    }
                });

                btnRepeatSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Set before the new task starts so the camera moves it triggers do not
                        // re-show the button until its map is populated.
                        MapaListadosActivity.isSearching = true;
                        // The next search is centered on whatever the camera shows now. Lat and
                        // lng are written into the shared Find, which the new task sends as idLt
                        // and idLg.
                        LatLng newCenter = googleMap.getCameraPosition().target;
                        find.setIdLt(newCenter.latitude);
                        find.setIdLg(newCenter.longitude);
                        find.setRadio(20);

                        if (!markers.isEmpty()) {
                            Log.v(TAG, "entra el botón del task: " + markers.get(0).getId());

                            // Stores, for this task, the number of its own first marker, which
                            // makes this task's scroll handler stop matching from now on.
                            lastMarkerId = Integer.parseInt(markers.get(0).getId().substring(1));
                        }
                        // Removes every marker from the map before the new task adds its own. This
                        // task's markers list still holds the removed Marker objects.
                        googleMap.clear();
                        // The new task reuses every view, the map and the layout manager. Only the
                        // data lists, markers and lastMarkerId start fresh in its constructor.
                        BuscMapaTask bt = new BuscMapaTask(context, find);
                        bt.setPbLoading(pbLoading);
                        bt.setBtnRepeatSearch(btnRepeatSearch);
                        bt.setRvListadoEmpresasOfertas(rvListadoEmpresasOfertas);
                        bt.setNumPage(1);
                        bt.setMvMapaListado(mvMapaListado);
                        bt.setMwlMapaListado(mwlMapaListado);
                        bt.setGoogleMap(googleMap);
                        bt.setmLLM(mLLM);
                        bt.setMapaListadosActivity(mapaListadosActivity);
                        bt.execute();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {
        // The host comes from MainActivity.SUBDOMAIN. Each entry in params is a name and value
        // pair handed to Functions.GetJSONInfo.
        String APIURL = "https://" + MainActivity.SUBDOMAIN + "/json/json-find.php";

        ArrayList<String[]> params = new ArrayList<>();
        // Type is lower-cased here as in onPostExecute, so "EMP" and "emp" select the same parsing
        // branch.
        params.add(new String[]{"type", find.getType().toLowerCase()});
        params.add(new String[]{"id_sector", String.valueOf(find.getIdSector())});
        params.add(new String[]{"id_grupo", String.valueOf(find.getIdGrupo())});
        params.add(new String[]{"idLt", String.valueOf(find.getIdLt())});
        params.add(new String[]{"idLg", String.valueOf(find.getIdLg())});
        params.add(new String[]{"num_page", String.valueOf(numPage)});

        try {
            resultJson = Functions.GetJSONInfo(APIURL, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Defaults to 0, so a marker not found in the list scrolls to the first item.
        int idSelected = 0;
        // A single pass does two jobs: it resets every icon to the normal one and records the
        // index whose id matches the tapped marker.
        for (int i = 0; i < markers.size(); i++) {
            if (markers.get(i).getId().equals(marker.getId()))
                idSelected = i;

            markers.get(i).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_act));
        }

        Log.v(TAG, "El id al que se mueve:" + String.valueOf(idSelected));

        // The smooth scroll can in turn fire the scroll listener, which highlights and centers the
        // marker for the new first visible item.
        rvListadoEmpresasOfertas.smoothScrollToPosition(idSelected);
        mapaListadoAdapter.changeSelector(idSelected);

        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red));

        // Returning false lets Google Maps run its default tap behavior, centering on the marker
        // and opening its info window if one is set.
        return false;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setBtnRepeatSearch(Button btnRepeatSearch) {
        this.btnRepeatSearch = btnRepeatSearch;
    }

    public void setPbLoading(ProgressBar pbLoading) {
        this.pbLoading = pbLoading;
    }

    /**
     * The repeat-search button sets this to 1 so a new area always starts on the first page.
     */
    public void setNumPage(Integer numPage) {
        this.numPage = numPage;
    }

    public void setMapaListadosActivity(MapaListadosActivity mapaListadosActivity) {
        this.mapaListadosActivity = mapaListadosActivity;
    }

    public void setRvListadoEmpresasOfertas(RecyclerView rvListadoEmpresasOfertas) {
        this.rvListadoEmpresasOfertas = rvListadoEmpresasOfertas;
    }

    public void setMvMapaListado(MapView mvMapaListado) {
        this.mvMapaListado = mvMapaListado;
    }

    public void setMwlMapaListado(MapWrapperLayout mwlMapaListado) {
        this.mwlMapaListado = mwlMapaListado;
    }

    /**
     * onMapReady overwrites this with the map it receives, so the value set here matters only
     * until that callback runs.
     */
    public void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    /**
     * Replaced by a new list inside onMapReady, so a list passed in here is discarded once the map
     * is ready.
     */
    public void setMarkers(ArrayList<Marker> markers) {
        this.markers = markers;
    }

    /**
     * Required before the first scroll event: the scroll listener calls
     * findFirstVisibleItemPosition on it.
     */
    public void setmLLM(LinearLayoutManager mLLM) {
        this.mLLM = mLLM;
    }
}
