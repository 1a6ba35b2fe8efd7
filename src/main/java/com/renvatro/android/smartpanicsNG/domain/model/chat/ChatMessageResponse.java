/*
 * Holds the chat room messages as Gson reads them.
 */
package com.renvatro.android.smartpanicsNG.domain.model.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a chat room: its rows.
 */
public class ChatMessageResponse {

    /**
     * Starts empty, so an answer without rows gives an empty list.
     */
    private List<ChatMessageModel> rows = new ArrayList<>();

    public List<ChatMessageModel> getRows() {
        return rows;
    }
}
