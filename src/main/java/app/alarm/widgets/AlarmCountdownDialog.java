/*
 * Shows a full-screen countdown in the alarm's color before an alarm goes out. The constructor
 * lays out the window, reads the countdown length from app-wide data and calls initViews.
 * initViews wires the two buttons and starts a Timer whose ticks pass through CountdownHandler
 * into tickCountdown. A long press on the first button sends through checkBeforeSend and
 * sendAlert, and a long press on the second cancels. If neither happens, the countdown runs out
 * and the listener gets the alarm type.
 */
package app.alarm.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.settings.SeguridadFragment;

import alerts.AlertSender;
import permissions.AccessGate;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A generic dialog for displaying a countdown before an alarm is sent
 */
public class AlarmCountdownDialog extends Dialog {

    /**
     * Remaining time in milliseconds, taken from the app-wide timer setting; each tick shows it in
     * whole seconds and takes 1000 off.
     */
    private int countdownMillis;
    private Handler handler;
    private Timer timer;
    /**
     * Set by sendAlert so that a tick already queued when the timer was cancelled cannot run the
     * expiry path afterwards.
     */
    private boolean sent = false;
    private FragmentActivity activity;
    protected ImageView logoView;
    protected View backgroundView;

    private String message;
    private String alarmType;

    // This keeps track if the snackbar message is shown (defaults to true).
    // A long press on one of the buttons sets it to false, so the click that
    // follows it shows no snackbar; the click then sets it back to true.
    private boolean snackBarEnabled = true;
    private TextView countdownText;
    /**
     * Told the alarm type both on cancel and when the countdown runs out; sendAlert does not call
     * it. May be null.
     */
    ResultCallback listener;

    /**
     * All setup runs here rather than in onCreate, so the countdown is already ticking when the
     * constructor returns, before show is called.
     */
    public AlarmCountdownDialog(FragmentActivity activity, String alarmType, String message, ResultCallback listener) {
        super(activity, R.style.AppTheme_Transparent);
        setContentView(R.layout.dialog_alarm_countdown_view);
        this.activity = activity;
        this.alarmType = alarmType;
        this.message = message;
        this.listener = listener;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        countdownMillis = RenvaTroApplication.mAppGlobalData.getTimer();
        initViews();
    }

    /**
     * Sends the alert, passing first through the access gate when it is enabled
     */
    private void checkBeforeSend() {
        // The gate is used only when the stored PIN setting is the string "true", restoration
        // equals 1 and the device reports a secure lock. A denial does nothing, so the dialog
        // stays up and the countdown keeps running.
        if (RenvaTroApplication.mAppGlobalData.getPin() != null && RenvaTroApplication.mAppGlobalData.getPin().equals("true")
                && RenvaTroApplication.getInstance().getRestoration() == 1 && SeguridadFragment.Companion.isDeviceSecure(activity)) {
            AccessGate.check(activity, new AccessGate.AccessCallback() {
                @Override
                public void onDenied() {
                    // do nothing
                }

                @Override
                public void onGranted() {
                    // send the event
                    sendAlert();
                }
            });
        } else {
            sendAlert();
        }
    }

    /*
        Handler for the countdown timer
     */
    static class CountdownHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep a closed dialog alive; once it is collected,
         * ticks are dropped.
         */
        WeakReference<AlarmCountdownDialog> ref;

        public CountdownHandler(AlarmCountdownDialog dialog) {
            this.ref = new WeakReference<>(dialog);
        }

