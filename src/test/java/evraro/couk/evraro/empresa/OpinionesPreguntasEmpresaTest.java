/*
 * Covers the company's reviews and questions screens, from the menu to a single item and a reply
 * to it. Each test filters its list with a spinner, which reloads the list from the server. It
 * then taps a row to open the detail screen and posts a reply. Each spinner position is checked
 * against the "gf" field of the list request. Replies are checked for local rejection, and for
 * exact text, accents and symbols included, reaching the server's fields.
 */
package evraro.couk.evraro.empresa;

import static org.junit.Assert.assertEquals;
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

/** Reviews received and questions asked: list, read, answer. */
@RunWith(RobolectricTestRunner.class)
public class OpinionesPreguntasEmpresaTest {

    /**
     * The menu that setUp returns after logging in. Both tests start from it.
     */
    private Activity menu;

    @Before
    public void setUp() throws Exception {
        Empresa.launch();
        menu = Empresa.login("info@sierranorte.example", "Rafting2024");
    }

    /**
     * Clearing cookies drops the session so the next test starts logged out.
     */
    @After
    public void tearDown() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Test
    public void listsReviewsReadsOneAndAnswersIt() throws Exception {
        Activity list = Empresa.openFromMenu(menu, R.id.tv_opiniones);
        ListView lv = list.findViewById(R.id.lv_opiniones_empresa);
        // The list's text is passed as the assertion message, so a failure shows what was actually
        // listed.
        assertTrue(Empresa.texts(lv), Empresa.texts(lv).contains("Lucía Martín") && Empresa.texts(lv).contains("Javier Ortega"));
        ((Spinner) list.findViewById(R.id.s_estado_opiniones)).setSelection(1);
        // Spinner position 1 sends "gf" as "1". Each change of the spinner sends a new list
        // request.
        assertTrue(Host.waitFor(() -> "1".equals(Backend.last("/json/json-emp-opiniones.php").fields.get("gf"))));
        // After filtering, the adapter is expected to hold 1 + 1 entries. Child 1, not child 0, is
        // then tapped as the review.
        assertTrue(Host.waitFor(() -> lv.getAdapter().getCount() == 1 + 1));

        // Rows exist only once the list has laid them out, so the tap waits until child 1 exists.
        Host.waitFor(() -> lv.getChildCount() > 1);
        lv.getChildAt(1).findViewById(R.id.ll_opiniones_adapter).performClick();
        Activity show = Host.open();
        assertEquals("8001", Backend.last("/json/json-emp-showOpinion.php").fields.get("id_opinion"));
        assertTrue(Empresa.texts(show), Empresa.texts(show).contains("Los monitores fueron muy atentos y el río iba con mucha agua. Repetiremos."));

        EditText respuesta = show.findViewById(R.id.et_respuesta_empresa_opinion);
        TextView info = show.findViewById(R.id.tv_error_respuesta);
        // The short reply "Gracias" is refused on the device. The info view shows, and a null
        // result proves no reply request went out.
        respuesta.setText("Gracias");
        show.findViewById(R.id.btn_responder).performClick();
        Host.settle();
        assertEquals(View.VISIBLE, info.getVisibility());
        assertNull(Backend.last("/json/json-emp-ResponderOpinion.php"));

        // This reply holds accents, "¡" and "&". The later check compares the "Comentario" field
        // with this exact text, so the characters must survive encoding.
        respuesta.setText("¡Gracias, Lucía! Os esperamos en otoño para el tramo alto & el descenso nocturno.");
        show.findViewById(R.id.btn_responder).performClick();
        assertTrue(Host.waitFor(() -> info.getText().toString().equals(show.getString(R.string.Mensaje_enviado_con_exito))));
        assertEquals("8001", Backend.last("/json/json-emp-ResponderOpinion.php").fields.get("id_opinion"));
        assertEquals("¡Gracias, Lucía! Os esperamos en otoño para el tramo alto & el descenso nocturno.",
                Backend.last("/json/json-emp-ResponderOpinion.php").fields.get("Comentario"));
    }

    @Test
    public void listsQuestionsReadsOneAndAnswersIt() throws Exception {
        Activity list = Empresa.openFromMenu(menu, R.id.tv_preguntas);
        ListView lv = list.findViewById(R.id.lv_preguntas_empresa);
        assertTrue(Empresa.texts(lv), Empresa.texts(lv).contains("Pablo Ruiz"));
        ((Spinner) list.findViewById(R.id.s_estado_preguntas)).setSelection(2);
        // Spinner position 2 sends "gf" as "2".
        assertTrue(Host.waitFor(() -> "2".equals(Backend.last("/json/json-emp-preguntas.php").fields.get("gf"))));
        // Waits until the old rows are gone, so the next check reads the filtered list rather than
        // the one shown before.
        Host.waitFor(() -> !Empresa.texts(lv).contains("Pablo Ruiz"));
        assertTrue(Empresa.texts(lv), Empresa.texts(lv).contains("Elena Gil") && !Empresa.texts(lv).contains("Pablo Ruiz"));

        // Child 1 is the first question row after filtering. Its detail request carries id 9002.
        lv.getChildAt(1).findViewById(R.id.ll_preguntas_adapter).performClick();
        Activity show = Host.open();
        assertEquals("9002", Backend.last("/json/json-emp-showPregunta.php").fields.get("id_pregunta"));
        assertTrue(Empresa.texts(show), Empresa.texts(show).contains("¿Hay que llevar ropa de cambio?")
                && Empresa.texts(show).contains("Sí, os recomendamos traer ropa seca y calzado de cambio."));

        ((EditText) show.findViewById(R.id.et_respuesta_empresa_pregunta)).setText("También tenemos vestuarios con duchas de agua caliente + taquillas (1€ = 100% de fianza).");
        show.findViewById(R.id.btn_responder).performClick();
        TextView info = show.findViewById(R.id.tv_error_respuesta);
        assertTrue(Host.waitFor(() -> info.getText().toString().equals(show.getString(R.string.Mensaje_enviado_con_exito))));
        assertEquals("También tenemos vestuarios con duchas de agua caliente + taquillas (1€ = 100% de fianza).",
                Backend.last("/json/json-emp-ResponderPregunta.php").fields.get("Comentario"));
    }
}
