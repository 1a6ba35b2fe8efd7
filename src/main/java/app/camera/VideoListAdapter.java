/*
 * Feeds a ListView with a flat list of VideoItem rows, where header rows and video rows use two
 * different layouts. getItemViewType sorts each row by isHeader, and getView, getViewTypeCount and
 * isEnabled all rely on that split. Because two view types are declared, ListView only hands back
 * a recycled view of the same type, so getView can reuse it without checking its layout.
 */
package app.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.domain.video.VideoItem;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    Context context;
    List<VideoItem> items;

    public VideoListAdapter(Context context, List<VideoItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers cannot read an item back through the
        // adapter.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // The item and its type are read before inflation because the type decides which layout to
        // inflate.
        VideoItem row_pos = items.get(i);
        int type = getItemViewType(i);

        if (view == null) {
            // Creating LayoutInflator for inflating the row layout
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Header rows and video rows use different layouts
            view = inflater.inflate(type == 0 ? R.layout.row_time_group : R.layout.row_video_item, null);
        }


        // Header rows only show the item's name; a null name is shown as an empty string.
        if (type == 0) {
            TextView txtTime__ = view.findViewById(R.id.txtType);
            String txt = row_pos.getName() != null ? row_pos.getName() : "";
            txtTime__.setText(txt);
        } else {
            TextView idType = view.findViewById(R.id.idType);
            String txt = row_pos.getName() != null ? row_pos.getName() : "";
            idType.setText(txt);

            TextView idDescription = view.findViewById(R.id.idDescription);
            // Unlike the name, the description is passed straight to setText without a null check.
            idDescription.setText(row_pos.getDescription());
        }


        return view;

    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, here 0 and 1, or
        // recycled views could carry the wrong layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isHeader() ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows report as disabled, so ListView does not treat them as clickable or
        // selectable.
        return getItemViewType(position) != 0;
    }
}
