package app.api;

import sa.a_2;
import sa.b_2;
import sa.f_2;
import sa.o_2;
import sa.p;
import sa.s_2;
import sa.t_2;

import J8.e_2;
import geofence.GeofenceCircleRequest;

public interface GeoFenceApi {

    @o_2("Rest/GeoFense/")
    e_2<String> createGeoFence(
            @t_2("_dc") long timestamp,
            @a_2 GeofenceCircleRequest body
    );

    @f_2("rest/search/TGGeoFenseByDealer")
    e_2<String> searchGeoFenceByDealer(
            @t_2("limit") long limit,
            @t_2("filter") String filter,
            @t_2("_dc") String timestamp
    );

    @p("Rest/GeoFense/{id}")
    e_2<String> updateGeoFence(
            @s_2("id") String id,
            @t_2("_dc") long timestamp,
            @a_2 GeofenceCircleRequest body
    );

    @b_2("Rest/GeoFense/{id}")
    e_2<String> deleteGeoFence(
            @s_2("id") String id,
            @t_2("_dc") long timestamp
    );
}
