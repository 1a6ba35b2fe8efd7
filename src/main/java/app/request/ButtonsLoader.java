/*
 * Lists a panel's BUTTONS folder on the server and turns the entries into up to five button URLs
 * held in an AlertCounts. setPanelId has to be called before buildRequest, because the folder path
 * is built from the id at that point. Each listed row's Name is matched to a button slot, and the
 * stored URL is the server URL plus "/BUTTONS/" plus that name.
 */
package app.request;

import model.AlertCounts;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import io.reactivex.functions.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import app.api.ApiClient;
import app.api.RequestFactories;

import base.BaseRequest;

public class ButtonsLoader extends BaseRequest<AlertCounts> {

    private final ApiClient client = RequestFactories.getApiClient();
    private String panelId;

    public ButtonsLoader(Scheduler executorThread, Scheduler uiThread) {
        super(executorThread, uiThread);
    }

    @Override
    protected Observable<AlertCounts> buildRequest() {
        // A panel id of "7" gives "/7/BUTTONS"; an id never set gives "/null/BUTTONS".
        String id = "/" + panelId + "/BUTTONS";
        // The current time is read each time the request is built, so every build passes a fresh
        // value to listFolder.
        return client.listFolder(id, System.currentTimeMillis()).map(new Function<JsonObject, AlertCounts>() {
            @Override
            public AlertCounts apply(JsonObject o) {
                JsonArray rows = o.getAsJsonArray("rows");
                AlertCounts res = new AlertCounts();

                // Trimming keeps stray whitespace in the configured server out of every URL. A
                // server value of "srv " and a row "but1.png" give "srv/BUTTONS/but1.png".
                String path = RenvaTroApplication.mAppConfigData.getServerUrl().trim().concat("/BUTTONS/");
                String key;
                for (JsonElement row : rows) {
                    String name = row.getAsJsonObject().get("Name").getAsString();

                    // Tokens are tried in order and only the first match counts, so "but10" is
                    // taken as button 1. A later row with the same token overwrites the earlier
                    // URL, and rows with no token are skipped.
                    if (name.contains("but1")) {
                        key = path.concat(name);
                        res.setButton1Url(key);
                    } else if (name.contains("but2")) {
                        key = path.concat(name);
                        res.setButton2Url(key);
                    } else if (name.contains("but3")) {
                        key = path.concat(name);
                        res.setButton3Url(key);
                    } else if (name.contains("but4")) {
                        key = path.concat(name);
                        res.setButton4Url(key);
                    } else if (name.contains("but5")) {
                        key = path.concat(name);
                        res.setButton5Url(key);
                    }
                }
                return res;
            }
        });
    }

    public void setPanelId(String panelId) {
        this.panelId = panelId;
    }
}
