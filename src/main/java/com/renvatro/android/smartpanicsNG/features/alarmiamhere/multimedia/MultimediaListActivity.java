/*
 * Lists multimedia URLs passed in the intent and opens the matching viewer for a tapped row.
 * onCreate reads the EXTRA_MULTI_TYPE string and the EXTRA_MULTI_URL string list.
 * setupRecyclerView hands both to MultimediaAdapter, which labels each row by type and position
 * and reports the tapped URL to itemClickListener. The listener compares the type with three
 * string resources to pick VideoPlayerActivity, ImageViewActivity or AudioActivity. It then
 * forwards the URL as a single-string EXTRA_MULTI_URL.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;

import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;

public class MultimediaListActivity extends BaseActivity {

    private final static String TAG = MultimediaListActivity.class.getSimpleName();

    RecyclerView recyclerView;

    TextView titleView;

    MultimediaAdapter adapter;

    /**
     * listType is read only when a row is tapped, which is after onCreate has set it. A type that
     * matches none of the three resources opens nothing.
     */
    MultimediaAdapter.ItemClickListener itemClickListener = new MultimediaAdapter.ItemClickListener() {
        @Override
        public void onItemClick(String url) {
            Intent multimediaIntent = null;
            // The type is compared with the text of resource strings, so the caller must send
            // exactly that text as EXTRA_MULTI_TYPE.
            if (listType.equals(getString(R.string.multimedia_video))) {
                multimediaIntent = new Intent(MultimediaListActivity.this, VideoPlayerActivity.class);
            } else if (listType.equals(getString(R.string.multimedia_image))) {
                multimediaIntent = new Intent(MultimediaListActivity.this, ImageViewActivity.class);
            } else if (listType.equals(getString(R.string.multimedia_audio))) {
                multimediaIntent = new Intent(MultimediaListActivity.this, AudioActivity.class);
            } else {
                return;
            }

            // This uses the same key as the incoming list extra, but here it carries a single
            // String, which each viewer reads with getStringExtra.
            multimediaIntent.putExtra("EXTRA_MULTI_URL", url);
            MultimediaListActivity.this.startActivity(multimediaIntent);
        }
    };

    ArrayList<String> urls;
    String listType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are read before setupRecyclerView, because the adapter and the title use
        // them.
        listType = getIntent().getStringExtra("EXTRA_MULTI_TYPE");
        urls = getIntent().getStringArrayListExtra("EXTRA_MULTI_URL");

        setContentView(R.layout.activity_multimedia_list);

        Log.d(TAG, "onCreate");

        setupRecyclerView();
        initBaseViews();
    }

    protected void setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);

        titleView = findViewById(R.id.titleView);

        adapter = new MultimediaAdapter(itemClickListener, urls, listType);

        // Draws divider_small between rows in a vertical list.
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this,
                        LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_small));
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setAdapter(adapter);

        // The raw type string becomes the screen title; it is also the prefix of every row label.
        titleView.setText(listType);
    }

    /**
     * Turns each URL into a numbered row and passes taps to the listener along with that row's
     * URL.
     */
    public static class MultimediaAdapter extends RecyclerView.Adapter<MultimediaAdapter.ItemViewHolder> {

        public interface ItemClickListener {
            void onItemClick(String item);
        }

        private List<String> items;
        private ItemClickListener listener;
        private String labelPrefix;

        public MultimediaAdapter(ItemClickListener listener, List<String> items, String labelPrefix) {
            this.items = items;
            this.listener = listener;
            this.labelPrefix = labelPrefix;
        }

        @Override
        public int getItemCount() {
            // A missing list extra gives an empty list instead of a NullPointerException.
            return items != null ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(final MultimediaAdapter.ItemViewHolder holder, final int position) {
            final String item = items.get(position);
            // Labels are 1-based. With a type of "Video", position 0 reads "Video 1" and position
            // 2 reads "Video 3".
            holder.textView.setText(labelPrefix + " " + (position + 1));

            // The click listener is set again on every bind, so a recycled row reports the URL for
            // its current position, not one it showed earlier.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multimedia, parent, false);
            return new ItemViewHolder(view);
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            private TextView textView;

            public ItemViewHolder(View itemView) {
                super(itemView);

                textView = itemView.findViewById(R.id.textView);
            }
        }
    }
}
