package com.dorvofen.core.internal;

/**
 * An analytics event: the JSON body to post to a URL, and the session it belongs to.
 */
public final class Event {

    private final String mUrl;
    private final String mBody;
    private final String mSessionId;

    public Event(String url, String body, String sessionId) {
        mUrl = url;
        mBody = body;
        mSessionId = sessionId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getBody() {
        return mBody;
    }

    public String getSessionId() {
        return mSessionId;
    }
}
