/*
 * Fragment that manages a paired Bluetooth panic button: it shows whether the button has an action
 * assigned, and lets the user test the button, pick an action, or unpair it. When its view is
 * created it binds the views and asks the server for this device's remote button record. It stores
 * that record's id and action in ButtonPrefs and switches the prompt text. Unpairing first deletes
 * the remote record, then forgets the button through the library or service client that matches
 * the configured button type. It then stops that type's service, clears the stored pairing fields
 * and pops back to home. A shared loading view covers each network call and is hidden on every
 * completed path except a few early returns.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.renvatro.android.PanicAssistant.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.Flic2ButtonService;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.GarnetButtonService;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import buttons.ButtonPrefs;

import java.util.ArrayList;
import java.util.List;

import permissions.AlarmConstants;
import mf.DeviceIdProvider;

import org.json.JSONException;
import org.json.JSONObject;

import pb.RestCall;
import pb.RestClient;

import pe.ConfirmDialog;

import qb.ButtonServiceClient;

import io.flic.flic2libandroid.Flic2Button;
import io.flic.flic2libandroid.Flic2Manager;

import io.flic.poiclib.FlicButton;
import io.flic.poiclib.FlicManager;

import we.ResultListener;

import wc.ErrorReporter;

/**
 * Hosted on a parent FragmentManager and navigated only by push and pop. It keeps no state beyond
 * the bound views; pairing data lives in ButtonPrefs.
 */
public class ButtonHomeActivity extends Fragment {

    /**
     * Log tag used by onViewCreated.
     */
    static final String TAG = "ButtonHomeActivity";

    /**
     * These views are null until bindViews runs from onViewCreated. Any method that touches them,
     * including the REST callbacks, must run after the view exists.
     */
    private LinearLayout actionsLayout;
    private TextView actionText;
    private ImageView closeButton;
    private CardView panicTestButton, panicRemoveButton;
    private RelativeLayout loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot false, since the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(R.layout.activity_action_bt, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "onCreate");
        // Re-applies the stored app language each time the view is created.
        RenvaTroApplication.getInstance().changeLanguage(RenvaTroApplication.getInstance().getAppLanguage());

        bindViews(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the request code sent by openActionSelector. Only result code 201 closes this
        // screen; any other result, such as a cancel, leaves it open.
        if (requestCode == 200 && resultCode == 201) {
            getParentFragmentManager().popBackStack();
        }
    }

    private void bindViews(View view) {
        closeButton = view.findViewById(R.id.btnCerrar);
        actionText = view.findViewById(R.id.textViewBtAction);
        actionsLayout = view.findViewById(R.id.viewBtActions);
        panicTestButton = view.findViewById(R.id.buttonPanicTest);
        panicRemoveButton = view.findViewById(R.id.buttonPanicEliminar);
        loadingView = view.findViewById(R.id.view_loading);

        // Runs after every findViewById call because it uses loadingView immediately to show the
        // spinner before the request starts.
        loadButtonAction();

        panicTestButton.setOnClickListener(this::openTestButton);

        panicRemoveButton.setOnClickListener(this::showForgetDialog);

        actionsLayout.setOnClickListener(this::openActionSelector);

        closeButton.setOnClickListener(this::onBackClicked);
    }

    /**
     * Receives the ConfirmDialog result and expects a Boolean. Only true starts unpairing; false
     * does nothing.
     */
    private void onForgetConfirmed(Object controlResponse) {
        boolean confirmed = (boolean) controlResponse;
        if (confirmed) {
            unpairAllButtons();
        }
    }

