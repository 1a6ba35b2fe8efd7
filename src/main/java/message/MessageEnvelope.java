/*
 * A mutable holder for a message's string fields, filled by the constructor and setters;
 * getJsonAsPacket turns the stored JSON into an AlarmPacket anew on each call.
 */
package message;

import com.google.gson.GsonBuilder;

import packets.AlarmPacket;

public final class MessageEnvelope {
    private String ack;
    private String action;
    private String code;
    private String day;
    private String hour;
    private String json;
    private String name;


    /**
     * No argument is checked, so any field may be null.
     */
    public MessageEnvelope(String name, String day, String hour, String action, String code, String ack, String json) {
        this.name = name;
        this.day = day;
        this.hour = hour;
        this.action = action;
        this.code = code;
        this.ack = ack;
        this.json = json;
    }

    public final String getAck() {
        return this.ack;
    }

    public final String getAction() {
        return this.action;
    }

    public final String getCode() {
        return this.code;
    }

    public final String getDay() {
        return this.day;
    }

    public final String getHour() {
        return this.hour;
    }

    public final String getJson() {
        return this.json;
    }

    public final AlarmPacket getJsonAsPacket() {
        AlarmPacket alarmPacket = null;
        try {
            CharSequence charSequence = this.json;
            if (charSequence == null || charSequence.length() == 0) {
                alarmPacket = null;
            } else {
                alarmPacket = new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create()
                        .fromJson(this.json, AlarmPacket.class);
            }
            return alarmPacket;
        } catch (Exception exception) {
            return null;
        }
    }

    public final String getName() {
        return this.name;
    }

    public final void setAck(String str) {
        this.ack = str;
    }

    public final void setAction(String str) {
        this.action = str;
    }

    public final void setCode(String str) {
        this.code = str;
    }

    public final void setDay(String str) {
        this.day = str;
    }

    public final void setHour(String str) {
        this.hour = str;
    }

    public final void setJson(String str) {
        this.json = str;
    }

    public final void setName(String str) {
        this.name = str;
    }
}
