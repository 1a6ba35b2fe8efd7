/*
 * Shows the messages of one chat room and lets the user send text when the room allows it.
 * onCreateView reads the room id, user name, date and write flag from the arguments, wires the
 * views and builds the adapter over the shared static ChatMessages.messages list. onStart binds
 * ChatService, which loads the room's messages once the binder arrives, and registers a
 * ChatReceiver that refreshes the adapter or locks input; onStop unregisters it, unbinds and
 * clears the shared list. onCreateView must run before onStart, because the receiver captures the
 * views it creates.
 */
package com.renvatro.android.smartpanicsNG.features.chat;

import permissions.ReceiverRegistrar;

import chat.ChatMessages;

import adapters.ChatMessageAdapter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.model.chat.ChatMessageModel;
import com.renvatro.android.smartpanicsNG.service.impl.ChatService;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ChatFragment extends Fragment {

    /**
     * True from onServiceConnected until onStop or onServiceDisconnected; it decides whether
     * onStop calls unbindService.
     */
    private boolean bound;
    private ChatMessageAdapter messageAdapter;
    private ChatService chatService;
    private EditText inputText;
    private LinearLayout textLayout;
    private CardView sendCard;
    private TextView titleLabel;
    private TextView dateLabel;
    private ImageView closeButton;
    /**
     * A new receiver is built on every onStart and unregistered in onStop.
     */
    private ChatReceiver messageReceiver;
    private LinearLayoutManager layoutManager;

    private View rootView;

    private final String tag = ChatFragment.class.getSimpleName();
    private String userName = "";
    private String roomId = "";
    private String currentUser = "";
    private String dateText = "";

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // bound is set before the room is opened so that onStop knows to unbind. The room is
            // opened only after the binder has delivered the service.
            ChatService.LocalBinder localBinder = (ChatService.LocalBinder) service;
            // The service is obtained for the current room id.
            setChatService(localBinder.getService(getRoomId()));
            setBound(true);
            ChatService chatService2 = getChatService();
            // Messages are requested only here, so nothing loads until the binding completes.
            chatService2.loadMessages(getRoomId());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // onStop then skips unbindService for this connection.
            setBound(false);
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        Context ctx = requireContext();
        Intent intent = new Intent(ctx, ChatService.class);
        // The room id is passed to the service as the "idRoom" extra as well as to getService.
        intent.putExtra("idRoom", roomId);
        // BIND_AUTO_CREATE starts the service if it is not running; the connection callback
        // arrives later, so chatService is still null right after this call.
        requireContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        ChatMessageAdapter adapter = messageAdapter;
        EditText editText = inputText;
        LinearLayout linearLayout = textLayout;
        if (linearLayout == null) {
            // This call throws, so the null assignment after it never runs; the same pattern
            // repeats for every view field below.
            Intrinsics.throwUninitializedPropertyAccessException("llTexto");
            linearLayout = null;
        }
        messageReceiver = new ChatReceiver(adapter, editText, linearLayout);

        IntentFilter intentFilter = new IntentFilter();
        // All three actions are registered, but ChatReceiver acts only on "notifyAdapter" and the
        // end-chat action; "newMessage" matches neither equals check and has no effect.
        intentFilter.addAction("newMessage");
        intentFilter.addAction("notifyAdapter");
        intentFilter.addAction("com.renvatro.android.smartpanicsNG.features.chat.ENDCHAT");

        ReceiverRegistrar receiverRegistrar = ReceiverRegistrar.INSTANCE;
        Context ctx_1 = requireContext();
        // mask 8: the registrar's default is used for the last argument
        receiverRegistrar.register(ctx_1, messageReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        // Unregisters the receiver created in the matching onStart before the service is unbound.
        unregisterMessageReceiver();
        if (bound) {
            requireContext().unbindService(serviceConnection);
            bound = false;
        }
        // The list is static and shared with the adapter, so the next opening starts empty until
        // loadMessages fills it again.
        ChatMessages.messages.clear();
        super.onStop();
    }

    public final void initLayoutManager() {
        layoutManager = new LinearLayoutManager(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chat_fragment, container, false);

        // String.valueOf turns a missing argument into the text "null"; for example, with no
        // "idRoom" argument the room id becomes "null".
        roomId = String.valueOf(getArguments() != null ? getArguments().getString("idRoom") : null);
        userName = String.valueOf(getArguments() != null ? getArguments().getString("nameUser") : null);
        dateText = String.valueOf(getArguments() != null ? getArguments().getString("date") : null);
        // Writing is allowed only when "idEnable" is exactly "1"; a missing value becomes "null"
        // and hides the input.
        boolean canWrite = Intrinsics.areEqual(String.valueOf(getArguments() != null ? getArguments().getString("idEnable") : null), "1");

        String currentUserName = RenvaTroApplication.mAppServerData.getName();
        // A null server name becomes an empty string before it is handed to the adapter.
        currentUser = currentUserName == null ? "" : currentUserName;

        View listView = this.rootView;
        if (listView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_view");
            listView = null;
        }
        View gridView = listView.findViewById(R.id.groupsgrid);
        GridView gridView2 = (GridView) gridView;

        View rootView2 = this.rootView;
        if (rootView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_view");
            rootView2 = null;
        }
        this.closeButton = rootView2.findViewById(R.id.btnCerrar);

        View rootView3 = this.rootView;
        if (rootView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_view");
            rootView3 = null;
        }
        this.titleLabel = rootView3.findViewById(R.id.labelTitle);

        View rootView4 = this.rootView;
        if (rootView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_view");
            rootView4 = null;
        }
        this.dateLabel = rootView4.findViewById(R.id.labelDate);

        View rootView5 = this.rootView;
        if (rootView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_view");
            rootView5 = null;
        }
        this.textLayout = rootView5.findViewById(R.id.llTexto);

        View rootView6 = this.rootView;
        if (rootView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_view");
            rootView6 = null;
        }
        this.inputText = rootView6.findViewById(R.id.etMessage);

        View rootView7 = this.rootView;
        if (rootView7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_view");
            rootView7 = null;
        }
        this.sendCard = rootView7.findViewById(R.id.btnSend);

        TextView titleView = this.titleLabel;
        if (titleView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("labelTitle");
            titleView = null;
        }
        titleView.setText(userName);

        TextView labelDateView = this.dateLabel;
        if (labelDateView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("labelDate");
            labelDateView = null;
        }
        labelDateView.setText(dateText);

        // Without write permission the input row is hidden; with it, only the title colour
        // changes.
        if (!canWrite) {
            View llTexto = this.textLayout;
            if (llTexto == null) {
                Intrinsics.throwUninitializedPropertyAccessException("llTexto");
                llTexto = null;
            }
            llTexto.setVisibility(View.GONE);
        } else {
            TextView titleViewValue = this.titleLabel;
            if (titleViewValue == null) {
                Intrinsics.throwUninitializedPropertyAccessException("labelTitle");
                titleViewValue = null;
            }
            titleViewValue.setTextColor(-16711936);
        }

        // Always-scroll transcript mode keeps the grid scrolled to its newest row as rows are
        // added.
        gridView2.setTranscriptMode(GridView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        Context context = requireContext();
        // The adapter is built from the static ChatMessages.messages list, which onStop clears.
        ArrayList<ChatMessageModel> messages = ChatMessages.messages;
        ArrayList<ChatMessageModel> arrayList = messages;

        String currentUserValue = this.currentUser;
        // The adapter receives the shared list itself, so changes to ChatMessages.messages show up
        // after notifyDataSetChanged.
        ChatMessageAdapter chatMessageAdapter = new ChatMessageAdapter(context, arrayList, currentUserValue);
        this.messageAdapter = chatMessageAdapter;
        gridView2.setAdapter(chatMessageAdapter);

        CardView cardView = this.sendCard;
        // The send button is the only view that is null-checked here; if it is missing, no send
        // listener is attached.
        if (cardView != null) {
            cardView.setOnClickListener(view -> onSendClicked(this, view));
        }

        ImageView imageView = this.closeButton;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnCerrar");
            imageView = null;
        }
        imageView.setOnClickListener(view -> onCloseClicked(this, view));

        initLayoutManager();
        View rootView8 = this.rootView;
        if (rootView8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_view");
            return null;
        }
        return rootView8;
    }

    public final ChatService getChatService() {
        return chatService;
    }

    public final String getRoomId() {
        return roomId;
    }

    public final void setChatService(ChatService chatService) {
        this.chatService = chatService;
    }

    public final void setBound(boolean bound) {
        this.bound = bound;
    }

    /**
     * Called only from onStop, after onStart has registered the receiver.
     */
    public final void unregisterMessageReceiver() {
        requireContext().unregisterReceiver(messageReceiver);
    }

    /**
     * Holds the adapter, input field and input row it was given; any of them may be null and each
     * use checks for that.
     */
    public static final class ChatReceiver extends BroadcastReceiver {

        private EditText inputField;
        private ChatMessageAdapter adapter;
        private LinearLayout textContainer;

        public ChatReceiver(ChatMessageAdapter messageAdapter, EditText editText, LinearLayout linearLayout) {
            this.inputField = editText;
            this.adapter = messageAdapter;
            this.textContainer = linearLayout;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // The hash switch only preselects a branch; equals confirms the exact action, and
                // any other action returns without effect.
                int hashCode = action.hashCode();
                if (hashCode != -949252154) {
                    if (hashCode == -2052838711 && action.equals("com.renvatro.android.smartpanicsNG.features.chat.ENDCHAT")) {
                        setInputEnabled(false);
                        return;
                    }
                    return;
                }
                if (action.equals("notifyAdapter")) {
                    ChatMessageAdapter chatMessageAdapter = this.adapter;
                    if (chatMessageAdapter != null) {
                        // Redraws the grid from the shared message list.
                        chatMessageAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * Passing true only makes the field focusable again; it does not show the hidden input
         * row.
         */
        public final void setInputEnabled(boolean enabled) {
            EditText editText = this.inputField;
            if (editText != null) {
                editText.setFocusable(enabled);
            }
            if (!enabled) {
                LinearLayout linearLayout = this.textContainer;
                if (linearLayout != null) {
                    linearLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private static final void onSendClicked(ChatFragment chatFragment, View view) {
        EditText editText = chatFragment.inputText;
        Editable text = null;
        // Empty text sends nothing, and a message typed before the service binds is dropped
        // because chatService is still null; the field is cleared in every case.
        if (String.valueOf(editText != null ? editText.getText() : null).length() > 0) {
            ChatService chatService = chatFragment.chatService;
            if (chatService != null) {
                String roomId = chatFragment.roomId;
                EditText editText2 = chatFragment.inputText;
                chatService.sendChatMessageAsync(roomId, chatFragment.roomId, String.valueOf(editText2 != null ? editText2.getText() : text));
            }
        }
        TextView textView = chatFragment.inputText;
        if (textView != null) {
            textView.setText("");
        }
    }

    private static final void onCloseClicked(ChatFragment chatFragment, View view) {
        // Pops the back stack of the parent fragment manager, which leaves this chat.
        chatFragment.getParentFragmentManager().popBackStack();
    }

    /** The chat was ended (END_CHAT push): leaves it as the close button does. */
    public final void closeChat() {
        // The view argument is not used by onCloseClicked, so passing null is enough.
        onCloseClicked(this, null);
    }
}
