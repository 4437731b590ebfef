/*
 * Loads the full detail of one offer price and opens OfertaActivity with it. Callers build the
 * task with a Precio, or with null, which becomes an empty one. They can then set the price id, an
 * opinion limit, a rating filter, a flash flag, the launch animation and a loading overlay before
 * running it. onPreExecute fades the overlay in, and doInBackground posts the request and stores
 * the reply text in resultJson. onPostExecute fills that same Precio in place, together with lists
 * of opinions, seasons and related prices, starts the activity with them as extras, and finally
 * hides the overlay. Because the Precio is filled in place, the caller's object also ends up
 * carrying the loaded data.
 */
package evraro.couk.evraro.async.oferta;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.oferta.OfertaActivity;
import evraro.couk.evraro.classes.Opinion;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.classes.Temporada;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class FichaOfertaTask extends AdvancedAsyncTask<Void, Void, Void> {

    private Context context;
    /**
     * opiniones and preciosRelacionados start as empty lists in the constructor, so their extras
     * are always attached. temporadas stays null unless the reply reports seasons, and in that
     * case its extra is left out.
     */
    private ArrayList<Opinion> opiniones;
    private ArrayList<Precio> preciosRelacionados;
    private Precio precio;
    private ArrayList<Temporada> temporadas;
    private Integer idPrecio;
    private Integer limitOpiniones;
    private Integer isFlash;
    private boolean animated;
    /**
     * The overlay is shown and hidden only when showLoading is true and pbLoading has been set.
     * rlLoadingEmpresa is then toggled without its own null check, so it must be set as well.
     */
    private boolean showLoading;
    private String filtroValoraciones;
    private String resultJson;
    private ProgressBar pbLoading;
    private RelativeLayout rlLoadingEmpresa;
    private AlphaAnimation inAnimation;
    private AlphaAnimation outAnimation;

    /**
     * A null Precio is replaced by a new one, so both the request id and the parsed data always
     * have an object to go into. The defaults are no loading overlay, ofertas_flash 0 and an
     * animated launch.
     */
    public FichaOfertaTask(Context context, Precio precio) {
        this.context = context;
        if(precio == null) {
            this.precio = new Precio();
        } else {
            this.precio = precio;
        }
        this.opiniones = new ArrayList<>();
        this.preciosRelacionados = new ArrayList<>();
        this.showLoading = false;
        this.isFlash = 0;
        this.animated = true;
    }

    private static final String TAG = "evraro.log.fichPreTask";

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The progress bar fades from alpha 0 to 1 over 150 ms, and the surrounding layout becomes
        // visible along with it.
        if (showLoading && pbLoading!=null) {
            inAnimation = new AlphaAnimation(0f, 1f);
            inAnimation.setDuration(150);
            pbLoading.setAnimation(inAnimation);

            rlLoadingEmpresa.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Void doInBackground(Void nulls) throws Exception {
        try {
            // id_precio is always sent, read from precio, which setIdPrecio also updates.
            // limit_opiniones and filtro_valoraciones are added only when they have been set, and
            // ofertas_flash is always sent. For example, a default task whose Precio has id 42
            // posts just id_precio=42 and ofertas_flash=0.
            String request = "https://"+MainActivity.SUBDOMAIN+"/json/json-oferta.php";

            /* Add post parameters */
            ArrayList<String[]> postParameters = new ArrayList<>();

            String[] keyValue = new String[2];
            keyValue[0] = "id_precio";
            keyValue[1] = String.valueOf(precio.getIdPrecio());
            postParameters.add(keyValue);

            if(limitOpiniones!=null) {
                keyValue = new String[2];
                keyValue[0] = "limit_opiniones";
                keyValue[1] = String.valueOf(limitOpiniones);
                postParameters.add(keyValue);
            }

            if(filtroValoraciones!=null) {
                keyValue = new String[2];
                keyValue[0] = "filtro_valoraciones";
                keyValue[1] = filtroValoraciones;
                postParameters.add(keyValue);
            }
            keyValue = new String[2];
            keyValue[0] = "ofertas_flash";
            keyValue[1] = String.valueOf(isFlash);
            postParameters.add(keyValue);
            resultJson = Functions.GetJSONInfo(request, postParameters);
        } catch (IOException e) {
            // An IOException leaves resultJson null. onPostExecute then still hides the overlay
            // but does not start the activity.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        Integer success;
        Integer relacionados;
        String telefono = new String();
        try {
            if(resultJson != null) {
                JSONObject jsonResponse = new JSONObject(resultJson);
                JSONObject jsonState = jsonResponse.getJSONObject("state");
                // All three state keys are read before success is checked. A reply that lacks
                // relacionados or telefono therefore throws a JSONException and opens no screen,
                // even when success is 0.
                success = jsonState.getInt("success");
                relacionados = jsonState.getInt("relacionados");
                telefono = jsonState.getString("telefono");

                // hayTemporadas is only overwritten inside the success branch. Otherwise it stays
                // 0 and no season list is built.
                Integer hayTemporadas = new Integer(0);

                // Only success 1 fills in data. For any other value the activity is still started,
                // carrying the Precio as the caller left it, the empty lists and the state's
                // telefono.
                if(success.equals(1)) {
                    JSONObject jsonResult = jsonResponse.getJSONObject("result");
                    JSONObject jsonPrecio = jsonResult.getJSONObject("datos_precio");
                    jsonPrecio = jsonPrecio.getJSONObject("precio");
                    precio.setAlojamiento(jsonPrecio.getInt("alojamiento"));
                    precio.setAlojamiento_text(jsonPrecio.getString("alojamiento_text"));
                    precio.setCantidadRecompensa(jsonPrecio.getDouble("cantidad_recompensa"));
                    precio.setDescRegion(jsonPrecio.getString("desc_provincia"));
                    precio.setDescSector(jsonPrecio.getString("desc_sector"));
                    precio.setDescripcion(jsonPrecio.getString("descripcion"));
                    precio.setDescuentoCantidad(jsonPrecio.getInt("descuento"));
                    precio.setDuracion(jsonPrecio.getString("duracion"));
                    precio.setFotoPrincipal(jsonPrecio.getString("fotoprincipal"));
                    precio.setHorario(jsonPrecio.getString("horario"));
                    precio.setIdPrecio(jsonPrecio.getInt("id_precio"));
                    // Image URLs and their captions go into two parallel arrays of the same
                    // length, so index i in each describes the same image.
                    JSONArray jsonImages = jsonPrecio.getJSONArray("images");
                    String[] imagenes = new String[jsonImages.length()];
                    String[] desc = new String[jsonImages.length()];
                    for(int i=0;i<jsonImages.length();i++) {
                        JSONObject jsonEachImage = jsonImages.getJSONObject(i);
                        imagenes[i] = jsonEachImage.getString("img");
                        desc[i] = jsonEachImage.getString("desc");
                    }
                    precio.setImagenes(imagenes);
                    precio.setImagenesDesc(desc);
                    precio.setIncluye(jsonPrecio.getString("incluye"));
                    precio.setLatitude(jsonPrecio.getDouble("latitude"));
                    precio.setLongitude(jsonPrecio.getDouble("longitude"));
                    precio.setMaxPersonas(jsonPrecio.getInt("max_personas"));
                    precio.setMinPersonas(jsonPrecio.getInt("min_personas"));
                    precio.setNumImagenes(jsonPrecio.getInt("num_fotos"));
                    precio.setNumOpiniones(jsonPrecio.getInt("num_opiniones"));
                    precio.setOferta_pd(jsonPrecio.getInt("oferta_pd"));
                    precio.setPrecio(jsonPrecio.getDouble("precio"));
                    precio.setPrecioAntes(jsonPrecio.getDouble("precio_antes"));
                    precio.setDiasUltCompra(jsonPrecio.getInt("tiempo_ult_reserva"));
                    precio.setUltimaCompra(jsonPrecio.getString("ultima_reserva"));
                    precio.setTituloPrecio(jsonPrecio.getString("titulo_pre"));
                    precio.setTransporte(jsonPrecio.getInt("transporte"));
                    precio.setTransporte_text(jsonPrecio.getString("transporte_text"));
                    precio.setUrl(jsonPrecio.getString("url"));
                    precio.setValid_pd(jsonPrecio.getInt("valid_pd"));
                    precio.setPuntuacion(jsonPrecio.getInt("valoracion"));
                    precio.setValoracion_txt(jsonPrecio.getString("valoracion_txt"));
                    precio.setDiaCaducidad(jsonPrecio.getInt("dia_cad"));
                    precio.setMesCaducidad(jsonPrecio.getInt("mes_cad"));
                    precio.setAnyoCaducidad(jsonPrecio.getInt("anyo_cad"));
                    precio.setFechaCaducidad(jsonPrecio.getString("fecha_caducidad"));
                    hayTemporadas = jsonPrecio.getInt("temporadas");
                    // Opinions are parsed only when num_opiniones from this reply is above 0, and
                    // then the "opiniones" array must be present. Otherwise the empty list from
                    // the constructor is sent, and each array element wraps its fields in an
                    // "opinion" object.
                    if(precio.getNumOpiniones()>0) {
                        opiniones = new ArrayList<>();

                        JSONArray jsonOpiniones = jsonResult.getJSONArray("opiniones");
                        for (int i = 0; i < jsonOpiniones.length(); i++) {
                            JSONObject jsonEachOpinion = jsonOpiniones.getJSONObject(i);
                            JSONObject jsonOpinion = jsonEachOpinion.getJSONObject("opinion");
                            Opinion opinion = new Opinion();
                            opinion.setAsunto(jsonOpinion.getString("asunto"));
                            opinion.setDescripcion(jsonOpinion.getString("descripcion"));
                            opinion.setFechaOpinion(jsonOpinion.getString("fecha_opinion"));
                            opinion.setFotoUsuario(jsonOpinion.getString("foto_usuario"));
                            opinion.setIdOpinion(jsonOpinion.getInt("id_opinion"));
                            opinion.setNombreUsuario(jsonOpinion.getString("nombre"));
                            opinion.setRepetiria(jsonOpinion.getInt("repetiria"));
                            opinion.setRespuesta(jsonOpinion.getString("respuesta"));
                            opinion.setValoracion(jsonOpinion.getDouble("valoracion"));
                            opinion.setValoracionTxt(jsonOpinion.getString("valoracion_txt"));

                            opiniones.add(opinion);
                        }
                    }

                    // Each season takes the parent's id_precio, which has already been overwritten
                    // from the reply above. The day and month fields arrive as strings and are
                    // parsed to ints, so "07" becomes 7.
                    if(hayTemporadas.equals(1)) {
                        temporadas = new ArrayList<>();
                        JSONArray jsonTemp = jsonResult.getJSONArray("temporadas");
                        for(int i=0;i<jsonTemp.length();i++) {
                            JSONObject jsonEachTemp = jsonTemp.getJSONObject(i);
                            JSONObject jsonTemporada = jsonEachTemp.getJSONObject("temporada");
                            Temporada temporada = new Temporada();
                            temporada.setIdTemporada(jsonTemporada.getInt("id_temporada"));
                            temporada.setIdPrecio(precio.getIdPrecio());
                            temporada.setTitulo(jsonTemporada.getString("titulo"));
                            temporada.setPrecio(jsonTemporada.getDouble("precio"));
                            temporada.setFechaIni(jsonTemporada.getString("fecha_ini"));
                            temporada.setDiaInicio(Integer.parseInt(jsonTemporada.getString("dia_ini")));
                            temporada.setMesInicio(Integer.parseInt(jsonTemporada.getString("mes_ini")));
                            temporada.setFechaFin(jsonTemporada.getString("fecha_fin"));
                            temporada.setDiaFin(Integer.parseInt(jsonTemporada.getString("dia_fin")));
                            temporada.setMesFin(Integer.parseInt(jsonTemporada.getString("mes_fin")));
                            temporada.setIdDescuento(jsonTemporada.getInt("id_descuento"));
                            temporada.setMinPersonas(jsonTemporada.getInt("min_personas"));
                            temporada.setMaxPersonas(jsonTemporada.getInt("max_personas"));
                            temporada.setPrecioPd(jsonTemporada.getDouble("precio_pd"));
                            temporada.setPrecioTemp(jsonTemporada.getDouble("precio_temp"));

                            temporadas.add(temporada);
                        }
                    }

                    // relacionados comes from the state object, not from the price. Related prices
                    // are lighter Precio objects that carry only listing-level fields and image
                    // URLs, without captions.
                    if(relacionados > 0) {
                        JSONArray jsonPreciosRelacionados = jsonResult.getJSONArray("precios_relacionados");
                        for(int i=0;i<jsonPreciosRelacionados.length();i++) {
                            JSONObject jsonEachPrecio = jsonPreciosRelacionados.getJSONObject(i).getJSONObject("precio_rel");
                            Precio precioRel = new Precio();
                            precioRel.setIdPrecio(jsonEachPrecio.getInt("id_precio"));
                            precioRel.setFotoPrincipal(jsonEachPrecio.getString("fotoprincipal"));
                            precioRel.setDiasUltCompra(jsonEachPrecio.getInt("tiempo_ult_reserva"));
                            precioRel.setUltimaCompra(jsonEachPrecio.getString("ultima_reserva"));
                            precioRel.setPrecio(jsonEachPrecio.getDouble("precio"));
                            precioRel.setPrecioAntes(jsonEachPrecio.getDouble("precio_antes"));
                            precioRel.setTituloPrecio(jsonEachPrecio.getString("titulo_pre"));
                            precioRel.setDescSector(jsonEachPrecio.getString("desc_sector"));
                            precioRel.setDescRegion(jsonEachPrecio.getString("desc_provincia"));
                            precioRel.setOferta_pd(jsonEachPrecio.getInt("oferta_pd"));
                            precioRel.setValid_pd(jsonEachPrecio.getInt("valid_pd"));
                            precioRel.setNumImagenes(jsonEachPrecio.getInt("num_fotos"));
                            precioRel.setDescuentoCantidad(jsonEachPrecio.getInt("descuento"));
                            precioRel.setPuntuacion(jsonEachPrecio.getInt("valoracion"));
                            precioRel.setNumOpiniones(jsonEachPrecio.getInt("num_opiniones"));
                            precioRel.setPersonaTxt(jsonEachPrecio.getString("text_persona"));
                            JSONArray jsonImagenesRel = jsonEachPrecio.getJSONArray("images");
                            String[] arrImagenes = new String[jsonImagenesRel.length()];
                            // The inner loop uses j so that it does not clash with the outer index
                            // i.
                            for(int j=0;j<jsonImagenesRel.length();j++) {
                                arrImagenes[j] = jsonImagenesRel.getJSONObject(j).getString("img");
                            }
                            precioRel.setImagenes(arrImagenes);
                            precioRel.setValoracion_txt(jsonEachPrecio.getString("valoracion_txt"));
                            preciosRelacionados.add(precioRel);
                        }
                    }
                }

            }
            // The intent is built whether or not success was 1, but only when parsing threw
            // nothing. precio, opiniones, preciosRelacionados and telefono are non-null here, so
            // only the temporadas extra can be missing.
            Intent i = new Intent(context, OfertaActivity.class);
            if(precio!=null) i.putExtra("precio", precio);
            if(opiniones!=null) i.putExtra("opiniones", opiniones);
            if(preciosRelacionados!=null) i.putExtra("preciosRelacionados", preciosRelacionados);
            if(temporadas!=null) i.putExtra("temporadas", temporadas);
            if(telefono!=null) i.putExtra("telefono", telefono);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                if (resultJson == null) {
                    // No data was received, so the offer screen is not opened
                } else if(isAnimated()) {
                    // On API 21 and later the platform ActivityOptions is used, and older versions
                    // go through the compat classes. In both paths up_out is passed as the
                    // entering animation and up_in as the exiting one.
                    if (Build.VERSION.SDK_INT >= 21) {
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(context,
                                R.transition.up_out, R.transition.up_in);
                        // If the options produce no bundle, the activity is started plainly rather
                        // than with a null bundle.
                        if(options.toBundle()==null) {
                            context.startActivity(i);
                        } else {
                            ContextCompat.startActivity(context, i, options.toBundle());
                        }
                    } else {
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(context,
                                R.transition.up_out, R.transition.up_in);
                        ActivityCompat.startActivity(context, i, options.toBundle());
                    }
                } else {
                    // When setAnimated(false) has been called, the activity starts without a
                    // custom transition.
                    context.startActivity(i);
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from starting the activity is only printed, and the
                // overlay below is still hidden.
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after both catch blocks, so the overlay disappears even when parsing threw or
        // no reply arrived. The 150 ms fade from alpha 1 to 0 mirrors the fade-in in onPreExecute.
        if (showLoading && pbLoading!=null) {
            outAnimation = new AlphaAnimation(1.0f, 0.0f);
            outAnimation.setDuration(150);
            pbLoading.setAnimation(outAnimation);

            pbLoading.setVisibility(View.GONE);
            rlLoadingEmpresa.setVisibility(View.GONE);
        }
    }

    public void setLimitOpiniones(Integer limitOpiniones) {
        this.limitOpiniones = limitOpiniones;
    }

    public void setFiltroValoraciones(String filtroValoraciones) {
        this.filtroValoraciones = filtroValoraciones;
    }

    public void setPbLoading(ProgressBar pbLoading) {
        this.pbLoading = pbLoading;
    }

    public void setRlLoadingEmpresa(RelativeLayout rlLoadingEmpresa) {
        this.rlLoadingEmpresa = rlLoadingEmpresa;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /**
     * The id is also written into the Precio, which is what doInBackground reads. Call this before
     * running the task for it to affect the request.
     */
    public void setIdPrecio(Integer idPrecio) {
        this.idPrecio = idPrecio;
        this.precio.setIdPrecio(idPrecio);
    }

    public void setIsFlash(Integer isFlash) {
        // The value is sent as ofertas_flash exactly as stored, so a null here goes out as "null".
        this.isFlash = isFlash;
    }

    /**
     * onPostExecute checks this to choose between a custom slide transition and a plain start.
     */
    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }
}
