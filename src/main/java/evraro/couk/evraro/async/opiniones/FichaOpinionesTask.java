/*
 * Loads one page of reviews for an item identified by type and id, then either shows them in a
 * list or opens the review screen with them. doInBackground sends type, id, page number and an
 * optional rating filter to the reviews endpoint and keeps the raw reply in resultJson.
 * onPostExecute reads that field and parses the reviews and the rating breakdown. It then takes
 * one of three paths, chosen by the filtro and isScrolling flags. The setters must be called
 * before execute, because each path reads different ones: the list view for filtering, the adapter
 * for scrolling, and the totals and contact data for opening the screen.
 */
package evraro.couk.evraro.async.opiniones;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.opiniones.OpinionesActivity;
import evraro.couk.evraro.adapters.listview.opiniones.OpinionesAdapter;
import evraro.couk.evraro.classes.Opinion;
import evraro.couk.evraro.classes.ValoracionesFiltro;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class FichaOpinionesTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.filtersTask";

    private FragmentManager fragmentManager;
    private Context context;
    private String resultJson;

    // ListView state
    private ListView listadoOpiniones;
    /**
     * When true and filtro is false, the parsed page is appended to the existing adapter instead
     * of opening a new screen.
     */
    private boolean isScrolling;
    /**
     * Optional rating filter; when null it is neither sent to the server nor passed to the opened
     * screen.
     */
    private String filtroValoraciones;

    // Parsed results
    private ArrayList<Opinion> opiniones;
    /**
     * Counts and percentages for the rating buckets 0, 2, 4, 6, 8 and 10, built from the reply's
     * valoraciones object.
     */
    private ValoracionesFiltro valoracionesFiltro;

    // Params
    private Integer id;
    private String type;
    /**
     * Sent as num_page; a null value becomes the text null through String.valueOf.
     */
    private Integer numPage;
    /**
     * Only forwarded to the opened screen, never sent in the request.
     */
    private Integer totalOpiniones;
    /**
     * Takes precedence over isScrolling in onPostExecute: when true, the list gets a fresh adapter
     * holding only this page.
     */
    private boolean filtro;
    /**
     * Forwarded under the key puntuacion, and only when the rating breakdown was parsed.
     */
    private Float puntacion;

    // Params Back
    private String nombre;
    private String telefono;
    private Integer cliente;

    // Adapter
    private OpinionesAdapter opinionesAdapter;


    /**
     * Both flags start false, so without further setters onPostExecute opens the review screen.
     */
    public FichaOpinionesTask(Context context, Integer id, String type, Integer numPage, String filtroValoraciones) {
        this.context = context;
        this.type = type;
        this.id = id;
        this.numPage = numPage;
        this.filtroValoraciones = filtroValoraciones;
        this.isScrolling = false;
        this.filtro = false;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);

        try {

            // A null reply, as left when the request threw IOException, makes the whole method do
            // nothing.
            if(resultJson != null) {

                opiniones = new ArrayList<>();

                JSONObject response = new JSONObject(this.resultJson);

                JSONObject array = response.getJSONObject("state");
                Integer success = array.getInt("success");

                // Any other success value is dropped silently: the list is not updated and no
                // screen is opened.
                if(success == 1) {

                    JSONObject result = response.getJSONObject("result");

                    // Opiniones
                    JSONArray arrayOpiniones = result.getJSONArray("opiniones");
                    // A missing or mistyped field in any review throws JSONException, which
                    // abandons the whole page, including reviews already parsed.
                    for(int i = 0; i < arrayOpiniones.length(); i++) {

                        Opinion opinion = new Opinion();

                        JSONObject object = arrayOpiniones.getJSONObject(i);
                        JSONObject opinionJson = object.getJSONObject("opinion");

                        opinion.setAsunto(opinionJson.getString("asunto"));
                        opinion.setDescripcion(opinionJson.getString("descripcion"));
                        opinion.setFechaOpinion(opinionJson.getString("fecha_opinion"));
                        opinion.setFotoUsuario(opinionJson.getString("foto_usuario"));
                        opinion.setIdOpinion(opinionJson.getInt("id_opinion"));
                        opinion.setNombreUsuario(opinionJson.getString("nombre"));
                        opinion.setRepetiria(opinionJson.getInt("repetiria"));
                        opinion.setRespuesta(opinionJson.getString("respuesta"));
                        opinion.setValoracion(opinionJson.getDouble("valoracion"));
                        opinion.setValoracionTxt(opinionJson.getString("valoracion_txt"));
                        opinion.setNumImages(opinionJson.getInt("num_images"));

                        // The images array is read only when num_images is positive, and the
                        // array's own length, not num_images, sizes the result; for example
                        // num_images 2 with [{img:a},{img:b}] gives {a, b}.
                        if(opinion.getNumImages() > 0) {

                            JSONArray arrayImages = opinionJson.getJSONArray("images");
                            String[] images = new String[arrayImages.length()];

                            for(int j = 0; j < arrayImages.length(); j++) {
                                JSONObject imageJson = arrayImages.getJSONObject(j);
                                images[j] = imageJson.getString("img");
                            }

                            opinion.setImagenes(images);

                        }

                        opiniones.add(opinion);

                    }

                    this.valoracionesFiltro = new ValoracionesFiltro();

                    JSONObject valoracionesJson = result.getJSONObject("valoraciones");
                    valoracionesFiltro.setPorcentajeValoracion0(valoracionesJson.getInt("porcentaje_valoracion_0"));
                    valoracionesFiltro.setPorcentajeValoracion2(valoracionesJson.getInt("porcentaje_valoracion_2"));
                    valoracionesFiltro.setPorcentajeValoracion4(valoracionesJson.getInt("porcentaje_valoracion_4"));
                    valoracionesFiltro.setPorcentajeValoracion6(valoracionesJson.getInt("porcentaje_valoracion_6"));
                    valoracionesFiltro.setPorcentajeValoracion8(valoracionesJson.getInt("porcentaje_valoracion_8"));
                    valoracionesFiltro.setPorcentajeValoracion10(valoracionesJson.getInt("porcentaje_valoracion_10"));
                    valoracionesFiltro.setValoracion0(valoracionesJson.getInt("valoracion_0"));
                    valoracionesFiltro.setValoracion2(valoracionesJson.getInt("valoracion_2"));
                    valoracionesFiltro.setValoracion4(valoracionesJson.getInt("valoracion_4"));
                    valoracionesFiltro.setValoracion6(valoracionesJson.getInt("valoracion_6"));
                    valoracionesFiltro.setValoracion8(valoracionesJson.getInt("valoracion_8"));
                    valoracionesFiltro.setValoracion10(valoracionesJson.getInt("valoracion_10"));

                    // filtro is checked first, so a filtered request replaces the list contents
                    // even if isScrolling is also set; listadoOpiniones must have been set.
                    if(this.filtro) {

                        this.opinionesAdapter = new OpinionesAdapter(this.context, opiniones);
                        this.listadoOpiniones.setAdapter(opinionesAdapter);

                    } else {

                        if(this.isScrolling) {

                            // The append is posted to the main looper's queue, so the adapter
                            // change and the loading reset run on the main thread.
                            Handler handler = new Handler(context.getMainLooper());
                            Runnable runnable = new Runnable() {

                                @Override
                                public void run() {

                                    // Appending to the caller's adapter keeps earlier pages;
                                    // context must be an OpinionesActivity, or the cast below
                                    // throws ClassCastException.
                                    opinionesAdapter.addAll(opiniones);
                                    opinionesAdapter.notifyDataSetChanged();
                                    ((OpinionesActivity) context).setLoading(false);

                                }
                            };
                            handler.post(runnable);

                        } else {

                            Intent intent = new Intent(this.context, OpinionesActivity.class);
                            // Needed to start an activity from a context that is not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if(this.opiniones != null) intent.putExtra("opiniones", opiniones);
                            if(this.id != null) intent.putExtra("id", id);
                            if(this.type != null) intent.putExtra("type", type);
                            if(this.totalOpiniones != null) intent.putExtra("totalOpiniones", totalOpiniones);
                            if(this.valoracionesFiltro != null) intent.putExtra("valoracionesFiltro", valoracionesFiltro);
                            if(this.valoracionesFiltro != null) intent.putExtra("puntuacion", puntacion);
                            if(this.filtroValoraciones != null) intent.putExtra("filtroValoraciones", filtroValoraciones);

                            // type must not be null on this path, as toLowerCase is called on it.
                            if(this.type.toLowerCase().equals("emp")) {

                                if(cliente != null) intent.putExtra("cliente", this.cliente);
                                if(nombre != null) intent.putExtra("nombre", this.nombre);
                                if(telefono != null) intent.putExtra("telefono", this.telefono);

                            }

                            ActivityOptions options = ActivityOptions.makeCustomAnimation(this.context, R.transition.zoom_in, R.transition.zoom_out);
                            // A launch rejected with IllegalArgumentException is only logged, and
                            // the parsed data is then discarded.
                            try {
                                this.context.startActivity(intent, options.toBundle());
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }

                        }
                    }


                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onBackgroundError(Exception e) {
    }

    @Override
    protected Void doInBackground(Void v) throws Exception {

        try {

            // The host comes from MainActivity.SUBDOMAIN; parameters are name/value pairs handed
            // to Functions.GetJSONInfo.
            String scriptUrl = "https://" + MainActivity.SUBDOMAIN + "/json/json-opiniones.php";

            ArrayList<String[]> params = new ArrayList<>();
            params.add(new String[]{"type", this.type});
            params.add(new String[]{"id", String.valueOf(this.id)});
            params.add(new String[]{"num_page", String.valueOf(this.numPage)});
            // filtro_valoraciones is left out entirely when no filter is set.
            if(this.filtroValoraciones != null) params.add(new String[]{"filtro_valoraciones", this.filtroValoraciones});

            this.resultJson = Functions.GetJSONInfo(scriptUrl, params);

        } catch (IOException e) {
            // resultJson is not assigned here, so onPostExecute finds nothing to show.
            e.printStackTrace();
        }

        return null;

    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Used to load further pages into an existing list; pair it with setOpinionesAdapter.
     */
    public void setScrolling(boolean scrolling) {
        isScrolling = scrolling;
    }

    public void setOpinionesAdapter(OpinionesAdapter opinionesAdapter) {
        this.opinionesAdapter = opinionesAdapter;
    }

    public void setTotalOpiniones(Integer totalOpiniones) {
        this.totalOpiniones = totalOpiniones;
    }

    public void setPuntacion(Float puntacion) {
        this.puntacion = puntacion;
    }

    /**
     * Used when the rating filter changes; pair it with setListadoOpiniones.
     */
    public void setFiltro(boolean filtro) {
        this.filtro = filtro;
    }

    public void setListadoOpiniones(ListView listadoOpiniones) {
        this.listadoOpiniones = listadoOpiniones;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setCliente(Integer cliente) {
        this.cliente = cliente;
    }
}
