package app.api;

import com.google.gson.JsonObject;

import J8.e_2;
import sa.f_2;
import sa.t_2;

public interface ImageReportApi {

    @f_2("/rest/search/reportehistorico?Origenes=&OrdenarFecha=ASC&page=1&start=0&limit=20&sort=[{\"property\":\"rec_tfechahora\",\"direction\":\"DESC\"}]&filter=[{\"property\":\"rxt_cevento\",\"value\":\"SPEA\"}]")
    e_2<JsonObject> fetchReportHistory(
            @t_2("cuentas") int accountId,
            @t_2("_dc") long timestamp
    );

    @f_2("rest/search/p_rximgByFilter?start=0&limit=25")
    e_2<JsonObject> fetchImages(
            @t_2("filter") String filter,
            @t_2("_dc") long timestamp
    );
}
