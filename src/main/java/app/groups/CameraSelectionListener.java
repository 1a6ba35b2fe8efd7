/*
 * Receives the outcome of the camera picker: the checked cameras on accept, a step back during
 * group creation, or a close.
 */
package app.groups;

import com.renvatro.android.smartpanicsNG.domain.video.VideoItem;

import java.util.List;

/**
 * The host of CameraSelectionFragment: the cameras checked for the group.
 */
public interface CameraSelectionListener {
    void onCamerasSelected(List<? extends VideoItem> selectedCameras);

    void onNavigateBack();

    void onDismiss();
}
