/*
 * Drives the user's photo album screens end to end in Robolectric, starting each test from a
 * freshly launched menu and logging out afterwards. The helpers chain: misAlbumes opens the album
 * list, album taps a row of that list's static ListView, and fotos counts the static adapter of
 * the album screen last opened, so misAlbumes must run before album. Each test clicks real views,
 * answers started intents with faked results, and then checks both the screen state and the last
 * request Backend recorded for a given PHP path. Uploads finish asynchronously, so counts are
 * polled with Host.waitFor.
 */
package evraro.couk.evraro.menuUsuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import backend.Backend;
import evraro.couk.evraro.Host;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuUsuario.MyEvraroUsuarioActivity;
import evraro.couk.evraro.activities.menuUsuario.galeria.ImagenesGaleriaActivity;
import evraro.couk.evraro.activities.menuUsuario.galeria.MyEvraroGaleriaUsuarioActivity;
import evraro.couk.evraro.activities.menuUsuario.galeria.MyEvraroReservasGaleriaUsuarioActivity;
import evraro.couk.evraro.classes.Galeria;

/** Ana's photo albums: her albums, joining one, viewing one, uploading photos and a video, sharing its link. */
@RunWith(RobolectricTestRunner.class)
public class MyEvraroGaleriaTest {

    /**
     * The user menu every test starts from, rebuilt by setUp before each test.
     */
    private MyEvraroUsuarioActivity menu;

    @Before
    public void setUp() throws Exception {
        menu = Cliente.myEvraro(Cliente.launch());
    }

    @After
    public void tearDown() {
        // Logging out after each test lets the next setUp start from the same state.
        Cliente.logout();
    }

    private MyEvraroReservasGaleriaUsuarioActivity misAlbumes() throws Exception {
        // Tapping the share-photos entry opens the album list, which Host.open returns and the
        // cast checks.
        menu.findViewById(R.id.tv_compartir_fotos_user).performClick();
        return (MyEvraroReservasGaleriaUsuarioActivity) Host.open();
    }

    private MyEvraroGaleriaUsuarioActivity album(int position) throws Exception {
        // The list is read from a static field, so this only works after misAlbumes has opened
        // that screen.
        ListView lista = MyEvraroReservasGaleriaUsuarioActivity.lvFavoritosUsuario;
        // performItemClick needs a row view, so one is built from the adapter for that position,
        // and the position doubles as the id; album(1) taps the second row, reservation 1006 in
        // the fixture.
        lista.performItemClick(lista.getAdapter().getView(position, null, lista), position, position);
        return (MyEvraroGaleriaUsuarioActivity) Host.open();
    }

    private static int fotos() {
        // Counts every item of the open album, photos and videos alike; tests compare it after
        // each upload, 4 at the start.
        return MyEvraroGaleriaUsuarioActivity.myEvraroBibliotecaUsuarioAdapter.getCount();
    }

