/*
 * Downloads the home page data for the current user and scroll position, parses it into four lists
 * plus three box numbers, and swaps a newly built IndexFragment holding them into the fragment
 * container. doInBackground builds the request from the cookies and scroll and keeps the raw reply
 * in resultJson. onPostExecute then parses that reply and runs the fragment transaction.
 * setWrActivity must have been called before then, because the transaction runs on that activity's
 * support fragment manager. setScroll and setFragmentManager only change the scroll value sent and
 * the manager handed on to the new fragment.
 */
package evraro.couk.evraro.async.index;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.fragmentN.IndexFragment;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

/**
 * Esta clase nos sirve para llamar al JSON de los precios de index
 */
public class IndexTask extends AdvancedAsyncTask<Void, Void, Void> {

    //Para trazas logs
    private static final String TAG = "evraro.log.IndexTask";

    //Posición del scroll que se manda al servidor
    private Integer scroll;

    //Array de últimas opiniones
    private ArrayList<Precio> ultimasOpiniones;
    //Array de más vendidas
    private ArrayList<Precio> masVendidos;
    //Array de ofertas lastminute
    private ArrayList<Precio> ofertasLastminute;
    //Array de empresas destacadas
    private ArrayList<Empresa> empresasDestacadas;

    //String JSON sin tratar
    private String resultJson;

    //Elementos para poder cambiar de fragment
    private Context context;
    /**
     * Not used to run the transaction; it is only passed to the new IndexFragment through its
     * setFragmentManager.
     */
    private FragmentManager fragmentManager;
    /**
     * Replaced by a new instance each time onPostExecute reaches the transaction.
     */
    private IndexFragment indexFragment;

    //WeakReference para coger una referencia al activity actual
    private static WeakReference<MainActivity> wrActivity;