        /**
         * Runs on the thread whose Looper the handler was built with, the one that built the
         * dialog, so the countdown text is not touched from the Timer's thread.
         */
        @Override
        public void handleMessage(Message msg) {
            AlarmCountdownDialog dialog = ref.get();
            if (dialog != null) {
                AlarmCountdownDialog.tick(dialog);
            }
        }
    }

    static void tick(AlarmCountdownDialog dialog) {
        dialog.tickCountdown();
    }

    /**
     * Exact, case-sensitive match on five names; any other name gets the dark card background
     * color.
     */
    private int colorFor(String shortName) {
        if (shortName.equals("SOS")) {
            return RenvaTroApplication.mAppConfigData.getSosColor();
        } else if (shortName.equals("ASSISTANCE")) {
            return RenvaTroApplication.mAppConfigData.getAssistanceColor();
        } else if (shortName.equals("FIRE")) {
            return RenvaTroApplication.mAppConfigData.getFireColor();
        } else if (shortName.equals("ON MY WAY")) {
            return RenvaTroApplication.mAppConfigData.getOnMyWayColor();
        } else if (shortName.equals("I AM HERE")) {
            return RenvaTroApplication.mAppConfigData.getIAmHereColor();
        } else {
            return ContextCompat.getColor(activity, R.color.cardview_dark_background);
        }
    }

    /**
     * Returning false leaves the press unconsumed, so the click delivered on release still reaches
     * onFirstClick and meets the switched-off snackbar.
     */
    private boolean onFirstLongClick(View view) {
        snackBarEnabled = false;
        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 500 milliseconds
        v.vibrate(500);
        checkBeforeSend();
        return false;
    }

    private void onFirstClick(View view) {
        showSnackbar(activity.getString(R.string.alerts_number_hlt), 1500);
    }

    private boolean onSecondLongClick(View view) {
        snackBarEnabled = false;
        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 500 milliseconds
        v.vibrate(500);
        cancelAlarm();
        return false;
    }

    private void onSecondClick(View view) {
        showSnackbar(activity.getString(R.string.alerts_number_hlt), 1500);
    }

    /**
     * With 3000 ms the text reads 3, 2, 1, 0 over four ticks; after 0 is shown the value is -1000,
     * so the timer stops, the listener gets the alarm type and the dialog closes.
     */
    private void tickCountdown() {
        countdownText.setText(String.valueOf(countdownMillis / 1000));
        countdownMillis -= 1000;
        if ((countdownMillis == -1000) && !sent) {
            timer.cancel();
            if (listener != null) {
                listener.onResult(alarmType);
            }
            try {
                dismiss();
            } catch (Exception e) {
                Log.d("CancelAlarmDialog", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Built on every call but shown only when the flag allows; the indefinite snackbar is closed
     * by a delayed post after duration ms. The flag always returns to true, so a suppression
     * covers one call.
     */
    private void showSnackbar(String message, int duration) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.mmar_layout), message, Snackbar.LENGTH_INDEFINITE);
        View snackbarView = snackbar.getView();
        snackbarView.setBackground(ContextCompat.getDrawable(findViewById(R.id.mmar_layout).getContext(), R.drawable.snackbar_rounded_corners));

        if (snackBarEnabled) {
            snackbar.show();
            new android.os.Handler().postDelayed(snackbar::dismiss, duration);
        }
        snackBarEnabled = true;
    }

    @SuppressLint("HandlerLeak")
    protected void initViews() {
        CardView buttonFirst = (CardView) findViewById(R.id.mmar_first_button);
        buttonFirst.setOnLongClickListener(view -> onFirstLongClick(view));
        buttonFirst.setOnClickListener(view -> onFirstClick(view));

        CardView buttonSecond = (CardView) findViewById(R.id.mmar_second_button);
        buttonSecond.setOnLongClickListener(view -> onSecondLongClick(view));
        buttonSecond.setOnClickListener(view -> onSecondClick(view));
        // Change the background to match the alarm color
        countdownText = (TextView) findViewById(R.id.tv_alarm_countdown);
        TextView alertTextView = findViewById(R.id.alert_text);
        LinearLayout alarmLayout = (LinearLayout) findViewById(R.id.mmar_buttons_l1);
        // The label changes only for SOS, FIRE and ASSISTANCE: configured button text unless it is
        // empty, else a built-in string. Other types keep the layout text.
        alarmLayout.setBackgroundColor(colorFor(alarmType));
        if (alarmType.equals("SOS")) {
            if (RenvaTroApplication.mAppConfigData.getBtnSos().equals("")) {
                alertTextView.setText(R.string.sos_text);
            } else {
                alertTextView.setText(RenvaTroApplication.mAppConfigData.getBtnSos());
            }
        } else if (alarmType.equals("FIRE")) {
            if (RenvaTroApplication.mAppConfigData.getBtnFire().equals("")) {
                alertTextView.setText(R.string.fire_text);
            } else {
                alertTextView.setText(RenvaTroApplication.mAppConfigData.getBtnFire());
            }
        } else if (alarmType.equals("ASSISTANCE")) {
            if (RenvaTroApplication.mAppConfigData.getBtnAssistance().equals("")) {
                alertTextView.setText(R.string.assistance_text);
            } else {
                alertTextView.setText(RenvaTroApplication.mAppConfigData.getBtnAssistance());
            }
        }

        // First tick at once, then every 1000 ms; the Timer thread only posts an empty message.
        handler = new CountdownHandler(this);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 0, 1000);
    }

    /**
     * Reports to the listener just as an expired countdown does, stopping the timer first so no
     * later tick repeats it.
     */
    public void cancelAlarm() {
        timer.cancel();
        if (listener != null) {
            listener.onResult(alarmType);
        }
        try {
            dismiss();
        } catch (Exception ignored) {
            // ignored
        }
    }

    /**
     * FIRE and ASSISTANCE with non-empty configured text send that text as the type; every other
     * case, SOS included, sends alarmType. Cancelling and marking sent stops the countdown from
     * firing the listener later.
     */
    public void sendAlert() {
        AlertSender alertSender;
        if (alarmType.equals("FIRE") && !RenvaTroApplication.mAppConfigData.getBtnFire().equals("")) {
            alertSender = new AlertSender();
            alertSender.send(RenvaTroApplication.mAppConfigData.getBtnFire(), message, "");
        } else if (alarmType.equals("ASSISTANCE") && !RenvaTroApplication.mAppConfigData.getBtnAssistance().equals("")) {
            alertSender = new AlertSender();
            alertSender.send(RenvaTroApplication.mAppConfigData.getBtnAssistance(), message, "");
        } else {
            alertSender = new AlertSender();
            alertSender.send(alarmType, message, "");
        }
        timer.cancel();
        sent = true;
        try {
            dismiss();
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Left empty so the back key cannot close the dialog.
     */
    @Override
    public void onBackPressed() {
        // Unsupported
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mmar_layout);
        ImageView bgImageView = (ImageView) findViewById(R.id.mmar_background_image);
        logoView = (ImageView) findViewById(R.id.mmar_logo_image);
        backgroundView = findViewById(R.id.mmar_background);

        // Images are set only when all three views exist. With both app images present the sign
        // image wins, as it is applied second; with neither, a drawable named app_background is
        // looked up by name, and the logo falls back the same way.
        if (mainLayout != null && backgroundView != null && logoView != null) {
            BitmapDrawable bgDrawableH = RenvaTroApplication.getInstance().getBackgroundImage();
            BitmapDrawable bgDrawableV = RenvaTroApplication.getInstance().getSignImage();
            if (bgDrawableH != null) {
                bgImageView.setImageBitmap(bgDrawableH.getBitmap());
            }
            if (bgDrawableV != null) {
                bgImageView.setImageBitmap(bgDrawableV.getBitmap());
            }
            if (bgDrawableV == null && bgDrawableH == null) {
                int resID = activity.getResources().getIdentifier("app_background", "drawable", activity.getPackageName());
                bgImageView.setImageResource(resID);
            }

            Bitmap logo = RenvaTroApplication.getInstance().getLogoImage();
            if (logo != null) {
                logoView.setImageBitmap(logo);
            } else {
                int resID = activity.getResources().getIdentifier("logo", "drawable", activity.getPackageName());
                logoView.setImageResource(resID);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
