/*
 * Gson fills it by reflection, so each field name is the JSON key it reads, and renaming a field
 * stops it from being filled without any error. Fields with an initializer keep it when the key is
 * missing; other objects stay null, and numbers stay 0 or false. Once parsed it has getters only.
 * The nested static classes mirror the nested JSON objects: user, account, agreement, session,
 * session user, features, config, settings and home-tab names.
 */
package login;

import com.google.gson.JsonObject;

import java.util.List;

import auth.Credentials;
import loginmodel.FunctionName;
import model.AlertButton;

/**
 * The server's answer to a login, read by Gson (field names are the JSON keys). A rejected login
 * has no user (or no token).
 */
public class LoginResponse {

    /**
     * Kept as received; no value is checked here.
     */
    private String status;
    /**
     * The top-level token, read from its own key apart from User's token field.
     */
    private String token;
    /**
     * Read through nextStep(), which has no get prefix.
     */
    private String nextStep;
    private User user;
    private Account account;
    private Agreement agreement;
    /**
     * session and sessionUser are separate objects, each null unless its key is present.
     */
    private Session session;
    private SessionUser sessionUser;
    /**
     * Null when the response has no features object, so callers must check it before reading the
     * flags.
     */
    private Features features;
    private Config config;
    /**
     * Holds most of the account configuration, and is null on a response without it.
     */
    private Settings settings;
    private HomeConfig homeConfig;
    /**
     * Mapped by Gson like the rest; this class does nothing else with it.
     */
    private Credentials credentials;
    /**
     * Left as a raw JsonObject rather than mapped to a class, so callers read its members by name.
     */
    private JsonObject serverData;

    /**
     * These three default to "", so a missing key gives an empty code rather than null.
     */
    private String sosAlarmCode = "";
    private String fireAlarmCode = "";
    private String assistanceAlarmCode = "";

    /**
     * Plain ints: a missing key leaves 0, which cannot be told apart from a 0 the server sent.
     */
    private int sosValue;
    private int fireValue;
    private int assistanceValue;
    private int onMyWayValue;
    /**
     * estoyAquiValue sits beside onMyWayValue, and this class has no alarm code or alert fields to
     * go with either.
     */
    private int estoyAquiValue;

    /**
     * Each alert kind (sos, fire, assistance) has an int id, 0 when absent, and four strings that
     * default to "".
     */
    private int sosAlertId;
    private String sosName = "";
    private String sosDescription = "";
    private String sosReceiver = "";
    private String sosPhone = "";
    private int fireAlertId;
    private String fireName = "";
    private String fireDescription = "";
    private String fireReceiver = "";
    private String firePhone = "";
    private int assistanceAlertId;
    private String assistanceName = "";
    private String assistanceDescription = "";
    private String assistanceReceiver = "";
    private String assistancePhone = "";

    public String getStatus() { return status; }
    public String getToken() { return token; }
    public String nextStep() { return nextStep; }
    /**
     * user() and getUser() return the same field, and both give null on a rejected login.
     */
    public User getUser() { return user; }
    public User user() { return user; }
    /**
     * account() and getAccount() likewise return the same field.
     */
    public Account getAccount() { return account; }
    public Account account() { return account; }
    public Agreement getAgreement() { return agreement; }
    public Session getSession() { return session; }
    public SessionUser getSessionUser() { return sessionUser; }
    public Features getFeatures() { return features; }
    /**
     * config() has no get prefix, unlike most of its neighbours.
     */
    public Config config() { return config; }
    public Settings getSettings() { return settings; }
    public HomeConfig getHomeConfig() { return homeConfig; }
    public Credentials getCredentials() { return credentials; }
    public JsonObject getServerData() { return serverData; }

    /**
     * Returns "" unless the server sent a code.
     */
    public String getSosAlarmCode() { return sosAlarmCode; }
    public String getFireAlarmCode() { return fireAlarmCode; }
    public String getAssistanceAlarmCode() { return assistanceAlarmCode; }

    public int getSosValue() { return sosValue; }
    public int getFireValue() { return fireValue; }
    public int getAssistanceValue() { return assistanceValue; }
    public int getOnMyWayValue() { return onMyWayValue; }
    public int getEstoyAquiValue() { return estoyAquiValue; }