    /**
     * Constructor
     * @param context : contexto de la app
     */
    public IndexTask(Context context){
        this.context = context;
        // Default used when setScroll is not called, so the request carries scroll=0.
        this.scroll = 0;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void result){
        super.onPostExecute(result);

        //Instanciamos los array de los diferentes tipos de precios a cargar
        this.ultimasOpiniones = new ArrayList<Precio>();
        // The lists are recreated before parsing. A section whose state flag is not 1 therefore
        // reaches the fragment as an empty list rather than null.
        this.masVendidos = new ArrayList<Precio>();
        this.empresasDestacadas = new ArrayList<Empresa>();
        this.ofertasLastminute = new ArrayList<Precio>();

        try{
            //Revisamos en primer lugar que no haya problemas con el servidor
            if(resultJson != null) {

                //Creamos la JSON y definimos las funciones leidas de la JSON
                JSONObject json = new JSONObject(resultJson);
                // Each flag decides whether its array is read. E.g. state
                // {"mas_vendidas":1,"ultimas_opiniones":0,"empresas_recomendadas":0,"precios_lastminute":1}
                // fills masVendidos and ofertasLastminute and leaves the other two empty. A
                // missing flag throws JSONException, which skips the whole update.
                JSONObject jsonSt = json.getJSONObject("state");
                Integer masVendidosF = jsonSt.getInt("mas_vendidas");
                Integer ultimasOpsF = jsonSt.getInt("ultimas_opiniones");
                Integer empresasF = jsonSt.getInt("empresas_recomendadas");
                Integer ofertasF = jsonSt.getInt("precios_lastminute");


                //Tratamos los diferentes tipos de precios que hayamos dicho a JSON que lea
                //Tratamos los más vendidos
                if(masVendidosF == 1){
                    // Each entry wraps its fields in a "precio" object. Any missing key aborts the
                    // entire parse, not just this entry, because the only catch surrounds the
                    // whole body, and no fragment is shown.
                    JSONArray masvendidosLista = json.getJSONArray("mas_vendidas");
                    for(int i=0; i<masvendidosLista.length(); i++){
                        JSONObject jObj = masvendidosLista.getJSONObject(i);
                        JSONObject datosPrecio = jObj.getJSONObject("precio");

                        Precio precio = new Precio();
                        precio.setIdPrecio(datosPrecio.getInt("id_precio"));
                        precio.setFotoPrincipal(datosPrecio.getString("fotoprincipal"));
                        precio.setDiasUltCompra(datosPrecio.getInt("tiempo_ult_reserva"));
                        precio.setPrecio(datosPrecio.getDouble("precio"));
                        precio.setPrecioAntes(datosPrecio.getDouble("precio_antes"));
                        precio.setTituloPrecio(datosPrecio.getString("titulo_pre"));
                        precio.setDescSector(datosPrecio.getString("desc_sector"));
                        precio.setDescRegion(datosPrecio.getString("desc_provincia"));
                        precio.setOferta_pd(datosPrecio.getInt("oferta_pd"));
                        precio.setValid_pd(datosPrecio.getInt("valid_pd"));
                        precio.setNumImagenes(datosPrecio.getInt("num_fotos"));
                        precio.setDescuentoCantidad(datosPrecio.getInt("descuento"));
                        precio.setPuntuacion(datosPrecio.getInt("valoracion"));
                        precio.setNumOpiniones(datosPrecio.getInt("num_opiniones"));
                        precio.setPersonaTxt(datosPrecio.getString("text_persona"));

                        // Image URLs are copied in array order; e.g. images
                        // [{"img":"a","desc":"x"},{"img":"b","desc":"y"}] gives imagenes
                        // {"a","b"}. Every element needs both img and desc, or JSONException ends
                        // the parse.
                        JSONArray sImages = datosPrecio.getJSONArray("images");
                        String[] imagenes = new String[sImages.length()];
                        String[] descImags = new String[sImages.length()];
                        for(int b=0; b<sImages.length(); b++){
                            JSONObject jsonimg = sImages.getJSONObject(b);
                            imagenes[b] = jsonimg.getString("img");
                            descImags[b] = jsonimg.getString("desc");
                        }
                        precio.setImagenes(imagenes);
                        precio.setValoracion_txt(datosPrecio.getString("valoracion_txt"));
                        // Entries are appended in the order the server lists them, and the
                        // fragment receives them in that order.
                        this.masVendidos.add(precio);
                    }
                }

                // Últimas opiniones
                if(ultimasOpsF == 1){
                    // Opinion entries also read avatar and opinion, but they read no images and no
                    // num_fotos, unlike the other two Precio lists.
                    JSONArray ultimasOpinionesLista = json.getJSONArray("ultimas_opiniones");
                    for(int i=0; i<ultimasOpinionesLista.length(); i++){
                        JSONObject jObj = ultimasOpinionesLista.getJSONObject(i);
                        JSONObject datosPrecio = jObj.getJSONObject("precio");

                        Precio precio = new Precio();
                        precio.setIdPrecio(datosPrecio.getInt("id_precio"));
                        precio.setFotoPrincipal(datosPrecio.getString("fotoprincipal"));
                        precio.setDiasUltCompra(datosPrecio.getInt("tiempo_ult_reserva"));
                        precio.setPrecio(datosPrecio.getDouble("precio"));
                        precio.setPrecioAntes(datosPrecio.getDouble("precio_antes"));
                        precio.setTituloPrecio(datosPrecio.getString("titulo_pre"));
                        precio.setDescSector(datosPrecio.getString("desc_sector"));
                        precio.setDescRegion(datosPrecio.getString("desc_provincia"));
                        precio.setOferta_pd(datosPrecio.getInt("oferta_pd"));
                        precio.setValid_pd(datosPrecio.getInt("valid_pd"));
                        precio.setDescuentoCantidad(datosPrecio.getInt("descuento"));
                        precio.setPuntuacion(datosPrecio.getInt("valoracion"));
                        precio.setNumOpiniones(datosPrecio.getInt("num_opiniones"));
                        precio.setValoracion_txt(datosPrecio.getString("valoracion_txt"));
                        precio.setAvatar(datosPrecio.getString("avatar"));
                        precio.setOpinion(datosPrecio.getString("opinion"));
                        precio.setPersonaTxt(datosPrecio.getString("text_persona"));
                        this.ultimasOpiniones.add(precio);
                    }
                }

                // Empresas recomendadas
                if(empresasF == 1){
                    // Each entry carries an "empresa" object, which fills an Empresa rather than a
                    // Precio.
                    JSONArray masEmpresasRecomendadas = json.getJSONArray("empresas_recomendadas");
                    for(int i=0; i< masEmpresasRecomendadas.length(); i++){
                        JSONObject jObj = masEmpresasRecomendadas.getJSONObject(i);
                        JSONObject datosEmpresa = jObj.getJSONObject("empresa");

                        Empresa empresa = new Empresa();
                        empresa.setDescGrupo(datosEmpresa.getString("desc_grupo"));
                        empresa.setDescPoblacion(datosEmpresa.getString("desc_poblacion"));
                        empresa.setDescSector(datosEmpresa.getString("desc_sector"));
                        empresa.setEmpMadre(datosEmpresa.getInt("emp_madre"));
                        empresa.setFotoPrincipal(datosEmpresa.getString("foto_principal"));
                        empresa.setIdEmpresa(datosEmpresa.getInt("id_empresa"));
                        empresa.setNombre(datosEmpresa.getString("nombre"));
                        empresa.setNumImagenes(datosEmpresa.getInt("num_fotos"));
                        this.empresasDestacadas.add(empresa);
                    }
                }

                //Últimas ofertas lastminute
                if(ofertasF == 1){
                    // The flag is read from state as precios_lastminute, while the array itself is
                    // read under the key ofertas_lastminute.
                    JSONArray ofertasLastminuteArray = json.getJSONArray("ofertas_lastminute");
                    for(int i=0; i< ofertasLastminuteArray.length(); i++){
                        JSONObject jObj = ofertasLastminuteArray.getJSONObject(i);
                        JSONObject datosPrecio = jObj.getJSONObject("precio");
                        Precio lastminute = new Precio();
                        lastminute.setIdPrecio(datosPrecio.getInt("id_precio"));
                        lastminute.setFotoPrincipal(datosPrecio.getString("fotoprincipal"));
                        lastminute.setDiasUltCompra(datosPrecio.getInt("tiempo_ult_reserva"));
                        lastminute.setPrecio(datosPrecio.getDouble("precio"));
                        lastminute.setPrecioAntes(datosPrecio.getDouble("precio_antes"));
                        lastminute.setTituloPrecio(datosPrecio.getString("titulo_pre"));
                        lastminute.setDescSector(datosPrecio.getString("desc_sector"));
                        lastminute.setDescRegion(datosPrecio.getString("desc_provincia"));
                        lastminute.setOferta_pd(datosPrecio.getInt("oferta_pd"));
                        lastminute.setValid_pd(datosPrecio.getInt("valid_pd"));
                        lastminute.setNumImagenes(datosPrecio.getInt("num_fotos"));
                        lastminute.setDescuentoCantidad(datosPrecio.getInt("descuento"));
                        lastminute.setPuntuacion(datosPrecio.getInt("valoracion"));
                        lastminute.setNumOpiniones(datosPrecio.getInt("num_opiniones"));
                        lastminute.setPersonaTxt(datosPrecio.getString("text_persona"));

                        // Same image copy as for masVendidos: img values in order, one per
                        // element.
                        JSONArray sImages = datosPrecio.getJSONArray("images");
                        String[] imagenes = new String[sImages.length()];
                        String[] descImags = new String[sImages.length()];
                        for(int b=0; b<sImages.length(); b++){
                            JSONObject jsonimg = sImages.getJSONObject(b);
                            imagenes[b] = jsonimg.getString("img");
                            descImags[b] = jsonimg.getString("desc");
                        }
                        lastminute.setImagenes(imagenes);
                        lastminute.setValoracion_txt(datosPrecio.getString("valoracion_txt"));
                        // On top of the fields shared with masVendidos, these entries carry
                        // dia_cad, mes_cad and anyo_cad as numbers and fecha_caducidad as text.
                        lastminute.setDiaCaducidad(datosPrecio.getInt("dia_cad"));
                        lastminute.setMesCaducidad(datosPrecio.getInt("mes_cad"));
                        lastminute.setAnyoCaducidad(datosPrecio.getInt("anyo_cad"));
                        lastminute.setFechaCaducidad(datosPrecio.getString("fecha_caducidad"));
                        this.ofertasLastminute.add(lastminute);
                    }
                }

                //Recogemos los valores de las cajitas
                JSONObject boxJson = json.getJSONObject("box");
                // The box object is read whatever the flags say, so it must be present even when
                // every flag is 0. Its three numbers go straight to the fragment's setters.
                Double experiencias = boxJson.getDouble("experiencias");
                Double ofertas = boxJson.getDouble("ofertas");
                Double opiniones = boxJson.getDouble("opiniones");

                //Hacemos la transacción para cambiar fragment
                AppCompatActivity activity = wrActivity.get();
                if (activity != null && !activity.isFinishing()) {
                    // The replacement runs on the activity's own support fragment manager, not on
                    // the stored fragmentManager field.
                    FragmentManager fm = activity.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    indexFragment = new IndexFragment();
                    indexFragment.setFragmentManager(this.fragmentManager);
                    //Metemos lo leido del servidor al fragment
                    indexFragment.setExperiencias(experiencias);
                    indexFragment.setOfertas(ofertas);
                    indexFragment.setOpiniones(opiniones);
                    indexFragment.setEmpresasDestacadas(empresasDestacadas);
                    indexFragment.setUltimasOpiniones(ultimasOpiniones);
                    indexFragment.setMasVendidos(masVendidos);
                    indexFragment.setOfertasLastminute(ofertasLastminute);
                    // replace removes whatever fragment sits in R.id.fragment_container and puts
                    // the new one there.
                    ft.replace(R.id.fragment_container, indexFragment);

                    // The transaction is committed only while the static MainActivity.mainActivity
                    // is set; otherwise it is built and dropped. commitAllowingStateLoss commits
                    // even after the activity has saved its state, where commit would throw.
                    if(MainActivity.mainActivity != null) {

                        ft.commitAllowingStateLoss();


                    }
                }







            }
        } catch (JSONException e){
            // Reached when a key or type in the reply does not match; the screen keeps its current
            // fragment.
            Log.v(TAG,"error con el JSON");
            e.printStackTrace();
        }

    }

