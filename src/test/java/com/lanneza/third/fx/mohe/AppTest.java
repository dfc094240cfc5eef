/*
 * Base for Robolectric tests that drive the SDK singleton through MainActivity. Before each test
 * it starts the verification server once and keeps it in a static field shared by all tests. It
 * points every Retrofit base URL at that server through the fx.api.baseUrl property, clears any
 * user left by an earlier test, and builds a fresh activity. The helpers wait for asynchronous
 * results while draining the main looper, capture System.exit requests, and find views by type.
 */
package com.lanneza.third.fx.mohe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.torritor.fx.sdk.FWxSDK;
import com.torritor.fx.sdk.core.FxSdkController;
import com.torritor.fx.sdk.core.utils.AppUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import standin.VerifyServer;

/** Starts the verification stand-in and MainActivity, as the README's start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static VerifyServer server;
    final FxSdkController sdk = FWxSDK.getInstance();
    MainActivity activity;

    @Before
    public void start() throws Exception {
        if (server == null) {
            // The server gets the game secret from the test application's manifest, the same value
            // that login passes along in FxAuthInfo.
            server = VerifyServer.start(AppUtil.getMetaData(RuntimeEnvironment.getApplication(), "FX_GAME_SECRET", null));
        }
        // Set before the activity is built, so any Retrofit that AppUtil creates during setup
        // already uses the server.
        System.setProperty(AppUtil.BASE_URL_PROPERTY, server.url());
        // The controller is a process-wide singleton, so a user stored by an earlier test would
        // otherwise carry over.
        sdk.logout(false);
        // setup drives the new activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds. Each round runs queued main-thread
        // work so posted callbacks can finish, and the final assert fails if done is still false.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the code with System.exit refused, and gives the status it asked for (-1: none). */
    static int exitStatus(Runnable code) {
        // A one-element array lets the anonymous manager write the status.
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int exit) {
                // Recorded before throwing, so the requested status is kept even though the exit
                // is refused.
                status[0] = exit;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            code.run();
        } finally {
            // Always removed, so later code runs without the manager.
            System.setSecurityManager(null);
        }
        return status[0];
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first, children in index order, and returns the first view of the given
        // type, the start view included. Returns null when none matches.
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
