/*
 * Lets the user include or exclude vehicles by writing the filter state straight into the
 * VehicleFilter objects it was given, so the caller reads the result from its own list. Rows are
 * FilterItemView instances built in code. onChange tells the caller to apply the new filter.
 */
package filters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;

import java.util.List;

import app.alarm.widgets.FilterItemView;
import vehicles.VehicleFilter;

/**
 * The vehicles as check rows, checked while their filter state is 0 (shown). A tap switches the
 * state between 0 and 4 (left out) in the list itself, then runs onChange.
 */
public class DeviceFilterAdapter extends RecyclerView.Adapter<DeviceFilterAdapter.Holder> {
    private final Context context;
    private final List<VehicleFilter> vehicles;
    private final Runnable onChange;

    public DeviceFilterAdapter(Context context, List<VehicleFilter> vehicles, Runnable onChange) {
        this.context = context;
        this.vehicles = vehicles;
        this.onChange = onChange;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is built in code rather than inflated, and its title is filled in at bind time.
        return new Holder(new FilterItemView(context, "", 0));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        VehicleFilter item = vehicles.get(position);
        FilterItemView row = (FilterItemView) holder.itemView;
        ((TextView) row.findViewById(R.id.filter_title)).setText(item.getMovil().getNombre());
        row.setSelected(item.getFilterState() == 0);
        row.setOnClickListener(v -> {
            // Any state other than 0 becomes 0, so a tap always toggles between shown and left
            // out. For example 0 goes to 4, 4 goes to 0, and 2 goes to 0.
            item.setFilterState(item.getFilterState() == 0 ? 4 : 0);
            // Rebinds only this row so its check mark follows the new state.
            notifyItemChanged(holder.getAdapterPosition());
            if (onChange != null) onChange.run();
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return vehicles == null ? 0 : vehicles.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(FilterItemView view) {
            super(view);
        }
    }
}
