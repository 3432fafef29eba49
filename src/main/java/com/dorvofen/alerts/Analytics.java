package com.dorvofen.alerts;

import android.content.Context;
import android.location.Location;

import com.dorvofen.core.AnalyticsUtils;
import com.dorvofen.core.PwCoreModule;
import com.dorvofen.core.SessionData;
import com.dorvofen.core.internal.Event;
import com.dorvofen.core.internal.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper to handle sending analytics for Alerts
 */
class Analytics {

	private static final String TAG = "Analytics";	
	
	// Static values for providing to PwAnalytics
	private static final String ALERTS_ANALYTICS_TYPE = "MAAS_ALERTS";		
	public static final String ALERTS_ANALYTICS_ACTION = "ALERT_ACKNOWLEDGED_BY_USER";
	/**
	 * Events are posted to the core analytics base URL with "/events" appended.
	 */
	private static final String ANALYTICS_URL = com.dorvofen.core.Config.BASE_ANALYTICS_URL+"/events";
	
	
	/**
	 * Send analytics event for alert acknowledgement. 
	 * @param context Application context
	 * @param location Location coordinate to accompany analytics. Can be null.
	 * @param pid Push or Payload id of this specific alert
	 */
	public static void sendAnalytics(Context context, Location location, String pid) {
		
		// Get session information
        SessionData sessionData = PwAlertsModule.getInstance().getCoreSession().getSessionData();
        String sessionId = PwCoreModule.getInstance().getCoreSession().getSessionId(context);
        
        // Build the analytics body
        JSONObject bodyJson = Analytics.getAnalyticsBody(context, location);

        // Without session data there is nothing to send
        if (bodyJson == null) {
            return;
        }

        // Add the PID data to body
        sessionData.addAlertsPIDData("1.2", bodyJson, pid);

        // Send the analytics
        String body = bodyJson.toString();

        Event event = new Event(ANALYTICS_URL, body, sessionId);

        // Use helper to add event to be dispatched to server
        AnalyticsUtils.addEvent(context, event);
	}
	
	/**
	 * Gets the json body of data to be sent when notifying server of analytics event
	 * @param context   Used for getting session data
	 * @param location   Location to add to the data. Can be null.
	 * @return The json body, or null if there is no session data or it could not be parsed
	 */
	public static JSONObject getAnalyticsBody(Context context, Location location) {
        
		try {
			SessionData sessionData = PwAlertsModule.getInstance().getCoreSession().getSessionData();
	        // The payload is built with a fixed type and action, so every body from this helper
	        // describes an alert acknowledgement.
	        String jsonDataStr = sessionData.getAllDataPayload(ALERTS_ANALYTICS_TYPE, 
	        		PwAlertsModule.getInstance().getCoreSession().getSessionId(context), 
	        		Utils.getCurrentTimeFormatted(), 
	        		ALERTS_ANALYTICS_ACTION);
        
	        // if there is no sessionData, don't proceed
	        if(jsonDataStr == null) {
	            return null;
	        }
        
	        // A payload string that is not valid JSON raises JSONException, which becomes a null
	        // return, the same as having no session data.
	        JSONObject jsonBody = new JSONObject(jsonDataStr);
        
	        // Location is optional. Without it the body carries only the session payload.
	        if(location != null) {
	            // fill geofence data with location object
	            sessionData.addLocationToData("1.2", jsonBody, location);
	        }
        
	        return jsonBody;
	        
		} catch (JSONException e) {
            return null;
        }
	}
}
