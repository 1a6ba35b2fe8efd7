/*
 * Shows audio recordings as clickable RecyclerView rows and reports the clicked position to a
 * callback supplied by the caller. Each holder's bind writes the duration through a string
 * resource, the date (or an empty string when there is none), and the alarm with its description.
 * It also paints a background color from the recording and attaches a click listener. The list
 * given to the constructor is kept and read on every count and bind, so after changing it the
 * caller has to notify the adapter itself.
 */
package app.recordings;

import app.binding.LinearItemBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.AudioRecording;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.EventViewHolder> {
    private final Context context;
    private final List<AudioRecording> items;
    private final Function1<Integer, Unit> listener;
    private final SimpleDateFormat dateFormat;

    @SuppressWarnings("unchecked")
    public EventListAdapter(Context context, List<AudioRecording> list, Function1<? super Integer, Unit> mInterface) {
        this.context = context;
        this.items = list;
        // The cast narrows the wildcard parameter so invoke can take an Integer. It is unchecked
        // at compile time, hence the suppression above.
        this.listener = (Function1<Integer, Unit>) mInterface;
        dateFormat = new SimpleDateFormat("d/M/yyyy h:mm:ss a", Locale.US);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        holder.bind(this.items.get(position));
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        LinearItemBinding inflate = LinearItemBinding.inflate(from, parent, false);
        return new EventViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public final class EventViewHolder extends RecyclerView.ViewHolder {
        private final LinearItemBinding binding;

        public EventViewHolder(LinearItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        private static final void onItemClicked(EventListAdapter adapter, EventViewHolder holder, View view) {
            // The position is read at click time rather than at bind time, so it follows rows
            // moved since binding. RecyclerView.NO_POSITION (-1) can come back while a layout is
            // pending and is passed on unchanged.
            adapter.listener.invoke(holder.getAdapterPosition());
        }

        public final void bind(AudioRecording item) {
            // The duration is the format argument of the duration string resource, so that
            // resource's placeholder decides how it looks.
            this.binding.textView2.setText(context.getString(R.string.duration, item.getDuracion()));
            Date fecha = item.getFecha();
            if (fecha != null) {
                this.binding.textView1.setText(dateFormat.format(fecha));
            } else {
                this.binding.textView1.setText("");
            }
            this.binding.textView3.setText(item.getAlarma() + " " + item.getDescripcion());
            View view = this.binding.relativeLayout;
            // Example: a stored 65280 (0x00FF00) becomes "ff00" and parses back to 65280. Minus
            // 16777216 that gives -16711936, which is 0xFF00FF00, opaque green.
            String hexString = Integer.toString(item.getBackgroundColor(), 16);
            // turns a 0xRRGGBB value into an opaque ARGB color
            view.setBackgroundColor(Integer.parseInt(hexString, 16) - 16777216);
            // Setting the listener on every bind replaces whatever listener a recycled row still
            // carried.
            this.binding.getRoot().setOnClickListener(view1 -> onItemClicked(EventListAdapter.this, this, view1));
        }
    }
}
