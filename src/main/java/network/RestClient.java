/*
 * Lazily builds one Retrofit Service from the secondary client and hands the same instance to
 * every caller until reset clears it. Both methods are synchronized on the class, so a reset can't
 * interleave with a build.
 */
package network;

import app.api.ApiClientFactory;
import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** Device updates on the monitoring server, through the user-token client. */
public final class RestClient {
    private static Service service;

    public interface Service {
        /** Tells the server this device's group and account, given as a filter. */
        @GET("rest/search/smartpaniccuenta")
        Observable<Object> updateProperties(@Query("filter") String filter, @Query("_dc") long timestamp);
    }

    private RestClient() {
    }

    public static synchronized Service getService() {
        if (service == null) {
            // Built on first use, so it takes whatever address the secondary client holds at that
            // moment.
            service = ApiClientFactory.getSecondaryClient().create(Service.class);
        }
        return service;
    }

    /** After a server change the next getService builds on the new address. */
    public static synchronized void reset() {
        service = null;
    }
}