    public int getSosAlertId() { return sosAlertId; }
    public String getSosName() { return sosName; }
    public String getSosDescription() { return sosDescription; }
    public String getSosReceiver() { return sosReceiver; }
    public String getSosPhone() { return sosPhone; }
    public int getFireAlertId() { return fireAlertId; }
    public String getFireName() { return fireName; }
    public String getFireDescription() { return fireDescription; }
    public String getFireReceiver() { return fireReceiver; }
    public String getFirePhone() { return firePhone; }
    public int getAssistanceAlertId() { return assistanceAlertId; }
    public String getAssistanceName() { return assistanceName; }
    public String getAssistanceDescription() { return assistanceDescription; }
    public String getAssistanceReceiver() { return assistanceReceiver; }
    public String getAssistancePhone() { return assistancePhone; }

    /** The logged-in user. */
    public static class User {
        /**
         * Every User field starts as "", so a user object that is present but lacks keys yields
         * empty strings, and only a missing user object yields null.
         */
        private String nombre = "";
        private String telefono = "";
        private String token = "";
        private String username = "";
        private String accountId = "";
        private String iconUrl = "";

        /**
         * nombre and telefono are the JSON key names as they stand.
         */
        public String getNombre() { return nombre; }
        public String getTelefono() { return telefono; }
        /**
         * User's own token, not the top-level one from LoginResponse.getToken().
         */
        public String getToken() { return token; }
        public String getUsername() { return username; }
        public String getAccountId() { return accountId; }
        public String getIconUrl() { return iconUrl; }
    }

    /** The user's account: its terms text and the main functions it offers. */
    public static class Account {
        /**
         * No initializer, so it is null when the account has no agreement key.
         */
        private String agreement;
        /**
         * Null when the key is absent rather than an empty list; Gson maps each element to
         * FunctionName.
         */
        private List<FunctionName> mainFunctions;

        public String agreement() { return agreement; }
        public List<FunctionName> mainFunctions() { return mainFunctions; }
    }

    /** The terms the user has to accept; a blank text means none. */
    public static class Agreement {
        /**
         * Defaults to "", so an agreement object without text reads as having no terms.
         */
        private String text = "";

        public String getText() { return text; }
    }

    public static class Session {
        /**
         * Null unless the session object carries sessionId.
         */
        private String sessionId;

        public String getSessionId() { return sessionId; }
    }

    public static class SessionUser {
        /**
         * Null unless the sessionUser object carries name.
         */
        private String name;

        public String getName() { return name; }
    }

    /** Which settings sections are shown (0 hides one). */
    public static class Features {
        /**
         * A missing key leaves 0, so an absent flag counts as hidden.
         */
        private int connectionVisible;
        private int alarmsVisible;

        public int getConnectionVisible() { return connectionVisible; }
        public int getAlarmsVisible() { return alarmsVisible; }
    }

    public static class Config {
        /**
         * Null when the config object lacks the key.
         */
        private String landingMobileUrl;
        private String title;
        /**
         * A missing key leaves 0, which as ARGB is fully transparent.
         */
        private int primaryColor;

        public String getLandingMobileUrl() { return landingMobileUrl; }
        /** The web page screen's title (ShowWebViewActivity); null or empty keeps the default. */
        public String getTitle() { return title; }
        /** ARGB colour of the typed-alert screen's divider line. */
        public int getPrimaryColor() { return primaryColor; }
    }

    /**
     * The account configuration: reader (monitoring receiver) address and phones, alarm and cancel
     * codes, group, AWCC user, server URL, event account, home buttons, tracking, feature flags
     * (1 on), typed-alert buttons and the dealer geofence.
     */
    public static class Settings {
        /**
         * The dealer geofence arrives as a name, an int dispersion and the coordinates as one
         * String in this class.
         */
        private String geocercaName;
        private int geocercaDispersion;
        private String geocercaCoords;
        /**
         * readerIp and readerPort are both Strings, so the port is not parsed as a number here.
         */
        private String readerIp;
        private String readerPort;
        private String messagePhone;
        private String callPhone;
        private String email;
        /**
         * All alarm and cancel codes in Settings are Strings with no "" default, so they are null
         * when absent, unlike the top-level alarm codes.
         */
        private String sosCancelAlarmCode;
        private String assistanceCancelAlarmCode;
        private String fireCancelAlarmCode;
        private String testAlarmCode;
        private String sosDelayedTimerStartCode;
        private String sosDelayedTimerCancelCode;
        private String sosDelayedRestorationCode;
        private String sosDelayedCode;
        private String sosDelayedNowCode;
        private String sosDelayedMinCode;
        /**
         * grupoId, awccUserToken, serverUrl, eventAccount and eventPartition are Strings, null
         * when missing.
         */
        private String grupoId;
        private String awccUserToken;
        private String serverUrl;
        private String eventAccount;
        private String eventPartition;
        /**
         * Flags are ints where 1 means on; an absent key leaves 0 and so reads as off.
         */
        private int envioAudioAuto;
        private int envioVideoAuto;
        private int sosButtonVisible;
        private int emergencyButtonVisible;
        private int fireButtonVisible;
        private int onMyWayButtonVisible;
        private int iAmHereButtonVisible;
        /**
         * The tracking values are raw ints, and this class gives them no units.
         */
        private int trackingMode;
        private int trackingInterval;
        private int trackingDistance;
        private int trackingAccuracy;
        private int batteryMonitoring;
        private int trackingNotification;
        private int reportInterval;
        private int btButtonType;
        private int btButtonEnabled;
        private int shakeSensitivity;
        private int shakeEnabled;
        private int dispatchEnabled;
        private int widgetEnabled;
        private int notificationsEnabled;
        private int alertsEnabled;
        private int contactsMenuEnabled;
        private int emailEnabled;
        private int callEnabled;
        private int smsEnabled;
        private int accountStatusEnabled;
        private int geofencesEnabled;
        private int historyEnabled;
        private int audioEnabled;
        private int supportEnabled;
        private int scannerEnabled;
        private int videoEnabled;
        private int photoEnabled;
        private int chatEnabled;
        private int newsEnabled;
        private int mapEnabled;
        /**
         * The only long field here, so ids beyond the int range still fit.
         */
        private long awccUserId;
        /**
         * Null when absent; Gson maps each element to AlertButton.
         */
        private List<AlertButton> alerts;

