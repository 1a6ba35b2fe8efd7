/*
 * Runs one alarm as an Android foreground service. onStartCommand reads the alarm's ids, codes and
 * type from the start intent, shows an ongoing notification, and starts a 20-second timer that
 * asks for a location fix through a handler. Each fix is stored as strings, broadcast as a
 * position update and passed to sendAlarm, which sends an alarm packet and a contacts broadcast;
 * onError sends the last stored position instead. With automatic audio on and video off, SOS and
 * ON MY WAY alarms record the microphone in 10-second pieces: each piece is uploaded and announced
 * by a packet naming the file, and then the next piece starts. A cancel broadcast, or a fix that
 * arrives once the stopped flag is set, runs stopAlarm, which tears everything down, sends a
 * restoration packet and stops the service.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import permissions.DeviceInfo;
import permissions.ReceiverRegistrar;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.AlarmEvent;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.Flic2ButtonService;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;
import com.renvatro.android.smartpanicsNG.features.settings.SeguridadFragment;

import app.location.NotificationHelper;

import location.LocationCallback;
import location.LocationHelper;
import location.LocationUtils;

import alerts.AlertSender;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import packets.Packet;
import packets.PacketListener;

import packets.AlarmPacket;
import transport.ImageUploadRequest;
import packets.PacketSender;
import transport.UploadRequest;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements LocationCallback so that each LocationHelper.requestLocation call made by
 * LocationHandler reports back to onLocationChanged or onError on this instance.
 */
public class AlarmBackgroundService extends Service implements LocationCallback {

    private static final String logTag = "@-" + AlarmBackgroundService.class.getSimpleName();
    /**
     * Set in onStartCommand from the start extras, posted on the EventBus when the notification is
     * shown, and reset to null in onDestroy; being static, other code can read it without binding
     * to the service.
     */
    public static AlarmEvent currentAlarm = null;
    private Handler recordHandler;
    /**
     * Comes from the PACKET_ID extra; every alarm, restoration and audio packet carries it, and
     * queueId picks the PacketSender queue they are all sent on.
     */
    private int packetId;
    long queueId;
    /**
     * code goes into the alarm and audio packets and cancelCode into the restoration packet; both
     * also travel in the notification's intent to the map screen.
     */
    private String code;
    private String cancelCode;
    /**
     * Alarm type from the ALARM extra; the values compared in this class are SOS, ON MY WAY, FIRE
     * and ASSISTANCE. sendAlarm returns early while it is still null.
     */
    private String alarm;
    /**
     * Last fix, kept as strings in the form the packets need. They start as "0" with method "OFF"
     * so that onError and the restoration can still send before any fix arrives.
     */
    private String latitude = "0";
    private String longitude = "0";
    private String accuracy = "0";
    private String method = "OFF";
    /**
     * Timestamp-plus-.mp3 name of the current piece, sent in the audio packet; set to null once
     * that packet is queued.
     */
    String recordingName;
    private float bearing = 0;
    /**
     * Also marks the alarm as started: onStartCommand only reads extras and starts the alarm while
     * this is null, and it is never set back to null, so a repeated start command does not begin a
     * second alarm.
     */
    private Timer locationTimer = null;
    String recordingPath;
    /**
     * Set by sendRestoration, the cancel receiver and onDestroy. Once it is true, a new fix stops
     * the alarm instead of sending, onError sends nothing and RecorderHandler starts no new piece.
     */
    private boolean stopped = false;
    private boolean contactsSent = false;
    /**
     * audioTimer ends each recording piece after 10 s; recordTimer replays the siren at the
     * configured interval.
     */
    private Timer audioTimer = null;
    private Timer recordTimer = null;
    private MediaPlayer alarmPlayer;
    private BroadcastReceiver cancelReceiver;
    /**
     * Zone status sent in every packet; it starts as "I" and is rewritten by updateGeofenceState
     * before each packet is built.
     */
    private String geofenceState = "I";
    MediaRecorder recorder;
    private final IBinder binder = new AlarmBinder();
    /**
     * Handle returned by PacketSender.register for the upload endpoint in onCreate. Audio files
     * are sent on it and stopAlarm cancels it; it stays 0 when audio upload is not configured.
     */
    long uploadId;
    private Handler locationHandler;
    /**
     * Packet id of the latest audio announcement; cleared when a piece finishes and again before a
     * new one starts.
     */
    private String lastMessageId;
    private BroadcastReceiver pauseReceiver;
    private BroadcastReceiver restartReceiver;
    private boolean firstFix = true;
    /** The last alarm packet's JSON, and whether this alarm was already parked for a later send. */
    private String lastAlarmPayload;
    private boolean alarmParked = false;

