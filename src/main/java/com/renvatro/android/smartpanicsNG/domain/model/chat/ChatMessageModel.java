/*
 * Holds one chat message. Gson fills it from a search row, and the setters fill it field by field
 * from a message the hub pushes, so both sources end in the same type.
 */
package com.renvatro.android.smartpanicsNG.domain.model.chat;

/**
 * A chat message (a row of /rest/search/getChatMessages, read by Gson, or one received from the
 * hub): the sender's id, the text, and when it was created.
 */
public class ChatMessageModel {

    private String cms_fromObjectId;
    private String cms_message;
    private String cms_dateCreated;
    private String chs_createDate;

    public String getCms_fromObjectId() { return cms_fromObjectId; }
    public void setCms_fromObjectId(String cms_fromObjectId) { this.cms_fromObjectId = cms_fromObjectId; }
    public String getCms_message() { return cms_message; }
    public void setCms_message(String cms_message) { this.cms_message = cms_message; }
    public String getCms_dateCreated() { return cms_dateCreated; }
    public void setCms_dateCreated(String cms_dateCreated) { this.cms_dateCreated = cms_dateCreated; }
    public String getChs_createDate() { return chs_createDate; }
    public void setChs_createDate(String chs_createDate) { this.chs_createDate = chs_createDate; }
}
