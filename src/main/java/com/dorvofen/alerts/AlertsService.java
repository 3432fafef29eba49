package com.dorvofen.alerts;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * REST calls of the alerts service and its file store. The calls are synchronous.
 */
interface AlertsService {

    @GET("/{applicationId}/config/subscriptions.json")
    SubscriptionsGetModel getSubscriptionGroups(@Path("applicationId") String applicationId);

    @POST("/subscriptions")
    Response postSubscriptions(@Body SubscriptionsPostModel subscriptions);
}
