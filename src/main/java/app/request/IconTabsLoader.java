/*
 * Lists a panel's ICONTABS folder on the server and maps the entries to seven URLs stored through
 * AccountResponse's setters: alerts, accounts, extras, groups, mobiles, cameras and environment.
 * setPanelId has to be called before buildRequest, which puts the id into the folder path. Each
 * row's Name is checked against one keyword per setter. On a match, the server URL plus
 * "/ICONTABS/" plus the name is stored.
 */
package app.request;

import model.AccountResponse;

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

public class IconTabsLoader extends BaseRequest<AccountResponse> {

    private final ApiClient client = RequestFactories.getApiClient();
    private String panelId;

    public IconTabsLoader(Scheduler executorThread, Scheduler uiThread) {
        super(executorThread, uiThread);
    }

    @Override
    protected Observable<AccountResponse> buildRequest() {
        // A panel id of "7" gives "/7/ICONTABS"; an id never set gives "/null/ICONTABS".
        String id = "/" + panelId + "/ICONTABS";
        return client.listFolder(id, System.currentTimeMillis()).map(new Function<JsonObject, AccountResponse>() {
            @Override
            public AccountResponse apply(JsonObject o) {
                // A reply without a "rows" member yields null here. The loop then throws, and
                // inside map that reaches the subscriber as an error.
                JsonArray rows = o.getAsJsonArray("rows");
                AccountResponse res = new AccountResponse();

                // Trimming keeps configured whitespace out of the URLs. A server value of "srv "
                // and a row "CAMARAS.png" give "srv/ICONTABS/CAMARAS.png".
                String path = RenvaTroApplication.mAppConfigData.getServerUrl().trim().concat("/ICONTABS/");
                String key;
                for (JsonElement row : rows) {
                    String name = row.getAsJsonObject().get("Name").getAsString();
                    // Keywords are tried in this order and only the first match counts, so a name
                    // containing both ALERTAS and CUENTAS sets only the alerts URL. A repeated
                    // keyword lets the last matching row win, and a keyword no row contains leaves
                    // its URL unset.
                    if (name.contains("ALERTAS")) {
                        key = path.concat(name);
                        res.setAlertsUrl(key);
                    } else if (name.contains("CUENTAS")) {
                        key = path.concat(name);
                        res.setAccountsUrl(key);
                    } else if (name.contains("EXTRAS")) {
                        key = path.concat(name);
                        res.setExtrasUrl(key);
                    } else if (name.contains("GRUPOS")) {
                        key = path.concat(name);
                        res.setGroupsUrl(key);
                    } else if (name.contains("MOVILES")) {
                        key = path.concat(name);
                        res.setMobilesUrl(key);
                    } else if (name.contains("CAMARAS")) {
                        key = path.concat(name);
                        res.setCamerasUrl(key);
                    } else if (name.contains("ENTORNO")) {
                        key = path.concat(name);
                        res.setEnvironmentUrl(key);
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
