/*
 * Each row is a single TextView built in code and reused when convertView already is one; the
 * sender decides the text and gravity, and the date always ends it.
 */
package adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.model.chat.ChatMessageModel;

import java.util.List;

/**
 * The messages of a chat room (the list ChatFragment shows), one text row each: the message and
 * its date. The user's own messages (sent with the user's AWCC id) are put on the right under the
 * user's name; the operator's on the left. The list is read live, so notifyDataSetChanged shows
 * what was added to it.
 */
public class ChatMessageAdapter extends BaseAdapter {

    private final Context context;
    private final List<ChatMessageModel> messages;
    private final String currentUser;

    public ChatMessageAdapter(Context context, List<ChatMessageModel> messages, String currentUser) {
        this.context = context;
        this.messages = messages;
        this.currentUser = currentUser;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ChatMessageModel getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when messages are inserted before others.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Padding is in pixels, as setPadding takes.
        row.setPadding(24, 12, 24, 12);
        ChatMessageModel message = getItem(position);
        // String.valueOf turns the user id into text to compare with cms_fromObjectId; a null
        // sender compares unequal, so the row is treated as the operator's.
        boolean own = String.valueOf(RenvaTroApplication.getInstance().getAwccUserId()).equals(message.getCms_fromObjectId());
        // A missing date leaves an empty last line rather than the word null.
        String date = message.getCms_dateCreated() == null ? "" : message.getCms_dateCreated();
        row.setText((own ? currentUser + "\n" : "") + message.getCms_message() + "\n" + date);
        row.setGravity(own ? Gravity.END : Gravity.START);
        return row;
    }
}
