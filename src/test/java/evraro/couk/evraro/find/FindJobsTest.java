/*
 * Runs the user's search flows end to end under Robolectric: the search tab's offer and company
 * boxes with their suggestions, filters and price bar, results lists and their paging, recent
 * searches, searches near the user, the map, inspiration lists, offer and company pages, reviews,
 * the contact form and help. Every test starts from a home launched in Spanish with the search
 * screens' static selections emptied, moves through the app by clicking views and taking the
 * activities it starts with Host.open, and checks the requests Backend recorded for each path. The
 * helpers imitate the user (focus, typing, picking a suggestion, scrolling) and wait for the
 * asynchronous answers; tearDown settles pending work, removes the window and clears cookies and
 * recorded requests.
 */
package evraro.couk.evraro.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import evraro.couk.evraro.Host;
import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.AyudaActivity;
import evraro.couk.evraro.activities.acceso.usuario.LoginUsuario;
import evraro.couk.evraro.activities.empresa.EmpresaActivity;
import evraro.couk.evraro.activities.empresa.contactar.EmpresaContactarActivity;
import evraro.couk.evraro.activities.empresa.contactar.EmpresaContactarMultiActivity;
import evraro.couk.evraro.activities.inspire.InspireActivity;
import evraro.couk.evraro.activities.inspire.InspireProvinciasActivity;
import evraro.couk.evraro.activities.mapa.MapaListadosActivity;
import evraro.couk.evraro.activities.oferta.OfertaActivity;
import evraro.couk.evraro.activities.opiniones.ImagenesOpinionesActivity;
import evraro.couk.evraro.activities.opiniones.OpinionesActivity;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.fragmentN.FindEmpresaFragment;
import evraro.couk.evraro.fragmentN.FindOfertaFragment;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.rangeseekbar.RangeSeekBar;

