/*
 * Drives the customer's account flows end to end under Robolectric. Each test launches
 * MainActivity, switches to the customer tab and works the screens by typing into fields and
 * clicking views. It then checks both what the screens show and the form fields that Backend
 * recorded for each endpoint path. Cookies are removed before every launch and Backend is cleared
 * after it, so each test starts logged out and its checks only see requests made after the launch.
 * Helpers build on one another: customerTab feeds logIn, and logIn feeds personalData and
 * notifications. The Facebook tests bracket their steps with FacebookGraph.hold and release.
 */
package evraro.couk.evraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    /**
     * Runs before every test. Cookies go first so a login from an earlier test cannot carry over
     * into this one. Backend.clear comes after Host.launch, so whatever the launch itself
     * requested is gone before the test's own Backend.last checks.
     */
    @Before
    public void launch() throws Exception {
        CookieManager.getInstance().removeAllCookies(null);
        main = Host.launch("es");
        Backend.clear();
    }

    // --- helpers: what the user does on the screens

    private Activity customerTab() throws Exception {
        // bottomBar is static on MainActivity, so it is reached without an instance. Index 1 is
        // the tab that opens LoginUsuario while logged out and MyEvraroUsuarioActivity once logged
        // in, as customerTabOpensMyEvraroUntilTheCustomerLogsOut shows.
        MainActivity.bottomBar.getTabAtPosition(1).performClick();
        return Host.open();
    }

    /**
     * Sets the text directly instead of simulating keystrokes; an id that is not an EditText
     * throws ClassCastException.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void tap(Activity screen, int id) {
        // performClick returns true only when a click listener is attached, so asserting it makes
        // a tap on a view with no handler fail the test instead of doing nothing silently.
        assertTrue(screen.findViewById(id).performClick());
    }

    private static boolean shown(Activity screen, int id) {
        // Only VISIBLE counts: both INVISIBLE and GONE give false, and an id missing from the
        // screen throws NullPointerException.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String cookies() {
        // Reads the WebView cookie store for the app's index page over https.
        // CookieManager.getCookie returns null when no cookie applies, which is why several checks
        // accept cookies() == null as logged out.
        return CookieManager.getInstance().getCookie("https://" + MainActivity.SUBDOMAIN + "/apps/index.php");
    }

    /**
     * Requires the customer tab to show the login screen, so it is logged out. It submits the
     * credentials and returns the screen Host.open reports next, which callers expect to be
     * MyEvraro.
     */
    private Activity logIn(String mail, String password) throws Exception {
        Activity login = customerTab();
        type(login, R.id.email_usuario, mail);
        type(login, R.id.pass_usuario, password);
        tap(login, R.id.btn_acceder);
        return Host.open();
    }

    // --- log in with e-mail and password

    @Test
    public void logsInWithEmailAndPasswordAndOpensMyEvraro() throws Exception {
        Activity login = customerTab();
        assertTrue(login instanceof LoginUsuario);
        // Merely opening the login screen sends a configuration request; the cfgname field is what
        // that screen asked for.
        assertEquals("RequestApp_background", Backend.last("/json/ajax_getCFG.php").fields.get("cfgname"));

        type(login, R.id.email_usuario, "ana@example.com");
        type(login, R.id.pass_usuario, "Sierra2024");
        tap(login, R.id.btn_acceder);
        Activity myEvraro = Host.open();

        assertTrue(myEvraro instanceof MyEvraroUsuarioActivity);
        assertEquals("Sierra2024", Backend.last("/json/json-usu-login.php").fields.get("password"));
        assertEquals("501", Backend.last("/json/json-usu-myEvraro.php").fields.get("id_user"));
        assertEquals("Ana Martín", Host.text(myEvraro, R.id.tv_facebook_usuario));
        // The login screen finishes itself once MyEvraro opens, so it does not remain in the back
        // stack.
        assertTrue(login.isFinishing());
        EvraroCookies session = new EvraroCookies();
        // setValues reads the session out of the cookies through the given activity. The id and
        // mail it yields come from the successful login response.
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
        // The server's message arrives after the request completes, so it is polled with waitFor
        // rather than read right after the tap.
        assertTrue(Host.waitFor(() -> Host.text(login, R.id.mensaje_error).equals("La contraseña no es correcta")));
        assertFalse(login.isFinishing());
        // A refused login stores no cookie, so getCookie returns null for the index URL.
        assertNull(cookies());

        type(login, R.id.email_usuario, "nadie@example.com");
        tap(login, R.id.btn_acceder);
        assertTrue(Host.waitFor(() -> Host.text(login, R.id.mensaje_error).equals("No hay ningún usuario registrado con el e-mail nadie@example.com")));

        // the screen's own checks: nothing is sent
        Backend.clear();
        // Empty, no dot after the @ and no @ at all each give the same message. The mail is passed
        // as the assertion message, so a failure names the input that got through.
        for (String mail : new String[]{"", "ana@example", "ana.example.com"}) {
            type(login, R.id.email_usuario, mail);
            tap(login, R.id.btn_acceder);
            assertEquals(mail, "Introduce un e-mail válido", Host.text(login, R.id.mensaje_error));
        }
        type(login, R.id.email_usuario, "ana@example.com");
        // With a valid mail, an empty password gets its own message.
        type(login, R.id.pass_usuario, "");
        tap(login, R.id.btn_acceder);
        assertEquals("Introduce tu contraseña", Host.text(login, R.id.mensaje_error));
        // settle lets pending work run before absence is asserted; otherwise a request still on
        // its way could be recorded after the null check.
        Host.settle();
        assertNull(Backend.last("/json/json-usu-login.php"));
    }

    // --- register; the access options

    private Activity registrationForm() throws Exception {
        // The register link sits on the login screen, so this form can only be reached while
        // logged out.
        Activity login = customerTab();
        tap(login, R.id.registrarse);
        return Host.open();
    }

    /**
     * genero is a spinner position, not a value. Position 0 is refused with the gender message,
     * while 1 and 2 pass that check, as registrationFormRefusesWhatItChecks shows.
     */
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
        assertTrue(Host.text(confirmacion, R.id.tv_info_envio_mail).endsWith(" Travelsite.example"));
        assertEquals("Para más información llámanos al 910 555 123 o escribe a clientes@travelsite.example",
                Host.text(confirmacion, R.id.tv_info_contacto));
        // The form finishes once the confirmation screen opens, so back does not return to a
        // filled-in form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void registrationFormRefusesWhatItChecks() throws Exception {
        final Activity form = registrationForm();
        // Each step refills all four fields, so only the field named in the expected message is
        // wrong at that moment.
        fillRegistration(form, "Marta Ruiz", "marta@example.com", "Dunas2024", 0);
        tap(form, R.id.btn_registrarse);
        assertEquals("Debes seleccionar tu género", Host.text(form, R.id.mensaje_error));

        // A one-letter ending after the dot and a trailing dot are both refused as e-mails.
        fillRegistration(form, "Marta Ruiz", "marta@example.c", "Dunas2024", 2);
        tap(form, R.id.btn_registrarse);
        assertEquals("Introduce un e-mail válido", Host.text(form, R.id.mensaje_error));
        fillRegistration(form, "Marta Ruiz", "marta@example.", "Dunas2024", 2);
        tap(form, R.id.btn_registrarse);
        assertEquals("Introduce un e-mail válido", Host.text(form, R.id.mensaje_error));

        // A two-character name is refused even though the mail, password and gender are valid.
        fillRegistration(form, "Ma", "marta@example.com", "Dunas2024", 2);
        tap(form, R.id.btn_registrarse);
        assertEquals("Introduce tu nombre", Host.text(form, R.id.mensaje_error));
        // None of the cases refused on the screen reached the registration endpoint.
        assertNull(Backend.last("/json/json-usu-alta.php"));

        // an e-mail already registered: the server refuses it and the form stays
        fillRegistration(form, "Ana Martín", "ana@example.com", "Dunas2024", 1);
        tap(form, R.id.btn_registrarse);
        // The mail is already registered, so the request is sent and the server refuses it. The
        // request's arrival is awaited, then settle lets its reply be handled before the checks
        // below.
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-usu-alta.php") != null));
        Host.settle();
        assertFalse(form.isFinishing());
        // getNextStartedActivity consumes the queued intent. Null means no confirmation screen was
        // started after the server's refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // --- recover the password; the access options screen it leads to

    @Test
    public void recoversThePasswordAndReachesTheAccessOptions() throws Exception {
        Activity login = customerTab();
        tap(login, R.id.pass_forgotten);
        Activity recuperar = Host.open();
        assertTrue(recuperar instanceof RecuperarContrasena);
        type(recuperar, R.id.email_usuario, "ana@example.com");
        tap(recuperar, R.id.btn_recuperar);
        Activity aviso = Host.open();
        // The recovery request goes to an /apps path rather than /json, carrying the mail under
        // "Mail" together with app_call.
        assertEquals("ana@example.com", Backend.last("/apps/com-RecuperaPasswordRun.php").fields.get("Mail"));
        assertEquals("1", Backend.last("/apps/com-RecuperaPasswordRun.php").fields.get("app_call"));
        // The outcome appears in the error view of the login screen opened next, not on the
        // recovery form.
        assertEquals("Te hemos enviado un e-mail para recuperar tu contraseña a ana@example.com", Host.text(aviso, R.id.mensaje_error));

        // The recovery form is still open after the first attempt, so it is reused. The failure
        // message for an unknown mail also appears on a newly opened screen.
        type(recuperar, R.id.email_usuario, "pedro@example.com");
        tap(recuperar, R.id.btn_recuperar);
        assertEquals("No hemos podido recuperar tu contraseña, comprueba tu e-mail", Host.text(Host.open(), R.id.mensaje_error));

        // that login screen was not opened from the tab: its back button leads to the access options
        tap(aviso, R.id.btn_back);
        Activity opciones = Host.open();
        assertTrue(opciones instanceof RegistroOpciones);
        // Each option opens its screen while the options screen stays open, so its buttons can be
        // tapped again without returning to it.
        tap(opciones, R.id.btn_registro_usuario);
        assertTrue(Host.open() instanceof RegistroUsuario);
        tap(opciones, R.id.btn_login_empresa);
        assertTrue(Host.open() instanceof LoginEmpresa);

        // logging in from there closes the access options too
        tap(opciones, R.id.btn_login_usuario);
        Activity loginDesdeOpciones = Host.open();
        assertTrue(loginDesdeOpciones instanceof LoginUsuario);
        type(loginDesdeOpciones, R.id.email_usuario, "luis@example.com");
        type(loginDesdeOpciones, R.id.pass_usuario, "Pinar&1987");
        tap(loginDesdeOpciones, R.id.btn_acceder);
        assertTrue(Host.open() instanceof MyEvraroUsuarioActivity);
        // Reaching MyEvraro from this login also finishes the options screen behind it, not only
        // the login screen.
        assertTrue(opciones.isFinishing());
    }

    // --- Facebook

    /** What Facebook's sign-in hands the app when it succeeds: the callback that the screen registered on its button. */
    @SuppressWarnings("unchecked")
    private static FacebookCallback<LoginResult> facebookCallback(Activity screen, int buttonId) throws Exception {
        // The LoginButton's CallbackManager holds what the screen registered for the sign-in
        // result.
        CallbackManager manager = ((LoginButton) screen.findViewById(buttonId)).getCallbackManager();
        // CallbackManagerImpl keeps its registrations in a private map keyed by request code, so
        // reflection is the way in. A field name that does not match the SDK in use makes
        // getDeclaredField throw NoSuchFieldException.
        Field callbacks = CallbackManagerImpl.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        // The Login request code selects the login button's entry. If nothing was registered under
        // it, registered is null and the loop below throws NullPointerException.
        Object registered = ((Map<Integer, Object>) callbacks.get(manager))
                .get(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
        // The registered object wraps the screen's callback in one of its own fields. The first
        // field holding a FacebookCallback is returned, so calling onSuccess on it runs the
        // screen's own handler without running FacebookActivity.
        for (Field captured : registered.getClass().getDeclaredFields()) {
            captured.setAccessible(true);
            if (captured.get(registered) instanceof FacebookCallback) {
                return (FacebookCallback<LoginResult>) captured.get(registered);
            }
        }
        throw new AssertionError("no Facebook callback on the button");
    }

    /**
     * Builds a token valid for one hour from now (3600000 ms), with both permissions granted and
     * none declined. The user id and the token string derive from userId; for example, 1029384756
     * gives the token string EAAtoken1029384756.
     */
    private static LoginResult facebookLogin(String userId) {
        Set<String> permissions = new HashSet<String>(Arrays.asList("public_profile", "email"));
        AccessToken token = new AccessToken("EAAtoken" + userId, "0", userId, permissions, null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000L), new Date(), null);
        return new LoginResult(token, permissions, new HashSet<String>());
    }

    @Test
    public void facebookSignInLogsTheCustomerInAndLinksFacebookFromMyEvraro() throws Exception {
        // hold and release bracket the test with try/finally, so release runs even when an
        // assertion fails. Between them, answersMe or failsMe is called after onSuccess to decide
        // how the profile request is answered.
        FacebookGraph.hold();
        try {
            Activity login = customerTab();
            tap(login, R.id.btn_facebook);
            // The tap only queues the intent for the SDK's FacebookActivity. That activity never
            // runs, so the sign-in result is delivered by hand below.
            Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.facebook.FacebookActivity", signIn.getComponent().getClassName());

            facebookCallback(login, R.id.fb_login_button_usuario).onSuccess(facebookLogin("1029384756"));
            // The profile answer supplies the mail that is sent to loginFb alongside the Facebook
            // id.
            FacebookGraph.answersMe("1029384756", "Ana Martín", "ana@example.com");
            Activity myEvraro = Host.open();
            assertTrue(myEvraro instanceof MyEvraroUsuarioActivity);
            Backend.Request fb = Backend.last("/json/json-usu-loginFb.php");
            assertEquals("ana@example.com", fb.fields.get("email"));
            assertEquals("1029384756", fb.fields.get("idFb"));
            assertTrue(login.isFinishing());
            // The whole cookie string is the assertion message, so a failure shows what was
            // stored. The y_u_fb cookie holds the Facebook id of the sign-in.
            assertTrue(cookies(), cookies().contains("y_u_fb=1029384756"));

            // linking another Facebook account from MyEvraro
            tap(myEvraro, R.id.tv_vincular_cuentas_usuarios);
            signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.facebook.FacebookActivity", signIn.getComponent().getClassName());
            // MyEvraro has its own login button for linking accounts; its callback is found the
            // same way, by its own button id.
            facebookCallback(myEvraro, R.id.fb_login_button).onSuccess(facebookLogin("5647382910"));
            FacebookGraph.answersMe("5647382910", "Ana Martín", "ana.martin@correo.example");
            // No screen opens on linking, so the link request itself is polled for.
            assertTrue(Host.waitFor(() -> Backend.last("/json/json-usu-AutorizadosFB.php") != null));
            Backend.Request link = Backend.last("/json/json-usu-AutorizadosFB.php");
            // The link pairs the logged-in user's id from the first sign-in with the second
            // Facebook id.
            assertEquals("501", link.fields.get("id_user"));
            assertEquals("5647382910", link.fields.get("facebook_id"));
        } finally {
            FacebookGraph.release();
        }
    }

    @Test
    public void facebookSignInWhoseProfileCannotBeReadKeepsTheLoginScreen() throws Exception {
        FacebookGraph.hold();
        try {
            Activity login = customerTab();
            tap(login, R.id.btn_facebook);
            facebookCallback(login, R.id.fb_login_button_usuario).onSuccess(facebookLogin("1029384756"));
            // the profile request to Facebook fails: no profile, so no login, and the screen stays
            FacebookGraph.failsMe();
            // settle lets the failed profile answer be handled before checking that loginFb was
            // never sent.
            Host.settle();
            assertNull(Backend.last("/json/json-usu-loginFb.php"));
            assertFalse(login.isFinishing());
        } finally {
            FacebookGraph.release();
        }
    }

    // --- the MyEvraro area and logging out

    @Test
    public void customerTabOpensMyEvraroUntilTheCustomerLogsOut() throws Exception {
        // The first visit goes through the tab's login screen. After it, customerTab lands on
        // MyEvraro directly.
        Activity myEvraro = logIn("luis@example.com", "Pinar&1987");
        assertEquals("Luis Gómez", Host.text(myEvraro, R.id.tv_facebook_usuario));
        // Cleared so the myEvraro request checked below can only come from the second tab visit.
        Backend.clear();
        myEvraro = customerTab();
        assertTrue(myEvraro instanceof MyEvraroUsuarioActivity);
        assertEquals("502", Backend.last("/json/json-usu-myEvraro.php").fields.get("id_user"));

        // A Facebook session cookie is added so the logout can be seen removing it as well as
        // y_l_u.
        CookieManager.getInstance().setCookie(MainActivity.SUBDOMAIN, "y_u_fb=1029384756");
        tap(myEvraro, R.id.tv_cerrar_sesion_usuario_big);
        assertTrue(myEvraro.isFinishing());
        // Cookie removal can complete later, so it is polled. The check also passes when no
        // cookies remain at all, since getCookie then returns null.
        assertTrue(Host.waitFor(() -> cookies() == null || !cookies().contains("y_l_u") && !cookies().contains("y_u_fb")));
        assertTrue(customerTab() instanceof LoginUsuario);
    }

    // --- personal data and deleting the account

    private Activity personalData(String mail, String password) throws Exception {
        // Logs in and opens the personal data screen from MyEvraro. MyEvraro stays open
        // underneath, which deletesTheAccountGivingAReason relies on.
        tap(logIn(mail, password), R.id.tv_datos_usuario);
        return Host.open();
    }

    @Test
    public void editsPersonalData() throws Exception {
        final Activity datos = personalData("ana@example.com", "Sierra2024");
        assertEquals("501", Backend.last("/json/json-usu-datos.php").fields.get("id_user"));
        assertEquals("Ana Martín", Host.text(datos, R.id.et_nombre_usuario));
        assertEquals("ana@example.com", Host.text(datos, R.id.et_mail_usuario));
        // On load, both spinners show the stored province and gender already selected.
        Spinner provincia = datos.findViewById(R.id.s_provincia_usuario);
        assertEquals("Madrid", provincia.getSelectedItem());
        assertEquals("Mujer", ((Spinner) datos.findViewById(R.id.s_genero_usuario)).getSelectedItem());

        type(datos, R.id.et_telefono_usuario, "611222333");
        // Selecting province position 4 sends Provincia "46", so spinner positions and the codes
        // sent differ.
        provincia.setSelection(4);
        type(datos, R.id.et_poblacion_usuario, "Gandia");
        tap(datos, R.id.btn_modificar_datos);
        // The screen finishes only after saving, so it is polled rather than checked right after
        // the tap.
        assertTrue(Host.waitFor(() -> datos.isFinishing()));

        Backend.Request run = Backend.last("/json/json-usu-datosRun.php");
        assertEquals("501", run.fields.get("id_user"));
        // Unchanged fields go with every save too: the name, the role and the current password are
        // all sent.
        assertEquals("Ana Martín", run.fields.get("Nombre"));
        assertEquals("1", run.fields.get("Rol"));
        assertEquals("611222333", run.fields.get("Telefono"));
        assertEquals("46", run.fields.get("Provincia"));
        assertEquals("Gandia", run.fields.get("Poblacion"));
        assertEquals("Sierra2024", run.fields.get("Password"));
        assertEquals("Datos guardados", ShadowToast.getTextOfLatestToast());
        // After saving, the y_l_u cookie is rewritten. Its value is colon-separated: "user", then
        // the mail, the id and the name.
        assertTrue(Host.waitFor(() -> cookies() != null && cookies().contains("y_l_u=user:ana@example.com:501:Ana Martín:")));
    }

    @Test
    public void personalDataFormChecksAndTheServersEmailRefusal() throws Exception {
        final Activity datos = personalData("ana@example.com", "Sierra2024");
        // Each wrong field is fixed before the next one is broken: the confirmation mismatch
        // first, then a phone of 5 digits, short of the 9 required, then province position 0.
        type(datos, R.id.et_confirmar_contrasena_usario, "Sierra2025");
        tap(datos, R.id.btn_modificar_datos);
        assertEquals("La confirmación de la contraseña no coincide con la contraseña", Host.text(datos, R.id.tv_error_datos_usuario));
        type(datos, R.id.et_confirmar_contrasena_usario, "Sierra2024");
        type(datos, R.id.et_telefono_usuario, "61122");
        tap(datos, R.id.btn_modificar_datos);
        assertEquals("Tu teléfono tiene que tener como mínimo 9 dígitos", Host.text(datos, R.id.tv_error_datos_usuario));
        type(datos, R.id.et_telefono_usuario, "611222333");
        ((Spinner) datos.findViewById(R.id.s_provincia_usuario)).setSelection(0);
        tap(datos, R.id.btn_modificar_datos);
        assertEquals("Tienes que seleccionar la provincia donde resides", Host.text(datos, R.id.tv_error_datos_usuario));
        Host.settle();
        // All three refusals came from the screen; none of them reached datosRun.
        assertNull(Backend.last("/json/json-usu-datosRun.php"));

        ((Spinner) datos.findViewById(R.id.s_provincia_usuario)).setSelection(2);
        type(datos, R.id.et_mail_usuario, "luis@example.com");
        tap(datos, R.id.btn_modificar_datos);
        assertTrue(Host.waitFor(() -> Host.text(datos, R.id.tv_error_datos_usuario).equals("Ya existe un usuario registrado con ese e-mail")));
        assertFalse(datos.isFinishing());
        // The cookie still holds the original mail and id, so a refused save leaves the session as
        // it was.
        assertTrue(cookies().contains("y_l_u=user:ana@example.com:501:"));
    }

    @Test
    public void deletesTheAccountGivingAReason() throws Exception {
        final Activity datos = personalData("luis@example.com", "Pinar&1987");
        // The static field holds the MyEvraro instance that logIn opened. It is captured here to
        // check later that the deletion closes it too.
        final Activity myEvraro = MyEvraroUsuarioActivity.myEvraroUsuarioActivity;
        tap(datos, R.id.btn_baja_usuario);
        final Activity baja = Host.open();
        // Opening the deletion screen asks baja for this user's reasons before anything is sent.
        assertEquals("502", Backend.last("/json/json-usu-baja.php").fields.get("id_user"));
        final ListView motivos = baja.findViewById(R.id.lv_motivos_baja);
        // Rows are laid out after the reply arrives, so the five rows are awaited before the first
        // one is read.
        assertTrue(Host.waitFor(() -> motivos.getChildCount() == 5));
        assertEquals("Ya no uso la aplicación", ((TextView) motivos.getChildAt(0).findViewById(R.id.tv_motivo_adapter)).getText().toString());

        tap(baja, R.id.btn_enviar_motivo);
        // With no reason selected, the send only shows a toast.
        assertEquals("Selecciona un motivo", ShadowToast.getTextOfLatestToast());
        Host.settle();
        assertNull(Backend.last("/json/json-usu-bajaRun.php"));

        assertFalse(shown(baja, R.id.et_especifica_motivo));
        // Clicking child 3, the fourth reason, reveals the free-text field. It is sent as
        // id_motivo "4", one more than the child index.
        motivos.getChildAt(3).findViewById(R.id.tv_motivo_adapter).performClick();
        assertTrue(shown(baja, R.id.et_especifica_motivo));
        type(baja, R.id.et_especifica_motivo, "Me mudo al extranjero");
        tap(baja, R.id.btn_enviar_motivo);
        assertTrue(Host.waitFor(() -> baja.isFinishing()));

        Backend.Request run = Backend.last("/json/json-usu-bajaRun.php");
        assertEquals("502", run.fields.get("id_user"));
        assertEquals("4", run.fields.get("id_motivo"));
        assertEquals("Me mudo al extranjero", run.fields.get("motivo_baja"));
        // The deletion closes the whole chain: the reason screen, personal data and MyEvraro.
        assertTrue(datos.isFinishing());
        assertTrue(myEvraro.isFinishing());
        assertTrue(Host.waitFor(() -> cookies() == null || !cookies().contains("y_l_u")));
    }

    // --- rewards and gift cards

    private static List<String> rowTexts(final ListView list) throws InterruptedException {
        // The boolean from waitFor is ignored, so a list that never fills gives a short or empty
        // result instead of failing here.
        Host.waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());
        List<String> texts = new ArrayList<String>();
        // Children exist only for visible positions, and child 0 sits at getFirstVisiblePosition.
        // So header count minus that position is the child index of the first data row: with one
        // header at the top, 1 - 0 = 1 skips the header. When scrolled past the headers the start
        // is negative, the i >= 0 test stops at once, and the result is empty.
        for (int i = list.getHeaderViewsCount() - list.getFirstVisiblePosition(); i >= 0 && i < list.getChildCount(); i++) {
            texts.addAll(Host.texts(list.getChildAt(i)));
        }
        return texts;
    }

    private static int rows(ListView list) {
        // A ListView's getCount includes header and footer views. For example, one header, ten
        // rows and one footer give 12 - 1 - 1 = 10.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void showsRewardsPageByPageAndTheGiftCardBalance() throws Exception {
        Activity myEvraro = logIn("ana@example.com", "Sierra2024");
        tap(myEvraro, R.id.tv_recompensas_usuario);
        Activity recompensas = Host.open();
        final ListView lista = recompensas.findViewById(R.id.lv_recompensas_usuario);
        assertEquals(10, rows(lista));
        List<String> first = rowTexts(lista);
        assertEquals(Arrays.asList("28/05/2024", "+4,5€", "Descenso en rafting por el río Lozoya", "Saldo:", "19,6€"), first.subList(0, 5));

        // Selecting the last position scrolls to the end, which makes the screen request page 2
        // and grow the list to twelve rows.
        lista.setSelection(lista.getCount() - 1);
        assertTrue(Host.waitFor(() -> rows(lista) == 12));
        assertEquals("2", Backend.last("/json/json-usu-recompensas.php").fields.get("NumPage"));

        // MyEvraro is still open behind the rewards screen, so its gift card entry is tapped
        // directly.
        tap(myEvraro, R.id.tv_tarjetas_regalo_usuario);
        Activity regalo = Host.open();
        assertEquals("501", Backend.last("/json/json-usu-tarjetasRegalo.php").fields.get("id_user"));
        // The gift card screen reuses the rewards list id, so the same lookup finds its list.
        List<String> movimientos = rowTexts((ListView) regalo.findViewById(R.id.lv_recompensas_usuario));
        assertTrue(movimientos.toString(), movimientos.containsAll(Arrays.asList("Tarjeta regalo 50 € (pedido 7001)", "+50€", "-45€", "5€")));
    }

    // --- saved cards

    @Test
    public void renamesAndDeletesSavedCards() throws Exception {
        tap(logIn("ana@example.com", "Sierra2024"), R.id.tv_tarjetas_usuario);
        Activity tarjetas = Host.open();
        final ListView lista = tarjetas.findViewById(R.id.lv_tarjetas_usuario);
        // Five texts for three cards: the first two show an alias and a date, while the third
        // shows only its date.
        assertEquals(Arrays.asList("Visa personal", "12/01/2024", "Mastercard trabajo", "03/03/2024", "21/04/2024"), rowTexts(lista));

        // With the list at the top, child 1 is the first card row, because child 0 is the header
        // that rowTexts skips.
        final View primera = lista.getChildAt(1);
        // Editing swaps the name label for an input. Saving brings the label back, so the label's
        // visibility is awaited.
        primera.findViewById(R.id.ib_editar_tarjeta).performClick();
        assertEquals(View.VISIBLE, primera.findViewById(R.id.et_nombre_tarjeta).getVisibility());
        ((EditText) primera.findViewById(R.id.et_nombre_tarjeta)).setText("Visa viajes");
        primera.findViewById(R.id.ib_guardar_nombre_tarjeta).performClick();
        assertTrue(Host.waitFor(() -> primera.findViewById(R.id.tv_nombre_tarjeta).getVisibility() == View.VISIBLE));
        assertEquals("Visa viajes", ((TextView) primera.findViewById(R.id.tv_nombre_tarjeta)).getText().toString());
        assertEquals("801", Backend.last("/json/json-usu-tarjetasSave.php").fields.get("id_token"));
        assertEquals("Visa viajes", Backend.last("/json/json-usu-tarjetasSave.php").fields.get("alias"));

        // Child 2 is the second card, token 802. Once that row is gone, child 2 becomes the third
        // card, 803, so the same index deletes them in turn.
        lista.getChildAt(2).findViewById(R.id.ib_eliminar_tarjeta).performClick();
        assertTrue(Host.waitFor(() -> rows(lista) == 2 && Backend.last("/json/json-usu-tarjetasDelete.php") != null));
        assertEquals("802", Backend.last("/json/json-usu-tarjetasDelete.php").fields.get("id_token"));
        assertEquals(Arrays.asList("Visa viajes", "12/01/2024", "21/04/2024"), rowTexts(lista));

        lista.getChildAt(2).findViewById(R.id.ib_eliminar_tarjeta).performClick();
        assertTrue(Host.waitFor(() -> rows(lista) == 1));
        assertEquals("501", Backend.last("/json/json-usu-tarjetasDelete.php").fields.get("id_user"));
        assertEquals("803", Backend.last("/json/json-usu-tarjetasDelete.php").fields.get("id_token"));
        assertEquals(Arrays.asList("Visa viajes", "12/01/2024"), rowTexts(lista));
    }

    // --- favourites

    @Test
    public void opensAndRemovesFavourites() throws Exception {
        tap(logIn("ana@example.com", "Sierra2024"), R.id.tv_favoritos_usuario);
        Activity favoritos = Host.open();
        final ListView lista = favoritos.findViewById(R.id.lv_tarjetas_usuario);
        assertEquals(2, rows(lista));
        List<String> texts = rowTexts(lista);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Descenso en rafting por el río Lozoya", "Rafting >> Madrid",
                "45€", "55€", "Ahórrate 10€", "Última reserva hace 2 días")));

        // Position 1 is passed because the header holds position 0. Clicking the row requests its
        // offer by id_precio.
        lista.performItemClick(lista.getChildAt(1), 1, lista.getItemIdAtPosition(1));
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-oferta.php") != null));
        assertEquals("101", Backend.last("/json/json-oferta.php").fields.get("id_precio"));

        Backend.clear();
        // the list the site sends back holds only the kayak route
        Backend.answer("/json/json-usu-favoritos.php", "{\"state\":{\"favoritos\":1},\"favoritos\":[{\"favorito\":{\"id_user\":501,\"id_favorito\":902,\"id_precio\":102,"
                + "\"fotoPrincipal\":\"https://www.activityportal.example/img/o102.jpg\","
                + "\"images\":[{\"img\":\"https://www.activityportal.example/img/o102.jpg\","
                + "\"desc\":\"Ruta en kayak por las calas de Begur\"}],\"precio_descuento\":40.0,\"precio\":35.0,"
                + "\"unitario\":\"por persona\",\"num_fotos\":1,\"dia_cad\":0,\"valid_pd\":1,\"oferta_pd\":1,"
                + "\"titulo_pre\":\"Ruta en kayak por las calas de Begur\",\"sector_desc\":\"Kayak\",\"region_desc\":\"Girona\","
                + "\"num_opiniones\":0,\"valoracion\":\"\",\"puntuacion\":0,\"ultima_reserva\":\"\",\"dias_ult_reserva\":0}}]}");
        // Tapping the favourite button on the first row deletes favourite 901 and reloads the
        // favourites list, which gets the answer set just above.
        lista.getChildAt(1).findViewById(R.id.ib_favorito).performClick();
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-usu-favoritos.php") != null));
        assertEquals("901", Backend.last("/json/json-usu-favoritoDelete.php").fields.get("id_favorito"));
        assertEquals("501", Backend.last("/json/json-usu-favoritoDelete.php").fields.get("id_user"));

        // its row opens the offer it shows
        assertTrue(Host.waitFor(() -> rows(lista) == 1));
        // Cleared so the offer request awaited next can only come from this second click.
        Backend.clear();
        lista.performItemClick(lista.getChildAt(1), 1, lista.getItemIdAtPosition(1));
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-oferta.php") != null));
        assertEquals("102", Backend.last("/json/json-oferta.php").fields.get("id_precio"));
    }

    // --- notifications

    private Activity notifications() throws Exception {
        // Logs in and opens notifications from MyEvraro.
        tap(logIn("ana@example.com", "Sierra2024"), R.id.tv_notificaciones_user);
        return Host.open();
    }

    @Test
    public void listsNotificationsByStateAndPage() throws Exception {
        Activity notificaciones = notifications();
        final ListView lista = notificaciones.findViewById(R.id.lv_reservas_usuario);
        // The counters show all, unread and read totals; 7 unread plus 5 read make the 12 shown in
        // all.
        assertEquals("12", Host.text(notificaciones, R.id.tv_notificaciones_todas));
        assertEquals("7", Host.text(notificaciones, R.id.tv_notificaciones_no_leidas));
        assertEquals("5", Host.text(notificaciones, R.id.tv_notificaciones_leidas));
        assertEquals(10, rows(lista));
        assertEquals(Arrays.asList("Tu reserva está confirmada",
                "Aventura Sierra Norte ha confirmado tu descenso en rafting del 8 de junio.", "28/05/2024"), rowTexts(lista).subList(0, 3));

        // Scrolling to the end requests page 2, which brings the list to all twelve.
        lista.setSelection(lista.getCount() - 1);
        assertTrue(Host.waitFor(() -> rows(lista) == 12));
        assertEquals("2", Backend.last("/json/json-usu-notificaciones.php").fields.get("NumPage"));

        // The read filter sends state "1" and lists five. The unread filter sends state "2" and
        // lists seven, starting again at page 1.
        tap(notificaciones, R.id.ll_notificaciones_leidas);
        assertTrue(Host.waitFor(() -> rows(lista) == 5));
        assertEquals("1", Backend.last("/json/json-usu-notificaciones.php").fields.get("state"));
        tap(notificaciones, R.id.ll_notificaciones_no_leidas);
        assertTrue(Host.waitFor(() -> rows(lista) == 7));
        assertEquals("2", Backend.last("/json/json-usu-notificaciones.php").fields.get("state"));
        assertEquals("1", Backend.last("/json/json-usu-notificaciones.php").fields.get("NumPage"));
    }

    @Test
    public void opensTheNotificationsPage() throws Exception {
        Activity notificaciones = notifications();
        ListView lista = notificaciones.findViewById(R.id.lv_reservas_usuario);
        // Called only to wait until the rows are laid out before child 1 is clicked.
        rowTexts(lista);
        // The click marks the notification by its id and opens a new MainActivity with the
        // notification's page in the urlToLoad extra. That activity then requests offer 101.
        lista.getChildAt(1).findViewById(R.id.ll_notificacion).performClick();
        Activity destino = Host.open();
        assertEquals("3012", Backend.last("/json/json-usu-notificacionesStatus.php").fields.get("id"));
        assertTrue(destino instanceof MainActivity);
        assertEquals("https://www.travelsite.example/rafting-madrid/descenso-rafting-lozoya--o101/", destino.getIntent().getStringExtra("urlToLoad"));
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-oferta.php") != null));
        assertEquals("101", Backend.last("/json/json-oferta.php").fields.get("id_precio"));
    }
}
