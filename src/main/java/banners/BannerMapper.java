/*
 * Copies the URL and image across unchanged; a null banner throws NullPointerException.
 */
package banners;

import com.renvatro.android.smartpanicsNG.domain.RenvatroAdBanner;

/**
 * Turns a banner of the server's list into the banner the home screen shows.
 */
public final class BannerMapper {
    private BannerMapper() {
    }

    public static RenvatroAdBanner toDomain(BannerResponse banner) {
        return new RenvatroAdBanner(banner.getUrl(), banner.getImage());
    }
}
