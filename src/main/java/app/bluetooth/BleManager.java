/*
 * Manages Bluetooth LE scanning and GATT connections on Android by keeping one BleDevice per
 * address in a shared map and driving each device's connect, disconnect and a serial queue of
 * reads and writes. Foreground scans parse raw advertisement records in leScanCallback, keep only
 * devices advertising every requested service UUID and report them to a ScanListener. Unbonded
 * devices not yet seen are first looked for by a low-power background scan filtered by address,
 * and a GATT connection starts once one appears. Adapter state broadcasts close every gatt object,
 * and once the adapter is back on, the scan restarts and devices that still want a connection
 * reconnect. A GattCallback subclass must be attached to a device before wantConnect does
 * anything.
 */
package app.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

class BleManager {
	static final ByteUtils.Logger log = ByteUtils.Logger.forClass(BleManager.class);

	// 0 = idle, 1 = adapter turning on, 2 = adapter on and reconnecting devices, 3 = adapter off
	protected volatile int state = 0;

	protected Context context;
	protected BluetoothManager bluetoothManager;
	protected BluetoothAdapter adapter;
	BleLogger logger;
	/**
	 * Main-thread handler that runs delayed resets, the post-disconnect reconnect and background
	 * scan follow-ups; BleLogger also posts its delayed work through it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private static final boolean isSamsung = Build.MODEL.startsWith("SM-");

	/**
	 * Keyed by BluetoothDevice.getAddress() and guarded by locking the map itself; nothing here
	 * removes entries, so a device keeps its state across scans and lookups.
	 */
	protected final HashMap<String, BleDevice> devices = new HashMap<>();
	StateListener stateListener;
	/**
	 * True while a caller wants a scan, even if the adapter is off; scanActive below is true only
	 * while the adapter scan is actually running. Both are changed under the leScanCallback lock.
	 */
	boolean scanning;
	private boolean scanActive;
	/**
	 * When set, the next STATE_OFF broadcast turns the adapter back on, and connect() refuses to
	 * start until then.
	 */
	protected boolean enablePending;
	private ScanListener scanListener;
	/**
	 * Written by startScan and read once per advertisement, so a filter change applies to the next
	 * callback without locking.
	 */
	private volatile UUID[] serviceUuids;

	/**
	 * Keys of address plus hex scan record, so each distinct advertisement is logged once per scan
	 * session; beginLeScan replaces the set.
	 */
	private HashSet<String> seenScans = new HashSet<>();

