/*
 * Robolectric tests of a company account's information-request screens, run after logging in as
 * the company and opening the requests list from its menu. One test changes the activity and state
 * spinners and checks that each change sends a new list request carrying the chosen filters, and
 * that the rows follow. The other opens one request, reveals the client's phone, and answers it
 * twice: once with a template, once with typed text. Backend.last reads the most recent recorded
 * request to a path, or null when none was made, and Host.waitFor returns whether its condition
 * came true.
 */
package evraro.couk.evraro.empresa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

/** Information requests: list by activity and state, read one, answer it with a template or own text. */
@RunWith(RobolectricTestRunner.class)
public class SolicitudesEmpresaTest {

    /**
     * The requests list screen, opened again for each test by setUp.
     */
    private Activity list;

    @Before
    public void setUp() throws Exception {
        // The app is launched before logging in; the screen login returns goes straight to
        // openFromMenu, which taps the requests entry.
        Empresa.launch();
        list = Empresa.openFromMenu(Empresa.login("info@sierranorte.example", "Rafting2024"), R.id.tv_solicitudes_empresa);
    }

    @After
    public void tearDown() {
        // Cookies are cleared so the next test does not start with this one's cookies.
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Test
    public void listsRequestsByActivityAndState() throws Exception {
        ListView lv = list.findViewById(R.id.lv_solicitudes_empresa);
        // Unfiltered, the list holds rows from both activities; the message argument prints the
        // visible texts when the check fails.
        assertTrue(Empresa.texts(lv), Empresa.texts(lv).contains("Ana Torres") && Empresa.texts(lv).contains("Miguel Herrera"));

        ((Spinner) list.findViewById(R.id.s_actividad_solicitudes)).setSelection(2);
        // Spinner position 2 must send id_act 14 in a new list request; waiting on the request
        // first keeps the row checks below from reading the old list.
        assertTrue(Host.waitFor(() -> "14".equals(Backend.last("/json/json-emp-solicitudes.php").fields.get("id_act"))));
        // With that activity chosen, the adapter holds two entries.
        assertTrue(Host.waitFor(() -> lv.getAdapter().getCount() == 1 + 1));
        // The result of this wait is ignored: it only gives the rows time to change, and the
        // assertion below reports any failure.
        Host.waitFor(() -> Empresa.texts(lv).contains("Miguel Herrera") && !Empresa.texts(lv).contains("Ana Torres"));
        assertFalse(Empresa.texts(lv).contains("Ana Torres"));

        ((Spinner) list.findViewById(R.id.s_actividad_solicitudes)).setSelection(1);
        // Position 1 goes back to activity 11, whose list the state filter then narrows.
        assertTrue(Host.waitFor(() -> "11".equals(Backend.last("/json/json-emp-solicitudes.php").fields.get("id_act"))));
        ((Spinner) list.findViewById(R.id.s_estado_solicitudes)).setSelection(3);
        // State position 3 goes out as gf 6 in a further request.
        assertTrue(Host.waitFor(() -> "6".equals(Backend.last("/json/json-emp-solicitudes.php").fields.get("gf"))));
        // Changing the state keeps the activity already chosen, so both filters travel together.
        assertEquals("11", Backend.last("/json/json-emp-solicitudes.php").fields.get("id_act"));
        // Again a wait whose result is ignored, leaving the report to the assertion that follows.
        Host.waitFor(() -> Empresa.texts(lv).contains("Colegio San Isidro") && !Empresa.texts(lv).contains("Rosa León"));
        assertTrue(Empresa.texts(lv), Empresa.texts(lv).contains("Colegio San Isidro") && !Empresa.texts(lv).contains("Rosa León"));
    }

    @Test
    public void readsARequestAndAnswersItWithATemplateOrOwnText() throws Exception {
        ListView lv = list.findViewById(R.id.lv_solicitudes_empresa);
        // The second laid-out row is the request with id 7001, which the detail screen asks for by
        // id_solicitud.
        lv.getChildAt(1).findViewById(R.id.ll_solicitud_adapter).performClick();
        // Host.open returns the activity the click started.
        Activity show = Host.open();
        assertEquals("7001", Backend.last("/json/json-emp-showSolicitud.php").fields.get("id_solicitud"));
        String texts = Empresa.texts(show);
        assertTrue(texts, texts.contains("Ana Torres") && texts.contains("sábado 20 de junio"));
        // a client of Evraro: the phone shows when asked
        show.findViewById(R.id.tv_telefono_solicitud).performClick();
        // After the tap the phone field holds the number itself.
        assertEquals("699112233", ((TextView) show.findViewById(R.id.tv_telefono_solicitud)).getText().toString());

        EditText respuesta = show.findViewById(R.id.et_respuesta_empresa_solicitud);
        TextView info = show.findViewById(R.id.tv_error_respuesta);
        // too short: nothing is sent
        respuesta.setText("Vale.");
        // The typed answer fails the length check, so the click only shows the error line.
        show.findViewById(R.id.btn_responder).performClick();
        // Settling lets queued work finish, so a request sent after the click would already be
        // recorded before the null check.
        Host.settle();
        assertEquals(View.VISIBLE, info.getVisibility());
        assertNull(Backend.last("/json/json-emp-ResponderSolicitud.php"));

        // the template fills the answer and goes with it
        ((Spinner) show.findViewById(R.id.s_plantillas_solicitud)).setSelection(1);
        // Selecting template position 1 fills the answer box; the wait holds until the template
        // text is there.
        Host.waitFor(() -> respuesta.getText().toString().startsWith("Gracias por tu interés"));
        show.findViewById(R.id.btn_responder).performClick();
        // Success shows in the same info line that showed the length error.
        assertTrue(Host.waitFor(() -> info.getText().toString().equals(show.getString(R.string.Mensaje_enviado_con_exito))));
        Backend.Request sent = Backend.last("/json/json-emp-ResponderSolicitud.php");
        // plt carries the template's id, 31 for position 1, and Comentario the text the template
        // put in the box.
        assertEquals("31", sent.fields.get("plt"));
        assertTrue(sent.fields.get("Comentario").startsWith("Gracias por tu interés"));
        // The answer box is emptied after a successful send.
        assertEquals("", respuesta.getText().toString());

        ((Spinner) show.findViewById(R.id.s_plantillas_solicitud)).setSelection(0);
        // Position 0 means no template; settling lets that selection apply before the text is
        // typed.
        Host.settle();
        respuesta.setText("Te esperamos el sábado a las diez en el embarcadero.");
        show.findViewById(R.id.btn_responder).performClick();
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-emp-ResponderSolicitud.php").fields.get("Comentario").startsWith("Te esperamos")));
        // Without a template the plt field is left out of the request.
        assertNull(Backend.last("/json/json-emp-ResponderSolicitud.php").fields.get("plt"));
    }
}
