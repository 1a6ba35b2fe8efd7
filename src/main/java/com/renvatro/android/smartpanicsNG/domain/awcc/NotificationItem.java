/*
 * Base type for the rows of the notifications list. Each subclass reports a fixed type number,
 * which a mixed list uses to tell one kind of row from the other.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

/**
 * A row of the notifications list: a mail (type 0, Notification) or an SMS (type 1,
 * EmailNotification).
 */
public abstract class NotificationItem {

    public abstract int getNotificationType();
}
