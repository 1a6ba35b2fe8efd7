/*
 * Fragment that lets the user test the panic button. On view creation it sets the global flag
 * through setPanicButtonEnabled(true), shows instructions chosen by the configured button type,
 * and listens on LocalBroadcastManager for three test actions. Each matching broadcast sets the
 * flag again and swaps the simulation image; the VALRT test action also sets ValrtService.activo.
 * Closing the screen or destroying the fragment clears the flag and activo and unregisters the
 * receiver. onResume registers the receiver again using the filter built in onViewCreated.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import kotlin.jvm.internal.Intrinsics;

public final class TestButtonActivity extends Fragment {
    private IntentFilter filter;
    private ImageView closeButton;
    private int panicMode;
    private ImageView simulationButton;
    private TextView instructionsView;
    private final String tag = TestButtonActivity.class.getSimpleName();
    /**
     * Handles the three actions added in registerReceiver. A null or any other action returns
     * before the image is touched. Only VALRT_TEST_CLICKED changes ValrtService.activo.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            Log.d(getLogTag(), "onReceive, action: " + intent.getAction());
            if (intent.getAction() == null || !Intrinsics.areEqual(intent.getAction(), "PANIC_BUTTON_CLIKED")) {
                if (intent.getAction() != null && Intrinsics.areEqual(intent.getAction(), "VALRT_TEST_CLICKED")) {
                    TestButtonActivity.applyButtonState(TestButtonActivity.this, true);
                    ValrtService.activo = true;
                } else {
                    if (intent.getAction() == null || !Intrinsics.areEqual(intent.getAction(), "BT_TEST_CLICKED")) {
                        return;
                    }
                    TestButtonActivity.applyButtonState(TestButtonActivity.this, true);
                }
            } else {
                TestButtonActivity.applyButtonState(TestButtonActivity.this, true);
            }
            TestButtonActivity.refreshButtonImage(TestButtonActivity.this);
        }
    };

    /**
     * Static bridges the receiver calls to reach the private methods.
     */
    public static final void applyButtonState(TestButtonActivity activity, boolean enabled) {
        activity.setPanicButtonEnabled(enabled);
    }
    public static final void refreshButtonImage(TestButtonActivity activity) {
        activity.showSimulationImage();
    }
    /**
     * Looks up the three views, then sets the instruction text. panicMode must already be loaded,
     * which onViewCreated does first.
     */
    private void bindViews(View view) {
        this.simulationButton = (ImageView) view.findViewById(R.id.buttonSimulacion);
        this.closeButton = (ImageView) view.findViewById(R.id.btnCerrar);
        this.instructionsView = (TextView) view.findViewById(R.id.instruciones);
        updateInstructions();
        ImageView imageView = null;
        ImageView closeView = this.closeButton;
        if (closeView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnCerrar");
        } else {
            imageView = closeView;
        }
        imageView.setOnClickListener(view2 -> this.onCloseClicked(this, view2));
    }
    /**
     * Close handler: undoes what onViewCreated set up by clearing the flag and activo and
     * unregistering the receiver, then pops this fragment off the parent back stack.
     */
    private static final void onCloseClicked(TestButtonActivity fm,View view) {
        Intrinsics.checkNotNullParameter(fm, "this$0");
        fm.setPanicButtonEnabled(false);
        ValrtService.activo = false;
        LocalBroadcastManager.getInstance(fm.requireContext()).unregisterReceiver(fm.receiver);
        fm.getParentFragmentManager().popBackStack();
    }
    private final void loadPanicMode() {
        panicMode = RenvaTroApplication.mAppConfigData.getBtButtonType();
    }
    /**
     * Picks the text by button type: mode 1 gets the standard instructions, modes 2, 3 and 4 share
     * the 10-second text, and any other value leaves the layout's text unchanged.
     */
    private final void updateInstructions() {
        Resources resources;
        int textId;
        int mode = panicMode;
        TextView textView = null;
        if (mode != 1) {
            if (mode != 2) {
                if (mode != 3) {
                    if (mode != 4) {
                        return;
                    }
                }
            }
            TextView instructions = this.instructionsView;
            if (instructions == null) {
                Intrinsics.throwUninitializedPropertyAccessException("instruciones");
            } else {
                textView = instructions;
            }
            resources = getResources();
            textId = R.string.bt_test_button_instructions_10s;
            textView.setText(resources.getString(textId));
        } else {
            TextView instructions = this.instructionsView;
            if (instructions == null) {
                Intrinsics.throwUninitializedPropertyAccessException("instruciones");
            } else {
                textView = instructions;
            }
            resources = getResources();
            textId = R.string.bt_test_button_instructions;
            textView.setText(resources.getString(textId));
        }
    }
    /**
     * Builds the filter with the three test actions and keeps it in the filter field for onResume;
     * a copy of it is what gets registered.
     */
    private final void registerReceiver() {
        this.filter = new IntentFilter();
        IntentFilter panicFilter = this.filter;
        if (panicFilter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("filter");
            panicFilter = null;
        }
        panicFilter.addAction("PANIC_BUTTON_CLIKED");
        IntentFilter valrtFilter = this.filter;
        if (valrtFilter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("filter");
            valrtFilter = null;
        }
        valrtFilter.addAction("VALRT_TEST_CLICKED");
        IntentFilter btFilter = this.filter;
        if (btFilter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("filter");
            btFilter = null;
        }
        btFilter.addAction("BT_TEST_CLICKED");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(requireContext());
        BroadcastReceiver receiver = this.receiver;
        IntentFilter registeredFilter = this.filter;
        if (registeredFilter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("filter");
            registeredFilter = null;
        }
        manager.registerReceiver(receiver, new IntentFilter(registeredFilter));
    }
    /**
     * Writes the enabled state into the global data through setBatteryFlag. It is true while the
     * test screen is active and false once it closes.
     */
    private final void setPanicButtonEnabled(boolean enabled) {
        RenvaTroApplication.mAppGlobalData.setBatteryFlag(enabled);
    }
    /**
     * Replaces the simulation image with a fixed drawable resource once a test broadcast arrives.
     */
    private final void showSimulationImage() {
        ImageView imageView = this.simulationButton;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonSimulacion");
            imageView = null;
        }
        imageView.setImageDrawable(getResources().getDrawable(2131231235));
    }
    @Override
    public void onResume() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(requireContext());
        BroadcastReceiver receiver = this.receiver;
        IntentFilter currentFilter = this.filter;
        if (currentFilter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("filter");
            currentFilter = null;
        }
        manager.registerReceiver(receiver, new IntentFilter(currentFilter));
        super.onResume();
    }
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Order matters: panicMode is loaded before bindViews so updateInstructions sees it. The
        // receiver is registered last, once the views it updates exist.
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        Log.d(tag, "onCreate");
        loadPanicMode();
        setPanicButtonEnabled(true);
        bindViews(view);
        registerReceiver();
    }
    public final String getLogTag() {
        return tag;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.panic_test, group, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflate(...)");
        return view;
    }
    @Override
    public void onDestroy() {
        // Same cleanup as the close button, so the flag and activo are reset even when the
        // fragment is removed another way.
        setPanicButtonEnabled(false);
        ValrtService.activo = false;
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
