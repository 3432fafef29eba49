/*
 * Wraps GCMRegistrar's register, unregister and isRegistered calls so tests can stub them. After
 * enableTest, register and unregister do nothing and isRegister returns the mocked flag.
 */
package com.dorvofen.alerts.internal;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

public class GCMRegister {

    private boolean mDisableTest = true;
    private boolean mIsRegisteredMock = false;

    public GCMRegister() {
    }

    // Register
    public void register(Context ctx, String senderId) {
        if (mDisableTest) {
            GCMRegistrar.register(ctx, new String[] {senderId});
        }
    }

    // Unregister
    public void unregister(Context ctx) {
        if (mDisableTest) {
            GCMRegistrar.unregister(ctx);
        }
    }

    // Is register
    public boolean isRegister(Context ctx) {
        if (mDisableTest) {
            return GCMRegistrar.isRegistered(ctx);
        } else {
            return mIsRegisteredMock;
        }
    }

    /**
     * Nothing switches this instance back to the real calls.
     */
    public void enableTest(boolean mockIsRegistered) {
        mDisableTest = false;
        mIsRegisteredMock = mockIsRegistered;
    }
}
