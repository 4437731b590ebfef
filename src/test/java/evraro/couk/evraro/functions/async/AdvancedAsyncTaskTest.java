/*
 * Checks, under Robolectric, that AdvancedAsyncTask runs doInBackground off the main thread and
 * its callbacks on the main looper. A recording subclass logs each callback with a main-looper
 * flag, and each test compares that log with the expected order, once on success and once when the
 * background step throws.
 */
package evraro.couk.evraro.functions.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import evraro.couk.evraro.Host;

@RunWith(RobolectricTestRunner.class)
public class AdvancedAsyncTaskTest {

    static class RecordingTask extends AdvancedAsyncTask<Void, Void, Void> {
        final List<String> calls = new ArrayList<String>();
        final boolean fail;
        /**
         * Volatile because the worker thread sets it and the test thread reads it afterwards.
         */
        volatile Thread backgroundThread;

        RecordingTask(boolean fail) {
            this.fail = fail;
        }

        @Override
        protected void onPreExecute() {
            // Entries look like "pre:true", where the flag records whether the callback ran on the
            // main looper.
            calls.add("pre:" + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        protected Void doInBackground(Void params) throws Exception {
            backgroundThread = Thread.currentThread();
            if (fail) {
                throw new IllegalStateException("sin red");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            calls.add("post:" + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        protected void onBackgroundError(Exception e) {
            calls.add("error:" + e.getMessage() + ":" + (Looper.myLooper() == Looper.getMainLooper()));
        }
    }

    private static void runToEnd(RecordingTask task) throws InterruptedException {
        task.execute();
        // Two entries means onPreExecute plus one completion callback have run, so the assertions
        // don't race the worker.
        Host.waitFor(() -> task.calls.size() >= 2);
    }

    @Test
    public void doInBackgroundRunsOffTheMainThreadThenPostExecuteOnIt() throws Exception {
        RecordingTask task = new RecordingTask(false);
        runToEnd(task);
        assertNotEquals(Looper.getMainLooper().getThread(), task.backgroundThread);
        assertEquals(List.of("pre:true", "post:true"), task.calls);
    }

    @Test
    public void anExceptionInTheBackgroundGoesToOnBackgroundErrorInsteadOfPostExecute() throws Exception {
        RecordingTask task = new RecordingTask(true);
        runToEnd(task);
        // The message inside the entry confirms the thrown exception itself reached
        // onBackgroundError.
        assertEquals(List.of("pre:true", "error:sin red:true"), task.calls);
    }
}
