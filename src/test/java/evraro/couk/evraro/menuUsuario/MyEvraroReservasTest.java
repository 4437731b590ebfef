/*
 * Drives the user's bookings screens under Robolectric and checks both what they show and what
 * they send. Each test starts from the user menu that setUp obtains through Cliente, clicks views,
 * and reads the requests Backend recorded for each path with Backend.last and the activities
 * started with Host.open. The flow runs from the bookings list to one booking's detail, and from
 * the list's action button or the detail's activation button to the date-redeem screen. The
 * calendario, elegirFecha and tarjeta helpers drive that screen's date picker and card fields. The
 * list's adapter and ListView are static fields of the list activity, shared by filas and
 * reservasPendientes. A Backend.answer must be registered before the screen that fetches that path
 * is opened.
 */
package evraro.couk.evraro.menuUsuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import backend.Backend;
import evraro.couk.evraro.Host;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuUsuario.MyEvraroUsuarioActivity;
import evraro.couk.evraro.activities.menuUsuario.reservas.MyEvraroCanjearFechaRunUsuarioActivity;
import evraro.couk.evraro.activities.menuUsuario.reservas.MyEvraroCanjearFechaUsuarioActivity;
import evraro.couk.evraro.activities.menuUsuario.reservas.MyEvraroReservaShowUsuarioActivity;
import evraro.couk.evraro.activities.menuUsuario.reservas.MyEvraroReservasUsuarioActivity;

/** Ana's bookings: the list, one booking, deleting it, activating or reactivating its date, a shared experience. */
@RunWith(RobolectricTestRunner.class)
public class MyEvraroReservasTest {

    /**
     * Replaced before every test by setUp, so no test sees a menu left by another; each test that
     * opens the list passes it to Cliente.misReservas.
     */
    private MyEvraroUsuarioActivity menu;

    @Before
    public void setUp() throws Exception {
        // The launched app is handed to Cliente.myEvraro, and the menu it returns is where every
        // bookings list in this class starts.
        menu = Cliente.myEvraro(Cliente.launch());
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones included, so the next setUp begins from a
        // new launch.
        Cliente.logout();
    }

    /**
     * Reads the adapter from a static field, so it counts whichever list instance last set it; the
     * waitFor calls poll this after each reload.
     */
    private static int filas() {
        return MyEvraroReservasUsuarioActivity.myEvraroReservasUsuarioAdapter.getCount();
    }

    private MyEvraroReservaShowUsuarioActivity ficha(int position) throws Exception {
        // Only a click on the row's ll_color_reserva area is used to open the detail; Host.open
        // then returns the started activity, and the cast fails if another screen opened.
        Cliente.fila(position).findViewById(R.id.ll_color_reserva).performClick();
        return (MyEvraroReservaShowUsuarioActivity) Host.open();
    }

    /** Taps the date field of the screen; returns the date picker it opens. */
    private static DatePickerDialog calendario(MyEvraroCanjearFechaUsuarioActivity canje) throws Exception {
        canje.findViewById(R.id.et_elegir_fecha).performClick();
        // The picker arrives as a fragment after the click, so this waits until the fragment
        // manager holds one; get(0) assumes it is the only fragment.
        Host.waitFor(() -> !canje.getSupportFragmentManager().getFragments().isEmpty());
        return (DatePickerDialog) canje.getSupportFragmentManager().getFragments().get(0);
    }

