package app.api;

import J8.e_2;
import sa.f_2;
import sa.t_2;

public interface VehicleSearchApi {

    @f_2("/Rest/search/vehicle")
    e_2<Object> searchVehicles(
            @t_2("filter") String filter,
            @t_2("_dc") long timestamp
    );
}
