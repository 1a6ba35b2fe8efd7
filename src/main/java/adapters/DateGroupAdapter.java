/*
 * Shows positions grouped by formatted date as a vertical list of date rows, each holding a
 * horizontal nested list of that date's positions. The constructor keeps one representative
 * position per distinct date. Each bind rescans the full list for positions with that row's date
 * and hands them to a new LocationAdapter along with the shared selection callback. A click on any
 * nested card therefore reports its position id through the callback given to this adapter.
 */
package adapters;

import app.binding.RecyclerBinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.domain.Position;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class DateGroupAdapter extends RecyclerView.Adapter<DateGroupAdapter.DateViewHolder> {
    private LocationAdapter locationAdapter;
    /**
     * Full, unfiltered list; it is rescanned on every bind, so binding one row costs a pass over
     * all positions.
     */
    private final List<Position> items;
    private final Function1<String, Unit> onItemSelected;
    /**
     * First position seen for each distinct formatted date; only its date text is used, and its
     * size is the row count.
     */
    private List<? extends Position> dates;
    private List<Position> filteredItems;

    public DateGroupAdapter(List<Position> lista, Function1<? super String, Unit> onItemSelected) {
        this.items = lista;
        this.onItemSelected = (Function1<String, Unit>) onItemSelected;
        // one entry per distinct formatted date, in list order
        HashSet<String> seenDates = new HashSet<>();
        ArrayList<Position> distinctDates = new ArrayList<>();
        for (Position item : lista) {
            // add returns false for a date already in the set, so dates A, B, A yield rows for A
            // and B only, with the later A skipped.
            if (seenDates.add(item.getFormattedDate())) {
                distinctDates.add(item);
            }
        }
        this.dates = distinctDates;
        this.filteredItems = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return this.dates.size();
    }

    @Override
    public void onBindViewHolder(DateViewHolder holder, int position) {
        holder.getDateText().setText(this.dates.get(position).getFormattedDate());
        // A new list is made on each bind instead of clearing the old one, because the previously
        // bound row's LocationAdapter still holds that earlier list.
        this.filteredItems = new ArrayList<>();
        for (Position item : this.items) {
            if (Intrinsics.areEqual(item.getFormattedDate(), this.dates.get(position).getFormattedDate())) {
                this.filteredItems.add(item);
            }
        }

        RecyclerView listaLocations = holder.getLocationList();
        // A new horizontal layout manager and adapter are set on every bind, so a recycled holder
        // never keeps the previous row's items.
        listaLocations.setLayoutManager(new LinearLayoutManager(listaLocations.getContext(), RecyclerView.HORIZONTAL, false));
        this.locationAdapter = new LocationAdapter(this.filteredItems, this.filteredItems.size(), this.onItemSelected);
        RecyclerView recyclerView = holder.getLocationList();
        LocationAdapter locationAdapterVar = this.locationAdapter;
        if (locationAdapterVar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("locationAdapter");
            locationAdapterVar = null;
        }
        recyclerView.setAdapter(locationAdapterVar);
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerBinding binding = RecyclerBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new DateViewHolder(binding);
    }

    public final class DateViewHolder extends RecyclerView.ViewHolder {
        private final TextView dateText;
        private final RecyclerView locationList;

        public DateViewHolder(RecyclerBinding binding) {
            super(binding.getRoot());
            TextView textView = binding.textView;
            this.dateText = textView;
            RecyclerView recyclerView = binding.recyclerView;
            this.locationList = recyclerView;
        }

        public final RecyclerView getLocationList() {
            return this.locationList;
        }

        public final TextView getDateText() {
            return this.dateText;
        }
    }
}