/**
 * Finding things: searching offers and companies, the offer and company pages,
 * reviews, inspiration, the map and asking a company, each run from MainActivity against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FindJobsTest {

    /**
     * Base of the links the app builds and the site the login cookie is set for.
     */
    private static final String HOST = "https://www.travelsite.example";
    /**
     * The home launched in setUp; most tests reach the search tab and results through it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // what the search screens keep between visits lives in statics: a fresh start has none
        FindOfertaFragment.setQueSelected(null);
        // Each page of the search tab, offers and companies, keeps its own "what" and "where"
        // choice in statics, so all four are emptied.
        FindOfertaFragment.setDondeSelected(null);
        FindEmpresaFragment.setQueSelected(null);
        FindEmpresaFragment.setDondeSelected(null);
        FindOfertaFragment.setFind(null);
        // findGeoloc is the pending near-me search; a test below relies on it starting as null.
        MainActivity.findGeoloc = null;
        // Launched in Spanish, so every label checked in this class is the Spanish one.
        main = Host.launch("es");
        // Cleared after launch so the home's own requests cannot satisfy the first request() of a
        // test.
        Backend.clear();
    }

    @After
    public void tearDown() throws Exception {
        // suggestions still on their way come in while the window is there; then the window closes, which stops
        // the result lists' countdowns: ticking on, they would lay it out (and align its suggestion popups) while
        // the next test's application is not yet there
        Host.settle();
        main.getWindowManager().removeViewImmediate(main.getWindow().getDecorView());
        // logIn sets a cookie through CookieManager, which would otherwise carry the login into
        // the next test.
        CookieManager.getInstance().removeAllCookies(null);
        // Cleared so a test's leftover requests cannot satisfy the next test's first request().
        Backend.clear();
    }

    // ---------------------------------------------------------------- helpers

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Unlike a bare assertTrue, the failure message says which wait timed out.
        if (!Host.waitFor(condition)) {
            fail("waited in vain for " + what);
        }
    }

    private static String texts(View view) {
        // Joining with " | " keeps one view's text apart from the next, and the joined string
        // doubles as the failure message of the contains checks.
        return String.join(" | ", Host.texts(view));
    }

    private static Backend.Request request(String path) throws InterruptedException {
        // Backend.last keeps the latest request per path, so callers clear first when the request
        // must come from the action just taken; the wait covers requests sent from another thread.
        waitFor(path, () -> Backend.last(path) != null);
        return Backend.last(path);
    }

    /** Gives a view the focus; Robolectric's activity keeps its current focus apart, so it is told too. */
    private static void focus(View view) {
        // requestFocus alone updates the view tree, but the Robolectric activity answers
        // getCurrentFocus from its own record, so both are set.
        view.requestFocus();
        shadowOf((Activity) view.getContext()).setCurrentFocus(view);
    }

    /** Types into a search box as the user does: the box has the focus, the text changes. */
    private static void type(AutoCompleteTextView box, String text) {
        // Focus comes first, so the text change is seen as typed into the box the user is in.
        focus(box);
        box.setText(text);
    }

    /** Waits for the suggestions of a search box and taps the one that shows this value. */
    private static void pick(AutoCompleteTextView box, String value) throws InterruptedException {
        // The adapter may be absent or empty until the suggestions are answered, so both are
        // waited for.
        waitFor("suggestions", () -> box.getAdapter() != null && box.getAdapter().getCount() > 0);
        ListAdapter adapter = box.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh through the adapter with the box's parent as container,
            // because the dropdown itself is never shown in the test; the value is read from the
            // row's tv_value.
            TextView row = adapter.getView(i, null, (ViewGroup) box.getParent()).findViewById(R.id.tv_value);
            if (row.getText().toString().equals(value)) {
                // The box gets the focus back before the row is clicked, as after a user's tap on
                // its dropdown.
                focus(box);
                row.performClick();
                return;
            }
        }
        // Reached only when no row shows the value, so a wrong suggestion list fails with the
        // value named.
        fail("no suggestion " + value);
    }

    private View searchTab() throws InterruptedException {
        // Tab 3 is search; the tab is selected directly instead of clicked.
        MainActivity.bottomBar.selectTabAtPosition(3);
        // Both pages of the search tab are waited for, since tests use the offer and the company
        // boxes alike.
        waitFor("search tab", () -> main.findViewById(R.id.act_que_oferta) != null && main.findViewById(R.id.act_que_empresa) != null);
        // The decor view is returned so lookups cover both pages of the tab and anything else in
        // the window.
        return main.getWindow().getDecorView();
    }

    /** The results list once the search has answered. */
    private ListView results(Activity screen) throws InterruptedException {
        // Offer and company results share the lv_listado_empresas id; the list exists before its
        // adapter, which arrives with the search's answer.
        waitFor("results", () -> screen.findViewById(R.id.lv_listado_empresas) != null
                && ((ListView) screen.findViewById(R.id.lv_listado_empresas)).getAdapter() != null);
        return screen.findViewById(R.id.lv_listado_empresas);
    }

    /** Scrolls a list to its last row, as the user does, and lets the list lay itself out. */
    private static void scrollToEnd(ListView list) throws InterruptedException {
        // The selection only marks the last row; the explicit measure and layout at 480 by 800
        // pixels is what brings it into view, since nothing lays the list out in the test, and
        // that is when the app's scroll handling sees the end and asks for the next page.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Settling lets the next page's request leave and be recorded before the caller looks for
        // it.
        Host.settle();
    }

    /** The ids of the offers or companies a results list holds, in order. */
    private static String ids(ListView list) {
        List<Integer> ids = new java.util.ArrayList<Integer>();
        // Starts at 1 because row 0 of these lists is a header, which is also why counts elsewhere
        // subtract one; for three offers the result reads "[101, 102, 103]".
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // A row that is not a Precio is cast to Empresa, so any other row type fails here with
            // a ClassCastException.
            ids.add(row instanceof evraro.couk.evraro.classes.Precio ? ((evraro.couk.evraro.classes.Precio) row).getIdPrecio()
                    : ((evraro.couk.evraro.classes.Empresa) row).getIdEmpresa());
        }
        return ids.toString();
    }

    private static void logIn() {
        // The cookie's third colon-separated field, 501, is the id the app sends for the user, as
        // the favourite test checks.
        CookieManager.getInstance().setCookie(HOST, "y_l_u=user:lucia.martin@correo.example:501:Lucía:5f4dcc3b5aa7:1");
    }

    // ---------------------------------------------------------------- 1. search offers

    @Test
    public void searchOffersByWordsPlaceFiltersAndPrice() throws Exception {
        View screen = searchTab();
        AutoCompleteTextView que = screen.findViewById(R.id.act_que_oferta);
        AutoCompleteTextView donde = screen.findViewById(R.id.act_donde_oferta);
        Button buscar = screen.findViewById(R.id.btn_buscar_oferta);

        // Typing into the offers box asks for activity suggestions with the typed text and type
        // PRE; the company box sends EMP.
        type(que, "raft");
        assertEquals("raft", request("/json/busc-sector.php").fields.get("busqueda"));
        assertEquals("PRE", Backend.last("/json/busc-sector.php").fields.get("type"));
        // Picking the suggestion sets the activity, sector 4, which makes the app ask for filters
        // and an offer count.
        pick(que, "Rafting");
        assertEquals("4", request("/json/ajax_find_filters.php").fields.get("id_sector"));
        // The search button shows the count the filters request returned, here one offer.
        waitFor("offer count", () -> buscar.getText().toString().equals("Ver 1 ofertas"));

        // no connection: no count is shown, and the filters stay as they were
        Button schoolsFilter = screen.findViewById(R.id.btn_colegios_oferta);
        // The filter's colour is remembered to show that a tap whose request fails changes
        // nothing.
        int color = schoolsFilter.getCurrentTextColor();
        // SUBDOMAIN is static and read when each request is built; an offline host makes the
        // filters request fail.
        MainActivity.SUBDOMAIN = "offline.travelsite.example";
        schoolsFilter.performClick();
        // With no answer the button drops back to its plain label without a count.
        waitFor("no count", () -> buscar.getText().toString().equals("Ver ofertas"));
        // Restored at once, because the static would otherwise send every later request offline.
        MainActivity.SUBDOMAIN = "www.travelsite.example";
        // The colour shows whether a filter is selected; unchanged means the failed tap did not
        // select it.
        assertEquals(color, schoolsFilter.getCurrentTextColor());
        // Tapped again with the connection back, the count returns.
        schoolsFilter.performClick();
        waitFor("offer count", () -> buscar.getText().toString().equals("Ver 1 ofertas"));

        type(donde, "mad");
        // The place suggestions are asked for within the chosen activity, so sector 4 goes with
        // them.
        assertEquals("4", request("/json/busc-region.php").fields.get("id_sector"));
        pick(donde, "Madrid");
        // Picking Madrid re-runs the filters with its province, 28; the wait reads the latest
        // filters request until it carries it.
        waitFor("filters for Madrid", () -> "28".equals(Backend.last("/json/ajax_find_filters.php").fields.get("id_provincia")));

        // schools: available for rafting, so the tap selects it
        Button colegios = screen.findViewById(R.id.btn_colegios_oferta);
        Backend.clear();
        colegios.performClick();
        // inc_coles "1" asks for the offer count with the schools filter on.
        assertEquals("1", request("/json/ajax_find_filters.php").fields.get("inc_coles"));
        // Selected filters take the primary colour, so the colour shows the tap took effect once
        // the answer came.
        waitFor("schools selected", () -> colegios.getCurrentTextColor() == main.getResources().getColor(R.color.colorPrimary));

        // price range: the upper thumb dragged to the middle of the bar
        RangeSeekBar<?> rango = screen.findViewById(R.id.rsb_rango_precios_oferta);
        assertTrue(rango.isEnabled());
        // Touches are sent at half the bar's height so they land on the thumbs' line.
        float y = rango.getHeight() / 2f;
        Backend.clear();
        // Down 5 pixels inside the right end grabs the upper thumb; moving it to the middle and
        // releasing ends the drag, which sends the new range with the filters.
        rango.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, rango.getWidth() - 5, y, 0));
        rango.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, rango.getWidth() / 2f, y, 0));
        rango.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, rango.getWidth() / 2f, y, 0));
        Backend.Request filtros = request("/json/ajax_find_filters.php");
        // The lower bound was not dragged; both bounds are sent with every filters request.
        assertEquals("45", filtros.fields.get("min_price"));
        assertEquals("50", filtros.fields.get("max_price"));

        buscar.performClick();
        Backend.Request find = request("/json/json-find.php");
        // The search itself sends the type in lower case, pre, where the suggestion request sent
        // PRE.
        assertEquals("pre", find.fields.get("type"));
        assertEquals("4", find.fields.get("id_sector"));
        assertEquals("28", find.fields.get("id_provincia"));
        // The activity came from a suggestion, so it travels as id_sector and the free-text field
        // stays empty.
        assertEquals("", find.fields.get("txtStrSearch"));
        assertEquals("1", find.fields.get("coles"));
        assertEquals("0", find.fields.get("ninos"));
        assertEquals("8", find.fields.get("diaesp"));
        // The upper bound of the price bar is sent as max_pre.
        assertEquals("50", find.fields.get("max_pre"));
        // The search is also saved under the picked names of the activity and the place.
        Backend.Request suggest = request("/json/ajax_save_suggest.php");
        assertEquals("Rafting", suggest.fields.get("ajax_param[busc_que]"));
        assertEquals("Madrid", suggest.fields.get("ajax_param[busc_donde]"));

        ListView list = results(main);
        String shown = texts(list);
        // The list's title row says the results are for the activity in the chosen province; the
        // kayak offer from another activity is absent.
        assertTrue(shown, shown.contains("Ofertas de la actividad en la provincia elegida"));
        assertTrue(shown, shown.contains("Descenso en rafting por el río Lozoya"));
        assertFalse(shown, shown.contains("Ruta en kayak"));
    }

    @Test
    public void searchOffersByTypedWordsLoadsMoreOnScrolling() throws Exception {
        View screen = searchTab();
        ((Button) screen.findViewById(R.id.btn_buscar_oferta)).performClick();
        // With nothing typed or picked, the search still runs and the place is sent empty.
        assertEquals("", request("/json/json-find.php").fields.get("txtStrLoc"));

        ListView list = results(main);
        // The first page holds two offers; the minus one leaves out the header row.
        assertEquals(2, list.getAdapter().getCount() - 1);
        assertTrue(texts(list), texts(list).contains("3"));
        Backend.clear();
        // Cleared first so the page request awaited below comes from the scroll.
        scrollToEnd(list);
        // Pages are counted from 1, so the first scroll to the end asks for page 2.
        assertEquals("2", request("/json/json-find.php").fields.get("num_page"));
        waitFor("second page", () -> list.getAdapter().getCount() - 1 > 2);
        // Settling lets the adapter finish taking the second page before its ids are read.
        Host.settle();
        // The second page's offer is appended after the first page's two, in order.
        assertEquals("[101, 102, 103]", ids(list));
    }

    /** A last-minute offer that ends tomorrow shows in the results how long it has left. */
    @Test
    public void lastMinuteOfferEndingTomorrowShowsItsCountdown() throws Exception {
        // The offer is made to expire tomorrow, whatever today is, so the countdown always has
        // less than two days left.
        java.time.LocalDate manana = java.time.LocalDate.now().plusDays(1);
        // The find answer is replaced by one last-minute offer whose expiry day, month and year,
        // and the same date as dd/MM/yyyy, are tomorrow's.
        Backend.answer("/json/json-find.php", "{\"state\":{\"success\":1},\"result\":[{"
                + "\"desde\":{\"oferta_pd\":1,\"precio\":35.0,\"precio_pre\":40.0,\"text_persona\":\"por persona\",\"valid_pd\":1,"
                + "\"dia_cad\":" + manana.getDayOfMonth() + ",\"mes_cad\":" + manana.getMonthValue() + ",\"anyo_cad\":" + manana.getYear() + ","
                + "\"fecha_caducidad\":\"" + manana.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")) + "\"},"
                + "\"favorito\":{\"estado\":2,\"id\":0},"
                + "\"precio\":{\"desc_region\":\"Girona\",\"descuento\":12,\"foto_principal\":\"https://www.activityportal.example/img/o102.jpg\","
                + "\"id_precio\":102,\"images\":[{\"img\":\"https://www.activityportal.example/img/o102.jpg\",\"desc\":\"Cala Sa Tuna\"}],\"n_fotos\":1,"
                + "\"nombre\":\"Ruta en kayak por las calas de Begur\",\"sector\":\"Kayak\","
                + "\"url\":\"https://www.activityportal.example/kayak/girona/calas-de-begur--o102\",\"latitude\":41.9544,\"longitude\":3.2275,\"ofertas_flash\":0},"
                + "\"reservas\":{\"ultima_reserva\":\"hace 5 días\"},\"valoraciones\":{\"n_opiniones\":1,\"text\":\"Muy bueno\",\"valoracion\":4}}],"
                + "\"summary\":{\"total_count\":1,\"per_page\":2,\"title\":\"Ofertas para tu búsqueda\"}}");
        View screen = searchTab();
        type((AutoCompleteTextView) screen.findViewById(R.id.act_que_oferta), "begur");
        ((Button) screen.findViewById(R.id.btn_buscar_oferta)).performClick();
        ListView list = results(main);
        assertEquals("[102]", ids(list));
        // The row's view is built fresh through the adapter; row 1 is the offer, since row 0 is
        // the header.
        TextView crono = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_crono_precio);
        assertEquals(View.VISIBLE, crono.getVisibility());
        // The countdown shows zero-padded days, hours, minutes and seconds, and the day field is
        // 00 with under a day to go before tomorrow's expiry.
        assertTrue(crono.getText().toString(), crono.getText().toString().matches("00d \\d\\dh \\d\\dm \\d\\ds"));
    }

    /** An activity picked from the suggestions and a place typed by hand: the saved search's link carries both words. */
    @Test
    public void searchOffersByPickedActivityAndTypedPlace() throws Exception {
        View screen = searchTab();
        AutoCompleteTextView que = screen.findViewById(R.id.act_que_oferta);
        type(que, "raft");
        // The activity comes from a suggestion while the place is only typed, so the two travel in
        // different ways.
        pick(que, "Rafting");
        type((AutoCompleteTextView) screen.findViewById(R.id.act_donde_oferta), "Sierra Norte");
        ((Button) screen.findViewById(R.id.btn_buscar_oferta)).performClick();
        Backend.Request suggest = request("/json/ajax_save_suggest.php");
        assertEquals("Rafting", suggest.fields.get("ajax_param[busc_que]"));
        assertEquals("Sierra Norte", suggest.fields.get("ajax_param[busc_donde]"));
        // The saved link joins both words, the place percent-encoded: "Sierra Norte" becomes
        // "Sierra%20Norte".
        assertEquals(HOST + "/apps/ofertas.php?txtSearch=Rafting&txtStrLoc=Sierra%20Norte", suggest.fields.get("ajax_param[url]"));
    }

    // ---------------------------------------------------------------- 2. search companies

    @Test
    public void searchCompaniesByActivityAndOpenOne() throws Exception {
        View screen = searchTab();
        AutoCompleteTextView que = screen.findViewById(R.id.act_que_empresa);
        type(que, "kay");
        // The company page's box asks for suggestions with type EMP.
        assertEquals("EMP", request("/json/busc-sector.php").fields.get("type"));
        pick(que, "Kayak");
        AutoCompleteTextView donde = screen.findViewById(R.id.act_donde_empresa);
        type(donde, "gir");
        pick(donde, "Girona");
        ((Button) screen.findViewById(R.id.btn_buscar_empresa)).performClick();
        Backend.Request find = request("/json/json-find.php");
        // The company search sends emp, sector 7 for Kayak and province 17 for Girona.
        assertEquals("emp", find.fields.get("type"));
        assertEquals("7", find.fields.get("id_sector"));
        assertEquals("17", find.fields.get("id_provincia"));

        ListView list = results(main);
        assertEquals("[12]", ids(list));
        String shown = texts(list);
        assertTrue(shown, shown.contains("Empresas de Kayak en Girona"));
        assertTrue(shown, shown.contains("Kayak Costa Brava"));

        // Position 1 is the first company, since position 0 is the header; no view is passed, as
        // the click handler does not need one.
        list.performItemClick(null, 1, 0);
        assertEquals("12", request("/json/json-empresa.php").fields.get("id_empresa"));
        // The company page opens only after its data has been requested.
        Activity empresa = Host.open();
        assertTrue(empresa instanceof EmpresaActivity);
        assertEquals("Kayak Costa Brava", ((TextView) empresa.findViewById(R.id.tv_nombre_empresa)).getText().toString());
    }

    /** After a second page the rows tapped are the rows shown. */
    @Test
    public void companiesOfASecondPageOpenTheCompanyTapped() throws Exception {
        View screen = searchTab();
        ((Button) screen.findViewById(R.id.btn_buscar_empresa)).performClick();
        ListView list = results(main);
        // The first page shows two companies in this order.
        assertEquals("[11, 12]", ids(list));
        scrollToEnd(list);
        assertEquals("2", request("/json/json-find.php").fields.get("num_page"));
        // The wait is for more than the first two rows, the second page adding its company.
        waitFor("second page", () -> list.getAdapter().getCount() - 1 > 2);
        Host.settle();
        assertEquals("[11, 12, 13]", ids(list));

        // The first row still opens company 11 once the list has grown.
        list.performItemClick(null, 1, 0);
        assertEquals("11", request("/json/json-empresa.php").fields.get("id_empresa"));
        // The company page opened by the first tap is taken off the started activities before the
        // second tap.
        Host.open();
        Backend.clear();
        // Position 3 is the row the second page added, and it opens company 13, so positions match
        // the grown list.
        list.performItemClick(null, 3, 0);
        assertEquals("13", request("/json/json-empresa.php").fields.get("id_empresa"));
    }

    // ---------------------------------------------------------------- 3. shortcuts: suggestion, recent searches, near me

    @Test
    public void suggestionJumpsStraightToTheOfferOrCompany() throws Exception {
        View screen = searchTab();
        AutoCompleteTextView que = screen.findViewById(R.id.act_que_oferta);
        type(que, "descenso");
        // A suggestion that names a single offer opens that offer straight away instead of filling
        // the box.
        pick(que, "Descenso en rafting por el río Lozoya");
        assertEquals("101", request("/json/json-oferta.php").fields.get("id_precio"));
        Activity oferta = Host.open();
        assertTrue(oferta instanceof OfertaActivity);
        // The offer page shows the title from the offer request.
        assertEquals("Descenso en rafting por el río Lozoya", ((TextView) oferta.findViewById(R.id.tv_titulo_precio_oferta)).getText().toString());

        // screen is the home's decor view, so the company box is still reachable after the offer
        // page has opened.
        AutoCompleteTextView queEmpresa = screen.findViewById(R.id.act_que_empresa);
        type(queEmpresa, "sierra");
        // A company's name among the suggestions opens that company the same way.
        pick(queEmpresa, "Aventura Sierra Norte");
        assertEquals("11", request("/json/json-empresa.php").fields.get("id_empresa"));
        assertTrue(Host.open() instanceof EmpresaActivity);
    }

    @Test
    public void recentSearchRunsAgainFromHomeAndFromTheSearchScreen() throws Exception {
        View screen = searchTab();
        type((AutoCompleteTextView) screen.findViewById(R.id.act_que_oferta), "kayak");
        ((Button) screen.findViewById(R.id.btn_buscar_oferta)).performClick();
        // A typed word travels as txtStrSearch.
        assertEquals("kayak", request("/json/json-find.php").fields.get("txtStrSearch"));
        // Waiting for the results means the search has finished and been stored as a recent
        // search.
        results(main);

        // home: the card of the recent search, its picture asked by activity and place
        MainActivity.bottomBar.selectTabAtPosition(2);
        waitFor("recent search card", () -> main.findViewById(R.id.rl_busquedas_recientes_home_adapter) != null);
        Backend.Request foto = request("/json/json-fotoLastSearch.php");
        // The search was typed, not picked, so the recent card asks for its picture with sector 0.
        assertEquals("0", foto.fields.get("id_sector"));
        View card = main.findViewById(R.id.rl_busquedas_recientes_home_adapter);
        assertTrue(texts(card), texts(card).contains("kayak"));
        Backend.clear();
        // Tapping the card runs the same search again with the same words.
        card.performClick();
        assertEquals("kayak", request("/json/json-find.php").fields.get("txtStrSearch"));
        ListView list = results(main);
        assertEquals("[102]", ids(list));

        // the search screen's own list of recent searches
        screen = searchTab();
        // The search tab keeps its own list of recent searches, here the one just run.
        ListView recientes = screen.findViewById(R.id.lv_recientes_oferta);
        assertEquals(1, recientes.getAdapter().getCount());
        Backend.clear();
        // Position 0 is the search itself; unlike the results lists this list has no header.
        recientes.performItemClick(null, 0, 0);
        assertEquals("kayak", request("/json/json-find.php").fields.get("txtStrSearch"));
        assertEquals("[102]", ids(results(main)));
    }

    @Test
    public void recentSearchesKeepTheThreeNewest() throws Exception {
        // Five searches, so two of them must drop out of the stored list.
        String[] words = {"kayak", "sierra", "rafting", "costa", "caballo"};
        for (int i = 0; i < words.length; i++) {
            // offers and companies in turn: both screens keep the one list
            View screen = searchTab();
            // Even indexes search offers and odd ones companies, alternating between the two
            // pages.
            boolean ofertas = i % 2 == 0;
            Backend.clear();
            type((AutoCompleteTextView) screen.findViewById(ofertas ? R.id.act_que_oferta : R.id.act_que_empresa), words[i]);
            ((Button) screen.findViewById(ofertas ? R.id.btn_buscar_oferta : R.id.btn_buscar_empresa)).performClick();
            assertEquals(words[i], request("/json/json-find.php").fields.get("txtStrSearch"));
            // Waiting for the results means each search has been saved before the next starts.
            results(main);
        }
        List<String> recientes = new java.util.ArrayList<String>();
        // The list is read from the app's storage with the newest first: after kayak, sierra,
        // rafting, costa and caballo only the last three remain, in reverse order.
        for (Find find : Functions.readList(main)) {
            recientes.add(find.getTxtStrSearch());
        }
        assertEquals(List.of("caballo", "costa", "rafting"), recientes);
    }

    /** Grants the location as the phone's dialog does and hands the answer to MainActivity. */
    private void allowLocation(double lat, double lng) {
        // The grant goes to the shadow application so the app's permission check passes once it
        // looks again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The position is served as the GPS provider's last known location, as the app reads it
        // once allowed.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Picking "near me" made MainActivity ask for the location with request code 5; the test
        // hands the answer back under the same code.
        assertEquals(5, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(5, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void offersNearMe() throws Exception {
        View screen = searchTab();
        AutoCompleteTextView donde = screen.findViewById(R.id.act_donde_oferta);
        type(donde, "cer");
        // Picking "near me" asks for the location before anything is searched.
        pick(donde, "Cerca de mí");
        allowLocation(40.4168, -3.7038);
        Backend.Request find = request("/json/json-find.php");
        assertEquals("pre", find.fields.get("type"));
        // The coordinates are sent as given, as idLt and idLg.
        assertEquals("40.4168", find.fields.get("idLt"));
        assertEquals("-3.7038", find.fields.get("idLg"));
        ListView list = results(main);
        // The results title names a search near the user instead of an activity and place.
        assertTrue(texts(list), texts(list).contains("Ofertas cerca de ti"));
        assertEquals("[101, 102]", ids(list));
    }

    /** The first "near me" of the session (none pending before) searches companies from the companies tab. */
    @Test
    public void firstNearMeFromTheCompaniesTabSearchesCompanies() throws Exception {
        assertNull(MainActivity.findGeoloc);
        View screen = searchTab();
        AutoCompleteTextView donde = screen.findViewById(R.id.act_donde_empresa);
        type(donde, "cer");
        pick(donde, "Cerca de mí");
        // Picking on the companies page creates the pending search with type EMP before the
        // location is known.
        assertEquals("EMP", MainActivity.findGeoloc.getType());
        allowLocation(41.98, 3.21);
        // Once the location arrives, the pending search runs as a company search.
        assertEquals("emp", request("/json/json-find.php").fields.get("type"));
        ListView list = results(main);
        assertTrue(texts(list), texts(list).contains("Empresas de aventura en los alrededores"));
    }

    /** The companies page's "offers" button moves to the offers page with what was chosen on the companies page. */
    @Test
    public void offersButtonCarriesTheCompaniesPageQuery() throws Exception {
        View screen = searchTab();
        AutoCompleteTextView que = screen.findViewById(R.id.act_que_empresa);
        type(que, "kay");
        pick(que, "Kayak");
        ((Button) screen.findViewById(R.id.btn_ofertas_empresa)).performClick();
        // Settling lets the page switch and the copied choice land before the box is read.
        Host.settle();
        assertEquals("Kayak", ((TextView) screen.findViewById(R.id.act_que_oferta)).getText().toString());
        Backend.clear();
        ((Button) screen.findViewById(R.id.btn_buscar_oferta)).performClick();
        Backend.Request find = request("/json/json-find.php");
        assertEquals("pre", find.fields.get("type"));
        // The sector picked on the companies page, 7, is what the offer search sends.
        assertEquals("7", find.fields.get("id_sector"));
        assertEquals("[102]", ids(results(main)));
    }

    // ---------------------------------------------------------------- 4. map

    /** What Play services would hand the screen: a map whose camera looks at this place (other calls do nothing). */
    private static com.google.android.gms.maps.GoogleMap mapLookingAt(double lat, double lng) {
        // The camera looks at the given place with zoom 11 and no tilt or bearing.
        final com.google.android.gms.maps.model.CameraPosition camera = new com.google.android.gms.maps.model.CameraPosition(
                new com.google.android.gms.maps.model.LatLng(lat, lng), 11f, 0f, 0f);
        // The delegate is a dynamic proxy: getCameraPosition answers with that camera and every
        // other method returns null.
        Object delegate = java.lang.reflect.Proxy.newProxyInstance(FindJobsTest.class.getClassLoader(),
                new Class<?>[]{com.google.android.gms.maps.internal.IGoogleMapDelegate.class},
                (proxy, method, args) -> method.getName().equals("getCameraPosition") ? camera : null);
        // The GoogleMap wraps the proxy, so the screen reads the camera through the usual map API.
        return new com.google.android.gms.maps.GoogleMap((com.google.android.gms.maps.internal.IGoogleMapDelegate) delegate);
    }

    @Test
    public void resultsOnTheMapAndSearchThisAreaAgain() throws Exception {
        View screen = searchTab();
        type((AutoCompleteTextView) screen.findViewById(R.id.act_que_oferta), "begur");
        ((Button) screen.findViewById(R.id.btn_buscar_oferta)).performClick();
        results(main);
        Backend.clear();
        // The map button runs the same search again, flagged for the map, before the map screen
        // opens.
        main.findViewById(R.id.btn_mapa_listado).performClick();
        Backend.Request find = request("/json/json-find.php");
        assertEquals("1", find.fields.get("is_map_app"));
        // The map search carries the words of the list's search.
        assertEquals("begur", find.fields.get("txtStrSearch"));
        Activity mapa = Host.open();
        assertTrue(mapa instanceof MapaListadosActivity);
        RecyclerView cards = mapa.findViewById(R.id.rv_listado_empresas_ofertas);
        // Settling lets the cards' adapter fill before its count is read.
        Host.settle();
        assertEquals(1, cards.getAdapter().getItemCount());
        assertTrue(texts(cards), texts(cards).contains("Ruta en kayak por las calas de Begur"));

        // the map has moved to Segovia: the screen reads its camera and searches there
        java.lang.reflect.Field map = MapaListadosActivity.class.getDeclaredField("googleMap");
        map.setAccessible(true);
        map.set(mapa, mapLookingAt(40.89, -4.01));
        ((MapaListadosActivity) mapa).setMarkers(new java.util.ArrayList<com.google.android.gms.maps.model.Marker>());
        Backend.clear();
        // "Search this area" reads the camera's target, so 40.89 and -4.01 go out as idLt and
        // idLg.
        mapa.findViewById(R.id.btn_repeat_search).performClick();
        Backend.Request zona = request("/json/json-find.php");
        assertEquals("40.89", zona.fields.get("idLt"));
        assertEquals("-4.01", zona.fields.get("idLg"));
        assertEquals("1", zona.fields.get("is_map_app"));
        // The cards are replaced by the two offers of the new area.
        waitFor("cards of the area", () -> cards.getAdapter().getItemCount() == 2);
        Host.settle();

        // a card opens its offer
        View card = cards.getChildAt(0).findViewById(R.id.ll_listado_mapa);
        Backend.clear();
        card.performClick();
        assertEquals("101", request("/json/json-oferta.php").fields.get("id_precio"));
        assertTrue(Host.open() instanceof OfertaActivity);
    }

    // ---------------------------------------------------------------- 5. inspiration

    private MainActivity searchFromInspiration(ListView list, int row, int button, String idSector, String idProvincia) throws Exception {
        // The row is built fresh through the adapter, so its buttons are the ones the app set up
        // for that row.
        View item = list.getAdapter().getView(row, null, list);
        Backend.clear();
        item.findViewById(button).performClick();
        // The button starts a new MainActivity that runs the search right away.
        Activity next = Host.open();
        assertTrue(next instanceof MainActivity);
        Backend.Request find = request("/json/json-find.php");
        // The activity and province the row names are checked here; the returned home lets the
        // caller read the results.
        assertEquals(idSector, find.fields.get("id_sector"));
        assertEquals(idProvincia, find.fields.get("id_provincia"));
        return (MainActivity) next;
    }

    @Test
    public void inspirationByActivityPagesAndLeadsToTheOfferSearch() throws Exception {
        main.findViewById(R.id.btn_inspire_por_actividad_home).performClick();
        // Inspiration pages also count from 1.
        assertEquals("1", request("/json/json-inspire.php").fields.get("num_page"));
        Activity inspire = Host.open();
        assertTrue(inspire instanceof InspireActivity);
        ListView list = inspire.findViewById(R.id.lv_inspire_total);
        // The first page fills 16 rows; the second brings the total to 18.
        assertEquals(16, list.getAdapter().getCount());
        Backend.clear();
        scrollToEnd(list);
        assertEquals("2", request("/json/json-inspire.php").fields.get("num_page"));
        waitFor("second page", () -> list.getAdapter().getCount() == 18);

        // the activity's title: all its offers; a province button: the activity there
        searchFromInspiration(list, 1, R.id.tv_tipo_inspire, "7", "0");
        MainActivity search = searchFromInspiration(list, 0, R.id.btn_info_1_left, "4", "28");
        // The search opened from inspiration shows the one matching offer.
        assertEquals("[101]", ids(results(search)));
    }

    @Test
    public void inspirationByProvinceLeadsToTheOfferSearch() throws Exception {
        main.findViewById(R.id.btn_inspire_por_provincia_home).performClick();
        Activity inspire = Host.open();
        assertTrue(inspire instanceof InspireProvinciasActivity);
        ListView list = inspire.findViewById(R.id.lv_inspire_total);
        assertEquals(16, list.getAdapter().getCount());
        assertTrue(texts(list), texts(list).contains("Girona"));
        // In the province list, row 1's left button searches sector 7 in province 17.
        MainActivity search = searchFromInspiration(list, 1, R.id.btn_info_1_left, "7", "17");
        assertEquals("[102]", ids(results(search)));
    }

    // ---------------------------------------------------------------- 6. offer page

    /** Searches offers by these words and opens the first row. */
    private Activity openOffer(String words) throws Exception {
        // The offer box, its search button, the offer page's request path and its activity class
        // are passed on.
        return openFirst(words, R.id.act_que_oferta, R.id.btn_buscar_oferta, "/json/json-oferta.php", OfertaActivity.class);
    }

    /** Searches by these words in this tab's box and opens the first row, which loads its page from this path. */
    private Activity openFirst(String words, int box, int button, String path, Class<? extends Activity> page) throws Exception {
        View screen = searchTab();
        type((AutoCompleteTextView) screen.findViewById(box), words);
        ((Button) screen.findViewById(button)).performClick();
        // The results must be in before the first row can be clicked.
        ListView list = results(main);
        // Cleared so the page request awaited below is the one the tap causes.
        Backend.clear();
        // Position 1 is the first result, after the header.
        list.performItemClick(null, 1, 0);
        request(path);
        Activity opened = Host.open();
        assertTrue(page.isInstance(opened));
        // Settling lets the page fill from its answer before the caller reads it.
        Host.settle();
        return opened;
    }

    private static Intent next() {
        // getNextStartedActivity removes the intent it returns, so each call gives the next one,
        // or null when none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void clickFirst(RecyclerView strip, int id) {
        // A RecyclerView creates its item views only during layout, so the strip is measured and
        // laid out at 480 by 300 before child 0 exists.
        strip.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 480, 300);
        strip.getChildAt(0).findViewById(id).performClick();
    }

    @Test
    public void offerPageShowsItsDataRelatedOffersAndSharesAndCalls() throws Exception {
        Activity oferta = openOffer("lozoya");
        assertEquals("101", Backend.last("/json/json-oferta.php").fields.get("id_precio"));
        String shown = texts(oferta.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Descenso en rafting por el río Lozoya"));
        assertTrue(shown, shown.contains("Descenso de 8 km por el río Lozoya con monitor titulado, neopreno, casco y chaleco incluidos."));
        assertTrue(shown, shown.contains("3 horas"));
        // The phone number shown is the one the call button dials below.
        assertTrue(shown, shown.contains("910 555 210"));
        RecyclerView relacionadas = oferta.findViewById(R.id.rv_ofertas_relacionadas_oferta);
        assertEquals(2, relacionadas.getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) oferta.findViewById(R.id.rv_imagenes_oferta)).getAdapter().getItemCount());

        // Sharing goes through a chooser, whose EXTRA_INTENT holds the ACTION_SEND with the
        // offer's link.
        oferta.findViewById(R.id.btn_share_oferta).performClick();
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://www.activityportal.example/rafting/madrid/descenso-rio-lozoya--o101", share.getStringExtra(Intent.EXTRA_TEXT));

        oferta.findViewById(R.id.ll_telefono_ayuda_oferta).performClick();
        Intent call = next();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The number is dialled as shown, spaces included.
        assertEquals("tel:910 555 210", call.getDataString());

        clickFirst(oferta.findViewById(R.id.rv_imagenes_oferta), R.id.imagen_listado);
        // Tapping the first picture opens the picture viewer.
        assertEquals("evraro.couk.evraro.activities.oferta.ImagenesOfertaActivity", next().getComponent().getClassName());

        Backend.clear();
        // Tapping a related offer requests and opens offer 102 on top.
        clickFirst(relacionadas, R.id.ll_ofertas_relacionadas_click);
        assertEquals("102", request("/json/json-oferta.php").fields.get("id_precio"));
        Activity relacionada = Host.open();
        assertEquals("Ruta en kayak por las calas de Begur", ((TextView) relacionada.findViewById(R.id.tv_titulo_precio_oferta)).getText().toString());

        // back on the first offer, its buttons still act on it
        oferta.findViewById(R.id.btn_comprar_fixed).performClick();
        assertEquals(101, next().getIntExtra("id_precio", 0));
        oferta.findViewById(R.id.btn_share_oferta).performClick();
        assertEquals("https://www.activityportal.example/rafting/madrid/descenso-rio-lozoya--o101",
                next().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void offerWithSeasonsListsItsPriceRows() throws Exception {
        Activity oferta = openOffer("caballo");
        assertEquals("103", Backend.last("/json/json-oferta.php").fields.get("id_precio"));
        // An offer with seasons shows them in this list, one row per season.
        ListView temporadas = oferta.findViewById(R.id.hlv_temporadas);
        assertEquals(View.VISIBLE, temporadas.getVisibility());
        String shown = texts(temporadas);
        assertTrue(shown, shown.contains("Temporada de otoño"));
        assertTrue(shown, shown.contains("Temporada de primavera"));
    }

    @Test
    public void favouriteAddedAndRemovedOnceLoggedIn() throws Exception {
        Activity oferta = openOffer("lozoya");
        View estrella = oferta.findViewById(R.id.btn_favorito_oferta);
        // Logged out, the star opens the customer login marked with ofFavorito and sends no
        // favourite request.
        estrella.performClick();
        Intent login = next();
        assertEquals(LoginUsuario.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("ofFavorito", false));
        assertNull(Backend.last("/json/json-favoritos.php"));

        // The login cookie is set directly; the same star is then tapped again.
        logIn();
        estrella.performClick();
        Backend.Request alta = request("/json/json-favoritos.php");
        assertEquals("501", alta.fields.get("id_user"));
        assertEquals("101", alta.fields.get("id_precio"));
        // The add sends the user, the offer and estado 2.
        assertEquals("2", alta.fields.get("estado"));
        // Settling lets the add's answer reach the page before the second tap.
        Host.settle();
        Backend.clear();
        estrella.performClick();
        Backend.Request baja = request("/json/json-favoritos.php");
        // The second tap removes it: estado 1 with id_fav, a value separate from the offer's id.
        assertEquals("1", baja.fields.get("estado"));
        assertEquals("7101", baja.fields.get("id_fav"));
    }

    // ---------------------------------------------------------------- 7. company page

    private Activity openCompany(String words) throws Exception {
        // The company box, its search button and the company page's request path and class are
        // passed on.
        return openFirst(words, R.id.act_que_empresa, R.id.btn_buscar_empresa, "/json/json-empresa.php", EmpresaActivity.class);
    }

    @Test
    public void companyPageShowsVideosPhotosMapCallAndItsOffers() throws Exception {
        Activity empresa = openCompany("sierra");
        String shown = texts(empresa.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Aventura Sierra Norte"));
        assertTrue(shown, shown.contains("Empresa de turismo activo en la Sierra Norte de Madrid"));
        RecyclerView fotos = empresa.findViewById(R.id.rv_imagenes_empresa);
        // Three items: the video and the photos.
        assertEquals(3, fotos.getAdapter().getItemCount());

        // the video comes first and plays in the YouTube app, when the phone has it
        android.content.pm.PackageInfo youtube = new android.content.pm.PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        // The video app's package is installed in the shadow package manager, so the app finds it
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youtube);
        clickFirst(fotos, R.id.imagen_listado);
        Intent video = next();
        // The intent opens the video through the app's scheme with the video's id.
        assertEquals("vnd.youtube:Kx3vLq0pT2s", video.getDataString());

        empresa.findViewById(R.id.btn_localizacion_empresa).performClick();
        Intent mapa = next();
        // The map screen is opened for a company, type emp.
        assertEquals("emp", mapa.getStringExtra("type"));
        assertEquals("evraro.couk.evraro.activities.comunes.FichaMapaActivity", mapa.getComponent().getClassName());

        empresa.findViewById(R.id.btn_telefono_empresa).performClick();
        assertEquals("tel:918 690 112", next().getDataString());

        // The company's published offers open in their own list.
        empresa.findViewById(R.id.btn_ofertas_publicadas).performClick();
        Activity ofertas = Host.open();
        ListView lista = ofertas.findViewById(R.id.lv_listado_precios_empresa);
        String titulos = texts(lista);
        assertTrue(titulos, titulos.contains("Descenso en rafting por el río Lozoya"));
        assertTrue(titulos, titulos.contains("Barranquismo en el arroyo de la Chorranca"));
    }

    // ---------------------------------------------------------------- 8. reviews

    @Test
    public void companyReviewsPageFilterAndPhotos() throws Exception {
        Activity empresa = openCompany("sierra");
        // More reviews requests the company's reviews page by type emp and the company's id, 11.
        empresa.findViewById(R.id.btn_ver_mas_opiniones_empresa).performClick();
        Backend.Request pagina = request("/json/json-opiniones.php");
        assertEquals("emp", pagina.fields.get("type"));
        assertEquals("11", pagina.fields.get("id"));
        Activity opiniones = Host.open();
        assertTrue(opiniones instanceof OpinionesActivity);
        ListView list = opiniones.findViewById(R.id.lv_listado_opiniones);
        // Ten reviews plus a header on the first page; the second page makes twelve.
        assertEquals(10, list.getAdapter().getCount() - 1);
        Backend.clear();
        scrollToEnd(list);
        assertEquals("2", request("/json/json-opiniones.php").fields.get("num_page"));
        waitFor("second page", () -> list.getAdapter().getCount() - 1 == 12);

        Backend.clear();
        opiniones.findViewById(R.id.ll_muy_buena_filtro).performClick();
        // The "very good" filter sends 100 and reloads the list with six reviews.
        assertEquals("100", request("/json/json-opiniones.php").fields.get("filtro_valoraciones"));
        waitFor("excellent reviews", () -> list.getAdapter().getCount() - 1 == 6);

        // the photos of the second review, its rows laid out before the first one's: its third photo, among its own three
        View segunda = list.getAdapter().getView(2, null, list);
        // Row 1 is built after row 2; the photo strip of row 2 must still hold row 2's own three
        // photos.
        list.getAdapter().getView(1, null, list);
        // Photo index 2 is the third; the viewer gets all three images and that position.
        clickPhoto(segunda, 2);
        Intent fotos = next();
        assertEquals(ImagenesOpinionesActivity.class.getName(), fotos.getComponent().getClassName());
        String[] imagenes = (String[]) fotos.getSerializableExtra("images");
        assertEquals(3, imagenes.length);
        assertEquals("https://www.activityportal.example/img/opiniones/o1102-1.jpg", imagenes[0]);
        assertEquals(2, fotos.getIntExtra("position", -1));
    }

    private static void clickPhoto(View fila, int photo) {
        RecyclerView strip = fila.findViewById(R.id.rv_galeria_opinion);
        // Laid out 1000 pixels wide so all three photos have views and getChildAt can reach the
        // third.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 200);
        strip.getChildAt(photo).findViewById(R.id.imagen_listado).performClick();
    }

    @Test
    public void offerReviews() throws Exception {
        Activity oferta = openOffer("lozoya");
        oferta.findViewById(R.id.btn_ver_mas_opiniones_oferta).performClick();
        Backend.Request pagina = request("/json/json-opiniones.php");
        assertEquals("pre", pagina.fields.get("type"));
        assertEquals("101", pagina.fields.get("id"));
        Activity opiniones = Host.open();
        ListView list = opiniones.findViewById(R.id.lv_listado_opiniones);
        // The offer has one review, plus the header.
        assertEquals(1, list.getAdapter().getCount() - 1);
        String fila = texts(list.getAdapter().getView(1, null, list));
        assertTrue(fila, fila.contains("Monitores de diez y el río con mucha agua. Repetiremos en primavera."));
        // The reviews of an offer show the buy button.
        assertEquals(View.VISIBLE, opiniones.findViewById(R.id.btn_comprar_fixed).getVisibility());
    }

    /** A review whose writer has no photo still shows its text in the list. */
    @Test
    public void offerReviewWithoutWritersPhoto() throws Exception {
        Activity oferta = openOffer("lozoya");
        // The review's writer photo is an empty string and it has no images.
        Backend.answer("/json/json-opiniones.php", "{\"state\":{\"success\":1},\"result\":{\"opiniones\":[{\"opinion\":{"
                + "\"asunto\":\"Muy bien\",\"descripcion\":\"Bajada tranquila y monitores atentos.\",\"fecha_opinion\":\"02/11/2026\","
                + "\"foto_usuario\":\"\",\"id_opinion\":1109,\"nombre\":\"Pablo S.\",\"repetiria\":1,\"respuesta\":\"\","
                + "\"valoracion\":80,\"valoracion_txt\":\"Muy bueno\",\"num_images\":0,\"images\":[]}}],"
                + "\"valoraciones\":{\"$row\":\"valoraciones_ficha\",\"match\":{\"_type\":\"type\",\"_id\":\"id\"}}}}");
        oferta.findViewById(R.id.btn_ver_mas_opiniones_oferta).performClick();
        assertEquals("101", request("/json/json-opiniones.php").fields.get("id"));
        Activity opiniones = Host.open();
        ListView list = opiniones.findViewById(R.id.lv_listado_opiniones);
        assertEquals(1, list.getAdapter().getCount() - 1);
        String fila = texts(list.getAdapter().getView(1, null, list));
        assertTrue(fila, fila.contains("Pablo S."));
        assertTrue(fila, fila.contains("Bajada tranquila y monitores atentos."));
    }

    // ---------------------------------------------------------------- 9. asking a company, 10. help

    private Activity contactForm() throws Exception {
        Activity empresa = openCompany("sierra");
        empresa.findViewById(R.id.btn_info_empresa).performClick();
        // The contact page asks for the company's data first, with its id, 11.
        assertEquals("11", request("/json/json-contactar.php").fields.get("id_empresa"));
        Activity form = Host.open();
        assertTrue(form instanceof EmpresaContactarActivity);
        return form;
    }

    /**
     * The sector index is the spinner's position, where 0 picks no activity; the people spinner is
     * always set to position 4.
     */
    private static void fill(Activity form, int sector, String nombre, String mail, String telefono, String comentario) {
        ((Spinner) form.findViewById(R.id.s_sector_empresa)).setSelection(sector);
        ((TextView) form.findViewById(R.id.et_nombre_usuario)).setText(nombre);
        ((TextView) form.findViewById(R.id.et_email_usuario)).setText(mail);
        ((TextView) form.findViewById(R.id.et_telefono_usuario)).setText(telefono);
        ((TextView) form.findViewById(R.id.et_comentario)).setText(comentario);
        ((Spinner) form.findViewById(R.id.s_numero_personas)).setSelection(4);
    }

    private static String sendForm(Activity form) {
        form.findViewById(R.id.btn_enviar_solicitud).performClick();
        TextView error = form.findViewById(R.id.tv_error_formulario);
        // An empty string means no error was shown and the form went on to send.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }

    @Test
    public void askACompanyThenTheSimilarOnes() throws Exception {
        Activity form = contactForm();
        assertTrue(texts(form.getWindow().getDecorView()).contains("Aventura Sierra Norte"));
        // The activity at spinner position 2, and the people spinner at 4, sent below as Personas
        // "4".
        fill(form, 2, "Lucía Martín", "lucia.martin@correo.example", "600123456", "Somos seis adultos y queremos bajar el río en mayo.");
        assertEquals("", sendForm(form));
        Backend.Request envio = request("/json/json-contactarRun.php");
        // The request carries id_empresa 111, not the page's 11.
        assertEquals("111", envio.fields.get("id_empresa"));
        assertEquals("lucia.martin@correo.example", envio.fields.get("Mail"));
        assertEquals("4", envio.fields.get("Personas"));
        Activity multi = Host.open();
        assertTrue(multi instanceof EmpresaContactarMultiActivity);
        // The follow-up screen offers to ask one other company.
        assertTrue(texts(multi.getWindow().getDecorView()), texts(multi.getWindow().getDecorView()).contains("con otras 1 empresas"));

        // Asking the others sends the same id_empresa and the id of the first request, 8111.
        multi.findViewById(R.id.btn_pedir_info_top).performClick();
        Backend.Request multiRun = request("/json/json-contactarMultiRun.php");
        assertEquals("111", multiRun.fields.get("id_empresa"));
        assertEquals("8111", multiRun.fields.get("id_solicitud"));
        Activity search = Host.open();
        assertTrue(search instanceof MainActivity);
        // The app then opens a search for the activity asked about, sector 3.
        assertEquals("3", request("/json/json-find.php").fields.get("id_sector"));
    }

    @Test
    public void contactFormChecksAndRefusal() throws Exception {
        Activity form = contactForm();
        fill(form, 0, "Lucía Martín", "lucia.martin@correo.example", "600123456", "Somos seis adultos y queremos bajar el río en mayo.");
        // Position 0 of the sector spinner is no activity, refused first.
        assertEquals("Debes elegir una actividad", sendForm(form));
        // A name of two letters is refused.
        fill(form, 1, "Lu", "lucia.martin@correo.example", "600123456", "Somos seis adultos y queremos bajar el río en mayo.");
        assertEquals("Debes escribir tu nombre y apellidos", sendForm(form));
        // A mail without an at sign fails the format check; one whose domain ends in a one-letter
        // part fails the domain check.
        fill(form, 1, "Lucía Martín", "lucia.martin-correo", "600123456", "Somos seis adultos y queremos bajar el río en mayo.");
        assertTrue(sendForm(form).startsWith("El formato de tu e-mail es incorrecto"));
        fill(form, 1, "Lucía Martín", "lucia.martin@correo.e", "600123456", "Somos seis adultos y queremos bajar el río en mayo.");
        assertTrue(sendForm(form).startsWith("El dominio de tu e-mail es incorrecto"));
        // The phone must have nine characters; six are refused.
        fill(form, 1, "Lucía Martín", "lucia.martin@correo.example", "600123", "Somos seis adultos y queremos bajar el río en mayo.");
        assertEquals("El teléfono debe tener nueve caracteres", sendForm(form));
        // A four-letter comment is under the 10 characters required.
        fill(form, 1, "Lucía Martín", "lucia.martin@correo.example", "600123456", "Hola");
        assertEquals("Tu comentario tiene que tener como mínimo 10 caracteres", sendForm(form));
        // No refused form reached the backend.
        assertNull(Backend.last("/json/json-contactarRun.php"));

        // the server refuses the request: the form stays, nothing else opens
        Backend.answer("/json/json-contactarRun.php", "{\"result\":{\"state\":0}}");
        fill(form, 1, "Lucía Martín", "lucia.martin@correo.example", "600123456", "Somos seis adultos y queremos bajar el río en mayo.");
        // The form passes its own checks, so no error shows and the request is sent.
        assertEquals("", sendForm(form));
        request("/json/json-contactarRun.php");
        Host.settle();
        // After the refusal the form stays open, starts nothing and keeps its send button.
        assertFalse(form.isFinishing());
        assertNull(next());
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_enviar_solicitud).getVisibility());
    }

    @Test
    public void helpAndLegalConditions() throws Exception {
        Activity form = contactForm();
        // The legal conditions open the help page.
        form.findViewById(R.id.btn_condiciones_legales).performClick();
        Activity ayuda = Host.open();
        assertTrue(ayuda instanceof AyudaActivity);
        WebView web = ayuda.findViewById(R.id.wv_ayuda);
        // The help page loads the site's help page into its WebView.
        assertEquals(HOST + "/apps/ayuda.php", shadowOf(web).getLastLoadedUrl());
    }
}
