/*
 * Hosts one cameras fragment in the frame container. The fragment is added only on a fresh start,
 * since after recreation the fragment manager restores the existing one and adding it again would
 * stack a duplicate. The base views are set up in onPostResume, so they are set up again on every
 * resume.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.camera.CamerasFragment;

import com.renvatro.android.smartpanicsNG.R;

import base.BaseActivity;

public class VideosCuentaActivity extends BaseActivity {

    static final String TAG = VideosCuentaActivity.class.getSimpleName();
    private boolean isLoaded = false;

    protected void initViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_video);
        Log.d(TAG, "onCreate");
        initViews();
        if (savedInstanceState == null) {
            Fragment camerasFrag = new CamerasFragment();
            camerasFrag.setArguments(new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frag_container, camerasFrag)
                    .commit();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        initBaseViews();
    }


}
