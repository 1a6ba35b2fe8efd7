/*
 * Tracks the chosen states in its own list of state values rather than in the items, so the
 * selection survives rebinding. The caller reads it through getSelectedStates. setSelected can
 * preselect states before the list is shown, and taps go through the same method before calling
 * onChange.
 */
package filters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.VehicleState;

import java.util.ArrayList;
import java.util.List;

import app.alarm.widgets.FilterItemView;

/**
 * The vehicle states as check rows. A tap selects or clears that state and then runs onChange;
 * getSelectedStates holds the selected state values.
 */
public class StateFilterAdapter extends RecyclerView.Adapter<StateFilterAdapter.Holder> {
    private final Context context;
    private final List<VehicleState> states;
    private final Runnable onChange;
    /**
     * Each state appears at most once, because setSelected removes before it adds. Entries are
     * kept in the order they were selected.
     */
    private final List<Integer> selectedStates = new ArrayList<>();

    public StateFilterAdapter(Context context, List<VehicleState> states, Runnable onChange) {
        this.context = context;
        this.states = states;
        this.onChange = onChange;
    }

    /**
     * Returns the live list, not a copy, so it reflects later taps.
     */
    public List<Integer> getSelectedStates() {
        return selectedStates;
    }

    public void setSelected(int state, boolean selected) {
        // Integer.valueOf makes this remove the value rather than the element at that index. For
        // example, state 2 removes the entry 2, not the third entry.
        selectedStates.remove(Integer.valueOf(state));
        if (selected) selectedStates.add(state);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(new FilterItemView(context, "", 0));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        VehicleState item = states.get(position);
        FilterItemView row = (FilterItemView) holder.itemView;
        ((TextView) row.findViewById(R.id.filter_title)).setText(item.getName());
        // The row carries the state value as its id.
        row.setFilterId(item.getState());
        row.setSelected(selectedStates.contains(item.getState()));
        row.setOnClickListener(v -> {
            setSelected(item.getState(), !selectedStates.contains(item.getState()));
            notifyItemChanged(holder.getAdapterPosition());
            if (onChange != null) onChange.run();
        });
    }

    @Override
    public int getItemCount() {
        return states == null ? 0 : states.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(FilterItemView view) {
            super(view);
        }
    }
}
