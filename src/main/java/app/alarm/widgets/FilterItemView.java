/*
 * A row view for a filter list that inflates its layout into itself and shows a title. It carries
 * an integer filter id and a selected flag, and a check icon mirrors that flag.
 */
package app.alarm.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;

public class FilterItemView extends RelativeLayout {
    ImageView checkIcon;
    int filterId;
    boolean selected;
    String title;
    TextView titleView;

    public FilterItemView(Context context, String title, int filterId) {
        super(context);
        this.filterId = filterId;
        inflate(getContext(), R.layout.item_filter, this);
        bindTitle(title);
    }

    /**
     * A custom layout must provide filter_title, which bindTitle writes to at once, and
     * filter_check, which setSelected uses.
     */
    public FilterItemView(Context context, String title, int filterId, int layoutRes) {
        super(context);
        this.filterId = filterId;
        inflate(getContext(), layoutRes, this);
        bindTitle(title);
    }

    private void bindTitle(String title) {
        this.title = title;
        this.titleView = findViewById(R.id.filter_title);
        this.checkIcon = findViewById(R.id.filter_check);
        this.titleView.setText(title);
    }

    public int getFilterId() {
        return this.filterId;
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    /**
     * super.setSelected is not called, so View's own selected state stays unchanged; only the
     * field and the check icon's visibility change.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        this.checkIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
    }
}
