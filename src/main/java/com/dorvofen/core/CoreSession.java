package com.dorvofen.core;

import android.content.Context;

import java.util.UUID;

/**
 * The session that a start of the core creates: the app's keys, a new session id and the data of
 * this device.
 */
public final class CoreSession {

    private final String mApplicationId;
    private final String mAccessKey;
    private final String mSessionId;
    private final SessionData mSessionData;

    CoreSession(Context context, String applicationId, String accessKey) {
        mApplicationId = applicationId;
        mAccessKey = accessKey;
        mSessionId = UUID.randomUUID().toString();
        mSessionData = new SessionData(context, applicationId);
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public String getAccessKey() {
        return mAccessKey;
    }

    /**
     * @return The id of this session, the same for every context of the app.
     */
    public String getSessionId(Context context) {
        return mSessionId;
    }

    public SessionData getSessionData() {
        return mSessionData;
    }
}
