package evraro.couk.evraro.menuUsuario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

/** What the phone's camera or gallery hands the app: picture and video files. */
public final class Fotos {

    private Fotos() {
    }

    /** The phone asks the user for each permission the app requests, and the user allows. */
    public static void concederPermisos(Activity activity) {
        ShadowActivity.PermissionsRequest contestado = null;
        ShadowActivity.PermissionsRequest pedido;
        // Stops once the latest request is the one just answered, so a screen that asks again
        // after a grant is answered too, without looping forever.
        while ((pedido = shadowOf(activity).getLastRequestedPermission()) != null && pedido != contestado) {
            contestado = pedido;
            // A zeroed int array means every permission is PERMISSION_GRANTED, whose value is 0.
            activity.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                    new int[pedido.requestedPermissions.length]);
        }
    }

    /** A small JPEG photo in this file. */
    public static File foto(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            foto(out);
        }
        return file;
    }

    /** A small JPEG photo written where the camera is told to save it. */
    public static void foto(OutputStream out) throws IOException {
        // 64×48 solid RGB is enough for a decodable JPEG and keeps the file small.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(40, 120, 60));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ImageIO.write(image, "jpeg", out);
    }

    /**
     * The phone's external storage, whose root holds the Pictures and Movies folders (under Robolectric the root and
     * the public folders are apart). To be set before the app starts, when its FileProvider takes its roots; the roots
     * FileProvider keeps from an earlier test's storage are dropped.
     */
    public static void almacenamiento() throws Exception {
        File fotos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        fotos.mkdirs();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).mkdirs();
        // The root is the parent of Pictures, so that Pictures and Movies both sit under the
        // external storage directory that FileProvider resolves against.
        ShadowEnvironment.setExternalStorageDirectory(fotos.getParentFile().toPath());
        // FileProvider caches its path roots per authority in a static map; without clearing it, a
        // later test keeps an earlier test's storage directory. This reads a private field by
        // name, so it breaks if the library renames it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The phone's camera app, which answers ACTION_IMAGE_CAPTURE. */
    public static void camara() {
        ComponentName camara = new ComponentName("com.android.camera", "com.android.camera.Camera");
        IntentFilter hacerFoto = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        hacerFoto.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager paquetes = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity has to be registered before a filter can be attached to it.
        paquetes.addActivityIfNotPresent(camara);
        paquetes.addIntentFilterForActivity(camara, hacerFoto);
    }

    /** A short video file (its bytes are what the app copies and uploads). */
    public static File video(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 200 × 1024 = 204800 bytes; the byte cast wraps i, so the content repeats 0..255
            // (0x00 to 0xFF).
            byte[] bytes = new byte[200 * 1024];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) i;
            }
            out.write(bytes);
        }
        return file;
    }
}
