/*
 * Sends queued SMS strictly one after another. Each message stays at the head of the queue until
 * the system broadcasts its sent result; the receiver for that broadcast then removes it and
 * starts the next. The sending flag stops enqueue from starting a second send while one is in
 * flight. The receiver is registered once, lazily, on the application context.
 */
package queue;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends SMS one at a time: the next message goes out once the radio reports the previous one sent
 * (or failed). size() counts the messages not yet reported.
 */
public final class SmsQueue {
    private final String sentAction;
    /**
     * Each entry is {number, text, multipart flag}; the head is the message being sent now.
     */
    private final ArrayDeque<Object[]> pending = new ArrayDeque<>();
    private boolean receiverRegistered;
    private boolean sending;

    /** The id keeps this queue's "sent" broadcasts apart from any other queue's. */
    public SmsQueue(int id) {
        // Id 2, for example, gives "queue.SmsQueue.SENT_2", so two queues with different ids never
        // see each other's results.
        sentAction = "queue.SmsQueue.SENT_" + id;
    }

    public synchronized int size() {
        return pending.size();
    }

    /** With multipart, texts longer than one SMS are split; otherwise each text goes as one SMS. */
    public synchronized void enqueue(List<String> messages, String number, boolean multipart) {
        for (String message : messages) {
            // Null texts are skipped, and all messages in one call go to the same number.
            if (message != null) pending.add(new Object[]{number, message, multipart});
        }
        // Starts sending only when idle; otherwise the running chain picks up the new messages.
        if (!sending) sendNext();
    }

    /**
     * Runs when the sent broadcast arrives, whatever its result code, so a failed send also moves
     * the queue on.
     */
    private synchronized void onSent() {
        pending.poll();
        sending = false;
        sendNext();
    }

    /**
     * Called only with the lock held: from enqueue, from onSent and from its own catch.
     */
    private void sendNext() {
        Object[] next = pending.peek();
        if (next == null) return;
        Context context = RenvaTroApplication.getInstance();
        if (!receiverRegistered) {
            // Registered on the application context and not exported, so only this app's
            // broadcasts reach it.
            ContextCompat.registerReceiver(context, new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    onSent();
                }
            }, new IntentFilter(sentAction), ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }
        // The Intent is bound to this package, so only this app's receiver matches it.
        PendingIntent sent = PendingIntent.getBroadcast(context, 0,
                new Intent(sentAction).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        sending = true;
        try {
            SmsManager sms = SmsManager.getDefault();
            if ((Boolean) next[2]) {
                ArrayList<String> parts = sms.divideMessage((String) next[1]);
                ArrayList<PendingIntent> sentIntents = new ArrayList<>();
                // Only the last part carries the sent intent, so a multipart message gives one
                // broadcast, not one per part.
                for (int i = 0; i < parts.size(); i++) sentIntents.add(i == parts.size() - 1 ? sent : null);
                sms.sendMultipartTextMessage((String) next[0], null, parts, sentIntents, null);
            } else {
                sms.sendTextMessage((String) next[0], null, (String) next[1], sent, null);
            }
        } catch (Exception e) {
            // No SMS permission or no radio: the message is dropped and the queue moves on.
            pending.poll();
            // Clearing the flag and recursing moves on to the next message at once.
            sending = false;
            sendNext();
        }
    }
}
