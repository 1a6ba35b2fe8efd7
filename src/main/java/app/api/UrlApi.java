/*
 * GETs any URL and returns the full Response, so callers can read the status and headers and must
 * close the raw body themselves.
 */
package app.api;

import okhttp3.ResponseBody;

import retrofit2.Response;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface UrlApi {

    @GET
    Observable<Response<ResponseBody>> fetchByUrl(@Url String url);
}
