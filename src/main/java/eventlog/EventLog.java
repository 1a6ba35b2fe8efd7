/*
 * Gives names to three uses of the inherited send. The first passes a six-field entry through in
 * order, the second pairs a message with the tag "ERROR", and the third pairs a "User" marker with
 * the account id.
 */
package eventlog;

import alerts.AlertSender;

/**
 * The home screen's entries in the app's event log (AlertSender's file): plain entries, errors,
 * and the account the following entries belong to.
 */
public class EventLog extends AlertSender {

    public void log(String name, String day, String hour, String action, String code, String ack) {
        send(name, day, hour, action, code, ack);
    }

    public void error(String message) {
        send(message, "ERROR");
    }

    public void setUser(String accountId) {
        send("User", accountId);
    }
}
