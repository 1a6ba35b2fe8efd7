/*
 * Binds one date's positions as cards showing time and speed. The card whose position id matches
 * LocationFragment's last response is drawn black on a rounded background, and the other cards are
 * red with no background drawable. A click on a card passes that position's id, as a string, to
 * the listener supplied by the caller; DateGroupAdapter supplies the callback it was given.
 */
package adapters;

import app.binding.CardItemBinding2;

import app.picker.LocationFragment;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.Position;

import kotlin.Unit;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {
    private final List<Position> positions;
    /**
     * Reported as the item count instead of the list size, so it must not exceed positions.size(),
     * or get(position) throws IndexOutOfBoundsException; DateGroupAdapter passes the list's own
     * size, so both agree.
     */
    private final int count;
    private final Function1<String, Unit> listener;

    public LocationAdapter(List<Position> lista, int count, Function1<? super String, Unit> onItemSelected) {
        this.positions = lista;
        this.count = count;
        this.listener = (Function1<String, Unit>) onItemSelected;
    }

    /**
     * Receives the adapter and the item explicitly from the lambda set in onBindViewHolder; the
     * clicked view is not used.
     */
    private static final void onItemClick(LocationAdapter adapter, Position item, View view) {
        adapter.listener.invoke(String.valueOf(item.getId()));
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardItemBinding2 binding = CardItemBinding2.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new LocationViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return this.count;
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        Position item = this.positions.get(position);
        holder.getTimeText().setText(item.getFormattedTime());
        holder.getSpeedText().setText(item.getVelocidad() + "Km/h");
        // The id is turned into a string so it can be compared with getLastResponse(); areEqual
        // treats a null last response as unequal to any id, so every card is red in that case.
        holder.getCard().setCardBackgroundColor(Intrinsics.areEqual(String.valueOf(item.getId()), LocationFragment.Companion.getLastResponse()) ? Color.BLACK : Color.RED);
        // Same test as the card color; setting a null drawable clears any rounded background left
        // by an earlier bind of this recycled holder.
        holder.getLocationContainer().setBackgroundDrawable(Intrinsics.areEqual(String.valueOf(item.getId()), LocationFragment.Companion.getLastResponse()) ? holder.getLocationContainer().getContext().getDrawable(R.drawable.rounded_background) : null);
        // The listener is replaced on each bind so a recycled view reports the item it now shows,
        // not one it showed before.
        holder.itemView.setOnClickListener(clickedView -> onItemClick(this, item, clickedView));
    }

    public final class LocationViewHolder extends RecyclerView.ViewHolder {
        private final TextView timeText;
        private final TextView speedText;
        private final View view1;
        private final View view2;
        private final CardView card;
        private final LinearLayout locationContainer;

        public LocationViewHolder(CardItemBinding2 binding) {
            super(binding.getRoot());
            TextView textView = binding.textView1;
            this.timeText = textView;
            TextView textView2 = binding.textView2;
            this.speedText = textView2;
            View view = binding.view1;
            this.view1 = view;
            View view2 = binding.view2;
            this.view2 = view2;
            CardView cardView = binding.cardView;
            this.card = cardView;
            LinearLayout linearLayout = binding.linearLayout;
            this.locationContainer = linearLayout;
        }

        public final CardView getCard() {
            return this.card;
        }

        public final LinearLayout getLocationContainer() {
            return this.locationContainer;
        }

        public final TextView getTimeText() {
            return this.timeText;
        }

        public final TextView getSpeedText() {
            return this.speedText;
        }
    }
}
