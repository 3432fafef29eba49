package com.dorvofen.alerts;

import alerts.server.AlertsServer;

import android.content.Context;

import com.dorvofen.core.PwCoreModule;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/**
 * The stand-in alerts server of stubs/, started once on the port of Config.BASE_URL. Each test
 * takes a new application id, so the files it writes for it are its own.
 */
final class TestServer {

    private static AlertsServer sServer;
    private static Path sData;

    static AlertsServer get() throws IOException {
        if (sServer == null) {
            sData = Files.createTempDirectory("alerts-data");
            sServer = new AlertsServer(new URL(Config.BASE_URL).getPort(), sData);
        }
        return sServer;
    }

    static String newApplicationId() {
        return "app-" + UUID.randomUUID();
    }

    static void putFile(String path, String content) throws IOException {
        Path file = sData.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes("UTF-8"));
    }

    /** Starts the SDK as an app does, with a settings file, and waits for its registration. */
    static String startRegistered(Context context) throws Exception {
        String applicationId = newApplicationId();
        putFile(applicationId + "/config/gcmsettings.json", "{\"alerts\":{\"senderId\":\"sender-7\"}}");
        PwCoreModule.getInstance().initialize(context, applicationId, "key", PwAlertsModule.getInstance());
        awaitSdkThreads();
        return applicationId;
    }

    /** Waits for the threads that the SDK started: registrations and analytics events. */
    static void awaitSdkThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith("com.dorvofen.")) {
                thread.join(10000);
            }
        }
    }

    static String deviceId() {
        return PwCoreModule.getInstance().getCoreSession().getSessionData().getDeviceId();
    }
}
