package com.dorvofen.alerts;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

/**
 * Simple wrapper for Google Cloud Messaging Registration to facilitate
 * testing.
 *
 */
class GCMRegister {

	private boolean mIsRegisteredMock = false;
	
	/**
	 * Sets up mock GCM registration for unit testing.
	 */
	public GCMRegister() {
		// Read once here, so changing test mode later does not affect an existing instance.
		mIsRegisteredMock = AlertsFactory.getInstance().isTestEnabled();
	}

	/**
	 * Registers for GCM push messages.
	 * @param ctx Application context.
	 * @param senderId Google Project Id for GCM. 
	 */
	public void register(Context ctx, String senderId) {
		// In test mode no GCM call is made.
		if(!mIsRegisteredMock) {
		 GCMRegistrar.register(ctx, new String[] { senderId });
		}
	}

	/**
	 * Unregisters for GCM push messages.
	 */
	public void unregister(Context ctx) {
		if(!mIsRegisteredMock) {
		  GCMRegistrar.unregister(ctx);
		}
	}

	/**
	 * Determines if we're registered for GCM push messages.
	 * @param ctx Application context.
	 * @return True if GCM is registered or False if not registered.
	 */
	public boolean isRegister(Context ctx) {
		boolean retval = false;
		
		if(!mIsRegisteredMock) {
		   retval = GCMRegistrar.isRegistered(ctx);
		} else {
			// Only reached when the mock flag is true, so test mode always reports registered.
			retval = mIsRegisteredMock;
		}
		
		return retval;
	}
}
