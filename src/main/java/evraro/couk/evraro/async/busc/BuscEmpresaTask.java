/*
 * Runs a company search against json-find.php and shows the results, either as a new
 * BuscEmpresaFragment or appended to an existing list for later pages. The caller configures the
 * task through the setters and then runs it. onPreExecute swaps the search button for a fading-in
 * progress bar. doInBackground sends the Find's criteria and numPage and stores the raw reply in
 * resultJson. onPostExecute parses that reply into Empresa objects, builds a title from the search
 * text and place, and picks the display path from the scrolled and fromHome flags. The scrolled
 * path needs the adapter, list view and fragment; otherwise the fragment manager is needed, plus
 * the button and progress bar unless fromHome is set.
 */
package evraro.couk.evraro.async.busc;

import android.content.Context;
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
import evraro.couk.evraro.adapters.listview.busc.BuscEmpresaAdapter;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.classes.Filters;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.fragmentN.BuscEmpresaFragment;
import evraro.couk.evraro.fragmentN.FindVPFragment;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class BuscEmpresaTask extends AdvancedAsyncTask<Void, Void, Void> {

    private static final String TAG = "evraro.log.buscEmpTask";

    private Context context;
    private Find find;
    private FragmentManager fragmentManager;
    private Button btnBuscar;
    private ProgressBar pbLoading;
    /**
     * Starts at 1 and is sent as num_page; setNumPage changes it.
     */
    private Integer numPage;
    /**
     * True when the task adds another page to an existing list instead of opening a new result
     * fragment; it also turns off the button and progress bar handling.
     */
    private boolean scrolled;
    private BuscEmpresaAdapter buscEmpresaAdapter;
    private AlphaAnimation inAnimation;
    private ListView lvListadoEmpresas;
    private BuscEmpresaFragment buscEmpresaFragment;
    private ArrayList<Empresa> Empresas;
    /**
     * True when the search starts from the home screen. Results then replace fragment_container
     * instead of fragment_container_busc, and the button and progress bar are left alone.
     */
    private boolean fromHome;
    private ViewPager vpFind;

    private String resultJson;

    public BuscEmpresaTask(Context context,Find find){
        this.context = context;
        this.find = find;
        this.scrolled = false;
        this.fromHome = false;
        this.numPage = 1;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Only a fresh search from the search screen touches the button and progress bar, so those
        // two views need not be set on the other paths.
        if(!scrolled && !fromHome){
            inAnimation = new AlphaAnimation(0f, 1f);
            inAnimation.setDuration(150);
            pbLoading.setAnimation(inAnimation);

            btnBuscar.setVisibility(View.GONE);
            pbLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Rebuilt on each run; it stays empty when success is not 1.
        Empresas = new ArrayList<>();
        Filters filters = new Filters();

        try {
            if(resultJson != null) {
                JSONObject searchResult = new JSONObject(resultJson);

                /***STATE***/
                Integer success = searchResult.getJSONObject("state").getInt("success");
                // These stay 0 unless success is 1, so a failed search still opens a fragment with
                // no rows and a total of 0.
                Integer idSearch = 0;
                Integer pPage = 0;

                if (success==1){
                    /***RESULTS***/
                    JSONArray result = searchResult.getJSONArray("result");

                    for (int i=0; i<result.length(); i++){
                        Empresa empresa = new Empresa();
                        JSONObject data = result.getJSONObject(i);
                        JSONObject empresaObject = data.getJSONObject("empresa");
                        /***EMPRESA***/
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
                        // num_videos is read only when hasvideo is true, so the key can be missing
                        // otherwise.
                        if (empresa.isHasVideo()) {
                            empresa.setNumVideos(empresaObject.getInt("num_videos"));
                        }
                        //Imagenes
                        JSONArray imagenes = empresaObject.getJSONArray("images");
                        // Two parallel arrays sized to the images array, so img[j] and imgDesc[j]
                        // describe the same picture.
                        String[] img = new String[imagenes.length()];
                        String[] imgDesc = new String[imagenes.length()];
                        for (int j=0; j<imagenes.length(); j++){
                            /***IMAGES***/
                            JSONObject imagen = imagenes.getJSONObject(j);
                            img[j] = imagen.getString("img");
                            imgDesc[j] = imagen.getString("desc");
                        }
                        empresa.setImagenes(img);
                        empresa.setImagenesDesc(imgDesc);
                        empresa.setLatitude(empresaObject.getDouble("latitude"));
                        empresa.setLongitude(empresaObject.getDouble("longitude"));
                        empresa.setNumOpiniones(empresaObject.getInt("nopiniones_est"));
                        empresa.setNumVentas(empresaObject.getInt("n_ventas_est"));
                        empresa.setNombre(empresaObject.getString("nombre"));
                        empresa.setPrecioActividad(empresaObject.getInt("precio_actividad"));
                        empresa.setValoracion(empresaObject.getInt("puntos_est"));
                        empresa.setTipoCuenta(empresaObject.getInt("tipo_cuenta"));
                        empresa.setLastminute(empresaObject.getString("lastminute"));
                        //Reservas
                        JSONObject reservas = data.getJSONObject("reservas");
                        empresa.setNumReservasVerificadas(reservas.getInt("n_verificadas"));
                        //Valoraciones
                        JSONObject valoraciones = data.getJSONObject("valoraciones");
                        empresa.setTextoValoracion(valoraciones.getString("text"));
                        //Add
                        Empresas.add(empresa);
                    }

                    JSONObject summary = searchResult.getJSONObject("summary");
                    /***SUMMARY***/
                    idSearch = summary.getInt("total_count");
                    pPage = summary.getInt("per_page");
                }

                // Title example: search text kayak with place Madrid gives the Empresas_de string,
                // kayak, the en string, then Madrid. A place alone uses Empresas_en. A nonzero
                // idLt replaces both with the surroundings string, and no text at all gives
                // Empresas. getTxtStrSearch and getTxtStrLoc must not return null.
                String titulo = new String("");

                if(!find.getTxtStrSearch().equals(""))
                    titulo += context.getString(R.string.Empresas_de) + " " + find.getTxtStrSearch();

                if(!find.getTxtStrLoc().equals("")){
                    if(!find.getTxtStrSearch().equals(""))
                        titulo += " " + context.getString(R.string.en) + " " + find.getTxtStrLoc();
                    else
                        titulo += context.getString(R.string.Empresas_en) + " " + find.getTxtStrLoc();
                }

                if(!find.getIdLt().equals(0.0)){
                    titulo = context.getString(R.string.Empresas_de_aventura_en_los_alrededores);
                }

                if(titulo.equals(""))
                    titulo = "Empresas";

                // For a further page, the rows are added through a Handler on the main looper.
                // setLoading(false) and requestLayout run at once, before that posted work
                // executes.
                if( scrolled ){
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            buscEmpresaAdapter.addAll(Empresas);
                            buscEmpresaAdapter.notifyDataSetChanged();
                        }
                    });

                    buscEmpresaFragment.setLoading(false);

                    lvListadoEmpresas.requestLayout();
                } else {
                    // The same list goes to both setEmpresas and setEmpresasTotal, and idSearch
                    // carries summary.total_count as the total.
                    BuscEmpresaFragment fragment = new BuscEmpresaFragment();
                    fragment.setEmpresas(Empresas);
                    fragment.setFragmentManager(fragmentManager);
                    fragment.setBuscTotal(idSearch);
                    fragment.setBuscTitulo(titulo);
                    fragment.setPorPagina(pPage);
                    fragment.setFind(find);
                    fragment.setEmpresasTotal(Empresas);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // From the home screen the main container is replaced; from the search screen
                    // only the results container is replaced, and FindVPFragment.hanBuscado is
                    // set.
                    if(fromHome)
                        transaction.replace(R.id.fragment_container, fragment);
                    else {
                        transaction.replace(R.id.fragment_container_busc, fragment);
                        FindVPFragment.hanBuscado = true;
                    }
                    if(vpFind != null)
                        vpFind.setVisibility(View.GONE);

                    // The transaction commits only while MainActivity.mainActivity is non-null;
                    // commitAllowingStateLoss lets it go through even after the activity's state
                    // was saved.
                    if(MainActivity.mainActivity!=null)
                        transaction.commitAllowingStateLoss();
                }
            } else if(!scrolled && !fromHome) {
                // A null reply brings the search button back on the search screen; a JSONException
                // caught below changes no views, so the progress bar stays visible.
                btnBuscar.setVisibility(View.VISIBLE);
                pbLoading.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void params) throws Exception {
        try {
            String url = "https://" + MainActivity.SUBDOMAIN + "/json/json-find.php";

            ArrayList<String[]> arrayList=new ArrayList<>();
            // The type is lowercased before sending; getType must not be null.
            arrayList.add(new String[]{"type",find.getType().toLowerCase()});
            arrayList.add(new String[]{"id_sector",String.valueOf(find.getIdSector())});
            arrayList.add(new String[]{"id_grupo",String.valueOf(find.getIdGrupo())});
            arrayList.add(new String[]{"id_provincia",String.valueOf(find.getIdProvincia())});
            arrayList.add(new String[]{"id_region",String.valueOf(find.getIdRegion())});
            arrayList.add(new String[]{"id_poblacion",String.valueOf(find.getIdPoblacion())});
            // A sector or group id takes priority over free text: when either is above 0, the
            // search text is sent empty. Province, town or region ids take priority over the
            // location text in the same way.
            if ( find.getIdSector() > 0 || find.getIdGrupo() > 0 )
                arrayList.add(new String[]{"txtStrSearch", ""});
            else
                arrayList.add(new String[]{"txtStrSearch", String.valueOf(find.getTxtStrSearch())});
            if ( find.getIdProvincia() > 0 || find.getIdPoblacion() > 0 || find.getIdRegion() > 0)
                arrayList.add(new String[]{"txtStrLoc", ""});
            else
                arrayList.add(new String[]{"txtStrLoc", String.valueOf(find.getTxtStrLoc())});
            arrayList.add(new String[]{"num_page", String.valueOf(numPage)});

            // Coordinates are sent only when idLt differs from 0.0, the same test onPostExecute
            // uses to choose the surroundings title.
            if(!find.getIdLt().equals(0.0)){
                arrayList.add(new String[]{"idLt",String.valueOf(find.getIdLt())});
                arrayList.add(new String[]{"idLg",String.valueOf(find.getIdLg())});
            }

            // An IOException leaves resultJson null, and onPostExecute handles that as no reply.
            resultJson = Functions.GetJSONInfo(url, arrayList);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onBackgroundError(Exception e) {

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

    public void setNumPage(Integer numPage) {
        this.numPage = numPage;
    }

    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }

    public void setBuscEmpresaAdapter(BuscEmpresaAdapter buscEmpresaAdapter) {
        this.buscEmpresaAdapter = buscEmpresaAdapter;
    }

    public void setBuscEmpresaFragment(BuscEmpresaFragment buscEmpresaFragment) {
        this.buscEmpresaFragment = buscEmpresaFragment;
    }

    public void setLvListadoEmpresas(ListView lvListadoEmpresas) {
        this.lvListadoEmpresas = lvListadoEmpresas;
    }

    public void setFromHome(boolean fromHome) {
        this.fromHome = fromHome;
    }

    public void setVpFind(ViewPager vpFind) {
        this.vpFind = vpFind;
    }
}
