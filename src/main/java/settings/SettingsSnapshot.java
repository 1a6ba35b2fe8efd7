/*
 * Records the app settings and related global values at construction, and later tells callers
 * whether any of them has changed since. The constructor reads each value from
 * RenvaTroApplication.appSettings and from static getters on AlarmAvailability, TimeoutConfig,
 * ShakeConfig and the application object. hasChanged re-reads the same sources and compares each
 * against its stored copy. A few getters expose stored values, so a caller can act on a snapshot
 * and later ask whether it is stale.
 */
package settings;

import com.renvatro.android.smartpanicsNG.application.AppSettings;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import account.AccountResponse;
import account.AlertCounts;

import app.settings.ShakeConfig;

import timeout.TimeoutConfig;

import alarm.AlarmAvailability;

public class SettingsSnapshot {
    /**
     * Kept but not used by hasChanged, which re-reads the static appSettings, so if that static
     * object is replaced the comparison runs against the new object's values.
     */
    private final AppSettings appSettings;
    private final int apiKey;
    private final int statusCode;
    /**
     * Holds the application object's getAwccUserToken() string, which is separate from the int
     * awccUserToken read from appSettings; hasChanged compares both.
     */
    private final String userName;
    private final int timeout;
    private final int speedLimit;
    private final int panicCount;
    private final int cameraCount;
    private final int awccUserToken;
    private final int secondaryImage;
    private final int alarmRunning;
    private final int awccUserId;
    private final int cancelReceiver;
    private final int powerButtonService;
    private final int lastEventTime;
    private final int serverConfig;
    private final String readerConfig;
    private final int cachedImages;
    private final int geocercaCount;
    private final String homeConfig;
    private final int logoCache;
    private final int syncData;
    private final String configuration;
    private final int contacts;
    private final int backgroundCache;
    private final String resetData;
    private final int delayedEvents;
    private final int appData;
    private final String serverAddress;
    private final int localTracking;
    private final int serverPort;
    private final String heartbeatConfig;
    private final int alarmMode;
    private final String settingsJson;
    private final int retryCount;
    private final int destinationAddresses;
    private int pollInterval;
    /**
     * Not compared by value; hasChanged delegates to this object's own hasChanged().
     */
    private final AlertCounts session;
    private final AccountResponse deviceInfo;
    private final String deviceId;

