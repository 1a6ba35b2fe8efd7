package app.tasks;

import J8.e_2;
import J8.h_2;

import banner.BannerResponse;

import app.api.BannersApi;
import app.api.RequestFactories;

import java.util.List;

public final class BannerTask extends base.BaseRequest<List<BannerResponse>> {
    private BannersApi bannersApi;

    public BannerTask(h_2 executorThread, h_2 uiThread) {
        super(executorThread, uiThread);
    }

    @Override
    protected e_2<List<BannerResponse>> buildRequest() {
        // The API object is created on the first build and reused for every later request from
        // this task.
        if (this.bannersApi == null) {
            this.bannersApi = RequestFactories.createBannersApi();
        }
        BannersApi api = this.bannersApi;
        e_2<List<BannerResponse>> call = api.fetchBanners();
        return call;
    }
}
