/*
 * Mutable holder for one queued event with no constructor arguments: dbId and data start null and
 * type 0 until their setters run, so a partly filled instance keeps those defaults.
 */
package com.renvatro.android.smartpanicsNG.domain;

/**
 * An event waiting in delayed_events_queue to be sent again: its row id, its type and its data.
 */
public class DelayedEvent {

    private String dbId;
    private int type;
    private String data;

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
