/*
 * Checks how a logged-in company redeems bookings from QR codes. setUp logs in through the Empresa
 * helper, taps the QR icon, grants the camera and leaves the opened QRCodeScan screen in scan.
 * camera() stands in for a camera frame by fetching the screen's private barcode detector by
 * reflection, pulling the processor set on it and handing it one decoded QR Barcode. The tests
 * then wait on the screen's text views and check whether a redeem request reached the backend,
 * what it carried, and that the same code read again in a session is refused locally. tearDown
 * removes all cookies so the company login does not reach the next test.
 */
package evraro.couk.evraro.empresa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import backend.Backend;
import evraro.couk.evraro.Host;
import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.camera.QRCodeScan;

/** Redeeming a booking by scanning its QR: the camera's decoded code is handed to the app's detector processor. */
@RunWith(RobolectricTestRunner.class)
public class QrEmpresaTest {

    /**
     * The QR screen opened in setUp; camera() feeds its detector and shown() reads its text views.
     */
    private Activity scan;

    @Before
    public void setUp() throws Exception {
        // The helper's launch comes first, and login then returns the company menu this test
        // starts from.
        Empresa.launch();
        Activity menu = Empresa.login("info@sierranorte.example", "Rafting2024");
        // the QR icon asks for the camera; the user allows it
        menu.findViewById(R.id.iv_qr_code).performClick();
        // The grant is recorded first so any later permission check by the app passes; the result
        // is then handed to the menu with request code 1, as the system dialog would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        menu.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting makes the menu start the scan screen, which Host.open returns.
        scan = Host.open();
        assertTrue(scan instanceof QRCodeScan);
    }

