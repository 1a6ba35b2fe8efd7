/*
 * Contract the presenter drives: visibility switches for each media section and for the progress,
 * error and content states, plus a map position and a text message.
 */
package app.mediapreview;

import com.google.android.gms.maps.model.LatLng;

public interface MediaView {

    void setVideoVisible(boolean visible);

    /**
     * Receives a null position and 0 when the event lacks usable coordinates.
     */
    void showMapAt(LatLng latLng, long zoomStart);

    void setPhotoVisible(boolean visible);

    void setAudioVisible(boolean visible);

    void setProgressVisible(boolean visible);

    void setErrorVisible(boolean visible);

    void showMessage(String s);

    void setContentVisible(boolean visible);

    void notifyDataChanged();
}