    /**
     * Must run after RenvaTroApplication.appSettings is set, since a null appSettings throws
     * NullPointerException at the first getter. Each String read here must be non-null, because
     * hasChanged calls equals on the stored string.
     */
    public SettingsSnapshot() {
        AppSettings appSettingsDatabaseDataSource = RenvaTroApplication.appSettings;
        this.appSettings = appSettingsDatabaseDataSource;
        this.apiKey = AlarmAvailability.getApiKey();
        this.statusCode = AlarmAvailability.getStatusCode();
        this.userName = RenvaTroApplication.application.getAwccUserToken();
        this.timeout = TimeoutConfig.getTimeout();
        this.speedLimit = appSettingsDatabaseDataSource.getSpeedLimit();
        this.panicCount = appSettingsDatabaseDataSource.getPanicCount();
        this.cameraCount = appSettingsDatabaseDataSource.getCameraCount();
        this.awccUserToken = appSettingsDatabaseDataSource.getAwccUserToken();
        this.secondaryImage = appSettingsDatabaseDataSource.getSecondaryImage();
        // The result is kept in an int field and compared with != like the other numeric settings.
        this.alarmRunning = appSettingsDatabaseDataSource.isAlarmRunning();
        this.awccUserId = appSettingsDatabaseDataSource.getAwccUserId();
        this.cancelReceiver = appSettingsDatabaseDataSource.getCancelReceiver();
        this.powerButtonService = appSettingsDatabaseDataSource.getPowerButtonService();
        this.pollInterval = appSettingsDatabaseDataSource.getPollInterval();
        this.lastEventTime = appSettingsDatabaseDataSource.getLastEventTime();
        this.serverConfig = appSettingsDatabaseDataSource.getServerConfig();
        this.readerConfig = appSettingsDatabaseDataSource.getReaderConfig();
        this.cachedImages = appSettingsDatabaseDataSource.getCachedImages();
        this.geocercaCount = appSettingsDatabaseDataSource.getGeocercaCount();
        this.homeConfig = appSettingsDatabaseDataSource.getHomeConfig();
        this.logoCache = appSettingsDatabaseDataSource.getLogoCache();
        this.syncData = appSettingsDatabaseDataSource.getSyncData();
        this.configuration = appSettingsDatabaseDataSource.getConfiguration();
        this.contacts = appSettingsDatabaseDataSource.getContacts();
        this.backgroundCache = appSettingsDatabaseDataSource.getBackgroundCache();
        this.resetData = appSettingsDatabaseDataSource.getResetData();
        this.delayedEvents = appSettingsDatabaseDataSource.getDelayedEvents();
        this.appData = appSettingsDatabaseDataSource.getAppData();
        this.serverAddress = appSettingsDatabaseDataSource.getServerAddress();
        this.localTracking = appSettingsDatabaseDataSource.getLocalTracking();
        this.serverPort = appSettingsDatabaseDataSource.getServerPort();
        this.heartbeatConfig = appSettingsDatabaseDataSource.getHeartbeatConfig();
        this.alarmMode = appSettingsDatabaseDataSource.getAlarmMode();
        this.settingsJson = appSettingsDatabaseDataSource.getSettingsJson();
        this.retryCount = appSettingsDatabaseDataSource.getRetryCount();
        this.destinationAddresses = appSettingsDatabaseDataSource.getDestinationAddresses();
        this.pollInterval = appSettingsDatabaseDataSource.getPollInterval();
        this.session = appSettingsDatabaseDataSource.getSession();
        this.deviceInfo = appSettingsDatabaseDataSource.getDeviceInfo();
        // deviceId comes from ShakeConfig rather than appSettings, and it is the last value
        // checked in hasChanged.
        this.deviceId = ShakeConfig.getDeviceId();
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public int getServerPort() {
        return serverPort;
    }

    public int getAlarmMode() {
        return alarmMode;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getCameraCount() {
        return cameraCount;
    }

    /**
     * Returns true if any captured value differs from its current source, and false only when
     * every one matches.
     */
    public boolean hasChanged() {
        // Read afresh on each call, so the comparison is against whatever object the static field
        // holds now.
        AppSettings current = RenvaTroApplication.appSettings;
        // stops comparing at the first difference found
        boolean ret = apiKey != AlarmAvailability.getApiKey();
        // The stored string is the receiver of equals, so a null current value counts as a change,
        // while a null stored value would throw NullPointerException.
        ret = ret || !userName.equals(RenvaTroApplication.application.getAwccUserToken());
        ret = ret || statusCode != AlarmAvailability.getStatusCode();
        ret = ret || timeout != TimeoutConfig.getTimeout();
        ret = ret || speedLimit != current.getSpeedLimit();
        ret = ret || panicCount != current.getPanicCount();
        ret = ret || cameraCount != current.getCameraCount();
        ret = ret || awccUserToken != current.getAwccUserToken();
        ret = ret || secondaryImage != current.getSecondaryImage();
        ret = ret || awccUserId != current.getAwccUserId();
        ret = ret || alarmRunning != current.isAlarmRunning();
        ret = ret || cancelReceiver != current.getCancelReceiver();
        ret = ret || powerButtonService != current.getPowerButtonService();
        ret = ret || lastEventTime != current.getLastEventTime();
        ret = ret || serverConfig != current.getServerConfig();
        ret = ret || !readerConfig.equals(current.getReaderConfig());
        ret = ret || cachedImages != current.getCachedImages();
        ret = ret || geocercaCount != current.getGeocercaCount();
        ret = ret || !homeConfig.equals(current.getHomeConfig());
        ret = ret || logoCache != current.getLogoCache();
        ret = ret || syncData != current.getSyncData();
        ret = ret || !configuration.equals(current.getConfiguration());
        ret = ret || contacts != current.getContacts();
        ret = ret || backgroundCache != current.getBackgroundCache();
        ret = ret || !resetData.equals(current.getResetData());
        ret = ret || delayedEvents != current.getDelayedEvents();
        ret = ret || appData != current.getAppData();
        ret = ret || !serverAddress.equals(current.getServerAddress());
        ret = ret || retryCount != current.getRetryCount();
        ret = ret || destinationAddresses != current.getDestinationAddresses();
        ret = ret || pollInterval != current.getPollInterval();
        ret = ret || localTracking != current.getLocalTracking();
        ret = ret || serverPort != current.getServerPort();
        ret = ret || !heartbeatConfig.equals(current.getHeartbeatConfig());
        ret = ret || alarmMode != current.getAlarmMode();
        ret = ret || !settingsJson.equals(current.getSettingsJson());
        // Delegates to the nested objects: with every scalar field equal, a session that reports a
        // change still makes the result true.
        ret = ret || session.hasChanged();
        ret = ret || deviceInfo.hasChanged();
        // Evaluated only when every earlier check found no difference, so
        // ShakeConfig.getDeviceId() is called only in that case.
        ret = ret || !deviceId.equals(ShakeConfig.getDeviceId());
        return ret;
    }
}
