/*
 * Keeps one GATT connection per button address and drives each one through a fixed set-up after it
 * connects. The steps chain through the shared gattCallback: a connected state starts service
 * discovery, and discovery writes the verification bytes. The reported verification write then
 * turns detection on, the reported detection write subscribes to key presses, and the reported
 * descriptor write tells the listener the button is connected. Each step starts only from the
 * previous step's callback, so one GATT operation is pending at a time. The singleton, the link
 * map and the single listener are shared by all buttons.
 */
package ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The GATT links to V.ALRT buttons, one per address. After connecting it does the V.ALRT set-up: writes the app
 * verification code (within 30 s of the connection), turns key detection on and subscribes to the key-press
 * characteristic. A key press is acknowledged to the button and handed to the listener (ValrtService).
 */
@SuppressLint("MissingPermission")
public class BluetoothLeHelper {

    /** What happens on the links. */
    public interface Listener {
        void onConnected(String address);

        void onDisconnected(String address);

        void onKeyPressed(String address);
    }

    private static final String TAG = "BluetoothLeHelper";
    private static final UUID SERVICE = UUID.fromString("fffffff0-00f7-4000-b000-000000000000");
    private static final UUID DETECTION_CONFIG = UUID.fromString("fffffff2-00f7-4000-b000-000000000000");
    private static final UUID ACKNOWLEDGE = UUID.fromString("fffffff3-00f7-4000-b000-000000000000");
    private static final UUID KEY_PRESS = UUID.fromString("fffffff4-00f7-4000-b000-000000000000");
    private static final UUID VERIFICATION = UUID.fromString("fffffff5-00f7-4000-b000-000000000000");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte[] VERIFICATION_CODE = {(byte) 0x80, (byte) 0xBE, (byte) 0xF5, (byte) 0xAC, (byte) 0xFF};

    private static BluetoothLeHelper instance;

    /**
     * Application context, so the singleton keeps no activity alive; it is also the context that
     * connectGatt is given.
     */
    private final Context context;
    /**
     * Keyed by the address string as passed to connect. Only connect adds entries and only
     * disconnect removes them, so a dropped link stays here and connect reuses it.
     */
    private final Map<String, BluetoothGatt> links = new HashMap<>();
    private BluetoothAdapter adapter;
    private Listener listener;

    private BluetoothLeHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls create one instance; the context of the first call is
     * the one kept.
     */
    public static synchronized BluetoothLeHelper getInstance(Context context) {
        if (instance == null) instance = new BluetoothLeHelper(context);
        return instance;
    }

    /** Takes the Bluetooth adapter; false when the device has none. */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null;
    }

    public boolean isEnabled() {
        // Initialises lazily: the first call without an adapter fetches it, and a device without
        // Bluetooth stays false.
        return (adapter != null || initialize()) && adapter.isEnabled();
    }

    /**
     * One listener serves all buttons; a new one replaces the old, and null silences every
     * callback below.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Connects (or reconnects) the button with this address; false when that can't be started. */
    public synchronized boolean connect(String address) {
        // checkBluetoothAddress accepts only the upper-case colon-separated form, so a lower-case
        // address is refused before any map lookup.
        if (!isEnabled() || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) return false;
        BluetoothGatt link = links.get(address);
        // An existing link is reconnected through the same BluetoothGatt instead of a second one
        // being opened for the address.
        if (link != null) return link.connect();
        link = adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
        if (link == null) return false;
        links.put(address, link);
        return true;
    }

    /** Ends the link to the button with this address. */
    public synchronized void disconnect(String address) {
        // Removing the link first means a later connect for this address opens a fresh link; close
        // releases the GATT client, so the object is not reused.
        BluetoothGatt link = links.remove(address);
        if (link != null) {
            link.disconnect();
            link.close();
        }
    }

    /**
     * Returns null when the button lacks the service or the characteristic, and callers treat that
     * as nothing to do.
     */
    private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, UUID uuid) {
        BluetoothGattService service = gatt.getService(SERVICE);
        return service != null ? service.getCharacteristic(uuid) : null;
    }

    private static void write(BluetoothGatt gatt, UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = characteristic(gatt, uuid);
        if (c == null) {
            Log.w(TAG, "No V.ALRT characteristic " + uuid + " on " + gatt.getDevice().getAddress());
            return;
        }
        c.setValue(value);
        gatt.writeCharacteristic(c);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            // Services are discovered on every connect, reconnects included, so the whole set-up
            // runs again each time.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && listener != null) {
                listener.onDisconnected(address);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Runs regardless of status; if the service is missing, write skips and the chain
            // stops here.
            write(gatt, VERIFICATION, VERIFICATION_CODE);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID written = characteristic.getUuid();
            if (VERIFICATION.equals(written)) {
                // The write status is not read, so detection is turned on whatever the outcome of
                // the verification write.
                write(gatt, DETECTION_CONFIG, new byte[]{0x01});
            } else if (DETECTION_CONFIG.equals(written)) {
                BluetoothGattCharacteristic keyPress = characteristic(gatt, KEY_PRESS);
                if (keyPress == null) return;
                // This enables local delivery of changes; under the GATT standard, the remote side
                // sends notifications only once the 0x2902 client configuration descriptor holds
                // the notify value written below.
                gatt.setCharacteristicNotification(keyPress, true);
                BluetoothGattDescriptor config = keyPress.getDescriptor(CLIENT_CONFIG);
                if (config != null) {
                    config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(config);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only the key-press descriptor is written in this class, so a successful descriptor
            // write marks the set-up complete; a failed one leaves the listener without
            // onConnected.
            if (status == BluetoothGatt.GATT_SUCCESS && listener != null) {
                listener.onConnected(gatt.getDevice().getAddress());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (!KEY_PRESS.equals(characteristic.getUuid())) return;
            write(gatt, ACKNOWLEDGE, new byte[]{0x01});
            if (listener != null) listener.onKeyPressed(gatt.getDevice().getAddress());
        }
    };
}
