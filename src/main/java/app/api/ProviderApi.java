/*
 * Looks up the providers for a country and application, and one application's details. Both paths
 * are absolute URLs, so Retrofit ignores the client's base URL; through createTestClient,
 * responses from these URLs are also sent to AlertSender.
 */
package app.api;

import java.util.List;

import model.country.AppEntry;
import model.Provider;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ProviderApi {

    @GET("http://services.example/spservices/proveedores/search/findByPaisIdAndAppId")
    retrofit2.Call<List<Provider>> fetchProviders(
            @Query("idPais") String countryId,
            @Query("idAplicacion") String appId
    );

    @GET("http://services.example/spservices/aplicaciones/search/findById")
    retrofit2.Call<AppEntry> fetchApplication(
            @Query("idAplicacion") String appId
    );
}
