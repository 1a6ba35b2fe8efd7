/*
 * Reuses the settings info layout under the logs title, asks LogCollector for the entries and
 * fills the text once onResult delivers them; onDone does nothing.
 */
package com.renvatro.android.smartpanicsNG.features.log;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renvatro.android.smartpanicsNG.R;

import java.util.List;

import callbacks.LogCallback;
import logs.LogCollector;
import message.MessageEnvelope;

/**
 * The app's event log (what AlertSender recorded), newest first, one entry per line: date, time,
 * name, code and acknowledgement.
 */
public class LogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings_info);
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.info_title)).setText(R.string.settings_logs);
        TextView text = findViewById(R.id.info_text);
        new LogCollector().collect(new LogCallback() {
            @Override
            public void onResult(Object result) {
                StringBuilder lines = new StringBuilder();
                // The result must be a List of MessageEnvelope; any other type fails on these
                // casts.
                List<?> entries = (List<?>) result;
                // Walking from the last index to the first reverses the collector's order, so
                // entries A, B, C are listed as C, B, A.
                for (int i = entries.size() - 1; i >= 0; i--) {
                    MessageEnvelope entry = (MessageEnvelope) entries.get(i);
                    lines.append(entry.getDay()).append(' ').append(entry.getHour()).append(' ')
                            .append(entry.getName()).append(' ').append(entry.getCode()).append(' ')
                            .append(entry.getAck()).append('\n');
                }
                // An empty list leaves the text empty; every line, the last one included, ends
                // with a newline.
                text.setText(lines);
            }

            @Override
            public void onDone() {
            }
        }, -1);
    }
}
