/*
 * Drives the company's own data screen and its notification preferences through the real app,
 * checking both what the screen shows and what it posts. Each test reaches these screens from the
 * menu that setUp returns after logging the company in. It then taps the app's own views and waits
 * on Backend.last for the request to a given path. Each test checks that request's fields, or a
 * null result when the request must never have been sent. The site's answers come from Backend,
 * which one test overrides to make a save fail.
 */
package evraro.couk.evraro.empresa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import evraro.couk.evraro.Host;
import evraro.couk.evraro.R;

/** Company data (profile, login, password, bank data) and notification preferences. */
@RunWith(RobolectricTestRunner.class)
public class DatosEmpresaTest {

    /**
     * The company menu that setUp returns after logging in. Each test opens its screen from this
     * menu, so setUp must run before any test body.
     */
    private Activity menu;

    @Before
    public void setUp() throws Exception {
        Empresa.launch();
        menu = Empresa.login("info@sierranorte.example", "Rafting2024");
    }

    /**
     * Clearing the cookies ends the session that the login left behind, so the next test starts
     * logged out.
     */
    @After
    public void tearDown() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Test
    public void editsTheCompanyDataAndATakenLoginIsNotSent() throws Exception {
        Activity datos = Empresa.openFromMenu(menu, R.id.tv_datos_empresa);
        // These checks fix the profile as it was loaded before any edit. The account number and
        // province are later expected in the save request unchanged.
        assertEquals("sierranorte", Host.text(datos, R.id.et_login_empresa));
        assertEquals("Marta Gómez", Host.text(datos, R.id.et_persona_contacto_empresa));
        assertEquals("6000123456", Host.text(datos, R.id.et_cuenta_empresa));
        assertEquals("Madrid", ((Spinner) datos.findViewById(R.id.s_provincia_empresa)).getSelectedItem());
        TextView error = datos.findViewById(R.id.tv_info_error_datos_empresa);

        // the login of another company: the availability answer stops the save
        ((EditText) datos.findViewById(R.id.et_login_empresa)).setText("kayakbegur");
        datos.findViewById(R.id.btn_guardar_datos).performClick();
        // The availability check is asynchronous. Waiting for its request and then settling lets
        // the refusal reach the error view before the view is read.
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-testLoginEmpresa.php") != null));
        Host.settle();
        assertEquals(datos.getString(R.string.El_Identificador_que_has_introducido_no_esta_disponible), error.getText().toString());
        // A null here proves the save request never left, because the taken login stopped the save
        // first.
        assertNull(Backend.last("/json/json-emp-modifRun.php"));

        ((EditText) datos.findViewById(R.id.et_login_empresa)).setText("sierranorte2");
        ((EditText) datos.findViewById(R.id.et_contrasena_empresa)).setText("rafting");
        // The login is now free, but "rafting" has no digit. Validation on the device rejects it
        // before any save request.
        datos.findViewById(R.id.btn_guardar_datos).performClick();
        Host.settle();
        // The same error view is reused across attempts, so this reads the latest message rather
        // than the first one.
        assertEquals(datos.getString(R.string.La_contraseña_tiene_que_tener_entre_6_y_10_caracteres_por_lo_menos_un_digito_y_un_alfanumérico_y_no_puede_contener_caracteres_especiales),
                error.getText().toString());
        assertNull(Backend.last("/json/json-emp-modifRun.php"));

        ((EditText) datos.findViewById(R.id.et_contrasena_empresa)).setText("Rafting2025");
        ((EditText) datos.findViewById(R.id.et_confirmar_contrasena_empresa)).setText("Rafting2025");
        ((EditText) datos.findViewById(R.id.et_telefono_empresa)).setText("918680113");
        // All fields now pass: a free login, a password with a digit that matches its
        // confirmation, and a new phone number.
        datos.findViewById(R.id.btn_guardar_datos).performClick();
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-emp-modifRun.php") != null));
        Backend.Request sent = Backend.last("/json/json-emp-modifRun.php");
        assertEquals("sierranorte2", sent.fields.get("Login"));
        assertEquals("Rafting2025", sent.fields.get("Password"));
        assertEquals("918680113", sent.fields.get("Telefono"));
        assertEquals("6000123456", sent.fields.get("cuenta"));
        // The province is sent as a code, "28", not as the label "Madrid" that the spinner shows.
        assertEquals("28", sent.fields.get("Provincia_fc"));
        // The confirmation toast comes after the site's answer, so the test polls for it instead
        // of reading it at once.
        assertTrue(Host.waitFor(() -> datos.getString(R.string.Datos_guardados).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aSaveTheSiteRefusesIsNotToldAsSaved() throws Exception {
        Activity datos = Empresa.openFromMenu(menu, R.id.tv_datos_empresa);
        // the site answers that nothing was saved
        Backend.answer("/json/json-emp-modifRun.php", "{\"state\":0}");
        datos.findViewById(R.id.btn_guardar_datos).performClick();
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-emp-modifRun.php") != null));
        Host.settle();
        // Answering with state 0 must not produce the "saved" toast, even though the request was
        // sent.
        assertFalse(ShadowToast.showedToast(datos.getString(R.string.Datos_guardados)));
    }

    @Test
    public void notificationSwitchesSendTheDisabledTypes() throws Exception {
        Activity prefs = Empresa.openFromMenu(menu, R.id.tv_preferencias_notificaciones);
        Switch opiniones = prefs.findViewById(R.id.sw_opiniones_notificaciones);
        Switch reservas = prefs.findViewById(R.id.sw_reservas_notificaciones);
        // This is the starting state: booking notifications on and review notifications off.
        assertTrue(reservas.isChecked() && !opiniones.isChecked());

        reservas.setChecked(false);
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-emp-notificacionesRun.php") != null));
        Backend.Request sent = Backend.last("/json/json-emp-notificacionesRun.php");
        assertEquals("3071", sent.fields.get("id_user_app"));
        assertEquals("emp", sent.fields.get("type"));
        // The request lists the disabled types rather than the enabled ones. With both switches
        // off, the list is "2,3".
        assertEquals("2,3", sent.fields.get("id_tipo"));

        opiniones.setChecked(true);
        // Turning reviews back on leaves only "2". So the reviews switch adds or removes 3, and
        // each toggle sends the full list again.
        assertTrue(Host.waitFor(() -> "2".equals(Backend.last("/json/json-emp-notificacionesRun.php").fields.get("id_tipo"))));
    }
}
