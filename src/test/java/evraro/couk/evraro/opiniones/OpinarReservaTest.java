/*
 * Robolectric tests that drive the review flow for a booking through four screens: score and
 * comment, detailed scores, photos, then the cashback and Facebook screen. setUp reaches the user
 * menu through Cliente and tearDown calls Cliente.logout, so each test starts from that menu. Each
 * Continue click starts the next activity, which Host.open returns. Assertions read the last form
 * posted to each path from Backend. The photo steps wait on the static adapter of
 * OpinarReservaFotosActivity, which the upload tasks fill.
 */
package evraro.couk.evraro.opiniones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import evraro.couk.evraro.FacebookGraph;
import evraro.couk.evraro.Host;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuUsuario.MyEvraroUsuarioActivity;
import evraro.couk.evraro.activities.opiniones.opinar.OpinarReserva2Activity;
import evraro.couk.evraro.activities.opiniones.opinar.OpinarReservaActivity;
import evraro.couk.evraro.activities.opiniones.opinar.OpinarReservaFbActivity;
import evraro.couk.evraro.activities.opiniones.opinar.OpinarReservaFotosActivity;
import evraro.couk.evraro.async.opiniones.opinar.SaveOpPictureTask;
import evraro.couk.evraro.menuUsuario.Cliente;
import evraro.couk.evraro.menuUsuario.Fotos;

/** Ana reviews her horse ride (booking 1006): score and text, detailed scores, photos, cashback and Facebook. */
@RunWith(RobolectricTestRunner.class)
public class OpinarReservaTest {

    /**
     * Longer than the 120-character minimum that unComentarioCortoNoSeEnvia checks, so the counter
     * goes empty. Its accents and its ':', '&', '/', '+' and '%' must reach the posted
     * "comentario" field unchanged.
     */
    private static final String COMENTARIO = "Un paseo precioso por los pinares de Valsaín: los caballos muy bien cuidados, "
            + "el guía atento & paciente con los que montábamos por primera vez. Repetiremos en primavera: 10/10 + 100% recomendable.";

    /**
     * Set again by setUp before each test; opinar() and unaReservaQueAunNoSePuedeOpinar start
     * their navigation from it.
     */
    private MyEvraroUsuarioActivity menu;

    @Before
    public void setUp() throws Exception {
        menu = Cliente.myEvraro(Cliente.launch());
    }

    @After
    public void tearDown() {
        Cliente.logout();
    }

    /** Opens her bookings and taps "Opinar" on the horse ride. */
    private OpinarReservaActivity opinar() throws Exception {
        Cliente.misReservas(menu);
        // Row 5 of the bookings list is the booking that opinarSobreUnaReserva checks as id 1006.
        Cliente.fila(5).findViewById(R.id.btn_accion_compra).performClick();
        // The cast fails the test if the click opened any screen other than the first review
        // screen.
        return (OpinarReservaActivity) Host.open();
    }

