/*
 * Holds the account's configuration as plain fields: alarm codes, the reader address, home button
 * names, colours and visibility, tracking values, tab web addresses and many feature flags kept as
 * ints. setLoginResponse only stores a login response. updateFromLoginResponse then copies its
 * values into the fields, while getLicenseHash reads the stored response directly. Fields the copy
 * doesn't touch, such as loginToken, pushToken, alertCounts and homeMenuUrl, keep whatever their
 * own setters last wrote. Some visibility values start at 1 and most other flags at 0, and a login
 * with settings overwrites both kinds. Nothing is synchronized or copied on the way out, so
 * callers share the same objects.
 */
package com.renvatro.android.smartpanicsNG.application;

import java.util.ArrayList;

import com.renvatro.android.smartpanicsNG.domain.TabOption;

import login.LoginResponse;
import model.AccountResponse;
import model.AlertButton;
import model.AlertCounts;

/**
 * In-memory configuration of the connected account: the alarm receiver (reader) address, the alarm
 * codes, the home buttons and the feature flags. RenvaTroApplication loads it from SQLite and
 * AppPrefs at start, and setLoginResponse refreshes it from each login before persisting it.
 */
public class AppConfigData {
    /**
     * Null before any login; updateFromLoginResponse copies it from the settings block together
     * with the port.
     */
    private String readerIp;
    /**
     * Kept as text; the "0" default stands until a login with a settings block supplies a port.
     */
    private String readerPort = "0";
    private String email;
    private String messagePhone;
    private String callPhone;
    /**
     * The SOS, fire and assistance codes come from the response itself, while their cancel codes
     * and the rest come from the settings block, so the two halves can update separately.
     */
    private String sosAlarmCode;
    private String sosCancelAlarmCode;
    private String assistanceAlarmCode;
    private String assistanceCancelAlarmCode;
    private String fireAlarmCode;
    private String fireCancelAlarmCode;
    private String testAlarmCode;
    /**
     * Button names start as empty text, but btnFire and btnAssistance can become null through
     * updateFromLoginResponse, which copies them without nonNull.
     */
    private String btnFire = "";
    private String btnAssistance = "";
    private String sosDelayedTimerStartCode;
    private String sosDelayedTimerCancelCode;
    private String sosDelayedRestorationCode;
    private String sosDelayedCode;
    private String sosDelayedNowCode;
    private String sosDelayedMinCode;
    /**
     * Starts as "0" and is replaced only when a login response carries a user.
     */
    private String accountId = "0";
    /**
     * Null until a login with settings supplies it.
     */
    private String grupoId;
    private String readerStatus = "0";
    /**
     * Empty until a login's settings block provides it.
     */
    private String serverUrl = "";
    /**
     * loginToken changes only through its setter, so a login refresh leaves it alone.
     */
    private String loginToken;
    /**
     * awccUserToken, eventAccount, eventPartition, accountName and accountPhone have getters but
     * no setters, so only updateFromLoginResponse writes them.
     */
    private String awccUserToken;
    private String eventAccount;
    private String eventPartition;
    /**
     * Like loginToken, pushToken is set only through its setter and survives every login refresh.
     */
    private String pushToken;
    private String accountName;
    private String accountPhone;
    /**
     * Auto-send flags kept as text; getEnvioAudioAuto and getEnvioVideoAuto parse them and treat
     * anything non-numeric as 0.
     */
    private String envioAudioAuto = "0";
    private String envioVideoAuto = "0";
    /**
     * Written only by updateFromLoginResponse; 0 until then.
     */
    private long awccUserId;
    /**
     * Null until set or copied from a login; a login whose settings hold no alerts sets it back to
     * null.
     */
    private ArrayList<AlertButton> alerts;
    /**
     * Kept whole for getLicenseHash and updateFromLoginResponse; replacing it changes no other
     * field until updateFromLoginResponse runs.
     */
    private LoginResponse loginResponse;
    private String btnSos = "";
    private String btnOnMyWay = "";
    private String btnIAmHere = "";
    private String btnAlert = "";
    private String iAmHereAlarmCode;
    private String locationAlertCode;
    private int locationAlertEnabled;
    private String widgetText = "";
    /**
     * These values start at 1, unlike the int flags further down, which start at 0; a login with
     * settings overwrites all of them.
     */
    private int languageEnabled = 1;
    private int suggestClientEnabled = 1;
    private int groupsVisibility = 1;
    private int alarmVisibility = 1;
    private int remoteVisibility = 1;
    private int sensorVisibility = 1;
    private int mapVisibility = 1;
    private int environmentVisibility = 1;
    /**
     * False until a login's settings say otherwise; there is no setter.
     */
    private boolean restricted;
    /**
     * Final: updateFromLoginResponse rewrites its fields in place, so a reference taken from
     * getTabUrls also sees later logins.
     */
    private final TabUrls tabUrls = new TabUrls();
    /**
     * Starts as an empty AlertCounts, so getAlertCounts returns non-null unless null is passed to
     * the setter.
     */
    private AlertCounts alertCounts = new AlertCounts();
    /**
     * Null until setHomeMenuUrl is called; no login refresh sets it.
     */
    private AccountResponse homeMenuUrl;
    /**
     * Colours are plain ints copied from the settings block, and 0 before any login.
     */
    private int sosColor;
    private int fireColor;
    private int assistanceColor;
    private int onMyWayColor;
    private int iAmHereColor;
    /**
     * Each of the five home button visibilities starts at 1.
     */
    private int sosButtonVisible = 1;
    private int emergencyButtonVisible = 1;
    private int fireButtonVisible = 1;
    private int onMyWayButtonVisible = 1;
    private int iAmHereButtonVisible = 1;
    /**
     * Feature and tracking values default to 0 and change only through setters or a login's
     * settings block.
     */
    private int dispatchEnabled;
    private int notificationsEnabled;
    private int widgetEnabled;
    private int btButtonType;
    private int btButtonEnabled;
    private int shakeSensitivity;
    private int shakeEnabled;
    private int alertsEnabled;
    /**
     * Tracking values are copied as the server sends them; this class checks no range or unit.
     */
    private int trackingInterval;
    private int trackingMode;
    private int trackingDistance;
    private int trackingAccuracy;
    private int batteryMonitoring;
    private int trackingNotification;
    private int emailEnabled;
    private int callEnabled;
    private int smsEnabled;
    private int accountStatusEnabled;
    private int geofencesEnabled;
    private int historyEnabled;
    private int audioEnabled;
    private int supportEnabled;
    private int contactsMenuEnabled;
    private int scannerEnabled;
    private int videoEnabled;
    private int photoEnabled;
    private int chatEnabled;
    private int newsEnabled;
    private int mapEnabled;
    private int reportInterval;
    private int profileVersion;

