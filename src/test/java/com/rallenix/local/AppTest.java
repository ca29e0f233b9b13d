package com.rallenix.local;

import android.content.Context;

import com.facebook.login.LoginManager;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.objects.Person;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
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
     * Signs user 1001 (Dana) in as /sync leaves her: a backend user near Berlin with key "k1001",
     * and the id, key, notification settings (all on, km) and location stored where sync stores
     * them. Returns the key.
     */
    protected static String signIn() {
        String k = StubServer.seedUser("{\"i\":\"1001\",\"k\":\"k1001\",\"f\":\"Dana\",\"a\":\"31\",\"g\":\"female\",\"la\":52.52,\"lo\":13.405}");
        Context context = RuntimeEnvironment.getApplication();
        Person me = new Person(true, true, true, true, true, 0);
        me.setName("1001");
        me.setLastName(k);
        me.setLatitude(52.52);
        me.setLongitude(13.405);
        me.setTitle("Berlin");
        PreferencesStore.savePerson(context, me);
        PreferencesStore.saveNotificationSettings(context, me);
        PreferencesStore.saveLocation(context, me);
        return k;
    }
}
