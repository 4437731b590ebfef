/*
 * Robolectric tests of buying offer 101, from a link to its page: the web shop bag in a WebView
 * and the native flow from season and price through date and people and the buyer to card or
 * PayPal payment. The Browser shadow makes WebView.postUrl really post the form to the local
 * Backend and keep the returned page, so tests can read that page's text. Tests reach each screen
 * through oferta(), datos() and small helpers that tap rows, pick DIA in the calendar, set
 * spinners and run the main looper. fields() reads the last form posted to a path. Cookies are
 * cleared before and after each test, and Backend is cleared after each test.
 */
package evraro.couk.evraro.shopBag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Backend;
import evraro.couk.evraro.Host;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.shopBag.ShopBagDatosActivity;
import evraro.couk.evraro.activities.shopBag.ShopBagFechaActivity;
import evraro.couk.evraro.activities.shopBag.ShopBagPagoActivity;
import evraro.couk.evraro.activities.shopBag.ShopBagSelectDatosActivity;
import evraro.couk.evraro.activities.shopBag.ShopBagTarjetaActivity;
import evraro.couk.evraro.activities.shopBag.ShopBagWebView;
import evraro.couk.evraro.adapters.listview.shopBag.ShopPreciosAdapter;
import evraro.couk.evraro.async.shopBag.ShopBagDatosTask;
import evraro.couk.evraro.functions.Functions;

