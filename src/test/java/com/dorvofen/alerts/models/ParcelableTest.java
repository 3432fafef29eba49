/*
 * Robolectric tests of parcel round trips for PwAlertExtras and PwSubscription. roundTrip writes
 * an object and rewinds the parcel, and CREATOR reads it back for comparison. The subscription
 * helper is also used by SubscriptionsTest.
 */
package com.dorvofen.alerts.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ParcelableTest {

    private static Parcel roundTrip(android.os.Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        // Rewinding is needed; without it, reading would start after the written data.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void alertExtrasComeBackEqual() {
        Bundle bundle = new Bundle();
        bundle.putString(PwAlertExtras.DATA_ALERT, "Storm warning");
        bundle.putString(PwAlertExtras.DATA_PID, "p1");
        bundle.putString(PwAlertExtras.DATA_PUSH_TYPE, "2");
        // A key outside the DATA_ constants, to show the raw bundle survives whole.
        bundle.putString("data.other", "kept");
        PwAlertExtras extras = new PwAlertExtras(bundle);

        PwAlertExtras back = PwAlertExtras.CREATOR.createFromParcel(roundTrip(extras));

        assertEquals(extras, back);
        // The push type is kept as the string "2" and read back as the int 2.
        assertEquals(2, back.getDataPushType());
        assertEquals("kept", back.getRawBundle().getString("data.other"));
    }

    @Test
    public void aPayloadWithoutAPushTypeLeavesTheAlertAsItWas() {
        Bundle bundle = new Bundle();
        bundle.putString(PwAlertExtras.DATA_ALERT, "Storm warning");
        bundle.putString(PwAlertExtras.DATA_PUSH_TYPE, "2");
        PwAlertExtras extras = new PwAlertExtras(bundle);
        Bundle noPushType = new Bundle();
        noPushType.putString(PwAlertExtras.DATA_ALERT, "Flood warning");

        try {
            // A bundle without a push type throws NumberFormatException. The extras keep every
            // earlier value, so the message is still "Storm warning" and a round trip still
            // matches.
            extras.parseExtra(noPushType);
            fail();
        } catch (NumberFormatException expected) {
        }

        assertEquals("Storm warning", extras.getAlertMessage());
        assertEquals(extras, PwAlertExtras.CREATOR.createFromParcel(roundTrip(extras)));
    }

    @Test
    public void subscriptionTreeComesBackWhole() {
        PwSubscription child = subscription("2", true);
        PwSubscription root = subscription("1", false);
        root.setChildren(new ArrayList<>(Arrays.asList(child)));

        PwSubscription back = PwSubscription.CREATOR.createFromParcel(roundTrip(root));

        // Root and child are compared by their toString output.
        assertEquals(root.toString(), back.toString());
        assertEquals(child.toString(), back.getChildren().get(0).toString());
        // The child never had children set, yet it comes back with an empty list.
        assertEquals(0, back.getChildren().get(0).getChildren().size());
    }

    /**
     * Builds a group named "group " plus the id, for example "group 2" for id "2".
     */
    public static PwSubscription subscription(String id, boolean subscribed) {
        PwSubscription s = new PwSubscription();
        s.setId(id);
        s.setName("group " + id);
        s.setIsSubscribed(subscribed);
        return s;
    }
}
