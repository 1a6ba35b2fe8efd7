/*
 * RecyclerView row holder that takes an item-type binding and keeps its type label and icon views
 * for whoever fills the row with data.
 */
package app.ui.itemtype;

import app.binding.ItemTypeBinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


public final class ItemTypeViewHolder extends RecyclerView.ViewHolder {
    private final TextView typeView;
    private final ImageView iconView;

    /**
     * The binding's root view becomes the holder's item view.
     */
    public ItemTypeViewHolder(ItemTypeBinding binding) {
        super(binding.getRoot());
        TextView typeView = binding.tvItemType;
        this.typeView = typeView;

        ImageView iconView = binding.ivIcon;
        this.iconView = iconView;
    }

    public final ImageView getIconView() {
        return this.iconView;
    }

    public final TextView getTypeView() {
        return this.typeView;
    }
}
