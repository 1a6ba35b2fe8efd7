/*
 * Shows call records as rows in a RecyclerView. onCreateViewHolder inflates one CallItemBinding
 * per holder, onBindViewHolder passes the record at a position to that holder's bind, and bind
 * fills three text views from it. setItems swaps the whole backing list, and both the row count
 * and each bind read that list live.
 */
package app.recordings;

import app.binding.CallItemBinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.domain.awcc.CallRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class CallListAdapter extends RecyclerView.Adapter<CallListAdapter.CallViewHolder> {
    private List<CallRecord> items;
    private final SimpleDateFormat dateFormat;

    public CallListAdapter(List<CallRecord> list) {
        items = list;
        // The pattern gives day/month/year and 12-hour time with an AM/PM marker, and Locale.US
        // keeps that marker in English whatever the device locale.
        dateFormat = new SimpleDateFormat("d/M/yyyy h:mm:ss a", Locale.US);
    }

    public final void setItems(List<CallRecord> newList){
        items = newList;
        // No per-item diff is computed, so RecyclerView is told to rebind every visible row after
        // the swap.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CallViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public CallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        CallItemBinding inflate = CallItemBinding.inflate(from, parent, false);
        return new CallViewHolder(inflate);
    }

    public final class CallViewHolder extends RecyclerView.ViewHolder {
        private final CallItemBinding binding;

        public CallViewHolder(CallItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public final void bind(CallRecord item) {
            this.binding.textView1.setText(item.getDestino());
            TextView textView2 = this.binding.textView2;
            Date fecha = item.getFecha();
            // A null date leaves the row with no date text instead of being formatted.
            textView2.setText(fecha != null ? dateFormat.format(fecha) : null);
            // String concatenation turns a null phone or operator into the text "null" in this
            // row.
            this.binding.textView3.setText(item.getTelefono() + " " + item.getOperador());
        }
    }
}
