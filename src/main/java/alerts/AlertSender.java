/*
 * Every send form ends in the seven-argument one, which turns the entry into a JSON line with
 * Gson, writes it to Logcat and appends it to the log file; the shorter forms fill the missing
 * parts with empty strings.
 */
package alerts;

import android.util.Log;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import message.MessageEnvelope;

/**
 * The app's event log. Each entry is one MessageEnvelope (name, day yyyyMMdd, hour HHmmss, action,
 * code, ack, json) appended as a JSON line to the file EVENT_LOG in the app's files folder; the
 * log is what the user sends with "send log". Forms with fewer parts take the current day and
 * hour. The file starts over once it passes MAX_SIZE bytes.
 */
public class AlertSender {
    public static final String EVENT_LOG = "event_log.json";
    private static final long MAX_SIZE = 1024 * 1024;

    public void send(String name) {
        send(name, "", "");
    }

    public void send(String name, String code) {
        send(name, code, "");
    }

    public void send(String name, String code, String ack) {
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        // One timestamp is split, so day and hour come from the same instant: its first eight
        // characters are yyyyMMdd and the last six HHmmss.
        send(name, stamp.substring(0, 8), stamp.substring(8, 14), "", code, ack, "");
    }

    public void send(String name, String day, String hour, String action, String code, String ack) {
        send(name, day, hour, action, code, ack, "");
    }

    public void send(String name, String day, String hour, String action, String code, String ack, String json) {
        String line = new Gson().toJson(new MessageEnvelope(name, day, hour, action, code, ack, json));
        Log.d("AlertSender", line);
        File file = new File(RenvaTroApplication.getInstance().getFilesDir(), EVENT_LOG);
        // Locked on the class, so lines from different threads or instances in this process don't
        // interleave.
        synchronized (AlertSender.class) {
            // Appends while the file is under 1,048,576 bytes; once it reaches that, the writer
            // truncates and the new line starts the file.
            try (FileWriter writer = new FileWriter(file, file.length() < MAX_SIZE)) {
                writer.write(line + "\n");
            } catch (IOException e) {
                Log.e("AlertSender", "event log not written", e);
            }
        }
    }
}
