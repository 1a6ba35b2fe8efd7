/*
 * Binds AlarmModel buttons into item_panic_button cards and forwards touches to the listener. The
 * host sets the list with setItems, which redraws everything, and the available height with
 * setViewHeight. Each bound card then gets an equal slice of that height according to rowCount.
 * Touch and click listeners are set anew on every bind, each capturing the item at that position.
 */
package app.panic.alerts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.view.IconButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The panic-button grid of PanicAlertFragment. A touch reports the button as hovered, lifting the
 * finger as released, and a click as clicked; the rows share the fragment's height.
 */
public class AlertItemAdapter extends RecyclerView.Adapter<AlertItemAdapter.ViewHolder> {

    public interface AlertItemListener {
        void onItemClicked(AlarmModel item);
        void onItemHovered(AlarmModel item);
        void onItemReleased(AlarmModel item);
    }

    private final Context context;
    private final AlertItemListener listener;
    /**
     * Starts empty, so getItemCount is 0 before setItems. setItems keeps the caller's list itself,
     * so later changes to that list show only after another notify.
     */
    private List<AlarmModel> items = new ArrayList<>();
    /**
     * 0 means the height is not yet known; cards keep their inflated height until it is set.
     */
    private int viewHeight;
    private int spanCount = 1;

    public AlertItemAdapter(Context context, AlertItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<AlarmModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Does not redraw; the new height applies only to cards bound afterwards, so call it before
     * setItems or refresh the list.
     */
    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /** Up to 3 buttons take a row each; 4 and 5 fill three rows; more go two to a row. */
    private int rowCount() {
        int size = items.size();
        if (size <= 3) {
            // An empty list still counts as one row, which keeps the height division in
            // onBindViewHolder from dividing by zero.
            return Math.max(size, 1);
        }
        // 5 items give 3 rows, 6 also give 3, and 7 give (7+1)/2 = 4.
        return size <= 5 ? 3 : (size + 1) / 2;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_panic_button, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AlarmModel item = items.get(position);
        holder.name.setText(item.getName());
        holder.image.setImageResource(item.getPicture());
        if (!item.getImageUrl().isEmpty()) {
            // A non-empty address replaces the drawable set just above, once Glide has loaded it.
            Glide.with(context).load(item.getImageUrl()).into(holder.image);
        }
        if (item.getAlarmType() == 6) {
            // A typed alert shows the icon its format names, once it has been fetched.
            holder.image.setIconFormat(item.getCode());
        }
        if (viewHeight > 0) {
            // With viewHeight 1200 px and 4 items there are 3 rows of 400 px each; at density 2
            // the 12 dp are 24 px, leaving a 376 px card.
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // The card's 6dp margins above and below come out of its share of the height.
            params.height = viewHeight / rowCount() - (int) (12 * context.getResources().getDisplayMetrics().density);
            holder.itemView.setLayoutParams(params);
        }
        holder.itemView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onItemHovered(item);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                listener.onItemReleased(item);
            }
            // Returning false leaves the touch unconsumed, so the click listener below still fires
            // after the release.
            return false;
        });
        holder.itemView.setOnClickListener(v -> listener.onItemClicked(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final IconButton image;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.alarmImage);
            name = view.findViewById(R.id.alarmName);
        }
    }
}
