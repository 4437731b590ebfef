package evraro.couk.evraro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches the app from MainActivity under Robolectric, with the backend
 * stand-in answering, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Runs this class through JUnit so the Robolectric runner sets up the Android environment
     * before the launch test. The exit code is 0 only when that test passed, and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Host.boot();
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home feed comes from the backend
        Host.waitFor(() -> main.findViewById(R.id.lv_planes_fin_de_semana_home) != null);
        System.out.println("== " + main.getClass().getSimpleName() + " ==");
        for (String text : Host.texts(main)) {
            System.out.println(text);
        }
        // peekNextStartedActivity leaves the intent queued and is null when the first screen
        // started nothing, so the line is printed only after a hand-off.
        Intent next = shadowOf(main).peekNextStartedActivity();
        if (next != null) {
            System.out.println("== then opens " + next.getComponent().getShortClassName() + " ==");
        }
    }
}
