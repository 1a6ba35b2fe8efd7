/*
 * Lets the user pick which alarm a linked remote button should trigger, then records that choice
 * with the server. onCreate inflates the layout, and bindViews wires the finish and cancel
 * controls and keeps the launching Intent. buildActionList reads the app config to fill the
 * parallel actions and actionLabels lists shown in the spinner. Pressing finish maps the chosen
 * entry's type to an alarm constant and calls associateAction, which registers a new button when
 * AppState has no button id and updates the existing one otherwise. A successful reply stores the
 * id and action in AppState and returns result code 201; cancel and back return 202 with the same
 * Intent.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import binding.PanicSettings;
import app.panic.alerts.AlarmModel;
import app.remotebutton.RemoteButtonApi;
import app.remotebutton.RemoteButtonClient;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.AlarmConstants;
import permissions.DeviceInfo;

import base.BaseActivity;

import state.AppState;

import callbacks.RequestCallback;

public final class SelectActionBtActivity extends BaseActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Set once in the static block from the class's simple name and used as the log tag in
     * onCreate.
     */
    private static final String TAG;
    private PanicSettings binding;
    private ImageView cancelButton;
    private CardView finishButton;
    /**
     * Intent that started the activity, captured in bindViews and handed back with every setResult
     * call. It must be set before cancel, back or a server reply can finish the activity.
     */
    private Intent intent;
    /**
     * Labels parallel to actions: addAction appends to both in the same call and buildActionList
     * clears both together, so spinner position i refers to actions.get(i).
     */
    private List<String> actionLabels;
    private List<AlarmModel> actions;
    private Spinner alarmSpinner;
    /**
     * Visibility modes read from the app config in buildActionList; they hold -1 only until that
     * runs. A mode of 0 or 2 keeps the matching entry out of the list.
     */
    private int assistanceAction = -1;
    private int fireAction = -1;
    private int sosAction = -1;

    static {
        String simpleName = SelectActionBtActivity.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "getSimpleName(...)");
        TAG = simpleName;
    }

    public SelectActionBtActivity() {
        actionLabels = new ArrayList<>();
        actions = new ArrayList<>();
    }
    /**
     * Cancel handler: returns result code 202 with the launching Intent and closes without
     * contacting the server. The throw branch fires only if bindViews has not stored the Intent
     * yet.
     */
    private static final void onCancelClicked(SelectActionBtActivity selectActionBtActivity, View view) {
        Intrinsics.checkNotNullParameter(selectActionBtActivity, "this$0");
        Intent intent = selectActionBtActivity.intent;
        if (intent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("intent");
            intent = null;
        }
        selectActionBtActivity.setResult(202, intent);
        selectActionBtActivity.finish();
    }
    /**
     * Rebuilds the spinner entries from scratch. Both lists are cleared first so repeated calls do
     * not duplicate items. SOS, fire and assistance are then added in that order with types 1, 2
     * and 3, and refreshSpinner rebinds the adapter. Requires bindViews to have set alarmSpinner.
     */
    private final void buildActionList() {
        RenvaTroApplication.Companion companion = RenvaTroApplication.Companion;
        sosAction = companion.getMAppConfigData().getSosButtonVisible();
        assistanceAction = companion.getMAppConfigData().getEmergencyButtonVisible();
        fireAction = companion.getMAppConfigData().getFireButtonVisible();
        String assignedAction;
        // The linked action counts only when a button is linked and the stored name is non-empty.
        // Null tells addActionIfMatch that nothing is assigned, so no entry is preselected and
        // each entry keeps its configured mode.
        if (AppState.isButtonLinked() && !Intrinsics.areEqual(AppState.getLinkedAction(), "")) {
            assignedAction = AppState.getLinkedAction();
        } else {
            assignedAction = null;
        }
        actions.clear();
        actionLabels.clear();
        // The literal "signaturePanicAssistant" does not contain "MiMuni", so isActionHidden
        // returns false here. The entry is therefore added only when the mode is neither 0 nor 2:
        // mode 1 adds SOS, while modes 0 and 2 skip it. Fire and assistance use the same test.
        if (isActionHidden(sosAction) || (sosAction != 0 && sosAction != 2)) {
            String sosName = AlarmConstants.ALARM_SOS;
            Intrinsics.checkNotNullExpressionValue(sosName, "BTN_NAME_SOS");
            String sosLabel = getString(R.string.action_btn_sos);
            Intrinsics.checkNotNullExpressionValue(sosLabel, "getString(...)");
            addActionIfMatch(assignedAction, sosName, 1, sosLabel, R.drawable.valrt_sos_logo, getResources().getColor(R.color.color_sos_alarm), sosAction);
        }
        if (isActionHidden(fireAction) || (fireAction != 0 && fireAction != 2)) {
            // The config may supply a custom fire label, which is upper-cased in the device
            // locale, e.g. "alarma" becomes "ALARMA". hasCustomName is taken before the fallback,
            // so a custom label gets the action_custom1 icon. An empty one gets the string
            // resource and the alarm_fire icon.
            String fireName = companion.getMAppConfigData().getBtnFire();
            Locale locale = Locale.getDefault();
            Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
            String upperCase = fireName.toUpperCase(locale);
            Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
            boolean hasCustomName = upperCase.length() > 0;
            String fireButtonName = AlarmConstants.ALARM_FIRE;
            Intrinsics.checkNotNullExpressionValue(fireButtonName, "BTN_NAME_FIRE");
            if (upperCase.length() == 0) {
                upperCase = getString(R.string.action_alarm_fire);
                Intrinsics.checkNotNullExpressionValue(upperCase, "getString(...)");
            }
            addActionIfMatch(assignedAction, fireButtonName, 2, upperCase, hasCustomName ? R.drawable.action_custom1 : R.drawable.alarm_fire, getResources().getColor(R.color.color_fire_alarm), fireAction);
        }
        if (isActionHidden(assistanceAction) || (assistanceAction != 0 && assistanceAction != 2)) {
            // Same scheme as fire: a non-empty configured name is upper-cased and paired with the
            // custom icon. An empty one falls back to the ambulance string and the btn_accident
            // icon.
            String assistanceName = companion.getMAppConfigData().getBtnAssistance();
            Locale assistanceLocale = Locale.getDefault();
            Intrinsics.checkNotNullExpressionValue(assistanceLocale, "getDefault(...)");
            String assistanceUpperCase = assistanceName.toUpperCase(assistanceLocale);
            Intrinsics.checkNotNullExpressionValue(assistanceUpperCase, "toUpperCase(...)");
            boolean hasAssistanceName = assistanceUpperCase.length() > 0;
            String assistanceButtonName = AlarmConstants.ALARM_ASSISTANCE;
            Intrinsics.checkNotNullExpressionValue(assistanceButtonName, "BTN_NAME_ASSISTANCE");
            if (assistanceUpperCase.length() == 0) {
                assistanceUpperCase = getString(R.string.action_alarm_ambulance);
                Intrinsics.checkNotNullExpressionValue(assistanceUpperCase, "getString(...)");
            }
            addActionIfMatch(assignedAction, assistanceButtonName, 3, assistanceUpperCase, hasAssistanceName ? R.drawable.action_custom1 : R.drawable.btn_accident, getResources().getColor(R.color.vsg_green_light), assistanceAction);
        }
        refreshSpinner();
    }
    // True for the "MiMuni" flavour check unless the action is in mode 2; such actions are always listed.
    private final boolean isActionHidden(int action) {
        return "signaturePanicAssistant".contains("MiMuni") && action != 2;
    }
    /**
     * Shows the inherited progress dialog if it exists, then sends actionName to the server. With
     * no stored button id it registers the button using its MAC, name and the device id; otherwise
     * it updates the record under the existing id. Both paths expect a JSON string reply with a
     * non-empty "Id" field. Any other reply leaves the activity open with the dialog closed or
     * hidden.
     */
    private final void associateAction(final String actionName) {
        Dialog dialog = progressDialog;
        if (dialog != null) {
            dialog.show();
        }
        final RemoteButtonApi remoteButtonClient = new RemoteButtonClient();
        // An empty id means the button was never registered, so the register call is used instead
        // of update.
        if (Intrinsics.areEqual(AppState.getButtonId(), "")) {
            RequestCallback registerCallback = new RequestCallback() {
                @Override
                public void onResult(Object result) {
                    String buttonId;
                    Intrinsics.checkNotNullParameter(result, "result");
                    // An empty reply string is treated as a failure and gets the retry toast.
                    if (!Intrinsics.areEqual(result, "")) {
                        try {
                            buttonId = new JSONObject((String) result).getString("Id");
                            if (buttonId != null) {
                                if (buttonId.length() != 0) {
                                    // Only a register success marks the button as linked. The
                                    // update path below keeps the existing linked flag and only
                                    // overwrites the id and action.
                                    AppState.setButtonLinked(true);
                                    AppState.setButtonId(buttonId);
                                    AppState.setLinkedAction(actionName);
                                    Toast.makeText(SelectActionBtActivity.this, SelectActionBtActivity.this.getString(R.string.Se_asocio_con_exito_el_boton), Toast.LENGTH_SHORT).show();
                                    SelectActionBtActivity selectActionBtActivity = SelectActionBtActivity.this;
                                    Intent resultIntent = getResultIntent(selectActionBtActivity);
                                    if (resultIntent == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("intent");
                                        resultIntent = null;
                                    }
                                    // 201 tells the caller the association succeeded; the dialog
                                    // is dismissed before finish.
                                    selectActionBtActivity.setResult(201, resultIntent);
                                    SelectActionBtActivity.this.progressDialog.dismiss();
                                    SelectActionBtActivity.this.finish();
                                    return;
                                }
                            }
                            SelectActionBtActivity.this.progressDialog.dismiss();
                            Toast.makeText(SelectActionBtActivity.this, "Hubo un problema al asociar la acción. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            SelectActionBtActivity.this.progressDialog.hide();
                            e.printStackTrace();
                        }
                    } else {
                        SelectActionBtActivity.this.progressDialog.hide();
                        Toast.makeText(SelectActionBtActivity.this, "Hubo un problema al asociar la acción. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError() {
                    SelectActionBtActivity.this.progressDialog.dismiss();
                    Toast.makeText(SelectActionBtActivity.this, "Hubo un problema al asociar la acción. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                }
            };
            RenvaTroApplication.Companion companion = RenvaTroApplication.Companion;
            String serverAddress = companion.getMAppServerData().getIp();
            String serverPortText = companion.getMAppServerData().getPort();
            // The port is stored as text. Null becomes 0, and a non-numeric value makes
            // Integer.parseInt throw NumberFormatException before any request is sent.
            int serverPort = serverPortText != null ? Integer.parseInt(serverPortText) : 0;
            String buttonMac = AppState.getButtonMac();
            String buttonName = AppState.getButtonName();
            String deviceId = DeviceInfo.getDeviceId(this);
            // The trailing empty string is passed as is. The return keeps the update request below
            // from also being sent.
            remoteButtonClient.registerButton(registerCallback, serverAddress, serverPort, buttonMac, actionName, buttonName, deviceId, "");
            return;
        }
        RequestCallback updateCallback = new RequestCallback() {
            @Override
            public void onResult(Object result) {
                String buttonId;
                Intrinsics.checkNotNullParameter(result, "result");
                if (!Intrinsics.areEqual(result, "")) {
                    try {
                        // A malformed reply fails in the JSONObject constructor and reaches the
                        // outer catch, which dismisses the dialog without a toast. A missing "Id"
                        // is a JSONException from getString, caught by the inner block, which also
                        // shows the retry toast.
                        JSONObject jsonObject = new JSONObject((String) result);
                        try {
                            buttonId = jsonObject.getString("Id");
                            if (buttonId != null) {
                                if (buttonId.length() != 0) {
                                    AppState.setButtonId(buttonId);
                                    AppState.setLinkedAction(actionName);
                                    SelectActionBtActivity selectActionBtActivity = SelectActionBtActivity.this;
                                    Intent resultIntent = getResultIntent(selectActionBtActivity);
                                    if (resultIntent == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("intent");
                                        resultIntent = null;
                                    }
                                    selectActionBtActivity.setResult(201, resultIntent);
                                    SelectActionBtActivity.this.progressDialog.dismiss();
                                    SelectActionBtActivity.this.finish();
                                    return;
                                }
                            }
                            SelectActionBtActivity.this.progressDialog.dismiss();
                            Toast.makeText(SelectActionBtActivity.this, "Hubo un problema al asociar la acción. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SelectActionBtActivity.this.progressDialog.dismiss();
                            Toast.makeText(SelectActionBtActivity.this, "Hubo un problema al asociar la acción. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        SelectActionBtActivity.this.progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }
                else {
                    SelectActionBtActivity.this.progressDialog.dismiss();
                    Toast.makeText(SelectActionBtActivity.this, "Hubo un problema al asociar la acción. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError() {
                SelectActionBtActivity.this.progressDialog.dismiss();
                Toast.makeText(SelectActionBtActivity.this, "Hubo un problema al asociar la acción. Por favor, reintente.", Toast.LENGTH_SHORT).show();
            }
        };
        RenvaTroApplication.Companion companion = RenvaTroApplication.Companion;
        String serverAddress = companion.getMAppServerData().getIp();
        String serverPortText = companion.getMAppServerData().getPort();
        int serverPort = serverPortText != null ? Integer.parseInt(serverPortText) : 0;
        // buttonId and currentButtonId come from the same AppState call, so both arguments carry
        // the stored id.
        String buttonId = AppState.getButtonId();
        String buttonMac = AppState.getButtonMac();
        String currentButtonId = AppState.getButtonId();
        String deviceId = DeviceInfo.getDeviceId(this);
        remoteButtonClient.updateButton(updateCallback, serverAddress, serverPort, buttonId, buttonMac, actionName, currentButtonId, deviceId, "");
    }
    /**
     * Binds a new adapter over the actionLabels list itself, then selects each entry flagged as
     * selected. With several flagged the last one wins; with none, the spinner stays at the
     * adapter's first position.
     */
    private final void refreshSpinner() {
        final ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.spinner_item_estacion, actionLabels);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item_estacion);
        Spinner spinner = alarmSpinner;
        if (spinner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sAlarmas");
            spinner = null;
        }
        spinner.setAdapter(arrayAdapter);
        int size = actions.size();
        for (int index = 0; index < size; index++) {
            if (actions.get(index).isSelected()) {
                Spinner selectedSpinner = alarmSpinner;
                if (selectedSpinner == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sAlarmas");
                    selectedSpinner = null;
                }
                selectedSpinner.setSelection(index);
            }
        }
    }
    /**
     * Static accessor the server callbacks use to read the stored launching Intent for setResult.
     */
    public static final Intent getResultIntent(SelectActionBtActivity selectActionBtActivity) {
        return selectActionBtActivity.intent;
    }
    private final void addAction(int actionType, String label, int drawableId, int colorId, int actionMode, boolean selected) {
        AlarmModel alarmModel = new AlarmModel(actionType, label, drawableId, colorId, actionMode, selected);
        actions.add(alarmModel);
        actionLabels.add(label);
    }
    /**
     * Decides selection and mode for one entry from the linked action. A null assigned name keeps
     * the mode and leaves the entry unselected. A name equal to buttonConstant keeps the mode and
     * selects the entry. Any other name forces mode 2, unselected. Example: if the linked action
     * is the fire constant, fire is added selected with its config mode, and SOS and assistance
     * are added with mode 2.
     */
    private final void addActionIfMatch(String assignedButtonName, String buttonConstant, int actionType, String label, int drawableId, int colorId, int configuredActionType) {
        int representedAction = configuredActionType;
        boolean shouldBeSelected = false;
        if (assignedButtonName != null) {
            if (Intrinsics.areEqual(assignedButtonName, buttonConstant)) {
                shouldBeSelected = true;
            } else {
                representedAction = 2;
            }
        }
        addAction(actionType, label, drawableId, colorId, representedAction, shouldBeSelected);
    }
    /**
     * Finish handler: reads the entry under the spinner's current position and maps type 1, 2 or 3
     * to the SOS, fire or assistance constant. Any other type returns without a request. The
     * position indexes actions directly, relying on the label list staying parallel.
     */
    private static final void onFinishClicked(SelectActionBtActivity selectActionBtActivity, View view) {
        String buttonName;
        String constantName;
        Intrinsics.checkNotNullParameter(selectActionBtActivity, "this$0");
        List<AlarmModel> list = selectActionBtActivity.actions;
        Spinner spinner = selectActionBtActivity.alarmSpinner;
        if (spinner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sAlarmas");
            spinner = null;
        }
        int actionType = list.get(spinner.getSelectedItemPosition()).getType();
        if (actionType != 1) {
            if (actionType != 2) {
                if (actionType != 3) {
                    return;
                }
                buttonName = AlarmConstants.ALARM_ASSISTANCE;
                constantName = "BTN_NAME_ASSISTANCE";
            } else {
                buttonName = AlarmConstants.ALARM_FIRE;
                constantName = "BTN_NAME_FIRE";
            }
        } else {
            buttonName = AlarmConstants.ALARM_SOS;
            constantName = "BTN_NAME_SOS";
        }
        Intrinsics.checkNotNullExpressionValue(buttonName, constantName);
        selectActionBtActivity.associateAction(buttonName);
    }
    /**
     * Needs binding from onCreate. Wires the finish and cancel clicks to the static handlers and
     * stores getIntent() for later setResult calls.
     */
    protected void bindViews() {
        PanicSettings panicSettings = binding;
        View view = null;
        if (panicSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            panicSettings = null;
        }
        alarmSpinner = panicSettings.sAlarmas;
        PanicSettings panicSettings2 = binding;
        if (panicSettings2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            panicSettings2 = null;
        }
        CardView cardView = panicSettings2.btnFinish;
        finishButton = cardView;
        if (cardView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnFinish");
            cardView = null;
        }
        cardView.setOnClickListener(view1 -> onFinishClicked(this, view1));
        this.intent = getIntent();
        PanicSettings panicSettings3 = binding;
        if (panicSettings3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            panicSettings3 = null;
        }
        ImageView imageView = panicSettings3.buttonSelActionCancel;
        cancelButton = imageView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonSelActionCancel");
        } else {
            view = imageView;
        }
        view.setOnClickListener(view2 -> onCancelClicked(this, view2));
    }
    /**
     * Sets result 202 before super.onBackPressed so the caller sees a cancel. It also dismisses a
     * showing dialog so it does not outlive the window.
     */
    @Override
    public void onBackPressed() {
        Intent intent = this.intent;
        if (intent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("intent");
            intent = null;
        }
        setResult(202, intent);
        Dialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onCreate(Bundle bundle) {
        // Order matters: binding must exist before setContentView and bindViews, and bindViews
        // must set alarmSpinner before buildActionList fills it.
        super.onCreate(bundle);
        Log.d(TAG, "onCreate");
        PanicSettings panicSettings = PanicSettings.inflate(getLayoutInflater());
        binding = panicSettings;
        if (panicSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            panicSettings = null;
        }
        setContentView(panicSettings.getRoot());
        initBaseViews();
        bindViews();
        buildActionList();
    }
    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing, for example when the activity is destroyed
        // while a request is pending.
        super.onDestroy();
        Dialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
