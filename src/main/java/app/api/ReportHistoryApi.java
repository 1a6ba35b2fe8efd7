package app.api;

import com.google.gson.JsonObject;

import J8.e_2;
import sa.f_2;
import sa.t_2;

public interface ReportHistoryApi {

    @f_2("rest/search/reportehistorico?Origenes=&OrdenarFecha=ASC&page=1&start=0&limit=20&sort=[{\"property\":\"rec_tfechahora\",\"direction\":\"DESC\"}]")
    e_2<JsonObject> fetchReportHistory(
            @t_2("cuentas") int accountId,
            @t_2("onlyRec_iid") String onlyRecIid,
            @t_2("_dc") long timestamp
    );
}
