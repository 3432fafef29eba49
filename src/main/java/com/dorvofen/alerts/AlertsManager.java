/*
 * Builds the alerts service's endpoint URLs and JSON request bodies from the configured base and
 * S3 URLs plus the access key, session id and device id taken from the core session. It also keeps
 * the downloaded GCM settings JSON in a private shared-preferences file, and getSenderId parses
 * the sender id back out of that stored text, so a settings document must be saved before a sender
 * id can be read. Static helpers keep a JSON array of alert pids in the same preferences file.
 */
package com.dorvofen.alerts;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMRegistrar;
import com.dorvofen.alerts.internal.Common;
import com.dorvofen.core.internal.ServerUtilities;
import com.dorvofen.core.internal.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AlertsManager {
	private static final String PREFS_ALERTMANAGER = 
		"com.dorvofen.alerts.AlertsManager";
	private static final String PREFS_ALERTMANAGER_PUSH_CONFIG_FILE = 
		"com.dorvofen.alerts.AlertsManager.pushconfigfile";
	private static final String JSON_KEY_ALERTS = "alerts";
	private static final String JSON_KEY_SENDERID = "senderId";
	
	public static final String DEVICE_TYPE = "android";
	public static final String SCHEMA_VERSION = "1.0";
	public static final String KEY_SCHEMA = "schemaVersion";
	public static final String KEY_APPLICATION_ID = "applicationId";
	public static final String KEY_SESSION_ID = "sessionId";
	public static final String KEY_DEVICE_TOKEN = "deviceToken";
	public static final String KEY_DEVICE_ID = "deviceId";
	public static final String KEY_DEVICE_TYPE = "deviceType";
	public static final String KEY_IS_SAND_BOX = "isSandBox";
	public static final String KEY_IS_OPT_IN = "isOptIn";
	public static final String KEY_SUBSCRIPTIONS = "subscriptions";

	/**
	 * Used for the preferences file and the session id lookup.
	 */
	private Context mContext;
	
	public AlertsManager(Context context) {
		mContext = context;
	}
	
	/**
	 * With S3 URL "S", access key "K" and pid "42" this gives "S/K/events/42.json". A null S3 URL
	 * is returned as null.
	 */
	public String getAlertsExtraDataUrl(String pid) {
		String extraDataUrl = getS3Url();
		if (extraDataUrl != null) {
			extraDataUrl += "/" + getAccessKey() + "/events/" + pid + ".json";
		}
		return extraDataUrl;		
	}
	
	/**
	 * Returns null when the GET yields no body or the body is not a JSON object. An IOException
	 * from the request reaches the caller.
	 */
	public JSONObject getAlertsExtras(String url) throws IOException {
		
		String result = ServerUtilities.get(url);
		if (result == null) {
			return null;			
		}
		try {
			return new JSONObject(result);
		} catch (JSONException ex) {
			
		}
		return null;
	}
	
	public String getAlertsBaseUrl() {
		return Config.BASE_URL;
	}
	
	public String getAnalyticsBaseUrl() {
		return com.dorvofen.core.Config.BASE_ANALYTICS_URL;
	}
	
	public String getS3Url() {
		return Config.S3_URL;
	}
	
	/**
	 * Gives the same S3 path form as the other config URLs,
	 * "S3/accessKey/config/gcmsettings.json".
	 */
	public String getGCMSettingsUrl() {
		String s3Url = getS3Url();
		String appId = getAccessKey();
		String endpoint = "config/gcmsettings.json";
		return s3Url + "/" + appId + "/" + endpoint;
	}
	
	public String getRegistrationUrl() {
		String url = getAlertsBaseUrl();
		if (url != null) {
			url += "/registrations";	
		}
		return url;
	}
	
	/**
	 * Keys are written in a fixed order. If a put throws, the partly filled object is still
	 * serialized.
	 */
	public String getRegistrationBody(String token, boolean optIn) {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_SCHEMA, SCHEMA_VERSION);
			json.put(KEY_APPLICATION_ID, getAccessKey());
			json.put(KEY_SESSION_ID, getSessionId());
			// A null token falls back to the registration id GCMRegistrar already holds for this
			// context.
			json.put(KEY_DEVICE_TOKEN, token != null ? token : GCMRegistrar.getRegistrationId(mContext));
			json.put(KEY_DEVICE_ID, getDeviceId());
			json.put(KEY_DEVICE_TYPE, DEVICE_TYPE);
			json.put(KEY_IS_OPT_IN, optIn);
		} catch (JSONException ex) {
		}
		return json.toString();		
	}
	
	public String getAnalyticsUrl() {
		return getAnalyticsBaseUrl() + "/events";
	}
	
	public String getSubscribedListUrl() {
		String url = getAlertsBaseUrl();
		if (url != null) {
			url += "/subscriptions";
		}		
		return url;
	}
	
	/**
	 * Unlike the registration body, this carries the subscriptions array and no device type or
	 * opt-in flag.
	 */
	public String getSubscribedListBody(JSONArray subscriptions) {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_SCHEMA, SCHEMA_VERSION);
			json.put(KEY_APPLICATION_ID, getAccessKey());
			json.put(KEY_SESSION_ID, getSessionId());
			json.put(KEY_SUBSCRIPTIONS, subscriptions);
			json.put(KEY_DEVICE_ID, getDeviceId());
		} catch (JSONException ex) {
		}
		return json.toString();			
	}
	
	public String getSubscriptionsGroupUrl() {
		String subscriptionUrl = getS3Url();
		if (subscriptionUrl != null) {
			subscriptionUrl += "/" + getAccessKey() + "/config/subscriptions.json";
		}
		return subscriptionUrl;
	}
	
	/**
	 * Returns null when nothing is stored, the text is not JSON, or it lacks alerts.senderId.
	 * Stored {"alerts":{"senderId":"123"}} gives "123".
	 */
	public String getSenderId() {
		String senderId = null;

		SharedPreferences sp = Utils.getSharedPreferences(mContext, PREFS_ALERTMANAGER);
		String jsonStr = sp.getString(PREFS_ALERTMANAGER_PUSH_CONFIG_FILE, null);
		if (jsonStr != null) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				JSONObject jsonAlerts = json.getJSONObject(JSON_KEY_ALERTS);
				senderId = jsonAlerts.getString(JSON_KEY_SENDERID);				
			} catch (JSONException ex) {
			}
		}
		return senderId;
	}
	
	public void saveToSharedPrefsGCMSettingJSON(String jsonStr) {
		if (jsonStr == null && mContext == null) {
			return;
		}
		SharedPreferences sp = Utils.getSharedPreferences(mContext, PREFS_ALERTMANAGER);
		SharedPreferences.Editor edit = sp.edit(); 
        edit.putString(PREFS_ALERTMANAGER_PUSH_CONFIG_FILE, jsonStr); 
        edit.commit();
	}
	
	/**
	 * Returns the raw stored text, or null if none was saved.
	 */
	public String retrieveSharedPrefsGCMSettingJSON() {
		SharedPreferences sp = Utils.getSharedPreferences(mContext, PREFS_ALERTMANAGER);
		return sp.getString(PREFS_ALERTMANAGER_PUSH_CONFIG_FILE, null);
	}
	
	/**
	 * These three lookups go through the PwAlertsModule singleton on every call, so they reflect
	 * the current core session.
	 */
	public String getDeviceId() {
		return PwAlertsModule.getInstance().getCoreSession().getSessionData().getDeviceId();
	}
	
	public String getAccessKey() {
		return PwAlertsModule.getInstance().getCoreSession().getAccessKey();
	}
	
	public String getSessionId() {
		return PwAlertsModule.getInstance().getCoreSession().getSessionId(mContext);
	}
	
	protected String getRegistrationGCMId(Context context) {
		return GCMRegistrar.getRegistrationId(context.getApplicationContext());
	}

	/**
	 * Read, append, write back. Duplicates are kept. If the stored text is not a JSON array, the
	 * error is printed and the old list is replaced by one holding only this pid.
	 */
	protected static void cachePid(Context context, String pid) {
		SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTMANAGER);
		SharedPreferences.Editor editor = sp.edit();
		String pids = sp.getString(Common.STORED_ALERT_PIDS, null);
		JSONArray pidArray = new JSONArray();
		if (pids != null) {
			try {
				pidArray = new JSONArray(pids);	
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		pidArray.put(pid);
		editor.putString(Common.STORED_ALERT_PIDS, pidArray.toString());
		editor.commit();
	}
	
	/**
	 * Returns an empty array when nothing is stored and null when the stored text is not a JSON
	 * array.
	 */
	protected static String[] getPidCache(Context context) {
		SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTMANAGER);
		String pids = sp.getString(Common.STORED_ALERT_PIDS, null);
		JSONArray pidArray = new JSONArray();
		if (pids != null) {
			try {
				pidArray = new JSONArray(pids);	
			} catch (JSONException ex) {
				return null;
			}
		}
		String pid = null;
		int size = pidArray.length();
		ArrayList<String> aList = new ArrayList<String>();
		// If reading an element fails, the pids collected so far are still returned.
		try {
			for (int i = 0; i < size; ++i) {
				pid = pidArray.getString(i);
				if (pid != null) {
					aList.add(pid);
				}
			}
		} catch (JSONException ex) {
			
		}
		String[] arr = aList.toArray(new String[aList.size()]);
		return arr;
	}
	
	/**
	 * Removes only the pid list and leaves the stored GCM settings in place.
	 */
	protected static void emptyPidCache(Context context) {
		SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTMANAGER);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(Common.STORED_ALERT_PIDS);
		editor.commit();
	}
}
