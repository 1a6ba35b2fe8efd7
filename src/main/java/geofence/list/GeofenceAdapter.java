/*
 * Shows a list owned by the caller and reports row taps and switch changes through an optional
 * listener set after construction. The adapter never writes to a Geofence itself. The listener
 * must update enabled and notify the adapter if the row is to keep the new state.
 */
package geofence.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;

import java.util.List;

import model.Geofence;

/**
 * Rows of GeofenceListFragment: the geofence's name and, except for a pet's geofences (always
 * enabled), a switch for its enabled flag. Positions are indexes into the list given.
 */
public class GeofenceAdapter extends RecyclerView.Adapter<GeofenceAdapter.ViewHolder> {

    public interface GeofenceAdapterListener {
        void onItemClick(int position);

        void onEnabledChanged(int position, boolean enabled);
    }

    private final List<Geofence> geofences;
    private final boolean isPet;
    /**
     * May stay null, in which case taps and switch changes are ignored.
     */
    private GeofenceAdapterListener listener;

    public GeofenceAdapter(List<Geofence> geofences, boolean isPet) {
        this.geofences = geofences;
        this.isPet = isPet;
    }

    public void setListener(GeofenceAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_geofence, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Geofence geofence = geofences.get(position);
        holder.name.setText(geofence.getNombre());
        // Cleared before setChecked. Otherwise a recycled row's old listener would fire, for its
        // previous position, when the checked state is restored.
        holder.enabled.setOnCheckedChangeListener(null);
        // Hidden for pets but still bound, so its checked state is set either way.
        holder.enabled.setVisibility(isPet ? View.GONE : View.VISIBLE);
        // Only enabled == 1 shows as checked; 0 or any other value shows as unchecked.
        holder.enabled.setChecked(geofence.getEnabled() == 1);
        holder.enabled.setOnCheckedChangeListener((button, checked) -> {
            // The position is read when the switch changes, and it may be NO_POSITION (-1) while
            // the row is being removed.
            if (listener != null) listener.onEnabledChanged(holder.getAdapterPosition(), checked);
        });
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return geofences.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final SwitchCompat enabled;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.geofence_name);
            enabled = itemView.findViewById(R.id.geofence_enabled);
        }
    }
}
