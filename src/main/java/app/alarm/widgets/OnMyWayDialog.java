/*
 * Runs a fullscreen countdown screen that the back key cannot close, where the user steers a timer
 * by broadcasting events to a receiver in the same package. Long presses on cancel, send now and
 * the minute row vibrate and broadcast TIMER_CANCEL (after an optional lock check), TIMER NOW or
 * TIMER_MIN, while plain taps only show a short snackbar hint. A background layout pulses in a
 * loop that starts at construction, stops in onStop and resumes in onStart. The host activity
 * passes picture-upload progress and status intents to onImageUpdate, and setMessage updates the
 * message text.
 */
package app.alarm.widgets;

import permissions.AccessGate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.settings.SeguridadFragment;

public class OnMyWayDialog extends Dialog {
    private FragmentActivity activity;
    ResultCallback listener;
    private ProgressBar progressBar;
    private View progressContainer;
    boolean sendPending = false;
    private LinearLayout backgroundLayout;
    private AnimatorSet pulseAnimator;
    protected View backgroundView;
    protected ImageView logoImage;
    TextView titleText;
    TextView messageText;
    /**
     * Set false by the send-now and minute long presses so the click that follows does not show
     * the hint; showMessage sets it back to true.
     */
    private boolean showSnackbar = true;

    public OnMyWayDialog(FragmentActivity activity, ResultCallback callback) {
        super(activity, R.style.FullscreenDialog);
        setContentView(R.layout.dialog_on_my_way);
        this.listener = callback;
        this.activity = activity;
        // Lets the device lock as usual while this window keeps the screen on, and hides the
        // status bar for this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        // initViews needs both the content view and activity set above, since it finds views and
        // reads strings through activity; it also starts the pulse before the dialog is shown.
        initViews();
    }

    private void confirmCancel() {
        // When the lock is enabled, the user must authenticate before the timer is cancelled
        if (RenvaTroApplication.mAppGlobalData.getPin() != null && RenvaTroApplication.mAppGlobalData.getPin().equals("true") && RenvaTroApplication.getInstance().getAlarmStarts() == 1 && SeguridadFragment.Companion.isDeviceSecure(activity)) {
            // The lock check runs only when the pin setting is the string "true", the alarm-start
            // count is exactly 1 and the device is secure; otherwise the cancel is sent at once. A
            // denied check does nothing, so the timer keeps running.
            AccessGate.check(activity, new AccessGate.AccessCallback() {
                @Override
                public void onDenied() {}

                @Override
                public void onGranted() {
                    sendTimerCancel();
                }
            });
        } else {
            sendTimerCancel();
        }
    }

    private void sendTimerNow() {
        // Each timer event goes out as a broadcast with this action and an EVENT extra; setPackage
        // limits delivery to receivers in this app's package.
        Intent intent = new Intent("com.renvatro.android.PanicAssistant.service.impl.OnMyWayService");
        intent.putExtra("EVENT", "TIMER NOW");
        intent.setPackage(RenvaTroApplication.getInstance().getPackageName());
        activity.sendBroadcast(intent);
    }

    private boolean onCancelLongClick(View view) {
        ((Vibrator) activity.getSystemService("vibrator")).vibrate(500L);
        confirmCancel();
        // Returning false leaves the long press unconsumed, so the click listener also runs when
        // the finger lifts.
        return false;
    }

    private void onCancelClick(View view) {
        // A plain tap never cancels; it only shows the hint for 1500 ms.
        showMessage(activity.getString(R.string.cannot_be_canceled_yet), 1500);
    }

    private boolean onSendNowLongClick(View view) {
        showSnackbar = false;
        ((Vibrator) activity.getSystemService("vibrator")).vibrate(500L);
        sendTimerNow();
        return false;
    }

    private void onSendNowClick(View view) {
        showMessage(activity.getString(R.string.cannot_be_canceled_yet), 1500);
    }

    private boolean onMinuteLongClick(View view) {
        showSnackbar = false;
        ((Vibrator) activity.getSystemService("vibrator")).vibrate(500L);
        sendTimerMinute();
        return false;
    }

    private void onMinuteClick(View view) {
        showMessage(activity.getString(R.string.cannot_be_canceled_yet), 1500);
    }

