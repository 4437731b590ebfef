/*
 * Runs a price search against the site's find endpoint and shows the results as a listing, either
 * as a new first page or as a further page added to an existing list. The caller passes a Find,
 * wires views and collaborators through the setters, and runs the task. onPreExecute swaps the
 * search button for a progress bar, doInBackground posts the criteria and keeps the response text,
 * and onPostExecute parses it into Precio objects. Then scrolled chooses between appending to the
 * current fragment's adapter and replacing a container with a new BuscPrecioFragment holding the
 * list, totals and Find. fromHome picks that container and whether the button is restored after a
 * failed request.
 */
package evraro.couk.evraro.async.busc;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.listview.busc.BuscOfertaAdapter;
import evraro.couk.evraro.classes.Filters;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.fragmentN.BuscPrecioFragment;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class BuscPrecioTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.buscPreTask";

    // La clase contexto donde se llama para trabajar con el.
    private Context context;
    private Button btnBuscar;
    private ProgressBar pbLoading;

    // Para las animaciones
    private AlphaAnimation inAnimation;
    private Find find;
    /**
     * Optional pager, hidden once a new listing fragment replaces the container. When it is null,
     * it is left untouched.
     */
    private ViewPager vpFind;

    /**
     * Rebuilt on every result step. In scroll mode it holds only the newly fetched page, which is
     * then appended to the adapter.
     */
    private ArrayList<Precio> precios;
    private String resultJson;

    /**
     * Together with lvListado and buscOfertaAdapter, read only when scrolled is true. All three
     * belong to the listing already showing earlier pages and must be set in that mode.
     */
    private BuscPrecioFragment buscPrecioFragment;
    private ListView lvListado;

    /**
     * True means the fetched page is appended to the existing list instead of building a new
     * listing fragment.
     */
    private boolean scrolled;
    /**
     * True sends a new listing to the main fragment_container and never touches the search button
     * or progress bar.
     */
    private boolean fromHome;

    /**
     * Needed whenever scrolled is false, both to begin the replace transaction and to hand to the
     * new fragment.
     */
    private FragmentManager fragmentManager;
    private BuscOfertaAdapter buscOfertaAdapter;

    private Integer numPage;

    /**
     * The Find is shared and gets its type forced to "pre". The defaults mean a first-page search
     * from the search screen, which needs the button, progress bar and fragment manager set.
     */
    public BuscPrecioTask(Context newValue, Find newfind) {

        context = newValue;
        find = newfind;
        find.setType("pre");
        scrolled = false;
        fromHome = false;
        numPage = 1;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Si estamos en el scroll no mostramos el boton buscar.
        if (!scrolled && !fromHome) {

            // Ponemos el color del pbLoading
            pbLoading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

            // Fades the progress bar in over 150 ms as it replaces the hidden button.
            inAnimation = new AlphaAnimation(0f, 1f);
            inAnimation.setDuration(150);
            pbLoading.setAnimation(inAnimation);

            btnBuscar.setVisibility(View.GONE);
            pbLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Void doInBackground(Void params) throws Exception {
        try {
            String urlPage = "https://" + MainActivity.SUBDOMAIN + "/json/json-find.php";

            ArrayList<String[]> postParams = new ArrayList<>();
            postParams.add(new String[]{"type", find.getType().toLowerCase()});
            postParams.add(new String[]{"id_sector", String.valueOf(find.getIdSector())});
            postParams.add(new String[]{"id_grupo", String.valueOf(find.getIdGrupo())});
            postParams.add(new String[]{"id_provincia", String.valueOf(find.getIdProvincia())});
            postParams.add(new String[]{"id_region", String.valueOf(find.getIdRegion())});
            postParams.add(new String[]{"id_poblacion", String.valueOf(find.getIdPoblacion())});

            // Free search text is sent only when no sector or group id is positive. For example,
            // idGrupo 5 sends txtStrSearch as "", while both at 0 send the typed text.
            if (find.getIdSector() <= 0 && find.getIdGrupo() <= 0) {
                postParams.add(new String[]{"txtStrSearch", String.valueOf(find.getTxtStrSearch())});
            } else {
                postParams.add(new String[]{"txtStrSearch", ""});
            }

            // The typed location text is sent only when the province, town and region ids are all
            // zero or below; otherwise the ids alone define the place.
            if (find.getIdProvincia() <= 0 && find.getIdPoblacion() <= 0 && find.getIdRegion() <= 0) {
                postParams.add(new String[]{"txtStrLoc", String.valueOf(find.getTxtStrLoc())});
            } else {
                postParams.add(new String[]{"txtStrLoc", ""});
            }

            postParams.add(new String[]{"num_page", String.valueOf(numPage)});
            postParams.add(new String[]{"alojamiento", String.valueOf(find.getAlojamiento())});
            postParams.add(new String[]{"comida", String.valueOf(find.getComidas())});
            postParams.add(new String[]{"transporte", String.valueOf(find.getTransporte())});
            postParams.add(new String[]{"gg", String.valueOf(find.getGrupos())});
            postParams.add(new String[]{"paquetes", String.valueOf(find.getMultiaventura())});
            postParams.add(new String[]{"coles", String.valueOf(find.getColegios())});
            postParams.add(new String[]{"ninos", String.valueOf(find.getNinos())});
            postParams.add(new String[]{"diaesp", String.valueOf(find.getDiaesp())});
            postParams.add(new String[]{"ofertasLM", String.valueOf(find.getLastMinute())});
            postParams.add(new String[]{"min_pre", String.valueOf(find.getBuscMinPre())});
            postParams.add(new String[]{"max_pre", String.valueOf(find.getBuscMaxPre())});
            // The coordinate pair is sent only when getIdLt is not exactly 0.0, compared as a
            // boxed number.
            if (!(find.getIdLt()).equals(0d)) {
                postParams.add(new String[]{"idLt", String.valueOf(find.getIdLt())});
                postParams.add(new String[]{"idLg", String.valueOf(find.getIdLg())});
            }

            // The flash-offer filter is the one request field BuscPrecioMapaTask does not send;
            // that task posts is_map_app instead.
            postParams.add(new String[]{"isFlash", String.valueOf(find.getIsFlash())});
            // Blocking request. An IOException is printed and leaves resultJson null, which
            // onPostExecute treats as a failed search.
            resultJson = Functions.GetJSONInfo(urlPage, postParams);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        precios = new ArrayList<>();
        new Filters();

        try {
            if (resultJson != null) {
                // A malformed body or any missing key below throws JSONException, caught at the
                // end. Then neither branch runs, so the loading flag and the button stay as
                // onPreExecute left them.
                JSONObject jsonObj = new JSONObject(resultJson);

                //Extraemos el state
                JSONObject jsonState = jsonObj.getJSONObject("state");

                // Extraemos el estado
                Integer success = jsonState.getInt("success");
                Integer totalCount = 0;
                Integer perPage = 0;
                String title = new String();

                // With any other success value the list stays empty, totalCount and perPage stay
                // 0, and title stays "". An empty listing is still shown, or nothing is appended.
                if (success == 1) {
                    JSONArray jsonArray = jsonObj.getJSONArray("result");

                    //Recorrer el resultado y generar los objetos correspondientes.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Precio objPrecio = new Precio();
                        JSONObject objPreLoop = jsonArray.getJSONObject(i);

                        JSONObject desde = objPreLoop.getJSONObject("desde");
                        objPrecio.setOferta_pd(desde.getInt("oferta_pd"));
                        objPrecio.setPrecio(desde.getDouble("precio"));
                        objPrecio.setPrecioAntes(desde.getDouble("precio_pre"));
                        objPrecio.setPersonaTxt(desde.getString("text_persona"));
                        objPrecio.setValid_pd(desde.getInt("valid_pd"));
                        objPrecio.setDiaCaducidad(desde.getInt("dia_cad"));
                        objPrecio.setMesCaducidad(desde.getInt("mes_cad"));
                        objPrecio.setAnyoCaducidad(desde.getInt("anyo_cad"));
                        objPrecio.setFechaCaducidad(desde.getString("fecha_caducidad"));

                        // Datos de marcado como favorito
                        JSONObject favorito = objPreLoop.getJSONObject("favorito");
                        objPrecio.setFavorito(favorito.getInt("estado"));
                        objPrecio.setIdFavorito(favorito.getInt("id"));

                        //Datos generales del objeto
                        JSONObject objGeneral = objPreLoop.getJSONObject("precio");

                        objPrecio.setDescRegion(objGeneral.getString("desc_region"));
                        objPrecio.setDescuentoCantidad(objGeneral.getInt("descuento"));
                        objPrecio.setFotoPrincipal(objGeneral.getString("foto_principal"));
                        objPrecio.setIdPrecio(objGeneral.getInt("id_precio"));

                        JSONArray images = objGeneral.getJSONArray("images");
                        // Parallel arrays indexed together, sized from the images array rather
                        // than from the n_fotos count stored below.
                        String[] imagenes = new String[images.length()];
                        String[] imagenesDesc = new String[images.length()];

                        for (int k = 0; k < images.length(); k++) {
                            JSONObject objImg = images.getJSONObject(k);
                            imagenes[k] = objImg.getString("img");
                            imagenesDesc[k] = objImg.getString("desc");
                        }

                        objPrecio.setImagenes(imagenes);
                        objPrecio.setImagenesDesc(imagenesDesc);
                        objPrecio.setNumImagenes(objGeneral.getInt("n_fotos"));

                        //Datos generales del objeto
                        objPrecio.setTituloPrecio(objGeneral.getString("nombre"));
                        objPrecio.setDescSector(objGeneral.getString("sector"));
                        objPrecio.setUrl(objGeneral.getString("url"));
                        objPrecio.setLatitude(objGeneral.getDouble("latitude"));
                        objPrecio.setLongitude(objGeneral.getDouble("longitude"));
                        // Only this task reads ofertas_flash, so an entry without it aborts
                        // parsing here even though BuscPrecioMapaTask would accept it.
                        objPrecio.setIsFlash(objGeneral.getInt("ofertas_flash"));

                        // Datos de la última compra
                        JSONObject reservas = objPreLoop.getJSONObject("reservas");
                        objPrecio.setUltimaCompra(reservas.getString("ultima_reserva"));
                        // Datos del valoraciones
                        JSONObject valoraciones = objPreLoop.getJSONObject("valoraciones");
                        objPrecio.setNumOpiniones(valoraciones.getInt("n_opiniones"));
                        objPrecio.setValoracion_txt(valoraciones.getString("text"));
                        objPrecio.setPuntuacion(valoraciones.getInt("valoracion"));

                        precios.add(objPrecio);
                    }

                    // total_count and per_page give the new fragment its paging figures, and title
                    // its heading. In scroll mode they are read but not used.
                    JSONObject summary = jsonObj.getJSONObject("summary");
                    totalCount = summary.getInt("total_count");
                    perPage = summary.getInt("per_page");
                    title = summary.getString("title");

                }

                if (scrolled) {
                    // Añadimos los nuevos resultados al listado existente
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            buscOfertaAdapter.addAll(precios);
                            buscOfertaAdapter.notifyDataSetChanged();
                        }
                    });

                    // Clears the fragment's loading flag immediately, not inside the queued
                    // update.
                    buscPrecioFragment.setLoading(false);
                    lvListado.requestLayout();


                } else {
                    // Crear objeto del fragment donde se mostrará la parte de listado
                    BuscPrecioFragment fragmentListado = new BuscPrecioFragment();

                    // Pasamos los datos al fragmentListado
                    fragmentListado.setPrecios(precios);
                    fragmentListado.setFragmentManager(fragmentManager);
                    fragmentListado.setBuscTotal(totalCount);
                    fragmentListado.setBuscTitulo(title);
                    fragmentListado.setPorPagina(perPage);
                    fragmentListado.setFind(find);
                    // The same list instance goes in both as the page list and as the running
                    // total list.
                    fragmentListado.setPreciosTotal(precios);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // A search started from home replaces the main container; otherwise the search
                    // screen's own container is replaced.
                    if (fromHome) {
                        transaction.replace(R.id.fragment_container, fragmentListado);
                    } else {
                        transaction.replace(R.id.fragment_container_busc, fragmentListado);
                    }

                    if (vpFind != null) {
                        vpFind.setVisibility(View.GONE);
                    }

                    // The transaction is committed only while MainActivity.mainActivity is set;
                    // otherwise it is dropped, though the pager is already hidden.
                    // commitAllowingStateLoss lets it go through even after the host saved its
                    // state, at the cost of not being restored with that state.
                    if (MainActivity.mainActivity != null) {
                        transaction.commitAllowingStateLoss();
                    }
                }


            } else {
                // The request failed. Scroll mode only clears the loading flag, a first search
                // from the search screen brings the button back in place of the progress bar, and
                // a search from home changes nothing.
                if (scrolled) {
                    buscPrecioFragment.setLoading(false);
                } else if (!fromHome) {
                    pbLoading.setVisibility(View.GONE);
                    btnBuscar.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setBtnBuscar(Button btnBuscar) {
        this.btnBuscar = btnBuscar;
    }

    public void setPbLoading(ProgressBar pbLoading) {
        this.pbLoading = pbLoading;
    }

    /**
     * Set before the task runs for further pages; doInBackground reads it once.
     */
    public void setNumPage(Integer numPage) {
        this.numPage = numPage;
    }

    public void setScrolled(boolean scrolled){
        this.scrolled = scrolled;
    }

    public void setBuscOfertaAdapter(BuscOfertaAdapter buscOfertaAdapter) {
        this.buscOfertaAdapter = buscOfertaAdapter;
    }

    public void setBuscPrecioFragment(BuscPrecioFragment buscPrecioFragment) {
        this.buscPrecioFragment = buscPrecioFragment;
    }

    public void setlvListado(ListView lvListado) {
        this.lvListado = lvListado;
    }

    public void setFromHome(boolean fromHome) {
        this.fromHome = fromHome;
    }

    /**
     * Optional. When it is never set, the pager stays null and is skipped.
     */
    public void setVpFind(ViewPager vpFind) { this.vpFind = vpFind; }
}
