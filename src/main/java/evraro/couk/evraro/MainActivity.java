/*
 * Sets up the main screen. It picks the site hosts and locale from the saved language, builds a
 * four-tab bottom bar whose listener loads matching content into fragment_container, and starts
 * whatever launch work the intent asks for. The activity, its fragment manager and the bar are
 * published through public static fields, which lets other classes such as IndexTask reach them. A
 * search that is waiting for location permission is parked in findGeoloc, and
 * onRequestPermissionsResult completes it once the permission arrives. A background thread started
 * here has a flag cleared in onDestroy.
 */
package evraro.couk.evraro;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import java.lang.ref.WeakReference;
import java.util.Locale;

import evraro.couk.evraro.activities.camera.QRCodeScan;
import evraro.couk.evraro.activities.idioma.SelectorIdiomaActivity;
import evraro.couk.evraro.async.busc.BuscEmpresaTask;
import evraro.couk.evraro.async.busc.BuscPrecioTask;
import evraro.couk.evraro.async.index.IndexTask;
import evraro.couk.evraro.async.menuEmpresa.MenuAvisosTask;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.fragmentN.FindVPFragment;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.RedirectUrl;
import evraro.couk.evraro.threads.ThreadSaveId;

/**
 * Pantalla principal: la barra de pestañas (empresas, MyEvraro, inicio y buscador) y los fragments
 * de la home y de las búsquedas.
 */
public class MainActivity extends AppCompatActivity {

    //Para trazas logs
    private static final String TAG = "evraro.log.MainActivity";

    //Posiciones de las pestañas
    private static final int TAB_EMPRESA = 0;
    /**
     * These positions must match the order of the addTab calls in onCreate, because the tab
     * listener switches on the position it receives.
     */
    private static final int TAB_USUARIO = 1;
    private static final int TAB_HOME = 2;
    private static final int TAB_BUSCAR = 3;

    //Petición del permiso de localización para buscar "cerca de mí"
    private static final int REQUEST_GEOLOC = 5;

    //Dominios e idioma de la app: los del idioma guardado (los cambia SelectorIdiomaActivity)
    public static String SUBDOMAIN;
    public static String SUBDOMAIN_EMPRESA;
    public static String SUBDOMAIN_DESKTOP;
    public static String EVRARO;
    public static String LANGUAGE;
    public static int ID_PAIS = 1;

    /**
     * These are overwritten by every onCreate, so they always refer to the most recently created
     * MainActivity and its fragment manager and bar.
     */
    public static MainActivity mainActivity;
    public static WeakReference<MainActivity> wrActivity;
    public static FragmentManager fragmentManager;
    public static BottomBar bottomBar;
    public static int preSelectedBar = TAB_HOME;
    public static boolean idiomaCambiado = false;
    //Búsqueda pendiente del permiso de localización
    public static Find findGeoloc;

    private ThreadSaveId threadSaveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any value other than "en", including an empty string, selects the Spanish hosts and
        // "es". The empty case also opens the language selector at the end of onCreate.
        String language = Functions.readLanguage(getApplicationContext());
        if (language.equals("en")) {
            SUBDOMAIN = "en.travelsite.example";
            SUBDOMAIN_EMPRESA = "en.travelsite.example";
            SUBDOMAIN_DESKTOP = "en.travelsite.example";
            EVRARO = "en.Travelsite.example";
            LANGUAGE = "en";
        } else {
            SUBDOMAIN = "www.travelsite.example";
            SUBDOMAIN_EMPRESA = "www.travelsite.example";
            SUBDOMAIN_DESKTOP = "www.travelsite.example";
            EVRARO = "Travelsite.example";
            LANGUAGE = "es";
        }
        // The locale is pushed into the resources before setContentView and the getString calls
        // below, so the layout and the tab titles come out in the chosen language.
        Locale locale = new Locale(LANGUAGE);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        mainActivity = this;
        wrActivity = new WeakReference<MainActivity>(this);
        fragmentManager = getSupportFragmentManager();

        bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        bottomBar.addTab(getString(R.string.tab_empresas));
        bottomBar.addTab(getString(R.string.tab_myevraro));
        bottomBar.addTab(getString(R.string.tab_inicio));
        bottomBar.addTab(getString(R.string.tab_buscar));
        // Every tab reloads its content when selected. The two account tabs hand an access URL on
        // the matching host to RedirectUrl, home runs IndexTask, and search swaps in a fresh
        // FindVPFragment.
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabPosition) {
                switch (tabPosition) {
                    case TAB_EMPRESA:
                        new RedirectUrl(MainActivity.this, "https://" + SUBDOMAIN_EMPRESA + "/apps/emp-Acceso.php", fragmentManager).urlType();
                        break;
                    case TAB_USUARIO:
                        new RedirectUrl(MainActivity.this, "https://" + SUBDOMAIN + "/apps/com-Acceso.php", fragmentManager).urlType();
                        break;
                    case TAB_HOME:
                        IndexTask indexTask = new IndexTask(MainActivity.this);
                        indexTask.setFragmentManager(fragmentManager);
                        IndexTask.setWrActivity(wrActivity);
                        indexTask.execute();
                        break;
                    case TAB_BUSCAR:
                        FindVPFragment findVPFragment = new FindVPFragment();
                        findVPFragment.setFragmentManager(fragmentManager);
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.fragment_container, findVPFragment);
                        // commitAllowingStateLoss lets the replace go through even after the
                        // activity state has been saved, where a plain commit would throw.
                        transaction.commitAllowingStateLoss();
                        break;
                }
            }
        });

        Intent intent = getIntent();
        if (intent.getBooleanExtra("inspireLink", false)) {
            //Búsqueda de ofertas que llega desde inspiración o desde contactar
            bottomBar.setDefaultTabPosition(TAB_BUSCAR);
            // The Find search arrives in the intent's parcelable "find" extra and runs with the
            // same fragment manager the tabs use.
            BuscPrecioTask buscPrecioTask = new BuscPrecioTask(this, (Find) intent.getParcelableExtra("find"));
            buscPrecioTask.setFragmentManager(fragmentManager);
            buscPrecioTask.setFromHome(true);
            buscPrecioTask.execute();
        } else {
            bottomBar.setDefaultTabPosition(TAB_HOME);
            // Without inspireLink, a loadUrl extra sends the given urlToLoad string straight to
            // RedirectUrl once the home tab is set as the default.
            if (intent.getBooleanExtra("loadUrl", false)) {
                new RedirectUrl(this, intent.getStringExtra("urlToLoad"), fragmentManager).urlType();
            }
        }

        //Aviso de reservas y solicitudes pendientes en la pestaña de empresas
        EvraroCookies evraroCookies = new EvraroCookies();
        evraroCookies.setValues(this);
        // The stored company id is compared as text. When it is present it must be a numeric
        // string, since Integer.valueOf throws on anything else.
        if (!evraroCookies.getId_empresa().equals("")) {
            MenuAvisosTask menuAvisosTask = new MenuAvisosTask(this, Integer.valueOf(evraroCookies.getId_empresa()));
            menuAvisosTask.setTabButtonEmp(bottomBar.getTabAtPosition(TAB_EMPRESA));
            menuAvisosTask.execute();
        }

        //Token del dispositivo con el usuario o la empresa que ha hecho login
        threadSaveId = new ThreadSaveId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), BuildConfig.VERSION_CODE);
        // The thread receives the device's ANDROID_ID and the app version code, along with the
        // application context rather than the activity.
        threadSaveId.setContext(getApplicationContext());
        threadSaveId.start();

        // This runs after the main screen is fully set up, so the selector opens on top of it.
        if (language.equals("")) {
            startActivity(new Intent(this, SelectorIdiomaActivity.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the QR scanner item is handled here; any other item goes to the default handling.
        if (item.getItemId() == R.id.action_qr_scanner) {
            startActivity(new Intent(this, QRCodeScan.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The search resumes only for this request code, with a pending Find and the first
        // permission granted. A denied or cancelled request, which gives an empty result array,
        // just returns and leaves findGeoloc as it was.
        if (requestCode != REQUEST_GEOLOC || findGeoloc == null
                || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The last GPS fix is preferred, with the network provider as the fallback. When neither
        // has a cached location, the search is dropped without notice.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            return;
        }
        findGeoloc.setIdLt(location.getLatitude());
        findGeoloc.setIdLg(location.getLongitude());
        // Calling equals on the literal means a null type does not throw; it goes, like any type
        // other than "EMP", to the price search. Both tasks get the same fragment manager and
        // fromHome flag.
        if ("EMP".equals(findGeoloc.getType())) {
            BuscEmpresaTask buscEmpresaTask = new BuscEmpresaTask(this, findGeoloc);
            buscEmpresaTask.setFragmentManager(fragmentManager);
            buscEmpresaTask.setFromHome(true);
            buscEmpresaTask.execute();
        } else {
            BuscPrecioTask buscPrecioTask = new BuscPrecioTask(this, findGeoloc);
            buscPrecioTask.setFragmentManager(fragmentManager);
            buscPrecioTask.setFromHome(true);
            buscPrecioTask.execute();
        }
    }

    @Override
    protected void onDestroy() {
        // Only the flag on the thread is changed before the activity goes away; the thread itself
        // is not stopped here.
        threadSaveId.setUserSaved(false);
        super.onDestroy();
    }
}
