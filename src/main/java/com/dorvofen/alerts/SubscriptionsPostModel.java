/*
 * Builds the request body for posting subscriptions: the constructor copies the session and device
 * fields, fixes deviceType and isOptIn, and walks the subscription tree depth-first. Only the ids
 * of subscribed entries are kept, in one flat list.
 */
package com.dorvofen.alerts;

import com.dorvofen.alerts.models.PwSubscription;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscriptions post.
 */
public class SubscriptionsPostModel {

    private String applicationId;
    /**
     * Flat list of subscribed ids, with each parent ahead of its children.
     */
    private List<String> subscriptions;
    private String sessionId;
    /** Message schema version. */
    private String schemaVersion;
    private String deviceId;
    private String deviceToken;
    private String deviceType;
    private boolean isOptIn;
    private String action;


    /**
     * Build out a subscription model.  Recursively.
     * Inserts data model in the proper json format
     * to send to the webservice for the subscription page!
     */
    SubscriptionsPostModel(String applicationId, List<PwSubscription> subscriptions,
                           String sessionId, String schemaVersion, String deviceId,
                           String deviceToken, String action) {

        this.applicationId = applicationId;
        this.sessionId = sessionId;
        this.schemaVersion = schemaVersion;
        this.deviceId = deviceId;
        this.deviceToken = deviceToken;
        this.subscriptions = new ArrayList<>();

        // A null list leaves this list empty instead of failing.
        if (subscriptions != null) {
            for (PwSubscription subscription : subscriptions) {
                addSubscription(subscription);
            }
        }

        this.deviceType = "android";
        // Always true here, whatever the subscription states are.
        this.isOptIn = true;
        this.action = action;
    }

    /** Add subscription. */
    private void addSubscription(PwSubscription subscription) {
        // An unsubscribed parent is skipped but its children are still visited; for example,
        // parent A off with child B on gives ["B"].
        if (subscription.isSubscribed()) {
            this.subscriptions.add(subscription.getId());
        }

        List<PwSubscription> children = subscription.getChildren();
        if (children != null && !children.isEmpty()) {
            for (PwSubscription child : children) {
                addSubscription(child);
            }
        }
    }
}
