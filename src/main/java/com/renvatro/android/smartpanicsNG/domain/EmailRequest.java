/*
 * Immutable mail request that is turned into the JSON object sent to the server by getJson.
 */
package com.renvatro.android.smartpanicsNG.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mail for the server's mail program: the sending user, the HTML body and the subject.
 */
public class EmailRequest {

    private final String user;
    private final String body;
    private final String subject;

    public EmailRequest(String user, String body, String subject) {
        this.user = user;
        this.body = body;
        this.subject = subject;
    }

    /**
     * Builds a fresh object on every call with the keys user, subject and body; org.json's put
     * removes the key when the value is null, so a null field is simply absent from the result.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("user", user);
        json.put("subject", subject);
        json.put("body", body);
        return json;
    }
}
