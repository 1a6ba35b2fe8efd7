package app.alert;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Every item gets a bottom gap, and only the first topSpacingCount items also get a top gap.
 * Adjacent items are therefore separated by one gap, not two.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private final int topSpacingCount;  // Number of items to apply top spacing

    /**
     * spacing is applied to the item offset rectangle in pixels.
     */
    public SpacingItemDecoration(int spacing, int topSpacingCount) {
        this.spacing = spacing;
        this.topSpacingCount = topSpacingCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);  // Get the position of the current item

        outRect.bottom = spacing;  // Apply bottom spacing to all items

        // Apply top spacing only to the first `topSpacingCount` items
        if (position < topSpacingCount) {
            outRect.top = spacing;  // Apply top spacing to the first `topSpacingCount` items
        }
    }
}
