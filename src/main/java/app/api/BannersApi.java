package app.api;

import java.util.List;

import J8.e_2;
import banners.BannerResponse;
import sa.f_2;

public interface BannersApi {

    @f_2("/Gallery/WeSafe/Banners/config.json")
    e_2<List<BannerResponse>> fetchBanners();
}
