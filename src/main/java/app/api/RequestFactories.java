/*
 * Each method builds a new Retrofit proxy on the client ApiClientFactory returns at that moment;
 * nothing is cached here, so every call uses the current client.
 */
package app.api;

/**
 * Creates the Retrofit APIs on the clients of ApiClientFactory: the login and server data on the
 * primary client, the user's data on the secondary (user token) client, and the provider directory
 * on the directory client.
 */
public final class RequestFactories {
    private RequestFactories() {
    }

    public static ApiClient getApiClient() {
        return ApiClientFactory.getPrimaryClient().create(ApiClient.class);
    }

    /** Login on a server that isn't stored yet. */
    public static ApiClient createLoginApi(String server, String port) {
        // Uses a client made just for this address and port, not the stored primary one.
        return ApiClientFactory.createClientForUrl(server, port).create(ApiClient.class);
    }

    public static BannersApi createBannersApi() {
        return ApiClientFactory.getPrimaryClient().create(BannersApi.class);
    }

    public static UrlApi createUrlApi() {
        return ApiClientFactory.getPrimaryClient().create(UrlApi.class);
    }

    public static ProviderApi createProviderApi() {
        return ApiClientFactory.createTestClient().create(ProviderApi.class);
    }

    public static VehicleSearchApi createVehicleSearchApi() {
        return ApiClientFactory.getSecondaryClient().create(VehicleSearchApi.class);
    }

    public static GeoFenceApi getGeoFenceApi() {
        return ApiClientFactory.getSecondaryClient().create(GeoFenceApi.class);
    }

    public static GeoFenceAccountApi getGeoFenceAccountApi() {
        return ApiClientFactory.getSecondaryClient().create(GeoFenceAccountApi.class);
    }

    /** After a server change: the next API created uses the new address. */
    public static void resetFactories() {
        // Proxies made before the reset stay bound to the client they were created on, so callers
        // holding one must ask for a new one.
        ApiClientFactory.resetClients();
    }
}
