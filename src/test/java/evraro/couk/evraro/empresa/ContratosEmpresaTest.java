/*
 * Tests the contract screens of the company menu. contracts() logs in as the main company and
 * opens its list, which it keeps in list and lv. open(row) taps a row and returns the contract
 * screen that opens. fill enters the bank account, and sign also ticks the conditions and presses
 * the action button. That one button saves data, accepts a commission or signs, depending on the
 * contract. The screen reached afterwards and the fields of the last contratoShowRun request show
 * which path was taken.
 */
package evraro.couk.evraro.empresa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import evraro.couk.evraro.Host;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.contratos.MenuContratoCondicionesActivity;
import evraro.couk.evraro.activities.menuEmpresa.contratos.MenuContratoPagoPaypalActivity;
import evraro.couk.evraro.activities.menuEmpresa.contratos.MenuContratosEmpresaActivity;
import evraro.couk.evraro.activities.menuEmpresa.contratos.MenuContratosPagosWebview;
import evraro.couk.evraro.activities.menuEmpresa.contratos.MenuContratosShowEmpresaActivity;

/** Contracts: list, ask for one, see one and its conditions, delete one, sign it and go to payment. */
@RunWith(RobolectricTestRunner.class)
public class ContratosEmpresaTest {

    private Activity list;
    private ListView lv;

    @Before
    public void setUp() throws Exception {
        Empresa.launch();
    }

    /** Aventura Sierra Norte's list of contracts. */
    private void contracts() throws Exception {
        list = Empresa.openFromMenu(Empresa.login("info@sierranorte.example", "Rafting2024"), R.id.tv_contratos_empresa);
        lv = list.findViewById(R.id.lv_listado_contratos);
    }

