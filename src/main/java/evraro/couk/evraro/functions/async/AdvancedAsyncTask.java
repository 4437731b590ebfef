package evraro.couk.evraro.functions.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base de todas las tareas: onPreExecute en el hilo principal, doInBackground en un hilo de fondo y
 * después, de vuelta en el hilo principal, onPostExecute con su resultado u onBackgroundError con la
 * excepción que lanzó.
 */
public abstract class AdvancedAsyncTask<Params, Progress, Result> {

    /**
     * All tasks share this pool. A cached pool runs each task at once, on an idle thread or a new
     * one.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public void execute() {
        // This runs on the calling thread, so execute must be called on the main thread for
        // onPreExecute to run there.
        onPreExecute();
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // params is always null here, so doInBackground must not rely on it.
                    final Result result = doInBackground(null);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(result);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onBackgroundError(e);
                        }
                    });
                }
            }
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params params) throws Exception;

    protected void onPostExecute(Result result) {
    }

    protected abstract void onBackgroundError(Exception e);

    protected void onCancelled() {
    }
}
