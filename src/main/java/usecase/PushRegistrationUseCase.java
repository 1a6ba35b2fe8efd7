/*
 * Builds a one-element JSON filter array by joining strings around the stored token, and sends it
 * through RestClient with the current time.
 */
package usecase;

import base.BaseRequest;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import network.RestClient;

/**
 * Tells the server this device's push token, as a device property given as a filter (the same
 * form as the group and account update).
 */
public class PushRegistrationUseCase extends BaseRequest<Object> {

    private String pushToken;

    public PushRegistrationUseCase(Scheduler executorThread, Scheduler uiThread) {
        super(executorThread, uiThread);
    }

    @Override
    protected Observable<Object> buildRequest() {
        return RestClient.getService().updateProperties(
                "[{\"property\":\"PushToken\",\"value\":\"" + pushToken + "\"}]",
                System.currentTimeMillis());
    }

    /**
     * Must run before the request is built; until then the token is null and the text null goes
     * into the array.
     */
    public void setParams(String pushToken) {
        this.pushToken = pushToken;
    }
}
