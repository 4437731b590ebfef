/*
 * Tests the company side of the app: tab 0, the company login and password recovery screens, the
 * menu that follows a login and the badge on the tab. Each test starts from Empresa.launch. It
 * then checks the request fields Backend recorded, the cookies the app leaves behind and the texts
 * on screen. tearDown removes every WebView cookie, so a session opened in one test does not carry
 * into the next.
 */
package evraro.couk.evraro.empresa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import evraro.couk.evraro.Host;
import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.acceso.empresa.LoginEmpresa;
import evraro.couk.evraro.activities.menuEmpresa.MenuEmpresaActivity;

/** The company tab: login, password recovery, the back-office menu, the tab's badge and logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccesoEmpresaTest {

    @Before
    public void setUp() throws Exception {
        Empresa.launch();
    }

    @After
    public void tearDown() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Test
    public void companyLogsInSeesItsMenuAndLogsOut() throws Exception {
        // Empresa.login returns the screen opened after a successful login; for the main company
        // account this is MenuEmpresaActivity.
        Activity menu = Empresa.login("info@sierranorte.example", "Rafting2024");

        assertTrue(menu instanceof MenuEmpresaActivity);
        assertEquals("Rafting2024", Backend.last("/json/json-emp-Login.php").fields.get("password"));
        assertEquals("11", Backend.last("/json/json-emp-menu.php").fields.get("id_empresa"));
        // The email is stored percent-encoded in the cookie, with @ written as %40, and is
        // followed by the company id 11.
        assertTrue(Empresa.cookies().contains("y_l_emp=empresa:info%40sierranorte.example:11:"));
        String texts = Empresa.texts(menu);
        // startsWith fixes the order of the first menu entries, with the numbers 2 and 1 standing
        // after Reservas and Solicitudes. The main account gets no password change entry.
        assertTrue(texts, texts.startsWith("[Cerrar, Aventura Sierra Norte, Reservas, 2, Solicitudes, 1, Datos de la empresa"));
        assertFalse(texts.contains("Cambiar contraseña"));

        // with the session open the company tab goes straight to the menu
        MainActivity.bottomBar.getTabAtPosition(0).performClick();
        assertTrue(Host.open() instanceof MenuEmpresaActivity);

        menu.findViewById(R.id.tv_cerrar_sesion_empresa).performClick();
        // Logging out removes the cookie only after the click has returned, so the wait must come
        // before the asserts.
        Host.waitFor(() -> !Empresa.cookies().contains("y_l_emp"));
        assertTrue(menu.isFinishing());
        assertFalse(Empresa.cookies().contains("y_l_emp"));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndShortInputIsStopped() throws Exception {
        MainActivity.bottomBar.getTabAtPosition(0).performClick();
        Activity login = Host.open();
        TextView error = login.findViewById(R.id.mensaje_error);

        ((EditText) login.findViewById(R.id.login_empresa)).setText("in");
        // Two characters are refused on the device: the no_pass message shows and no login request
        // is sent.
        login.findViewById(R.id.btn_acceder).performClick();
        assertEquals(login.getString(R.string.no_pass), error.getText().toString());
        assertNull(Backend.last("/json/json-emp-Login.php"));

        ((EditText) login.findViewById(R.id.login_empresa)).setText("info@sierranorte.example");
        ((EditText) login.findViewById(R.id.pass_empresa)).setText("rafting");
        login.findViewById(R.id.btn_acceder).performClick();
        // This message is the server's answer, so the test waits for it; no screen may be started
        // after a failed login.
        assertTrue(Host.waitFor(() -> error.getText().toString().equals("El usuario o la contraseña no son correctos")));
        assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void subUserSeesOnlyItsRowsAndItsPermissionsCookie() throws Exception {
        // A sub-user login: the menu request carries id_user 21 instead of a company id, and a
        // second cookie, y_l_empu, is set for it.
        Activity menu = Empresa.login("reservas@sierranorte.example", "Canoa2024");

        assertEquals("21", Backend.last("/json/json-emp-menu.php").fields.get("id_user"));
        assertTrue(Empresa.cookies().contains("y_l_empu=user:21:0:1:0"));
        String texts = Empresa.texts(menu);
        assertTrue(texts, texts.contains("Reservas") && texts.contains("Cambiar contraseña"));
        // The sub-user sees the password change entry but not the company data entry, the reverse
        // of the main account.
        assertFalse(texts, texts.contains("Datos de la empresa"));
    }

    @Test
    public void passwordRecoveryReturnsToLoginWithTheOutcome() throws Exception {
        MainActivity.bottomBar.getTabAtPosition(0).performClick();
        Activity login = Host.open();
        login.findViewById(R.id.pass_forgotten).performClick();
        Activity recupera = Host.open();
        ((EditText) recupera.findViewById(R.id.email_usuario)).setText("info@sierranorte.example");
        recupera.findViewById(R.id.btn_recuperar).performClick();
        // After recovery the app returns to LoginEmpresa and shows the outcome there: the
        // correct_recuperar text followed by the email.
        Activity back = Host.open();

        assertTrue(back instanceof LoginEmpresa);
        assertEquals("1", Backend.last("/apps/emp-RecuperaPasswordRun.php").fields.get("app_call"));
        assertEquals(login.getString(R.string.correct_recuperar) + " info@sierranorte.example",
                ((TextView) back.findViewById(R.id.mensaje_error)).getText().toString());

        ((EditText) recupera.findViewById(R.id.email_usuario)).setText("nadie@ejemplo.example");
        // The same recovery screen object is used again for an unknown address; the
        // error_recuperar_emp text is expected on the login screen opened after it.
        recupera.findViewById(R.id.btn_recuperar).performClick();
        Activity again = Host.open();
        assertEquals(login.getString(R.string.error_recuperar_emp), ((TextView) again.findViewById(R.id.mensaje_error)).getText().toString());
    }

    @Test
    public void companyTabShowsTheBadgeOnlyWhenBookingsOrRequestsArePending() throws Exception {
        // company 11 has pending bookings and requests
        CookieManager.getInstance().setCookie("www.travelsite.example", "y_l_emp=empresa:info%40sierranorte.example:11:Aventura%20Sierra%20Norte:0:0:2:1");
        MainActivity main = Host.launch("es");
        // The tab background is set only once the app has its answer, so waiting for a non-null
        // background keeps the check from reading it too early.
        assertTrue(Host.waitFor(() -> main.bottomBar.getTabAtPosition(0).getBackground() != null));
        assertEquals(R.drawable.tab_empresas_icon_aviso, shadowOf(MainActivity.bottomBar.getTabAtPosition(0).getBackground()).getCreatedFromResId());

        CookieManager.getInstance().setCookie("www.travelsite.example", "y_l_emp=empresa:hola%40kayakcostabrava.example:12:Kayak%20Costa%20Brava:0:0:0:0");
        MainActivity other = Host.launch("es");
        assertTrue(Host.waitFor(() -> other.bottomBar.getTabAtPosition(0).getBackground() != null));
        // The second launch asks json-emp-avisos about company 12; with that cookie, which ends in
        // zeros, the plain tab icon is shown.
        assertEquals("12", Backend.last("/json/json-emp-avisos.php").fields.get("id_empresa"));
        assertEquals(R.drawable.tab_empresas_icon, shadowOf(MainActivity.bottomBar.getTabAtPosition(0).getBackground()).getCreatedFromResId());
    }
}
