/*
 * Adapts a list of AwccImageEvent to list_item_text rows, with the description as the title and
 * the time as the subtitle. The list lives in its own field instead of ArrayAdapter's storage, and
 * getCount, getItem and getView all read that field. setItems replaces the list and redraws. Row
 * views are recycled with their binding kept in the view's tag.
 */
package app.eventimages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccImageEvent;

import java.util.ArrayList;
import java.util.List;

import app.binding.ListItemTextBinding;

/**
 * The events that have an image: description and time of each. setItems swaps the list shown.
 */
public final class ImageRowAdapter extends ArrayAdapter<AwccImageEvent> {
    private List<AwccImageEvent> items;

    public ImageRowAdapter(Context context, List<AwccImageEvent> items) {
        // The superclass gets an empty list of its own. Because getCount and getItem read items
        // instead, ArrayAdapter's add, remove and clear do not change what is shown.
        super(context, R.layout.list_item_text, new ArrayList<>());
        // A null list becomes empty. The caller's list is kept by reference, so later changes to
        // it show after notifyDataSetChanged.
        this.items = items != null ? items : new ArrayList<>();
    }

    public void setItems(List<AwccImageEvent> items) {
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AwccImageEvent getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemTextBinding binding;
        // A new row stores its binding in the tag, so a recycled row can skip the findViewById
        // lookups.
        if (convertView == null) {
            binding = ListItemTextBinding.inflate(LayoutInflater.from(getContext()), parent, false);
            convertView = binding.getRoot();
            convertView.setTag(binding);
        } else {
            binding = (ListItemTextBinding) convertView.getTag();
        }
        // position is below getCount, which reads the same list, so the get stays in range.
        AwccImageEvent event = items.get(position);
        binding.titleText.setText(event.getDescripcion());
        binding.subtitleText.setText(event.getFecha());
        return convertView;
    }
}
