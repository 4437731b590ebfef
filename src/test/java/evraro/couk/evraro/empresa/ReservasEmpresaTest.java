/*
 * Covers the company's bookings screen: a paged list filtered by state, one booking, and redeeming
 * it by locator or undoing the redemption. setUp logs in and opens the list from the menu, and
 * each test works on that list. Paging is driven by scrolling, which makes the screen ask for the
 * next page number. The detail screen shows the result of each redeem attempt in one info view. It
 * also switches between the redeem and undo buttons as the booking changes state.
 */
package evraro.couk.evraro.empresa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import evraro.couk.evraro.Host;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.reservas.MenuReservasEmpresaActivity;

/** Bookings received: list by state with paging, one booking, redeem it by its locator, undo the redemption. */
@RunWith(RobolectricTestRunner.class)
public class ReservasEmpresaTest {

    /**
     * The bookings list opened in setUp. Its first page is requested with NumPage 1.
     */
    private Activity list;

    @Before
    public void setUp() throws Exception {
        Empresa.launch();
        list = Empresa.openFromMenu(Empresa.login("info@sierranorte.example", "Rafting2024"), R.id.tv_reservas_empresa);
    }

    @After
    public void tearDown() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Test
    public void listsBookingsByStateAndPage() throws Exception {
        ListView lv = list.findViewById(R.id.lv_solicitudes_empresa);
        assertTrue(Empresa.texts(lv), Empresa.texts(lv).contains("Lucía Martín"));
        assertEquals("1", Backend.last("/json/json-emp-reservas.php").fields.get("NumPage"));
        // scrolling to the end of the first page asks for the second one
        lv.setSelection(10);
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-emp-reservas.php").fields.get("NumPage").equals("2")));
        assertTrue(Host.waitFor(() -> MenuReservasEmpresaActivity.menuReservasEmpresaAdapter.getCount() == 13));

        ((Spinner) list.findViewById(R.id.s_estado_reservas)).setSelection(2);
        assertTrue(Host.waitFor(() -> lv.getAdapter().getCount() == 1 + 3));
        assertEquals("3", Backend.last("/json/json-emp-reservas.php").fields.get("s"));
        // Waits until the filtered names are laid out, so the check below reads the new rows
        // rather than the old ones.
        Host.waitFor(() -> Empresa.texts(lv).contains("Andrés Castro"));
        assertTrue(Empresa.texts(lv), Empresa.texts(lv).contains("Andrés Castro") && !Empresa.texts(lv).contains("Lucía Martín"));
    }

    @Test
    public void redeemsABookingByItsLocatorAndUndoesIt() throws Exception {
        ListView lv = list.findViewById(R.id.lv_solicitudes_empresa);
        // Child 1 is the first booking row. Its detail request carries id 5001.
        lv.getChildAt(1).findViewById(R.id.ll_reserva_adapter).performClick();
        Activity show = Host.open();
        assertEquals("5001", Backend.last("/json/json-emp-showReserva.php").fields.get("id_reserva"));
        assertTrue(Empresa.texts(show.findViewById(android.R.id.content)).contains("Descenso en rafting por el río Lozoya"));
        TextView info = show.findViewById(R.id.tv_info_canje_reserva);
        EditText localizador = show.findViewById(R.id.et_localizador_reserva);

        // A locator that does not match the booking is refused, and the info view shows the
        // failure message.
        localizador.setText("SN-9999");
        show.findViewById(R.id.btn_canjear_reserva).performClick();
        assertTrue(Host.waitFor(() -> info.getVisibility() == View.VISIBLE));
        assertEquals(show.getString(R.string.Tu_reserva_no_se_ha_canjeado_vuelve_a_intentarlo_o_contacta_con_Evraro), info.getText().toString());

        // The matching locator, SN-5001, redeems the booking. The undo button appears, and the
        // request carries the company's id_empresa_md5 value.
        localizador.setText("SN-5001");
        show.findViewById(R.id.btn_canjear_reserva).performClick();
        assertTrue(Host.waitFor(() -> info.getText().toString().equals(show.getString(R.string.Tu_reserva_se_ha_canjeado_con_exito))));
        assertEquals("6512bd43d9caa6e02c990b0a82652dca", Backend.last("/json/json-emp-reservaCanjear.php").fields.get("id_empresa_md5"));
        assertEquals(View.VISIBLE, show.findViewById(R.id.btn_anular_reserva).getVisibility());

        // Undoing sends the booking id and swaps the buttons back, so the booking can be redeemed
        // again.
        show.findViewById(R.id.btn_anular_reserva).performClick();
        assertTrue(Host.waitFor(() -> show.findViewById(R.id.btn_canjear_reserva).getVisibility() == View.VISIBLE));
        assertEquals("5001", Backend.last("/json/json-emp-reservaAnular.php").fields.get("id_reserva"));
        assertEquals(View.GONE, show.findViewById(R.id.btn_anular_reserva).getVisibility());
    }
}