    @Override
    protected Void doInBackground(Void v) throws Exception{
        try{
            //Definimos la url para hacer la llammada al server para leer la JSON
            String url = "https://" + MainActivity.SUBDOMAIN + "/json/json-index.php";
            //Guardamos las posibles cookies que esten guardadas (id usuario)
            ArrayList<String[]> dades = new ArrayList<>();
            // The stored cookie values are loaded through the context before the user id is read
            // from them.
            EvraroCookies cookies = new EvraroCookies();
            cookies.setValues(context);
            // id_user is added only when the stored id is not the empty string. The scroll pair
            // below is always added.
            if (!cookies.getId_user().equals("")) {
                dades.add(new String[]{"id_user", cookies.getId_user()});
            }

            //Pasamos el parámetro de como de abajo vamos
            dades.add(new String[]{"scroll", String.valueOf(scroll)});

            //Guardamos en resultJSON el Json resultante de la función GetJSONInfo;
            resultJson = Functions.GetJSONInfo(url, dades);

        } catch (IOException e){
            // On IOException resultJson is not assigned, so on a first run it stays null and
            // onPostExecute does nothing.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e){

    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Takes effect only if it is called before doInBackground builds the request.
     */
    public void setScroll(Integer scroll) {
        this.scroll = scroll;
    }

    /**
     * The field is static, so one activity reference is shared by every IndexTask. It has to be
     * set before any of them reaches onPostExecute.
     */
    public static void setWrActivity(WeakReference<MainActivity> wrActivity) {
        IndexTask.wrActivity = wrActivity;
    }

}
