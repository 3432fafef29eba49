/*
 * Robolectric tests of subscription groups. Groups are read from
 * <applicationId>/config/subscriptions.json on the server and merged with the subscribed flags
 * kept in a local store. saveSubscriptions posts the subscribed ids to /subscriptions and only
 * then stores them locally. A failed post or a missing token leaves the server map and the local
 * store as they were.
 */
package com.dorvofen.alerts;

import static com.dorvofen.alerts.models.ParcelableTest.subscription;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import alerts.server.AlertsServer;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dorvofen.alerts.models.PwSubscription;
import com.dorvofen.core.PwCoreModule;
import com.dorvofen.core.exceptions.PwException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

    /**
     * Two top-level groups, weather and news; weather holds one child, storms. The ids match the
     * ones tree() builds.
     */
    private static final String GROUPS = "{\"subscriptionGroups\":[{\"id\":\"weather\",\"name\":\"Weather\","
            + "\"children\":[{\"id\":\"storms\",\"name\":\"Storms\"}]},{\"id\":\"news\",\"name\":\"News\"}]}";

    private Context context;
    private AlertsServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = TestServer.get();
        // Reset before each test, as in RegisterTest, so state in the factory does not carry from
        // one test to the next.
        AlertsFactory.killInstance();
    }

    /** weather (off) with its child storms (on), and news (off). */
    private static List<PwSubscription> tree() {
        PwSubscription weather = subscription("weather", false);
        // The children go in a new ArrayList rather than the fixed-size list from Arrays.asList.
        weather.setChildren(new ArrayList<>(Arrays.asList(subscription("storms", true))));
        return new ArrayList<>(Arrays.asList(weather, subscription("news", false)));
    }

    @Test
    public void groupsComeWithTheirLocalState() throws Exception {
        String applicationId = TestServer.startRegistered(context);
        TestServer.putFile(applicationId + "/config/subscriptions.json", GROUPS);
        // Writes only the local store, with nothing posted: news is marked subscribed.
        PwAlertsSubscriptions.saveActiveSubscriptions(context, Arrays.asList(subscription("news", true)));

        // Groups come in file order with names from the file. Flags come from the local store:
        // weather was never saved, so it stays false, and news reads true.
        List<PwSubscription> groups = PwAlertsSubscriptions.getSubscriptionGroups(context);

        assertEquals("weather", groups.get(0).getId());
        assertFalse(groups.get(0).isSubscribed());
        assertEquals("Storms", groups.get(0).getChildren().get(0).getName());
        assertTrue(groups.get(1).isSubscribed());
    }

    @Test
    public void aMissingGroupsFileThrows() throws Exception {
        // No subscriptions.json is written, so the file GET answers 404 and the call throws
        // PwException.
        PwCoreModule.getInstance().initialize(context, TestServer.newApplicationId(), "key");
        try {
            PwAlertsSubscriptions.getSubscriptionGroups(context);
            fail();
        } catch (PwException expected) {
        }
    }

    @Test
    public void savedSubscriptionsAreSentThenStored() throws Exception {
        String applicationId = TestServer.startRegistered(context);
        TestServer.putFile(applicationId + "/config/subscriptions.json", GROUPS);

        // Only subscribed ids are posted, flattened across levels: weather off, storms on, news
        // off gives ["storms"].
        PwAlertsSubscriptions.saveSubscriptions(context, tree());

        assertEquals("[\"storms\"]",
                server.subscriptions.get(TestServer.deviceId()).get("subscriptions").toString());
        assertEquals(PwAlertsRegister.deviceGCMToken(context),
                server.subscriptions.get(TestServer.deviceId()).get("deviceToken").getAsString());
        // Read back from the store after the successful post, storms is now subscribed.
        List<PwSubscription> groups = PwAlertsSubscriptions.getSubscriptionGroups(context);
        assertTrue(groups.get(0).getChildren().get(0).isSubscribed());
    }

    @Test
    public void withoutATokenNothingIsSent() throws Exception {
        // No registration, so there is no device token: saveSubscriptions returns without throwing
        // and posts nothing.
        PwCoreModule.getInstance().initialize(context, TestServer.newApplicationId(), "key");

        PwAlertsSubscriptions.saveSubscriptions(context, tree());

        assertNull(server.subscriptions.get(TestServer.deviceId()));
    }

    @Test
    public void aFailedPostLeavesTheLocalStoreAsItWas() throws Exception {
        TestServer.startRegistered(context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, the post fails with PwException before anything is
        // stored.
        shadowOf(cm).setActiveNetworkInfo(null);
        List<PwSubscription> groups = tree();

        try {
            PwAlertsSubscriptions.saveSubscriptions(context, groups);
            fail();
        } catch (PwException expected) {
        }

        // The local state overwrites the tree's flags. Storms was true in tree() but is absent
        // from the store, so it reads false, which shows nothing was stored.
        PwAlertsSubscriptions.setSubscriptionsLocalState(context, groups);
        assertFalse(groups.get(0).getChildren().get(0).isSubscribed());
    }

    @Test
    public void theLocalStoreKeepsStatesUntilCleared() {
        // No initialize is needed: the local store works without the core module.
        PwAlertsSubscriptions.saveActiveSubscriptions(context, tree());
        List<PwSubscription> groups = tree();
        // These flags are replaced from the store: weather goes back to false and storms to true.
        groups.get(0).setIsSubscribed(true);
        groups.get(0).getChildren().get(0).setIsSubscribed(false);

        PwAlertsSubscriptions.setSubscriptionsLocalState(context, groups);
        assertFalse(groups.get(0).isSubscribed());
        assertTrue(groups.get(0).getChildren().get(0).isSubscribed());

        // After clearing, storms is absent from the store again and reads false.
        PwAlertsSubscriptions.clearSubscriptionLocalStore(context);
        PwAlertsSubscriptions.setSubscriptionsLocalState(context, groups);
        assertFalse(groups.get(0).getChildren().get(0).isSubscribed());
    }
}
