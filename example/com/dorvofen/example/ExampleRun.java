/*
 * Starts the example app under Robolectric and waits for it to register for alerts. It prints what
 * the registration left on the device and on the AlertsServer that the class starts, then sends
 * one GCM push through the receiver and into the service the receiver starts. Nothing is asserted;
 * the printed output is the result.
 */
package com.dorvofen.example;

import static org.robolectric.Shadows.shadowOf;

import alerts.server.AlertsServer;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dorvofen.alerts.GCMIntentService;
import com.dorvofen.alerts.PwAlertsRegister;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.nio.file.Paths;

/**
 * Runs the example app under Robolectric, the Android host, against the stand-in alerts server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

    private static AlertsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server takes the port of the base URL that the alerts module reads, so the SDK's
        // requests reach it. The property must be set and must carry an explicit port, since
        // getPort gives -1 otherwise.
        int port = new URL(System.getProperty("dorvofen.alerts.baseUrl")).getPort();
        server = new AlertsServer(port, Paths.get("stubs/data"));
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Polls every 100 ms and gives up after 100 tries, about ten seconds; the prints below
        // show whatever state was reached either way.
        for (int i = 0; i < 100 && !PwAlertsRegister.hasRegistered(app); i++) {
            Thread.sleep(100);
        }
        System.out.println("hasRegistered: " + PwAlertsRegister.hasRegistered(app));
        System.out.println("token: " + PwAlertsRegister.deviceGCMToken(app));
        System.out.println("sender id: " + PwAlertsRegister.getGCMSenderID(app));
        System.out.println("the server holds: " + server.registrations.values());

        // The host's part: GCM delivers a push, and the service that the receiver asks for starts.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        // The from extra must be the registered sender id; in PushTest a push from another sender
        // starts no service.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", PwAlertsRegister.getGCMSenderID(app))
                .putExtra("data.alert", "Storm warning").putExtra("data.pid", "1001")
                .putExtra("data.pushType", "0"));
        // Delivers the queued broadcast, so the receiver has asked for the service before the
        // started intent is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records service starts without running them, so the service is built from
        // the recorded intent and made to handle it here.
        Robolectric.buildIntentService(GCMIntentService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
    }
}
