/*
 * Checks that a GCMRegister made by AlertsFactory registers through GCMRegistrar's
 * shared-preferences entry, then clears it.
 */
package com.dorvofen.alerts.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMRegisterTest {

    @Test
    public void registersAndUnregistersThroughGCMRegistrar() {
        Context context = RuntimeEnvironment.getApplication();
        AlertsFactory.killInstance();
        GCMRegister register = AlertsFactory.getInstance().createGCMRegister(context);

        register.register(context, "sender-1");
        assertTrue(register.isRegister(context));
        // GCMRegistrar stores the sender id plus ":" and a UUID, so the id begins with "sender-1".
        assertTrue(GCMRegistrar.getRegistrationId(context).startsWith("sender-1"));

        // Unregister removes the preference, so the id reads "" and isRegister is false.
        register.unregister(context);
        assertFalse(register.isRegister(context));
    }
}
