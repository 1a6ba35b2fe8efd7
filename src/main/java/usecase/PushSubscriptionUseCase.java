/*
 * Declares its own Retrofit interface and creates it on the secondary client each time the request
 * is built. It posts the token as the PushToken property of a JSON body.
 */
package usecase;

import com.google.gson.JsonObject;

import app.api.ApiClientFactory;
import base.BaseRequest;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Subscribes this device's push token to the server's pushes, through the user-token client.
 */
public class PushSubscriptionUseCase extends BaseRequest<Object> {

    interface Service {
        @POST("rest/p_push_subscription/")
        Observable<Object> subscribe(@Body JsonObject body, @Query("_dc") long timestamp);
    }

    private String pushToken;

    public PushSubscriptionUseCase(Scheduler executorThread, Scheduler uiThread) {
        super(executorThread, uiThread);
    }

    @Override
    protected Observable<Object> buildRequest() {
        JsonObject body = new JsonObject();
        // A null token is added as a JSON null, because addProperty accepts null values.
        body.addProperty("PushToken", pushToken);
        return ApiClientFactory.getSecondaryClient().create(Service.class)
                .subscribe(body, System.currentTimeMillis());
    }

    public void setParams(String pushToken) {
        this.pushToken = pushToken;
    }
}
