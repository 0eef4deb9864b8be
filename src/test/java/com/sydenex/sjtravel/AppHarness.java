package com.sydenex.sjtravel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.sydenex.sjtravel.util.ProgressHUD;
import com.sydenex.sjtravelmodel.Common;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import backend.BackendServer;
import signin.SigninServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as a phone would, against the backend stand-in of stubs/, which this class
 * starts and points Common.BASE_URL at before any model class loads, and the sign-in
 * stand-in, which answers on port 443 for the names in stubs/signin/hosts.
 */
public class AppHarness {
    private static final BackendServer backend = new BackendServer(new File("stubs/backend/data"));
    private static int port;

    static {
        try {
            ServerSocket free = new ServerSocket(0);
            port = free.getLocalPort();
            free.close();
            Common.BASE_URL = backend.start(port);
            new SigninServer(new File("stubs/signin")).start(443);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void backendDown() {
        backend.stop();
    }

    public static void backendUp() throws Exception {
        backend.start(port);
    }

    /** Stops the backend and answers every request on its port with 200 and this body instead. */
    public static HttpServer backendAnswers(final String body) throws Exception {
        backend.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    public static void waitUntil(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Starts the app on a device with an id, as a phone has, for a user who allows location. */
    public static MainActivity startMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a1e2b3c4d5e6f70");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the chooser that main started for a result, as the system would; waits for its list. */
    public static CityChooseActivity openChooser(MainActivity main) throws InterruptedException {
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        CityChooseActivity chooser = Robolectric.buildActivity(CityChooseActivity.class, intent).setup().get();
        waitUntil(new Condition() {
            public boolean holds() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof ProgressHUD && dialog.isShowing()) {
                        return false;
                    }
                }
                return true;
            }
        });
        return chooser;
    }

    /** Hands the finished chooser's result back to main. */
    public static void returnTo(MainActivity main, CityChooseActivity chooser) {
        shadowOf(main).receiveResult(new Intent(main, CityChooseActivity.class),
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }
}
