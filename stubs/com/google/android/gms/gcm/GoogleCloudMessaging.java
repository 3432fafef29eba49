/*
 * Stand-in for Google Play services' GoogleCloudMessaging, which can't be had here. It holds only
 * the members that the alerts SDK calls. A registration gives a new token for the sender; there is
 * no push service behind it, so unregistering has nothing to tell.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /**
     * @return A registration token for the first sender id.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0] == null) {
            throw new IOException("MISSING_SENDER");
        }
        return senderIds[0] + ":" + UUID.randomUUID();
    }

    public void unregister() throws IOException {
    }

    /**
     * @return The intent's message_type extra, a plain message when it has none.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
