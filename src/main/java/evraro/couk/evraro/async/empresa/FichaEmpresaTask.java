/*
 * Loads a company's full detail record from the server and opens EmpresaActivity with it.
 * doInBackground sends the company id, plus the opinion limit and rating filter when set, and
 * keeps the raw reply in resultJson. onPostExecute parses "state" and "result" into the shared
 * Empresa and into separate lists of opinions, sold offers, company prices and awards, then packs
 * them all into intent extras. The activity opens with or without a custom transition, or not at
 * all when no reply arrived. When showLoading is on, a progress bar and overlay fade in before the
 * request and are hidden after it. Setters must be called before the task runs.
 */
package evraro.couk.evraro.async.empresa;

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
import evraro.couk.evraro.activities.empresa.EmpresaActivity;
import evraro.couk.evraro.classes.Award;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.classes.Opinion;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.classes.ValoracionesFiltro;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class FichaEmpresaTask extends AdvancedAsyncTask<Void, Void, Void> {

    private static final String TAG = "evraro.log.fichEmpTask";
    private Context context;
    private String resultJson;

    private AlphaAnimation inAnimation, outAnimation;
    private ProgressBar pbLoading;
    private RelativeLayout rlLoadingEmpresa;
    /**
     * When true, pbLoading and rlLoadingEmpresa must be set, since both the pre and post steps use
     * them without null checks.
     */
    private boolean showLoading;
    /**
     * Defaults to true, so the activity opens with the custom transition unless it is turned off.
     */
    private boolean animated;

    private Empresa empresa;
    /**
     * Optional request parameters; each is sent only when non-null.
     */
    private Integer limitOpiniones;
    private String filtroValoraciones;

    /**
     * Stays null unless the company has at least one opinion, so the activity then gets no
     * "valoracionesFiltro" extra.
     */
    private ValoracionesFiltro valoracionesFiltro;
    /**
     * These lists are created in the constructor and only appended to or replaced, so they are
     * never null when the intent is built.
     */
    private ArrayList<Opinion> opiniones;
    private ArrayList<Precio> ofertasVendidas, preciosEmpresa;
    private ArrayList<Award> awards;

    /**
     * Kept in step with empresa's id by setIdEmpresa; the request reads the id from empresa
     * itself.
     */
    private Integer idEmpresa;

    public FichaEmpresaTask(Context context, Empresa empresa) {
        this.context = context;

        // A null company is replaced with a blank one so that setIdEmpresa, doInBackground and the
        // parser can use empresa without null checks.
        if (empresa == null) {
            this.empresa = new Empresa();
        } else {
            this.empresa = empresa;
        }

        this.opiniones = new ArrayList<>();
        this.ofertasVendidas = new ArrayList<>();
        this.preciosEmpresa = new ArrayList<>();
        this.awards = new ArrayList<>();
        showLoading = false;
        animated = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (showLoading) {
            // Fades the progress bar from transparent to opaque over 150 ms while the overlay is
            // shown.
            inAnimation = new AlphaAnimation(0f,1f);
            inAnimation.setDuration(150);
            pbLoading.setAnimation(inAnimation);
            rlLoadingEmpresa.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);

        JSONObject jsonObject = null;

        boolean hasOfertasVendidas = false;

        try {

            // Null when the request threw IOException; parsing is then skipped and, further down,
            // the activity is not opened.
            if (resultJson != null) {
                jsonObject = new JSONObject(resultJson);

                // Every getX call below throws JSONException when its key is missing. That jumps
                // to the outer catch, which skips both the rest of the parse and the activity
                // launch.
                final JSONObject jsonStateObject = jsonObject.getJSONObject("state");

                // These are flags, and the matching section is parsed only when its value is 1.
                final Integer success = jsonStateObject.getInt("success");
                // This local Integer shadows the awards list field inside this block, so the list
                // must be reached as this.awards.
                final Integer awards = jsonStateObject.getInt("awards");
                final Integer precios = jsonStateObject.getInt("precios");

                if (success == 1) {

                    final JSONObject jsonResultObject = jsonObject.getJSONObject("result");

                    // "datos_empresa" holds the company object and, next to it, the opinion, price
                    // and award arrays.
                    final JSONObject jsonPlanObject = jsonResultObject.getJSONObject("datos_empresa");

                    final JSONObject jsonEmpresaObject = jsonPlanObject.getJSONObject("empresa");

                    // The Empresa passed to the constructor is filled in place, so the caller's
                    // object sees these values too.
                    empresa.setCliente(jsonEmpresaObject.getInt("cliente"));
                    empresa.setDescPoblacion(jsonEmpresaObject.getString("desc_poblacion"));
                    empresa.setDescProvincia(jsonEmpresaObject.getString("desc_region"));
                    empresa.setDescripcion(jsonEmpresaObject.getString("descripcion"));
                    empresa.setFotoPrincipal(jsonEmpresaObject.getString("foto_principal"));
                    empresa.setIdEmpresa(jsonEmpresaObject.getInt("id_empresa"));
                    empresa.setIdMadre(jsonEmpresaObject.getInt("id_madre"));
                    empresa.setIdPoblacion(jsonEmpresaObject.getInt("id_poblacion"));
                    empresa.setIdProvincia(jsonEmpresaObject.getInt("id_provincia"));

                    final JSONArray jsonImagesArray = jsonEmpresaObject.getJSONArray("images");
                    // Parallel arrays: imagenes[i] and imagenesDesc[i] come from the same JSON
                    // entry.
                    String[] imagenes = new String[jsonImagesArray.length()];
                    String[] imagenesDesc = new String[jsonImagesArray.length()];
                    JSONObject jsonImageAux;
                    for (int i = 0; i < jsonImagesArray.length(); i++) {
                        jsonImageAux = jsonImagesArray.getJSONObject(i);
                        imagenes[i] = jsonImageAux.getString("img");
                        imagenesDesc[i] = jsonImageAux.getString("desc");
                    }

                    empresa.setImagenes(imagenes);
                    empresa.setImagenesDesc(imagenesDesc);

                    empresa.setLatitude(jsonEmpresaObject.getDouble("latitude"));
                    empresa.setLongitude(jsonEmpresaObject.getDouble("longitude"));
                    empresa.setNumOpiniones(jsonEmpresaObject.getInt("nopiniones"));
                    empresa.setNumVentas(jsonEmpresaObject.getInt("n_ventas_est"));
                    empresa.setNombre(jsonEmpresaObject.getString("nombre"));
                    empresa.setPrecioActividad(jsonEmpresaObject.getInt("precio_actividad"));
                    empresa.setValoracion(jsonEmpresaObject.getInt("puntos_est"));
                    empresa.setTextoValoracion(jsonEmpresaObject.getString("valoracion_txt"));
                    empresa.setTipoCuenta(jsonEmpresaObject.getInt("tipo_cuenta"));
                    empresa.setTurismoActivo(jsonEmpresaObject.getInt("turismo_activo"));
                    empresa.setTopSectorProvincia(jsonEmpresaObject.getInt("top_sector_provincia"));
                    empresa.setNumImagenes(jsonEmpresaObject.getInt("num_fotos"));
                    empresa.setTelefono(jsonEmpresaObject.getString("telefono"));
                    empresa.setUrl(jsonEmpresaObject.getString("url"));
                    // Kept as a local flag rather than on empresa; it is passed to the activity as
                    // its own extra.
                    hasOfertasVendidas = jsonEmpresaObject.getBoolean("hasOfertasVendidas");
                    empresa.setHasVideo(jsonEmpresaObject.getBoolean("hasvideo"));

                    // "num_videos" and "videos" are read only when "hasvideo" is true; otherwise
                    // the video fields of empresa are left untouched.
                    if (empresa.isHasVideo()) {
                        empresa.setNumVideos(jsonEmpresaObject.getInt("num_videos"));
                        final JSONArray jsonVideoArray = jsonEmpresaObject.getJSONArray("videos");
                        JSONObject jsonVideoAux;
                        String[] videos = new String[jsonVideoArray.length()];
                        for (int i = 0; i < jsonVideoArray.length(); i++) {
                            jsonVideoAux = jsonVideoArray.getJSONObject(i);
                            videos[i] = jsonVideoAux.getString("video");
                        }

                        empresa.setVideos(videos);
                    }

                    empresa.setDescripcion(jsonEmpresaObject.getString("descripcion"));
                    empresa.setComoLlegar(jsonEmpresaObject.getString("como_llegar"));
                    empresa.setNumPrecios(jsonEmpresaObject.getInt("n_precios_est"));

                    // The rating breakdown and opinion list are read only when "nopiniones" is
                    // above zero. Otherwise opiniones stays the empty list from the constructor.
                    if (empresa.getNumOpiniones() > 0) {
                        valoracionesFiltro = new ValoracionesFiltro();
                        final JSONObject jsonValoracionesObject = jsonEmpresaObject.getJSONObject("valoraciones");
                        // One percentage and one count for each rating bucket 0, 2, 4, 6, 8 and
                        // 10.
                        valoracionesFiltro.setPorcentajeValoracion0(jsonValoracionesObject.getInt("porcentaje_valoracion_0"));
                        valoracionesFiltro.setPorcentajeValoracion2(jsonValoracionesObject.getInt("porcentaje_valoracion_2"));
                        valoracionesFiltro.setPorcentajeValoracion4(jsonValoracionesObject.getInt("porcentaje_valoracion_4"));
                        valoracionesFiltro.setPorcentajeValoracion6(jsonValoracionesObject.getInt("porcentaje_valoracion_6"));
                        valoracionesFiltro.setPorcentajeValoracion8(jsonValoracionesObject.getInt("porcentaje_valoracion_8"));
                        valoracionesFiltro.setPorcentajeValoracion10(jsonValoracionesObject.getInt("porcentaje_valoracion_10"));
                        valoracionesFiltro.setValoracion0(jsonValoracionesObject.getInt("valoracion_0"));
                        valoracionesFiltro.setValoracion2(jsonValoracionesObject.getInt("valoracion_2"));
                        valoracionesFiltro.setValoracion4(jsonValoracionesObject.getInt("valoracion_4"));
                        valoracionesFiltro.setValoracion6(jsonValoracionesObject.getInt("valoracion_6"));
                        valoracionesFiltro.setValoracion8(jsonValoracionesObject.getInt("valoracion_8"));
                        valoracionesFiltro.setValoracion10(jsonValoracionesObject.getInt("valoracion_10"));

                        // A fresh list; the opinions array sits under "datos_empresa", beside the
                        // company object.
                        opiniones = new ArrayList<Opinion>();
                        final JSONArray jsonOpinionArray = jsonPlanObject.getJSONArray("opiniones");
                        JSONObject jsonOpinionObjectAux;
                        JSONObject jsonOpinionAux;
                        final int OPINIONES_LENGTH = jsonOpinionArray.length();
                        for (int i = 0; i < OPINIONES_LENGTH; i++) {
                            Opinion opinion = new Opinion();
                            jsonOpinionObjectAux = jsonOpinionArray.getJSONObject(i);
                            jsonOpinionAux = jsonOpinionObjectAux.getJSONObject("opinion");
                            opinion.setAsunto(jsonOpinionAux.getString("asunto"));
                            opinion.setDescripcion(jsonOpinionAux.getString("descripcion"));
                            opinion.setFechaOpinion(jsonOpinionAux.getString("fecha_opinion"));
                            opinion.setFotoUsuario(jsonOpinionAux.getString("foto_usuario"));
                            opinion.setIdOpinion(jsonOpinionAux.getInt("id_opinion"));
                            opinion.setNombreUsuario(jsonOpinionAux.getString("nombre"));
                            opinion.setRepetiria(jsonOpinionAux.getInt("repetiria"));
                            opinion.setRespuesta(jsonOpinionAux.getString("respuesta"));
                            opinion.setValoracion(jsonOpinionAux.getDouble("valoracion"));
                            opinion.setValoracionTxt(jsonOpinionAux.getString("valoracion_txt"));
                            opinion.setNumImages(jsonOpinionAux.getInt("num_images"));
                            // The image array is sized from the JSON array, not from num_images;
                            // for example, num_images 3 with two entries yields two images.
                            if (opinion.getNumImages() > 0) {
                                final JSONArray jsonImagesArrayOpinion = jsonOpinionAux.getJSONArray("images");
                                JSONObject jsonObjectImages;
                                String[] images = new String[jsonImagesArrayOpinion.length()];
                                for (int j = 0; j < images.length; j++) {
                                    jsonObjectImages = jsonImagesArrayOpinion.getJSONObject(j);
                                    images [j] = jsonObjectImages.getString("img");
                                }

                                opinion.setImagenes(images);
                            }

                            opiniones.add(opinion);
                        }
                    }

                    // Each sold offer is wrapped in a "precio" object and carries fewer fields
                    // than the company prices parsed below.
                    if (hasOfertasVendidas) {
                        final JSONArray jsonPreciosVendidosArray = jsonPlanObject.getJSONArray("precios_vendidos");
                        JSONObject jsonObjectAuxPrecioVendido;
                        JSONObject jsonObjectPrecio;
                        for (int i = 0; i < jsonPreciosVendidosArray.length(); i++) {
                            jsonObjectAuxPrecioVendido = jsonPreciosVendidosArray.getJSONObject(i);
                            jsonObjectPrecio = jsonObjectAuxPrecioVendido.getJSONObject("precio");
                            Precio precio = new Precio();
                            precio.setIdPrecio(jsonObjectPrecio.getInt("id_precio"));
                            precio.setFotoPrincipal(jsonObjectPrecio.getString("fotoprincipal"));
                            precio.setDiasUltCompra(jsonObjectPrecio.getInt("tiempo_ult_reserva"));
                            precio.setPrecio(jsonObjectPrecio.getDouble("precio"));
                            precio.setPrecioAntes(jsonObjectPrecio.getDouble("precio_antes"));
                            precio.setTituloPrecio(jsonObjectPrecio.getString("titulo_pre"));
                            ofertasVendidas.add(precio);
                        }
                    }

                    // precios is an Integer, so equals(1) compares against the boxed value 1.
                    if (precios.equals(1)) {
                        final JSONArray jsonPreciosArray = jsonPlanObject.getJSONArray("precios");
                        JSONObject jsonObjectAuxPrecio;
                        JSONObject jsonObjectPrecio;
                        for (int i = 0; i < jsonPreciosArray.length(); i++) {
                            jsonObjectAuxPrecio = jsonPreciosArray.getJSONObject(i);
                            jsonObjectPrecio = jsonObjectAuxPrecio.getJSONObject("precio");
                            Precio precio = new Precio();
                            precio.setIdPrecio(jsonObjectPrecio.getInt("id_precio"));
                            precio.setFotoPrincipal(jsonObjectPrecio.getString("fotoprincipal"));
                            precio.setDiasUltCompra(jsonObjectPrecio.getInt("tiempo_ult_reserva"));
                            precio.setPrecio(jsonObjectPrecio.getDouble("precio"));
                            precio.setPrecioAntes(jsonObjectPrecio.getDouble("precio_antes"));
                            precio.setTituloPrecio(jsonObjectPrecio.getString("titulo_pre"));
                            precio.setDescSector(jsonObjectPrecio.getString("desc_sector"));
                            precio.setDescRegion(jsonObjectPrecio.getString("desc_provincia"));
                            precio.setOferta_pd(jsonObjectPrecio.getInt("oferta_pd"));
                            precio.setValid_pd(jsonObjectPrecio.getInt("valid_pd"));
                            precio.setNumImagenes(jsonObjectPrecio.getInt("num_fotos"));
                            precio.setDescuentoCantidad(jsonObjectPrecio.getInt("descuento"));
                            precio.setPuntuacion(jsonObjectPrecio.getInt("valoracion"));
                            precio.setNumOpiniones(jsonObjectPrecio.getInt("num_opiniones"));
                            // Each price carries its own image list, read the same way as the
                            // company images above.
                            final JSONArray jsonImagesArray2 = jsonObjectPrecio.getJSONArray("images");
                            String[] imagenes2 = new String[jsonImagesArray2.length()];
                            String[] imagenesDesc2 = new String[jsonImagesArray2.length()];
                            JSONObject jsonImageAux2;
                            for (int j = 0; j < jsonImagesArray2.length(); j++) {
                                jsonImageAux2 = jsonImagesArray2.getJSONObject(j);
                                imagenes2[j] = jsonImageAux2.getString("img");
                                imagenesDesc2[j] = jsonImageAux2.getString("desc");
                            }

                            precio.setImagenes(imagenes2);
                            precio.setValoracion_txt(jsonObjectPrecio.getString("valoracion_txt"));
                            preciosEmpresa.add(precio);
                        }
                    }

                    // This reads the local flag from "state", not the awards list field.
                    if (awards.equals(1)) {
                        final JSONArray jsonAwardsArray = jsonPlanObject.getJSONArray("awards");
                        JSONObject jsonObjectAuxAward;
                        JSONObject jsonObjectAward;

                        for (int i = 0; i < jsonAwardsArray.length(); i++) {
                            jsonObjectAuxAward = jsonAwardsArray.getJSONObject(i);
                            jsonObjectAward = jsonObjectAuxAward.getJSONObject("award");
                            Award award = new Award();
                            award.setAno(jsonObjectAward.getInt("ano"));
                            award.setBronce(jsonObjectAward.getInt("bronce"));
                            award.setDescRegion(jsonObjectAward.getString("desc_region"));
                            award.setDescSector(jsonObjectAward.getString("desc_sector"));
                            award.setIdAward(jsonObjectAward.getInt("id_award"));
                            award.setIdProvincia(jsonObjectAward.getInt("id_provincia"));
                            award.setIdSector(jsonObjectAward.getInt("id_sector"));
                            award.setOro(jsonObjectAward.getInt("oro"));
                            award.setPlata(jsonObjectAward.getInt("plata"));
                            // this. is required because the local Integer awards shadows the list
                            // field here.
                            this.awards.add(award);
                        }
                    }
                }
            }

            // The intent is built even when parsing was skipped. FLAG_ACTIVITY_NEW_TASK lets a
            // non-Activity context start the activity.
            Intent intent = new Intent(context, EmpresaActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // empresa and the three lists are never null here because of the constructor, so their
            // extras are always added. valoracionesFiltro is the only one that may be left out.
            if (empresa != null) {
                intent.putExtra("empresa", empresa);
            }

            if (opiniones != null) {
                intent.putExtra("opiniones", opiniones);
            }

            if (ofertasVendidas != null) {
                intent.putExtra("preciosVendidos", ofertasVendidas);
            }

            if (preciosEmpresa != null) {
                intent.putExtra("preciosEmpresa", preciosEmpresa);
            }

            if (valoracionesFiltro != null) {
                intent.putExtra("valoracionesFiltro", valoracionesFiltro);
            }

            // The local Integer is out of scope here, so this tests the awards list field.
            if (awards != null) {
                intent.putExtra("awards", awards);
            }

            // Always sent; it is false when the reply was missing or its company block was not
            // reached.
            intent.putExtra("hasOfertasVendidas", hasOfertasVendidas);

            try {
                if (resultJson == null) {
                    // No data was received, so the company screen is not opened
                } else if (isAnimated()) {
                    // From Lollipop on, the platform ActivityOptions carries the custom
                    // transition. A null bundle falls back to a plain start.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.down_out, R.transition.down_in);
                        if (options.toBundle() == null) {
                            context.startActivity(intent);
                        } else {
                            ContextCompat.startActivity(context, intent, options.toBundle());
                        }
                    } else {
                        // Older devices get the same transition through the compat helpers.
                        ActivityOptionsCompat optionsCompat =  ActivityOptionsCompat.makeCustomAnimation(context, R.transition.down_out, R.transition.down_in);
                        ActivityCompat.startActivity(context, intent, optionsCompat.toBundle());
                    }
                } else {
                    context.startActivity(intent);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs whether or not parsing and the launch succeeded, fading the bar out over 150 ms
        // before hiding both views.
        if (showLoading) {
            outAnimation = new AlphaAnimation(1f,0f);
            outAnimation.setDuration(150);
            pbLoading.setAnimation(outAnimation);
            pbLoading.setVisibility(View.GONE);
            rlLoadingEmpresa.setVisibility(View.GONE);
        }
    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {

        try {
            // For example, limit 5 with no filter sends two parameters: id_empresa and
            // limit_opiniones=5.
            final String URL = "https://" + MainActivity.SUBDOMAIN + "/json/json-empresa.php";
            final ArrayList<String[]> params = new ArrayList<>();
            params.add(new String[]{"id_empresa",String.valueOf(empresa.getIdEmpresa())});
            if (limitOpiniones != null) {
                params.add(new String[]{"limit_opiniones",String.valueOf(limitOpiniones)});
            }

            if (filtroValoraciones != null) {
                params.add(new String[]{"filtro_valoraciones",filtroValoraciones});
            }

            // Left null when IOException is thrown, which onPostExecute treats as "no data".
            resultJson = Functions.GetJSONInfo(URL,params);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }


    /**
     * Read in doInBackground, so it must be set before the task runs.
     */
    public void setLimitOpiniones(Integer limitOpiniones) {
        this.limitOpiniones = limitOpiniones;
    }

    public void setFiltroValoraciones(String filtroValoraciones) {
        this.filtroValoraciones = filtroValoraciones;
    }

    /**
     * Required, along with rlLoadingEmpresa, whenever showLoading is true.
     */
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
     * Also writes the id into empresa, which is where doInBackground reads it from.
     */
    public void setIdEmpresa(Integer idEmpresa) {
        this.idEmpresa = idEmpresa;
        empresa.setIdEmpresa(idEmpresa);
    }

    public boolean isAnimated() {
        return animated;
    }

    /**
     * With false, the activity opens through a plain startActivity with no custom transition.
     */
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }
}
