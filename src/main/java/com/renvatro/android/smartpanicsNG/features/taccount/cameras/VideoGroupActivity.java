/*
 * Shows one stored video group as a list or grid of camera views and offers a button to its
 * configuration screen. onCreate reads the group index from the "position" extra and finishes at
 * once if it is missing. Otherwise it loads the group from VideoGroupStore and builds the views
 * from it. The group's view type picks the layout manager, and a VideoGroupAdapter renders the
 * group's cameras. Pausing pauses that adapter, and resuming after a pause reloads the group from
 * the store and rebuilds the title, the layout and the adapter.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.cameras;

import app.storage.VideoGroupStore;

import cameragrid.VideoGroupAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.video.CameraView;
import com.renvatro.android.smartpanicsNG.domain.video.VideoGroup;
import com.renvatro.android.smartpanicsNG.features.videorecord.VideoGroupManagerActivity;

import java.util.ArrayList;

import base.BaseActivity;

public final class VideoGroupActivity extends BaseActivity {

  public static final Companion companion = new Companion();

  /**
   * Index into VideoGroupStore.getGroups(). The value -1 means no group was given and makes
   * onCreate finish.
   */
  private int groupPosition = -1;

  private VideoGroup videoGroup;

  private ArrayList<CameraView> videoViews;

  private RecyclerView recyclerView;

  private ImageView closeButton;

  private Button configButton;

  private VideoGroupAdapter adapter;

  private int viewType;

  /**
   * Set in onPause and cleared in onResume, so the rebuild in onResume runs only on return from a
   * pause and not on the first resume after onCreate.
   */
  private boolean paused;

  private TextView groupNameView;

  /**
   * Passes newGroup false together with this group's store position, so VideoGroupManagerActivity
   * is opened for the existing group.
   */
  private void openGroupConfig() {
    Intent groupConfigIntent = new Intent(this, VideoGroupManagerActivity.class);
    groupConfigIntent.putExtra("com.renvatro.android.PanicAssistant.newGroup", false);
    groupConfigIntent.putExtra("com.renvatro.android.PanicAssistant.videoGroupPosition", groupPosition);
    startActivity(groupConfigIntent);
  }

  /**
   * View type 1 gives a vertical list, 2 a two-column grid and 3 a three-column grid. Any other
   * value leaves the current layout manager as it is, which on the first call means none is set.
   */
  private void applyLayoutManager() {
    switch (viewType) {
      case 1:
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        break;
      case 2:
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        break;
      case 3:
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        break;
    }
  }

  private static final int[] gridCellIds1 = { 2131363424, 2131363425, 2131363426, 2131363427, 2131363428, 2131363429, 2131363430, 2131363431, 2131363432 };

  private static final int[] gridCellIds2 = { 2131363120, 2131363121, 2131363122, 2131363123, 2131363124, 2131363125, 2131363126, 2131363127, 2131363128 };

  private static final int[] gridCellIds3 = { 2131363392, 2131363393, 2131363394, 2131363395, 2131363396, 2131363397, 2131363398, 2131363399, 2131363400 };

  private static final int[] gridCellIds4 = { 2131362930, 2131362931, 2131362932, 2131362933, 2131362934, 2131362935, 2131362936, 2131362937, 2131362938 };

  private static final int[] gridCellIds5 = { 2131361988, 2131361989, 2131361990, 2131361991, 2131361992, 2131361993, 2131361994, 2131361995, 2131361996 };

  private static final int[] gridCellIds6 = { 2131362759, 2131362760, 2131362761, 2131362762, 2131362763, 2131362764, 2131362765, 2131362766, 2131362767};

  /**
   * Needs groupPosition to be a valid index into the stored groups, and casts that entry to
   * VideoGroup.
   */
  private void loadVideoGroup() {
    videoGroup = (VideoGroup) VideoGroupStore.getGroups().get(groupPosition);
  }

  /**
   * Needs videoGroup to be loaded first, because the title, the view type and the adapter all read
   * it.
   */
  protected void initViews() {
    setContentView(R.layout.activity_video_configuration);
    closeButton = findViewById(R.id.btnClose);
    configButton = findViewById(R.id.btnGroupConfig);
    recyclerView = findViewById(R.id.rvGroupVideos);
    groupNameView = findViewById(R.id.tvGroupName);
    groupNameView.setText(videoGroup.getGroupName());
    closeButton.setOnClickListener(v -> VideoGroupActivity.onCloseClicked(this, v));
    configButton.setOnClickListener(v -> VideoGroupActivity.onConfigClicked(this, v));

    videoViews = new ArrayList<>();
    viewType = videoGroup.getViewType();
    applyLayoutManager();
    adapter = new VideoGroupAdapter(this, videoGroup.getGroup(), videoGroup.getViewType());
    recyclerView.setAdapter(adapter);
  }

  /**
   * The click handlers are static and take the activity as a parameter. The close handler finishes
   * through onBackPressed.
   */
  private static final void onCloseClicked(VideoGroupActivity this$0, View it) {
    this$0.onBackPressed();
  }

  private static final void onConfigClicked(VideoGroupActivity this$0, View it) {
    this$0.openGroupConfig();
  }

  /**
   * Finishes directly instead of using the default back handling.
   */
  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getIntent().hasExtra("position")) {
      groupPosition = getIntent().getIntExtra("position", -1);
    }
    // Without the extra, the activity closes before loadVideoGroup, which needs a real index.
    if (groupPosition == -1) {
      finish();
      return;
    }
    loadVideoGroup();
    initViews();
    initBaseViews();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // videoViews is still null when onCreate finished early, so there is nothing to stop.
    if (videoViews == null) {
      return;
    }
    for (CameraView videoView : videoViews) {
      videoView.stopCam();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pauses only the adapter currently attached to the list.
    if (recyclerView.getAdapter() != null) {
      VideoGroupAdapter currentAdapter = (VideoGroupAdapter)recyclerView.getAdapter();
      currentAdapter.pause();
    }
    paused = true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Builds a new adapter instead of resuming the paused one, so the group's name, view type and
    // camera list are read from the store again.
    if (paused && recyclerView.getAdapter() != null) {
      loadVideoGroup();
      groupNameView.setText(videoGroup.getGroupName());
      viewType = videoGroup.getViewType();
      applyLayoutManager();
      adapter = new VideoGroupAdapter(this, videoGroup.getGroup(), videoGroup.getViewType());
      recyclerView.setAdapter(adapter);
    }

    paused = false;
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
