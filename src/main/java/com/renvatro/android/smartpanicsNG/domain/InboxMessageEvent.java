package com.renvatro.android.smartpanicsNG.domain;

/**
 * Posted on EventBus when a push brings a new inbox message, after the unread count
 * (PREF_INBOX/INBOX_UNREAD) was raised.
 */
public class InboxMessageEvent {
}