        public String getGeocercaName() { return geocercaName; }
        /**
         * The int as received, 0 when absent.
         */
        public int getGeocercaDispersion() { return geocercaDispersion; }
        public String getGeocercaCoords() { return geocercaCoords; }
        public String getReaderIp() { return readerIp; }
        public String getReaderPort() { return readerPort; }
        public String getMessagePhone() { return messagePhone; }
        public String getCallPhone() { return callPhone; }
        public String getEmail() { return email; }
        public String getSosCancelAlarmCode() { return sosCancelAlarmCode; }
        public String getAssistanceCancelAlarmCode() { return assistanceCancelAlarmCode; }
        public String getFireCancelAlarmCode() { return fireCancelAlarmCode; }
        public String getTestAlarmCode() { return testAlarmCode; }
        public String getSosDelayedTimerStartCode() { return sosDelayedTimerStartCode; }
        public String getSosDelayedTimerCancelCode() { return sosDelayedTimerCancelCode; }
        public String getSosDelayedRestorationCode() { return sosDelayedRestorationCode; }
        public String getSosDelayedCode() { return sosDelayedCode; }
        public String getSosDelayedNowCode() { return sosDelayedNowCode; }
        public String getSosDelayedMinCode() { return sosDelayedMinCode; }
        public String getGrupoId() { return grupoId; }
        public String getAwccUserToken() { return awccUserToken; }
        public String getServerUrl() { return serverUrl; }
        public String getEventAccount() { return eventAccount; }
        public String getEventPartition() { return eventPartition; }
        public int getEnvioAudioAuto() { return envioAudioAuto; }
        public int getEnvioVideoAuto() { return envioVideoAuto; }
        public int getSosButtonVisible() { return sosButtonVisible; }
        public int getEmergencyButtonVisible() { return emergencyButtonVisible; }
        public int getFireButtonVisible() { return fireButtonVisible; }
        public int getOnMyWayButtonVisible() { return onMyWayButtonVisible; }
        /**
         * The getter name keeps the capital I; the key read is still iAmHereButtonVisible.
         */
        public int getIAmHereButtonVisible() { return iAmHereButtonVisible; }
        public int getTrackingMode() { return trackingMode; }
        public int getTrackingInterval() { return trackingInterval; }
        public int getTrackingDistance() { return trackingDistance; }
        public int getTrackingAccuracy() { return trackingAccuracy; }
        public int getBatteryMonitoring() { return batteryMonitoring; }
        public int getTrackingNotification() { return trackingNotification; }
        public int getReportInterval() { return reportInterval; }
        public int getBtButtonType() { return btButtonType; }
        public int getBtButtonEnabled() { return btButtonEnabled; }
        public int getShakeSensitivity() { return shakeSensitivity; }
        public int getShakeEnabled() { return shakeEnabled; }
        public int getDispatchEnabled() { return dispatchEnabled; }
        public int getWidgetEnabled() { return widgetEnabled; }
        public int getNotificationsEnabled() { return notificationsEnabled; }
        public int getAlertsEnabled() { return alertsEnabled; }
        public int getContactsMenuEnabled() { return contactsMenuEnabled; }
        public int getEmailEnabled() { return emailEnabled; }
        public int getCallEnabled() { return callEnabled; }
        public int getSmsEnabled() { return smsEnabled; }
        public int getAccountStatusEnabled() { return accountStatusEnabled; }
        public int getGeofencesEnabled() { return geofencesEnabled; }
        public int getHistoryEnabled() { return historyEnabled; }
        public int getAudioEnabled() { return audioEnabled; }
        public int getSupportEnabled() { return supportEnabled; }
        public int getScannerEnabled() { return scannerEnabled; }
        public int getVideoEnabled() { return videoEnabled; }
        public int getPhotoEnabled() { return photoEnabled; }
        public int getChatEnabled() { return chatEnabled; }
        public int getNewsEnabled() { return newsEnabled; }
        public int getMapEnabled() { return mapEnabled; }
        public long getAwccUserId() { return awccUserId; }
        public List<AlertButton> getAlerts() { return alerts; }