    @After
    public void tearDown() {
        // Removes the company login so the next test does not start logged in.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** What the camera does: the detector's processor receives the decoded QR code. */
    @SuppressWarnings("unchecked")
    private void camera(String code) throws Exception {
        // barcodeDetector is private to QRCodeScan, so it is read by reflection from the screen
        // created in setUp.
        Field field = QRCodeScan.class.getDeclaredField("barcodeDetector");
        field.setAccessible(true);
        Detector<Barcode> detector = (Detector<Barcode>) field.get(scan);
        Detector.Processor<Barcode> processor = null;
        // The loop relies on Detector holding its processor in a declared field typed exactly
        // Detector.Processor; it keeps the last such field it finds.
        for (Field f : Detector.class.getDeclaredFields()) {
            if (f.getType() == Detector.Processor.class) {
                f.setAccessible(true);
                processor = (Detector.Processor<Barcode>) f.get(detector);
            }
        }
        // Both rawValue and displayValue carry the code, so the app reads the same text whichever
        // one it uses.
        Barcode barcode = new Barcode();
        barcode.format = Barcode.QR_CODE;
        barcode.rawValue = code;
        barcode.displayValue = code;
        // One barcode under key 0, as a frame with a single code would give.
        SparseArray<Barcode> barcodes = new SparseArray<>();
        barcodes.put(0, barcode);
        // The detections carry no frame metadata and report the detector as operational; this is
        // the call a real frame's results would reach.
        processor.receiveDetections(new Detector.Detections<>(barcodes, null, true));
    }

    /**
     * Only valid for ids of TextViews on the scan screen; any other view type fails the cast.
     */
    private String shown(int id) {
        return ((TextView) scan.findViewById(id)).getText().toString();
    }

    @Test
    public void redeemsABookingByItsQrAndShowsWhenItWasAlreadyRedeemed() throws Exception {
        // The code is a link whose qr parameter names the booking; only the value after qr= is
        // sent.
        camera("https://www.travelsite.example/apps/emp-MenuReservasCanjearRun.php?qr=SN5001a7f3");
        assertTrue(Host.waitFor(() -> shown(R.id.canje_correcto).equals("Reserva canjeada")));
        // The info line starts with the booking's details from the server's answer; only its start
        // is checked.
        assertTrue(shown(R.id.canjeo_info).startsWith("Lucía Martín · 2 personas"));
        Backend.Request sent = Backend.last("/json/json-emp-ReservasCanjearRun.php");
        assertEquals("SN5001a7f3", sent.fields.get("qr"));
        // The company is sent as id_empresa_md5 with the value fixed for this login, not as a
        // plain id.
        assertEquals("6512bd43d9caa6e02c990b0a82652dca", sent.fields.get("id_empresa_md5"));

        // read again in the same session: not sent, and said so
        Backend.clear();
        // Tapping "read another" readies the screen for a new code; the same code then meets the
        // session's list of codes already read.
        scan.findViewById(R.id.btn_leer_otro).performClick();
        camera("https://www.travelsite.example/apps/emp-MenuReservasCanjearRun.php?qr=SN5001a7f3");
        // The already-read message comes from the app itself, which is why no request is recorded
        // after the clear.
        assertTrue(Host.waitFor(() -> shown(R.id.canje_correcto).equals(scan.getString(R.string.QR_ya_leido))));
        assertEquals(null, Backend.last("/json/json-emp-ReservasCanjearRun.php"));

        // a booking redeemed before: the server's answer
        camera("https://www.travelsite.example/apps/emp-MenuReservasCanjearRun.php?qr=SN5010c2d9");
        assertTrue(Host.waitFor(() -> shown(R.id.canje_correcto).equals("Esta reserva ya se canjeó el 15/06/2026")));
    }

    @Test
    public void aCodeOfAnotherAppOrWithoutItsQrIsRejected() throws Exception {
        // A code from another host is rejected before any request, in code_info rather than
        // canje_correcto.
        camera("https://www.ejemplo.example/entrada?id=77");
        assertTrue(Host.waitFor(() -> shown(R.id.code_info).equals(scan.getString(R.string.codigo_incorrecto))));
        // Settling gives any request the rejection might still have caused time to be recorded
        // before checking none was.
        Host.settle();
        assertEquals(null, Backend.last("/json/json-emp-ReservasCanjearRun.php"));

        ((TextView) scan.findViewById(R.id.code_info)).setText("");
        // Right host and path but an id parameter instead of qr: rejected the same way.
        camera("https://www.travelsite.example/apps/emp-MenuReservasCanjearRun.php?id=5001");
        assertTrue(Host.waitFor(() -> shown(R.id.code_info).equals(scan.getString(R.string.codigo_incorrecto))));
        Host.settle();
        assertEquals(null, Backend.last("/json/json-emp-ReservasCanjearRun.php"));
    }

    @Test
    public void theSameCodeSeenOnSeveralFramesIsRedeemedOnce() throws Exception {
        // The same code delivered twice back to back, as consecutive frames would; only one
        // redemption must follow.
        camera("https://www.travelsite.example/apps/emp-MenuReservasCanjearRun.php?qr=SN5001a7f3");
        camera("https://www.travelsite.example/apps/emp-MenuReservasCanjearRun.php?qr=SN5001a7f3");
        assertTrue(Host.waitFor(() -> shown(R.id.canje_correcto).equals("Reserva canjeada")));
        // After settling, a second redeem would have turned the text into the already-read or
        // server message, so it still reading "Reserva canjeada" shows only one went through.
        Host.settle();
        assertEquals("Reserva canjeada", shown(R.id.canje_correcto));
    }

    @Test
    public void noConnectionOrAnEmptyReplyShowsTheSendingError() throws Exception {
        // SUBDOMAIN is a static on MainActivity; pointing it at an offline host makes the redeem
        // request fail.
        MainActivity.SUBDOMAIN = "offline.travelsite.example";
        camera("https://www.travelsite.example/apps/emp-MenuReservasCanjearRun.php?qr=SN5001a7f3");
        // The sending error is shown, and the code is not kept as read, which the second half
        // relies on.
        assertTrue(Host.waitFor(() -> shown(R.id.canje_correcto).equals(scan.getString(R.string.Error_en_el_envio))));
        // Restored before the retry so the request reaches the backend again.
        MainActivity.SUBDOMAIN = "www.travelsite.example";

        // read again: the code was not taken as read, so it is sent; the reply is empty
        ((TextView) scan.findViewById(R.id.canje_correcto)).setText("");
        // The redeem path now answers with a JSON empty string, which the screen treats like a
        // failed send.
        Backend.answer("/json/json-emp-ReservasCanjearRun.php", "\"\"");
        scan.findViewById(R.id.btn_leer_otro).performClick();
        camera("https://www.travelsite.example/apps/emp-MenuReservasCanjearRun.php?qr=SN5001a7f3");
        assertTrue(Host.waitFor(() -> shown(R.id.canje_correcto).equals(scan.getString(R.string.Error_en_el_envio))));
        // The request did go out with the code, so the error here comes from the empty reply, not
        // from the code being refused as read.
        assertEquals("SN5001a7f3", Backend.last("/json/json-emp-ReservasCanjearRun.php").fields.get("qr"));
    }
}
