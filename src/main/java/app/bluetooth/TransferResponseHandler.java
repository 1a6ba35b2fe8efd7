/*
 * Handles the outcome of a firmware download for one connection and, on success, queues the whole
 * image for sending. Result 0 claims the connection's session with a RetryAfterDone, publishes an
 * update-initiated event, sets state 4 and enables notifications. It then enqueues a size field,
 * 14-byte chunks and a closing marker field. Result 1 records the read time and defers to
 * checkAndRequest, and any other result retries in 30 minutes.
 */
package app.bluetooth;

import android.bluetooth.BluetoothGattDescriptor;

final class TransferResponseHandler extends FirmwareDownloader.FirmwareCallback {
    final StaleCheckTask staleCheckTask;
    final Integer version;

    TransferResponseHandler(StaleCheckTask staleCheckTask, Integer version) {
        this.staleCheckTask = staleCheckTask;
        this.version = version;
    }

    @Override
    public final void onResult(int result, byte[] newFirmware) {
        // If the connection dropped during the download, nothing is rescheduled and the cycle
        // ends.
        if (!this.staleCheckTask.readStatusTask.scanFlow.connection.connected) {
            return;
        }
        if (result == 0) {
            ButtonManager.ScanFlow scanFlow = this.staleCheckTask.readStatusTask.scanFlow;
            ButtonManager manager = scanFlow.manager;
            ButtonConnection connection = scanFlow.connection;
            RetryAfterDone retryAfterDone = new RetryAfterDone(this);
            synchronized (connection) {
                // The lock plus the sessionCallback check keep a second transfer from starting on
                // a busy connection. A busy or disconnected connection, or an image shorter than
                // 148 bytes, only reschedules through RetryAfterDone, 20 minutes later.
                if (connection.sessionCallback != null || !connection.connected || newFirmware.length < 148) {
                    retryAfterDone.onDone();
                    return;
                } else {
                    connection.sessionCallback = retryAfterDone;
                    // The length published and stored as expectedLength is read by
                    // ByteUtils.readInt from the start of the image, not taken from the array
                    // length.
                    int newLength = ByteUtils.readInt(newFirmware, 0);

                    manager.publish(new SoftwareUpdateInitiatedEvent(
                            ButtonManager.getClientInfo(),
                            ButtonManager.newEventId(),
                            new SoftwareUpdateInitiatedData(connection.getDeviceId(), connection.getFirmwareVersion(), newLength)
                    ));

                    connection.expectedLength = newLength;
                    connection.setState(4);
                    connection.gatt.enableNotifications(connection.handle, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                    ShortValueField bootCounter = new ShortValueField();
                    // This first queued field carries the full image size in bytes.
                    bootCounter.value = newFirmware.length;
                    ButtonManager.enqueueField(connection, bootCounter);

                    int offset = 0;
                    int progress = 0;
                    ProgressNotifier progressNotifier;

                    // send the image in chunks of 14 bytes
                    while (offset < newFirmware.length) {
                        // Worked example for a 148-byte image: offsets 0 to 140 give 11 chunks,
                        // the last of 8 bytes. The first chunk reports 14*99/148 = 9, and the last
                        // reports 154*99/148 = 103, capped to 99.
                        int packetSize = Math.min(newFirmware.length - offset, 14);
                        byte[] data = new byte[packetSize];
                        System.arraycopy(newFirmware, offset, data, 0, packetSize);
                        ByteArrayField byteArrayField = new ByteArrayField();
                        byteArrayField.data = data;
                        int nextOffset = offset + 14;

                        // Uses the end offset, which passes the image length on a short final
                        // chunk, hence the cap at 99.
                        int newProgress = nextOffset * 99 / newFirmware.length;
                        if (newProgress > 99) {
                            newProgress = 99;
                        }

                        // every 50th chunk is sent with the flag cleared
                        boolean withResponse = offset / 14 % 50 != 0;

                        // A notifier is attached only when the percentage changes, so chunks
                        // repeating a value carry null.
                        progressNotifier = newProgress == progress ? null : new ProgressNotifier(manager, retryAfterDone, newProgress);

                        ButtonManager.enqueueChunk(connection, byteArrayField, withResponse, progressNotifier);

                        offset = nextOffset;
                        progress = newProgress;
                    }

                    // The marker field is queued only after every chunk.
                    ButtonManager.enqueueField(connection, new StartMarkerField());
                    return;
                }
            }
        } else if (result == 1) {
            // Recording the read time lets runs within the next 6 hours skip downloading.
            this.staleCheckTask.readStatusTask.scanFlow.connection.lastRead = System.currentTimeMillis();
            this.staleCheckTask.checkAndRequest();
        } else {
            // Any result other than 0 or 1 retries the whole check in 30 minutes.
            this.staleCheckTask.postRetry(30);
        }
    }
}
