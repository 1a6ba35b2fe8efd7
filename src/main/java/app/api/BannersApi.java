/*
 * Retrofit endpoint for the banner configuration list, emitted through an Observable. The leading
 * slash resolves the path against the host root.
 */
package app.api;

import java.util.List;

import io.reactivex.Observable;
import banners.BannerResponse;
import retrofit2.http.GET;

public interface BannersApi {

    @GET("/Gallery/WeSafe/Banners/config.json")
    Observable<List<BannerResponse>> fetchBanners();
}
