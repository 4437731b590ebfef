package evraro.couk.evraro.empresa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;
import evraro.couk.evraro.FacebookGraph;
import evraro.couk.evraro.Host;
import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.MenuEmpresaActivity;

/**
 * Facebook for companies: logging in and linking the account. Facebook's sign-in can't be had: its login screen
 * returns a token to the app's screen as Facebook's activity would, and Facebook's "me" answer is handed to the
 * callback of the app's Graph request (the SDK's background work is held back instead of reaching Facebook).
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookEmpresaTest {

    @Before
    public void setUp() throws Exception {
        Empresa.launch();
        // With no current token the button starts a fresh sign-in instead of reusing one.
        AccessToken.setCurrentAccessToken(null);
        // Must be matched by release in tearDown, or held Facebook work would carry over into
        // later tests.
        FacebookGraph.hold();
    }

    @After
    public void tearDown() {
        FacebookGraph.release();
        AccessToken.setCurrentAccessToken(null);
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** Facebook's login activity returns to the screen that opened it with the token of this person. */
    private void facebookSignsIn(Activity screen, String id, String name, String email) throws Exception {
        ShadowActivity.IntentForResult started;
        // Skips screens started for a result before Facebook's. If Facebook's never starts, the
        // queue returns null and this throws.
        do {
            started = shadowOf(screen).getNextStartedActivityForResult();
        } while (!started.intent.getComponent().getClassName().equals(FacebookActivity.class.getName()));
        // Facebook's screen is Facebook's: it is not opened here
        Intent opened;
        do {
            // Takes Facebook's start off the application's queue as well, so it is not left for
            // the next screen read.
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!opened.getComponent().getClassName().equals(FacebookActivity.class.getName()));
        // The token must reach the screen first: the Graph "me" request answered next is the one
        // this result leads to.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, FacebookGraph.signsIn(started.intent, id));
        FacebookGraph.answersMe(id, name, email);
    }

    @Test
    public void companyLogsInWithFacebookOrIsToldNoCompanyIsLinked() throws Exception {
        MainActivity.bottomBar.getTabAtPosition(0).performClick();
        Activity login = Host.open();
        login.findViewById(R.id.btn_facebook).performClick();
        facebookSignsIn(login, "10221", "Pedro Sanz", "pedro.sanz@correo.example");
        TextView error = login.findViewById(R.id.mensaje_error);
        // An unlinked Facebook id keeps the company on the login screen, with the error shown
        // there.
        assertTrue(Host.waitFor(() -> error.getText().toString().equals("No hay ninguna empresa vinculada a esta cuenta de Facebook")));
        assertEquals("10221", Backend.last("/json/json-emp-loginFb.php").fields.get("idFb"));

        login.findViewById(R.id.btn_facebook).performClick();
        facebookSignsIn(login, "10342", "Marta Gómez", "info@sierranorte.example");
        Activity menu = Host.open();
        assertTrue(menu instanceof MenuEmpresaActivity);
        assertEquals("Marta Gómez", Backend.last("/json/json-emp-loginFb.php").fields.get("nombre"));
        // A successful login stores company id 11 and its URL-encoded name in the session cookie.
        assertTrue(Empresa.cookies().contains(":11:Aventura%20Sierra%20Norte"));
    }

    @Test
    public void companyLinksItsFacebookAccount() throws Exception {
        Activity menu = Empresa.login("info@sierranorte.example", "Rafting2024");
        menu.findViewById(R.id.tv_vincular_cuentas).performClick();
        // Linking starts from the menu, so the menu is the screen that receives the token. The
        // email sent is Facebook's, not the login email.
        facebookSignsIn(menu, "10342", "Marta Gómez", "marta.gomez@correo.example");
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-emp-AutorizadosFB.php") != null));
        Backend.Request sent = Backend.last("/json/json-emp-AutorizadosFB.php");
        assertEquals("11", sent.fields.get("id_empresa"));
        assertEquals("10342", sent.fields.get("facebook_id"));
        assertEquals("marta.gomez@correo.example", sent.fields.get("email"));
    }
}
