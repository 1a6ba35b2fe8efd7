package app.api;

import java.util.List;

import model.country.AppEntry;
import providers.Provider;
import sa.f_2;
import sa.t_2;

public interface ProviderApi {

    @f_2("http://services.example/spservices/proveedores/search/findByPaisIdAndAppId")
    oa.b_2<List<Provider>> fetchProviders(
            @t_2("idPais") String countryId,
            @t_2("idAplicacion") String appId
    );

    @f_2("http://services.example/spservices/aplicaciones/search/findById")
    oa.b_2<AppEntry> fetchApplication(
            @t_2("idAplicacion") String appId
    );
}