    /**
     * Builds the notification's tap target: it opens MapAlarmsActivity with the alarm's codes, its
     * type and a fromService flag, and CLEAR_TOP closes any activities above an existing instance.
     * Request code 0 with FLAG_UPDATE_CURRENT means each call refreshes the extras of the same
     * PendingIntent.
     */
    private PendingIntent createAlarmIntent() {
        Intent alarmIntent = new Intent(this, MapAlarmsActivity.class);
        alarmIntent.putExtra("code", code);
        alarmIntent.putExtra("cancelCode", cancelCode);
        alarmIntent.putExtra("alarm", alarm);
        alarmIntent.putExtra("fromService", true);
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    /**
     * Handles the pause broadcast. Only with audio auto-send on and video off does it cancel the
     * 10-second timer, so the current piece is never finished or uploaded, and then stop the
     * recorder. Errors, such as there being no recorder yet, are ignored, and nothing resumes
     * until a restart broadcast arrives.
     */
    private void stopRecording() {
        if (RenvaTroApplication.mAppConfigData.getEnvioAudioAuto() == 1) {

            if (RenvaTroApplication.mAppConfigData.getEnvioVideoAuto() == 0) {

                cancelAudioTimer();
                try {
                    recorder.stop();
                    recorder.reset();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Handles the restart broadcast under the same audio settings by posting message 1, so
     * RecorderHandler starts a new piece on its own thread unless the alarm has stopped.
     */
    private void startRecordingAsync() {
        if (RenvaTroApplication.mAppConfigData.getEnvioAudioAuto() == 1) {

            if (RenvaTroApplication.mAppConfigData.getEnvioVideoAuto() == 0) {

                try {
                    recordHandler.sendEmptyMessage(1);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Sends a packet only when a server IP is set and the port parses to a non-zero number; a port
     * that is not numeric throws NumberFormatException. y is formatted first, matching the
     * latitude-then-longitude order the restoration packet uses.
     */
    private void sendAlarm(Double x, Double y, float acc, String locationSource) {
        Log.d(logTag, "Send alarm x: " + x + " - y: " + y + " - acc: " + acc + " - Src: " + locationSource);
        if (alarm == null) {
            return;
        }

        if (RenvaTroApplication.mAppServerData.getIp() != null && Integer.parseInt(RenvaTroApplication.mAppServerData.getPort()) != 0) {

            // FIRE and ASSISTANCE are replaced by the configured button label when one is set. For
            // example, FIRE with an empty label is sent as FIRE; the alarm code stays 2 either
            // way.
            String customAlarm = alarm;
            if (alarm.equals("FIRE") && !RenvaTroApplication.mAppConfigData.getBtnFire().equals("")) {
                customAlarm = RenvaTroApplication.mAppConfigData.getBtnFire();
            } else if (alarm.equals("ASSISTANCE") && !RenvaTroApplication.mAppConfigData.getBtnAssistance().equals("")) {
                customAlarm = RenvaTroApplication.mAppConfigData.getBtnAssistance();
            }

            // Computes the zone from the stored position fields, not from x and y;
            // onLocationChanged writes those fields just before it calls here.
            updateGeofenceState();

            Packet alarmPacket = new AlarmPacket(new PacketListener() {
                @Override
                public void onSmsFallback(List<String> recipients, String payload) {
                    Log.d(logTag, "Adding sms to queue");

                    // Queues the SMS only when the queue is empty, so repeated fixes without a
                    // data link do not pile up duplicate alarm messages; the OK broadcast is sent
                    // either way.
                    if (RenvaTroApplication.getInstance().getSmsQueue().size() == 0)
                        RenvaTroApplication.getInstance().getSmsQueue().enqueue(recipients, payload, true);

                    Intent alarmSentIntent = new Intent("com.renvatro.android.PanicAssistant.ALARM_SENT_OK_BROADCAST");
                    sendBroadcast(alarmSentIntent);
                }
                @Override
                public void onSuccess(String messageId, long triggerTime, String response) {
                    Intent alarmSentOk = new Intent("com.renvatro.android.PanicAssistant.ALARM_SENT_OK_BROADCAST");
                    sendBroadcast(alarmSentOk);
                }
                @Override
                public void onFailure(String messageId, long triggerTime) {
                    Intent alarmSentError = new Intent("com.renvatro.android.PanicAssistant.ALARM_SENT_ERROR_BROADCAST");
                    sendBroadcast(alarmSentError);
                    // Not sent and no SMS went instead (offline): the alarm is parked once, for
                    // SendPendingEventService to send when the network is back.
                    if (!alarmParked) {
                        alarmParked = true;
                        RenvaTroApplication.getInstance().saveDelayedEvent(Integer.parseInt(getAlarmCode()), lastAlarmPayload);
                    }
                }
            },
                    new Date().getTime(),
                    customAlarm,
                    packetId,
                    Integer.parseInt(RenvaTroApplication.mAppConfigData.getAccountId()),
                    code,
                    DeviceInfo.getDeviceId(this),
                    String.format(Locale.US, "%.7f", y),
                    String.format(Locale.US, "%.7f", x),
                    String.valueOf(acc),
                    locationSource,
                    Math.round(DeviceInfo.getBatteryLevel(this)),
                    Math.round(bearing),
                    getAlarmCode(),
                    "",
                    "",
                    "",
                    "",
                    geofenceState);

            // Kept so that the failure listener can park this exact payload. It is assigned after
            // the listener is built but before send, so the listener sees it.
            lastAlarmPayload = alarmPacket.getPayload();
            Log.d(logTag, lastAlarmPayload);
            PacketSender.getInstance().send(alarmPacket, queueId);
        }

        // Sends latitude first, then longitude; Double.toString keeps full precision rather than
        // the seven decimals used in the packet.
        sendContactsBroadcast(y.toString(), x.toString(), acc);

    }

    /**
     * Hands the position, accuracy and alarm type to the SMS-to-contacts receiver by broadcast.
     * Since sendAlarm runs on every fix, that receiver gets each update.
     */
    private void sendContactsBroadcast(String lat, String lng, float acc) {
        contactsSent = true;

        Intent contactsIntent = new Intent("com.renvatro.android.PanicAssistant.service.impl.SendSmsContacts");
        contactsIntent.putExtra("latitude", lat);
        contactsIntent.putExtra("longitude", lng);
        contactsIntent.putExtra("accuracy", acc);
        contactsIntent.putExtra("alarm", alarm);
        sendBroadcast(contactsIntent);
    }

    /**
     * Shows the ongoing alarm notification, puts the service in the foreground under id 1200,
     * marks the alarm as running and posts currentAlarm on the EventBus. The body tap always opens
     * the map screen; the Cancel action does this only under the condition checked below, and
     * otherwise broadcasts straight to this service's cancelReceiver.
     */
    private void startForegroundNotification() {
        AlertSender alertSender = new AlertSender();
        alertSender.send(logTag, "showNotificationAndStart");

        String title = getText(R.string.emergencyText).toString();
        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
        NotificationCompat.Builder notificationBuilder = notificationHelper.createSimpleNotification(title, getAlarmTitle(alarm));
        PendingIntent contentIntent = createAlarmIntent();
        notificationBuilder.setContentIntent(contentIntent);

        boolean hasPhoto = RenvaTroApplication.mAppGlobalData.getPin() != null && RenvaTroApplication.mAppGlobalData.getPin().equals("true");
        boolean isFirstAlarm = RenvaTroApplication.getInstance().getRestoration() == 1;

        // The Cancel action opens the alarm screen only when the global pin value is the string
        // "true", the restoration setting equals 1 and the device is secure; in every other case
        // Cancel stops the alarm at once.
        if (hasPhoto && isFirstAlarm && SeguridadFragment.Companion.isDeviceSecure(getApplicationContext())) {
            contentIntent = createAlarmIntent();
        } else {
            Intent cancelIntent = new Intent("com.renvatro.android.PanicAssistant.service.impl.CancelAlarmBackgroundService");
            contentIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        notificationBuilder.addAction(
                new NotificationCompat.Action(
                        R.drawable.ic_notification_close,
                        getString(R.string.cancel),
                        contentIntent
                )
        );

        // Ongoing keeps the notification from being swiped away while the alarm runs.
        notificationBuilder.setOngoing(true);

        Notification notification;
        int sdkVersion = Build.VERSION.SDK_INT;
        notification = notificationBuilder.build();
        // From API 33 on, the location foreground-service type is passed; earlier versions use the
        // two-argument form.
        if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            startForeground(
                    1200,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            );
        } else {
            startForeground(1200, notification);
        }

        // currentAlarm was set by onStartCommand just before this call, so subscribers receive
        // this alarm's data.
        RenvaTroApplication.getInstance().setAlarmRunning(true);
        org.greenrobot.eventbus.EventBus.getDefault().post(currentAlarm);
    }

    /**
     * Sets the length of one audio piece: 10 s after a recording starts, message 0 makes
     * RecorderHandler finish and upload it. The timer fires once and a new one is made for each
     * piece, and the timer thread only posts to the handler.
     */
    private void startAudioTimer() {
        audioTimer = new Timer();
        Log.d("Audio Timer", "started");
        audioTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d("Audio Timer", "expired");
                recordHandler.sendEmptyMessage(0);
            }
        }, 10000);
    }

    /**
     * Plays the siren at once and then every getRepeatSound() minutes; for example, 2 gives
     * 2*60*1000 = 120000 ms. It is only used when that value is non-zero, because Timer rejects a
     * period of 0. Playback errors are ignored.
     */
    private void startRepeatingSound() {
        recordTimer = new Timer();
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    alarmPlayer.start();
                } catch (Exception ignored) {
                }
            }
        }, 0, RenvaTroApplication.mAppGlobalData.getRepeatSound() * 60 * 1000);
    }

    /**
     * Requests a fix 0.5 s after start and then every 20 s. It posts to locationHandler, so
     * LocationHelper runs on the thread that created the handler in onCreate rather than on the
     * timer's thread.
     */
    private void startLocationTimer() {
        locationTimer = new Timer();
        locationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                locationHandler.sendEmptyMessage(0);
            }
        }, 500, 1000 * 20);
    }

    /**
     * Holds the service weakly so that a pending message does not keep a destroyed service alive.
     * Each message starts one location request, whose result arrives at onLocationChanged or
     * onError.
     */
    static class LocationHandler extends Handler {

        WeakReference<AlarmBackgroundService> w;

        public LocationHandler(AlarmBackgroundService s) {
            w = new WeakReference<>(s);
        }

        @Override
        public void handleMessage(Message msg) {
            AlarmBackgroundService alarmBackgroundService = w.get();

            if (alarmBackgroundService != null) {
                Log.d(logTag, "Start retrieving current location");
                LocationHelper.requestLocation(alarmBackgroundService, null);
            }
        }

    }

    /**
     * Runs every recorder step on one thread, so timers and upload callbacks only post messages
     * here.
     */
    static class RecorderHandler extends Handler {

        WeakReference<AlarmBackgroundService> w;

        public RecorderHandler(AlarmBackgroundService s) {
            w = new WeakReference<>(s);
        }

        @Override
        public void handleMessage(Message msg) {
            AlarmBackgroundService alarmBackgroundService = w.get();

            if (alarmBackgroundService != null) {

                // 0: finish and upload the current recording, 1: start a new recording
                switch (msg.what) {
                    case 0:
                        alarmBackgroundService.finishRecording();
                        break;
                    case 1:
                        // A stopped alarm starts no new piece, and this is what ends the
                        // record-upload-restart loop.
                        if (!alarmBackgroundService.stopped) {
                            alarmBackgroundService.lastMessageId = null;
                            alarmBackgroundService.startRecording();
                        }
                        break;
                }
            }
        }
    }

    private void cancelAudioTimer() {
        if (audioTimer != null) {
            audioTimer.cancel();
        }
    }

    /**
     * Stops the siren and its repeat timer; Timer.cancel lets a task that is already running
     * finish but schedules no further runs.
     */
    private void stopPlayerAndRecordTimer() {
        if (alarmPlayer != null) {
            alarmPlayer.stop();
        }
        if (recordTimer != null) {
            recordTimer.cancel();
        }
    }

    private void cancelLocationTimer() {
        if (locationTimer != null) {
            locationTimer.cancel();
        }
    }

    /**
     * Recomputes the zone only while the state is still "I" and more than two fence points are
     * stored; every other case stores "V". For example, state "I" with a 4-point fence gets
     * LocationUtils.getLocationZone for the stored latitude, longitude and accuracy, while state
     * "I" with 2 points becomes "V". Once the state is anything other than "I", every later call
     * stores "V".
     */
    private void updateGeofenceState() {
        String newState = "V";
        if (this.geofenceState.equals("I")) {
            if (RenvaTroApplication.getGeocercaDealer().getGeocercaCoords().size() > 2) {
                double x = Double.valueOf(this.longitude).doubleValue();
                double y = Double.valueOf(this.latitude).doubleValue();
                double acc = Float.valueOf(this.accuracy).floatValue();
                newState = LocationUtils.getLocationZone(y, x, (float) acc);
            }
        }
        this.geofenceState = newState;
    }

    /**
     * Maps the type to the numeric code sent in packets and used as the key for the parked event:
     * SOS gives 1, FIRE 2, ON MY WAY 6, and anything else, ASSISTANCE included, gives 3. It throws
     * if alarm is null.
     */
    private String getAlarmCode() {
        String alarmCode;
        if(this.alarm.equals("SOS"))
            alarmCode = "1";
        else if(this.alarm.equals("ON MY WAY"))
            alarmCode = "6";
        else if(this.alarm.equals("FIRE"))
            alarmCode = "2";
        else
            alarmCode = "3";
        return alarmCode;
    }

    /**
     * Notification text for the type. FIRE and ASSISTANCE prefer the configured button label, and
     * a type not listed here gives an empty string.
     */
    private String getAlarmTitle(String alarm) {
        String alarmTitle = "";
        if(alarm.equals("SOS"))
            alarmTitle = getString(R.string.emergency);
        else if(alarm.equals("ON MY WAY"))
            alarmTitle = getString(R.string.omw);
        else if(alarm.equals("FIRE")) {
            if(!RenvaTroApplication.mAppConfigData.getBtnFire().equals("")) {
                alarmTitle = RenvaTroApplication.mAppConfigData.getBtnFire();
            } else {
                alarmTitle = getString(R.string.fire_alarm);
            }
        }
        else if(alarm.equals("ASSISTANCE")) {
            if(!RenvaTroApplication.mAppConfigData.getBtnAssistance().equals("")) {
                alarmTitle = RenvaTroApplication.mAppConfigData.getBtnAssistance();
            } else {
                alarmTitle = getString(R.string.assistance);
            }
        }
        return alarmTitle;
    }

    /**
     * Marks the alarm as stopped first, so later fixes and recording messages end too, then sends
     * the restoration only while a login response exists. It uses cancelCode and the last stored
     * position and method rather than a fresh fix, and its listener only logs, so a failed
     * restoration is neither retried nor parked.
     */
    public void sendRestoration() {
        stopped = true;
        if(RenvaTroApplication.getLoginResponse() != null) {

            // The name is the type plus " RESTORATION"; for example, SOS gives "SOS RESTORATION".
            // FIRE and ASSISTANCE use the button label instead when one is set.
            String messageName = this.alarm + " RESTORATION";
            if (!this.alarm.equals("") && this.alarm.equals("FIRE") && !RenvaTroApplication.mAppConfigData.getBtnFire().equals("")) {
                messageName = RenvaTroApplication.mAppConfigData.getBtnFire() + " RESTORATION";
            } else if (!this.alarm.equals("") && this.alarm.equals("ASSISTANCE") && !RenvaTroApplication.mAppConfigData.getBtnAssistance().equals("")) {
                messageName = RenvaTroApplication.mAppConfigData.getBtnAssistance() + " RESTORATION";
            }

            updateGeofenceState();

            Packet alarmPacket = new AlarmPacket(new PacketListener() {
                @Override
                public void onSmsFallback(List<String> recipients, String payload) {
                    Log.d(logTag, "Adding sms to queue");
                }
                @Override
                public void onSuccess(String messageId, long triggerTime, String response) {
                    Log.d(logTag, "cancel onSendComplete");
                }
                @Override
                public void onFailure(String messageId, long triggerTime) {
                    Log.d(logTag, "cancel onSendFailed");
                }
            },
                    new Date().getTime(),
                    messageName,
                    packetId,
                    Integer.parseInt(RenvaTroApplication.mAppConfigData.getAccountId()),
                    cancelCode,
                    DeviceInfo.getDeviceId(this),
                    latitude,
                    longitude,
                    accuracy,
                    method,
                    Math.round(DeviceInfo.getBatteryLevel(this)),
                    Math.round(bearing),
                    getAlarmCode(),
                    "",
                    "",
                    "",
                    "",
                    geofenceState);

            Log.d(logTag, alarmPacket.getPayload());
            PacketSender.getInstance().send(alarmPacket, queueId);
        }
    }

    /**
     * Posts message 1, which starts a new piece unless the alarm is stopped. It runs after errors
     * and also after every audio announcement completes, so it drives the recording loop.
     */
    protected void recordingFailed() {
        recordHandler.sendEmptyMessage(1);
    }

    /**
     * Records the microphone as MPEG-4/AAC into a SmartPanics folder under the app-specific
     * external files directory. On success it starts the 10-second timer and reports the start; if
     * prepare or start throws, the recorder is released and a retry is posted 10 s later.
     */
    protected void startRecording() {
        String audioFolderPath = Environment.getExternalStorageDirectory().toString() + "/SmartPanics/";
        audioFolderPath = getApplicationContext().getExternalFilesDir(null).toString() + "/SmartPanics/";
        File audioFolder = new File(audioFolderPath);
        if (!audioFolder.exists()) {
            audioFolder.mkdir();
        }
        // The file path adds the device id in front of the timestamp, while recordingName, which
        // is sent in the packet, keeps only the timestamp and extension.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", new Locale("en_US")).format(new Date());
        recordingPath = audioFolder + "/" + DeviceInfo.getDeviceId(this) + "_" + timeStamp + ".mp3";
        recordingName = timeStamp + ".mp3";
        Log.d("VoiceRecorder", recordingPath);

        recorder = new MediaRecorder();
        recorder.reset();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(recordingPath);

        try {
            recorder.prepare();
            recorder.start();

            startAudioTimer();
            Log.d("VoiceRecorder", "Inicio grabacion");

            // The timestamp is cut at 8 and 14, so it must have at least 14 characters: the first
            // 8 are sent as the date part and the next 6 as the time part.
            String date = DeviceInfo.currentTimestamp();
            AlertSender alertSender = new AlertSender();
            alertSender.send("STARTED RECORDING AUDIO", date.substring(0, 8), date.substring(8, 14), "", "", "");
        } catch (Exception e) {
            recorder.release();
            recordHandler.sendEmptyMessageDelayed(1, 10000);
        }
    }

    /**
     * Ends a piece in two steps. First the file goes to the upload endpoint registered in
     * onCreate; only when that reply parses as a JSON array is an alarm packet sent naming the
     * file, and that packet's success or failure posts the next recording. If stopping the
     * recorder throws, an error is reported and a new piece starts without any upload.
     */
    protected void finishRecording() {
        try {
            recorder.stop();
            recorder.reset();
            String date = DeviceInfo.currentTimestamp();
            AlertSender alertSender = new AlertSender();
            alertSender.send("STOPPED RECORDING AUDIO", date.substring(0, 8), date.substring(8, 14), "", "", "");
        } catch (Exception e) {
            String err = DeviceInfo.currentTimestamp();
            AlertSender alertSender = new AlertSender();
            alertSender.send("ERROR RECORDING AUDIO", err.substring(0, 8), err.substring(8, 14), "", "", "");
            recordingFailed();
            return;
        }
        Log.d("VoiceRecorder", "Fin grabacion");
        lastMessageId = null;

        updateGeofenceState();

        PacketListener packetListener = new PacketListener() {
            @Override
            public void onSmsFallback(List<String> recipients, String payload) {
                Log.d(logTag, "Adding sms to queue");
                RenvaTroApplication.getInstance().getSmsQueue().enqueue(recipients, payload, true);
            }
            @Override
            public void onSuccess(String messageId, long triggerTime, String response) {
                try {
                    // Only a check: a response that is not a JSON array throws JSONException,
                    // which skips the announcement but still restarts recording.
                    new JSONArray(response);

                    Packet audioRecordedPacket = new AlarmPacket(new PacketListener() {
                        @Override
                        public void onSmsFallback(List<String> recipients, String payload) {
                            Log.d(logTag, "Adding sms to queue");
                            RenvaTroApplication.getInstance().getSmsQueue().enqueue(recipients, payload, true);
                        }
                        @Override
                        public void onSuccess(String messageId, long triggerTime, String response) {
                            recordingFailed();
                        }
                        @Override
                        public void onFailure(String messageId, long triggerTime) {
                            recordingFailed();
                        }
                    },
                            new Date().getTime(),
                            alarm,
                            packetId,
                            Integer.parseInt(RenvaTroApplication.mAppConfigData.getAccountId()),
                            code,
                            DeviceInfo.getDeviceId(AlarmBackgroundService.this),
                            latitude,
                            longitude,
                            String.valueOf(accuracy),
                            method,
                            Math.round(DeviceInfo.getBatteryLevel(AlarmBackgroundService.this)),
                            Math.round(bearing),
                            getAlarmCode(),
                            recordingName,
                            "",
                            "",
                            "",
                            geofenceState);

                    // recordingName is cleared only after the packet has been built with its
                    // value.
                    lastMessageId = audioRecordedPacket.getPacketId();
                    Log.d(logTag, audioRecordedPacket.getPayload());
                    PacketSender.getInstance().send(audioRecordedPacket, queueId);
                    recordingName = null;
                } catch (JSONException e) {
                    recordingFailed();
                }
            }
            @Override
            public void onFailure(String messageId, long triggerTime) {
                recordingFailed();
            }
        };
        // The path string is passed here, so setting recordingPath to null below does not change
        // this upload.
        ImageUploadRequest uploadRequest = new ImageUploadRequest(packetListener, recordingPath, "audio/3gpp");
        Log.d(logTag, "audio - " + uploadRequest.getPayload());
        PacketSender.getInstance().send(uploadRequest, uploadId);

        Log.d("Audio", recordingPath);
        recordingPath = null;
    }

    /**
     * Stores the fix with Locale.US so the decimal separator is a dot: latitude and longitude get
     * seven decimals and accuracy is truncated to an int, so 12.8 becomes "12". It then broadcasts
     * the position to screens and sends a new alarm, so every fix yields one alarm packet and one
     * contacts broadcast.
     */
    @Override
    public void onLocationChanged(LocationHelper locationHelper, Double x, Double y, float acc, String source, float bearing, float location_speed) {
        // A fix that arrives after stopped is set tears the alarm down through stopAlarm instead
        // of sending another alarm.
        if (stopped) {
            stopAlarm();
            return;
        }
        this.latitude = String.format(Locale.US, "%.7f", y);
        this.longitude = String.format(Locale.US, "%.7f", x);
        this.accuracy = String.valueOf((int) acc);
        this.method = source;
        this.bearing = bearing;

        Intent alarmIntent = new Intent("com.renvatro.android.PanicAssistant.POSITION_UPDATE_BROADCAST");
        alarmIntent.putExtra("POSITION_LATITUDE", this.latitude);
        alarmIntent.putExtra("POSITION_LONGITUDE", this.longitude);
        alarmIntent.putExtra("POSITION_ACCURACY", this.accuracy);
        alarmIntent.putExtra("POSITION_METHOD", this.method);
        alarmIntent.putExtra("POSITION_BEARING", this.bearing);
        sendBroadcast(alarmIntent);

        if (firstFix) {
            firstFix = false;
        }

        sendAlarm(x, y, acc, source);
    }

    /**
     * No fix can be had (no location permission): the alarm still goes out, with the last stored
     * position ("0" and method "OFF" before any fix) and the zone status computed from it.
     */
    @Override
    public void onError() {
        if (!stopped) {
            // Longitude is passed as x and latitude as y, the same order onLocationChanged
            // receives them in, so sendAlarm puts each back in its place.
            sendAlarm(Double.valueOf(longitude), Double.valueOf(latitude), Float.parseFloat(accuracy), method);
        }
    }

    /**
     * Clears the running flags on both button services and the app, stops the audio timer, the
     * siren, the upload queue, the location timer and the recorder, and then sends the
     * restoration. If any step throws, the remaining steps are skipped but the restoration is
     * still sent, and stopSelf runs in every case.
     */
    void stopAlarm() {
        try {
            FlicButtonService.alarmRunning = false;
            Flic2ButtonService.alarmRunning = false;
            RenvaTroApplication.getInstance().setAlarmRunning(false);
            cancelAudioTimer();
            stopPlayerAndRecordTimer();

            PacketSender.getInstance().cancel(uploadId);
            cancelLocationTimer();
            // MediaRecorder.stop throws when no recording is in progress, for example between
            // pieces; that takes the catch path, and the restoration is still sent there.
            if (recorder != null) {
                recorder.stop();
                recorder.release();
            }
            sendRestoration();
        } catch (Exception ignored) {
            sendRestoration();
        } finally {
            stopSelf();
        }
    }

    /**
     * Lets a bound client reach this instance directly, for example to call sendRestoration.
     */
    public class AlarmBinder extends Binder {
        public AlarmBackgroundService getService() {
            return AlarmBackgroundService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Registers the cancel, pause and restart receivers, posts the first location request at once,
     * creates the recorder handler and, with audio auto-send on and video off, registers the
     * upload endpoint that finishRecording and stopAlarm use. If a fix arrives before
     * onStartCommand sets alarm, sendAlarm returns without sending.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(logTag, "onCreate: ");

        cancelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the first cancel ends the alarm: a push ALARM_STOP cancels, and so does the
                // alarm screen it closes, which would send a second restoration.
                if (stopped) return;
                stopped = true;
                stopAlarm();
            }
        };

        pauseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stopRecording();
            }
        };

        restartReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startRecordingAsync();
            }
        };

        IntentFilter cancelFilter = new IntentFilter();
        cancelFilter.addAction("com.renvatro.android.PanicAssistant.service.impl.CancelAlarmBackgroundService");
        ReceiverRegistrar.INSTANCE.register(this, cancelReceiver, cancelFilter, true);

        IntentFilter pauseFilter = new IntentFilter();
        pauseFilter.addAction("com.renvatro.android.PanicAssistant.service.impl.PauseAudioService");
        ReceiverRegistrar.INSTANCE.register(this, pauseReceiver, pauseFilter, false);

        IntentFilter restartFilter = new IntentFilter();
        restartFilter.addAction("com.renvatro.android.PanicAssistant.service.impl.RestartAudioService");
        ReceiverRegistrar.INSTANCE.register(this, restartReceiver, restartFilter, false);

        locationHandler = new LocationHandler(this);
        locationHandler.sendEmptyMessage(0);

        recordHandler = new RecorderHandler(this);

        if (RenvaTroApplication.mAppConfigData.getEnvioAudioAuto() == 1) {
            if (RenvaTroApplication.mAppConfigData.getEnvioVideoAuto() == 0) {
                String relativePath;
                try {
                    // The upload path contains a backslash, which URL-encodes to %5C; the catch
                    // holds the same encoded value in case UTF-8 is reported as unsupported.
                    relativePath = URLEncoder.encode("sharedimages\\postimages", "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    relativePath = "sharedimages%5Cpostimages";
                }
                String token = RenvaTroApplication.mAppConfigData.getLoginToken();
                UploadRequest uploadRequest = new UploadRequest("/rest/upload/new?search=renvatroMiscFile&path="+relativePath, token);
                uploadId = PacketSender.getInstance().register( uploadRequest);
            }
        }
    }

    /**
     * Sets stopped so that late handler messages start no recording and late fixes send nothing,
     * then cancels the timers and the siren and unregisters all three receivers. It sends no
     * restoration itself.
     */
    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy: ");
        stopped = true;
        cancelLocationTimer();
        cancelAudioTimer();
        stopPlayerAndRecordTimer();
        unregisterReceiver(cancelReceiver);
        unregisterReceiver(pauseReceiver);
        unregisterReceiver(restartReceiver);
        currentAlarm = null;
        super.onDestroy();
    }

    /**
     * Only the first delivery that has extras starts the alarm, while locationTimer is still null;
     * later deliveries only log. The notification starts before the location timer, so the service
     * is in the foreground before fixes are requested. START_STICKY lets the system restart the
     * service with a null intent, which skips all of this setup.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AlertSender alertSender = new AlertSender();
        alertSender.send(logTag, "onStartCommand");

        if (intent != null && intent.getExtras() != null && locationTimer == null) {

            if (intent.getExtras().containsKey("QUEUE_ID")) {
                this.queueId = intent.getExtras().getLong("QUEUE_ID");
            }
            if (intent.getExtras().containsKey("PACKET_ID")) {
                this.packetId = intent.getExtras().getInt("PACKET_ID");
            }
            if (intent.getExtras().containsKey("CODE")) {
                this.code = (String) intent.getExtras().get("CODE");
            }
            if (intent.getExtras().containsKey("CANCEL_CODE")) {
                this.cancelCode = (String) intent.getExtras().get("CANCEL_CODE");
            }
            if (intent.getExtras().containsKey("ALARM")) {
                this.alarm = (String) intent.getExtras().get("ALARM");
            }

            currentAlarm = new AlarmEvent(queueId, packetId, code, cancelCode, alarm);

            startForegroundNotification();
            startLocationTimer();

            // Archivo de audio
            if (RenvaTroApplication.mAppConfigData.getEnvioAudioAuto() == 1) {
                if (RenvaTroApplication.mAppConfigData.getEnvioVideoAuto() == 0) {
                    // Recording runs only for SOS and ON MY WAY, and only with microphone
                    // permission, plus storage permission below API 33.
                    if (alarm.equals("SOS") || alarm.equals("ON MY WAY"))
                    {
                        if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                            startRecording();
                        }
                    }
                }
            }

            // Sirena
            if (RenvaTroApplication.mAppGlobalData.getSound() == 1) {
                if (alarm.equals("FIRE")) {
                    alarmPlayer = MediaPlayer.create(this, R.raw.firealarm);
                    alarmPlayer.setLooping(false);
                    alarmPlayer.setVolume(10, 10);

                    if (RenvaTroApplication.mAppGlobalData.getRepeatSound() == 0) {
                        alarmPlayer.start();
                    } else {
                        startRepeatingSound();
                    }
                } else if (alarm.equals("ASSISTANCE")) {
                    alarmPlayer = MediaPlayer.create(this, R.raw.assistancealarm);
                    alarmPlayer.setLooping(false);
                    alarmPlayer.setVolume(10, 10);

                    if (RenvaTroApplication.mAppGlobalData.getRepeatSound() == 0) {
                        alarmPlayer.start();
                    } else {
                        startRepeatingSound();
                    }
                }
            }

        }

        return START_STICKY;
    }

}
