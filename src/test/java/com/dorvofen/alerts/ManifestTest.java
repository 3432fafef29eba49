/*
 * Checks PwAlertsModule.validateManifestAlertsSetup against the test app under Robolectric. With
 * both alert permissions granted it returns normally; without them it throws
 * IllegalStateException, and the message names every missing permission, not just the first.
 */
package com.dorvofen.alerts;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void passesOnceTheManifestPermissionsAreGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // The second test shows that without these grants the check fails.
        shadowOf(app).grantPermissions("com.dorvofen.alerts.permission.C2D_MESSAGE",
                "com.google.android.c2dm.permission.RECEIVE");

        PwAlertsModule.validateManifestAlertsSetup(app);
    }

    @Test
    public void listsEveryProblemWhenPermissionsAreNotHeld() {
        try {
            PwAlertsModule.validateManifestAlertsSetup(RuntimeEnvironment.getApplication());
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("does not use permission com.dorvofen.alerts.permission.C2D_MESSAGE"));
            assertTrue(e.getMessage().contains("does not use permission com.google.android.c2dm.permission.RECEIVE"));
        }
    }
}
