/*
 * Shows a full-screen dialog where the user picks a travel time of up to six hours or opens
 * address selection for the on-my-way feature. The constructor inflates the layout, sizes the
 * window and wires the views through setupViews, and onCreate later fills in the background and
 * logo images. A long press on the time card turns the picked hours and minutes into a minute
 * count. It then either starts the application's on-my-way service with that count or, for 0:00,
 * asks the hosting HomeActivity to open its map. The context passed in must be an Activity, and a
 * HomeActivity for the 0:00 path, because both actions cast it.
 */
package app.destination;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.TimerAlarmConfiguration;
import com.renvatro.android.smartpanicsNG.features.alarmonmyway.SelectAddressActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import app.alarm.widgets.ResultCallback;

public class DestinationTimeDialog extends Dialog {
    private static final String TAG = "@-" + DestinationTimeDialog.class.getSimpleName();
    /**
     * Used for system services, strings and starting activities, and cast to Activity or
     * HomeActivity later, so it has to be the hosting activity.
     */
    private Context context;
    private ResultCallback listener;
    private TextView titleView;
    private CardView setTimeCard;
    private CardView selectAddressCard;
    private NumberPicker hoursPicker;
    private NumberPicker minutesPicker;
    private View footer;

    /**
     * Filled in onCreate from the application's logo bitmap or, failing that, the drawable named
     * logo.
     */
    protected ImageView logoView;

    /**
     * Looked up in onCreate; images are loaded only when both it and the coordinator layout are
     * found.
     */
    protected View containerView;

    public DestinationTimeDialog(Context context, ResultCallback listener) {
        // R.style.AppTheme together with the MATCH_PARENT size set below makes the dialog fill the
        // screen.
        super(context, R.style.AppTheme);

        // The layout must be set before setupViews, since every findViewById there reads from it.
        setContentView(R.layout.destination_time_dialog);

        this.listener = listener;
        this.context = context;

        // Allows the screen to lock while this window keeps it on, and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // setAttributes is what applies the new width and height to the window.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);

        setupViews();
    }

