package com.dorvofen.alerts;

import com.dorvofen.alerts.models.PwSubscription;

import java.util.List;

/**
 * Subscription groups of an application, as the file store gives them.
 */
class SubscriptionsGetModel {

    List<PwSubscription> subscriptionGroups;
}
