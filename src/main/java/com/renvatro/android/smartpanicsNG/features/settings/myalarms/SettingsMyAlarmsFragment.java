/*
 * Shows and saves the user's alarm settings: timeout, silent mode, notification, delayed sending,
 * power-button mode, shake detection and sensitivity, a countdown timer, and its sound.
 * onCreateView reads the stored mode, fills the sound list, and calls initViews, which loads each
 * widget from RenvaTroApplication.mAppGlobalData and ShakeConfig. Only then does bindListeners
 * attach the shake and mode handlers, so loading the stored values fires none of them. The save
 * button writes everything back through saveSettings and leaves the screen. The mode switch saves
 * on its own as soon as it changes. The shake handlers write to ShakeConfig and the application's
 * sensor manager at once.
 */
package com.renvatro.android.smartpanicsNG.features.settings.myalarms;

import permissions.FeatureFlags;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Paint;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.settings.ShakeConfig;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.TimerAlarmConfiguration;
import com.renvatro.android.smartpanicsNG.domain.DelayOption;
import adapters.DelayAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SettingsMyAlarmsFragment extends Fragment {
    /**
     * Sound names shown in soundSpinner; the list position is the spinner position, and playSound
     * looks each name up, lowercased, as a raw resource.
     */
    ArrayList<String> soundNames;

    private Spinner soundSpinner;

    private String selectedSound;
    /**
     * Player for the current sound preview; completionListener sets it back to null when playback
     * ends.
     */
    private MediaPlayer alarmPlayer;

    private NumberPicker minutesPicker;
    private NumberPicker secondsPicker;

    /**
     * Starts true so that the spinner's first selection callback, fired by the initial
     * setSelection, is used up without a preview playing.
     */
    private boolean soundChangeAllowed = true;

    private Spinner delaySpinner;
    private LinearLayout delayLayout;
    /**
     * Delay choices for delaySpinner, built in initViews; saveSettings reads the delay at the
     * selected position, so the list and the adapter must stay in the same order.
     */
    private List<DelayOption> delayOptions;

    private CardView cardView;
    private ImageView infoImage;
    private SwitchCompat backgroundSwitch;
    private SwitchCompat delaySwitch;
    private SwitchCompat notifySwitch;
    private SwitchCompat silentSwitch;
    private AlertDialog warningDialog;
    private AppCompatSeekBar timeoutSeekBar;
    private TextView timeoutText;

    private SwitchCompat modeSwitch;
    /**
     * Power-button mode, 1 on and 0 off, read in onCreateView before initViews sets modeSwitch
     * from it.
     */
    private int alarmMode;

    private boolean shakeEnabled;
    private RadioGroup shakeLevelGroup;
    /**
     * Spanish sensitivity label (ALTA, MEDIA, BAJA); it is only set and logged here.
     */
    public String shakeLevel;
    private RadioButton lowLevelButton;
    private RadioButton mediumLevelButton;
    private RadioButton highLevelButton;
    private Switch shakeToggle;

    /**
     * False from onCreateView until onResume, so the silent switch warning cannot appear while the
     * view is still being set up.
     */
    private boolean resumed = false;

    public SettingsMyAlarmsFragment() {
        soundNames = new ArrayList();
    }

    /**
     * Built lazily on the first checked silent switch and then reused; its OK button only
     * dismisses it.
     */
    private void createWarningDialog() {
        warningDialog = new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.warning_title)).setMessage(getString(R.string.warning_body))
                .setCancelable(true).setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener()

                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
    }

    /**
     * Linear search of delayOptions by delay value that falls back to index 0, the send-now entry,
     * when no match is found. For example, a stored value of 5 gives index 3.
     */
    private int findDelayIndex(int option) {
        int index = 0;

        for (int i = 0; i < delayOptions.size(); i++)
            if (delayOptions.get(i).getDelay() == option) {
                index = i;
                break;
            }

        return index;
    }

    /**
     * Sets selectedSound from the stored timer configuration and returns its position in
     * soundNames, or keeps index 0 and uses the default sound when no configuration exists.
     * Requires populateSounds to have run first.
     */
    private int findSoundIndex() {
        int index = 0;

        if (RenvaTroApplication.mAppGlobalData.getTimerAlarmConfiguration() != null) {
            selectedSound = RenvaTroApplication.mAppGlobalData.getTimerAlarmConfiguration().getSound();
            index = soundNames.indexOf(selectedSound);
        } else
            selectedSound = getResources().getString(R.string.default_sound);

        return index;
    }

    /**
     * Clears the list first so that a recreated view does not collect duplicates; the localized
     * default sound is always at index 0, which the spinner listener uses to skip a preview.
     */
    private void populateSounds() {
        soundNames.clear();
        soundNames.add(getResources().getString(R.string.default_sound));
        soundNames.add("Bubbles");
        soundNames.add("Charming_bell");
        soundNames.add("Chirps");
        soundNames.add("Dew_drops");
        soundNames.add("Flowers");
        soundNames.add("Good_News");
        soundNames.add("Harmonics");
        soundNames.add("Knock");
        soundNames.add("On_time");
        soundNames.add("Opener");
        soundNames.add("Postman");
        soundNames.add("Pure_Bell");
        soundNames.add("Temple_bell");
        soundNames.add("Tickety_tock");
        soundNames.add("Whistle");
    }

    /**
     * Saves before popping so that the values are read from the widgets while the view still
     * exists.
     */
    private void onSaveClicked(View view) {
        saveSettings();
        getParentFragmentManager().popBackStack();
    }

    /**
     * Leaves the screen without saving, so any unsaved widget changes are dropped.
     */
    private void onInfoClicked(View view) {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Reached from the silent switch. A warning shows only when the switch is turned on after
     * onResume and FeatureFlags.confirmationEnabled is set.
     */
    private void onShakeCheckedChanged(CompoundButton button, boolean checked) {
        if (checked && resumed) {
            if (FeatureFlags.confirmationEnabled) {
                if (warningDialog == null)
                    createWarningDialog();

                warningDialog.show();
            }
        }
    }

    /**
     * Shows the delay choices only while delayed sending is on.
     */
    private void onDelayCheckedChanged(CompoundButton compoundButton, boolean checked) {
        delayLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    /**
     * Each level handler sends its own value to the application threshold (high 4, medium 10, low
     * 16) and sets exactly one ShakeConfig level flag to true, so initViews can restore a single
     * level.
     */
    private void onHighLevelSelected(View view) {
        shakeLevel = "ALTA";
        applyShakeThreshold(4);
        ShakeConfig.setLowLevel(false);
        ShakeConfig.setMediumLevel(false);
        ShakeConfig.setHighLevel(true);
        Log.i("SettingsMyAlarmsFragment", "Nivel De SENSIBILIDAD del SHAKE = " + shakeLevel);
    }

    private void onMediumLevelSelected(View view) {
        shakeLevel = "MEDIA";
        applyShakeThreshold(10);

        ShakeConfig.setLowLevel(false);
        ShakeConfig.setMediumLevel(true);
        ShakeConfig.setHighLevel(false);

        Log.i("SettingsMyAlarmsFragment", "Nivel De SENSIBILIDAD del SHAKE = " + shakeLevel);
    }

    private void onLowLevelSelected(View view) {
        shakeLevel = "BAJA";
        applyShakeThreshold(16);

        ShakeConfig.setLowLevel(true);
        ShakeConfig.setMediumLevel(false);
        ShakeConfig.setHighLevel(false);
        Log.i("SettingsMyAlarmsFragment", "Nivel De SENSIBILIDAD del SHAKE = " + shakeLevel);
    }

    /**
     * Mode changes take effect and are saved at once, without the save button. The comparison with
     * alarmMode skips a repeated value, so the service is not restarted again.
     */
    private void onModeCheckedChanged(CompoundButton compoundButton, boolean checked) {
        int newMode = checked ? 1 : 0;
        if (newMode != alarmMode) {
            alarmMode = newMode;
            applyAlarmMode();
            saveSettings();
        }
    }

    /**
     * Drops the finished player so that the next playSound does not call stop on it, and asks for
     * a garbage collection.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            alarmPlayer = null;
            System.gc();
        }
    };

    /**
     * Plays one preview at a time: any player still running is stopped before a new one is
     * created.
     */
    private void playSound(String sound) {
        Resources res = getResources();
        // Looks the sound up by its lowercased name in res/raw, for example "Good_News" becomes
        // "good_news".
        int resource = res.getIdentifier(sound.toLowerCase(), "raw", requireActivity().getPackageName());
        if (alarmPlayer != null) alarmPlayer.stop();
        alarmPlayer = MediaPlayer.create(requireContext(), resource);
        alarmPlayer.setOnCompletionListener(completionListener);
        alarmPlayer.setLooping(false);
        alarmPlayer.setVolume(10.0f, 10.0f);
        alarmPlayer.start();
    }

    /**
     * Writes two records: the general configuration, then the timer configuration. Each switch
     * becomes 1 or 0, and the timeout seek bar, in seconds, is stored in milliseconds.
     */
    private void saveSettings() {
        int recorded = 0, background = 0, delayed;

        if (silentSwitch.isChecked())
            RenvaTroApplication.mAppGlobalData.setSilentMode(1);
        else
            RenvaTroApplication.mAppGlobalData.setSilentMode(0);

        if (notifySwitch.isChecked()) recorded = 1;
        if (backgroundSwitch.isChecked()) background = 1;
        if (delaySwitch.isChecked()) delayed = 1;
        else delayed = 0;

        // The stored PIN is passed through unchanged, with an empty string when none is set.
        String sPhoneNumber = (RenvaTroApplication.mAppGlobalData.getPin() != null) ? RenvaTroApplication.mAppGlobalData.getPin() : "";

        RenvaTroApplication.getInstance().saveConfiguration(
                sPhoneNumber,
                timeoutSeekBar.getProgress() * 1000,
                recorded, delayed,
                alarmMode,
                delayOptions.get(delaySpinner.getSelectedItemPosition()).getDelay());

        // Joins the pickers into a total in seconds, for example 2 minutes and 15 seconds gives
        // 135. The 6-minute cap with seconds forced to 0 makes 360 the largest total.
        int seconds = secondsPicker.getValue() + (60 * minutesPicker.getValue());

        RenvaTroApplication.getInstance().saveTimerAlarmConfiguration(
                new TimerAlarmConfiguration(seconds, selectedSound, background));
    }

    /**
     * Called after initViews, so the setChecked calls made while loading do not reach these
     * handlers.
     */
    private void bindListeners() {
        shakeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("SettingsMyAlarmsFragment" , "SWITCH SHAKE PRESIONADO / VALOR: " + isChecked);
                if (isChecked) {

                    shakeEnabled = true;
                    ShakeConfig.setShakeEnabled(true);

                    // registerShakeListener checks shakeEnabled, so the flag must be set before
                    // this call.
                    registerShakeListener();
                    Log.i("SettingsMyAlarmsFragment" , "Funcion SHAKE ACTIVADA");

                } else {

                    shakeEnabled = false;
                    ShakeConfig.setShakeEnabled(false);

                    unregisterShakeListener();
                    Log.i("SettingsMyAlarmsFragment" , "Funcion SHAKE DESACTIVADA");

                }

                // Flips the label and the level group's visibility on every change instead of
                // setting them from isChecked, so they stay in step only because initViews set
                // them to match the loaded state.
                if (shakeToggle.getText() == getText(R.string.encendido)) {
                    shakeToggle.setText(R.string.apagado);
                } else {
                    shakeToggle.setText(R.string.encendido);
                }

                if (shakeLevelGroup.getVisibility() == View.VISIBLE) {
                    shakeLevelGroup.setVisibility(View.GONE);
                } else {
                    shakeLevelGroup.setVisibility(View.VISIBLE);
                }
            }
        });

        // Level buttons take effect as soon as they are clicked, with no need to save.
        highLevelButton.setOnClickListener(view -> onHighLevelSelected(view));
        mediumLevelButton.setOnClickListener(view -> onMediumLevelSelected(view));
        lowLevelButton.setOnClickListener(view -> onLowLevelSelected(view));
        modeSwitch.setOnCheckedChangeListener((view, checked) -> onModeCheckedChanged(view, checked));
    }

    /**
     * Colours the picker text. Below Android Q it uses reflection on NumberPicker's private wheel
     * paint and divider fields, and hides the divider. Any reflection failure is swallowed, which
     * leaves the text colour that was already set.
     */
    private void tintPicker(NumberPicker picker, int color) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            for (int i = 0; i < picker.getChildCount(); i++) {
                View child = picker.getChildAt(i);
                if (child instanceof EditText) {
                    try {
                        ((EditText) child).setTextColor(color);
                        picker.invalidate();

                        // setting selector wheel paint color
                        Field fieldSelectorWheelPaint = picker.getClass().getDeclaredField("mSelectorWheelPaint");
                        // The accessible flag is saved and restored around each field access so
                        // that the Field object is left as it was found.
                        boolean currentFlag = fieldSelectorWheelPaint.isAccessible();
                        fieldSelectorWheelPaint.setAccessible(true);
                        ((Paint) fieldSelectorWheelPaint.get(picker)).setColor(color); // set color here
                        fieldSelectorWheelPaint.setAccessible(currentFlag);
                        picker.invalidate();

                        // hiding the selection divider ("selection line")
                        Field selectionDivider = picker.getClass().getDeclaredField("mSelectionDivider");
                        currentFlag = selectionDivider.isAccessible();
                        selectionDivider.setAccessible(true);
                        selectionDivider.set(picker, null);
                        selectionDivider.setAccessible(currentFlag);
                        picker.invalidate();

                    } catch (Exception e) {
                    }
                }
            }
        } else {
            // Android Q and later have a public setTextColor, so no reflection is needed.
            picker.setTextColor(color);
        }
    }

    /**
     * Sends the value to the application-wide shake threshold.
     */
    private static void applyShakeThreshold(int threshold) {
        RenvaTroApplication.getInstance().setShakeThreshold(threshold);
    }

    /**
     * Mode 1 starts the power-button listener service; any other value stops it.
     */
    private void applyAlarmMode() {
        if (alarmMode == 1)
            RenvaTroApplication.getInstance().startPowerButtonListenerService();
        else
            RenvaTroApplication.getInstance().stopPowerButtonListenerService();
    }

    @Override
    public void onResume() {
        // From here on, turning the silent switch on may show the warning dialog.
        resumed = true;
        super.onResume();
    }

    /**
     * Registers the application's sensor service on the accelerometer at the UI delay rate, but
     * only while shakeEnabled is true.
     */
    public void registerShakeListener() {
        if (shakeEnabled)
            RenvaTroApplication.getInstance().getMSensorManager().registerListener(
                    RenvaTroApplication.getInstance().getSensorService(),
                    RenvaTroApplication.getInstance().getMAccelerometer(),
                    SensorManager.SENSOR_DELAY_UI);
        Log.i("SettingsMyAlarmsFragment:", "ACTIVADO ACELEROMETRO");
    }

    /**
     * Unregisters the sensor service from every sensor it listens to, whatever the current flag.
     */
    public void unregisterShakeListener()
    {
        RenvaTroApplication.getInstance().getMSensorManager().unregisterListener(RenvaTroApplication.getInstance().getSensorService());
        Log.i("SettingsMyAlarmsFragment:", "DESACTIVADO ACELEROMETRO");
    }

    /**
     * Finds each widget and loads it from stored values, attaching some listeners only after the
     * initial setChecked so that loading does not fire them. The shake toggle and mode listeners
     * are attached later, in bindListeners.
     */
    protected void initViews(View view) {
        cardView = (CardView) view.findViewById(R.id.save_button);

        infoImage = (ImageView) view.findViewById(R.id.info_button);

        //Timeout
        timeoutText = (TextView) view.findViewById(R.id.timeoutText);
        timeoutSeekBar = view.findViewById(R.id.timer);
        // The stored timer is in milliseconds and the seek bar in seconds, for example 20000 gives
        // 20.
        timeoutSeekBar.setProgress(RenvaTroApplication.mAppGlobalData.getTimer() / 1000);

        timeoutText.setText(String.valueOf(RenvaTroApplication.mAppGlobalData.getTimer() / 1000));

        // Keeps the label showing the seek bar value while it is dragged.
        timeoutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                timeoutText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        cardView.setOnClickListener(view1 -> onSaveClicked(view1));
        infoImage.setOnClickListener(view1 -> onInfoClicked(view1));

        // This switch holds silent mode, and turning it on can bring up the warning dialog.
        silentSwitch = (SwitchCompat) view.findViewById(R.id.shake_switch);
        if (RenvaTroApplication.mAppGlobalData.getSilentMode() == 1)
            silentSwitch.setChecked(true);
        else silentSwitch.setChecked(false);
        silentSwitch.setOnCheckedChangeListener((view1, checked) -> onShakeCheckedChanged(view1, checked));

        notifySwitch = (SwitchCompat) view.findViewById(R.id.notify_switch);
        // notifySwitch loads from getBackground but is saved as the recorded flag in
        // saveConfiguration.
        if (RenvaTroApplication.mAppGlobalData.getBackground() == 1)
            notifySwitch.setChecked(true);
        else notifySwitch.setChecked(false);

        delaySwitch = (SwitchCompat) view.findViewById(R.id.delay_switch);
        // delaySwitch loads from getSound and is saved as the delayed flag; the same stored value
        // controls the delay layout's visibility further down.
        if (RenvaTroApplication.mAppGlobalData.getSound() == 1)
            delaySwitch.setChecked(true);
        else delaySwitch.setChecked(false);

        delaySwitch.setOnCheckedChangeListener((view1, checked) -> onDelayCheckedChanged(view1, checked));
        modeSwitch = (SwitchCompat) view.findViewById(R.id.mode_switch);

        // No listener is attached yet, so this does not call onModeCheckedChanged or restart the
        // service.
        if (alarmMode == 1)
            modeSwitch.setChecked(true);
        else modeSwitch.setChecked(false);

        shakeToggle = (Switch) view.findViewById(R.id.switch_shake_sensibility);
        shakeLevelGroup = (RadioGroup) view.findViewById(R.id.shake_level_group);
        highLevelButton = (RadioButton) view.findViewById(R.id.high_level);
        mediumLevelButton = (RadioButton) view.findViewById(R.id.medium_level);
        lowLevelButton = (RadioButton) view.findViewById(R.id.low_level);

        PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());

        // Both branches restore the level button and the threshold from ShakeConfig. Only the
        // enabled branch shows the level group and registers the sensor listener. When no level
        // flag is set, no button is checked and the threshold is left as it was.
        boolean enabled  = ShakeConfig.isShakeEnabled();
        if (enabled) {
            shakeEnabled = true;
            shakeToggle.setChecked(true);
            shakeLevelGroup.setVisibility(View.VISIBLE);
            Switch shake = view.findViewById(R.id.switch_shake_sensibility);
            shake.setText(R.string.encendido);

            if (ShakeConfig.isLowLevel()) {
                shakeLevelGroup.check(R.id.low_level);
                shakeLevel = "BAJA";
                applyShakeThreshold(16);
            }
            else if (ShakeConfig.isMediumLevel()) {
                shakeLevelGroup.check(R.id.medium_level);
                shakeLevel = "MEDIA";
                applyShakeThreshold(10);
            }
            else if(ShakeConfig.isHighLevel()) {
                shakeLevelGroup.check(R.id.high_level);
                shakeLevel = "ALTA";
                applyShakeThreshold(4);
            }

            registerShakeListener();
        } else {
            shakeEnabled = false;
            shakeToggle.setChecked(false);
            shakeLevelGroup.setVisibility(View.GONE);
            Switch shake = view.findViewById(R.id.switch_shake_sensibility);
            shake.setText(R.string.apagado);

            // The stored level is restored even while shake is off, so turning it on later shows
            // the last chosen level.
            if (ShakeConfig.isLowLevel()) {
                shakeLevelGroup.check(R.id.low_level);
                shakeLevel = "BAJA";
                applyShakeThreshold(16);
            }
            else if (ShakeConfig.isMediumLevel()) {
                shakeLevelGroup.check(R.id.medium_level);
                shakeLevel = "MEDIA";
                applyShakeThreshold(10);
            }
            else if (ShakeConfig.isHighLevel()) {
                shakeLevelGroup.check(R.id.high_level);
                shakeLevel = "ALTA";
                applyShakeThreshold(4);
            }
        }

        // Pickers for the countdown timer. saveSettings joins them into a total in seconds.
        minutesPicker = view.findViewById(R.id.minutes_picker);
        secondsPicker = view.findViewById(R.id.seconds_picker);

        if (getContext() != null) {
            tintPicker(minutesPicker, ContextCompat.getColor(getContext(), R.color.colorSecondary));
            tintPicker(secondsPicker, ContextCompat.getColor(getContext(), R.color.colorSecondary));
        }

        // At the 6-minute maximum the seconds are forced to 0 and locked, so the timer cannot go
        // past 6:00.
        minutesPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                if (newValue == 6) {
                    secondsPicker.setValue(0);
                    secondsPicker.setEnabled(false);
                } else {
                    secondsPicker.setEnabled(true);
                }
            }
        });

        minutesPicker.setMinValue(0);
        // Minutes run 0 to 6 and seconds 0 to 59, and seconds are shown with two digits, for
        // example 5 shows as 05.
        minutesPicker.setMaxValue(6);
        secondsPicker.setMinValue(0);
        secondsPicker.setMaxValue(59);
        secondsPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format("%02d", i);
            }
        });

        // Starting values for the pickers, replaced by the split of the stored total when a
        // configuration exists.
        int seconds = 30;
        int minutes = 0;

        soundSpinner = (Spinner) view.findViewById(R.id.sound_spinner);
        backgroundSwitch = (SwitchCompat) view.findViewById(R.id.background_switch);

        // With no stored timer configuration, the pickers and the background switch keep their
        // layout defaults.
        if (RenvaTroApplication.mAppGlobalData.getTimerAlarmConfiguration() != null) {
            TimerAlarmConfiguration settings = RenvaTroApplication.mAppGlobalData.getTimerAlarmConfiguration();
            if (settings != null) {
                // Splits the stored total, e.g. 135 s gives minutes = 2 and seconds = 15.
                int totalSeconds = settings.getSecons();
                minutes = totalSeconds / 60;
                seconds = totalSeconds % 60;
            }
            minutesPicker.setValue(minutes);
            // Mirrors the change listener for a stored value of 6 minutes, since setValue does not
            // call that listener.
            if (minutes == 6) {
                secondsPicker.setEnabled(false);
                seconds = 0;
            }
            secondsPicker.setValue(seconds);
            if (RenvaTroApplication.mAppGlobalData.getTimerAlarmConfiguration().getBackground() == 1) {
                backgroundSwitch.setChecked(true);
            } else {
                backgroundSwitch.setChecked(false);
            }
        }

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(requireContext(), R.layout.spinner_item, soundNames);

        adapter.setDropDownViewResource(R.layout.spinner_item);
        soundSpinner.setAdapter(adapter);

        // This initial selection triggers the first onItemSelected, which soundChangeAllowed
        // absorbs without a preview.
        soundSpinner.setSelection(findSoundIndex());
        soundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // selectedSound is updated on every selection, including the silent first one, and
                // saveSettings stores it.
                selectedSound = soundNames.get(i);
                Log.i("SmartPanics", "Seleccionado " + selectedSound);

                // no preview for the initial selection or the default sound
                if (soundChangeAllowed || i == 0)
                    soundChangeAllowed = false;
                else
                    playSound(selectedSound);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        delayLayout = (LinearLayout) view.findViewById(R.id.delay_layout);
        delaySpinner = (Spinner) view.findViewById(R.id.delay_spinner);

        // Each entry pairs a label with the delay value that saveSettings stores and
        // findDelayIndex matches.
        delayOptions = new ArrayList();
        delayOptions.add(new DelayOption(getString(R.string.send_now), 0));
        delayOptions.add(new DelayOption(getString(R.string.send_in) + " " + "1" + " " + getString(R.string.seconds), 1));
        delayOptions.add(new DelayOption(getString(R.string.send_in) + " " + "2" + " " + getString(R.string.minutes), 2));
        delayOptions.add(new DelayOption(getString(R.string.send_in) + " " + "5" + " " + getString(R.string.minutes), 5));
        delayOptions.add(new DelayOption(getString(R.string.send_in) + " " + "10" + " " + getString(R.string.minutes), 10));

        // Only shown here when delayed sending is stored as on; otherwise the layout keeps its
        // visibility from the XML file until the delay switch changes.
        if (RenvaTroApplication.mAppGlobalData.getSound() == 1)
            delayLayout.setVisibility(View.VISIBLE);

        DelayAdapter delayAdapter = new DelayAdapter(requireActivity(), delayOptions);

        adapter.setDropDownViewResource(R.layout.spinner_item);

        delaySpinner.setAdapter(delayAdapter);
        // Selects the entry matching the stored delay, or send now when none matches.
        delaySpinner.setSelection(findDelayIndex(RenvaTroApplication.mAppGlobalData.getRepeatSound()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment manager attaches it.
        View view = inflater.inflate(R.layout.settings_my_alarms_layout, container, false);

        resumed = false;
        // Read before initViews, which sets modeSwitch from this value.
        alarmMode = RenvaTroApplication.mAppGlobalData.getSosOnPowerButton();

        // Order matters: the sound list must exist before initViews builds the adapter, and
        // listeners are bound after the widgets hold their stored values.
        populateSounds();
        initViews(view);
        bindListeners();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The warning dialog is closed when the fragment is destroyed, so it does not stay on
        // screen after the fragment is gone.
        if (warningDialog != null && warningDialog.isShowing())
            warningDialog.cancel();
    }
}
