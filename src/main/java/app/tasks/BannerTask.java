/*
 * Supplies the banner list request to the base request class, which is built with an executor
 * scheduler and a UI scheduler. buildRequest creates the banners API client through
 * RequestFactories on its first call and reuses that client on later calls.
 */
package app.tasks;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import banners.BannerResponse;

import app.api.BannersApi;
import app.api.RequestFactories;

import java.util.List;

public final class BannerTask extends base.BaseRequest<List<BannerResponse>> {
    private BannersApi bannersApi;

    public BannerTask(Scheduler executorThread, Scheduler uiThread) {
        super(executorThread, uiThread);
    }

    @Override
    protected Observable<List<BannerResponse>> buildRequest() {
        if (this.bannersApi == null) {
            this.bannersApi = RequestFactories.createBannersApi();
        }
        BannersApi api = this.bannersApi;
        Observable<List<BannerResponse>> call = api.fetchBanners();
        return call;
    }
}
