package com.rallenix.local;

import android.content.Context;

import com.facebook.login.LoginManager;
import com.rallenix.local.activities.LogInActivity;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Opponent;
import com.rallenix.local.objects.Person;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: the stub servers run with stubs/data.json (state reset before each
 * test), nobody is signed in, and waitFor lets the app's background requests come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServers() {
        StubServer.start(new File("stubs/data.json"));
        StubServer.reset();
        System.clearProperty("stubs.facebook.account");
        System.clearProperty("stubs.google.account");
        LoginManager.getInstance().logOut();
    }

    /** Runs the main looper until the condition holds, failing after 15 seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The stub backend's state (users, chats, matches, feedback, routed chat messages). */
    protected static JSONObject serverState() throws Exception {
        return new JSONObject(StubServer.state());
    }

    /**
     * Signs in Dana (user 1001, Facebook "dana") as LookingActivity does: the backend knows her near
     * Berlin, with the key "k1001" (so she can be seeded again after a server restart) and the extra
     * user fields given (",\"set\":{..}" or ""), and ServerApi.sync stores her
     * id, k, settings, options, location and photos.
     */
    protected static void signIn(String extra) {
        StubServer.seedUser("{\"i\":\"1001\",\"k\":\"k1001\",\"f\":\"Dana\",\"l\":\"Shore\",\"a\":\"31\",\"g\":\"female\","
                + "\"e\":\"dana.shore@example.com\",\"la\":52.52,\"lo\":13.405" + extra + "}");
        Person me = new Person("1001", "female", "Dana", "Shore", "dana.shore@example.com", "31", "tp-1001");
        me.setCoordinates(52.52, 13.405);
        AtomicBoolean done = new AtomicBoolean();
        LogInActivity.loginType = 0;
        ServerApi.syncing = false;
        new ServerApi(RuntimeEnvironment.getApplication(), new ServerApi.SearchListener() {
            public void onLoaded(Opponent[] opponents) { done.set(true); }
            public void onError() { }
            public void onErrorCode(String errorCode) { }
        }, me, false).sync();
        waitFor("sync", done::get);
    }

    /** Signs Dana in with no extra fields; returns her k. */
    protected static String signIn() {
        signIn("");
        Person me = new Person();
        PreferencesStore.loadCredentials(RuntimeEnvironment.getApplication(), me);
        return me.getKey();
    }
}