    /**
     * Left empty so the back key cannot close the screen; it goes away only when dismiss is
     * called.
     */
    @Override
    public void onBackPressed() {}

    private void sendTimerCancel() {
        Intent intent = new Intent("com.renvatro.android.PanicAssistant.service.impl.OnMyWayService");
        intent.putExtra("EVENT", "TIMER_CANCEL");
        intent.setPackage(RenvaTroApplication.getInstance().getPackageName());
        activity.sendBroadcast(intent);
    }

    private void sendTimerMinute() {
        Intent intent = new Intent("com.renvatro.android.PanicAssistant.service.impl.OnMyWayService");
        intent.putExtra("EVENT", "TIMER_MIN");
        intent.setPackage(RenvaTroApplication.getInstance().getPackageName());
        activity.sendBroadcast(intent);
    }

    /**
     * Each cycle fades the layout from 0.2 to full opacity over 1000 ms and back over another 1000
     * ms, so one pulse lasts 2 s.
     */
    private void createPulseAnimation() {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(backgroundLayout, "alpha", 0.2f, 1.0f);
        fadeIn.setDuration(1000L);
        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(backgroundLayout, "alpha", 1.0f, 0.2f);
        fadeOut.setDuration(1000L);
        fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseAnimator = new AnimatorSet();
        pulseAnimator.playSequentially(fadeIn, fadeOut);
        // Restart when finished so the pulse loops forever
        pulseAnimator.addListener(new AnimatorListenerAdapter() {
            // AnimatorSet.cancel calls onAnimationCancel and then onAnimationEnd, so this flag is
            // what keeps the end handler from restarting a cancelled pulse.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (!canceled) pulseAnimator.start();
                // Reset so that a later start, such as from onStart, loops again.
                canceled = false;
            }
        });
    }

    private void showMessage(String text, final int durationMs) {
        // The snackbar is made indefinite and closed by a Handler after durationMs, which allows
        // durations other than the preset lengths; it is built and styled even when the flag
        // suppresses it.
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.relativePanic), text, Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackground(ContextCompat.getDrawable(findViewById(R.id.relativePanic).getContext(), R.drawable.on_my_way_snackbar_background));
        // A long press suppresses the hint triggered by the click that follows it
        if (showSnackbar) {
            snackbar.show();
            new Handler().postDelayed(() -> snackbar.dismiss(), durationMs);
        }
        // Resetting every time means one long press suppresses exactly one hint.
        showSnackbar = true;
    }

    @SuppressLint("HandlerLeak")
    protected void initViews() {
        backgroundLayout = (LinearLayout) findViewById(R.id.layout_background);
        createPulseAnimation();
        pulseAnimator.start();

        titleText = (TextView) findViewById(R.id.dialog_title);
        // A non-empty configured label replaces the default on_my_way string as the title.
        if (!RenvaTroApplication.mAppConfigData.getBtnOnMyWay().equals("")) {
            titleText.setText(RenvaTroApplication.mAppConfigData.getBtnOnMyWay());
        } else {
            titleText.setText(activity.getResources().getString(R.string.on_my_way));
        }
        // The configured color fills the layout whose alpha the pulse animates, so the color
        // itself appears to pulse.
        backgroundLayout.setBackgroundColor(RenvaTroApplication.mAppConfigData.getOnMyWayColor());

        final CardView cancel = (CardView) findViewById(R.id.on_my_way_cancel);
        cancel.setOnLongClickListener(OnMyWayDialog.this::onCancelLongClick);
        cancel.setOnClickListener(OnMyWayDialog.this::onCancelClick);

        CardView send = (CardView) findViewById(R.id.on_my_way_send_now);
        send.setOnLongClickListener(OnMyWayDialog.this::onSendNowLongClick);
        send.setOnClickListener(OnMyWayDialog.this::onSendNowClick);

        LinearLayout minute = (LinearLayout) findViewById(R.id.on_my_way_minute);
        minute.setOnLongClickListener(OnMyWayDialog.this::onMinuteLongClick);
        minute.setOnClickListener(OnMyWayDialog.this::onMinuteClick);

        messageText = (TextView) findViewById(R.id.on_my_way_message);
        progressBar = (ProgressBar) findViewById(R.id.on_my_way_picture_progress_indicator);
        progressContainer = findViewById(R.id.on_my_way_picture_progress_container);

        AppCompatButton cancelImageButton = (AppCompatButton) findViewById(R.id.on_my_way_cancel_send_picture);
        // Asks the receiver to abort a picture upload; unlike the timer buttons, it reacts to a
        // plain tap.
        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.renvatro.android.PanicAssistant.service.impl.OnMyWayService");
                intent.putExtra("EVENT", "CANCEL_IMAGE");
                intent.setPackage(RenvaTroApplication.getInstance().getPackageName());
                activity.sendBroadcast(intent);
            }
        });

        LinearLayout takePicture = (LinearLayout) findViewById(R.id.on_my_way_add_picture);
        // The cast needs the dialog to be built with a HomeActivity; any other FragmentActivity
        // throws ClassCastException on tap.
        takePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) activity).takeOnMyWayPicture();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A Dialog's onCreate runs when it is first created, on its first show, so the images are
        // loaded then rather than in the constructor.
        super.onCreate(savedInstanceState);
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.relativePanic);
        ImageView background = (ImageView) findViewById(R.id.background);
        logoImage = (ImageView) findViewById(R.id.logo_image);
        backgroundView = findViewById(R.id.background_view);
        // Images are loaded only when both the root layout and background_view exist in the
        // layout.
        if (rootLayout != null && backgroundView != null) {
            BitmapDrawable primary = RenvaTroApplication.getInstance().getBackgroundImage();
            BitmapDrawable secondary = RenvaTroApplication.getInstance().getSignImage();
            if (primary != null) background.setImageBitmap(primary.getBitmap());
            // When both images exist, the sign image is set second and is the one shown; the
            // app_background drawable is used only when neither exists.
            if (secondary != null) background.setImageBitmap(secondary.getBitmap());
            if (primary == null && secondary == null) {
                background.setImageResource(RenvaTroApplication.getInstance().getResources().getIdentifier("app_background", "drawable", RenvaTroApplication.getInstance().getPackageName()));
            }
            Bitmap logo = RenvaTroApplication.getInstance().getLogoImage();
            if (logo != null) {
                logoImage.setImageBitmap(logo);
            } else {
                // getIdentifier looks the drawable up by name in this app's package at runtime.
                logoImage.setImageResource(RenvaTroApplication.getInstance().getResources().getIdentifier("logo", "drawable", RenvaTroApplication.getInstance().getPackageName()));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts a pulse that onStop cancelled; the isStarted check avoids restarting one
        // already running, such as the one started in initViews.
        if (pulseAnimator != null && !pulseAnimator.isStarted()) pulseAnimator.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling sets the listener's flag, so the pulse does not restart itself while the
        // dialog is stopped.
        if (pulseAnimator != null) pulseAnimator.cancel();
    }

    public void onImageUpdate(android.content.Intent intent) {
        // Progress and status are exclusive cases; an intent with both keys is treated as progress
        // only.
        if (intent.getExtras().containsKey("ON_MY_WAY_IMAGE_PROGRESS")) {
            int progress = intent.getExtras().getInt("ON_MY_WAY_IMAGE_PROGRESS");
            if (progressBar != null && progressContainer != null) {
                // Exactly 100 hides the progress container, and any other value, such as 40, shows
                // it; the bar is updated in both cases.
                if (progress == 100) {
                    progressContainer.setVisibility(View.GONE);
                } else {
                    progressContainer.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
            }
        } else if (intent.getExtras().containsKey("ON_MY_WAY_IMAGE_STATUS")) {
            String message;
            // Success and failure both hide the progress container and differ only in the toast
            // text.
            if (intent.getExtras().getBoolean("ON_MY_WAY_IMAGE_STATUS")) {
                if (progressContainer != null) progressContainer.setVisibility(View.GONE);
                message = activity.getResources().getString(R.string.on_my_way_image_sent_success);
            } else {
                if (progressContainer != null) progressContainer.setVisibility(View.GONE);
                message = activity.getResources().getString(R.string.on_my_way_image_sent_failed);
            }
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    public void setMessage(String message) {
        try {
            messageText.setText(message);
        } catch (Exception e) {}
    }

    public void setSendPending(boolean pending) {
        this.sendPending = pending;
    }
}
