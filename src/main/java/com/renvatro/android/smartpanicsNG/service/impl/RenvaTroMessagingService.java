/*
 * Handles Firebase push messages for the app. onMessageReceived reads the "action" key of the data
 * payload, logs every action through AlertSender, and passes it to a handler. Depending on the
 * action, the handler posts a system notification, queues a network-bound WorkManager job, or
 * calls into the application singleton for login, server change or alarm cancel. Every
 * notification routes its tap to SplashActivity with the push action as an extra, and several
 * handlers also bring HomeActivity forward. State shared across calls is limited to the static
 * fragmentManager, which the chat-ending path needs set beforehand through setFragmentManager, and
 * the two alarm fields written by handleAlarmStop.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import permissions.DeviceInfo;
import permissions.FeatureFlags;
import permissions.ServerConfig;
import permissions.ServerUrls;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import org.greenrobot.eventbus.EventBus;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.InboxMessageEvent;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import app.location.NotificationHelper;

import alerts.AlertSender;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import packets.AlarmPacket;
import packets.AlarmRequest;
import packets.PacketSender;

import packets.Packet;

import com.renvatro.android.smartpanicsNG.features.chat.ChatFragment;

public class RenvaTroMessagingService extends FirebaseMessagingService {

    /**
     * Set from outside through setFragmentManager and read only by handleEndChat to find the chat
     * fragment in R.id.flFunciones; being static, it outlives service instances and can be set
     * before a push arrives.
     */
    private static FragmentManager fragmentManager;

    /**
     * Written by handleAlarmStop: the request id returned by registering the alarm endpoint with
     * PacketSender, and the packet id from nextPacketId used for the ALARM STOP packet.
     */
    long alarmRequestId;
    int alarmId;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages without a data payload, such as pure notification messages, are ignored here;
        // only the data map drives behaviour.
        if (remoteMessage.getData().size() > 0) {
            Log.i("@-PUSH_SERVICE", "Message data payload: " + remoteMessage.getData());

            if (remoteMessage.getData().containsKey("action")) {
                final String action = remoteMessage.getData().get("action");
                // Every action is logged before dispatch, including values that match no case,
                // which the switch then drops without effect.
                logServerPush(action);
                switch (action) {
                    case "INBOX_MESSAGE":
                        handleInboxMessage(remoteMessage);
                        break;
                    case "SENDLOG":
                        enqueueSendLogs();
                        break;
                    case "UPDATE_LOGIN":
                        RenvaTroApplication.getInstance().login();
                        break;
                    case "UPDATE_LOCATION":
                        enqueueLocationUpdates();
                        break;
                    case "START_CHAT":
                        handleStartChat(remoteMessage);
                        break;
                    case "END_CHAT":
                        endChatAndGoHome();
                        break;
                    case "ALARM_STOP":
                        // The application-level alarm is cancelled first, then handleAlarmStop
                        // reports the stop to the server.
                        RenvaTroApplication.getInstance().cancelAlarm();
                        handleAlarmStop();
                        break;
                    case "SURVEY":
                        handleSurvey(remoteMessage);
                        break;
                    case "UPDATE_IP_PORT":
                        handleUpdateIpPort(remoteMessage);
                        break;
                    case "EVENT_IM_HERE":
                        handleEventImHere(remoteMessage);
                        break;
                }
            }
        }

    }

    /**
     * Shows the new-chat notification and brings the home screen forward; the chat itself is not
     * opened here.
     */
    private void handleStartChat(RemoteMessage remoteMessage) {
        showNewChatNotification("Operador inicio chat", remoteMessage.getData());
        HomeActivity.showHome();
    }

    /**
     * Surveys without an "id_survey" key are ignored, since the survey URL below cannot be built
     * without it.
     */
    private void handleSurvey(RemoteMessage remoteMessage) {
        if(remoteMessage.getData().containsKey("id_survey")) {
            showPollNotification(remoteMessage.getData(), remoteMessage);
            HomeActivity.showHome();
        }
    }

    /**
     * Only a "ConfigIP" value is read, and the whole value is handed to changeServer unchanged.
     */
    private static void handleUpdateIpPort(RemoteMessage remoteMessage) {
        if(remoteMessage.getData().containsKey("ConfigIP")) {
            String ip = remoteMessage.getData().get("ConfigIP");
            RenvaTroApplication.getInstance().changeServer(ip);
        }
    }

    /**
     * Queues a one-time SendLogsService job that WorkManager holds until the device has a
     * connected network, so a push received offline still leads to an upload later.
     */
    private void enqueueSendLogs() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        WorkRequest.Builder<?, ?> workRequest = new OneTimeWorkRequest.Builder(SendLogsService.class)
                .setConstraints(constraints);
         WorkManager.getInstance(RenvaTroApplication.getInstance())
                .enqueue(workRequest.build());
    }

    /**
     * Broadcasts a badge update to receivers of "NOTIFICATION_FILTER", then posts a survey
     * notification whose tap opens SplashActivity carrying the survey URL.
     */
    private void showPollNotification(Map<String, String> data, RemoteMessage remoteMessage) {
        //Send Notification badge
        Intent intentBadge = new Intent("NOTIFICATION_FILTER");
        intentBadge.putExtra("poll_id", true);
        getApplication().sendBroadcast(intentBadge);

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data keys take precedence over the notification payload; with neither present, title and
        // body are empty strings.
        String title = data.containsKey("title") ? data.get("title") : (notification != null ? notification.getTitle() : "");
        String msg = data.containsKey("body") ? data.get("body") : (notification != null ? notification.getBody() : "");

        // The URL joins the server base URL with the survey id, the device identifier and the user
        // token as query parameters; the values are inserted as given, without URL encoding.
        String url = ServerConfig.getBaseUrl() + String
                .format("/handler/EncuestaHTML?Id=%s&imei=%s&oauth_token=%s",
                        data.get("id_survey"),
                        RenvaTroApplication.getInstance().getDeviceIdentifier(),
                        RenvaTroApplication.getInstance().getAwccUserToken());

        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.putExtra("from_activity", "act_notification_poll");
        intent.putExtra("EXTRA_URL", url);
        intent.putExtra("action", data.get("action"));
        // Request code 1 keeps this PendingIntent apart from those with codes 0, 2 and 3 used by
        // the other notifications, since extras alone do not distinguish PendingIntents.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_IMMUTABLE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        NotificationHelper nh = new NotificationHelper(this);
        NotificationCompat.Builder nhBuilder = nh.createDefaultNotification(title, msg);

        // Marked ongoing, so the user cannot swipe the survey notification away.
        nhBuilder
                .setSmallIcon(R.drawable.ic_action_modules_poll)
                .setSound(soundUri)
                .setOngoing(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String sDate1 = String.valueOf(new Date().getTime());
        // The id is the last five digits of the current epoch milliseconds, so ids fall in
        // 0..99999 and repeat every 100 seconds; a time ending in ...0012345 gives 12345. A later
        // notification that lands on the same id replaces the one shown.
        notificationManager.notify(Integer.valueOf(sDate1.substring(sDate1.length() - 5)), nhBuilder.build());
    }

    /**
     * Must be called before an END_CHAT push arrives, or handleEndChat cannot find the chat
     * fragment.
     */
    public static void setFragmentManager(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * Posts the inbox notification under the fixed id 1102, so each new inbox message replaces the
     * previous one instead of stacking.
     */
    private void showActionNotification(Map<String, String> data) {
        Intent actionIntent = new Intent(getApplicationContext(), SplashActivity.class);
        actionIntent.putExtra("action", data.get("action"));
        final PendingIntent actionPendingIntent = PendingIntent.getActivity(this, 0, actionIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationHelper nhActions = new NotificationHelper(this);

        NotificationCompat.Builder actionsNotificationBuilder = nhActions
                .createDefaultNotification(
                        RenvaTroApplication.getInstance().getString(R.string.app_name),
                        RenvaTroApplication.getInstance().getString(R.string.inbox_new));

        // The same PendingIntent serves as content and full-screen intent, and setContentText
        // replaces the body passed to createDefaultNotification with the push's "title" value.
        actionsNotificationBuilder
                .setSmallIcon(R.drawable.ic_action_messages)
                .setContentIntent(actionPendingIntent)
                .setFullScreenIntent(actionPendingIntent, true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setShowWhen(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentText(data.get("title"));

        NotificationManager actionsNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        actionsNotificationManager.notify(1102, actionsNotificationBuilder.build());

    }

    /**
     * Posts the auto-cancelling notification used when a chat ends, with an id derived from the
     * clock as in showPollNotification.
     */
    private void showNotification(String title, String messageBody) {

        NotificationHelper nh = new NotificationHelper(this);
        NotificationCompat.Builder builder = nh.createDefaultNotification(title, messageBody);
        builder.setSmallIcon(R.drawable.ic_chat_fragment).setAutoCancel(true);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String sDate = String.valueOf(new Date().getTime());
        notificationManager.notify(Integer.valueOf(sDate.substring(sDate.length() - 5)), builder.build());
    }
    /**
     * Tapping opens SplashActivity with the push action; the notification text is fixed.
     */
    private void showNewChatNotification(String title, Map<String, String> data ) {

        Intent actionIntent = new Intent(getApplicationContext(), SplashActivity.class);
        actionIntent.putExtra("action", data.get("action"));
        final PendingIntent actionPendingIntent = PendingIntent.getActivity(this, 3, actionIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationHelper nh = new NotificationHelper(this);
        NotificationCompat.Builder builder = nh.createDefaultNotification("Nuevo chat" , "");
        builder.setSmallIcon(R.drawable.ic_chat_fragment).setContentIntent(actionPendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String sDate = String.valueOf(new Date().getTime());
        notificationManager.notify(Integer.valueOf(sDate.substring(sDate.length() - 5)), builder.build());
    }

    /**
     * Notifies the listener and sends an "ALARM STOP" AlarmPacket to the alarm handler endpoint,
     * but only when the application has a registered RenvaTroAppInterface; with no listener
     * nothing is sent. Any exception from building or sending the packet is swallowed.
     */
    private void handleAlarmStop() {
        try {
            RenvaTroApplication.RenvaTroAppInterface listener = RenvaTroApplication.getInstance().getRenvaTroAppInterface();
            if (listener != null) {
                listener.onDataChanged();

                // Each stop registers the alarm endpoint anew, so every call gets its own request
                // id.
                alarmRequestId = PacketSender.getInstance().register(new AlarmRequest("/handler/SmartPanicsAlarmHandler" + ServerUrls.getQuerySuffix(true)));
                alarmId = RenvaTroApplication.getInstance().nextPacketId();

                // No PacketListener is attached, so the outcome of this send is not observed here;
                // the battery level is rounded to a whole number.
                Packet packet = new AlarmPacket(null, new Date().getTime(), "ALARM STOP", alarmId, 0, "SPAC", DeviceInfo.getDeviceId(this), "0", "0", "0", "OFF", Math.round(DeviceInfo.getBatteryLevel(getApplicationContext())), 0, "5", "", "", "", "", "");

                PacketSender.getInstance().send(packet, alarmRequestId);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stores each refreshed FCM token in the app configuration; nothing is sent from here.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        RenvaTroApplication.mAppConfigData.setPushToken(token);
    }

    /**
     * Uses the same network-constrained one-time pattern as enqueueSendLogs, for
     * SendMyLocationService.
     */
    private void enqueueLocationUpdates() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        WorkRequest.Builder<?, ?> workRequest =
                new OneTimeWorkRequest.Builder(SendMyLocationService.class)
                        .setConstraints(constraints);

        WorkManager.getInstance(this).enqueue(workRequest.build());
    }

    private static void logServerPush(String handler) {
        // Formatted as yyyyMMddHHmmss with Locale.US so the digits are plain ASCII; the first
        // eight characters carry the date part and the next six the time part.
        String sDate1 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        AlertSender sendSms = new AlertSender();
        sendSms.send("Server Push received " + handler, sDate1.substring(0, 8), sDate1.substring(8, 14), handler, "", "");
    }

    /**
     * Broadcasts the ENDCHAT action, shows the end-of-service notification, leaves foreground
     * state, then asks the visible ChatFragment to close.
     */
    private void handleEndChat() {
        Intent intent = new Intent();
        intent.setAction("com.renvatro.android.smartpanicsNG.features.chat.ENDCHAT");
        sendBroadcast(intent);

        showNotification(RenvaTroApplication.getInstance()
                .getString(R.string.notificacion_endChat), RenvaTroApplication.getInstance().getString(R.string.notificacion_endService));

        stopForeground(true);

        try {
            // The lookup throws if fragmentManager was never set, and the cast throws if the
            // fragment in R.id.flFunciones is not a ChatFragment; both are caught and ignored,
            // leaving only the broadcast and notification.
            final ChatFragment fragmentChat = (ChatFragment) fragmentManager.findFragmentById(R.id.flFunciones);
            if (fragmentChat != null)
                fragmentChat.closeChat();
        } catch (Exception e) {

        }
    }

    /**
     * Runs the inbox flow in order: toast, unread counter, event bus post, optional custom sound,
     * notification, then home screen.
     */
    private void handleInboxMessage(RemoteMessage remoteMessage) {
        int unReadMessages;
        String soundPath;
        // onMessageReceived runs off the main thread, so the toast is posted to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(this::showUnreadToast);

        //Guardar en Preferences

        SharedPreferences prefs = getSharedPreferences("PREF_INBOX", MODE_PRIVATE);
        // A read-increment-write of the unread counter, starting from 0 when the key is absent.
        unReadMessages = prefs.getInt("INBOX_UNREAD", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("INBOX_UNREAD", unReadMessages + 1);
        editor.apply();

        // Tells subscribers on the default EventBus that a message arrived; the event carries no
        // data.
        EventBus.getDefault().post(new InboxMessageEvent());

        if (remoteMessage.getData().containsKey("sound")
                && !remoteMessage.getData().get("sound").isEmpty()) {

            soundPath = remoteMessage.getData().get("sound");
            // Normalizes the name to a raw resource name: "Alert-Tone.MP3" becomes "alert-tone"
            // here and "alert_tone" below.
            soundPath = soundPath.toLowerCase()
                    .replace(".mp3", "")
                    .replace(".wav", "");

        } else
            soundPath = "notification_push";

        // getIdentifier returns 0 when no raw resource has that name; MediaPlayer.create then
        // returns null, and the notification is shown immediately.
        int resId = getResources().getIdentifier(
                soundPath.toLowerCase().replace("-", "_"),
                "raw",
                getPackageName());

        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), resId);
        // The inbox notification is posted only when playback completes, so it follows the sound
        // instead of overlapping it. Without a playable sound it is posted at once.
        if (mp != null) {
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    showActionNotification(remoteMessage.getData());
                }
            });
        } else {
            showActionNotification(remoteMessage.getData());
        }

        // A failure in showHome is only logged, so the sound still plays afterwards.
        try {
            HomeActivity.showHome();
        } catch (Exception e) {
            Log.i("@-PUSH_SERVICE", "ERROR");
        }
        // Playback starts only after the completion listener is attached, so even a very short
        // sound cannot end before the notification is hooked to it.
        if (mp != null) {
            mp.start();
        }
    }

    /**
     * handleEndChat runs first, so the ENDCHAT broadcast and notification happen before home is
     * shown.
     */
    private void endChatAndGoHome() {
        handleEndChat();
        HomeActivity.showHome();
    }

    /**
     * The count is always shown as 1, whatever the stored unread total.
     */
    private void showUnreadToast() {
        Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(R.string.inbox_unread_toast)
                                .replace("{count}", "1"),
                        Toast.LENGTH_LONG
                ).show();
    }

    /**
     * Turns missing title or body values into empty strings, marks the event notification as
     * unread in the application, and broadcasts a badge request. It then posts a notification
     * whose tap opens SplashActivity with the event flag set.
     */
    private void handleEventImHere(RemoteMessage remoteMessage) {
        String title = remoteMessage.getData().get("title") == null ? "" : remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body") == null ? "" : remoteMessage.getData().get("body");

        RenvaTroApplication.getInstance().setHereNotificationUnread(true);

        Intent intentBadge = new Intent("NOTIFICATION_FILTER");
        intentBadge.putExtra("showBadge", true);
        getApplication().sendBroadcast(intentBadge);

        // Get notification with action
        Intent actionIntent = new Intent(getApplicationContext(), SplashActivity.class);
        // Marks the launch intent as coming from this event notification, next to the push action.
        actionIntent.putExtra(FeatureFlags.EXTRA_EVENT_NOTIFICATION, true);
        actionIntent.putExtra("action", remoteMessage.getData().get("action"));
        final PendingIntent actionPendingIntent = PendingIntent.getActivity(this, 2, actionIntent, PendingIntent.FLAG_IMMUTABLE);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationHelper nh = new NotificationHelper(this);

        NotificationCompat.Builder builder = nh.createDefaultNotification(title, body);
        builder
                .setSmallIcon(R.drawable.ic_action_image_back)
                .setSound(soundUri)
                .setContentIntent(actionPendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String sDate = String.valueOf(new Date().getTime());
        // Uses a clock-derived id, as in showPollNotification.
        notificationManager.notify(Integer.valueOf(sDate.substring(sDate.length() - 5)), builder.build());
    }
}
