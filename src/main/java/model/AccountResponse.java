/*
 * A plain holder with one address for each home tab icon, filled field by field through setters.
 */
package model;

/**
 * Image addresses of the home tab icons, read from the server's ICONTABS folder: alerts, accounts,
 * extras, groups, mobiles, cameras and environment. An address not sent by the server stays null.
 */
public class AccountResponse {

    /**
     * None has an initial value, so each field stays null until its setter is called, and setting
     * null clears it again.
     */
    private String alertsUrl;
    private String accountsUrl;
    private String extrasUrl;
    private String groupsUrl;
    private String mobilesUrl;
    private String camerasUrl;
    private String environmentUrl;

    public void setAlertsUrl(String alertsUrl) {
        this.alertsUrl = alertsUrl;
    }

    public void setAccountsUrl(String accountsUrl) {
        this.accountsUrl = accountsUrl;
    }

    public void setExtrasUrl(String extrasUrl) {
        this.extrasUrl = extrasUrl;
    }

    public void setGroupsUrl(String groupsUrl) {
        this.groupsUrl = groupsUrl;
    }

    public void setMobilesUrl(String mobilesUrl) {
        this.mobilesUrl = mobilesUrl;
    }

    public void setCamerasUrl(String camerasUrl) {
        this.camerasUrl = camerasUrl;
    }

    public void setEnvironmentUrl(String environmentUrl) {
        this.environmentUrl = environmentUrl;
    }
}