    /**
     * Vibrates for 500 ms and then closes the dialog; an exception while dismissing is only
     * printed, so the cancel tap does not throw.
     */
    private void dismissWithVibration(View view) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Vibrates, starts SelectAddressActivity and applies the slide animations, leaving the dialog
     * open behind it; a context that is not an Activity makes the cast throw ClassCastException.
     */
    private void openSelectAddress(View view) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);

        Intent selectIntent = new Intent(context, SelectAddressActivity.class);
        context.startActivity(selectIntent);

        ((Activity) context).overridePendingTransition(R.anim.slide_up_anim, R.anim.slide_down_anim);
    }

    /**
     * Hours and minutes become one minute count, e.g. 1 h 15 min gives 1 * 60 + 15 = 75. At 0:00
     * no time is passed and the HomeActivity map opens instead; otherwise the count goes to the
     * application's on-my-way service in a Bundle. The dialog closes in both cases, and returning
     * false reports the long press as not consumed.
     */
    private boolean startDestinationTracking(View v) {

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);

        int destinationTime = hoursPicker.getValue() * 60 + minutesPicker.getValue();

        if (hoursPicker.getValue() == 0 && minutesPicker.getValue() == 0) {
            ((HomeActivity) context).openOnMyWayMap("");
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("DESTINATION_TRACKING_ENABLED", false);
            bundle.putInt("DESTINATION_TIME", destinationTime);
            RenvaTroApplication.getInstance().startOnMyWayService(bundle);
        }

        dismiss();
        return false;
    }

    private void showHelpMessage(View view) {
        showSnackbar(context.getString(R.string.on_my_way_help_message), 1500);
    }

    /**
     * The bar is shown as indefinite and closed after delay milliseconds by a Handler on the
     * calling thread's looper, so the help text stays up for 1.5 s; it is anchored on the
     * coordinator view and gets the app's snackbar background.
     */
    private void showSnackbar(String message, int delay) {
        Snackbar snackbar;
        snackbar = Snackbar.make(findViewById(R.id.coordinator), message, Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackground(ContextCompat.getDrawable(findViewById(R.id.coordinator).getContext(), R.drawable.snackbar_background));
        snackbar.show();
        new Handler().postDelayed(() -> snackbar.dismiss(), delay);
    }

    @SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
    protected void setupViews() {
        // Colors the bottom strip with the configured on-my-way color.
        LinearLayout bottom_layout = findViewById(R.id.bottom_layout);
        bottom_layout.setBackgroundColor(RenvaTroApplication.mAppConfigData.getOnMyWayColor());

        titleView = findViewById(R.id.titleBar);
        // An empty configured label falls back to the app name.
        String customTitle = RenvaTroApplication.mAppConfigData.getBtnOnMyWay();

        if (!customTitle.equals("")) {
            titleView.setText(RenvaTroApplication.mAppConfigData.getBtnOnMyWay());
        } else {
            titleView.setText(context.getResources().getString(R.string.app_name));
        }

        CardView btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(view -> dismissWithVibration(view));

        // A start of 0 h 30 min applies when no timer configuration exists.
        int defaultHour = 0;
        int defaultMins = 30;

        TimerAlarmConfiguration alarmSettings = RenvaTroApplication.mAppGlobalData.getTimerAlarmConfiguration();

        if (alarmSettings != null) {
            // The stored value is divided by 60 for the hour wheel, and the remainder goes to the
            // minute wheel, so 90 gives 1 and 30.
            defaultHour = alarmSettings.getSecons() / 60;
            defaultMins = alarmSettings.getSecons() % 60;
        }

        hoursPicker = findViewById(R.id.numberPickerTwo);
        minutesPicker = findViewById(R.id.numberPickerThree);

        // Only user scrolling reaches this listener; NumberPicker.setValue does not call it, so a
        // starting value of 6 hours is handled by hand below.
        hoursPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                // the maximum of 6 hours allows no extra minutes
                if (newValue == 6) {

                    minutesPicker.setValue(0);

                    minutesPicker.setEnabled(false);
                } else {
                    minutesPicker.setEnabled(true);
                }
            }
        });

        // Hours run from 0 to 6 and minutes from 0 to 59; with minutes locked at 6 hours, the
        // longest time is 6:00, or 360 minutes.
        hoursPicker.setMinValue(0);
        hoursPicker.setMaxValue(6);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);

        hoursPicker.setValue(defaultHour);
        // Applies the same lock as the listener: at 6 hours the minute wheel is zeroed and
        // disabled, because the setValue call above fired no change event.
        if (defaultHour == 6) {
            minutesPicker.setEnabled(false);
            defaultMins = 0;
        }
        minutesPicker.setValue(defaultMins);

        // Pads minutes to two digits, so 5 shows as 05.
        minutesPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format("%02d", i);
            }
        });

        selectAddressCard = findViewById(R.id.selectAddressCard);
        selectAddressCard.setOnClickListener(view -> openSelectAddress(view));

        // A long press starts tracking, while a plain tap only shows the help snackbar.
        setTimeCard = findViewById(R.id.setTimeCard);
        setTimeCard.setOnLongClickListener(view -> startDestinationTracking(view));
        setTimeCard.setOnClickListener(view -> showHelpMessage(view));

        footer = findViewById(R.id.footer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout background = (RelativeLayout) findViewById(R.id.coordinator);

        ImageView app_background = findViewById(R.id.app_background);
        logoView = findViewById(R.id.logo);
        containerView = findViewById(R.id.contentLinearLayout);

        if (background != null && containerView != null) {
            BitmapDrawable bmpPrimary = RenvaTroApplication.getInstance().getBackgroundImage();
            BitmapDrawable bmpSecondary = RenvaTroApplication.getInstance().getSignImage();

            // The sign image is set after the background image, so when both exist the sign image
            // is the one that shows.
            if (bmpPrimary != null) {
                app_background.setImageBitmap(bmpPrimary.getBitmap());
            }

            if (bmpSecondary != null) {
                app_background.setImageBitmap(bmpSecondary.getBitmap());
            }

            // When neither image exists, the app_background drawable is looked up by name; a name
            // that is not found gives resource id 0.
            if (bmpPrimary == null && bmpSecondary == null) {
                app_background.setImageResource(RenvaTroApplication.getInstance().getResources().getIdentifier("app_background", "drawable", RenvaTroApplication.getInstance().getPackageName()));
            }

            // A configured logo bitmap takes precedence; otherwise the drawable named logo is
            // used.
            Bitmap logo = RenvaTroApplication.getInstance().getLogoImage();

            if (logo != null) {
                logoView.setImageBitmap(logo);
            } else {
                int resId = RenvaTroApplication.getInstance().getResources().getIdentifier("logo", "drawable", RenvaTroApplication.getInstance().getPackageName());
                logoView.setImageResource(resId);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
