/*
 * Fetches a raw response for a key set through setKey. The URL API client is created once, when
 * the task object is built. buildRequest passes whatever key is current, so setKey must be called
 * before the request is built.
 */
package app.tasks;

import okhttp3.ResponseBody;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import app.api.RequestFactories;
import app.api.UrlApi;

import retrofit2.Response;

public class DataFetchTask extends base.BaseRequest<Response<ResponseBody>> {
    private final UrlApi api = RequestFactories.createUrlApi();
    private String key;

    public DataFetchTask(Scheduler executorThread, Scheduler uiThread) {
        super(executorThread, uiThread);
    }

    @Override
    protected Observable<Response<ResponseBody>> buildRequest() {
        return api.fetchByUrl(key);
    }

    public void setKey(String key) {
        this.key = key;
    }
}