/**
 * Buying an offer: the web shop bag and the native one (prices and dates, date and people, the buyer,
 * the card payment), from the offer page reached from the app's start, with the backend stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShopBagTest.Browser.class)
public class ShopBagTest {

    /** The WebView does what the phone's browser does with postUrl: posts the form to the site and keeps the page. */
    @Implements(WebView.class)
    public static class Browser extends ShadowWebView {
        /**
         * Body of the last page posted by this view; empty until postUrl runs.
         */
        private String page = "";

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // Loading the URL first keeps the URL the view reports; the post below then fetches
            // the content.
            loadUrl(url);
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Setting doOutput makes HttpURLConnection send a POST, with the form encoding
                // that postUrl data uses.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The output stream is closed before the response is read, which completes the
                // request body.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postData);
                }
                // Decoded as UTF-8 so accented text and '€' match the assertions.
                page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // Any failure in the post becomes unchecked and fails the test at the click that
                // caused it.
                throw new IllegalStateException(e);
            }
        }

        static String page(Activity screen) {
            return ((Browser) Shadow.extract(screen.findViewById(R.id.wv_ayuda))).page;
        }
    }

    /**
     * Used both as the typed e-mail and inside the session cookie of
     * aLoggedInBuyerPaysWithASavedCardUsingGiftCardAndRewards.
     */
    private static final String MAIL = "ana@example.com";
    // the season rows of offer 101: 0 = "Temporada alta" (id 7), 1 = the offer's own price (id 0)
    private static final int ALTA = 0;
    /**
     * Row index of the offer's own price, posted as season id 0.
     */
    private static final int BASE = 1;
    // the activity's day: a Wednesday of next July (high season, open, within the two years the calendar offers)
    private static final Calendar DIA = wednesdayOfNextJuly();
    /**
     * Formatted as dd/MM/yyyy with Locale.US so the digits match the "Fecha" field the app posts.
     */
    private static final String FECHA = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(DIA.getTime());

    /**
     * Starts on 1 July of next year and steps forward one day at a time until a Wednesday. If 1
     * July is a Friday, it ends on 6 July after five steps.
     */
    private static Calendar wednesdayOfNextJuly() {
        Calendar day = Calendar.getInstance();
        day.set(day.get(Calendar.YEAR) + 1, Calendar.JULY, 1);
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) {
            day.add(Calendar.DATE, 1);
        }
        return day;
    }

    @Before
    public void setUp() {
        // Removes any login cookie so that a session from another test does not carry over; one
        // test sets its own.
        CookieManager.getInstance().removeAllCookies(null);
    }

    @After
    public void tearDown() {
        CookieManager.getInstance().removeAllCookies(null);
        // Backend is cleared after each test, since tests change its answers with Backend.answer.
        Backend.clear();
    }

    // ---- the web shop bag ----

    @Test
    public void comprarOpensTheWebShopBagWithTheOfferAndTheSeasonTapped() throws Exception {
        Activity oferta = oferta();
        oferta.findViewById(R.id.btn_comprar_fixed).performClick();
        Activity web = Host.open();
        assertTrue(web instanceof ShopBagWebView);
        // Opening the web bag from the page's buy button posts the offer, season id 0 and the app
        // flag.
        assertEquals(Map.of("id_precio", "101", "id_temporada", "0", "is_app", "1"), fields("/shop-Bag.php"));
        assertTrue(Browser.page(web), Browser.page(web).contains("Descenso en rafting por el río Lozoya: 45 € por persona"));

        // the season row tapped on the offer page is the season sent
        tap(oferta.findViewById(R.id.hlv_temporadas), ALTA, R.id.ll_temporada);
        // Tapping the season row also opens the native price screen, which is closed here to
        // return to the offer page.
        Host.open().onBackPressed();
        oferta.findViewById(R.id.btn_comprar_fixed).performClick();
        web = Host.open();
        // The season tapped on the offer page is remembered and sent the next time the web bag
        // opens.
        assertEquals("7", fields("/shop-Bag.php").get("id_temporada"));
        assertTrue(Browser.page(web).contains("Temporada alta (1 jul - 31 ago): 55 € por persona"));
    }

    // ---- prices and dates, date and people ----

    @Test
    public void seasonPricesThenDateAndPeopleGiveThePriceOfTheOrder() throws Exception {
        Activity oferta = oferta();
        tap(oferta.findViewById(R.id.hlv_temporadas), ALTA, R.id.ll_temporada);
        Activity fecha = Host.open();
        assertTrue(fecha instanceof ShopBagFechaActivity);
        // Opening the price screen posts the season id of the row tapped, 7 for high season.
        assertEquals("7", fields("/json/json-shopBag.php").get("id_temporada"));
        assertTrue(Host.texts(fecha).containsAll(List.of("Temporada alta", "01/07 - 31/08", "Del 1 de julio al 31 de agosto", "2-4", "55€")));
        // the list's date callback keeps the date instead of throwing
        ListView precios = fecha.findViewById(R.id.lv_precios_shop_bag);
        ((ShopPreciosAdapter) precios.getAdapter()).onDateSet(null, DIA.get(Calendar.YEAR), DIA.get(Calendar.MONTH), DIA.get(Calendar.DAY_OF_MONTH));
        // The date is kept in a static field of ShopBagFechaActivity, formatted like FECHA.
        assertEquals(FECHA, ShopBagFechaActivity.fechaActividad);

        tap(precios, 0, R.id.ll_escalado_shopbag);
        ShopBagSelectDatosActivity select = (ShopBagSelectDatosActivity) Host.open();
        assertTrue(Host.texts(select).containsAll(List.of("Del 1 de julio al 31 de agosto", "2-4 pax", "55€")));
        // the offer is closed on Mondays: the Monday before the day can't be picked
        assertTrue(pickDate(select).isOutOfRange(DIA.get(Calendar.YEAR), DIA.get(Calendar.MONTH), DIA.get(Calendar.DAY_OF_MONTH) - 2));
        people(select, 2);
        // The total is recalculated after the spinner change: position 2 is sent as 3 people, and
        // 3 × 55 € = 165 €.
        assertTrue(Host.waitFor(() -> Host.texts(select).contains("165€")));
        assertEquals(Map.of("id_precio", "101", "id_descuento", "0", "Personas", "3", "id_temporada", "7"), fields("/json/json-recalcularPrecio.php"));

        select.findViewById(R.id.btn_comprar_fixed).performClick();
        Activity datos = Host.open();
        assertTrue(datos instanceof ShopBagDatosActivity);
        // The order is posted with the chosen date, 3 people and tipoCompra "opc" 1.
        assertEquals(Map.of("id_precio", "101", "Fecha", FECHA, "opc", "1", "personas", "3", "id_descuento", "0", "id_temporada", "7"),
                fields("/json/json-shopBag2.php"));
        assertTrue(Host.texts(datos).containsAll(List.of("Descenso en rafting por el río Lozoya", "165€")));
    }

    @Test
    public void dateAndPeopleAreRequiredAndAGroupKeepsItsDiscount() throws Exception {
        Activity oferta = oferta();
        tap(oferta.findViewById(R.id.hlv_temporadas), BASE, R.id.ll_temporada);
        Activity fecha = Host.open();
        // The base season lists two prices: 45 € all year and a 40 € group price for 5 to 8
        // people.
        assertTrue(Host.texts(fecha).containsAll(List.of("Todo el año", "45€", "Grupos, de lunes a viernes", "5-8", "40€")));
        // Row 1 is the group price.
        tap(fecha.findViewById(R.id.lv_precios_shop_bag), 1, R.id.ll_escalado_shopbag);
        ShopBagSelectDatosActivity select = (ShopBagSelectDatosActivity) Host.open();

        select.findViewById(R.id.btn_comprar_fixed).performClick();
        // Buying with no date shows the date error first.
        assertTrue(Host.texts(select).contains("Debes introducir una fecha válida"));
        pickDate(select);
        select.findViewById(R.id.btn_comprar_fixed).performClick();
        // With a date but no people, the people error shows, and nothing is posted.
        assertTrue(Host.texts(select).contains("Debes seleccionar un número de personas"));
        assertEquals(null, Backend.last("/json/json-shopBag2.php"));

        people(select, 2);
        // In the group row, position 2 gives 240 € = 6 × 40 €.
        assertTrue(Host.waitFor(() -> Host.texts(select).contains("240€")));
        select.findViewById(R.id.btn_comprar_fixed).performClick();
        ShopBagDatosActivity datos = (ShopBagDatosActivity) Host.open();
        // The group price is posted as discount id 31.
        assertEquals("31", fields("/json/json-shopBag2.php").get("id_descuento"));

        // a new number of people keeps the group discount the order is made with
        people(select, 3);
        assertTrue(Host.waitFor(() -> Host.texts(select).contains("280€")));
        buyer(datos, "Ana Martín", MAIL, "612345678");
        datos.findViewById(R.id.btn_comprar_fixed).performClick();
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-shopBagTarjeta.php") != null));
        // The order is still sent with the group discount id 31.
        assertEquals("31", fields("/json/json-shopBagTarjeta.php").get("id_descuento"));
    }

    // ---- the buyer ----

    @Test
    public void buyerLogsInWithThePasswordUsesAPromoCodeAndSendsTheOrder() throws Exception {
        final ShopBagDatosActivity datos = datos(ALTA, 2);
        type(datos, R.id.et_email_usuario, MAIL);
        // Typing a known e-mail reveals the verify panel with its password field.
        assertTrue(Host.waitFor(() -> shown(datos, R.id.ll_verificar_usuario) && shown(datos, R.id.rl_contrasena_usuario)));

        type(datos, R.id.et_contrasena_usuario, "rafting");
        datos.findViewById(R.id.btn_verificar).performClick();
        assertTrue(Host.waitFor(() -> Host.texts(datos).contains("La contraseña no es correcta")));
        datos.findViewById(R.id.btn_recuperar_contrasena).performClick();
        // Password recovery reports the e-mail it was sent to.
        assertTrue(Host.waitFor(() -> Host.texts(datos).contains("Te hemos enviado a " + MAIL + " un enlace para crear una contraseña nueva")));

        type(datos, R.id.et_contrasena_usuario, "Sierra2024");
        datos.findViewById(R.id.btn_verificar).performClick();
        // A correct password hides the verify panel and fills in the buyer's saved name and phone.
        assertTrue(Host.waitFor(() -> !shown(datos, R.id.ll_verificar_usuario)));
        assertTrue(Host.texts(datos).containsAll(List.of("Ana Martín", MAIL, "612345678")));
        // The login leaves a session cookie with the e-mail and user id 501.
        assertTrue(CookieManager.getInstance().getCookie("https://www.travelsite.example/apps/index.php").contains("y_l_u=user:" + MAIL + ":501"));

        type(datos, R.id.et_codigo_promocional, "INVIERNO");
        datos.findViewById(R.id.btn_activar_codigo_promocional).performClick();
        assertTrue(Host.waitFor(() -> Host.texts(datos).contains("El código promocional no es válido para esta oferta")));
        // A rejected code leaves the promo panel open for another try.
        assertTrue(shown(datos, R.id.ll_codigo_promocional));
        type(datos, R.id.et_codigo_promocional, "VERANO10");
        datos.findViewById(R.id.btn_activar_codigo_promocional).performClick();
        assertTrue(Host.waitFor(() -> Host.texts(datos).contains("Código VERANO10 activado: 10% de descuento")));
        // An accepted code hides the promo panel.
        assertFalse(shown(datos, R.id.ll_codigo_promocional));

        datos.findViewById(R.id.btn_comprar_fixed).performClick();
        Activity tarjeta = Host.open();
        assertTrue(tarjeta instanceof ShopBagTarjetaActivity);
        Map<String, String> order = fields("/json/json-shopBagTarjeta.php");
        // Joins the order fields in a fixed order: date, people, season 7, discount 0, promo code,
        // buyer, user 501, payment method 2 for card (PayPal is 1), then tr 0 and chb 0.
        assertEquals(FECHA + " 3 7 0 VERANO10 Ana Martín " + MAIL + " 612345678 501 2 0 0",
                String.join(" ", order.get("Fecha"), order.get("Personas"), order.get("id_temporada"), order.get("id_descuento"),
                        order.get("cod_promocional"), order.get("Nombre"), order.get("Mail"), order.get("Telefono"), order.get("id_user"),
                        order.get("metodo_pago"), order.get("tr"), order.get("chb")));
        // 3 people × 55 € = 165 €, less 10% (16,5 €), gives the 148,5 € shown.
        assertTrue(Host.texts(tarjeta).containsAll(List.of("Importe total", "148,5€", "Utilizar una tarjeta nueva")));
    }

    @Test
    public void buyerFormChecksItsFields() throws Exception {
        final ShopBagDatosActivity datos = datos(ALTA, 1);
        // Each row gives name, e-mail and phone, then the start of the error it must produce.
        String[][] cases = {
                {"Ana", MAIL, "612345678", "Debes escribir tu nombre y apellidos"},
                {"Ana Ruiz", "ana.ruiz-correo.example", "612345678", "El formato de tu e-mail es incorrecto"},
                {"Ana Ruiz", "ana.ruiz@correo.e", "612345678", "El dominio de tu e-mail es incorrecto"},
                {"Ana Ruiz", "ana.ruiz@correo.example", "6123", "El teléfono debe tener nueve caracteres"},
        };
        for (String[] c : cases) {
            // The same screen is reused for every case, so each case overwrites all three fields.
            buyer(datos, c[0], c[1], c[2]);
            datos.findViewById(R.id.btn_comprar_fixed).performClick();
            // startsWith allows extra text after the message, and the case's message labels any
            // failure.
            assertTrue(c[3], ((TextView) datos.findViewById(R.id.tv_info_error_top)).getText().toString().startsWith(c[3]));
        }
        // No invalid form ever posts the order.
        assertEquals(null, Backend.last("/json/json-shopBagTarjeta.php"));
    }

    @Test
    public void payingWithPaypalOpensTheOrderPageWithTheBuyersChoices() throws Exception {
        final ShopBagDatosActivity datos = datos(ALTA, 2);
        buyer(datos, "Ana Martín", MAIL, "612345678");
        promo(datos, "VERANO10");
        ((RadioButton) datos.findViewById(R.id.rbtn_paypal)).setChecked(true);
        datos.findViewById(R.id.btn_comprar_fixed).performClick();
        Activity pago = Host.open();
        assertTrue(pago instanceof ShopBagPagoActivity);
        // Choosing PayPal posts payment method 1.
        assertEquals("1", fields("/json/json-shopBagTarjeta.php").get("metodo_pago"));
        // This post is made by the payment screen's WebView through Browser.postUrl, not by the
        // app's JSON tasks.
        Map<String, String> run = fields("/json/shopBagRun.php");
        // promo code, date, tipoCompra (opc) and the gift card / rewards choices reach the order page, with the order and season
        assertEquals("101 VERANO10 " + FECHA + " 1 3 1 0 0 " + MAIL + " 9005 7", String.join(" ", run.get("id_precio"), run.get("cod_promocional"),
                run.get("Fecha"), run.get("opc"), run.get("Personas"), run.get("metodo_pago"), run.get("tr"), run.get("chb"), run.get("Mail"),
                run.get("id_compra"), run.get("id_temporada")));
        // The page returned for an unpaid order is shown in the payment screen.
        assertTrue(Browser.page(pago).contains("Pago no realizado: el pedido no está pagado."));
    }

    // ---- paying by card ----

    @Test
    public void cardPaymentShowsTheBanksAnswerNotPaidUnlessItPays() throws Exception {
        final ShopBagDatosActivity datos = datos(ALTA, 2);
        buyer(datos, "Ana Martín", MAIL, "612345678");
        promo(datos, "VERANO10");
        datos.findViewById(R.id.btn_comprar_fixed).performClick();
        final Activity tarjeta = Host.open();

        // Each row holds four number chunks, the month and year spinner positions, the CVV and the
        // expected error. The first row's third chunk has 3 digits, 15 in all.
        String[][] cases = {
                {"4548", "8120", "494", "0004", "0", "0", "", "La tarjeta debe contener 16 dígitos"},
                {"4548", "8120", "4940", "0004", "0", "0", "", "Debes introducir el mes de caducidad"},
                {"4548", "8120", "4940", "0004", "12", "0", "", "Debes introducir el año de caducidad"},
                {"4548", "8120", "4940", "0004", "12", "5", "12", "Debes introducir el CVV de la tarjeta"},
        };
        for (String[] c : cases) {
            card(tarjeta, c);
            tarjeta.findViewById(R.id.btn_comprar_fixed).performClick();
            // Each invalid card shows its error without contacting the bank.
            assertEquals(c[7], ((TextView) tarjeta.findViewById(R.id.tv_error_tarjeta)).getText().toString());
        }
        // None of the invalid cards was sent.
        assertEquals(null, Backend.last("/json/ServiredWS.php"));

        // A complete card; the default answer from the bank path is a refusal.
        card(tarjeta, new String[]{"4548", "8120", "4940", "0004", "12", "5", "123"});
        tarjeta.findViewById(R.id.btn_comprar_fixed).performClick();
        assertTrue(Host.waitFor(() -> Host.texts(tarjeta).contains("Pago no realizado: el banco no ha autorizado la operación y no se ha hecho ningún cargo")));
        Map<String, String> pay = fields("/json/ServiredWS.php");
        // The year sent is read from the spinner itself, since its items depend on the current
        // year.
        String year = ((Spinner) tarjeta.findViewById(R.id.s_anyo_caducidad)).getSelectedItem().toString();
        // The payment carries the order (offer, date, 3 people, promo), the buyer, the card split
        // into four chunks, expiry and CVV, token 0 and purchase id 9002.
        assertEquals("101 0 VERANO10 " + FECHA + " 1 3 0 0 2 " + MAIL + " 612345678 4548 8120 4940 0004 12 " + year + " 123 0 9002",
                String.join(" ", pay.get("id_precio"), pay.get("id_descuento"), pay.get("cod_promocional"), pay.get("Fecha"), pay.get("opc"),
                        pay.get("Personas"), pay.get("tr"), pay.get("chb"), pay.get("metodo_pago"), pay.get("Mail"), pay.get("Telefono"),
                        pay.get("tar1"), pay.get("tar2"), pay.get("tar3"), pay.get("tar4"), pay.get("mes_cad"), pay.get("ano_cad"),
                        pay.get("cvc2"), pay.get("token"), pay.get("id_compra")));
        // After a refusal the buy button is back for another attempt.
        assertTrue(shown(tarjeta, R.id.btn_comprar_fixed));

        // an answer that cannot be read: the spinner goes and the button comes back
        Backend.answer("/json/ServiredWS.php", "\"<html><body>Error 500</body></html>\"");
        tarjeta.findViewById(R.id.btn_comprar_fixed).performClick();
        assertTrue(Host.waitFor(() -> shown(tarjeta, R.id.btn_comprar_fixed)));

        // the bank authorises the payment: the order's page comes from BBVA-PedidoOk.php
        Backend.answer("/json/ServiredWS.php", "{\"state\":1,\"transaccion\":\"T9002\"}");
        // The assertions below show ${idPedido} in this answer filled from the posted field.
        Backend.answer("/apps/BBVA-PedidoOk.php", "\"<html><body><h1>Pedido ${idPedido}</h1><p>Pago realizado: pedido pagado.</p></body></html>\"");
        tarjeta.findViewById(R.id.btn_comprar_fixed).performClick();
        Activity pago = Host.open();
        assertTrue(pago instanceof ShopBagPagoActivity);
        // An authorised payment opens the order page with the bank's transaction id.
        assertEquals(Map.of("idPedido", "T9002"), fields("/apps/BBVA-PedidoOk.php"));
        assertTrue(Browser.page(pago).contains("Pedido T9002</h1><p>Pago realizado: pedido pagado."));
        pago.findViewById(R.id.iv_close_gral).performClick();
        // Closing the order page finishes the whole purchase, including the price screen the app
        // holds in a static field.
        assertTrue(pago.isFinishing() && datos.isFinishing() && tarjeta.isFinishing() && ShopBagFechaActivity.shopBagFechaActivity.isFinishing());
    }

    @Test
    public void aLoggedInBuyerPaysWithASavedCardUsingGiftCardAndRewards() throws Exception {
        // the buyer's session, as the site's login leaves it
        CookieManager.getInstance().setCookie("https://www.travelsite.example/apps/index.php", " y_l_u=user:" + MAIL + ":501:Ana Martin:e02f5f4105ce1c12f0a7bd8d36fba585:1");
        final ShopBagDatosActivity datos = datos(BASE, 1);
        assertEquals("501", fields("/json/json-shopBag2.php").get("id_user"));
        // The buyer's gift card balance (20 €) and rewards (5 €) are offered against 2 × 45 € = 90
        // €.
        assertTrue(Host.texts(datos).containsAll(List.of("Ana Martín", MAIL, "612345678", "Tarjetas regalo 20€", "Recompensas 5€", "90€")));
        datos.findViewById(R.id.btn_comprar_fixed).performClick();
        final Activity tarjeta = Host.open();
        // Both balances are posted as used (tr 1, chb 1).
        assertEquals("1 1", fields("/json/json-shopBagTarjeta.php").get("tr") + " " + fields("/json/json-shopBagTarjeta.php").get("chb"));
        // 90 € − 20 € − 5 € = 65 € is left for the card, and the saved card is offered with the
        // new card form hidden.
        assertTrue(Host.texts(tarjeta).containsAll(List.of("65€", "Tarjeta utilizada el 12/05/2024", "Utilizar una tarjeta nueva")));
        assertFalse(shown(tarjeta, R.id.ll_nueva_tarjeta));

        // Paying without typing a card sends the saved card.
        tarjeta.findViewById(R.id.btn_comprar_fixed).performClick();
        assertTrue(Host.waitFor(() -> Backend.last("/json/ServiredWS.php") != null));
        Map<String, String> pay = fields("/json/ServiredWS.php");
        // the gift card and rewards chosen on the buyer screen are paid with
        assertEquals("61 1 1 501 9004", String.join(" ", pay.get("token"), pay.get("tr"), pay.get("chb"), pay.get("id_user"), pay.get("id_compra")));
    }

    @Test
    public void aGiftByPostIsSentToTheProvinceChosen() throws Exception {
        // The app is launched directly, without the offer page, since the task itself opens the
        // buyer screen.
        Host.launch("es");
        // tipoCompra 4 (a gift sent by post): no screen of the app sets it, its task does
        ShopBagDatosTask task = new ShopBagDatosTask(RuntimeEnvironment.getApplication(), 101);
        task.setTipoCompra(4);
        task.setPersonas(2);
        task.execute();
        final ShopBagDatosActivity datos = (ShopBagDatosActivity) Host.open();
        Spinner provincias = datos.findViewById(R.id.s_provincia_envio);
        // The spinner starts with a "Seleccionar" placeholder followed by the provinces.
        assertEquals("Seleccionar Madrid Segovia Girona", String.join(" ", items(provincias)));

        buyer(datos, "Ana Martín", MAIL, "612345678");
        ((EditText) datos.findViewById(R.id.et_nombre_envio)).setText("Pablo Sanz Ortega");
        ((EditText) datos.findViewById(R.id.et_email_envio)).setText("pablo.sanz@correo.example");
        ((EditText) datos.findViewById(R.id.et_telefono_envio)).setText("622334455");
        ((EditText) datos.findViewById(R.id.et_direccion_envio)).setText("Calle Mayor 12");
        ((EditText) datos.findViewById(R.id.et_codigo_postal_envio)).setText("28013");
        ((EditText) datos.findViewById(R.id.et_poblacion_envio)).setText("Madrid");
        datos.findViewById(R.id.btn_comprar_fixed).performClick();
        // With every other field filled, the missing province is the only error left.
        assertEquals("Debes seleccionar una provincia", ((TextView) datos.findViewById(R.id.tv_info_error_top)).getText().toString());

        // Position 1, Madrid, is posted below as provincia_regrc 28 with the recipient's name and
        // opc 4.
        provincias.setSelection(1);
        datos.findViewById(R.id.btn_comprar_fixed).performClick();
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-shopBagTarjeta.php") != null));
        assertEquals("4 28 Pablo Sanz Ortega", fields("/json/json-shopBagTarjeta.php").get("opc") + " "
                + fields("/json/json-shopBagTarjeta.php").get("provincia_regrc") + " " + fields("/json/json-shopBagTarjeta.php").get("nombre_regrc"));
    }

    // ---- the way there ----

    /** The offer page of offer 101, opened as a link to it is opened from the app's start. */
    private static Activity oferta() throws Exception {
        // Boots the app and stores Spanish before following the link, so the screens show the
        // Spanish texts the tests match.
        Host.boot();
        Functions.storeLanguage(RuntimeEnvironment.getApplication(), "es");
        Host.openLink("https://www.travelsite.example/rafting-rio-lozoya--o101");
        return Host.open();
    }

    /** The buyer's screen after choosing the season row, its first price, the day DIA and the people at that spinner position. */
    private static ShopBagDatosActivity datos(int temporada, int personas) throws Exception {
        // Assumes DIA is selectable for the chosen row and that the price rows and spinners load
        // as in the tests above.
        Activity oferta = oferta();
        tap(oferta.findViewById(R.id.hlv_temporadas), temporada, R.id.ll_temporada);
        Activity fecha = Host.open();
        tap(fecha.findViewById(R.id.lv_precios_shop_bag), 0, R.id.ll_escalado_shopbag);
        final ShopBagSelectDatosActivity select = (ShopBagSelectDatosActivity) Host.open();
        pickDate(select);
        people(select, personas);
        // Waits for the recalculated price before buying; a timeout here is not asserted and the
        // buy still goes ahead.
        Host.waitFor(() -> Backend.last("/json/json-recalcularPrecio.php") != null);
        select.findViewById(R.id.btn_comprar_fixed).performClick();
        return (ShopBagDatosActivity) Host.open();
    }

    private static void tap(ListView list, int row, int id) {
        // getChildAt counts only rows laid out on screen, so row must be one of the visible rows.
        list.getChildAt(row).findViewById(id).performClick();
    }

    /** Taps the date field, the day DIA in the calendar and OK; returns the calendar. */
    private static DatePickerDialog pickDate(FragmentActivity screen) throws Exception {
        // Opens the calendar from the date field, checks DIA is selectable, picks it and confirms
        // with OK. Returns the dialog so callers can test other days against it.
        int year = DIA.get(Calendar.YEAR), month = DIA.get(Calendar.MONTH), day = DIA.get(Calendar.DAY_OF_MONTH);
        screen.findViewById(R.id.et_elegir_fecha).performClick();
        // The dialog is a fragment that appears only after the click is handled, so the helper
        // polls for it.
        Host.waitFor(() -> !screen.getSupportFragmentManager().getFragments().isEmpty());
        DatePickerDialog calendar = (DatePickerDialog) screen.getSupportFragmentManager().getFragments().get(0);
        assertFalse(calendar.isOutOfRange(year, month, day));
        calendar.onDayOfMonthSelected(year, month, day);
        calendar.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // Waits for the dialog to close, so the date is set before the caller goes on.
        Host.waitFor(() -> screen.getSupportFragmentManager().getFragments().isEmpty());
        return calendar;
    }

    private static void people(Activity screen, int position) throws Exception {
        ((Spinner) screen.findViewById(R.id.s_numero_personas)).setSelection(position);
        // Runs the main looper so the selection callbacks, and any work they post, run before the
        // caller checks.
        idle();
    }

    private static void buyer(Activity screen, String nombre, String mail, String telefono) throws Exception {
        type(screen, R.id.et_nombre_usuario, nombre);
        type(screen, R.id.et_email_usuario, mail);
        type(screen, R.id.et_telefono_usuario, telefono);
    }

    private static void promo(final Activity screen, String code) throws Exception {
        type(screen, R.id.et_codigo_promocional, code);
        screen.findViewById(R.id.btn_activar_codigo_promocional).performClick();
        // Waits until the promo panel hides, so a rejected code fails the test here.
        assertTrue(Host.waitFor(() -> !shown(screen, R.id.ll_codigo_promocional)));
    }

    private static void card(Activity screen, String[] c) {
        // c[0..3] go into the four number fields, c[4] and c[5] are spinner positions and c[6] is
        // the CVV; an expected error in c[7] is ignored.
        int[] fields = {R.id.et_numero_tarjeta_1, R.id.et_numero_tarjeta_2, R.id.et_numero_tarjeta_3, R.id.et_numero_tarjeta_4};
        for (int i = 0; i < 4; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(c[i]);
        }
        ((Spinner) screen.findViewById(R.id.s_mes_caducidad)).setSelection(Integer.parseInt(c[4]));
        ((Spinner) screen.findViewById(R.id.s_anyo_caducidad)).setSelection(Integer.parseInt(c[5]));
        ((EditText) screen.findViewById(R.id.et_cvv)).setText(c[6]);
    }

    /** Types into a field, which takes the focus as it does under the user's finger. */
    private static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        // Focus is given before the text so any logic tied to the focused field reacts. For
        // example, the e-mail check at the buyer screen runs after typing this way.
        shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(Activity screen, int id) {
        // isShown is false if the view or any ancestor is not visible, so a hidden panel's
        // children count as hidden.
        return screen.findViewById(id).isShown();
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // String.valueOf turns each adapter item into its display text, so the provinces can
            // be compared as one joined string.
            items.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return items;
    }

    private static Map<String, String> fields(String path) {
        Backend.Request request = Backend.last(path);
        // Fails with the path in the message when nothing was posted there, rather than with a
        // NullPointerException later.
        assertTrue("nothing posted to " + path, request != null);
        return request.fields;
    }
}