    /** Opens the date picker of the screen and picks the first day it allows; returns it as the field shows it. */
    private static String elegirFecha(MyEvraroCanjearFechaUsuarioActivity canje) throws Exception {
        DatePickerDialog picker = calendario(canje);
        // the activity is closed on Mondays
        Calendar lunes = Calendar.getInstance();
        // Counts the days to the coming Monday (0 when today is a Monday), then adds 7, giving 7
        // to 13 days ahead. For example, on a Wednesday (DAY_OF_WEEK 4), (2 - 4 + 7) % 7 = 5, and
        // 5 + 7 = 12. Skipping the nearest Monday keeps a few days of notice from being what makes
        // the checked day out of range.
        lunes.add(Calendar.DATE, 7 + (Calendar.MONDAY - lunes.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        assertTrue(picker.isOutOfRange(lunes.get(Calendar.YEAR), lunes.get(Calendar.MONTH), lunes.get(Calendar.DAY_OF_MONTH)));
        Calendar dia = Calendar.getInstance();
        // Steps forward from today one day at a time until the picker accepts a day, so the result
        // is the earliest day the screen allows.
        while (picker.isOutOfRange(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH))) {
            dia.add(Calendar.DATE, 1);
        }
        // Selecting the day only sets the picker's choice; notifyOnDateListener hands it to the
        // screen's listener, which fills et_elegir_fecha, and dismiss closes the picker as a
        // user's confirmation would.
        picker.onDayOfMonthSelected(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
        picker.notifyOnDateListener();
        picker.dismiss();
        // Uses the same Calendar, and Locale.US keeps the digits ASCII; day 5 of month 3 gives
        // "05/03/" followed by the four-digit year, which the tests compare with the field and the
        // request.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(dia.getTime());
    }

    @Test
    public void misReservasFiltradasYPaginadas() throws Exception {
        // Opening the list sends s=0, the unfiltered state, next to the s=1 and s=3 that the
        // counters send below, and id_user 501 for the logged-in user.
        MyEvraroReservasUsuarioActivity reservas = Cliente.misReservas(menu);
        assertEquals("0", Backend.last("/json/json-usu-reservas.php").fields.get("s"));
        assertEquals("501", Backend.last("/json/json-usu-reservas.php").fields.get("id_user"));
        // The counter values agree with the filtered lists checked later: 3 rows for the pending
        // filter and 1 row for the returned one.
        assertEquals("3", Host.text(reservas, R.id.tv_reservas_pendientes));
        assertEquals("7", Host.text(reservas, R.id.tv_reservas_adquiridas));
        assertEquals("1", Host.text(reservas, R.id.tv_reservas_devueltas));
        // the counters are the screen's only filters (the notifications' filter row is not on it)
        assertNull(reservas.findViewById(R.id.ll_notificaciones_todas));
        // The first page holds 10 rows. Host.texts lists a row's texts in view order, so the
        // action button's label comes last.
        assertEquals(10, filas());
        assertEquals(List.of("Rafting", "Descenso en rafting por el río Lozoya", "Buitrago del Lozoya (Madrid)", "19/12/2026", "90€", "Opinar"),
                Host.texts(Cliente.fila(0)));
        // an open booking: no date yet, and the button activates it
        assertEquals(List.of("Kayak", "Ruta en kayak por las calas de Begur", "Begur (Girona)", "70€", "Activar fecha"),
                Host.texts(Cliente.fila(1)));

        // reaching the end of the list brings the next page
        MyEvraroReservasUsuarioActivity.lvReservasUsuario.setSelection(10);
        // Position 10 lies past the ten loaded rows. Reaching it makes the list ask for NumPage=2,
        // whose single row brings the count to 11.
        assertTrue(Host.waitFor(() -> filas() == 11));
        assertEquals("2", Backend.last("/json/json-usu-reservas.php").fields.get("NumPage"));

        // the counters filter the list
        reservas.findViewById(R.id.ll_reservas_pendientes).performClick();
        // Each counter reloads the list with its own s value and replaces the rows rather than
        // appending to them, so the count drops to that counter's number.
        assertTrue(Host.waitFor(() -> filas() == 3));
        assertEquals("1", Backend.last("/json/json-usu-reservas.php").fields.get("s"));
        reservas.findViewById(R.id.ll_reservas_devueltas).performClick();
        assertTrue(Host.waitFor(() -> filas() == 1));
        assertEquals("3", Backend.last("/json/json-usu-reservas.php").fields.get("s"));
        // After the returned filter, the only row is the horse-riding booking, read directly from
        // its tv_titulo_reserva.
        assertEquals("Paseo a caballo por los pinares de Valsaín", ((TextView) Cliente.fila(0).findViewById(R.id.tv_titulo_reserva)).getText().toString());
    }

    @Test
    public void unaReserva() throws Exception {
        Cliente.misReservas(menu);
        // Row 0 of the unfiltered list is booking 1001, whose id the detail sends to
        // json-usu-reserva.php.
        MyEvraroReservaShowUsuarioActivity ficha = ficha(0);
        assertEquals("1001", Backend.last("/json/json-usu-reserva.php").fields.get("id_reserva"));
        List<String> textos = Host.texts(ficha);
        // containsAll ignores order and any extra texts, and the message prints the whole list on
        // failure. The expected texts include the locator, the number of people, the address, and
        // two weather days with their figures.
        assertTrue(textos.toString(), textos.containsAll(List.of("Descenso en rafting por el río Lozoya", "EVR-1001-101", "19/12/2026",
                "2", "90€", "Camino del Embalse s/n, en Buitrago del Lozoya(Madrid)", "El tiempo en Buitrago del Lozoya",
                "Sáb", "19/12", "2/9", "Mié", "23/12", "2/10")));

        // the voucher: the photo turns into the booking's QR
        ficha.findViewById(R.id.btn_mostrar_localizador).performClick();
        // Passes as soon as the QR image for booking 1001 is requested; the image itself is not
        // inspected.
        assertTrue(Host.waitFor(() -> Backend.last("/qr/1001.png") != null));

        ficha.findViewById(R.id.tv_calcular_ruta).performClick();
        Intent ruta = shadowOf(ficha).getNextStartedActivity();
        // The route opens as a geo URI built from the offer's coordinates, repeated in the q
        // parameter.
        assertEquals("geo:40.9917,-3.6367?q=40.9917,-3.6367", ruta.getData().toString());
        ficha.findViewById(R.id.tv_llamar_empresa).performClick();
        // The dial intent is read from the application's shadow. ACTION_DIAL only fills in the
        // dialer, and the number keeps its spaces.
        Intent llamada = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        assertEquals("tel:918 680 112", llamada.getData().toString());

        ficha.findViewById(R.id.rl_ver_oferta_reserva).performClick();
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-oferta.php") != null));
        // The offer is fetched by its price id 101, the same number that ends the locator checked
        // above.
        assertEquals("101", Backend.last("/json/json-oferta.php").fields.get("id_precio"));
    }

    @Test
    public void borrarReserva() throws Exception {
        Cliente.misReservas(menu);
        // Switching to the pending filter first makes row 0 booking 1004, one that still shows
        // btn_comprar_reserva.
        reservasPendientes();
        MyEvraroReservaShowUsuarioActivity ficha = ficha(0);
        assertEquals(View.VISIBLE, ficha.findViewById(R.id.btn_comprar_reserva).getVisibility());
        // Clearing the record means the wait below can only succeed on the list reload that
        // follows the delete.
        Backend.clear();
        ficha.findViewById(R.id.tv_eliminar_reserva).performClick();
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-usu-reservas.php") != null));
        assertEquals("1004", Backend.last("/json/json-usu-reservaBorrar.php").fields.get("id_reserva"));
        assertEquals("501", Backend.last("/json/json-usu-reservaBorrar.php").fields.get("id_user"));
        // A delete both closes the detail and reloads the list.
        assertTrue(ficha.isFinishing());
        // the list comes back with the filter it had
        assertEquals("1", Backend.last("/json/json-usu-reservas.php").fields.get("s"));
    }

    private void reservasPendientes() throws Exception {
        // The helper has no handle on the list activity, so it reaches the counter through the
        // static ListView's root view.
        View pendientes = MyEvraroReservasUsuarioActivity.lvReservasUsuario.getRootView().findViewById(R.id.ll_reservas_pendientes);
        pendientes.performClick();
        assertTrue(Host.waitFor(() -> filas() == 3));
    }

    /** Taps "Activar fecha" on the open booking of the list; returns the screen it opens. */
    private MyEvraroCanjearFechaUsuarioActivity canjeAbierta() throws Exception {
        Cliente.misReservas(menu);
        // Row 1 is the open booking whose btn_accion_compra reads "Activar fecha".
        Cliente.fila(1).findViewById(R.id.btn_accion_compra).performClick();
        return (MyEvraroCanjearFechaUsuarioActivity) Host.open();
    }

    @Test
    public void activarFechaDeReservaAbierta() throws Exception {
        MyEvraroCanjearFechaUsuarioActivity canje = canjeAbierta();
        // The redeem screen loads the booking by its code, SF-2002, rather than by its numeric id.
        assertEquals("SF-2002", Backend.last("/json/json-shopBagSf.php").fields.get("sf"));
        assertEquals("Ruta en kayak por las calas de Begur", Host.text(canje, R.id.tv_titulo_precio_sf));
        // An open booking hides btn_reactivar_actividad; the expired booking in
        // reactivarReservaCaducada hides btn_reservar_actividad instead.
        assertEquals(View.GONE, canje.findViewById(R.id.btn_reactivar_actividad).getVisibility());

        String fecha = elegirFecha(canje);
        assertEquals(fecha, Host.text(canje, R.id.et_elegir_fecha));
        ((EditText) canje.findViewById(R.id.et_mail_reserva)).setText("ana@example.com");
        canje.findViewById(R.id.btn_reservar_actividad).performClick();
        MyEvraroCanjearFechaRunUsuarioActivity confirmacion = (MyEvraroCanjearFechaRunUsuarioActivity) Host.open();
        Backend.Request run = Backend.last("/json/json-shopBagSfRun.php");
        assertEquals("SF-2002", run.fields.get("sf"));
        // The cod sent back is the booking's code from the json-shopBagSf.php answer; it matches
        // the cod in the answers registered by the season tests.
        assertEquals("K7Q2", run.fields.get("cod"));
        assertEquals(fecha, run.fields.get("fecha"));
        // the site's confirmation page, which the screen posts to in its WebView
        assertEquals("apps/reservaSfOk.php?sf=SF-2002&fecha=" + fecha, confirmacion.getIntent().getStringExtra("url"));

        // closing the confirmation closes the form and shows the booking again (with its id)
        confirmacion.findViewById(R.id.iv_close_gral).performClick();
        // One close finishes both the confirmation and the form. Host.open then yields the detail
        // reloaded for 1002, the open booking's id.
        assertTrue(canje.isFinishing());
        MyEvraroReservaShowUsuarioActivity ficha = (MyEvraroReservaShowUsuarioActivity) Host.open();
        assertEquals("1002", Backend.last("/json/json-usu-reserva.php").fields.get("id_reserva"));
        assertEquals("Ruta en kayak por las calas de Begur", Host.text(ficha, R.id.tv_titulo_precio_reserva));
    }

    @Test
    public void activarFechaEnTemporada() throws Exception {
        // the site answers the open booking with its season, 1 June to 30 September, closed on Mondays
        Backend.answer("/json/json-shopBagSf.php", "{\"state\":{\"fechas\":0,\"dias\":1,\"temporada\":1,\"pago\":0},"
                + "\"temporada\":{\"id_temporada\":21,\"fecha_ini\":\"01/06\",\"dia_ini\":1,\"mes_ini\":6,\"fecha_fin\":\"30/09\",\"dia_fin\":30,\"mes_fin\":9},"
                + "\"sf\":{\"dias_marcados\":[{\"dia\":1}],\"validas\":[],\"id_precio\":102,\"titulo_pre\":\"Ruta en kayak por las calas de Begur\","
                + "\"msj_info\":\"Salidas de junio a septiembre.\",\"personas\":\"2\",\"cod\":\"K7Q2\",\"antelacion\":2,\"precio_total\":0.0,\"extra_paypal\":0.0}}");
        // canjeAbierta opens the screen only after the answer is registered, so the picker is
        // built from this season.
        DatePickerDialog picker = calendario(canjeAbierta());
        // over a year from today, only the season's days other than Mondays, two days' notice ahead, can be picked
        Calendar dia = Calendar.getInstance();
        // 366 days cover a full year even in a leap year. i and the date advance together in the
        // loop header.
        for (int i = 0; i < 366; i++, dia.add(Calendar.DATE, 1)) {
            int mes = dia.get(Calendar.MONTH);
            // Calendar months are zero-based, so JUNE (5) and SEPTEMBER (8) match mes_ini 6 and
            // mes_fin 9 in the answer. Today and tomorrow (i 0 and 1) fall inside the two days'
            // notice. A May day is outside the season, a July Monday is closed, and a July Tuesday
            // from i=2 onwards is allowed.
            boolean cerrado = i < 2 || mes < Calendar.JUNE || mes > Calendar.SEPTEMBER || dia.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
            // The date is the failure message, so a failure names the day that disagreed.
            assertEquals(dia.getTime().toString(), cerrado, picker.isOutOfRange(dia.get(Calendar.YEAR), mes, dia.get(Calendar.DAY_OF_MONTH)));
        }
    }

    @Test
    public void activarFechaConAntelacion() throws Exception {
        // a season that covers the whole year, no closed days, two days' notice
        Backend.answer("/json/json-shopBagSf.php", "{\"state\":{\"fechas\":0,\"dias\":1,\"temporada\":1,\"pago\":0},"
                + "\"temporada\":{\"id_temporada\":22,\"fecha_ini\":\"01/01\",\"dia_ini\":1,\"mes_ini\":1,\"fecha_fin\":\"31/12\",\"dia_fin\":31,\"mes_fin\":12},"
                + "\"sf\":{\"dias_marcados\":[],\"validas\":[],\"id_precio\":102,\"titulo_pre\":\"Ruta en kayak por las calas de Begur\","
                + "\"msj_info\":\"Salidas todo el año.\",\"personas\":\"2\",\"cod\":\"K7Q2\",\"antelacion\":2,\"precio_total\":0.0,\"extra_paypal\":0.0}}");
        DatePickerDialog picker = calendario(canjeAbierta());
        // today and tomorrow can't be picked, the day after tomorrow can (unless it is past this season's 31 December)
        Calendar dia = Calendar.getInstance();
        // The year is taken before the loop. When today is the second-to-last day of the year, i=2
        // lands in the next year and is expected to be out of range.
        int anyo = dia.get(Calendar.YEAR);
        for (int i = 0; i < 3; i++, dia.add(Calendar.DATE, 1)) {
            assertEquals(dia.getTime().toString(), i < 2 || dia.get(Calendar.YEAR) > anyo, picker.isOutOfRange(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH)));
        }
    }

    private MyEvraroCanjearFechaUsuarioActivity reactivar() throws Exception {
        Cliente.misReservas(menu);
        // Row 2 is the expired booking; its detail's btn_activar_reserva opens the same redeem
        // screen in reactivation mode.
        MyEvraroReservaShowUsuarioActivity ficha = ficha(2);
        ficha.findViewById(R.id.btn_activar_reserva).performClick();
        return (MyEvraroCanjearFechaUsuarioActivity) Host.open();
    }

    private static void tarjeta(MyEvraroCanjearFechaUsuarioActivity canje, String numero) {
        // numero is split into groups of four. Math.min clamps the end, so a 12-digit number
        // leaves the fourth field as substring(12, 12), the empty string. numero must have at
        // least 12 characters, or substring throws.
        int[] campos = {R.id.et_numero_tarjeta_1, R.id.et_numero_tarjeta_2, R.id.et_numero_tarjeta_3, R.id.et_numero_tarjeta_4};
        for (int i = 0; i < 4; i++) {
            ((EditText) canje.findViewById(campos[i])).setText(numero.substring(i * 4, Math.min(numero.length(), i * 4 + 4)));
        }
        ((Spinner) canje.findViewById(R.id.s_mes_caducidad)).setSelection(12);
        ((Spinner) canje.findViewById(R.id.s_anyo_caducidad)).setSelection(3);
        ((EditText) canje.findViewById(R.id.et_cvv)).setText("123");
    }

    @Test
    public void reactivarReservaCaducada() throws Exception {
        MyEvraroCanjearFechaUsuarioActivity canje = reactivar();
        assertEquals("SF-2003", Backend.last("/json/json-shopBagSf.php").fields.get("sf"));
        // Reactivating the expired booking costs 10€, which is shown before any payment option is
        // chosen.
        assertEquals("10€", Host.text(canje, R.id.tv_importe_total));
        assertEquals(View.GONE, canje.findViewById(R.id.btn_reservar_actividad).getVisibility());
        String fecha = elegirFecha(canje);
        ((EditText) canje.findViewById(R.id.et_mail_reserva)).setText("ana@example.com");
        tarjeta(canje, "4548812049400004");

        // the bank does not take the payment
        canje.findViewById(R.id.btn_reactivar_actividad).performClick();
        // The click first checks the e-mail through json-shopBagSfMail.php (cod H3M9) and only
        // then posts the payment, so waiting for the payment request also covers the mail check.
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-shopBagSf-WS.php") != null));
        assertEquals("H3M9", Backend.last("/json/json-shopBagSfMail.php").fields.get("cod"));
        Backend.Request pago = Backend.last("/json/json-shopBagSf-WS.php");
        assertEquals("SF-2003", pago.fields.get("sf"));
        // The four card fields are sent separately as tar1 to tar4; only the first and last groups
        // are checked.
        assertEquals("4548", pago.fields.get("tar1"));
        assertEquals("0004", pago.fields.get("tar4"));
        assertEquals("12", pago.fields.get("mes_cad"));
        assertEquals("123", pago.fields.get("cvc2"));
        TextView error = canje.findViewById(R.id.tv_error_tarjeta);
        // With its default answer the payment is refused. The reason appears in tv_error_tarjeta,
        // and no activity is started.
        assertTrue(Host.waitFor(() -> error.getVisibility() == View.VISIBLE));
        assertEquals("El banco no ha autorizado el pago: la reserva sigue caducada.", error.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // an answer that cannot be read: the button comes back
        Backend.clear();
        // This answer is a JSON string holding HTML, not an object, so it carries no state to
        // read; the test then waits for btn_reactivar_actividad to be visible again.
        Backend.answer("/json/json-shopBagSf-WS.php", "\"<html><body>Error 500</body></html>\"");
        canje.findViewById(R.id.btn_reactivar_actividad).performClick();
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-shopBagSf-WS.php") != null));
        View boton = canje.findViewById(R.id.btn_reactivar_actividad);
        assertTrue(Host.waitFor(() -> boton.getVisibility() == View.VISIBLE));

        // the bank takes it: its page opens in the app
        Backend.answer("/json/json-shopBagSf-WS.php", "{\"state\":{\"cod_error\":0,\"transaccion\":\"T-88231\","
                + "\"url\":\"https://www.travelsite.example/apps/BBVA-PedidoOk.php?t=T-88231\"}}");
        // cod_error 0 with a transaction and a url makes the screen open that url in the run
        // activity, passing the transaction, date and code as extras.
        canje.findViewById(R.id.btn_reactivar_actividad).performClick();
        MyEvraroCanjearFechaRunUsuarioActivity banco = (MyEvraroCanjearFechaRunUsuarioActivity) Host.open();
        assertEquals(fecha, Backend.last("/json/json-shopBagSf-WS.php").fields.get("fecha"));
        assertEquals("https://www.travelsite.example/apps/BBVA-PedidoOk.php?t=T-88231", banco.getIntent().getStringExtra("url"));
        assertEquals("T-88231", banco.getIntent().getStringExtra("transaccion"));
        assertEquals(fecha, banco.getIntent().getStringExtra("fecha"));
        assertEquals("SF-2003", banco.getIntent().getStringExtra("sf"));

        // closing the bank's page shows the booking again
        Backend.clear();
        banco.findViewById(R.id.iv_close_gral).performClick();
        assertTrue(canje.isFinishing());
        Host.open();
        assertEquals("1003", Backend.last("/json/json-usu-reserva.php").fields.get("id_reserva"));
    }

    @Test
    public void reactivarConPaypal() throws Exception {
        MyEvraroCanjearFechaUsuarioActivity canje = reactivar();
        String fecha = elegirFecha(canje);
        ((EditText) canje.findViewById(R.id.et_mail_reserva)).setText("ana@example.com");
        // Choosing rbtn_paypal hides the card fields. No json-shopBagSf-WS.php payment is posted;
        // the run activity instead gets the reactivation endpoint, a paypal flag and idReserva as
        // an int extra.
        canje.findViewById(R.id.rbtn_paypal).performClick();
        assertEquals(View.GONE, canje.findViewById(R.id.ll_nueva_tarjeta).getVisibility());
        canje.findViewById(R.id.btn_reactivar_actividad).performClick();
        MyEvraroCanjearFechaRunUsuarioActivity paypal = (MyEvraroCanjearFechaRunUsuarioActivity) Host.open();
        assertNull(Backend.last("/json/json-shopBagSf-WS.php"));
        assertEquals("https://www.travelsite.example/json/json-shopBagSFReactivar.php", paypal.getIntent().getStringExtra("url"));
        assertTrue(paypal.getIntent().getBooleanExtra("paypal", false));
        assertEquals(fecha, paypal.getIntent().getStringExtra("fecha"));
        assertEquals("SF-2003", paypal.getIntent().getStringExtra("sf"));
        assertEquals(1003, paypal.getIntent().getIntExtra("idReserva", 0));
    }

    @Test
    public void losDatosDelCanjeSeCompruebanAntesDeEnviarlos() throws Exception {
        MyEvraroCanjearFechaUsuarioActivity canje = reactivar();
        View reactivar = canje.findViewById(R.id.btn_reactivar_actividad);
        EditText mail = canje.findViewById(R.id.et_mail_reserva);
        TextView error = canje.findViewById(R.id.tv_error_tarjeta);

        mail.setText("ana@example.com");
        tarjeta(canje, "4548812049400004");
        reactivar.performClick();
        // With no date picked yet, the date check fires first, even though the e-mail and card are
        // already valid.
        assertEquals("Debes introducir una fecha válida", ShadowToast.getTextOfLatestToast());

        elegirFecha(canje);
        mail.setText("ana.example.com");
        reactivar.performClick();
        // The address has no @, so the format check fails before the domain check is reached.
        assertEquals("El formato de tu e-mail es incorrecto, comprueba que contenga los caracteres @ y .", ShadowToast.getTextOfLatestToast());
        mail.setText("ana@example.c");
        reactivar.performClick();
        // Only one character follows the last dot, which the domain check rejects.
        assertEquals("El dominio de tu e-mail es incorrecto. Tiene que aparecer un punto seguido de al menos dos caracteres",
                ShadowToast.getTextOfLatestToast());

        mail.setText("ana@example.com");
        tarjeta(canje, "454881204940");
        reactivar.performClick();
        // Card errors go to tv_error_tarjeta rather than a toast. Twelve digits, filled by tarjeta
        // as three groups, fail the 16-digit rule.
        assertEquals("La tarjeta debe contener 16 dígitos", error.getText().toString());
        tarjeta(canje, "4548812049400004");
        ((EditText) canje.findViewById(R.id.et_cvv)).setText("12");
        reactivar.performClick();
        // A two-digit CVV is reported as a missing CVV.
        assertEquals("Debes introducir el CVV de la tarjeta", error.getText().toString());
        // None of the local checks above reached the server.
        assertNull(Backend.last("/json/json-shopBagSfMail.php"));

        // an e-mail that is not the booking's one
        ((EditText) canje.findViewById(R.id.et_cvv)).setText("123");
        mail.setText("luis@example.com");
        reactivar.performClick();
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-shopBagSfMail.php") != null));
        // The wait's result is not asserted; the assertEquals below makes the check.
        Host.waitFor(() -> "Debes introducir el e-mail con el que realizaste la reserva".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Debes introducir el e-mail con el que realizaste la reserva", ShadowToast.getTextOfLatestToast());
        // An e-mail the server does not match to the booking stops the flow before any payment
        // request.
        assertNull(Backend.last("/json/json-shopBagSf-WS.php"));
    }

    @Test
    public void experienciaCompartida() throws Exception {
        // The shared-experience link with u=7006 opens the detail directly, without the list.
        Host.openLink("https://www.travelsite.example/compartir-experiencia.php?u=7006");
        MyEvraroReservaShowUsuarioActivity ficha = (MyEvraroReservaShowUsuarioActivity) Host.open();
        Backend.Request pedida = Backend.last("/json/json-usu-reserva.php");
        assertEquals("7006", pedida.fields.get("id_user"));
        // The link sends the u value as id_user together with home_call=1.
        assertEquals("1", pedida.fields.get("home_call"));
        assertEquals("Paseo a caballo por los pinares de Valsaín", Host.text(ficha, R.id.tv_titulo_precio_reserva));
        assertEquals(View.VISIBLE, ficha.findViewById(R.id.rl_compartir_fotos).getVisibility());
        // A shared experience shows the photo-sharing block and hides the offer link.
        assertEquals(View.GONE, ficha.findViewById(R.id.rl_ver_oferta_reserva).getVisibility());

        // its album, from the same page
        ficha.findViewById(R.id.btn_compartir_fotos).performClick();
        Activity album = Host.open();
        // The album is requested for booking 1006, not for the 7006 carried by the link.
        assertEquals("1006", Backend.last("/json/json-usu-galeria.php").fields.get("id_reserva"));
        assertTrue(Host.texts(album).contains("Fotos compartidas de tu visita a Paseo a caballo por los pinares de Valsaín"));
    }
}
