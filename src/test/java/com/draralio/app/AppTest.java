/*
 * Base for Robolectric tests that run the app against a local ApiServer, started once per JVM,
 * whose address reaches the app through the draralio.api system property. Before each test, the
 * server and keystore provider are reset, and Firebase and a synchronous WorkManager are set up as
 * at app start. After each test, the app's static state is dropped. Subclasses log in through
 * logIn, read preferences through prefs and wait on background work with await.
 */
package com.draralio.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.draralio.app.net.ApiClient;
import com.draralio.app.net.CommentSync;
import com.draralio.app.net.DeviceKey;
import com.draralio.app.net.DraralioApi;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.net.Telemetry;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AndroidKeyStoreProvider;
import standin.ApiServer;

/**
 * The app under Robolectric against the stand-in server (one per test JVM, reset before each test)
 * and the keystore stand-in. The app keeps some state in statics, which live as long as the JVM:
 * it is cleared after each test, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String AMIRA = "amira@draralio.test";
    public static final String AMIRA_PASSWORD = "amira-2024";
    public static final String KARIM = "karim@draralio.test";
    public static final String KARIM_PASSWORD = "karim-2024";

    /**
     * Started when the class loads, so its base URL exists for the static block below.
     */
    protected static final ApiServer server = ApiServer.fromClasspath().start();

    static {
        // Set once before any test runs; the server lives for the whole JVM, so this address stays
        // valid across tests.
        System.setProperty("draralio.api", server.baseUrl());
    }

    protected Context context;

    @Before
    public void freshState() {
        server.reset();
        // Clears keys left by an earlier test, so each login starts with no stored device key.
        AndroidKeyStoreProvider.install();
        AndroidKeyStoreProvider.clear();
        context = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers before the app runs; Firebase's starts FirebaseApp.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, context.getPackageName() + ".firebaseinitprovider");
        // WorkManager as the startup provider makes it, with work run at once when its constraints are met.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @After
    public void forgetStatics() throws Exception {
        // Dropping the instance makes the next test build its client again.
        ApiClient.instance = null;
        // Both Telemetry fields are reset together under the class lock, so a thread holding that
        // lock sees either the old pair or the reset pair, never a mix.
        synchronized (Telemetry.class) {
            Telemetry.metrics.clear();
            Telemetry.loaded = false;
        }
        RequestDispatcher.listeners.clear();
        // Back to zero, so a request counted as active in one test cannot make the next test see
        // work in flight.
        RequestDispatcher.activeCount = 0;
        CommentSync.listeners.clear();
        FirebaseApp.clearInstancesForTest();
        // The field is private, so it is reached by reflection and set to null to drop the shared
        // Picasso instance.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Logs in with a new device key, as the login screen does for a device it has no key on. */
    protected void logIn(String email, String password) throws Exception {
        DraralioApi.login(context, email, password, DeviceKey.aliasFor(email), true);
    }

    protected SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Runs the main looper until the condition holds; work on other threads posts to it. The clock
     * moves on as the wait goes, so delayed work on the app's own threads comes due too.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 seconds. Each turn advances the looper's clock by 10 ms and sleeps 10
        // ms of real time, so background threads progress while posted and delayed work comes due.
        // For example, work that finishes after about 300 ms passes after roughly 30 turns, and a
        // condition that never holds fails with "timed out".
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only after the condition fails, so a condition already true
            // returns at once without touching the looper.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
