package evraro.couk.evraro;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Facebook's Graph server can't be had: the SDK's background work is held back instead of reaching Facebook, and
 * the callback of the app's Graph "me" request is handed the profile of the person signed in.
 */
public final class FacebookGraph {

    private static final List<Runnable> work = new ArrayList<>();
    private static Executor sdkExecutor;

    private FacebookGraph() {
    }

    public static void hold() {
        sdkExecutor = FacebookSdk.getExecutor();
        FacebookSdk.setExecutor(work::add);
    }

    public static void release() {
        FacebookSdk.setExecutor(sdkExecutor);
        work.clear();
    }

    /** Facebook's Graph server answers the app's "me" request with this person. */
    public static void answersMe(String id, String name, String email) throws Exception {
        JSONObject me = new JSONObject().put("id", id).put("name", name).put("email", email);
        for (Runnable held : work) {
            GraphRequestAsyncTask task = find(held, 4);
            if (task != null) {
                for (GraphRequest request : task.getRequests()) {
                    request.getCallback().onCompleted(new GraphResponse(request, null, me.toString(), me));
                }
            }
        }
        work.clear();
    }

    /** The Graph task held in the SDK's background work. */
    private static GraphRequestAsyncTask find(Object object, int depth) throws IllegalAccessException {
        if (object instanceof GraphRequestAsyncTask) {
            return (GraphRequestAsyncTask) object;
        }
        if (object == null || depth == 0) {
            return null;
        }
        for (Class<?> c = object.getClass(); c != null && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.getType().isPrimitive() && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    GraphRequestAsyncTask found = find(field.get(object), depth - 1);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }
}
