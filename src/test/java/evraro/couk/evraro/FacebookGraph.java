package evraro.couk.evraro;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Function;

/**
 * Facebook's Graph server can't be had: the SDK's background work is held back instead of reaching Facebook, and
 * the callback of the app's Graph "me" request is handed the profile of the person signed in, or an error.
 */
public final class FacebookGraph {

    /**
     * Runnables the SDK hands to its executor while held land here and never run on their own, so
     * no request reaches Facebook. The list is static, so work left over from one test stays until
     * completes or release clears it.
     */
    private static final List<Runnable> work = new ArrayList<>();
    private static Executor sdkExecutor;

    private FacebookGraph() {
    }

    /**
     * Call this before the code under test starts a Graph request. The SDK's own executor is kept
     * so that release can put it back.
     */
    public static void hold() {
        sdkExecutor = FacebookSdk.getExecutor();
        FacebookSdk.setExecutor(work::add);
    }

    /**
     * Restores the SDK's executor and drops any held work that was never completed.
     */
    public static void release() {
        FacebookSdk.setExecutor(sdkExecutor);
        work.clear();
    }

    /** What Facebook's login screen, started for this login, hands back when this person accepts: a token for them. */
    public static Intent signsIn(Intent started, String id) {
        // The result is built from the request that the login screen was started with, so the SDK
        // pairs it with its own pending login.
        LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        // The token grants email and public_profile and expires 3600000 ms, that is one hour,
        // after now.
        AccessToken token = new AccessToken("EAAtoken" + id, FacebookSdk.getApplicationId(), id, Arrays.asList("email", "public_profile"),
                Collections.<String>emptyList(), Collections.<String>emptyList(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000L), new Date(), null, null);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.Companion.createTokenResult(request, token));
    }

    /** Facebook's Graph server answers the app's "me" request with this person. */
    public static void answersMe(String id, String name, String email) throws Exception {
        JSONObject me = new JSONObject().put("id", id).put("name", name).put("email", email);
        // The profile is passed both as raw text and as a parsed object. A fresh response is built
        // for each request.
        completes(request -> new GraphResponse(request, null, me.toString(), me));
    }

    /** Facebook's Graph server can't be reached: the app's "me" request ends with an error and no profile. */
    public static void failsMe() throws Exception {
        completes(request -> new GraphResponse(request, null, new FacebookRequestError(null, new IOException("offline"))));
    }

    /** Completes each held Graph request with the response made for it. */
    private static void completes(Function<GraphRequest, GraphResponse> response) throws Exception {
        for (Runnable held : work) {
            // Depth 4 caps how many field hops are followed from a held runnable to the task it
            // wraps.
            GraphRequestAsyncTask task = find(held, 4);
            if (task != null) {
                for (GraphRequest request : task.getRequests()) {
                    // Callbacks run on the calling thread before this returns, so assertions can
                    // follow at once.
                    request.getCallback().onCompleted(response.apply(request));
                }
            }
        }
        // Held runnables with no Graph task inside are dropped too, and never run.
        work.clear();
    }

    /** The Graph task held in the SDK's background work. */
    private static GraphRequestAsyncTask find(Object object, int depth) throws IllegalAccessException {
        if (object instanceof GraphRequestAsyncTask) {
            return (GraphRequestAsyncTask) object;
        }
        // The instanceof check comes first, so a task found at depth 0 is still returned.
        if (object == null || depth == 0) {
            return null;
        }
        // Walks up the superclasses but stops at classes named "java.", so JDK types are never
        // searched.
        for (Class<?> c = object.getClass(); c != null && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Primitives cannot hold the task, and static fields are shared rather than part
                // of this runnable, so both are skipped.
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
