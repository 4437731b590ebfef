/*
 * Covers the related companies screen and switching the session to another company. After a login
 * as one company, the list is requested with that company's id. Tapping another company's row
 * finishes both the list and the menu. The app then logs in as the chosen company and opens a
 * fresh menu for it. The test checks the login and menu requests, the menu's text and a session
 * cookie that now names only the new company.
 */
package evraro.couk.evraro.empresa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import evraro.couk.evraro.Host;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.MenuEmpresaActivity;

/** Related companies: the list and switching to one of them. */
@RunWith(RobolectricTestRunner.class)
public class RelacionadasEmpresaTest {

    @Before
    public void setUp() throws Exception {
        // Only the app launch is shared. The login happens inside the test so that its menu can be
        // checked as finishing.
        Empresa.launch();
    }

    @After
    public void tearDown() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Test
    public void listsTheRelatedCompaniesAndSwitchesToOne() throws Exception {
        Activity menu = Empresa.login("info@sierranorte.example", "Rafting2024");
        Activity list = Empresa.openFromMenu(menu, R.id.tv_empresas_relacionadas);
        // The list is requested for the logged-in company, id 11.
        assertEquals("11", Backend.last("/json/json-emp-relacionadas.php").fields.get("id_empresa"));
        ListView lv = list.findViewById(R.id.lv_solicitudes_empresa);
        assertTrue(Empresa.texts(lv), Empresa.texts(lv).contains("Aventura Sierra Norte") && Empresa.texts(lv).contains("Kayak Costa Brava"));

        // Row 1 is scrolled into view first, because getChildAt only reaches rows that are on
        // screen.
        Empresa.row(lv, 1).findViewById(R.id.tv_nombre_empresa_relacionada).performClick();
        // Both the list and the menu it came from must close, so Back cannot return to the
        // previous company's screens.
        assertTrue(list.isFinishing() && menu.isFinishing());
        Activity other = Host.open();
        assertTrue(other instanceof MenuEmpresaActivity);
        assertEquals("kayakbegur", Backend.last("/json/json-emp-Login.php").fields.get("login"));
        assertEquals("12", Backend.last("/json/json-emp-menu.php").fields.get("id_empresa"));
        assertTrue(Empresa.texts(other), Empresa.texts(other).startsWith("[Cerrar, Kayak Costa Brava"));
        // The cookie must now hold company 12 and nothing of company 11, so the switch replaced
        // the session rather than adding to it.
        assertTrue(Empresa.cookies(), Empresa.cookies().contains(":12:Kayak%20Costa%20Brava") && !Empresa.cookies().contains(":11:"));
    }
}
