package com.torvovex.helper;

import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

import backend.BackendServer;

/**
 * The host's part for tests under Robolectric: the backend stand-in, started once for the test
 * JVM before the app is created, frames drawn only as time passes (the home tab's guide pulses
 * repeat without end, which an unpaused choreographer would run at once), and time that passes
 * while the main looper runs (requests answer on xUtils' threads and post to the main looper).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static String backendPort;
    private static SSLSocketFactory trustedSockets;

    @BeforeClass
    public static void startBackend() {
        if (System.getProperty("backend.publicKey") == null) {
            BackendServer.start();
        }
    }

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** From here every request is refused, as with the backend out of reach, until backendBack(). */
    public static void backendDown() throws IOException {
        if (backendPort == null) {
            backendPort = System.getProperty("http.proxyPort");
        }
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    /** From here the device trusts no certificate, the backend's among them, until backendBack(). */
    public static void backendUntrusted() throws Exception {
        trustedSockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        KeyStore none = KeyStore.getInstance(KeyStore.getDefaultType());
        none.load(null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(none);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /** Requests reach the backend again; runs after each test too. */
    @After
    public void backendBack() {
        if (backendPort != null) {
            System.setProperty("http.proxyPort", backendPort);
            backendPort = null;
        }
        if (trustedSockets != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(trustedSockets);
            trustedSockets = null;
        }
    }

    /** Lets the given seconds pass in real time, running what falls due on the main looper. */
    public static void pass(double seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits until the condition holds, at most 20 s; fails the test when it never does. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            pass(0.05);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
