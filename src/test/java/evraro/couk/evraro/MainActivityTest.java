/*
 * Drives MainActivity under Robolectric and checks its start-up behaviour through the requests
 * Backend records: the home feed built with searches and visits stored beforehand, the countdown
 * timer thread that lives and dies with the home, the first-start language choice and its reload,
 * the bottom-bar tabs when nobody is logged in, links handed to the app, and the device token sent
 * once a login cookie appears. Each test either starts through Host.launch with a language or
 * builds the activity itself after Host.boot. Backend.clear between steps means a later
 * Backend.last only sees requests made after it. The static MainActivity.bottomBar and the stored
 * language carry state between the steps of a test.
 */
package evraro.couk.evraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import evraro.couk.evraro.activities.acceso.empresa.LoginEmpresa;
import evraro.couk.evraro.activities.acceso.usuario.LoginUsuario;
import evraro.couk.evraro.activities.idioma.SelectorIdiomaActivity;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.classes.VistoRecientemente;
import evraro.couk.evraro.fragmentN.FindVPFragment;
import evraro.couk.evraro.functions.Functions;

/** The start of the app: home feed, language, tabs, links and the device token. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeShowsTheBackendsFeedAndTheStoredSearchesAndVisits() throws Exception {
        // One recent search of type PRE, stored before launch so the home has a card to build; the
        // home joins its words and place into the card title checked below, "Rafting en Madrid".
        Find find = new Find();
        find.setType("PRE");
        find.setTypeRecientes("Ofertas");
        find.setTxtStrSearch("Rafting");
        find.setTxtStrLoc("Madrid");
        ArrayList<Find> recientes = new ArrayList<Find>();
        recientes.add(find);
        // Written to storage before Host.launch, so both lists are already there when the home
        // reads them on start.
        Functions.writeList(RuntimeEnvironment.getApplication(), recientes);
        VistoRecientemente visto = new VistoRecientemente();
        visto.setType("emp");
        visto.setId(12);
        visto.setNombre("Kayak Costa Brava");
        visto.setActividad("Kayak");
        visto.setProvincia("Girona");
        // The visit has no photo at all; the assertion on its name shows the card still renders
        // with an empty photo field.
        visto.setFoto("");
        ArrayList<VistoRecientemente> vistos = new ArrayList<VistoRecientemente>();
        vistos.add(visto);
        Functions.vistosRecientementeWrite(RuntimeEnvironment.getApplication(), vistos);

        // Spanish is stored and the home opened, so every text checked below is the Spanish one.
        MainActivity main = Host.launch("es");

        // Passing texts.toString() as the message makes a failed check print every text the home
        // showed.
        List<String> texts = Host.texts(main);
        assertTrue(texts.toString(), texts.contains("Descenso en rafting por el río Lozoya"));
        assertTrue(texts.toString(), texts.contains("Monitores de diez y el río con mucha agua. Repetiremos en primavera."));
        assertTrue(texts.toString(), texts.contains("Rafting en Madrid"));
        assertTrue(texts.toString(), texts.contains("Kayak Costa Brava"));
        assertTrue(texts.toString(), texts.contains("Por actividad"));
        // With Spanish the index is fetched from the www host; the English test below expects the
        // en host for the same path.
        assertEquals("www.travelsite.example", Backend.last("/json/json-index.php").host);
        // The stored search makes the home ask for that search's picture; only that the request
        // went out is checked.
        assertNotNull(Backend.last("/json/json-fotoLastSearch.php"));
    }

    /** The countdowns' timer threads that are running. */
    private static long timers() {
        // java.util.Timer names its unnamed threads "Timer-" plus a serial number, so this counts
        // live Timer threads of any origin, including ones other tests left running; callers
        // therefore compare against a count taken first.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).count();
    }

    @Test
    public void closingTheHomeStopsTheCountdownOfItsLastMinuteOffers() throws Exception {
        // The language is stored after booting: without it the start opens the language selector
        // instead of the home, as the next test shows.
        Host.boot();
        Functions.storeLanguage(RuntimeEnvironment.getApplication(), "es");
        // Baseline taken before the home exists, so timers still alive from earlier tests do not
        // upset the comparison.
        long before = timers();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The last-minute list appears only once the feed has been answered, and its countdown is
        // what starts the extra timer.
        assertTrue(Host.waitFor(() -> home.get().findViewById(R.id.lv_planes_fin_de_semana_home) != null));
        // Exactly one more timer: the whole list shares one countdown rather than one per row.
        assertEquals(before + 1, timers());
        // Going through pause, stop and destroy in order is what a user closing the home produces.
        home.pause().stop().destroy();
        // The timer's thread ends some time after destroy, not within it, so the count is polled
        // until it is back to the baseline.
        assertTrue(Host.waitFor(() -> timers() == before));
    }

    @Test
    public void firstStartAsksTheLanguageAndEnglishReloadsTheHomeFromTheEnglishHost() throws Exception {
        // No language is stored here, which is what sends the start to the selector.
        Host.boot();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Host.open hands back the activity the previous one asked to start, here the language
        // selector.
        Activity selector = Host.open();
        assertEquals(SelectorIdiomaActivity.class, selector.getClass());

        // Choosing English and then continuing: the choice alone starts nothing.
        selector.findViewById(R.id.ll_english_selector).performClick();
        selector.findViewById(R.id.btn_continuar).performClick();

        // The home that asked for the language is closed, so the English home that follows
        // replaces it rather than stacking on it.
        assertTrue(main.isFinishing());
        assertEquals("en", Functions.readLanguage(RuntimeEnvironment.getApplication()));
        // Cleared so the index request checked below can only be the English home's own.
        Backend.clear();
        final Activity english = Host.open();
        assertTrue(Host.waitFor(() -> english.findViewById(R.id.lv_planes_fin_de_semana_home) != null));
        assertEquals("en.travelsite.example", Backend.last("/json/json-index.php").host);
        // The English home runs with an English locale in its configuration, so its resources
        // resolve to English strings.
        assertEquals("en", english.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // "Home" is a bottom-bar tab label, so the tabs are in English too.
        assertTrue(Host.texts(english).contains("Home"));
        // a label of the home's layout
        assertTrue(Host.texts(english).toString(), Host.texts(english).contains("By activity"));
    }

    @Test
    public void tabsOpenTheSearchAndTheLoginsWhenNobodyIsLoggedIn() throws Exception {
        MainActivity main = Host.launch("es");

        // Tab 3 is search; it swaps a fragment in rather than starting an activity.
        MainActivity.bottomBar.getTabAtPosition(3).performClick();
        // The wait's result is not asserted here; the check on vp_find that follows is what fails
        // if the fragment never came.
        Host.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FindVPFragment);
        assertNotNull(main.findViewById(R.id.vp_find));

        // With no login cookie, tab 1 starts the customer login instead of showing a customer
        // area.
        MainActivity.bottomBar.getTabAtPosition(1).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // company tab's intent.
        Intent usuario = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginUsuario.class.getName(), usuario.getComponent().getClassName());

        // Tab 0 is the company side and, logged out, starts the company login.
        MainActivity.bottomBar.getTabAtPosition(0).performClick();
        Intent empresa = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginEmpresa.class.getName(), empresa.getComponent().getClassName());
    }

    private static Activity launchWithLink(String url) throws Exception {
        // The home is launched first so the link arrives at a running app, and the clear makes
        // later lookups see only what the link caused.
        Host.launch("es");
        Backend.clear();
        return Host.openLink(url);
    }

    @Test
    public void linksHandedToMainActivityOpenTheOfferAndTheCompanyTheyName() throws Exception {
        // The trailing "--o101" names an offer: the app requests offer 101, sent as id_precio
        // "101".
        launchWithLink("https://www.travelsite.example/rafting-lozoya--o101/");
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-oferta.php") != null));
        assertEquals("101", Backend.last("/json/json-oferta.php").fields.get("id_precio"));

        // "--e11" names a company in the same way and is sent as id_empresa "11".
        launchWithLink("https://www.travelsite.example/aventura-sierra-norte--e11/");
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-empresa.php") != null));
        assertEquals("11", Backend.last("/json/json-empresa.php").fields.get("id_empresa"));
    }

    @Test
    public void anUnknownLinkLeavesTheAppOnTheHome() throws Exception {
        // This path has no offer or company marker, so the app stays on the home.
        final Activity main = launchWithLink("https://www.travelsite.example/apps/desconocida.php");
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.lv_planes_fin_de_semana_home) != null));
        // Neither an activity started nor a page request means the link was dropped rather than
        // half handled.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(Backend.last("/json/json-oferta.php"));
        assertNull(Backend.last("/json/json-empresa.php"));
    }

    @Test
    public void theDeviceTokenIsSentWithTheLoggedInCustomerOrCompany() throws Exception {
        Host.launch("es");
        // The login cookie is a colon-separated value; its third field, 501, is what the token
        // request carries as id_user.
        Functions.doCookie(RuntimeEnvironment.getApplication(), "y_l_u=user:ana@example.com:501:Ana:x:0");
        // The token is sent some time after the cookie is set, so the request is polled for rather
        // than read at once.
        assertTrue(Host.waitFor(() -> sentToken("id_user", "501")));
        Backend.Request token = Backend.last("/apps/process/saveAppToken.php");
        assertEquals("a1b2c3d4e5f60718", token.fields.get("android_id"));
        // app_version is the build's version code written as a decimal string.
        assertEquals(String.valueOf(BuildConfig.VERSION_CODE), token.fields.get("app_version"));

        // The customer login is removed both through the app and in the CookieManager, so only the
        // company cookie set next is present when the token goes out again.
        Functions.deleteCookie(new ArrayList<String>(), RuntimeEnvironment.getApplication());
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        // For a company cookie the third field, 11, is sent as id_empresa instead of id_user.
        Functions.doCookie(RuntimeEnvironment.getApplication(), "y_l_emp=emp:info@sierranorte.example:11:Aventura Sierra Norte");
        assertTrue(Host.waitFor(() -> sentToken("id_empresa", "11")));
    }

    /**
     * Polled by the waits above: false while no token request is recorded, and false while the
     * latest one still carries another login's id.
     */
    private static boolean sentToken(String field, String value) {
        Backend.Request token = Backend.last("/apps/process/saveAppToken.php");
        return token != null && value.equals(token.fields.get(field));
    }
}
