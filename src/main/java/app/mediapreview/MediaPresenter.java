/*
 * Presenter for an event's media screen. It loads the media through EventMediaLoader, sorts the
 * file paths into video, audio and photo lists, and drives a MediaView to show progress, sections,
 * errors and a map. attachView must run before loadData, showLocation or the message callback,
 * since they all use view without a null check.
 */
package app.mediapreview;

import com.google.android.gms.maps.model.LatLng;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.ArrayList;
import java.util.List;

import callbacks.ApiCallback;
import media.EventMediaLoader;
import mediamodel.MediaFile;
import model.EventRecord;
import permissions.PanicSettings;

public class MediaPresenter {

    private EventMediaLoader model;
    private MediaView view;

    private ArrayList<String> mp4Files;
    private ArrayList<String> mp3Files;
    private ArrayList<String> jpgFiles;
    /**
     * Static, so every instance shares it, and each constructor call overwrites the value a
     * previous presenter reads in showLocation.
     */
    public static EventRecord geoSettings;

    public MediaPresenter(EventMediaLoader model, EventRecord geoSettings) {
        this.model = model;
        MediaPresenter.geoSettings = geoSettings;
    }

    /**
     * Prepends the localized media-service label and ": " to the resolved text before showing it.
     */
    PanicSettings messageCallback = new PanicSettings() {
        @Override
        public void onAddressResolved(String message) {
            String mediaService = RenvaTroApplication.getInstance().getResources().getString(R.string.mediaService) + ": ";
            message = mediaService + message;
            view.showMessage(message);
        }
    };

    /**
     * Replaces all three lists on each call, so a reload keeps no old paths. Matching is exact and
     * case-sensitive, so any type other than "MP4", "JPG" or "MP3" (including lowercase forms) is
     * dropped.
     */
    public void sortMediaByType(List<MediaFile> mediaItems) {
        mp4Files = new ArrayList<>();
        jpgFiles = new ArrayList<>();
        mp3Files = new ArrayList<>();

        for (MediaFile item : mediaItems) {
            switch (item.getType()) {
                case "MP4":
                    mp4Files.add(item.getPath());
                    break;

                case "JPG":
                    jpgFiles.add(item.getPath());
                    break;

                case "MP3":
                    mp3Files.add(item.getPath());
                    break;

            }
        }
    }

    /**
     * The map is shown only when latitude, longitude and radius are all non-empty. The radius is
     * parsed as a float and truncated, so "150.7" gives 150; otherwise the view gets a null
     * position and 0.
     */
    public void showLocation() {
        String latitude = geoSettings.getLatitude();
        String longitude = geoSettings.getLongitude();
        String radius = geoSettings.getRadius();

        if (!latitude.equals("") && !longitude.equals("") && !radius.equals("")) {

            LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            view.showMapAt(latLng, (int) Float.parseFloat(radius));

        } else {
            view.showMapAt(null, 0);
        }

    }

    /**
     * Shows progress and hides content before the asynchronous load. On success the lists are
     * sorted and the sections updated before content is shown; on error the error state appears
     * and content stays hidden.
     */
    public void loadData() {
        view.setProgressVisible(true);
        view.setContentVisible(false);

        model.load(new ApiCallback<List<MediaFile>>() {
            @Override
            public void onSuccess(List<MediaFile> data) {
                sortMediaByType(data);
                updateViewState();
                view.setProgressVisible(false);
                view.setContentVisible(true);
            }

            @Override
            public void onError(Throwable throwable) {
                view.setProgressVisible(false);
                view.setErrorVisible(true);
            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * These lists are null until the first successful load, because only sortMediaByType creates
     * them.
     */
    public ArrayList<String> getMp3Files() {
        return mp3Files;
    }

    public ArrayList<String> getJpgFiles() {
        return jpgFiles;
    }

    public ArrayList<String> getMp4Files() {
        return mp4Files;
    }

    public void refresh() {
        loadData();
    }

    /**
     * Shows each section only when its list is non-empty, and calls notifyDataChanged only if at
     * least one section has files. It must run after sortMediaByType, or the getters return null.
     */
    public void updateViewState() {
        boolean needsRefresh = false;

        if (getMp4Files().size() > 0) {
            view.setVideoVisible(true);
            needsRefresh = true;

        } else {
            view.setVideoVisible(false);
        }

        if (getMp3Files().size() > 0) {
            view.setAudioVisible(true);
            needsRefresh = true;

        } else {
            view.setAudioVisible(false);

        }

        if (getJpgFiles().size() > 0) {
            view.setPhotoVisible(true);
            needsRefresh = true;

        } else {
            view.setPhotoVisible(false);

        }
        if (needsRefresh) view.notifyDataChanged();
    }

    public void attachView(MediaView view) {
        this.view = view;
    }


}