        /**
         * Field order has no effect on mapping, so this second block reads its keys the same way
         * as the first.
         */
        private String onMyWayName;
        private String iAmHereName;
        private String alertName;
        private String iAmHereAlarmCode;
        private String locationAlertCode;
        private String widgetText;
        private String groupsUrl;
        private String alarmUrl;
        private String remoteUrl;
        private String sensorUrl;
        private String deviceUrl;
        private String mapUrl;
        private String environmentUrl;
        /**
         * These flags and visibilities are ints, and each is 0 when its key is missing.
         */
        private int locationAlertEnabled;
        private int languageEnabled;
        private int suggestClientEnabled;
        private int groupsVisibility;
        private int alarmVisibility;
        private int remoteVisibility;
        private int sensorVisibility;
        private int mapVisibility;
        private int environmentVisibility;
        /**
         * Button colours are plain ints, 0 when absent.
         */
        private int sosColor;
        private int fireColor;
        private int assistanceColor;
        private int onMyWayColor;
        private int iAmHereColor;
        /**
         * The only boolean in Settings; it is false when absent.
         */
        private boolean restricted;

        public String getOnMyWayName() { return onMyWayName; }
        public String getIAmHereName() { return iAmHereName; }
        public String getAlertName() { return alertName; }
        public String getIAmHereAlarmCode() { return iAmHereAlarmCode; }
        public String getLocationAlertCode() { return locationAlertCode; }
        public String getWidgetText() { return widgetText; }
        public String getGroupsUrl() { return groupsUrl; }
        public String getAlarmUrl() { return alarmUrl; }
        public String getRemoteUrl() { return remoteUrl; }
        public String getSensorUrl() { return sensorUrl; }
        public String getDeviceUrl() { return deviceUrl; }
        public String getMapUrl() { return mapUrl; }
        public String getEnvironmentUrl() { return environmentUrl; }
        public int getLocationAlertEnabled() { return locationAlertEnabled; }
        public int getLanguageEnabled() { return languageEnabled; }
        public int getSuggestClientEnabled() { return suggestClientEnabled; }
        public int getGroupsVisibility() { return groupsVisibility; }
        public int getAlarmVisibility() { return alarmVisibility; }
        public int getRemoteVisibility() { return remoteVisibility; }
        public int getSensorVisibility() { return sensorVisibility; }
        public int getMapVisibility() { return mapVisibility; }
        public int getEnvironmentVisibility() { return environmentVisibility; }
        public int getSosColor() { return sosColor; }
        public int getFireColor() { return fireColor; }
        public int getAssistanceColor() { return assistanceColor; }
        public int getOnMyWayColor() { return onMyWayColor; }
        public int getIAmHereColor() { return iAmHereColor; }
        /**
         * Follows the is-prefix form for booleans.
         */
        public boolean isRestricted() { return restricted; }
    }

    /** Custom titles of the home tabs; null keeps the default title. */
    public static class HomeConfig {
        /**
         * Every name is null when its key is missing, and getHomeConfig itself is null when the
         * whole object is missing.
         */
        private String alarmName;
        private String remoteName;
        private String sensorName;
        private String deviceName;
        private String mapName;
        private String environmentName;
        private String groupsName;
        private String contactsName;

        /**
         * Each getter returns the field unchanged, null included.
         */
        public String getAlarmName() { return alarmName; }
        public String getRemoteName() { return remoteName; }
        public String getSensorName() { return sensorName; }
        public String getDeviceName() { return deviceName; }
        public String getMapName() { return mapName; }
        public String getEnvironmentName() { return environmentName; }
        public String getGroupsName() { return groupsName; }
        public String getContactsName() { return contactsName; }
    }
}
