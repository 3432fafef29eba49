package com.dorvofen.alerts;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.dorvofen.alerts.models.PwSubscription;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.PwException;
import com.dorvofen.core.internal.ServerUtilities;

import java.util.List;

/**
 * Subscribe or unsubscribe a device to a subscription group.
 * <p/>
 * Specific implementation gets subscription groups for a market and then adds
 * or receives subscriptions tied to a device as a unique ID.
 */
public final class PwAlertsSubscriptions {
    private static final String CLASSTAG = PwAlertsSubscriptions.class.getSimpleName();

    /** SharedPrefs name key. */
    private static final String SHARED_PREFS_SUBSCRIPTION_NAME = "PwAlertsSubscriptionsSharedPrefs";
    /** SharedPrefs id prefix key. */
    private static final String SHARED_PREFS_SUBSCRIPTION_PREFIX = SHARED_PREFS_SUBSCRIPTION_NAME + ".";

    /**
     * Get the subscription groups for an application.
     * <p/>
     * The locally stored subscription state is applied to the returned groups.
     *
     * @param context The application context.
     * @return The list of subscription groups.
     * @throws PwException If the subscription groups could not be fetched.
     */
    public static List<PwSubscription> getSubscriptionGroups(Context context) throws PwException {
        PwLog.d(CLASSTAG, "@getSubscriptionGroups");
        try {
            // The GET carries an empty body and goes to S3_URL, not BASE_URL.
            AlertsService alertsService = ServerUtilities.getRestService(context, "", Config.S3_URL, "GET", AlertsService.class);
            SubscriptionsGetModel subscriptionsGetModel = alertsService.getSubscriptionGroups(PwAlertsModule.getInstance().getCoreSession().getApplicationId());
            PwLog.d(CLASSTAG, " @got subscription groups: " + subscriptionsGetModel.subscriptionGroups.size());

            // Stored local state overwrites whatever subscribed flags the server returned. Groups
            // with no stored entry become false.
            setSubscriptionsLocalState(context, subscriptionsGetModel.subscriptionGroups);
            return subscriptionsGetModel.subscriptionGroups;

        } catch (Exception e) {
            // Any failure, including a response with no groups, is rethrown as PwException.
            throw new PwException(e);
        }
    }

    /**
     * Save a set of subscriptions for a device.
     * <p/>
     * Posts the subscribed entries of the given list to the Dorvofen service and, on success,
     * stores their state locally. Nothing is sent if the device has no GCM token yet.
     * {@link #getSubscriptionGroups(Context)}
     *
     * @param context The application context.
     * @param subscriptions The list of subscriptions to update or add to.
     * @throws PwException If the subscriptions could not be posted.
     */
    public static void saveSubscriptions(Context context, List<PwSubscription> subscriptions) throws PwException {
        PwLog.d(CLASSTAG, "@saveSubscriptions");
        if (subscriptions == null) {
            PwLog.w(CLASSTAG, "Cannot save. Subscription list is null");
            return;
        }

        String gcmToken = PwAlertsRegister.deviceGCMToken(context);

        // A null or empty token returns quietly without throwing, so the caller cannot tell
        // nothing was sent.
        if (TextUtils.isEmpty(gcmToken)) {
            PwLog.w(CLASSTAG, "Cannot save subscriptions, the app isn't registered with GCM yet");
            return;
        }

        String sessionId = PwAlertsModule.getInstance().getCoreSession().getSessionId(context);
        String ACTION_SAVE = "save";

        // Only subscribed entries reach the service, because SubscriptionsPostModel keeps only
        // their ids. This post uses schema version 1.2, while the registration body uses 1.0.
        SubscriptionsPostModel subscriptionsPostModel = new SubscriptionsPostModel(
                PwAlertsModule.getInstance().getCoreSession().getApplicationId(),
                subscriptions,
                sessionId,
                "1.2",
                PwAlertsModule.getInstance().getCoreSession().getSessionData().getDeviceId(),
                gcmToken,
                ACTION_SAVE
        );

        try {
            AlertsService alertsService = ServerUtilities.getRestService(context, subscriptionsPostModel, Config.BASE_URL, "POST", AlertsService.class);
            alertsService.postSubscriptions(subscriptionsPostModel);

            // The local store changes only after the post returns without throwing. A failed post
            // leaves it as it was.
            saveActiveSubscriptions(context, subscriptions);
        } catch (Exception e) {
            throw new PwException(e);
        }
    }

