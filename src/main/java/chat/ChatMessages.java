/*
 * Keeps one mutable list of chat messages in a public static field.
 */
package chat;

import com.renvatro.android.smartpanicsNG.domain.model.chat.ChatMessageModel;

import java.util.ArrayList;

public class ChatMessages {

    public static ArrayList<ChatMessageModel> messages = new ArrayList<ChatMessageModel>();
}