    private static File foto(String nombre) throws Exception {
        // Writes an image under the cache's galeria folder through Fotos.foto, so the gallery
        // result can point at a real file.
        return Fotos.foto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "galeria/" + nombre));
    }

    @Test
    public void misAlbumesYUnAlbumAPantallaCompleta() throws Exception {
        MyEvraroReservasGaleriaUsuarioActivity albumes = misAlbumes();
        // The album list request carries the user id 501.
        assertEquals("501", Backend.last("/json/json-usu-reservasGaleria.php").fields.get("id_user"));
        assertTrue(Host.texts(albumes).containsAll(List.of(
                "Descenso en rafting por el río Lozoya", "19/12/2026", "Paseo a caballo por los pinares de Valsaín", "27/09/2025")));

        MyEvraroGaleriaUsuarioActivity album = album(1);
        // The second row's request asks for reservation 1006, and the screen shows that row's
        // title and date.
        assertEquals("1006", Backend.last("/json/json-usu-galeria.php").fields.get("id_reserva"));
        assertTrue(Host.texts(album).containsAll(List.of(
                "Fotos compartidas de tu visita a Paseo a caballo por los pinares de Valsaín", "27/09/2025")));
        assertEquals(4, fotos());
        // Of the four items, the fourth, index 3, is a video.
        assertTrue(MyEvraroGaleriaUsuarioActivity.myEvraroBibliotecaUsuarioAdapter.getItem(3).getVideo());

        // a photo, full screen
        View miniatura = MyEvraroGaleriaUsuarioActivity.myEvraroBibliotecaUsuarioAdapter.getView(1, null, null);
        // The thumbnail for item 1 is built without a parent; tapping its image opens the
        // full-screen viewer with position 1 and the whole gallery, so index 1 of that list is the
        // tapped photo.
        miniatura.findViewById(R.id.iv_imagen_biblioteca).performClick();
        ImagenesGaleriaActivity pantallaCompleta = (ImagenesGaleriaActivity) Host.open();
        assertEquals(1, pantallaCompleta.getIntent().getIntExtra("position", -1));
        List<Galeria> galeria = pantallaCompleta.getIntent().getParcelableArrayListExtra("galeria");
        assertEquals("https://www.activityportal.example/galerias/1006/pinar.jpeg", galeria.get(1).getUrlImagen());

        // the album's link, shared
        album.findViewById(R.id.btn_compartir_album).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does, so the send
        // intent is unwrapped before its subject and text are checked.
        Intent compartir = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        assertEquals("Travelsite.example", compartir.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Mira las fotos de nuestro paseo a caballo: álbum 1006", compartir.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void unirseAUnAlbumConSuNumero() throws Exception {
        MyEvraroReservasGaleriaUsuarioActivity albumes = misAlbumes();
        albumes.findViewById(R.id.btn_add_album).performClick();
        // The add button reveals the panel holding the album number field.
        assertEquals(View.VISIBLE, albumes.findViewById(R.id.rl_add_album).getVisibility());
        ((EditText) albumes.findViewById(R.id.et_add_album)).setText("2050");
        albumes.findViewById(R.id.btn_acceder_album).performClick();
        // the list comes back
        assertTrue(Host.open() instanceof MyEvraroReservasGaleriaUsuarioActivity);
        // Both the typed number and the user id are sent, then a toast confirms and the old list
        // screen finishes.
        assertEquals("2050", Backend.last("/json/json-usu-compartirGaleria.php").fields.get("id_reserva"));
        assertEquals("501", Backend.last("/json/json-usu-compartirGaleria.php").fields.get("id_user"));
        assertEquals("Ya puedes ver y compartir las fotos del álbum 2050", ShadowToast.getTextOfLatestToast());
        assertTrue(albumes.isFinishing());
    }

    @Test
    public void unNumeroDeAlbumQueNoEsUnNumero() throws Exception {
        MyEvraroReservasGaleriaUsuarioActivity albumes = misAlbumes();
        albumes.findViewById(R.id.btn_add_album).performClick();
        EditText numero = albumes.findViewById(R.id.et_add_album);
        // One entry has letters and the other exceeds the int range (99999999999 > 2147483647);
        // both are sent as id_reserva 0 and answered with the same toast.
        for (String escrito : new String[]{"álbum 20", "99999999999"}) {
            // Clearing first makes Backend.last see only this round's request.
            Backend.clear();
            numero.setText(escrito);
            albumes.findViewById(R.id.btn_acceder_album).performClick();
            assertTrue(Host.waitFor(() -> "No hay ningún álbum con ese número".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals("0", Backend.last("/json/json-usu-compartirGaleria.php").fields.get("id_reserva"));
            // Resetting the toast keeps the next round's waitFor from matching this round's
            // message.
            ShadowToast.reset();
        }
        assertTrue("the screen stays", !albumes.isFinishing());
    }

    /** Taps the photo button and the phone's camera app takes a photo; it answers the screen with this intent. */
    private static void tomarFoto(MyEvraroGaleriaUsuarioActivity album, Intent respuesta) throws Exception {
        // Fotos.camara is called before the tap that opens the camera.
        Fotos.camara();
        album.findViewById(R.id.btni_tomar_foto).performClick();
        // Permissions are granted after the tap, and only then is the camera intent read.
        Fotos.concederPermisos(album);
        Intent camara = shadowOf(album).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        Uri destino = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's path starts with /external/, and the rest is resolved under external
        // storage, where Fotos.foto writes the photo the camera would have saved.
        File tomada = Fotos.foto(new File(Environment.getExternalStorageDirectory(), destino.getPath().substring("/external/".length())));
        // the photo as the FileProvider serves it (its file descriptors can't be opened on this JVM), and its bare
        // path, through which the screen reads the orientation, which no content provider answers on a phone
        shadowOf(album.getContentResolver()).registerInputStreamSupplier(destino, () -> {
            try {
                return new java.io.FileInputStream(tomada);
            } catch (java.io.FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        // Reading the bare path throws FileNotFoundException, the way a phone answers a path that
        // no content provider serves.
        shadowOf(album.getContentResolver()).registerInputStream(Uri.parse(tomada.getAbsolutePath()), new java.io.InputStream() {
            @Override
            public int read() throws java.io.IOException {
                throw new java.io.FileNotFoundException("No content provider: " + tomada.getAbsolutePath());
            }
        });
        // A null result stands for a camera that returns no data; an empty intent stands for one
        // that answers without a URI.
        shadowOf(album).receiveResult(camara, Activity.RESULT_OK, respuesta);
    }

    @Test
    public void subirFotosYUnVideo() throws Exception {
        // The list screen must be open first, because album reads its static list.
        misAlbumes();
        MyEvraroGaleriaUsuarioActivity album = album(1);

        // one photo from the gallery
        album.findViewById(R.id.btni_fotos_galeria).performClick();
        Fotos.concederPermisos(album);
        Intent galeria = shadowOf(album).getNextStartedActivity();
        // The gallery answers with one file URI, so the count goes from 4 to 5.
        shadowOf(album).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto("imagen-1.jpg"))));
        assertTrue(Host.waitFor(() -> fotos() == 5));
        Backend.Request subida = Backend.last("/json/json-usu-galeriaUpload.php");
        assertEquals("1006", subida.fields.get("id_reserva"));
        // The upload's filename starts with e-13-r-1006-0-, where the trailing 0 is the photo's
        // index in its batch, as the three-photo batch below shows.
        assertTrue(subida.fields.toString(), subida.fields.toString().contains("filename=\"e-13-r-1006-0-"));
        // The new item's URL is built from the timestamp field sent with the upload.
        assertEquals("https://www.activityportal.example/galerias/1006/app-" + subida.fields.get("timestamp") + ".jpeg",
                MyEvraroGaleriaUsuarioActivity.myEvraroBibliotecaUsuarioAdapter.getItem(4).getUrlImagen());

        // three at once: each one is uploaded, in turn
        Backend.clear();
        album.findViewById(R.id.btni_fotos_galeria).performClick();
        Fotos.concederPermisos(album);
        galeria = shadowOf(album).getNextStartedActivity();
        Intent varias = new Intent();
        // newRawUri creates the clip holding the first URI, and the other two are added as items,
        // making three selected photos.
        ClipData clip = ClipData.newRawUri("fotos", Uri.fromFile(foto("imagen-2.jpg")));
        clip.addItem(new ClipData.Item(Uri.fromFile(foto("imagen-3.jpg"))));
        clip.addItem(new ClipData.Item(Uri.fromFile(foto("imagen-4.jpg"))));
        varias.setClipData(clip);
        shadowOf(album).receiveResult(galeria, Activity.RESULT_OK, varias);
        // Three more photos take the count from 5 to 8.
        assertTrue(Host.waitFor(() -> fotos() == 8));
        String enviados = "";
        for (Backend.Request r : Backend.requests()) {
            if (r.path.equals("/json/json-usu-galeriaUpload.php")) {
                // (?s) lets the dots match across lines of the field dump, and the group keeps the
                // prefix up to the batch index, so the joined string records the upload order.
                enviados += r.fields.toString().replaceAll("(?s).*filename=\"(e-13-r-1006-\\d)-.*", "$1") + " ";
            }
        }
        assertEquals("e-13-r-1006-0 e-13-r-1006-1 e-13-r-1006-2 ", enviados);

        // a photo taken with the camera
        tomarFoto(album, null);
        // The camera photo makes it 9.
        assertTrue(Host.waitFor(() -> fotos() == 9));

        // a video recorded with the camera: the last screen started is the camera's (the gallery is not opened after it)
        album.findViewById(R.id.btni_grabar_video).performClick();
        Fotos.concederPermisos(album);
        Intent grabar = shadowOf(album).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, grabar.getAction());
        // The recorded video is written under the cache's camara folder and returned as the
        // result's data URI.
        File video = Fotos.video(new File(RuntimeEnvironment.getApplication().getCacheDir(), "camara/video-1.mp4"));
        shadowOf(album).receiveResult(grabar, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertTrue(Host.waitFor(() -> fotos() == 10));
        // The video is the tenth item, index 9, and its URL and upload filename end in .mp4.
        Galeria subido = MyEvraroGaleriaUsuarioActivity.myEvraroBibliotecaUsuarioAdapter.getItem(9);
        assertTrue(subido.getVideo());
        assertTrue(subido.getUrlImagen().endsWith(".mp4"));
        assertTrue(Backend.last("/json/json-usu-galeriaUpload.php").fields.toString().contains(".mp4\""));

        // a camera app that saves the photo where it was told and answers with an empty intent: the photo is uploaded
        tomarFoto(album, new Intent());
        // A camera answering with an empty intent still leads to an upload, taking the count to
        // 11.
        assertTrue(Host.waitFor(() -> fotos() == 11));
        assertTrue(Backend.last("/json/json-usu-galeriaUpload.php").fields.toString().contains(".jpeg\""));

        // a video of 10 MB is cut in two parts, and each part is uploaded
        album.findViewById(R.id.btni_grabar_video).performClick();
        Fotos.concederPermisos(album);
        grabar = shadowOf(album).getNextStartedActivity();
        File largo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camara/video-2.mp4");
        try (RandomAccessFile datos = new RandomAccessFile(largo, "rw")) {
            // setLength sizes the file to 10 * 1024 * 1024 = 10485760 bytes without writing any
            // data.
            datos.setLength(10 * 1024 * 1024);
        }
        shadowOf(album).receiveResult(grabar, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(largo)));
        // Each of the two parts adds an item, taking 11 to 13, and the last one, index 12, is a
        // video.
        assertTrue(Host.waitFor(() -> fotos() == 13));
        assertTrue(MyEvraroGaleriaUsuarioActivity.myEvraroBibliotecaUsuarioAdapter.getItem(12).getVideo());
    }
}
