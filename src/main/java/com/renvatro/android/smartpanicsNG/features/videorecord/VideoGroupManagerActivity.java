/*
 * Hosts the flow for creating, editing and deleting a video group in one frame container.
 * Fragments are swapped as each one reports back through the callback interfaces. A shared
 * VideoGroupManagerViewModel holds the current group and a new-group flag; it is created lazily
 * from this activity's store and default factory. The flag decides where most steps lead. A new
 * group starts on the name screen and ends at home once cameras are assigned. An existing group
 * opens on its config screen, and most steps return by popping the back stack. Every
 * replaceFragment call here adds a back stack entry.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelLazy;

import app.camera.VideoGroupManagerViewModel;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.video.VideoGroup;
import com.renvatro.android.smartpanicsNG.domain.video.VideoItem;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import app.groups.CameraSelectionFragment;
import app.groups.CameraSelectionListener;
import app.groups.ColumnsFragment;
import app.groups.ConfigGroupFragment;
import app.groups.DeleteGroupFragment;
import app.groups.GroupNameFragment;
import app.groups.ICameraGridCallbacks;
import app.groups.IConfigGroup;
import app.groups.IDeleteGroup;
import app.groups.IGroupName;

import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import base.BaseActivity;

public final class VideoGroupManagerActivity extends BaseActivity implements IConfigGroup,
        IGroupName, CameraSelectionListener, ICameraGridCallbacks, IDeleteGroup {

    public static final Companion Companion = new Companion(null);
    private static final String TAG = VideoGroupManagerActivity.class.getSimpleName();
    private FrameLayout container;
    /**
     * Built in the constructor but resolved only on the first getValue call. The view model is
     * created when first needed and reused after that.
     */
    private final Lazy viewModelDelegate;

    protected void initViews() {
        container = (FrameLayout) findViewById(R.id.frag_container);
    }

    private VideoGroupManagerViewModel getViewModel() {
        return (VideoGroupManagerViewModel) this.viewModelDelegate.getValue();
    }

    /**
     * Uses an empty name when there is no current group or the group has no name.
     */
    private ConfigGroupFragment createGroupFragment() {
        ConfigGroupFragment.Companion companion = ConfigGroupFragment.Companion;
        VideoGroup videoGroup = this.getViewModel().getCurrentGroup();
        String groupName;
        if (videoGroup != null) {
            groupName = videoGroup.getGroupName();
            if (groupName != null) {
                return companion.newInstance(groupName);
            }
        }

        groupName = "";
        return companion.newInstance(groupName);
    }

    private void showMainFragment() {
        Boolean isNewGroup = this.getViewModel().isNewGroup();
        Fragment fragment;
        // A new group opens on the name screen with true (creation mode). An existing group opens
        // on its config screen.
        if (isNewGroup) {
            fragment = GroupNameFragment.Companion.newInstance(true);
            this.replaceFragment(fragment, true);
        } else {
            this.replaceFragment(createGroupFragment(), true);
        }

    }

    private void showVideoFragment(boolean isNewGroup) {
        replaceFragment(ColumnsFragment.Companion.newInstance(isNewGroup), true);

    }

    /**
     * CLEAR_TOP brings an existing home instance forward and removes the activities above it. This
     * activity then finishes.
     */
    private void openHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }

    private void replaceFragment(Fragment fragment, boolean addToBackstack) {
        FragmentTransaction transaction;
        if (addToBackstack) {
            // The back stack entry is named with the fragment's tag. A freshly created fragment
            // has no tag yet, so the entry is unnamed.
            transaction = getSupportFragmentManager().beginTransaction().addToBackStack(fragment.getTag());
            View containerView = container;
            // Throws if initViews has not yet set the container.
            if (null == containerView) Intrinsics.throwUninitializedPropertyAccessException("container");
            transaction.replace(containerView.getId(), fragment).commit();
        } else {
            transaction = getSupportFragmentManager().beginTransaction();
            View containerView = container;
            if (null == containerView) Intrinsics.throwUninitializedPropertyAccessException("container");
            transaction.replace(containerView.getId(), fragment).commit();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main_video_group);
        initViews();
        initBaseViews();
        this.showMainFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // With one entry left, popping would leave the container empty, so the activity finishes
        // instead. For example, opening on the config screen gives one entry, so back closes the
        // activity. After opening the name editor there are two entries, so back returns to
        // config.
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 1) {
            this.finish();
        } else {
            this.getSupportFragmentManager().popBackStack();
        }

    }

    @Override
    public void onEditGroupName() {
        replaceFragment(GroupNameFragment.Companion.newInstance(false), true);
    }

    @Override
    public String getCurrentGroupName() {
        VideoGroup videoGroup = getViewModel().getCurrentGroup();
        String groupName;
        if (videoGroup != null) {
            groupName = videoGroup.getGroupName();
            if (groupName != null) {
                return groupName;
            }
        }

        groupName = "";
        return groupName;
    }

    @Override
    public void onExit() {
        finish();
    }

    @Override
    public void onGroupNameEdited(String groupName) {
        Intrinsics.checkNotNullParameter(groupName, "groupName");
        getViewModel().editGroupName(groupName);
        // Saves the name, then returns to the previous screen.
        onBackPressed();
    }

    @Override
    public void onViewTypeSelected(int viewType) {
        // Stores the chosen view type, then moves on to camera selection.
        getViewModel().setViewType(viewType);
        showCameraSelection();
    }

    @Override
    public void onDeleteGroupRequested() {
        DeleteGroupFragment.Companion companion = DeleteGroupFragment.Companion;
        VideoGroup videoGroup = getViewModel().getCurrentGroup();
        String groupName;
        if (videoGroup != null) {
            groupName = videoGroup.getGroupName();
            if (groupName != null) {
                replaceFragment(companion.newInstance(groupName), true);
                return;
            }
        }

        groupName = "";
        replaceFragment(companion.newInstance(groupName), true);
    }

    @Override
    public void onCancel() {
        // Cancelling ends the whole flow for a new group but only steps back one screen for an
        // existing group. onDismiss and onClose follow the same rule.
        if (getViewModel().isNewGroup()) {
            finish();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onNavigateBack() {
        onBackPressed();
    }

    @Override
    public void onGroupNameCreated(String groupName) {
        Intrinsics.checkNotNullParameter(groupName, "groupName");
        getViewModel().editGroupName(groupName);
        // After a new group is named, the columns screen opens in creation mode.
        showVideoFragment(true);
    }

    @Override
    public void onDismiss() {
        if (getViewModel().isNewGroup()) {
            finish();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onChangeColumns() {
        showVideoFragment(false);
    }

    @Override
    public void showCameraSelection() {
        // Gives the selection screen the group's name, its cameras as JSON, and the new-group
        // flag.
        replaceFragment(CameraSelectionFragment.Companion.newInstance(getViewModel().getGroupName(),
                        getViewModel().getGroupCamerasJson(),
                        getViewModel().isNewGroup()),
                true);
    }

    @Override
    public void onViewTypeChanged(int viewType) {
        getViewModel().setViewType(viewType);
        onBackPressed();
    }

    @Override
    public void onCamerasSelected(List<? extends VideoItem> selectedCameras) {
        Intrinsics.checkNotNullParameter(selectedCameras, "selectedCameras");
        // Cameras are assigned before navigating. A new group then ends at home, and an existing
        // one steps back.
        getViewModel().assignCamerasToGroup(selectedCameras);
        if (getViewModel().isNewGroup()) {
            openHome();
        } else {
            onBackPressed();
        }

    }

    @Override
    public void onClose() {
        if (getViewModel().isNewGroup()) {
            finish();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onDeleteConfirmed() {
        getViewModel().deleteGroup();
        // After a delete the flow goes home, not to the previous screen, which showed the deleted
        // group.
        openHome();
    }

    @Override
    public int getViewType() {
        Boolean isNewGroup = getViewModel().isNewGroup();
        // A new group, or an existing one with no current group, defaults to view type 1.
        int viewType = 1;
        if (!isNewGroup) {
            VideoGroup videoGroup = getViewModel().getCurrentGroup();
            if (videoGroup != null) {
                viewType = videoGroup.getViewType();
            }
        }

        return viewType;
    }

    /**
     * Has no members. It exists only behind the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public VideoGroupManagerActivity() {
        Function0 factoryProducer = new DefaultFactoryProducer(this);
        // The view model is taken from this activity's store and built with its default factory.
        // It gets the default creation extras because no initializer is passed.
        this.viewModelDelegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(VideoGroupManagerViewModel.class), new ViewModelStoreProducer(this), factoryProducer, new CreationExtrasProducer(null, this));
    }
}
