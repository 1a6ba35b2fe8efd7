/*
 * Reads the event log file in the app's files directory, one JSON object per line, into
 * MessageEnvelope objects. It trims the list to the newest entries and reports to the callback
 * directly on the calling thread.
 */
package logs;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import alerts.AlertSender;
import callbacks.LogCallback;
import message.MessageEnvelope;

/** Reads the event log written by AlertSender back as MessageEnvelope entries, oldest first. */
public class LogCollector {

    /** Hands the last {@code limit} entries (all with a negative limit) to onResult; onDone when there are none. */
    public void collect(LogCallback callback, int limit) {
        List<MessageEnvelope> entries = new ArrayList<>();
        // The file name is shared with AlertSender, which appends the lines this method reads.
        File file = new File(RenvaTroApplication.getInstance().getFilesDir(), AlertSender.EVENT_LOG);
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            Gson gson = new Gson();
            // A line that Gson can't parse throws a runtime exception that ends the loop, so the
            // entries before that line are kept and the rest are dropped.
            for (String line; (line = reader.readLine()) != null; ) {
                entries.add(gson.fromJson(line, MessageEnvelope.class));
            }
        } catch (IOException | RuntimeException e) {
            // A missing or damaged log gives what could be read.
        }
        // With 10 entries and limit 3, subList(7, 10) keeps the newest three, still oldest first.
        // The copy detaches them from the full list. A limit of 0 leaves nothing, so onDone is
        // called.
        if (limit >= 0 && entries.size() > limit) {
            entries = new ArrayList<>(entries.subList(entries.size() - limit, entries.size()));
        }
        if (entries.isEmpty()) callback.onDone();
        else callback.onResult(entries);
    }
}