    private static File foto(String nombre) throws Exception {
        // Creates the image under the app's cache dir in an "opinion" folder, so Uri.fromFile
        // gives a file URI that the gallery result can carry.
        return Fotos.foto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "opinion/" + nombre));
    }

    /** Opens the review of the horse ride up to its photos step. */
    private OpinarReservaFotosActivity hastaLasFotos() throws Exception {
        // Gives no score on either screen and only types the comment, so it relies on Continue
        // working without the radio buttons.
        OpinarReservaActivity opinion = opinar();
        ((EditText) opinion.findViewById(R.id.et_comentario_opinion)).setText(COMENTARIO);
        opinion.findViewById(R.id.btn_continuar_opinion).performClick();
        OpinarReserva2Activity detalle = (OpinarReserva2Activity) Host.open();
        detalle.findViewById(R.id.btn_continuar_opinion).performClick();
        return (OpinarReservaFotosActivity) Host.open();
    }

    /**
     * Returns, in request order, the name of each uploaded photo without its ".jpeg" extension.
     */
    private static List<String> fotosSubidas() {
        List<String> nombres = new ArrayList<String>();
        for (Backend.Request r : Backend.requests()) {
            if (r.path.equals("/json/json-reservasOpinionesUploadFotos.php")) {
                // "(?s)" lets ".*" cross line breaks in the fields' text, and the group takes the
                // filename value. For example, filename="op-a.jpeg" gives "op-a"; with no match
                // the whole text is kept.
                nombres.add(r.fields.toString().replaceAll("(?s).*filename=\"([^\"]*)\\.jpeg\".*", "$1"));
            }
        }
        return nombres;
    }

    @Test
    public void opinarSobreUnaReserva() throws Exception {
        OpinarReservaActivity opinion = opinar();
        // Opening the review screen posts the company and booking ids before anything is typed.
        assertEquals("13", Backend.last("/json/json-reservasOpiniones.php").fields.get("id_empresa"));
        assertEquals("1006", Backend.last("/json/json-reservasOpiniones.php").fields.get("id_reserva"));
        assertEquals("Opina sobre Paseo a caballo por los pinares de Valsaín", ((TextView) opinion.findViewById(R.id.tv_titulo_opinion)).getText().toString());

        // score and text
        opinion.findViewById(R.id.rb_buena).performClick();
        ((EditText) opinion.findViewById(R.id.et_comentario_opinion)).setText(COMENTARIO);
        // The remaining-characters counter is empty once the comment reaches the minimum.
        assertEquals("", ((TextView) opinion.findViewById(R.id.tv_faltan_caracteres)).getText().toString());
        opinion.findViewById(R.id.btn_continuar_opinion).performClick();
        OpinarReserva2Activity detalle = (OpinarReserva2Activity) Host.open();
        Backend.Request enviada = Backend.last("/json/json-reservasOpinionesRun.php");
        // The "buena" radio button is posted as score 4.
        assertEquals("4", enviada.fields.get("puntuacion"));
        assertEquals(COMENTARIO, enviada.fields.get("comentario"));
        assertEquals("103", enviada.fields.get("id_precio_rc"));
        assertEquals("501", enviada.fields.get("id_user_rc"));

        // detailed scores
        detalle.findViewById(R.id.rb_regular_precio).performClick();
        // With the price option clicked just above, these four choices give the values checked
        // below: regular 3, normal 3, muy buena 5, no repetiría 0.
        detalle.findViewById(R.id.rb_normal_adrenalina).performClick();
        detalle.findViewById(R.id.rb_muy_buena_atencion).performClick();
        detalle.findViewById(R.id.rb_no_repetiria).performClick();
        detalle.findViewById(R.id.btn_continuar_opinion).performClick();
        OpinarReservaFotosActivity fotos = (OpinarReservaFotosActivity) Host.open();
        Backend.Request puntuaciones = Backend.last("/json/json-reservasOpinionesFotos.php");
        // Compares the whole posted map as text, so an extra field fails it. id_emp_opinion 9002
        // is the review id used later by the uploads and the cashback screen.
        assertEquals("{id_empresa=13, id_reserva=1006, precio=3, riesgo=3, atencion=5, repetir=0, id_emp_opinion=9002}", puntuaciones.fields.toString());

        // two photos from the gallery, uploaded one after the other
        fotos.findViewById(R.id.btni_fotos_galeria).performClick();
        // Permissions are granted only after the click, and the gallery is then the next activity
        // started for a result.
        Fotos.concederPermisos(fotos);
        Intent galeria = shadowOf(fotos).getNextStartedActivityForResult().intent;
        // Clears the queue of started activities so later peeks only see what comes after the
        // gallery.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent elegidas = new Intent();
        // Two images chosen together come back as ClipData, the first given when it is built and
        // the second added as an item.
        ClipData clip = ClipData.newRawUri("fotos", Uri.fromFile(foto("imagen-1.jpg")));
        clip.addItem(new ClipData.Item(Uri.fromFile(foto("imagen-2.jpg"))));
        elegidas.setClipData(clip);
        shadowOf(fotos).receiveResult(galeria, Activity.RESULT_OK, elegidas);
        // The uploads run in the background, so the test polls until the adapter holds both
        // photos.
        assertTrue(Host.waitFor(() -> OpinarReservaFotosActivity.myEvraroBibliotecaUsuarioAdapter.getCount() == 2));
        assertEquals(2, fotosSubidas().size());
        assertEquals("9002", Backend.last("/json/json-reservasOpinionesUploadFotos.php").fields.get("id_opinion"));
        // The second photo's URL points into the review's own folder (9002) with an "app-" prefix.
        assertTrue(OpinarReservaFotosActivity.myEvraroBibliotecaUsuarioAdapter.getItem(1).getUrlImagen()
                .startsWith("https://www.activityportal.example/opiniones/9002/app-"));

        // the cashback message
        fotos.findViewById(R.id.btn_continuar_opinion).performClick();
        OpinarReservaFbActivity fb = (OpinarReservaFbActivity) Host.open();
        assertEquals("9002", Backend.last("/json/json-reservasOpinionesFb.php").fields.get("id_opinion"));
        // 7,60 € is 10% of the booking, so the booking totals 76,00 €.
        assertEquals("¡Gracias por tu opinión! Te devolveremos 7,60 € (10% de tu reserva) en tu saldo de recompensas.",
                ((TextView) fb.findViewById(R.id.tv_msj_cashback)).getText().toString());

        // share on Facebook: Facebook's login answers, the app's callback takes it from there
        fb.findViewById(R.id.btn_compartir_facebook).performClick();
        // The share button starts Facebook's login activity for a result.
        ShadowActivity.IntentForResult facebook = shadowOf(fb).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", facebook.intent.getComponent().getClassName());
        // FacebookGraph.signsIn builds the login result for Facebook id 10158812345, which the
        // app's callback then handles.
        shadowOf(fb).receiveResult(facebook.intent, Activity.RESULT_OK, FacebookGraph.signsIn(facebook.intent, "10158812345"));
        assertTrue(Host.waitFor(() -> fb.isFinishing()));
        // The Facebook id is saved against user 501.
        assertEquals("{id_user=501, facebook_id=10158812345}", Backend.last("/json/json-saveFbToken.php").fields.toString());
        assertEquals("Gracias por opinar sobre tu reserva en Evraro", ShadowToast.getTextOfLatestToast());
        // Finishing the flow also closes the three earlier review screens.
        assertTrue(opinion.isFinishing() && detalle.isFinishing() && fotos.isFinishing());
        // The Facebook id is also left in the site's cookies as y_u_fb.
        assertTrue(CookieManager.getInstance().getCookie("https://www.travelsite.example/apps/index.php").contains("y_u_fb=10158812345"));
    }

    @Test
    public void unComentarioCortoNoSeEnvia() throws Exception {
        OpinarReservaActivity opinion = opinar();
        TextView faltan = opinion.findViewById(R.id.tv_faltan_caracteres);
        // Before any typing, the counter shows the whole minimum of 120.
        assertEquals("Faltan 120 caracteres", faltan.getText().toString());
        ((EditText) opinion.findViewById(R.id.et_comentario_opinion)).setText("Muy bonito, volveremos.");
        // "Muy bonito, volveremos." has 23 characters, and 120 − 23 = 97.
        assertEquals("Faltan 97 caracteres", faltan.getText().toString());
        opinion.findViewById(R.id.btn_continuar_opinion).performClick();
        assertEquals("Tu comentario tiene que tener como mínimo 120 caracteres", ShadowToast.getTextOfLatestToast());
        // The short comment is rejected before anything is posted.
        assertNull(Backend.last("/json/json-reservasOpinionesRun.php"));
    }

    @Test
    public void unaRespuestaIncompletaDevuelveElBotonContinuar() throws Exception {
        OpinarReservaActivity opinion = opinar();
        ((EditText) opinion.findViewById(R.id.et_comentario_opinion)).setText(COMENTARIO);
        // Answers the first post with a state that lacks the fields the next step needs.
        Backend.answer("/json/json-reservasOpinionesRun.php", "{\"state\":{\"emp\":1}}");
        opinion.findViewById(R.id.btn_continuar_opinion).performClick();
        View continuar = opinion.findViewById(R.id.btn_continuar_opinion);
        // After the failed answer, the hidden Continue button becomes visible again so the user
        // can retry.
        assertTrue(Host.waitFor(() -> continuar.getVisibility() == View.VISIBLE));
    }

    @Test
    public void unaReservaQueAunNoSePuedeOpinar() throws Exception {
        // Row 0 is booking 1001.
        Cliente.misReservas(menu);
        // the rafting trip is still to come: the site does not take its review, and no screen opens
        Cliente.fila(0).findViewById(R.id.btn_accion_compra).performClick();
        // The site is still asked about the booking before the app decides to open nothing.
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-reservasOpiniones.php") != null));
        assertEquals("1001", Backend.last("/json/json-reservasOpiniones.php").fields.get("id_reserva"));
        // Lets pending work finish, so a screen opened late would still show up in the check
        // below.
        Host.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void terminarSinFacebook() throws Exception {
        OpinarReservaFotosActivity fotos = hastaLasFotos();
        fotos.findViewById(R.id.btn_continuar_opinion).performClick();
        OpinarReservaFbActivity fb = (OpinarReservaFbActivity) Host.open();
        fb.findViewById(R.id.btn_finalizar_opinion).performClick();
        assertTrue(fb.isFinishing() && fotos.isFinishing());
        assertEquals("Gracias por opinar sobre tu reserva en Evraro", ShadowToast.getTextOfLatestToast());
        // Without sharing, no Facebook id is saved.
        assertNull(Backend.last("/json/json-saveFbToken.php"));
    }

    @Test
    public void variasFotosSeSubenTodasAunqueNoSeDigaPorCualEmpezar() throws Exception {
        OpinarReservaFotosActivity fotos = hastaLasFotos();
        ArrayList<File> ficheros = new ArrayList<File>(Arrays.asList(foto("a.jpeg"), foto("b.jpeg"), foto("c.jpeg")));
        ArrayList<String> nombres = new ArrayList<String>(Arrays.asList("op-a", "op-b", "op-c"));
        // the task, as built, starts from the first photo
        SaveOpPictureTask subida = new SaveOpPictureTask(fotos.getApplicationContext(), 9002, 1006, ficheros.get(0), nombres.get(0), true);
        subida.setFiles(ficheros);
        subida.setNamesFiles(nombres);
        subida.execute();
        // All three photos appear, not only the one the constructor was given.
        assertTrue(Host.waitFor(() -> OpinarReservaFotosActivity.myEvraroBibliotecaUsuarioAdapter.getCount() == 3));
        // The upload names follow the list order.
        assertEquals(Arrays.asList("op-a", "op-b", "op-c"), fotosSubidas());
    }
}
