/*
 * Drives the alerts module end to end under Robolectric against an AlertsServer. Pushes go through
 * the GCM receiver into the test GCMIntentService, whose received list records each handler call.
 * Extras are fetched from files put on the server, and acknowledgements are read back from the
 * server's event list. setUp resets the alerts factory and that list before every test, and grants
 * the SEND permission before any push is sent.
 */
package com.dorvofen.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import alerts.server.AlertsServer;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dorvofen.alerts.models.PwAlertExtras;
import com.dorvofen.core.PwCoreModule;
import com.dorvofen.core.exceptions.PwException;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private AlertsServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.get();
        AlertsFactory.killInstance();
        // received is static, so without clearing it would carry handler calls over from earlier
        // tests.
        GCMIntentService.received.clear();
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
    }

    /** The host's part: a GCM broadcast, and the start of the service that it was asked for. */
    private Intent push(String from, String messageType, String pushType) {
        // The extras use PwAlertExtras's key constants, so the alert text, pid and push type sit
        // where the service reads them; a null message_type makes a plain message.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", from).putExtra("message_type", messageType)
                .putExtra(PwAlertExtras.DATA_ALERT, "Flood warning")
                .putExtra(PwAlertExtras.DATA_PID, "p1").putExtra(PwAlertExtras.DATA_PUSH_TYPE, pushType);
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast, so the receiver has decided whether to
        // start the service before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // A null intent means the receiver dropped the push; the helper then handles nothing and
        // returns null.
        if (started != null) {
            Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        }
        return started;
    }

    @Test
    public void aPushOfTheSenderReachesOnMessage() throws Exception {
        TestServer.startRegistered(RuntimeEnvironment.getApplication());

        Intent started = push("sender-7", null, "0");

        // The receiver names the service after the app's package plus .GCMIntentService, which
        // resolves to the test service.
        assertEquals(app.getPackageName() + ".GCMIntentService", started.getComponent().getClassName());
        // A wake lock was taken for the push, and it has been released once the service handled
        // it.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        PwAlertExtras extras = (PwAlertExtras) GCMIntentService.received.get(0);
        assertEquals("Flood warning", extras.getAlertMessage());
        assertEquals("p1", extras.getDataPID());
    }

    @Test
    public void otherSendersAreIgnored() throws Exception {
        TestServer.startRegistered(app);

        // A push whose from differs from the sender the other tests use starts no service.
        assertNull(push("someone-else", null, "0"));
    }

    @Test
    public void deletedAndErrorTypesReachTheirHandlers() throws Exception {
        TestServer.startRegistered(app);

        push("sender-7", "deleted_messages", "0");
        push("sender-7", "send_error", "0");

        // deleted_messages reaches onDelete and send_error reaches onError, recorded in the order
        // they were sent.
        assertEquals("[deleted, error]", GCMIntentService.received.toString());
    }

    @Test
    public void aPayloadThatDoesNotParseReachesNoHandler() throws Exception {
        TestServer.startRegistered(app);

        // A push type that is not a number reaches no handler, not even onError.
        push("sender-7", null, "not a number");

        assertTrue(GCMIntentService.received.isEmpty());
    }

    /**
     * Builds extras straight from a Bundle, without a push, for direct calls to getExtraData.
     */
    private static PwAlertExtras extras(String pushType, String pid) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString(PwAlertExtras.DATA_PID, pid);
        bundle.putString(PwAlertExtras.DATA_PUSH_TYPE, pushType);
        return new PwAlertExtras(bundle);
    }

    @Test
    public void extraDataComesFromTheFileOfItsPushType() throws Exception {
        String applicationId = TestServer.newApplicationId();
        // Starting the core with no modules gives getExtraData a session whose application id
        // names the folder of app events.
        PwCoreModule.getInstance().initialize(app, applicationId, "key");
        TestServer.putFile(applicationId + "/events/p1.json", "{\"title\":\"app event\"}");
        TestServer.putFile("custom/events/c1.json", "{\"title\":\"custom event\"}");

        // Push type 0 reads applicationId/events/pid.json and type 2 reads custom/events/pid.json;
        // type 1 gives null, as the asserts below show.
        JSONObject dynamic = PwAlertsIntentService.getExtraData(app, extras("0", "p1"));
        JSONObject custom = PwAlertsIntentService.getExtraData(app, extras("2", "c1"));

        assertEquals("app event", dynamic.getString("title"));
        assertEquals("custom event", custom.getString("title"));
        assertNull(PwAlertsIntentService.getExtraData(app, extras("1", "p1")));
    }

    @Test
    public void extraDataThatIsNotJsonThrows() throws Exception {
        TestServer.putFile("custom/events/broken.json", "not json");
        try {
            // A file that is not JSON surfaces as PwException rather than as a null result.
            PwAlertsIntentService.getExtraData(app, extras("2", "broken"));
            fail();
        } catch (PwException expected) {
        }
    }

    /**
     * Used by both location tests: it sends one positive click and returns the single event that
     * the click added on the server.
     */
    private JsonObject acknowledge() throws Exception {
        TestServer.startRegistered(app);
        // Counting first lets the checks ignore events that were already on the server.
        int before = server.events.size();

        PwAlertsRegister.sendPositiveClick(app, "p1");
        // The click's event may be posted from another thread, so waiting here lets it reach the
        // server before the count is checked.
        TestServer.awaitSdkThreads();

        assertEquals(before + 1, server.events.size());
        JsonObject event = server.events.get(before);
        assertEquals("MAAS_ALERTS", event.get("type").getAsString());
        assertEquals("ALERT_ACKNOWLEDGED_BY_USER", event.get("action").getAsString());
        assertEquals("p1", event.get("pid").getAsString());
        assertEquals(TestServer.deviceId(), event.get("deviceId").getAsString());
        return event;
    }

    @Test
    public void anAcknowledgementCarriesTheKnownLocation() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(13.4);
        // With this GPS fix the only known location, it is the most accurate one, so its
        // coordinates go into the event.
        location.setAccuracy(20);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        JsonObject event = acknowledge();

        assertEquals(52.5, event.get("latitude").getAsDouble(), 0);
        assertEquals(13.4, event.get("longitude").getAsDouble(), 0);
    }

    @Test
    public void anAcknowledgementWithoutALocationHasNone() throws Exception {
        // With no last known location set, the event has no latitude field at all.
        assertFalse(acknowledge().has("latitude"));
    }
}
