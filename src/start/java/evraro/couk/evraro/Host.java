package evraro.couk.evraro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import evraro.couk.evraro.functions.Functions;

/**
 * What the phone does for the app under Robolectric: the backend stand-in is up, the device has its id,
 * the content providers of the manifest are installed; and ways to let the app run and to read its screens.
 */
public final class Host {

    private Host() {
    }

    public static void boot() throws Exception {
        // Each boot starts the backend and empties it, so one test never sees another's data.
        Backend.start();
        Backend.clear();
        Application app = RuntimeEnvironment.getApplication();
        // This fixed ANDROID_ID makes every run present the same device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        // Each provider declared in the manifest is created with its own ProviderInfo.
        // GET_META_DATA fills in its meta-data.
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
        // a new process: the Facebook SDK, initialised once per JVM, takes this application
        Field facebookContext = FacebookSdk.class.getDeclaredField("applicationContext");
        facebookContext.setAccessible(true);
        facebookContext.set(null, app);
    }

    /** Launches the app as the phone does, its language already chosen, and waits for the home feed. */
    public static MainActivity launch(String language) throws Exception {
        boot();
        // The language is stored before the activity is built, so it is already there on the first
        // start.
        Functions.storeLanguage(RuntimeEnvironment.getApplication(), language);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launch fails if the home list does not appear within the wait.
        if (!waitFor(() -> main.findViewById(R.id.lv_planes_fin_de_semana_home) != null)) {
            throw new AssertionError("the home screen did not come up");
        }
        return main;
    }

    /** Opens the app from a link to the site, as the phone hands the link to MainActivity. */
    public static MainActivity openLink(String url) {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("urlToLoad", url).putExtra("loadUrl", true);
        return Robolectric.buildActivity(MainActivity.class, link).setup().get();
    }

    /** Opens, as Android would, the next screen that the app has started, and returns it. */
    public static Activity open() throws Exception {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] next = new Intent[1];
        // This polls until the app has started an activity. Each call consumes one started intent.
        if (!waitFor(() -> (next[0] = app.getNextStartedActivity()) != null)) {
            throw new AssertionError("no screen was opened");
        }
        Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** Lets the main thread and the app's background work run until the condition holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs up to 1000 turns with a 10 ms sleep, about 10 s plus the time spent idling
        // the looper.
        for (int i = 0; i < 1000; i++) {
            // Idling runs everything queued on the main looper, including results that background
            // tasks post back. Those tasks run during the sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Lets the app run for a moment (for what should not happen: a request, a screen). */
    public static void settle() throws InterruptedException {
        final int[] turns = {0};
        // The condition only turns true after 50 turns, about half a second, so the result is
        // ignored.
        waitFor(() -> ++turns[0] > 50);
    }

    /** The texts of the visible views under this one, in screen order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    /** The texts shown on this screen, in screen order. */
    public static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /** The text of the screen's view with this id. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The walk is depth-first: a parent's text comes before its children's, and children
        // follow their order in the group.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
