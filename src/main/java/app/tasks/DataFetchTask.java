package app.tasks;

import H9.D_2;

import J8.e_2;
import J8.h_2;

import app.api.RequestFactories;
import app.api.UrlApi;

import oa.s_2;

public class DataFetchTask extends base.BaseRequest<s_2<D_2>> {
    private final UrlApi api = RequestFactories.createUrlApi();
    private String key;

    public DataFetchTask(h_2 executorThread, h_2 uiThread) {
        super(executorThread, uiThread);
    }

    /**
     * Uses whatever key is set when the request is built; without setKey, null is passed.
     */
    @Override
    protected e_2<s_2<D_2>> buildRequest() {
        return api.fetchByUrl(key);
    }

    public void setKey(String key) {
        this.key = key;
    }
}