    /**
     * Deletes the server-side button record, and only if that succeeds forgets the button locally
     * by type: 1 goes through both Flic libraries, 2 and 3 through ButtonServiceClient. Each local
     * success stops the matching service, clears prefs and pops to home.
     */
    private void unpairAllButtons() {

        final Context context = getContext();
        // Returns without doing anything when the fragment is not attached to a context.
        if (context == null) return;

        // Outer reference used inside the anonymous ResultListener to reach clearButtonPrefs,
        // returnHome and getResources.
        final ButtonHomeActivity thisActivity = this;

        // An empty stored button id means nothing is paired, so the user gets a toast and no
        // request is sent.
        if (ButtonPrefs.getButtonId().isEmpty()) {
            Toast.makeText(
                    context,
                    getResources().getString(R.string.bt_btn_not_found),
                    Toast.LENGTH_SHORT
            ).show();
        } else {
            if (!loadingView.isShown()) showLoading();
            // Arguments after the listener are server IP, port parsed from a string, an empty
            // string and the stored button id. A non-numeric port throws here, before any request
            // is made.
            new RestClient().deleteRemoteButton(new ResultListener() {

                @Override
                public void onSuccess(Object response) {
                    // Only a Boolean response counts. Any other type fails the cast and is treated
                    // as not confirmed.
                    boolean confirmed = false;
                    try {
                        confirmed = (boolean) response;
                    } catch (Exception e) {
                        confirmed = false;
                    }

                    // With no remote id stored, the server answer is ignored. For example, a
                    // response of false with remote id "" still gives confirmed true, so the local
                    // unpair goes ahead.
                    if (ButtonPrefs.getRemoteButtonId().isEmpty()) confirmed = true;

                    List<FlicButton> flic1Buttons = new ArrayList<>();
                    List<Flic2Button> flic2Buttons = new ArrayList<>();

                    if (confirmed) {

                        // Button type: 1 = Flic, 2 = V.ALRT, 3 = Garnet
                        if (RenvaTroApplication.mAppConfigData.getBtButtonType() == 1) {
                            // Each library query is guarded on its own. A failure reports the
                            // error and marks the attempt unconfirmed, while the list keeps its
                            // empty default.
                            try {
                                flic1Buttons = FlicManager.getManager().getKnownButtons();
                            } catch (Exception e) {
                                new ErrorReporter().sendReport("Error en FlicManager.getManager().getKnownButtons() " + e.getMessage(), ValrtScanActivity.REPORT_CODE.substring(0, 8), ValrtScanActivity.REPORT_CODE.substring(8, 14), "", "", "");
                                confirmed = false;
                            }

                            try {
                                flic2Buttons = Flic2Manager.getInstance().getButtons();
                            } catch (Exception e) {
                                new ErrorReporter().sendReport("Error en Flic2Manager.getInstance().getButtons() " + e.getMessage(), ValrtScanActivity.REPORT_CODE.substring(0, 8), ValrtScanActivity.REPORT_CODE.substring(8, 14), "", "", "");
                                confirmed = false;
                            }

                            if (confirmed) {
                                // For each known button, a successful forget stops the matching
                                // Flic service, hides loading, clears prefs and pops to home.
                                if (!flic1Buttons.isEmpty()) {
                                    for (FlicButton flic1Button : flic1Buttons) {
                                        try {
                                            FlicManager.getManager().forgetButton(flic1Button);
                                            Intent intent = new Intent(context, FlicButtonService.class);
                                            intent.setAction(AlarmConstants.ACTION_STOP_SERVICE);
                                            getActivity().startService(intent);

                                            hideLoading();
                                            thisActivity.clearButtonPrefs();
                                            thisActivity.returnHome();
                                        } catch (Exception e) {
                                            hideLoading();
                                            // The failing button's address goes into the report so
                                            // the device can be identified.
                                            new ErrorReporter().sendReport("Error en FlicManager.getManager().forgetButton(" + flic1Button.getBdAddr() + ") " + e.getMessage(), ValrtScanActivity.REPORT_CODE.substring(0, 8), ValrtScanActivity.REPORT_CODE.substring(8, 14), "", "", "");
                                            Toast.makeText(context, "No se pudo desemparejar el dispositivo.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                if (!flic2Buttons.isEmpty()) {
                                    for (Flic2Button flic2Button : flic2Buttons) {
                                        try {
                                            Flic2Manager.getInstance().forgetButton(flic2Button);
                                            Intent intent = new Intent(context, Flic2ButtonService.class);
                                            intent.setAction(AlarmConstants.ACTION_STOP_SERVICE);
                                            getActivity().startService(intent);

                                            hideLoading();
                                            thisActivity.clearButtonPrefs();
                                            thisActivity.returnHome();
                                        } catch (Exception e) {
                                            hideLoading();
                                            new ErrorReporter().sendReport("Error en Flic2Manager.getInstance().forgetButton(" + flic2Button.getUuid() + ") " + e.getMessage(), ValrtScanActivity.REPORT_CODE.substring(0, 8), ValrtScanActivity.REPORT_CODE.substring(8, 14), "", "", "");
                                            // The Flic 2 path uses the localized error string; the
                                            // Flic 1 path above uses a fixed message.
                                            Toast.makeText(context, thisActivity.getResources().getString(R.string.bt_btn_error_desvincular), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                            // Covers a failed lookup in either library, and the case where neither
                            // library knew any button, so nothing was forgotten.
                            if (!confirmed || (flic1Buttons.isEmpty() && flic2Buttons.isEmpty())) {
                                hideLoading();
                                Toast.makeText(context, thisActivity.getResources().getString(R.string.bt_btn_error_desvincular), Toast.LENGTH_SHORT).show();
                            }
                            // Type 1 always returns here; the check above shows its error toast.
                            return;
                        } else if (RenvaTroApplication.mAppConfigData.getBtButtonType() == 2) {

                            // Reports the forget attempt before trying it, whatever the outcome.
                            new ErrorReporter().sendReport("V forgetButton", ValrtScanActivity.REPORT_CODE.substring(0, 8), ValrtScanActivity.REPORT_CODE.substring(8, 14), "", "", "");

                            try {
                                // Forgets by the Bluetooth address saved at pairing time.
                                ButtonServiceClient.getInstance(context).forgetButton(ButtonPrefs.getButtonAddress());
                                Intent intent = new Intent(context, ValrtService.class);
                                intent.setAction(AlarmConstants.ACTION_STOP_SERVICE);
                                getActivity().startService(intent);

                                hideLoading();
                                thisActivity.clearButtonPrefs();
                                thisActivity.returnHome();
                                // Returning here skips the shared failure toast at the end of
                                // onSuccess.
                                return;
                            } catch (Exception e) {
                                // If the loading view is not on screen, the error toast is shown
                                // here. Otherwise control falls through to the shared path below,
                                // which hides loading and shows the same toast.
                                if (!loadingView.isShown()) {
                                    Toast.makeText(context, thisActivity.getResources().getString(R.string.bt_btn_error_desvincular), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                        } else if (RenvaTroApplication.mAppConfigData.getBtButtonType() == 3) {

                            new ErrorReporter().sendReport("V forgetButton", ValrtScanActivity.REPORT_CODE.substring(0, 8), ValrtScanActivity.REPORT_CODE.substring(8, 14), "", "", "");

                            try {
                                ButtonServiceClient.getInstance(context).forgetButton(ButtonPrefs.getButtonAddress());
                                Intent intent = new Intent(context, GarnetButtonService.class);
                                // Garnet's service takes its own command name as the action, not
                                // AlarmConstants.ACTION_STOP_SERVICE.
                                intent.setAction(GarnetButtonService.GarnetServiceCommand.STOP_SERVICE.name());
                                // Same sequence as type 2, but sent to the type 3 service class.
                                getActivity().startService(intent);

                                hideLoading();
                                thisActivity.clearButtonPrefs();
                                thisActivity.returnHome();
                                return;
                            } catch (Exception e) {
                                if (!loadingView.isShown()) {
                                    Toast.makeText(context, thisActivity.getResources().getString(R.string.bt_btn_error_desvincular), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                        } else {
                            return;
                        }

                    } else {
                        // Reached only when a remote id was stored and the server did not return
                        // true.
                        new ErrorReporter().sendReport("Error DELETE rest/p_SpRemoteBtn", ValrtScanActivity.REPORT_CODE.substring(0, 8), ValrtScanActivity.REPORT_CODE.substring(8, 14), "", "", "");
                    }

                    // Shared failure path for an unconfirmed delete and for type 2 or 3 exceptions
                    // caught while loading was visible.
                    hideLoading();
                    Toast.makeText(
                            context,
                            getResources().getString(R.string.bt_btn_error_desvincular),
                            Toast.LENGTH_SHORT
                    ).show();
                }

                @Override
                public void onError() {
                    // Network or server failure: the local button is left paired and the prefs are
                    // not touched.
                    hideLoading();
                    Toast.makeText(
                            context,
                            getResources().getString(R.string.bt_btn_error_desvincular),
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }, (RenvaTroApplication.mAppServerData.getIp()), Integer.parseInt(RenvaTroApplication.mAppServerData.getPort()), "", ButtonPrefs.getButtonId());
        }
    }

    /**
     * Asks for confirmation before unpairing. The dialog result is passed to onForgetConfirmed.
     * Does nothing if the fragment is detached.
     */
    private void showForgetDialog(View v) {
        final Context context = getContext();
        if (context == null) return;
        new ConfirmDialog(
                context,
                null,
                getString(R.string.bt_btn_ask_forget),
                true,
                getString(R.string.bt_btn_confirm_forget),
                this::onForgetConfirmed
        ).show();
    }

    private void openTestButton(View v) {
        // Pushes the test screen onto the same parent fragment manager, so going back returns
        // here.
        HomeActivity.addFragment(getParentFragmentManager(), new TestButtonActivity());
    }

    private void openActionSelector(View v) {
        // Request code 200 is what onActivityResult matches.
        startActivityForResult(new Intent(requireActivity(), SelectActionBtActivity.class), 200);
    }


    /**
     * Fetches this device's remote button record and keeps the first row's id and action in
     * ButtonPrefs. That stored remote id is what makes unpairAllButtons honour the server's delete
     * result.
     */
    private void loadButtonAction() {
        if (!loadingView.isShown()) showLoading();
        final RestCall restCall = new RestClient();
        final Context context = getContext();
        if (context == null) return;
        // Looks the record up by device id, with an empty button id.
        restCall.getRemoteButton(new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                // Drops responses that arrive after the fragment is detached, since getResources
                // and the views would no longer be usable.
                if (!ButtonHomeActivity.this.isAdded()) return;
                JSONObject jsonObject = null;
                try {
                    // A response that is not a JSON string leaves jsonObject null, which goes to
                    // the hideLoading branch below.
                    jsonObject = new JSONObject((String) response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (jsonObject != null) {
                        // For example, a response like {"total":0} means no record exists, so the
                        // text prompts the user to assign an action.
                        if (jsonObject.getInt("total") <= 0) {
                            actionText.setText(getResources().getString(R.string.bt_btn_assign_action));
                            hideLoading();
                            return;
                        }
                        try {
                            // Only the first row is read; any extra rows are ignored.
                            JSONObject row = (JSONObject) jsonObject.getJSONArray("rows").get(0);
                            String actionName = row.getString("srb_action");
                            String remoteBtnId = row.getString("Id");
                            if (actionName == null || actionName.equals("")) {
                                return;
                            }
                            // Stored only when a non-empty action was found.
                            ButtonPrefs.setRemoteButtonId(remoteBtnId);
                            ButtonPrefs.setAction(actionName);
                            actionText.setText(getResources().getString(R.string.bt_btn_change_action_associated));
                            hideLoading();
                        } catch (Exception e) {
                            // A record without the expected fields shows the exception message and
                            // closes the screen.
                            hideLoading();
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                            getParentFragmentManager().popBackStack();
                        }
                    } else {
                        hideLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                }
            }

            @Override
            public void onError() {
                hideLoading();
                // Fixed-language message, unlike the localized strings used elsewhere.
                Toast.makeText(context, "No se pudo cargar la acción del botón.", Toast.LENGTH_SHORT).show();
            }
        }, (RenvaTroApplication.mAppServerData.getIp()), Integer.parseInt(RenvaTroApplication.mAppServerData.getPort()), DeviceIdProvider.getDeviceId(context), "");
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // GONE also removes the view from layout, and isShown then returns false; the loading
        // guards rely on that.
        loadingView.setVisibility(View.GONE);
    }

    private void onBackClicked(View v) {
        // Hides any spinner from a pending request before the screen is popped.
        if (loadingView.isShown()) hideLoading();
        getParentFragmentManager().popBackStack();
    }

    private void returnHome() {
        // Hides the home screen's Bluetooth indicator before popping back to it.
        HomeActivity.Companion.hideBluetoothIcon();
        getParentFragmentManager().popBackStack();
    }

    /**
     * Called only after a local forget succeeds. Pairing state, name, address, action and remote
     * id are reset.
     */
    private void clearButtonPrefs() {
        ButtonPrefs.setAction("");
        ButtonPrefs.setPaired(false);
        ButtonPrefs.setButtonName("");
        ButtonPrefs.setButtonAddress("");
        // With the remote id empty, the next unpair attempt skips the server confirmation check in
        // onSuccess.
        ButtonPrefs.setRemoteButtonId("");
    }

}
