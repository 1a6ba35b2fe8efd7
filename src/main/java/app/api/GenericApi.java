/*
 * Untyped endpoints where the caller supplies the full or relative URL on each call through @Url.
 * Each returns Call<Object>, so Gson decodes the body into generic maps, lists or primitives, and
 * the caller runs the call.
 */
package app.api;

import okhttp3.RequestBody;
import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface GenericApi {

    @retrofit2.http.DELETE
    retrofit2.Call<Object> deleteData(@Url String url);

    @POST
    retrofit2.Call<Object> postData(@Url String url, @Body RequestBody body);

    @PUT
    retrofit2.Call<Object> putData(@Url String url, @Body RequestBody body);

    @Multipart
    @POST
    retrofit2.Call<Object> postMultipart(@Url String url, @Part MultipartBody.Part file);

    /**
     * Passing "true" makes TimeoutInterceptor raise the read timeout and strip the header. Any
     * other value keeps the defaults, and a null value is omitted by Retrofit.
     */
    @GET
    retrofit2.Call<Object> getWithTimeout(@Url String url, @Header("EXTRA_TIMEOUT") String flag);
}
