/*
 * Holds the application id and a device id kept for the install, and builds the JSON bodies of
 * analytics events from them. The device id is read from private shared preferences, or made as a
 * random UUID and stored on the first construction, so later sessions reuse it. The add methods
 * put more fields into a JSON object the caller already holds.
 */
package com.dorvofen.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.dorvofen.core.internal.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The data of this device and app that the analytics events carry.
 */
public final class SessionData {

    private static final String TAG = "SessionData";
    private static final String PREFS_SESSION = "com.dorvofen.core.session";
    private static final String PREFS_DEVICE_ID = "com.dorvofen.core.session.device_id";

    private final String mApplicationId;
    private final String mDeviceId;

    SessionData(Context context, String applicationId) {
        mApplicationId = applicationId;
        // The device id is made on the first start and kept for every later one.
        SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_SESSION);
        String deviceId = sp.getString(PREFS_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before this constructor returns.
            sp.edit().putString(PREFS_DEVICE_ID, deviceId).commit();
        }
        mDeviceId = deviceId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * @return The JSON string of an analytics event of this device and app, or null when the core
     *         was started without an application id.
     */
    public String getAllDataPayload(String type, String sessionId, String time, String action) {
        // Without an application id no event body is built, and callers get null instead.
        if (mApplicationId == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("action", action);
            json.put("sessionId", sessionId);
            json.put("time", time);
            json.put("applicationId", mApplicationId);
            json.put("deviceId", mDeviceId);
            json.put("deviceType", "android");
        } catch (JSONException e) {
            PwLog.e(TAG, "Error in getAllDataPayload", e);
        }
        return json.toString();
    }

    public void addAlertsPIDData(String version, JSONObject json, String pid) {
        try {
            // Both add methods set schemaVersion, so if both are applied to one object, the
            // version of the later call wins.
            json.put("schemaVersion", version);
            json.put("pid", pid);
        } catch (JSONException e) {
            PwLog.e(TAG, "Error in addAlertsPIDData", e);
        }
    }

    public void addLocationToData(String version, JSONObject json, Location location) {
        try {
            json.put("schemaVersion", version);
            // A null location throws NullPointerException here, which this catch does not handle.
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("accuracy", location.getAccuracy());
        } catch (JSONException e) {
            PwLog.e(TAG, "Error in addLocationToData", e);
        }
    }
}
