/*
 * Has no setters: Gson fills the fields by reflection, and a key missing from the JSON leaves its
 * field null.
 */
package banners;

/**
 * One banner of the server's banner list, read by Gson: the page it opens and its image.
 */
public class BannerResponse {

    private String url;
    private String image;

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }
}
