package evraro.couk.evraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import evraro.couk.evraro.activities.acceso.RegistroOpciones;
import evraro.couk.evraro.activities.acceso.empresa.LoginEmpresa;
import evraro.couk.evraro.activities.acceso.usuario.ConfirmacionRegistroUsuario;
import evraro.couk.evraro.activities.acceso.usuario.LoginUsuario;
import evraro.couk.evraro.activities.acceso.usuario.RecuperarContrasena;
import evraro.couk.evraro.activities.acceso.usuario.RegistroUsuario;
import evraro.couk.evraro.activities.menuUsuario.MyEvraroUsuarioActivity;
import evraro.couk.evraro.cookies.EvraroCookies;

/**
 * The customer's account, run from MainActivity's customer tab: access (login, registration, password,
 * Facebook), MyEvraro and its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerAccountTest {

    private MainActivity main;

    @Before
    public void launch() throws Exception {
        CookieManager.getInstance().removeAllCookies(null);
        main = Host.launch("es");
        Backend.clear();
    }

    // --- helpers: what the user does on the screens

    private Activity customerTab() throws Exception {
        MainActivity.bottomBar.getTabAtPosition(1).performClick();
        return Host.open();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void tap(Activity screen, int id) {
        assertTrue(screen.findViewById(id).performClick());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String cookies() {
        return CookieManager.getInstance().getCookie("https://" + MainActivity.SUBDOMAIN + "/apps/index.php");
    }

    /** Lets the app run a moment, for what should not happen. */
    private static void settle() throws InterruptedException {
        final long end = System.currentTimeMillis() + 500;
        Host.waitFor(() -> System.currentTimeMillis() > end);
    }

    private Activity logIn(String mail, String password) throws Exception {
        Activity login = customerTab();
        type(login, R.id.email_usuario, mail);
        type(login, R.id.pass_usuario, password);
        tap(login, R.id.btn_acceder);
        return Host.open();
    }

    // --- job 1: log in with e-mail and password

    @Test
    public void logsInWithEmailAndPasswordAndOpensMyEvraro() throws Exception {
        Activity login = customerTab();
        assertTrue(login instanceof LoginUsuario);
        assertEquals("RequestApp_background", Backend.last("/json/ajax_getCFG.php").fields.get("cfgname"));

        type(login, R.id.email_usuario, "ana@example.com");
        type(login, R.id.pass_usuario, "Sierra2024");
        tap(login, R.id.btn_acceder);
        Activity myEvraro = Host.open();

        assertTrue(myEvraro instanceof MyEvraroUsuarioActivity);
        assertEquals("Sierra2024", Backend.last("/json/json-usu-login.php").fields.get("password"));
        assertEquals("501", Backend.last("/json/json-usu-myEvraro.php").fields.get("id_user"));
        assertEquals("Ana Martín", text(myEvraro, R.id.tv_facebook_usuario));
        assertTrue(login.isFinishing());
        EvraroCookies session = new EvraroCookies();
        session.setValues(main);
        assertEquals("501", session.getId_user());
        assertEquals("ana@example.com", session.getMail_user());
    }

    @Test
    public void loginShowsTheServersErrorAndRefusesMalformedEmails() throws Exception {
        final Activity login = customerTab();
        type(login, R.id.email_usuario, "ana@example.com");
        type(login, R.id.pass_usuario, "Sierra2023");
        tap(login, R.id.btn_acceder);
        assertTrue(Host.waitFor(() -> text(login, R.id.mensaje_error).equals("La contraseña no es correcta")));
        assertFalse(login.isFinishing());
        assertNull(cookies());

        type(login, R.id.email_usuario, "nadie@example.com");
        tap(login, R.id.btn_acceder);
        assertTrue(Host.waitFor(() -> text(login, R.id.mensaje_error).equals("No hay ningún usuario registrado con el e-mail nadie@example.com")));

        // the screen's own checks: nothing is sent
        Backend.clear();
        for (String mail : new String[]{"", "ana@example", "ana.example.com"}) {
            type(login, R.id.email_usuario, mail);
            tap(login, R.id.btn_acceder);
            assertEquals(mail, "Introduce un e-mail válido", text(login, R.id.mensaje_error));
        }
        type(login, R.id.email_usuario, "ana@example.com");
        type(login, R.id.pass_usuario, "");
        tap(login, R.id.btn_acceder);
        assertEquals("Introduce tu contraseña", text(login, R.id.mensaje_error));
        settle();
        assertNull(Backend.last("/json/json-usu-login.php"));
    }

    // --- job 2: register; the access options

    private Activity registrationForm() throws Exception {
        Activity login = customerTab();
        tap(login, R.id.registrarse);
        return Host.open();
    }

    private static void fillRegistration(Activity form, String nombre, String mail, String password, int genero) {
        type(form, R.id.nombre_usuario, nombre);
        type(form, R.id.email_usuario, mail);
        type(form, R.id.pass_usuario, password);
        ((Spinner) form.findViewById(R.id.genero_usuario)).setSelection(genero);
    }

    @Test
    public void registersACustomerAndShowsTheConfirmation() throws Exception {
        Activity form = registrationForm();
        assertTrue(form instanceof RegistroUsuario);
        fillRegistration(form, "Marta Ruiz", "marta@example.com", "Dunas2024", 1);
        tap(form, R.id.btn_registrarse);
        Activity confirmacion = Host.open();

        assertTrue(confirmacion instanceof ConfirmacionRegistroUsuario);
        Backend.Request alta = Backend.last("/json/json-usu-alta.php");
        assertEquals("marta@example.com", alta.fields.get("mail"));
        assertEquals("Dunas2024", alta.fields.get("password"));
        assertEquals("1", alta.fields.get("rol"));
        assertEquals("Marta Ruiz", alta.fields.get("nombre"));
        assertTrue(text(confirmacion, R.id.tv_info_envio_mail).endsWith(" Travelsite.example"));
        assertEquals("Para más información llámanos al 910 555 123 o escribe a clientes@travelsite.example",
                text(confirmacion, R.id.tv_info_contacto));
        assertTrue(form.isFinishing());
    }

    @Test
    public void registrationFormRefusesWhatItChecks() throws Exception {
        final Activity form = registrationForm();
        fillRegistration(form, "Marta Ruiz", "marta@example.com", "Dunas2024", 0);
        tap(form, R.id.btn_registrarse);
        assertEquals("Debes seleccionar tu género", text(form, R.id.mensaje_error));

        fillRegistration(form, "Marta Ruiz", "marta@example.c", "Dunas2024", 2);
        tap(form, R.id.btn_registrarse);
        assertEquals("Introduce un e-mail válido", text(form, R.id.mensaje_error));
        fillRegistration(form, "Marta Ruiz", "marta@example.", "Dunas2024", 2);
        tap(form, R.id.btn_registrarse);
        assertEquals("Introduce un e-mail válido", text(form, R.id.mensaje_error));

        fillRegistration(form, "Ma", "marta@example.com", "Dunas2024", 2);
        tap(form, R.id.btn_registrarse);
        assertEquals("Introduce tu nombre", text(form, R.id.mensaje_error));
        assertNull(Backend.last("/json/json-usu-alta.php"));

        // an e-mail already registered: the server refuses it and the form stays
        fillRegistration(form, "Ana Martín", "ana@example.com", "Dunas2024", 1);
        tap(form, R.id.btn_registrarse);
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-usu-alta.php") != null));
        settle();
        assertFalse(form.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // --- job 3: recover the password; the access options screen it leads to

    @Test
    public void recoversThePasswordAndReachesTheAccessOptions() throws Exception {
        Activity login = customerTab();
        tap(login, R.id.pass_forgotten);
        Activity recuperar = Host.open();
        assertTrue(recuperar instanceof RecuperarContrasena);
        type(recuperar, R.id.email_usuario, "ana@example.com");
        tap(recuperar, R.id.btn_recuperar);
        Activity aviso = Host.open();
        assertEquals("ana@example.com", Backend.last("/apps/com-RecuperaPasswordRun.php").fields.get("Mail"));
        assertEquals("1", Backend.last("/apps/com-RecuperaPasswordRun.php").fields.get("app_call"));
        assertEquals("Te hemos enviado un e-mail para recuperar tu contraseña a ana@example.com", text(aviso, R.id.mensaje_error));

        type(recuperar, R.id.email_usuario, "pedro@example.com");
        tap(recuperar, R.id.btn_recuperar);
        assertEquals("No hemos podido recuperar tu contraseña, comprueba tu e-mail", text(Host.open(), R.id.mensaje_error));

        // that login screen was not opened from the tab: its back button leads to the access options
        tap(aviso, R.id.btn_back);
        Activity opciones = Host.open();
        assertTrue(opciones instanceof RegistroOpciones);
        tap(opciones, R.id.btn_registro_usuario);
        assertTrue(Host.open() instanceof RegistroUsuario);
        tap(opciones, R.id.btn_login_empresa);
        assertTrue(Host.open() instanceof LoginEmpresa);

        // logging in from there closes the access options too
        tap(opciones, R.id.btn_login_usuario);
        Activity login2 = Host.open();
        assertTrue(login2 instanceof LoginUsuario);
        type(login2, R.id.email_usuario, "luis@example.com");
        type(login2, R.id.pass_usuario, "Pinar1987");
        tap(login2, R.id.btn_acceder);
        assertTrue(Host.open() instanceof MyEvraroUsuarioActivity);
        assertTrue(opciones.isFinishing());
    }
}
