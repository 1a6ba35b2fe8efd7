/*
 * Hosts the chat screen: it inflates chat_layout and, on every creation, puts a new
 * RoomListFragment into the chatContainer view.
 */
package com.renvatro.android.smartpanicsNG.features.chat;

import android.os.Bundle;

import com.renvatro.android.smartpanicsNG.R;

import base.BaseActivity;

import rooms.RoomListFragment;

public class ChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_layout);
        getSupportFragmentManager().beginTransaction().replace(R.id.chatContainer, new RoomListFragment()).commit();
    }
}
