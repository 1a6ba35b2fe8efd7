/*
 * Binds a list owned by the caller to rows and reports taps through a Listener that receives
 * positions, not items. The list is held by reference, so the caller edits it and then notifies
 * this adapter. The listener maps each position back onto that same list.
 */
package favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.DestinationAddress;

import java.util.List;

/**
 * The saved destinations: one row per favourite with its name; tapping the row selects it, and
 * the row's edit and delete buttons ask to rename or remove it. Each call gives the row's position.
 */
public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.Holder> {

    /**
     * Implemented by the screen that owns the list. Each method gets an adapter position, which is
     * NO_POSITION (-1) while the row is being removed.
     */
    public interface Listener {
        void onEditFavorite(int position);

        void onFavoriteSelected(int position);

        void onDeleteFavorite(int position);
    }

    private final List<DestinationAddress> favorites;
    private final Context context;
    private final Listener listener;

    public FavoritesAdapter(List<DestinationAddress> favorites, Context context, Listener listener) {
        this.favorites = favorites;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout params but not attached, because RecyclerView
        // attaches the row itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_favorite_address, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(favorites.get(position).getName());
        // The position is read at tap time rather than captured at bind time, so it stays correct
        // after inserts or removals above this row that did not rebind it.
        holder.itemView.setOnClickListener(v -> listener.onFavoriteSelected(holder.getAdapterPosition()));
        holder.edit.setOnClickListener(v -> listener.onEditFavorite(holder.getAdapterPosition()));
        holder.delete.setOnClickListener(v -> listener.onDeleteFavorite(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // Returns the size of the shared list. Changing the list without a notify call leaves the
        // rows out of step with it.
        return favorites.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final View edit;
        final View delete;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tvFavName);
            edit = view.findViewById(R.id.btnFavEdit);
            delete = view.findViewById(R.id.btnFavDelete);
        }
    }
}
