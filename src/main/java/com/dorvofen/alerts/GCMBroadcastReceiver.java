package com.dorvofen.alerts;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dorvofen.core.PwLog;

/**
 * INTERNAL USE ONLY
 * 
 * Receives GCM broadcasts and, when they come from the MaaS Alerts sender, hands them
 * to the app's GCM intent service while keeping the device awake.
 * 
 * <p>The receiver should be protected in the manifest with the
 * "com.google.android.c2dm.permission.SEND" permission, so that only the GCM
 * service can send broadcasts to it.
 * </p>
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver{
	
	private static final String TAG = GCMBroadcastReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String senderID = PwAlertsRegister.getGCMSenderID(context);
		// Broadcasts whose "from" extra does not match the configured sender ID are not forwarded,
		// so messages from other GCM senders in the same app are left alone.
		if(isBroadcastFromMaaSAlert(intent,senderID)) {

		    PwLog.d(TAG, "Received broadcast from MaaSAlert, action: " + intent.getAction());
		
	        String intentServiceClassName = getGCMIntentServiceClassName(context);
	        // By default the service is resolved inside the app package, e.g.
	        // "com.example.app.GCMIntentService". That class must exist in the app for the start
	        // to succeed.
	        ComponentName comp = new ComponentName(context, intentServiceClassName);
	        // Start the service, keeping the device awake while it is launching.
	        startWakefulService(context, intent.setComponent(comp));
	        // The result code is set only for forwarded broadcasts.
	        setResultCode(Activity.RESULT_OK);
		} else {
	        PwLog.d(TAG, "Received broadcast NOT from MaaSAlert, action: " + 
	        		intent.getAction() + ", Ignored");
		}
	}
	
    /**
     * This is INTERNAL USE ONLY! It is for determining if the broadcast
     * received was sent by the MaaS Alerts sender.
     * 
     * @param intent
     * @param senderID
     * @return True if the intent's "from" extra matches the sender ID
     */
    protected boolean isBroadcastFromMaaSAlert(Intent intent, String senderID) {
    	
    	try {
			if(intent == null) {
				return false;
			}
			
			Bundle extra = intent.getExtras();
			if(extra == null) {
				return false;
			}
			
			// A missing "from" extra fails the equals check and yields false. A null senderID
			// throws here and the catch below turns that into false.
			if(!senderID.equals(extra.get("from"))) {
				return false;
			}
			
			return true;
    	} catch(Exception e) {
    		PwLog.e(TAG, "Error in isBroadcastFromMaaSAlert", e);
    		return false;
    	}
    }

    /**
     * Override this method if you want to customize GCMBroadcastReceiver
     * to support your own subclass of GCMIntentService
     * @param context: context
     * @return The name of the class that implements your subclass of GCMIntentService
     */
    protected String getGCMIntentServiceClassName(Context context) {
        return getDefaultIntentServiceClassName(context);
    }
    
    /**
     * Gets the default class name for the IntentService behind GCMBroadcastReceiver trying to handle any message
     * from Google Play Services
     * @param context The application context
     * @return The app package name followed by ".GCMIntentService"
     */
    static final String getDefaultIntentServiceClassName(Context context) {
    	return context.getPackageName() + ".GCMIntentService";
    }
}
