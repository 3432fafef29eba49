/*
 * Robolectric tests of device registration in the alerts SDK. They run against the HTTP server
 * from TestServer, which keeps only the last registration body for each device id. Each test
 * checks two things after register or unregister: that map, and the local hasRegistered flag.
 * Registration runs on SDK threads, so a test calls awaitSdkThreads (directly or through
 * startRegistered) before its asserts.
 */
package com.dorvofen.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import alerts.server.AlertsServer;

import android.content.Context;

import com.dorvofen.core.PwCoreModule;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private Context context;
    private AlertsServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // TestServer.get starts the server only on its first call and then reuses it, so its maps
        // still hold entries from earlier tests; each test reads only the entry for the current
        // device id.
        server = TestServer.get();
        // Reset before each test so the failing GoogleCloudMessaging set in
        // aFailedGcmRegistrationPostsNothing is not handed to later tests.
        AlertsFactory.killInstance();
    }

    @Test
    public void startRegistersTheDevice() throws Exception {
        // Writes a settings file with sender-7 under a new application id, starts the core with
        // the alerts module and waits, so the registration has been posted before the asserts run.
        String applicationId = TestServer.startRegistered(context);

        JsonObject registration = server.registrations.get(TestServer.deviceId());
        assertEquals(applicationId, registration.get("applicationId").getAsString());
        assertTrue(registration.get("isOptIn").getAsBoolean());
        assertTrue(PwAlertsModule.getInstance().isFreshModuleInstall());

        // A second initialize with the same application id finds the earlier install, so both the
        // fresh-install and updated flags read false.
        PwCoreModule.getInstance().initialize(context, applicationId, "key", PwAlertsModule.getInstance());
        TestServer.awaitSdkThreads();
        assertFalse(PwAlertsModule.getInstance().isFreshModuleInstall());
        assertFalse(PwAlertsModule.getInstance().isModuleUpdated());
    }

    @Test
    public void registerStoresTheTokenAndSenderId() throws Exception {
        String applicationId = TestServer.newApplicationId();
        // The server answers GET /<applicationId>/config/gcmsettings.json from its data folder;
        // sender-9 differs from startRegistered's sender-7, so the assert below shows the id came
        // from this file.
        TestServer.putFile(applicationId + "/config/gcmsettings.json", "{\"alerts\":{\"senderId\":\"sender-9\"}}");
        // Started without PwAlertsModule, so no registration happens until register is called.
        PwCoreModule.getInstance().initialize(context, applicationId, "key");
        assertFalse(PwAlertsRegister.hasRegistered(context));

        PwAlertsRegister.register(context);
        TestServer.awaitSdkThreads();

        assertTrue(PwAlertsRegister.hasRegistered(context));
        assertEquals("sender-9", PwAlertsRegister.getGCMSenderID(context));
        JsonObject registration = server.registrations.get(TestServer.deviceId());
        // The posted deviceToken equals the locally kept token.
        assertEquals(PwAlertsRegister.deviceGCMToken(context), registration.get("deviceToken").getAsString());
    }

    @Test
    public void registerWithoutSettingsPostsNothing() throws Exception {
        // No gcmsettings.json is written, so the settings GET answers 404 and no registration is
        // posted.
        PwCoreModule.getInstance().initialize(context, TestServer.newApplicationId(), "key",
                PwAlertsModule.getInstance());
        TestServer.awaitSdkThreads();

        assertFalse(PwAlertsRegister.hasRegistered(context));
        assertNull(server.registrations.get(TestServer.deviceId()));
    }

    @Test
    public void aFailedGcmRegistrationPostsNothing() throws Exception {
        // Every GCM register call now throws, so registration fails before anything is posted.
        AlertsFactory.getInstance().setGoogleCloudMessaging(new GoogleCloudMessaging() {
            @Override
            public String register(String... senderIds) throws IOException {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
        });

        // The failure does not reach the caller: startRegistered returns normally.
        TestServer.startRegistered(context);

        assertNull(server.registrations.get(TestServer.deviceId()));
        assertFalse(PwAlertsRegister.hasRegistered(context));
    }

    @Test(expected = IllegalArgumentException.class)
    public void registerRefusesANullContext() {
        PwAlertsRegister.register(null);
    }

    @Test
    public void unregisterTellsTheServer() throws Exception {
        TestServer.startRegistered(context);

        // The asserts follow without awaitSdkThreads, so the opt-out has to be posted before
        // unregister returns.
        PwAlertsRegister.unregister(context);

        // The server keeps only the last body per device, so the entry is now the opt-out, with
        // isOptIn false.
        assertFalse(server.registrations.get(TestServer.deviceId()).get("isOptIn").getAsBoolean());
        assertFalse(PwAlertsRegister.hasRegistered(context));
    }

    @Test
    public void registeringAgainAfterUnregisterTakesANewToken() throws Exception {
        TestServer.startRegistered(context);
        // GoogleCloudMessaging.register returns the sender id plus ":" and a random UUID, so every
        // registration gives a different token.
        String unregistered = PwAlertsRegister.deviceGCMToken(context);
        PwAlertsRegister.unregister(context);

        PwAlertsRegister.register(context);
        TestServer.awaitSdkThreads();

        JsonObject registration = server.registrations.get(TestServer.deviceId());
        assertTrue(registration.get("isOptIn").getAsBoolean());
        assertNotEquals(unregistered, registration.get("deviceToken").getAsString());
    }

    @Test
    public void unregisterWithoutATokenPostsNothing() throws Exception {
        // No alerts module and no register call, so there is no token and unregister has nothing
        // to post.
        PwCoreModule.getInstance().initialize(context, TestServer.newApplicationId(), "key");

        PwAlertsRegister.unregister(context);

        assertNull(server.registrations.get(TestServer.deviceId()));
    }
}