    public String getReaderIp() {
        return readerIp;
    }

    /**
     * A value set here lasts only until the next updateFromLoginResponse with settings, which
     * overwrites it.
     */
    public void setReaderIp(String readerIp) {
        this.readerIp = readerIp;
    }

    public String getReaderPort() {
        return readerPort;
    }

    public void setReaderPort(String readerPort) {
        this.readerPort = readerPort;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMessagePhone() {
        return messagePhone;
    }

    public void setMessagePhone(String messagePhone) {
        this.messagePhone = messagePhone;
    }

    public String getCallPhone() {
        return callPhone;
    }

    public void setCallPhone(String callPhone) {
        this.callPhone = callPhone;
    }

    public String getSosAlarmCode() {
        return sosAlarmCode;
    }

    /**
     * Overwritten by every updateFromLoginResponse, even one without settings, because the SOS
     * code is copied before the settings check.
     */
    public void setSosAlarmCode(String sosAlarmCode) {
        this.sosAlarmCode = sosAlarmCode;
    }

    public String getSosCancelAlarmCode() {
        return sosCancelAlarmCode;
    }

    public void setSosCancelAlarmCode(String sosCancelAlarmCode) {
        this.sosCancelAlarmCode = sosCancelAlarmCode;
    }

    public String getAssistanceAlarmCode() {
        return assistanceAlarmCode;
    }

    public void setAssistanceAlarmCode(String assistanceAlarmCode) {
        this.assistanceAlarmCode = assistanceAlarmCode;
    }

    public String getAssistanceCancelAlarmCode() {
        return assistanceCancelAlarmCode;
    }

    public void setAssistanceCancelAlarmCode(String assistanceCancelAlarmCode) {
        this.assistanceCancelAlarmCode = assistanceCancelAlarmCode;
    }

    public String getFireAlarmCode() {
        return fireAlarmCode;
    }

    public void setFireAlarmCode(String fireAlarmCode) {
        this.fireAlarmCode = fireAlarmCode;
    }

    public String getFireCancelAlarmCode() {
        return fireCancelAlarmCode;
    }

    public void setFireCancelAlarmCode(String fireCancelAlarmCode) {
        this.fireCancelAlarmCode = fireCancelAlarmCode;
    }

    public String getTestAlarmCode() {
        return testAlarmCode;
    }

    public void setTestAlarmCode(String testAlarmCode) {
        this.testAlarmCode = testAlarmCode;
    }

    public String getBtnFire() {
        return btnFire;
    }

    public void setBtnFire(String btnFire) {
        this.btnFire = btnFire;
    }

    public String getBtnAssistance() {
        return btnAssistance;
    }

    public void setBtnAssistance(String btnAssistance) {
        this.btnAssistance = btnAssistance;
    }

    public String getSosDelayedTimerStartCode() {
        return sosDelayedTimerStartCode;
    }

    public void setSosDelayedTimerStartCode(String sosDelayedTimerStartCode) {
        this.sosDelayedTimerStartCode = sosDelayedTimerStartCode;
    }

    public String getSosDelayedTimerCancelCode() {
        return sosDelayedTimerCancelCode;
    }

    public void setSosDelayedTimerCancelCode(String sosDelayedTimerCancelCode) {
        this.sosDelayedTimerCancelCode = sosDelayedTimerCancelCode;
    }

    public String getSosDelayedRestorationCode() {
        return sosDelayedRestorationCode;
    }

    public void setSosDelayedRestorationCode(String sosDelayedRestorationCode) {
        this.sosDelayedRestorationCode = sosDelayedRestorationCode;
    }

    public String getSosDelayedCode() {
        return sosDelayedCode;
    }

    public void setSosDelayedCode(String sosDelayedCode) {
        this.sosDelayedCode = sosDelayedCode;
    }

    public String getSosDelayedNowCode() {
        return sosDelayedNowCode;
    }

    public void setSosDelayedNowCode(String sosDelayedNowCode) {
        this.sosDelayedNowCode = sosDelayedNowCode;
    }

    public String getSosDelayedMinCode() {
        return sosDelayedMinCode;
    }

    public void setSosDelayedMinCode(String sosDelayedMinCode) {
        this.sosDelayedMinCode = sosDelayedMinCode;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * Overwritten by the next login that carries a user.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getGrupoId() {
        return grupoId;
    }

    public void setGrupoId(String grupoId) {
        this.grupoId = grupoId;
    }

    public void setReaderStatus(String readerStatus) {
        this.readerStatus = readerStatus;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * A later login with settings overwrites this, even with null.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getAwccUserToken() {
        return awccUserToken;
    }

    public String getEventAccount() {
        return eventAccount;
    }

    public String getEventPartition() {
        return eventPartition;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountPhone() {
        return accountPhone;
    }

    public int getSosButtonVisible() {
        return sosButtonVisible;
    }

    public void setSosButtonVisible(int sosButtonVisible) {
        this.sosButtonVisible = sosButtonVisible;
    }

    public int getEmergencyButtonVisible() {
        return emergencyButtonVisible;
    }

    public void setEmergencyButtonVisible(int emergencyButtonVisible) {
        this.emergencyButtonVisible = emergencyButtonVisible;
    }

    public int getFireButtonVisible() {
        return fireButtonVisible;
    }

    public void setFireButtonVisible(int fireButtonVisible) {
        this.fireButtonVisible = fireButtonVisible;
    }

    public int getOnMyWayButtonVisible() {
        return onMyWayButtonVisible;
    }

    public void setOnMyWayButtonVisible(int onMyWayButtonVisible) {
        this.onMyWayButtonVisible = onMyWayButtonVisible;
    }

    public int getIAmHereButtonVisible() {
        return iAmHereButtonVisible;
    }

    public void setIAmHereButtonVisible(int iAmHereButtonVisible) {
        this.iAmHereButtonVisible = iAmHereButtonVisible;
    }

    public int getDispatchEnabled() {
        return dispatchEnabled;
    }

    public void setDispatchEnabled(int dispatchEnabled) {
        this.dispatchEnabled = dispatchEnabled;
    }

    public int getNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(int notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public int getWidgetEnabled() {
        return widgetEnabled;
    }

    public void setWidgetEnabled(int widgetEnabled) {
        this.widgetEnabled = widgetEnabled;
    }

    /**
     * Raw value from the settings; this class gives it no meaning or range.
     */
    public int getBtButtonType() {
        return btButtonType;
    }

    public void setBtButtonType(int btButtonType) {
        this.btButtonType = btButtonType;
    }

    public int getBtButtonEnabled() {
        return btButtonEnabled;
    }

    public void setBtButtonEnabled(int btButtonEnabled) {
        this.btButtonEnabled = btButtonEnabled;
    }

    /**
     * Raw int from the settings; no bounds are applied.
     */
    public int getShakeSensitivity() {
        return shakeSensitivity;
    }

    public void setShakeSensitivity(int shakeSensitivity) {
        this.shakeSensitivity = shakeSensitivity;
    }

    public int getShakeEnabled() {
        return shakeEnabled;
    }

    public void setShakeEnabled(int shakeEnabled) {
        this.shakeEnabled = shakeEnabled;
    }

    public int getAlertsEnabled() {
        return alertsEnabled;
    }

    public void setAlertsEnabled(int alertsEnabled) {
        this.alertsEnabled = alertsEnabled;
    }

    public int getTrackingInterval() {
        return trackingInterval;
    }

    public void setTrackingInterval(int trackingInterval) {
        this.trackingInterval = trackingInterval;
    }

    public int getTrackingMode() {
        return trackingMode;
    }

    public void setTrackingMode(int trackingMode) {
        this.trackingMode = trackingMode;
    }

    public int getTrackingDistance() {
        return trackingDistance;
    }

    public void setTrackingDistance(int trackingDistance) {
        this.trackingDistance = trackingDistance;
    }

    public int getTrackingAccuracy() {
        return trackingAccuracy;
    }

    public void setTrackingAccuracy(int trackingAccuracy) {
        this.trackingAccuracy = trackingAccuracy;
    }

    public int getBatteryMonitoring() {
        return batteryMonitoring;
    }

    public void setBatteryMonitoring(int batteryMonitoring) {
        this.batteryMonitoring = batteryMonitoring;
    }

    public int getTrackingNotification() {
        return trackingNotification;
    }

    public void setTrackingNotification(int trackingNotification) {
        this.trackingNotification = trackingNotification;
    }

    public int getEmailEnabled() {
        return emailEnabled;
    }

    public void setEmailEnabled(int emailEnabled) {
        this.emailEnabled = emailEnabled;
    }

    public int getCallEnabled() {
        return callEnabled;
    }

    public void setCallEnabled(int callEnabled) {
        this.callEnabled = callEnabled;
    }

    public int getSmsEnabled() {
        return smsEnabled;
    }

    public void setSmsEnabled(int smsEnabled) {
        this.smsEnabled = smsEnabled;
    }

    public int getAccountStatusEnabled() {
        return accountStatusEnabled;
    }

    public void setAccountStatusEnabled(int accountStatusEnabled) {
        this.accountStatusEnabled = accountStatusEnabled;
    }

    public int getGeofencesEnabled() {
        return geofencesEnabled;
    }

    public void setGeofencesEnabled(int geofencesEnabled) {
        this.geofencesEnabled = geofencesEnabled;
    }

    public int getHistoryEnabled() {
        return historyEnabled;
    }

    public void setHistoryEnabled(int historyEnabled) {
        this.historyEnabled = historyEnabled;
    }

    public int getAudioEnabled() {
        return audioEnabled;
    }

    public void setAudioEnabled(int audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    /**
     * No setter, so only a login refresh changes it from 0.
     */
    public int getSupportEnabled() {
        return supportEnabled;
    }

    public int getContactsMenuEnabled() {
        return contactsMenuEnabled;
    }

    public void setContactsMenuEnabled(int contactsMenuEnabled) {
        this.contactsMenuEnabled = contactsMenuEnabled;
    }

    public int getScannerEnabled() {
        return scannerEnabled;
    }

    public void setScannerEnabled(int scannerEnabled) {
        this.scannerEnabled = scannerEnabled;
    }

    public int getVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(int videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public int getPhotoEnabled() {
        return photoEnabled;
    }

    public void setPhotoEnabled(int photoEnabled) {
        this.photoEnabled = photoEnabled;
    }

    public int getChatEnabled() {
        return chatEnabled;
    }

    public void setChatEnabled(int chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    public int getNewsEnabled() {
        return newsEnabled;
    }

    public void setNewsEnabled(int newsEnabled) {
        this.newsEnabled = newsEnabled;
    }

    public int getMapEnabled() {
        return mapEnabled;
    }

    public void setMapEnabled(int mapEnabled) {
        this.mapEnabled = mapEnabled;
    }

    /** Minutes between heartbeats (HeartBeatService); 0 sends none after the first. */
    public int getReportInterval() {
        return reportInterval;
    }

    public void setReportInterval(int reportInterval) {
        this.reportInterval = reportInterval;
    }

    public void setProfileVersion(int profileVersion) {
        this.profileVersion = profileVersion;
    }

    public long getAwccUserId() {
        return awccUserId;
    }

    /**
     * Returns the held list itself, so a caller's changes to it show here too.
     */
    public ArrayList<AlertButton> getAlerts() {
        return alerts;
    }

    /**
     * Stores the caller's list without copying, unlike updateFromLoginResponse.
     */
    public void setAlerts(ArrayList<AlertButton> alerts) {
        this.alerts = alerts;
    }

    public String getBtnSos() {
        return btnSos;
    }

    public String getBtnOnMyWay() {
        return btnOnMyWay;
    }

    public String getBtnIAmHere() {
        return btnIAmHere;
    }

    public String getBtnAlert() {
        return btnAlert;
    }

    /**
     * Null until a login with settings, and possibly null afterwards, because it is copied without
     * nonNull.
     */
    public String getIAmHereAlarmCode() {
        return iAmHereAlarmCode;
    }

    public String getLocationAlertCode() {
        return locationAlertCode;
    }

    /**
     * No setter; 0 before any login.
     */
    public int getLocationAlertEnabled() {
        return locationAlertEnabled;
    }

    /**
     * Never null: it starts empty, and login copies go through nonNull.
     */
    public String getWidgetText() {
        return widgetText;
    }

    public int getLanguageEnabled() {
        return languageEnabled;
    }

    public int getSuggestClientEnabled() {
        return suggestClientEnabled;
    }

    public int getGroupsVisibility() {
        return groupsVisibility;
    }

    public int getAlarmVisibility() {
        return alarmVisibility;
    }

    public int getRemoteVisibility() {
        return remoteVisibility;
    }

    public int getSensorVisibility() {
        return sensorVisibility;
    }

    public int getMapVisibility() {
        return mapVisibility;
    }

    public int getEnvironmentVisibility() {
        return environmentVisibility;
    }

    /**
     * Always the same TabUrls object.
     */
    public TabUrls getTabUrls() {
        return tabUrls;
    }

    public int getSosColor() {
        return sosColor;
    }

    public int getFireColor() {
        return fireColor;
    }

    public int getAssistanceColor() {
        return assistanceColor;
    }

    public int getOnMyWayColor() {
        return onMyWayColor;
    }

    public int getIAmHereColor() {
        return iAmHereColor;
    }

    /**
     * Hash of the licence terms of the last login (its account agreement text); "" when the login
     * carries no terms. The home screen compares it with the hash the user last accepted.
     */
    public String getLicenseHash() {
        // Each link of the chain is checked, so a missing response, account or agreement gives
        // empty text instead of a NullPointerException.
        if (loginResponse == null || loginResponse.account() == null || loginResponse.account().agreement() == null) {
            return "";
        }
        // The int from hashCode is printed in decimal and can be negative, e.g. "-42". It reads
        // the stored response rather than a copied field, so setLoginResponse alone changes it.
        return String.valueOf(loginResponse.account().agreement().hashCode());
    }

    /** Image addresses and counters of the home alarm buttons, as last fetched from the server. */
    public AlertCounts getAlertCounts() {
        return alertCounts;
    }

    /**
     * Accepts null, after which getAlertCounts returns null.
     */
    public void setAlertCounts(AlertCounts alertCounts) {
        this.alertCounts = alertCounts;
    }

    /** Icons of the home menu tabs, as last fetched from the server. */
    public AccountResponse getHomeMenuUrl() {
        return homeMenuUrl;
    }

    public void setHomeMenuUrl(AccountResponse homeMenuUrl) {
        this.homeMenuUrl = homeMenuUrl;
    }

    public boolean isRestricted() {
        return restricted;
    }

    /** The home tabs that are shown (a tab whose visibility is 0 is dropped), in their order. */
    public ArrayList<TabOption> filterTabs(ArrayList<TabOption> tabs) {
        // Builds a new list, so the argument is left unchanged, and an empty argument gives an
        // empty result.
        ArrayList<TabOption> shown = new ArrayList<>();
        for (TabOption tab : tabs) {
            // Only each tab's own isVisible decides; none of the visibility fields here is
            // consulted.
            if (tab.isVisible()) {
                shown.add(tab);
            }
        }
        return shown;
    }

    /** Stored as text ("0"/"1") like the reader row; read as a number. */
    public void setEnvioAudioAuto(String envioAudioAuto) {
        this.envioAudioAuto = envioAudioAuto;
    }

    /**
     * Parses on every call; the "0" default gives 0 before any login.
     */
    public int getEnvioAudioAuto() {
        // Example: "1" gives 1, " 1 " gives 1 after trimming, and "yes" or null gives 0.
        return parseFlag(envioAudioAuto);
    }

    public void setEnvioVideoAuto(String envioVideoAuto) {
        this.envioVideoAuto = envioVideoAuto;
    }

    /**
     * Same parsing as the audio flag, applied to the separate video text.
     */
    public int getEnvioVideoAuto() {
        return parseFlag(envioVideoAuto);
    }

    /**
     * Never throws on bad text: a NumberFormatException becomes 0, the same result as null.
     */
    private static int parseFlag(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        // Only stores the response; updateFromLoginResponse must run afterwards to copy its values
        // into the fields.
        this.loginResponse = loginResponse;
    }

    /**
     * Copies the account configuration of the stored login response into these fields. The
     * alarm codes, the fire and assistance button names and the user come from the response
     * itself; the reader, the other codes, the home buttons, tracking and the feature flags come
     * from its settings block. Does nothing before setLoginResponse.
     */
    public void updateFromLoginResponse() {
        LoginResponse response = loginResponse;
        if (response == null) {
            return;
        }
        // These response-level values are copied before the settings check, so they change even
        // when the settings block is missing.
        sosAlarmCode = response.getSosAlarmCode();
        fireAlarmCode = response.getFireAlarmCode();
        assistanceAlarmCode = response.getAssistanceAlarmCode();
        // The button names are copied as they come, so a null from the response replaces the empty
        // default with null.
        btnFire = response.getFireName();
        btnAssistance = response.getAssistanceName();
        btnSos = response.getSosName();
        // Without a user, the account id, name and phone keep their old values, e.g. accountId
        // stays "0" on a first login that has no user.
        if (response.getUser() != null) {
            accountId = response.getUser().getAccountId();
            accountName = response.getUser().getNombre();
            accountPhone = response.getUser().getTelefono();
        }
        LoginResponse.Settings settings = response.getSettings();
        // Example: a response with codes but no settings updates sosAlarmCode yet leaves readerIp,
        // the flags and tabUrls as the previous login left them.
        if (settings == null) {
            return;
        }
        // The reader address and port are replaced together; a null port from the settings
        // replaces the "0" default.
        readerIp = settings.getReaderIp();
        readerPort = settings.getReaderPort();
        messagePhone = settings.getMessagePhone();
        callPhone = settings.getCallPhone();
        email = settings.getEmail();
        // The cancel and delayed-SOS codes are copied raw, so a null from the settings clears an
        // earlier value.
        sosCancelAlarmCode = settings.getSosCancelAlarmCode();
        assistanceCancelAlarmCode = settings.getAssistanceCancelAlarmCode();
        fireCancelAlarmCode = settings.getFireCancelAlarmCode();
        testAlarmCode = settings.getTestAlarmCode();
        sosDelayedTimerStartCode = settings.getSosDelayedTimerStartCode();
        sosDelayedTimerCancelCode = settings.getSosDelayedTimerCancelCode();
        sosDelayedRestorationCode = settings.getSosDelayedRestorationCode();
        sosDelayedCode = settings.getSosDelayedCode();
        sosDelayedNowCode = settings.getSosDelayedNowCode();
        sosDelayedMinCode = settings.getSosDelayedMinCode();
        grupoId = settings.getGrupoId();
        // String.valueOf turns the setting into text whatever its type, and parseFlag later reads
        // anything that isn't an integer as 0.
        envioAudioAuto = String.valueOf(settings.getEnvioAudioAuto());
        envioVideoAuto = String.valueOf(settings.getEnvioVideoAuto());
        // Copied into a new list so later changes to the settings list don't reach here; the
        // AlertButton objects themselves are shared.
        alerts = settings.getAlerts() == null ? null : new ArrayList<>(settings.getAlerts());
        // awccUserId and awccUserToken come from the settings block, not from the response's user.
        awccUserId = settings.getAwccUserId();
        awccUserToken = settings.getAwccUserToken();
        serverUrl = settings.getServerUrl();
        eventAccount = settings.getEventAccount();
        eventPartition = settings.getEventPartition();
        // The visibility, tracking and feature values below are overwritten unconditionally, so a
        // 0 from the settings replaces an earlier 1.
        sosButtonVisible = settings.getSosButtonVisible();
        emergencyButtonVisible = settings.getEmergencyButtonVisible();
        fireButtonVisible = settings.getFireButtonVisible();
        onMyWayButtonVisible = settings.getOnMyWayButtonVisible();
        iAmHereButtonVisible = settings.getIAmHereButtonVisible();
        trackingMode = settings.getTrackingMode();
        trackingInterval = settings.getTrackingInterval();
        trackingDistance = settings.getTrackingDistance();
        trackingAccuracy = settings.getTrackingAccuracy();
        batteryMonitoring = settings.getBatteryMonitoring();
        trackingNotification = settings.getTrackingNotification();
        // The heartbeat interval is refreshed along with the rest of the settings.
        reportInterval = settings.getReportInterval();
        btButtonType = settings.getBtButtonType();
        btButtonEnabled = settings.getBtButtonEnabled();
        shakeSensitivity = settings.getShakeSensitivity();
        shakeEnabled = settings.getShakeEnabled();
        dispatchEnabled = settings.getDispatchEnabled();
        widgetEnabled = settings.getWidgetEnabled();
        notificationsEnabled = settings.getNotificationsEnabled();
        alertsEnabled = settings.getAlertsEnabled();
        contactsMenuEnabled = settings.getContactsMenuEnabled();
        emailEnabled = settings.getEmailEnabled();
        callEnabled = settings.getCallEnabled();
        smsEnabled = settings.getSmsEnabled();
        accountStatusEnabled = settings.getAccountStatusEnabled();
        geofencesEnabled = settings.getGeofencesEnabled();
        historyEnabled = settings.getHistoryEnabled();
        audioEnabled = settings.getAudioEnabled();
        supportEnabled = settings.getSupportEnabled();
        scannerEnabled = settings.getScannerEnabled();
        videoEnabled = settings.getVideoEnabled();
        photoEnabled = settings.getPhotoEnabled();
        chatEnabled = settings.getChatEnabled();
        newsEnabled = settings.getNewsEnabled();
        mapEnabled = settings.getMapEnabled();
        // These names and widgetText pass through nonNull, so their getters never return null
        // after a login.
        btnOnMyWay = nonNull(settings.getOnMyWayName());
        btnIAmHere = nonNull(settings.getIAmHereName());
        btnAlert = nonNull(settings.getAlertName());
        // These codes and the location flag are copied raw, so a null stays null.
        iAmHereAlarmCode = settings.getIAmHereAlarmCode();
        locationAlertCode = settings.getLocationAlertCode();
        locationAlertEnabled = settings.getLocationAlertEnabled();
        widgetText = nonNull(settings.getWidgetText());
        // These start at 1 by default but take the server's value here, so the first login with
        // settings decides them.
        languageEnabled = settings.getLanguageEnabled();
        suggestClientEnabled = settings.getSuggestClientEnabled();
        groupsVisibility = settings.getGroupsVisibility();
        alarmVisibility = settings.getAlarmVisibility();
        remoteVisibility = settings.getRemoteVisibility();
        sensorVisibility = settings.getSensorVisibility();
        mapVisibility = settings.getMapVisibility();
        environmentVisibility = settings.getEnvironmentVisibility();
        // Restricted mode comes only from here; there is no setter.
        restricted = settings.isRestricted();
        // Written field by field into the final tabUrls object rather than replacing it.
        tabUrls.groupsUrl = settings.getGroupsUrl();
        tabUrls.alarmUrl = settings.getAlarmUrl();
        tabUrls.remoteUrl = settings.getRemoteUrl();
        tabUrls.sensorUrl = settings.getSensorUrl();
        tabUrls.deviceUrl = settings.getDeviceUrl();
        tabUrls.mapUrl = settings.getMapUrl();
        tabUrls.environmentUrl = settings.getEnvironmentUrl();
        // Colour ints are stored as given; no default is substituted for 0.
        sosColor = settings.getSosColor();
        fireColor = settings.getFireColor();
        assistanceColor = settings.getAssistanceColor();
        onMyWayColor = settings.getOnMyWayColor();
        iAmHereColor = settings.getIAmHereColor();
    }

    /**
     * Maps null to empty text; any other value, blank text included, is returned unchanged.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Web addresses the home tabs open instead of their built-in screens; null keeps the built-in
     * screen.
     */
    public static class TabUrls {
        /**
         * One instance per AppConfigData, filled in place by updateFromLoginResponse; every field
         * stays null until a login with settings.
         */
        public String groupsUrl;
        public String alarmUrl;
        public String remoteUrl;
        public String sensorUrl;
        public String deviceUrl;
        public String mapUrl;
        public String environmentUrl;
    }
}
