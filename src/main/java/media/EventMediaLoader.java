/*
 * Requests an event's image report rows through the secondary API client, filtered by the event
 * id, and maps the JSON answer to MediaFile objects. Each file's download URL is built from the
 * stored server address. The request is run through BaseRequest with the schedulers given to the
 * constructor.
 */
package media;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.api.ApiClientFactory;
import app.api.ImageReportApi;
import base.BaseRequest;
import callbacks.ApiCallback;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import mediamodel.MediaFile;
import permissions.ServerUrls;

/**
 * The media files of one event (rest/search/p_rximgByFilter by rec_iid): each row's file (Carpeta,
 * Archivo) becomes a MediaFile with its type from the file extension and its /rest/upload/get URL.
 */
public class EventMediaLoader extends BaseRequest<List<MediaFile>> {
    private final String eventId;

    public EventMediaLoader(Scheduler executorThread, Scheduler uiThread, String eventId) {
        super(executorThread, uiThread);
        this.eventId = eventId;
    }

    public void load(ApiCallback<List<MediaFile>> callback) {
        execute(callback);
    }

    @Override
    protected Observable<List<MediaFile>> buildRequest() {
        // A one-condition JSON filter: id 42 gives [{"property":"rec_iid","value":"42"}].
        String filter = "[{\"property\":\"rec_iid\",\"value\":\"" + eventId + "\"}]";
        return ApiClientFactory.getSecondaryClient().create(ImageReportApi.class)
                .fetchImages(filter, System.currentTimeMillis())
                .map(EventMediaLoader::toFiles);
    }

    private static List<MediaFile> toFiles(JsonObject response) {
        List<MediaFile> files = new ArrayList<>();
        JsonArray rows = response.getAsJsonArray("rows");
        // A response without a rows array gives an empty list, not an error.
        if (rows == null) return files;
        String base = RenvaTroApplication.mAppServerData.getIp() + ":" + RenvaTroApplication.mAppServerData.getPort();
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            // A row missing Carpeta or Archivo uses "" for that part.
            String folder = row.has("Carpeta") ? row.get("Carpeta").getAsString() : "";
            String name = row.has("Archivo") ? row.get("Archivo").getAsString() : "";
            // Takes the text after the last dot, uppercased, so "clip.final.mp4" gives "MP4". A
            // name without a dot, or ending in one, gives "".
            String type = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT) : "";
            // Folder and name become the path and filename query values, followed by the shared
            // query suffix.
            files.add(new MediaFile(type, base + "/rest/upload/get?path=" + folder + "&filename=" + name
                    + ServerUrls.getQuerySuffix(false)));
        }
        return files;
    }
}