    /**
     * Set local store of subscriptions.
     * <p/>
     * Take a list of subscription and sets all the Subscriptions true or false based on our
     * locally structured state for them.
     *
     * @param context The application context.
     */
    public static void setSubscriptionsLocalState(Context context, List<PwSubscription> subscriptions) {
        PwLog.d(CLASSTAG, "@setSubscriptionLocalState");
        // A null list throws here. Unlike saveSubscriptions, there is no null check.
        for (PwSubscription s : subscriptions) {
            setSubscriptionLocalState(context, s);
        }
    }

    /**
     * Set local store of subscriptions.
     * <p/>
     * Take a subscription and sets it's state true or false based on our locally structured
     * state and recursively loops through all it's kids and does the same action.
     *
     * @param context The application context.
     */
    public static void setSubscriptionLocalState(Context context, PwSubscription subscription) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_SUBSCRIPTION_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false, so subscriptions never saved show as unsubscribed.
        subscription.setIsSubscribed(sp.getBoolean(getSharedPrefsSubscriptionId(subscription), false));

        PwLog.d(CLASSTAG, "@Setting segment state from local store: " + getSharedPrefsSubscriptionId(subscription) + " - " + subscription.isSubscribed());

        List<PwSubscription> children = subscription.getChildren();
        if (children != null && !children.isEmpty()) {
            for (PwSubscription c : children) {
                setSubscriptionLocalState(context, c);
            }
        }
    }

    /**
     * Save a local store of subscriptions.
     * <p/>
     * Takes a list of subscriptions and save out the local store state for all of them.
     *
     * @param context The application context.
     */
    public static void saveActiveSubscriptions(Context context, List<PwSubscription> subscriptions) {
        PwLog.d(CLASSTAG, "@saveActiveSubscriptions");
        for (PwSubscription s : subscriptions) {
            saveSubscription(context, s);
        }
    }

    /**
     * Save a local store of subscriptions.
     * <p/>
     * Takes a subscription and save out it's local store state and recursively loops through
     * all it's kids and does the same action.
     *
     * @param context The application context.
     */
    private static void saveSubscription(Context context, PwSubscription subscription) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_SUBSCRIPTION_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        // Unsubscribed entries are stored as explicit false rather than removed. Each node commits
        // separately, so a tree of n nodes means n writes.
        editor.putBoolean(getSharedPrefsSubscriptionId(subscription), subscription.isSubscribed());
        editor.commit();

        PwLog.d(CLASSTAG, "@SaveSubscription.Saving segment: " + getSharedPrefsSubscriptionId(subscription) + " = " + sp.getBoolean(getSharedPrefsSubscriptionId(subscription), false) + " and should be " + subscription.isSubscribed());
        List<PwSubscription> children = subscription.getChildren();
        if (children != null && !children.isEmpty()) {
            for (PwSubscription c : children) {
                saveSubscription(context, c);
            }
        }
    }

    /**
     * Wipe the local data store completely.
     *
     * @param context The application context.
     */
    public static void clearSubscriptionLocalStore(Context context) {
        PwLog.d(CLASSTAG, "@clearSubscriptionLocalStore");
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_SUBSCRIPTION_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        // Clears only the SHARED_PREFS_SUBSCRIPTION_NAME file. Registration preferences are
        // untouched.
        editor.clear();
        editor.commit();
    }

    /** Get shared prefs id. */
    private static String getSharedPrefsSubscriptionId(PwSubscription subscription) {
        // For id "42" the key is "PwAlertsSubscriptionsSharedPrefs.42". Keys are flat, so ids must
        // be unique across the whole tree.
        return SHARED_PREFS_SUBSCRIPTION_PREFIX + subscription.getId();
    }
}