    @After
    public void tearDown() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Needs contracts() first, because lv is only set there; in this data, rows 1 to 4 are
     * contracts 301, 302, 305 and 304.
     */
    private Activity open(int row) throws Exception {
        Empresa.row(lv, row).findViewById(R.id.ll_contrato_empresa).performClick();
        return Host.open();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Fills the bank account (a 10-digit account number). */
    private static void fill(Activity show) {
        // All four parts are valid; the card payment test later shortens the account to eight
        // digits to trigger the account error.
        type(show, R.id.et_entidad_cuenta_empresa, "2100");
        type(show, R.id.et_oficina_cuenta_empresa, "1234");
        type(show, R.id.et_control_cuenta_empresa, "45");
        type(show, R.id.et_cuenta_empresa, "6000123456");
    }

    /** Fills the bank account, ticks the conditions and signs. */
    private static void sign(Activity show) {
        fill(show);
        ((CheckBox) show.findViewById(R.id.chb_accion_contrato)).setChecked(true);
        show.findViewById(R.id.btn_accion_contrato).performClick();
    }

    @Test
    public void asksForAContractSeesItsConditionsAndDeletesIt() throws Exception {
        contracts();
        // One entry more than the four contracts, since the rows used start at position 1.
        assertEquals(1 + 4, lv.getAdapter().getCount());
        TextView error = list.findViewById(R.id.tv_info_error_contrato);
        assertEquals("Marta Gómez", ((TextView) list.findViewById(R.id.et_contacto_empresa)).getText().toString());
        // Two letters are refused before any request is sent, and the name-and-surname message
        // shows.
        type(list, R.id.et_contacto_empresa, "Ma");
        list.findViewById(R.id.btn_recibir_contrato).performClick();
        assertEquals(list.getString(R.string.Debes_escribir_tu_nombre_y_apellidos), error.getText().toString());

        type(list, R.id.et_contacto_empresa, "Marta Gómez");
        // With a full name the request is sent, with the company's phone among its fields, and the
        // new contract 304 is shown with a button reading "Guardar datos".
        list.findViewById(R.id.btn_recibir_contrato).performClick();
        Activity show = Host.open();
        assertEquals("918680112", Backend.last("/json/json-emp-contratosRun.php").fields.get("telefono"));
        assertEquals("304", Backend.last("/json/json-emp-contratoShow.php").fields.get("id_c"));
        assertEquals("Guardar datos", ((TextView) show.findViewById(R.id.btn_accion_contrato)).getText().toString());

        show.findViewById(R.id.btn_condiciones_legales).performClick();
        Activity condiciones = Host.open();
        assertTrue(condiciones instanceof MenuContratoCondicionesActivity);
        assertTrue(Empresa.texts(condiciones), Empresa.texts(condiciones).contains("Condiciones generales de contratación"));

        // Deleting finishes both this screen and the list, then opens the list again.
        show.findViewById(R.id.tv_eliminar_contrato).performClick();
        assertTrue(Host.waitFor(show::isFinishing));
        assertEquals("304", Backend.last("/json/json-emp-eliminarContrato.php").fields.get("id_contrato"));
        assertTrue(list.isFinishing());
        assertTrue(Host.open() instanceof MenuContratosEmpresaActivity);
    }

    @Test
    public void seesASignedContractAndAcceptsItsCommission() throws Exception {
        contracts();
        Activity show = open(1);
        assertEquals("301", Backend.last("/json/json-emp-contratoShow.php").fields.get("id_c"));
        // Contract 301 is signed: its commission and account are shown, and the delete link is
        // gone.
        assertEquals("10%", ((TextView) show.findViewById(R.id.et_comision_contrato)).getText().toString());
        assertEquals("6000123456", ((TextView) show.findViewById(R.id.et_cuenta_empresa)).getText().toString());
        assertEquals(View.GONE, show.findViewById(R.id.tv_eliminar_contrato).getVisibility());

        // On this contract the action button accepts the commission: it sends run_comision 1, and
        // the list is then opened again.
        show.findViewById(R.id.btn_accion_contrato).performClick();
        assertTrue(Host.waitFor(show::isFinishing));
        assertEquals("1", Backend.last("/json/json-emp-contratoShowRun.php").fields.get("run_comision"));
        assertTrue(list.isFinishing());
        assertTrue(Host.open() instanceof MenuContratosEmpresaActivity);
    }

    @Test
    public void aPendingCommissionOpensStraightAwayAndIsAccepted() throws Exception {
        // a new run of the app: the list of contracts has not been opened
        MenuContratosEmpresaActivity.menuContratosEmpresaActivity = null;
        // With the list's static reference cleared, the kayakbegur login leads from the menu
        // straight to contract 306, which shows a pending 12% commission.
        Activity show = Empresa.openFromMenu(Empresa.login("kayakbegur", "Kayak2024"), R.id.tv_contratos_empresa);
        assertTrue(show instanceof MenuContratosShowEmpresaActivity);
        assertEquals("12%", ((TextView) show.findViewById(R.id.et_comision_contrato)).getText().toString());
        assertEquals("6000123456", ((TextView) show.findViewById(R.id.et_cuenta_empresa)).getText().toString());

        // Cleared so that the contratos request awaited below is the reload that follows
        // acceptance.
        Backend.clear();
        show.findViewById(R.id.btn_accion_contrato).performClick();
        assertTrue(Host.waitFor(show::isFinishing));
        assertEquals("1", Backend.last("/json/json-emp-contratoShowRun.php").fields.get("run_comision"));
        assertEquals("306", Backend.last("/json/json-emp-contratoShowRun.php").fields.get("id_c"));
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-emp-contratos.php") != null));
    }

    @Test
    public void signsAContractAndGoesToTheCardPayment() throws Exception {
        contracts();
        Activity show = open(2);
        assertTrue(show instanceof MenuContratosShowEmpresaActivity);
        TextView error = show.findViewById(R.id.tv_info_error_contrato);
        fill(show);
        // Eight digits fail the account check before the conditions are looked at; with ten
        // digits, the unticked box is the next error.
        type(show, R.id.et_cuenta_empresa, "60001234");
        show.findViewById(R.id.btn_accion_contrato).performClick();
        assertEquals(show.getString(R.string.Debes_de_introducir_un_numero_de_cuenta_valido), error.getText().toString());
        type(show, R.id.et_cuenta_empresa, "6000123456");
        show.findViewById(R.id.btn_accion_contrato).performClick();
        assertEquals(show.getString(R.string.Debes_aceptar_las_condiciones_de_contratacion), error.getText().toString());

        ((CheckBox) show.findViewById(R.id.chb_accion_contrato)).setChecked(true);
        // Signing sends run_firmado 1 with the account parts and Provincia 28, then opens the card
        // payment screen with the contract id as an int extra.
        show.findViewById(R.id.btn_accion_contrato).performClick();
        Activity pago = Host.open();
        Backend.Request sent = Backend.last("/json/json-emp-contratoShowRun.php");
        assertEquals("1", sent.fields.get("run_firmado"));
        assertEquals("6000123456", sent.fields.get("cuenta"));
        assertEquals("45", sent.fields.get("control"));
        assertEquals("28", sent.fields.get("Provincia"));
        assertTrue(pago instanceof MenuContratosPagosWebview);
        assertEquals(302, pago.getIntent().getIntExtra("id_contrato", 0));
    }

    @Test
    public void signsAContractPaidWithPaypal() throws Exception {
        contracts();
        // Contract 305 is paid through PayPal, so signing opens MenuContratoPagoPaypalActivity,
        // whose extra is named idContrato rather than id_contrato.
        Activity show = open(3);
        sign(show);
        Activity paypal = Host.open();
        assertEquals("305", Backend.last("/json/json-emp-contratoShowRun.php").fields.get("id_c"));
        assertTrue(paypal instanceof MenuContratoPagoPaypalActivity);
        assertEquals(305, paypal.getIntent().getIntExtra("idContrato", 0));
    }

    @Test
    public void savesThePendingDataOfAContractWithAnEmptyAccountNumber() throws Exception {
        contracts();
        Activity show = open(4);
        assertEquals("304", Backend.last("/json/json-emp-contratoShow.php").fields.get("id_c"));
        // When the button only saves data, an empty account is accepted: run_datos_edit 1 is sent
        // with cuenta and entidad as 0, and the screen finishes.
        type(show, R.id.et_cuenta_empresa, "");
        show.findViewById(R.id.btn_accion_contrato).performClick();
        assertTrue(Host.waitFor(show::isFinishing));
        Backend.Request sent = Backend.last("/json/json-emp-contratoShowRun.php");
        assertEquals("1", sent.fields.get("run_datos_edit"));
        assertEquals("0", sent.fields.get("cuenta"));
        assertEquals("0", sent.fields.get("entidad"));
        assertEquals("B84561237", sent.fields.get("cif"));
        assertEquals("info@sierranorte.example", sent.fields.get("mail"));
        // the list of contracts is loaded again
        assertTrue(Host.open() instanceof MenuContratosEmpresaActivity);
    }
}
