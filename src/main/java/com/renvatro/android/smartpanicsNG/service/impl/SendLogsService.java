/*
 * Copies the app's event log from internal file storage into a dated text file in the cache
 * directory, then queues that copy for upload through the shared PacketSender. Only the copy can
 * fail the work. Registering and sending happen after both streams are closed, and the work
 * reports success once the send is queued, without waiting for the server's answer.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import alerts.AlertSender;
import packets.PacketSender;
import transport.ImageUploadRequest;
import transport.UploadRequest;

/**
 * One-off work (enqueued by the SENDLOG push): uploads the app's event log to the server, as
 * "SP-Logs-Android-<phone>_<ddMMyyyy>.txt" in the server's logs folder.
 */
public class SendLogsService extends Worker {

    public SendLogsService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        File log = new File(context.getFilesDir(), AlertSender.EVENT_LOG);
        // A null phone is replaced by an empty string because string concatenation would otherwise
        // put the text "null" into the file name.
        String phone = RenvaTroApplication.mAppServerData.getPhone() == null ? "" : RenvaTroApplication.mAppServerData.getPhone();
        // The pattern gives day, month and four-digit year with no separators, and Locale.US keeps
        // the digits ASCII. A second run on the same day reuses the name, and FileOutputStream
        // truncates the earlier copy.
        File file = new File(context.getCacheDir(),
                "SP-Logs-Android-" + phone + "_" + new SimpleDateFormat("ddMMyyyy", Locale.US).format(new Date()) + ".txt");
        // A missing log throws FileNotFoundException, an IOException, so the work fails before any
        // upload is registered.
        try (InputStream in = new FileInputStream(log); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) out.write(buffer, 0, n);
        } catch (IOException e) {
            return Result.failure();
        }
        // register must come first, because it returns the queue id that the send below needs. The
        // login token travels with the request.
        long id = PacketSender.getInstance().register(new UploadRequest("/rest/upload/new?search=renvatroMiscFile&path=logs",
                RenvaTroApplication.mAppConfigData.getLoginToken()));
        // The cached copy is sent by its path as text/plain, with a null first argument.
        PacketSender.getInstance().send(new ImageUploadRequest(null, file.getPath(), "text/plain"), id);
        return Result.success();
    }
}
