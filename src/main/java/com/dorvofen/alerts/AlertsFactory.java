package com.dorvofen.alerts;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Process-wide holder for alert state: test mode, registration outcome, a mock server response and
 * one GoogleCloudMessaging instance.
 */
final class AlertsFactory {

	private static AlertsFactory mInstance = null;
	private GoogleCloudMessaging mGoogleCloudMessaging;
	private boolean mEnableTest = false;
	private boolean mHasRegisteredAlerts = false;
	private String mJSONResponse;
	
	/**
	 * @return Creates or returns an existing instance to AlertsFactory
	 */
	public static AlertsFactory getInstance() {
		// Created lazily and reused until killInstance clears it. After that, the next call makes
		// a fresh instance with every flag back at its default.
		if(mInstance == null) {
			mInstance = new AlertsFactory();
		}
		return mInstance;
	}
	
	/**
	 * Returns the google cloud messaging object that is needed to access the Google Play services library,
	 * creating it on first use.
	 * @param context Provides context to GoogleCloudMessaging which is needed to access the Google Play services library
	 * @return Instance to GoogleCloudMessaging
	 */
	public GoogleCloudMessaging createGoogleCloudMessaging(Context context) {
		// Only the first context passed is used. Later calls return the cached object even when
		// given a different context.
		if(mGoogleCloudMessaging == null) {
			mGoogleCloudMessaging = GoogleCloudMessaging.getInstance(context);
		}
		return mGoogleCloudMessaging;
	}
		
	/**
	 * @return Returns true only when test mode has been enabled
	 */
	public boolean isTestEnabled() {
		return mEnableTest;
	}
	
	/**
	 * @return Returns true only when registration was succeded between this device and the server
	 */
	public boolean hasRegisteredAlerts() {
		return mHasRegisteredAlerts;
	}
	
	/**
	 * Sets the boolean that hold's whether or not registration succeded between the device and the server
	 * @param registeredAlerts
	 */
	public void setHasRegisteredAlerts(boolean registeredAlerts) {
		mHasRegisteredAlerts = registeredAlerts;
	}
	/**
	 * Sets the enable test boolean
	 * @param enableTest
	 */
	public void setEnableTest(boolean enableTest) {
		mEnableTest = enableTest;
	}

	/**
	 * Replaces the google cloud messaging object
	 * @param googleCloudMessaging
	 */
	public void setGoogleCloudMessaging(GoogleCloudMessaging googleCloudMessaging) {
		mGoogleCloudMessaging = googleCloudMessaging;
	}
	
	/**
	 * Sets the mock HttpResponse in JSONObject string format
	 * @param JSONResponse
	 */
	public void setMockHttpResponse(String JSONResponse) {
		mJSONResponse = JSONResponse;
	}
	
	/**
	 * @return Returns a mock HttpResponse in JSONObject string format
	 */
	public String getMockHttpResponse() {
		return mJSONResponse;
	}
	
	/**
	 * Kills the existing instance to AlertsFactory.
	 */
	public static void killInstance() {
		// Dropping the instance also drops the cached GoogleCloudMessaging, the test flag, the
		// registration flag and the mock response.
		mInstance = null;
	}
}
