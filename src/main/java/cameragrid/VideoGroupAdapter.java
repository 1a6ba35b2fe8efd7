/*
 * Feeds a RecyclerView with one CameraView per camera, all sharing one view type whose value
 * doubles as the column count. Every created view is also kept in cameraViews, so pause reaches
 * views that are on screen as well as views waiting for reuse.
 */
package cameragrid;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.domain.video.CameraView;
import com.renvatro.android.smartpanicsNG.domain.video.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a camera group's grid: one live CameraView per camera, sized for the group's 1, 2 or
 * 3 columns (16:9).
 */
public class VideoGroupAdapter extends RecyclerView.Adapter<VideoGroupAdapter.CameraHolder> {

    private final Context context;
    private final List<VideoItem> cameras;
    private final int viewType;
    private final List<CameraView> cameraViews = new ArrayList<>();

    public VideoGroupAdapter(Context context, List<VideoItem> cameras, int viewType) {
        this.context = context;
        this.cameras = cameras;
        this.viewType = viewType;
    }

    @Override
    public int getItemViewType(int position) {
        // The same value for every position, so onCreateViewHolder receives it as the column
        // count.
        return viewType;
    }

    @NonNull
    @Override
    public CameraHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CameraView cameraView = new CameraView(context);
        // Example: a 1080 px screen with 3 columns gives 360 px per cell and 360 * 9 / 16 = 202 px
        // of height after integer division; Math.max turns a count of 0 or below into 1 column.
        int width = context.getResources().getDisplayMetrics().widthPixels / Math.max(viewType, 1);
        cameraView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 9 / 16));
        // Nothing is ever removed from this list, so it grows with each new holder for the
        // adapter's whole life.
        cameraViews.add(cameraView);
        return new CameraHolder(cameraView);
    }

    @Override
    public void onBindViewHolder(@NonNull CameraHolder holder, int position) {
        holder.cameraView.setCamera(cameras.get(position));
    }

    @Override
    public void onViewRecycled(@NonNull CameraHolder holder) {
        // Stops the stream as the cell leaves use; onBindViewHolder sets a new camera when the
        // cell is reused.
        holder.cameraView.stopCam();
    }

    @Override
    public int getItemCount() {
        return cameras.size();
    }

    /** Stops every stream, as when the screen is left. */
    public void pause() {
        for (CameraView cameraView : cameraViews) {
            cameraView.stopCam();
        }
    }

    static final class CameraHolder extends RecyclerView.ViewHolder {
        final CameraView cameraView;

        CameraHolder(CameraView cameraView) {
            super(cameraView);
            this.cameraView = cameraView;
        }
    }
}
