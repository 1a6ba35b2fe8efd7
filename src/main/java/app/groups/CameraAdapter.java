/*
 * Shows a list of VideoForAdapter items as checkable rows, each with a title and subtitle taken
 * from the item's VideoItem. Selection state lives on the items themselves. Toggling a row's
 * checkbox calls setSelected on its item, then invokes the listener with true if at least one item
 * in the list is selected. getSelectedVideos reads the same flags back, so the host can ask for
 * the chosen videos at any time without tracking them separately.
 */
package app.groups;

import app.binding.CheckableItemBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.domain.video.VideoItem;
import com.renvatro.android.smartpanicsNG.domain.video.VideoForAdapter;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class CameraAdapter extends RecyclerView.Adapter<CameraAdapter.CameraViewHolder> {

    /**
     * The list is held by reference, not copied, so selection changes made here are visible to
     * whoever passed it in. Its size drives getItemCount.
     */
    private final List<VideoForAdapter> cameras;
    private final Context context;
    private final Function1<Boolean, kotlin.Unit> listener;

    public CameraAdapter(List<VideoForAdapter> cameraList, Context context, Function1<? super Boolean, kotlin.Unit> onCameraCheckedListener) {
        this.cameras = cameraList;
        this.context = context;
        // The cast is unchecked but holds, because a function that accepts any supertype of
        // Boolean also accepts a Boolean.
        this.listener = (Function1<Boolean, kotlin.Unit>) onCameraCheckedListener;
    }

    @NonNull
    @Override
    public CameraViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CheckableItemBinding binding = CheckableItemBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new CameraViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return cameras.size();
    }

    public final List<VideoItem> getSelectedVideos() {
        Iterable<VideoForAdapter> cameras = this.cameras;
        Collection selected = new ArrayList();
        // The first pass keeps the selected items in list order and the second maps each to its
        // VideoItem. An empty or all-unselected list therefore yields an empty list.
        for (Object element : cameras) {
            VideoForAdapter camera = (VideoForAdapter) element;
            if (camera.isSelected()) {
                selected.add(element);
            }
        }
        Iterable mapping = (Iterable) selected;
        // Here collectionSizeOrDefault returns the size of the filtered collection, so the result
        // list is presized to the selected count. The 10 applies only to iterables that are not
        // collections.
        Collection videos = new ArrayList(CollectionsKt.collectionSizeOrDefault(mapping, 10));
        for (Object item : mapping) {
            VideoForAdapter camera = (VideoForAdapter) item;
            videos.add(camera.getVideo());
        }
        return (List) videos;
    }

    @Override
    public void onBindViewHolder(@NonNull final CameraViewHolder holder, int position) {
        final VideoForAdapter videoForAdapter = this.cameras.get(position);
        VideoItem video = videoForAdapter.getVideo();

        holder.getTitle().setText(video.getName());
        holder.getSubtitle().setText(video.getDescription());
        // The listener is removed before setChecked because a recycled holder still carries the
        // listener of the item it showed before. With that listener attached, setChecked would
        // write this item's state into the old item and fire the callback.
        holder.getCheckBox().setOnCheckedChangeListener(null);
        holder.getCheckBox().setChecked(videoForAdapter.isSelected());
        holder.getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            notifySelectionChanged(videoForAdapter, this, buttonView, isChecked);
        });
    }

    /**
     * Stores the new selection and tells the listener whether any camera is still selected.
     */
    private static final void notifySelectionChanged(VideoForAdapter videoForAdapter, CameraAdapter adapter, CompoundButton buttonView, boolean isChecked) {
        videoForAdapter.setSelected(isChecked);
        Function1<Boolean, kotlin.Unit> listener = adapter.listener;
        Iterable cameras = (Iterable) adapter.cameras;
        Object firstSelected = null;
        // The loop stops at the first selected item. For example, with three cameras where only
        // the second is selected, unchecking it leaves none selected and the listener receives
        // false.
        for (Object element : cameras) {
            if (((VideoForAdapter) element).isSelected()) {
                firstSelected = element;
                break;
            }
        }
        listener.invoke(firstSelected != null);
    }

    /**
     * Keeps the three views from the row binding, so binding a position only sets text and check
     * state.
     */
    public final class CameraViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView subtitle;
        private final CheckBox checkBox;

        public CameraViewHolder(@NonNull CheckableItemBinding itemBinding) {
            super(itemBinding.getRoot());
            TextView tvTitle = itemBinding.titleText;
            this.title = tvTitle;
            TextView tvSubtitle = itemBinding.subtitleText;
            this.subtitle = tvSubtitle;
            CheckBox checkBox = itemBinding.checkBox;
            this.checkBox = checkBox;
        }

        public final TextView getTitle() {
            return title;
        }

        public final TextView getSubtitle() {
            return subtitle;
        }

        public final CheckBox getCheckBox() {
            return checkBox;
        }
    }
}
