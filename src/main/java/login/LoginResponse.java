package login;

import com.google.gson.JsonObject;

import java.util.List;

import auth.Credentials;
import loginmodel.FunctionName;

/**
 * The server's answer to a login, read by Gson (field names are the JSON keys). A rejected login
 * has no user (or no token).
 */
public class LoginResponse {

    private String status;
    private String token;
    private String nextStep;
    private User user;
    private Account account;
    private Agreement agreement;
    private Session session;
    private SessionUser sessionUser;
    private Features features;
    private Config config;
    private Settings settings;
    private HomeConfig homeConfig;
    private Credentials credentials;
    private JsonObject serverData;

    private String sosAlarmCode = "";
    private String fireAlarmCode = "";
    private String assistanceAlarmCode = "";

    private int sosValue;
    private int fireValue;
    private int assistanceValue;
    private int onMyWayValue;
    private int estoyAquiValue;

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
    public User getUser() { return user; }
    public User user() { return user; }
    public Account getAccount() { return account; }
    public Account account() { return account; }
    public Agreement getAgreement() { return agreement; }
    public Session getSession() { return session; }
    public SessionUser getSessionUser() { return sessionUser; }
    public Features getFeatures() { return features; }
    public Config config() { return config; }
    public Settings getSettings() { return settings; }
    public HomeConfig getHomeConfig() { return homeConfig; }
    public Credentials getCredentials() { return credentials; }
    public JsonObject getServerData() { return serverData; }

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
        private String nombre = "";
        private String telefono = "";
        private String token = "";
        private String username = "";
        private String accountId = "";
        private String iconUrl = "";

        public String getNombre() { return nombre; }
        public String getTelefono() { return telefono; }
        public String getToken() { return token; }
        public String getUsername() { return username; }
        public String getAccountId() { return accountId; }
        public String getIconUrl() { return iconUrl; }
    }

    /** The user's account: its terms text and the main functions it offers. */
    public static class Account {
        private String agreement;
        private List<FunctionName> mainFunctions;

        public String agreement() { return agreement; }
        public List<FunctionName> mainFunctions() { return mainFunctions; }
    }

    /** The terms the user has to accept; a blank text means none. */
    public static class Agreement {
        private String text = "";

        public String getText() { return text; }
    }

    public static class Session {
        private String sessionId;

        public String getSessionId() { return sessionId; }
    }

    public static class SessionUser {
        private String name;

        public String getName() { return name; }
    }

    /** Which settings sections are shown (0 hides one). */
    public static class Features {
        private int connectionVisible;
        private int alarmsVisible;

        public int getConnectionVisible() { return connectionVisible; }
        public int getAlarmsVisible() { return alarmsVisible; }
    }

    public static class Config {
        private String landingMobileUrl;

        public String getLandingMobileUrl() { return landingMobileUrl; }
    }

    /** The dealer geofence. */
    public static class Settings {
        private String geocercaName;
        private int geocercaDispersion;
        private String geocercaCoords;

        public String getGeocercaName() { return geocercaName; }
        public int getGeocercaDispersion() { return geocercaDispersion; }
        public String getGeocercaCoords() { return geocercaCoords; }
    }

    /** Custom titles of the home tabs; null keeps the default title. */
    public static class HomeConfig {
        private String alarmName;
        private String remoteName;
        private String sensorName;
        private String deviceName;
        private String mapName;
        private String environmentName;
        private String groupsName;
        private String contactsName;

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