	/**
	 * Both receivers are registered on the given context and nothing here unregisters them, so the
	 * manager is meant to live as long as that context.
	 */
	public BleManager(Context appContext) {
		bluetoothManager = (BluetoothManager)appContext.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = bluetoothManager.getAdapter();
		context = appContext;
		logger = new BleLogger(appContext, new BleLogger.PostHandler() {
			@Override
			public void postDelayed(Runnable runnable, long delayMillis) {
				handler.postDelayed(runnable, delayMillis);
			}
		});

		appContext.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		appContext.registerReceiver(disconnectReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
	}

	/**
	 * Returns the same BleDevice for an address every time, so connection intent and queues
	 * survive between scan results and getDevice calls.
	 */
	private BleDevice getOrCreateDevice(BluetoothDevice btDev) {
		synchronized (devices) {
			BleDevice dev = devices.get(btDev.getAddress());
			if (dev == null)
			{
				dev = new BleDevice();
				dev.manager = this;
				dev.device = btDev;
				devices.put(btDev.getAddress(), dev);
			}
			return dev;
		}
	}

	/**
	 * This object is also the lock for scanning, scanActive and scanListener.
	 */
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		// Walks the advertisement as AD structures: a length byte, a type byte, then length-1 data
		// bytes. Example: bytes 03 03 0F 18 give len 3, type 0x03, end offset+4, and one 16-bit
		// UUID 0x180F expanded to 0000180f-0000-1000-8000-00805f9b34fb. Names and data lists are
		// returned through the array and list arguments.
		private static List<UUID> parseScanRecord(byte[] scanRecord, String[] scanName,
												  ArrayList<Pair<UUID, byte[]>> serviceDataList, ArrayList<Pair<Short, byte[]>> manufacturerDataList) {
			List<UUID> advertisedUUIDs = new ArrayList<>();
			String uuid128fmt = "%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x";

			int offset = 0;
			// Stops once fewer than three bytes remain; zero length bytes, such as trailing
			// padding, are stepped over one at a time.
			while (offset < (scanRecord.length-2)) {
				int len = scanRecord[offset] & 0x7F;
				if (len == 0) {
					offset++;
					continue;
				}
				int end = offset + 1 + len;
				// A structure whose length runs past the record ends parsing, keeping what was
				// found so far.
				if (end > scanRecord.length) break;
				int pos = offset + 2;
				switch (scanRecord[offset + 1] & 0xFF) {
					case 0x02: case 0x03: //16bit UUID list
						// 16-bit UUIDs are little-endian, low byte first, and are placed into the
						// Bluetooth base UUID.
						for (int i = pos; i + 1 < end; i += 2)
						{
							advertisedUUIDs.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb",
									(scanRecord[i] & 0xFF) | ((scanRecord[i+1] & 0xFF) << 8))));
						}
						break;
					case 0x06: case 0x07: //128bit UUID list
						// 128-bit UUIDs are sent little-endian, so the sixteen bytes are formatted
						// in reverse order.
						for (int i = pos; i + 15 < end; i += 16)
						{
							advertisedUUIDs.add(UUID.fromString(String.format(uuid128fmt,
									scanRecord[i+15],scanRecord[i+14],scanRecord[i+13],scanRecord[i+12],scanRecord[i+11],scanRecord[i+10],scanRecord[i+9],scanRecord[i+8],scanRecord[i+7],
									scanRecord[i+6],scanRecord[i+5],scanRecord[i+4],scanRecord[i+3],scanRecord[i+2],scanRecord[i+1],scanRecord[i])));
						}
						break;

					case 0x21: //service data, 128-bit (uuid + data)
					{
						// Data length after the 16-byte UUID; a structure too short to hold the
						// UUID is skipped.
						int manLen = end - pos - 16;
						if (manLen >= 0) {
							byte[] dataBytes = new byte[manLen];
							UUID serviceUuid = UUID.fromString(String.format(uuid128fmt,
									scanRecord[pos + 15],scanRecord[pos + 14],scanRecord[pos + 13],scanRecord[pos + 12],scanRecord[pos + 11],
									scanRecord[pos + 10],scanRecord[pos + 9],scanRecord[pos + 8],scanRecord[pos + 7],scanRecord[pos + 6],
									scanRecord[pos + 5],scanRecord[pos + 4],scanRecord[pos + 3],scanRecord[pos + 2],scanRecord[pos + 1],scanRecord[pos]));
							System.arraycopy(scanRecord, pos + 16, dataBytes, 0, manLen);
							serviceDataList.add(Pair.create(serviceUuid, dataBytes));
						}
						break;
					}

					case 0x09: //Name
					{
						// Each byte is cast to a char on its own, so only single-byte characters
						// come out intact; a later name structure overwrites an earlier one.
						char[] charBuf = new char[end - pos];
						for (int i = pos; i < end; i++)
							charBuf[i - pos] = (char)scanRecord[i];
						scanName[0] = new String(charBuf);
						break;
					}
					case 0xFF: //Manufacturer
					{
						// The first two data bytes are the little-endian company identifier, and
						// the rest is copied as the payload.
						int manLen = end - pos - 2;
						if (manLen >= 0) {
							short manCode = (short)((scanRecord[pos] & 0xFF) | ((scanRecord[pos + 1] & 0xFF) << 8));
							byte[] dataBytes = new byte[manLen];
							System.arraycopy(scanRecord, pos + 2, dataBytes, 0, manLen);
							manufacturerDataList.add(Pair.create(manCode, dataBytes));
						}
						break;
					}
				}
				offset = end;
			}
			return advertisedUUIDs;
		}

		@Override
		public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Callbacks that arrive after stopScan are dropped.
			if (!scanning) return;
			if (seenScans.add(device.getAddress()+ByteUtils.toHex(scanRecord)))
				logger.logBytes(device.getAddress(), "sr", scanRecord);

			String deviceName = null;
			UUID[] uuids = serviceUuids;
			ArrayList<Pair<UUID, byte[]>> serviceDataList = new ArrayList<>();
			ArrayList<Pair<Short, byte[]>> manufacturerDataList = new ArrayList<>();
			// Parsing only happens when a filter array is set; otherwise the name stays null and
			// both data lists stay empty.
			if (uuids != null)
			{
				String[] scanName = new String[1];
				List<UUID> foundUuids  = parseScanRecord(scanRecord, scanName, serviceDataList, manufacturerDataList);
				deviceName = scanName[0];
				// Counts filter UUIDs found among the advertised ones, so every filter entry must
				// be present. With filter {A, B} and advertised {A}, count is 1 < 2 and the device
				// is dropped; an empty filter passes every device.
				int count = 0;
				for (UUID serviceUuid : uuids)
				{
					for (UUID foundUuid : foundUuids)
					{
						if (serviceUuid.equals(foundUuid))
						{
							++count;
							break;
						}
					}
				}
				if (count < uuids.length)
				{
					return;
				}
			}

			// Marking the address as seen lets connect() go straight to GATT instead of waiting
			// for a background scan.
			synchronized (foundAddresses) {
				foundAddresses.add(device.getAddress());
			}
			BleDevice dev = getOrCreateDevice(device);
			// The listener runs on the scan callback thread.
			scanListener.onDeviceFound(dev, rssi, deviceName, serviceDataList, manufacturerDataList);
		}
	};

	/**
	 * Addresses seen by a scan or connected to; cleared whenever the adapter changes state.
	 */
	private final HashSet<String> foundAddresses = new HashSet<>();
	/**
	 * Unbonded addresses waiting for the background scan to find them before a GATT connection is
	 * made.
	 */
	private final HashSet<String> bgScanAddresses = new HashSet<>();
	private ScanCallback bgScanCallback;

	/**
	 * On every adapter transition except STATE_ON, gatt objects are closed and device states
	 * forced to disconnected, because the stack drops them anyway. The shared state field then
	 * tells wantConnect whether to defer.
	 */
	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				final int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				logger.log(null, "bt change", adapterState + " " + adapter.isEnabled());
				switch (adapterState) {
					// state 3 marks the adapter as off; enablePending then turns it back on here,
					// completing an off-and-on cycle.
					case BluetoothAdapter.STATE_OFF:
						synchronized (foundAddresses) {
							foundAddresses.clear();
						}
						synchronized (bgScanAddresses) {
							bgScanAddresses.clear();
						}
						synchronized (devices) {
							for (BleDevice dev : devices.values()) {
								synchronized (dev) {
									dev.connState = BluetoothGatt.STATE_DISCONNECTED;
									if (dev.gatt != null) {
										dev.gatt.close();
										dev.gatt = null;
									}
								}
							}
							state = 3;
						}
						if (enablePending) {
							enablePending = false;
							adapter.enable();
						}
						break;
					case BluetoothAdapter.STATE_TURNING_ON:
						synchronized (foundAddresses) {
							foundAddresses.clear();
						}
						synchronized (bgScanAddresses) {
							bgScanAddresses.clear();
						}
						synchronized (devices) {
							for (BleDevice dev : devices.values()) {
								synchronized (dev) {
									dev.connState = BluetoothGatt.STATE_DISCONNECTED;
									if (dev.gatt != null) {
										dev.gatt.close();
										dev.gatt = null;
									}
								}
							}
						}
						state = 1;
						break;
					// The reconnect pass runs on its own thread after a 1000 ms pause rather than
					// in the broadcast, and rechecks that the adapter stayed on.
					case BluetoothAdapter.STATE_ON:
						state = 1;
						new Thread(new Runnable() {
							@Override
							public final void run() {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (!adapter.isEnabled()) {
									state = 0;
									return;
								}
								state = 2;
								// A scan the caller still wants, stopped at TURNING_OFF, is
								// restarted here.
								synchronized (leScanCallback) {
									if (scanning && !scanActive)
										beginLeScan();
								}
								synchronized (devices) {
									for (BleDevice dev : devices.values())
									{
										synchronized (dev) {
											// Only devices that still want a connection, are not
											// inside a delayed reset and are disconnected are
											// reconnected; a leftover gatt is closed first so
											// connect() builds a new one.
											if (!dev.pendingDisconnect && dev.wantConnected && dev.connState == BluetoothGatt.STATE_DISCONNECTED)
											{
												if (dev.gatt != null) {
													dev.gatt.close();
													dev.gatt = null;
												}
												dev.connect();
											}
										}
									}
									// Back to idle once every device has been given its reconnect
									// attempt.
									state = 0;
								}
							}
						}).start();
						break;
					// The adapter scan is stopped but scanning stays true, so the STATE_ON pass
					// restarts it.
					case BluetoothAdapter.STATE_TURNING_OFF:
						synchronized (leScanCallback) {
							if (scanActive) {
								adapter.stopLeScan(leScanCallback);
								scanActive = false;
							}
						}
						synchronized (foundAddresses) {
							foundAddresses.clear();
						}
						synchronized (bgScanAddresses) {
							bgScanAddresses.clear();
						}
						synchronized (devices) {
							for (BleDevice dev : devices.values()) {
								synchronized (dev) {
									// Only devices that were connected and still had a gatt get
									// onDisconnected(0); clearing reconnectPending keeps that
									// report from being suppressed.
									boolean wasConnected = dev.connState == BluetoothGatt.STATE_CONNECTED;
									dev.connState = BluetoothGatt.STATE_DISCONNECTED;
									if (dev.gatt != null) {
										dev.gatt.close();
										dev.gatt = null;
										if (wasConnected)
										{
											dev.reconnectPending = false;
											dev.callback.onDisconnected(0);
										}
									}
								}
							}
							state = 3;
						}
						break;
				}
				// The listener is told after the internal state is updated.
				if (stateListener != null) stateListener.onStateChanged(adapterState);
			}
		}
	};

	/**
	 * An ACL disconnect may arrive without a matching GATT callback, so 300 ms later the device
	 * either finishes its pending delayed reset at once or, if still wanted and disconnected,
	 * reconnects.
	 */
	private BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			BleDevice dev = null;
			BleManager ble = BleManager.this;
			// The extra's toString is used as the map key, so the lookup matches only when it
			// equals getAddress.
			String address = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE).toString();

			ble.logger.log(address, "disconnected from broadcast", null);

			synchronized (ble.devices) {
				dev = ble.devices.get(address);
				if (dev != null) {
					final BleDevice bleDevice = dev;
					ble.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Running the reset task directly shortcuts its 2000 ms or longer
							// wait.
							Runnable timeoutTask = bleDevice.timeoutTask;
							if (timeoutTask != null)
							{
								timeoutTask.run();
								return;
							}
							synchronized (bleDevice) {
								if (bleDevice.wantConnected && bleDevice.connState == BluetoothGatt.STATE_DISCONNECTED)
									bleDevice.connect();
							}
						}
					}, 300);
				}
			}
		}
	};

	/**
	 * Called with the leScanCallback lock held. On failure it retries every 300 ms on a new thread
	 * while the listener allows it and the scan is still wanted; otherwise the scan is abandoned.
	 */
	private void beginLeScan()
	{
		seenScans = new HashSet<>();
		if (adapter.startLeScan(leScanCallback))
		{
			logger.log(null, "scan started", null);
			scanActive = true;
		}
		else
		{
			logger.log(null, "scan start failed", null);
			if (scanListener.canRetryScan())
			{
				new Thread(new Runnable() {
					@Override
					public void run()
					{
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						synchronized (leScanCallback) {
							if (scanning && !scanActive && adapter.isEnabled()) {
								logger.log(null, "retry scan", null);
								beginLeScan();
							}
						}
					}
				}).start();
			}
			else
			{
				scanActive = false;
				scanning = false; // terminate scan, it's not going to happen
			}
		}
	}

	/**
	 * Stops any running background scan and, if addresses are still pending, starts a new one with
	 * one address filter per pending device, since filters cannot be changed on a running scan.
	 * Called with the bgScanAddresses lock held.
	 */
	@TargetApi(Build.VERSION_CODES.N_MR1)
	private void restartBgScan()
	{
		synchronized (bgScanAddresses) {
			if (bgScanCallback != null) {
				logger.log(null, "stop bg scan", null);
				adapter.getBluetoothLeScanner().stopScan(bgScanCallback);
				bgScanCallback = null;
			}
			if (!bgScanAddresses.isEmpty()) {
				bgScanCallback = new ScanCallback() {
					@Override
					public void onScanResult(int callbackType, final ScanResult scanResult) {
						final BluetoothDevice btDev = scanResult.getDevice();
						if (btDev == null)
							logger.log(null, "bg scan result - no addr", null);
						else {
							logger.log(btDev.getAddress(), "bg scan result ", null);
							boolean getNewlyKnown;
							synchronized (foundAddresses) {
								getNewlyKnown = !foundAddresses.contains(btDev.getAddress());
								if (getNewlyKnown) {
									logger.log(btDev.getAddress(), "bg scan - setting known", null);
									setKnownDevice(btDev.getAddress(), true);
								}
							}
							if (getNewlyKnown) {
								handler.post(new Runnable()
								{
									@Override
									public void run() {
										synchronized (devices) {
											BleDevice dev = devices.get(btDev.getAddress());
											if (dev == null)
												logger.log(btDev.getAddress(), "dev is null", null);
											else
												logger.log(btDev.getAddress(), "dev state: "+dev.connState+" wc: "+dev.wantConnected+" dev-pd: "+dev.pendingDisconnect, null);
											// The device must still be in the CONNECTING state
											// that connect() set while waiting for the scan; now
											// that its address is known, connect() goes on to open
											// GATT.
											if (dev != null && dev.connState == BluetoothGatt.STATE_CONNECTING && dev.wantConnected && !dev.pendingDisconnect)
											{
												dev.connect();
											}
										}
									}
								});
							}
						}
					}

					@Override
					public void onBatchScanResults(List<ScanResult> results) {
						logger.log(null, "Batch scan result "+results.size(), null);
						for (ScanResult scanResult : results)
							onScanResult(0, scanResult);
					}

					@Override
					public void onScanFailed(int errorCode) {
						logger.log(null, "bg scan failed "+errorCode, null);
					}
				};
				List<ScanFilter> sfs = new ArrayList<>();
				for (String addr : bgScanAddresses)
				{
					logger.log(addr, "bg scan", null);
					sfs.add(new ScanFilter.Builder().setDeviceAddress(addr).build());
				}
				// Low-power mode, so the background scan can run for a long time.
				ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
				adapter.getBluetoothLeScanner().startScan(sfs, scanSettings, bgScanCallback);
			}
		}
	}

	/**
	 * Connection fields are guarded by locking the instance; the operation queue has its own lock,
	 * which enqueueOp takes while holding the instance lock.
	 */
	final class BleDevice {
		protected BluetoothDevice device;
		protected BluetoothGatt gatt;
		/**
		 * Holds BluetoothGatt STATE_ values; CONNECTING also covers waiting in the background scan
		 * with no gatt yet.
		 */
		protected int connState;
		/**
		 * Replaced by a new list on each successful connection, so pending operations from an
		 * earlier link are dropped.
		 */
		protected LinkedList<GattOperation> opQueue;
		protected boolean opInFlight;
		/**
		 * Set to 20000 on connect; armDelayedReset waits twice this plus 100 ms, so 40100 ms after
		 * a connection, or 100 ms if it was never set.
		 */
		int timeoutMs;
		boolean wantConnected;
		/**
		 * True while a delayed reset is armed; wantConnect and the reconnect paths wait for it to
		 * clear.
		 */
		protected boolean pendingDisconnect;
		/**
		 * Set when a connection completes during a pending disconnect, so the disconnect that
		 * follows is not reported to the callback.
		 */
		protected boolean reconnectPending;
		protected boolean removingBond;
		protected BleManager manager;
		protected GattCallback callback;
		protected Runnable timeoutTask;
		/**
		 * Last operation handed to the stack; the write callback reads its tag and may requeue it.
		 */
		protected GattOperation currentOp;

		/**
		 * Element 0 reports whether a gatt object was obtained and element 1 whether the connect
		 * call itself reported success. Both paths connect with autoConnect true, so the stack
		 * keeps trying until the device appears.
		 */
		private BluetoothGatt connectGatt(BluetoothGattCallback connCallback, boolean[] knownTransientFailure) {
			BluetoothGatt gatt;
			if (Build.VERSION.SDK_INT >= 24) {
				knownTransientFailure[0] = true;
				knownTransientFailure[1] = true;
				gatt = device.connectGatt(context, true, connCallback, BluetoothDevice.TRANSPORT_LE);
				if (gatt==null) knownTransientFailure[0] = false;
				return gatt;
			}
			// Older releases: build the BluetoothGatt through hidden APIs so that autoConnect can be set

			try {
				Method mBgm = adapter.getClass().getDeclaredMethod("getBluetoothManager");
				mBgm.setAccessible(true);
				Object bgm = mBgm.invoke(adapter);
				Method mBgatt = bgm.getClass().getDeclaredMethod("getBluetoothGatt");
				mBgatt.setAccessible(true);
				Object iGatt = mBgatt.invoke(bgm);
				if (iGatt == null)
				{
					knownTransientFailure[0] = false;
					return null;
				}

				// Takes the first declared constructor and chooses the arguments by its parameter
				// count and whether the third parameter is an int.
				Constructor<?> btGattProto = BluetoothGatt.class.getDeclaredConstructors()[0];
				btGattProto.setAccessible(true);
				Class<?> paramTypes[] = btGattProto.getParameterTypes();
				if (paramTypes.length == 4)
				{
					if (paramTypes[2].equals(int.class))
						gatt = (BluetoothGatt) btGattProto.newInstance(iGatt, device, BluetoothDevice.TRANSPORT_LE, 1);
					else
						gatt = (BluetoothGatt) btGattProto.newInstance(context, iGatt, device, BluetoothDevice.TRANSPORT_LE);
				}
				else if (paramTypes.length == 3)
				{
					if (paramTypes[2].equals(int.class))
						gatt = (BluetoothGatt) btGattProto.newInstance(iGatt, device, BluetoothDevice.TRANSPORT_LE);
					else
						gatt = (BluetoothGatt) btGattProto.newInstance(context, iGatt, device);
				}
				else
				{
					gatt = null;
				}

				if (gatt != null) {
					Field mAutoConnect = gatt.getClass().getDeclaredField("mAutoConnect");
					mAutoConnect.setAccessible(true);
					mAutoConnect.setBoolean(gatt, true);

					Method mConnect = gatt.getClass().getDeclaredMethod("connect", Boolean.class, BluetoothGattCallback.class);
					mConnect.setAccessible(true);

					// A gatt whose connect call returned false is closed but still returned;
					// connect() sees element 1 false and discards it.
					boolean connectResult = (Boolean) mConnect.invoke(gatt, true, connCallback);

					knownTransientFailure[0] = true;
					knownTransientFailure[1] = connectResult;
					if (!connectResult)
						gatt.close();
					return gatt;
				}
	        } catch (NoSuchMethodException|IllegalAccessException|IllegalArgumentException|InvocationTargetException|InstantiationException|NoSuchFieldException e) {
				e.printStackTrace();
	        }

			// Reached when reflection throws or the constructor shape matches neither case.
			knownTransientFailure[0] = true;
			knownTransientFailure[1] = true;

			// Fall back to the public API
			gatt = device.connectGatt(context, true, connCallback, BluetoothDevice.TRANSPORT_LE);
			if (gatt==null) knownTransientFailure[0] = false;
			return gatt;
	    }

		/**
		 * Arms a task that clears pendingDisconnect, demotes a state still at CONNECTING to
		 * DISCONNECTED and reconnects if the device is still wanted. It waits 2000 ms from
		 * CONNECTING, otherwise timeoutMs * 2 + 100, and replaces any earlier task.
		 */
		private void armDelayedReset() {
			pendingDisconnect = true;
			handler.removeCallbacks(timeoutTask);
			final BleDevice self = this;
			timeoutTask = new Runnable() {
				@Override
				public void run() {
					// The task may be run directly by the disconnect receiver, so it cancels its
					// own scheduled post.
					handler.removeCallbacks(this);
					timeoutTask = null;
					logger.log(self.getAddress(), "dd task state: " + self.connState + ", wantConnected: " + wantConnected, null);
					synchronized (self)
					{
						if (self.connState == BluetoothGatt.STATE_CONNECTING)
							self.connState = BluetoothGatt.STATE_DISCONNECTED;
						pendingDisconnect = false;
						if (wantConnected && self.connState == BluetoothGatt.STATE_DISCONNECTED)
							connect();
					}
				}
			};
			if (connState == BluetoothGatt.STATE_CONNECTING) {
				handler.postDelayed(timeoutTask, 2000);
			}
			else {
				handler.postDelayed(timeoutTask, timeoutMs * 2 + 100);
			}
		}

		/**
		 * Operations are silently dropped when the device is not connected or the target is null;
		 * otherwise queued and started if nothing is in flight.
		 */
		private synchronized void enqueueOp(Object target, byte[] value, boolean noResp, Object cbTag) {
			if (connState != BluetoothGatt.STATE_CONNECTED) {
				return;
			}
			if (target == null) return;

			synchronized (opQueue) {
				GattOperation op = new GattOperation();
				op.target = target;
				op.value = value;
				op.noResponse = noResp;
				op.callbackTag = cbTag;
				opQueue.add(op);
				runNextOp();
			}
		}

		/**
		 * Caller holds the opQueue lock. Only one operation runs at a time; opInFlight is cleared
		 * by the completion callbacks in GattCallback, which then call this again.
		 */
		private void runNextOp() {
			if (opInFlight) return;
			GattOperation op = opQueue.pollFirst();
			if (op == null) return;
			currentOp = op;

			opInFlight = true;
			boolean isCharacteristic = op.target instanceof BluetoothGattCharacteristic;
			// Log code: c or d for characteristic or descriptor, then w+ for acknowledged write,
			// w- for write without response, or r for read, followed by the value in hex.
			logger.log(getAddress(), "op", (isCharacteristic ? "c" : "d") + (op.value != null ? "w" + (op.noResponse ? "-" : "+") : "r") + (op.value != null ? ByteUtils.toHex(op.value) : ""));
			if (isCharacteristic) {
				BluetoothGattCharacteristic ch = (BluetoothGattCharacteristic) op.target;
				if (op.value != null) {
					ch.setValue(op.value);
					ch.setWriteType(op.noResponse ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
					gatt.writeCharacteristic(ch);
				} else
					gatt.readCharacteristic(ch);
			} else {
				// A descriptor target is always written, using whatever value the operation
				// carries.
				BluetoothGattDescriptor d = (BluetoothGattDescriptor) op.target;
				d.setValue(op.value);
				gatt.writeDescriptor(d);
			}
		}

		public final String getAddress() {
			return device.getAddress();
		}

		public final void readCharacteristic(final BluetoothGattCharacteristic characteristic) {
			this.enqueueOp(characteristic, null, false, null);
		}

		/**
		 * Write a characteristic to the remote device that hosts the gatt
		 * @param characteristic the characteristic to be written
		 * @param value the value to write
		 * @param noResponse whether or not to write without response confirmation from the remote device
		 */
		public final void writeCharacteristic(final BluetoothGattCharacteristic characteristic, byte[] value, boolean noResponse, Object cbTag) {
			this.enqueueOp(characteristic, value, noResponse, cbTag);
		}

		public final void writeDescriptor(BluetoothGattDescriptor d, byte[] value)
		{
			this.enqueueOp(d, value, false, null);
		}

		/**
		 * A NullPointerException from the platform is logged and reported as a null name.
		 */
		public final String getName() {
			try {
				return device.getName();
			} catch (NullPointerException e) {
				log.error(e.toString());
				return null;
			}
		}

		/**
		 * Returns false only when the adapter is off or being re-enabled, or when reconnecting an
		 * existing gatt fails; other failures return true and are reported through onConnectFailed
		 * with a distinct negative code.
		 */
		final boolean connect() {
			if (enablePending || !adapter.isEnabled()) return false;

			if (Build.VERSION.SDK_INT >= 24 && device.getBondState() == BluetoothDevice.BOND_NONE) {
				boolean wasSeen;
				synchronized (foundAddresses) {
					wasSeen = foundAddresses.contains(device.getAddress());
				}
				// Such a device is marked CONNECTING with no gatt, and the background scan
				// callback calls connect() again once it is found.
				if (!wasSeen) {
					// Unbonded devices that were not seen yet are looked for with a background scan first
					synchronized (bgScanAddresses) {
						bgScanAddresses.add(device.getAddress());
						restartBgScan();
						connState = BluetoothGatt.STATE_CONNECTING;
						return true;
					}
				}
			}

			if (gatt == null) {
				boolean[] knownTransientFailure = new boolean[2];
				if ((gatt = connectGatt(callback, knownTransientFailure)) == null) {
					logger.log(getAddress(), "connectGatt returned null", null);
					wantConnected = false;
					callback.onConnectFailed(-5);
					return true;
				} else if (!knownTransientFailure[1]) {
					logger.log(getAddress(), "connectGatt returned false", null);
					gatt = null;
					wantConnected = false;
					callback.onConnectFailed(-4);
					return true;
				} else {
					logger.log(getAddress(), "connectGatt succeeded", null);
				}
			}
			else {
				logger.log(getAddress(), "connect by reuse", null);
				if (!gatt.connect()) {
					logger.log(getAddress(), "connect by reuse failed", null);
				    wantConnected = false;
					callback.onConnectFailed(-3);
					return false;
				}
			}
			connState = BluetoothGatt.STATE_CONNECTING;
			return true;
		}


		/**
		 * Needs an attached callback. While the adapter is turning on or is off, only the intent
		 * is recorded and the STATE_ON pass connects later; a repeat call while already wanted
		 * does nothing.
		 */
		public final void wantConnect() {
			synchronized (this) {
				if (callback == null)
					return;

				if (state == 1 || state == 3 || !adapter.isEnabled()) {
					wantConnected = true;
					return;
				}

				logger.log(getAddress(), "wantConnected: " + wantConnected + ", state: " + connState + " pendingDisconnect: " + pendingDisconnect, null);

				if (!wantConnected) {
					wantConnected = true;
					if (connState == BluetoothGatt.STATE_DISCONNECTED && !pendingDisconnect)
						this.connect();
				}
			}
		}

		/**
		 * Clears the intent first, so delayed resets and reconnect paths stop reconnecting.
		 * Returns early when a reset is already armed; otherwise disconnects the gatt and arms a
		 * reset that completes the cleanup if no disconnect callback arrives.
		 */
		public final void disconnect() {
			synchronized (this) {
				wantConnected = false;

				if (setKnownDevice(device.getAddress(), false)) {
					// The device was only waiting in the background scan, no gatt connection exists
					if (connState == BluetoothGatt.STATE_CONNECTING && gatt == null)
						connState = BluetoothGatt.STATE_DISCONNECTED;
				}
				logger.log(getAddress(), "pendingDisconnect: " + pendingDisconnect + ", state: " + connState, null);
				if (pendingDisconnect) {
					return;
				}
				if ((connState == BluetoothGatt.STATE_CONNECTED || connState == BluetoothGatt.STATE_CONNECTING) && gatt != null) {
					logger.log(getAddress(), "gatt.disconnect", null);
					gatt.disconnect();
					armDelayedReset();
				}
			}
		}

		/**
		 * Since connState is set to DISCONNECTED first, the armed reset waits timeoutMs * 2 + 100
		 * ms before clearing pendingDisconnect.
		 */
		public final void close() {
			synchronized (this) {
				wantConnected = false;
				if (gatt != null) {
					logger.log(getAddress(), "gatt.close", null);
					gatt.close();
					gatt = null;
					connState = BluetoothGatt.STATE_DISCONNECTED;
					armDelayedReset();
				}
			}
		}

		/**
		 * Calls the platform's removeBond through reflection; removingBond makes the next link
		 * loss clear wantConnected instead of reconnecting.
		 */
		public final void removeBond()
		{
			try {
				logger.log(getAddress(), "removeBond", null);
				removingBond = true;
				Method m = device.getClass().getMethod("removeBond");
				m.invoke(device);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		final BleManager getOuter() { return BleManager.this; }
		public final int getState() { return connState; }
		public final BluetoothGatt getGatt() { return gatt; }

		/**
		 * A callback can be bound to only one device; one that already has a device is refused and
		 * the current binding kept.
		 */
		public final synchronized boolean attachCallback(GattCallback callback) {
			if (callback.device != null) return false;
			else {
				this.callback = callback;
				callback.device = this;
				return true;
			}
		}
	}

	/**
	 * target is a characteristic or descriptor; a null value means a read.
	 */
	static final class GattOperation {
		Object target;
		byte[] value;
		boolean noResponse;
		Object callbackTag;
	}

	static abstract class StateListener {
		public abstract void onStateChanged(int state);
	}

	/**
	 * Returns whether the address was waiting in the background scan; if so it is removed and the
	 * scan restarted or stopped. With known true, the address is also recorded as seen.
	 */
	private boolean setKnownDevice(String addr, boolean known)
	{
		boolean getKnown;
		if (known)
		{
			synchronized (foundAddresses) {
				foundAddresses.add(addr);
			}
		}
		synchronized (bgScanAddresses) {
			getKnown = bgScanAddresses.contains(addr);
			if (getKnown)
			{
				bgScanAddresses.remove(addr);
				restartBgScan();
			}
		}
		return getKnown;
	}

	/**
	 * A repeat call while scanning only replaces the filter; the listener from the first call
	 * stays in place.
	 */
	public final void startScan(ScanListener listener, UUID[] filterServiceUuids) {
		synchronized (leScanCallback)
		{
			serviceUuids = filterServiceUuids.clone();
			if (!scanning) {
				scanListener = listener;
				scanning = true;
				if (adapter.isEnabled())
					beginLeScan();
			}
		}
	}

	/**
	 * scanning is cleared even when the adapter is off, so the STATE_ON pass will not restart the
	 * scan.
	 */
	public final void stopScan() {
		synchronized (leScanCallback) {
			if (scanning && adapter.isEnabled()) {
				logger.log(null, "stop scan", null);
				adapter.stopLeScan(leScanCallback);
				scanActive = false;
			}
			scanning = false;
		}
	}

	/**
	 * Uppercased because getRemoteDevice takes only uppercase addresses and the map is keyed by
	 * getAddress.
	 */
	public final BleDevice getDevice(String macAddress) {
		macAddress = macAddress.toUpperCase();
		BluetoothDevice btDev = adapter.getRemoteDevice(macAddress);
		return getOrCreateDevice(btDev);
	}

	static abstract class ScanListener {
		public abstract void onDeviceFound(BleDevice device, int signalStrength, String deviceName, ArrayList<Pair<UUID, byte[]>> serviceDataList, ArrayList<Pair<Short, byte[]>> manufacturerDataList);
		public abstract boolean canRetryScan();
	}

	/**
	 * The result methods below throw unless a subclass overrides them, so a subclass must override
	 * every one that can be reached.
	 */
	static class GattCallback extends BluetoothGattCallback {
		BleDevice device;

		// The following are overridden by subclasses
		public void onReadResult(BluetoothGattCharacteristic characteristic, int status) {
			throw new NullPointerException();
		}

		public void onWriteResult(BluetoothGattCharacteristic characteristic, int status, Object cbTag) {
			throw new NullPointerException();
		}

		public void onConnected() {
			throw new NullPointerException();
		}

		public void onConnectFailed(int errorCode) {
			throw new NullPointerException();
		}

		public void onDisconnected(int errorCode) {
			throw new NullPointerException();
		}

		@Override
		public final void onDescriptorWrite(BluetoothGatt gatt,
										   BluetoothGattDescriptor descriptor, int status) {
			device.manager.logger.log(device.getAddress(), "dwcmpl", String.valueOf(status));
			// The queue moves on only after a successful or congested descriptor write.
			if (status == BluetoothGatt.GATT_SUCCESS || status == BluetoothGatt.GATT_CONNECTION_CONGESTED) {
				synchronized (device.opQueue) {
					device.opInFlight = false;
					device.runNextOp();
				}
			}
		}

		@Override
		public final void onCharacteristicRead(BluetoothGatt gatt,
										   BluetoothGattCharacteristic characteristic, int status) {
			device.manager.logger.logBytes(device.getAddress(), "rcmpl", characteristic.getValue());
			// The next read or write is started before the result is delivered, and the result is
			// delivered only while a connection is still wanted.
			synchronized (device.opQueue) {
				device.opInFlight = false;
				device.runNextOp();
			}
			if (device.wantConnected)
				onReadResult(characteristic, status);
		}

		@Override
		public final void onCharacteristicWrite(BluetoothGatt gatt,
										   BluetoothGattCharacteristic characteristic, int status) {
			device.manager.logger.log(device.getAddress(), "wcmpl", characteristic.getUuid().toString().substring(0, 8)+" "+status);
			// Captured before runNextOp replaces currentOp, so onWriteResult gets the tag of the
			// write that finished.
			GattOperation op = device.currentOp;
			if (status == BluetoothGatt.GATT_SUCCESS || status == 129) { // on status 129 the op is queued again
				synchronized (device.opQueue) {
					if (status == 129)
						device.opQueue.addFirst(device.currentOp);
					device.opInFlight = false;
					device.runNextOp();
				}
			}
			else
			{
				byte[] value = characteristic.getValue();
				toHex(value, value.length);
			}
			onWriteResult(characteristic, status, op.callbackTag);
		}

		private static void toHex(byte[] bytes, int len) {
			char[] hexArray = "0123456789abcdef".toCharArray();
			for (int j = 0; j < len; j++) {
				int v = bytes[j] & 0xFF;
				char high = hexArray[v >> 4];
				char low = hexArray[v & 0x0F];
			}
		}


		@Override
		public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			device.manager.logger.log(gatt.getDevice().getAddress(), "csc", status + " " + newState + " " + device.connState);
			boolean callOnConnect = false;
			boolean callOnConnectFailed = false;
			boolean callOnDisconnect = false;
			synchronized (device) {
				BluetoothGatt reportedGatt = device.gatt;
				// Callbacks from a gatt that was closed or replaced are ignored.
				if (reportedGatt != gatt) {
					device.manager.logger.log(gatt.getDevice().getAddress(), "Wrong gatt object: expected " + device.gatt + " but got " + gatt, null);
					return;
				}
				// A good connection marks the address known, which also ends any background scan
				// for it. If a disconnect is pending, the link is kept quiet and its later drop is
				// not reported.
				if (newState == BluetoothGatt.STATE_CONNECTED) {
					device.removingBond = false;
					if (status == 0) {
						device.connState = BluetoothGatt.STATE_CONNECTED;

						device.manager.setKnownDevice(device.getAddress(), true);

						if (!device.pendingDisconnect) {
							device.opQueue = new LinkedList<GattOperation>();
							device.opInFlight = false;
							device.timeoutMs = 20000;
							callOnConnect = true;
						} else {
							device.reconnectPending = true;
						}
					} else {
						device.connState = BluetoothGatt.STATE_DISCONNECTED;
						device.wantConnected = false;
						callOnConnectFailed = true;
					}
				}
				if (newState == BluetoothGatt.STATE_DISCONNECTED) {
					// Losing an established link: with autoConnect the stack keeps trying, so a
					// still-wanted device goes to CONNECTING; otherwise it becomes DISCONNECTED.
					// Either way onDisconnected is reported unless reconnectPending was set.
					if (device.connState == BluetoothGatt.STATE_CONNECTED) {
						if (device.reconnectPending) {
							device.connState = BluetoothGatt.STATE_DISCONNECTED;
							device.reconnectPending = false;
						} else {
							if (device.wantConnected && !device.removingBond) {
								device.connState = BluetoothGatt.STATE_CONNECTING;
							} else {
								if (device.removingBond) {
									device.removingBond = false;
									device.wantConnected = false;
								}
								device.connState = BluetoothGatt.STATE_DISCONNECTED;
							}
							callOnDisconnect = true;
						}
					} else if (device.manager.adapter.isEnabled()) {
						device.manager.logger.log(device.getAddress(), "disconnected and adapter enabled, so close", null);
						device.close();
						callOnConnectFailed = true;
					}
				}
			}
			// Subclass callbacks run after the device lock is released.
			if (callOnConnect) onConnected();
			if (callOnConnectFailed) onConnectFailed(status);
			if (callOnDisconnect) onDisconnected(status);
		}
	}
}
