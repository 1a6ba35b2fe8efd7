/*
 * Shows the user's chat rooms in a swipe-to-refresh list and opens a chosen one in a chat screen.
 * loadRooms builds a filtered, sorted query URL from the application's server data and fetches it
 * with HttpRequest. It then parses the rows with Gson into the rooms field and rebuilds the
 * adapter. List positions map straight to that field, which openRoom reads.
 */
package rooms;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.chat.ChatFragment;

import java.util.ArrayList;
import java.util.List;

import http.HttpRequest;

/**
 * The user's chats with the monitoring center (GET /rest/search/getChatRooms for the user's AWCC
 * id, with the AWCC token), newest first. Tapping one opens it in a ChatFragment, in this
 * fragment's place: idRoom, nameUser (the operator), date, and idEnable ("1" open for writing).
 */
public class RoomListFragment extends Fragment {

    private ListView list;
    private SwipeRefreshLayout refresh;
    private TextView empty;
    private List<ChatRoom> rooms = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the generic home list layout and sets its own title.
        View view = inflater.inflate(R.layout.fragment_home_list, container, false);
        ((TextView) view.findViewById(R.id.homeListTitle)).setText(R.string.chat_rooms);
        list = view.findViewById(R.id.homeListView);
        refresh = view.findViewById(R.id.homeListRefresh);
        empty = view.findViewById(R.id.homeListEmpty);
        empty.setText(R.string.home_no_data);
        refresh.setOnRefreshListener(this::loadRooms);
        // Positions index rooms, which matches the adapter because both come from the same load.
        list.setOnItemClickListener((parent, v, position, id) -> openRoom(rooms.get(position)));
        loadRooms();
        return view;
    }

    private void loadRooms() {
        // The spinner is shown at the start of every load, including the first, and cleared when
        // the answer arrives.
        refresh.setRefreshing(true);
        RenvaTroApplication app = RenvaTroApplication.getInstance();
        // The user id goes straight into the JSON text; the whole filter and sort are URL-encoded
        // afterwards.
        String filter = "[{\"property\":\"usu_iidkey\",\"value\":\"" + app.getAwccUserId() + "\"}]";
        String sort = "[{\"property\":\"chs_createDate\",\"direction\":\"DESC\"}]";
        // The host and port come from the application's server data on each load.
        String url = RenvaTroApplication.mAppServerData.getIp() + ":" + RenvaTroApplication.mAppServerData.getPort()
                + "/rest/search/getChatRooms?filter=" + Uri.encode(filter) + "&sort=" + Uri.encode(sort);
        new HttpRequest(url, app.getAwccUserToken(), (success, response) -> {
            // The answer can arrive after the fragment is detached; it is then ignored, so no view
            // or toast gets a null context.
            if (getContext() == null) {
                return;
            }
            refresh.setRefreshing(false);
            if (!success) {
                // After a failed request the previous list stays on screen.
                Toast.makeText(getContext(), R.string.loading_data_error, Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JsonObject result = new Gson().fromJson(response, JsonObject.class);
                rooms = new Gson().fromJson(result.getAsJsonArray("rows"), new TypeToken<List<ChatRoom>>() {}.getType());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // Gson gives null when "rows" is missing or null, so the list falls back to empty.
            if (rooms == null) {
                rooms = new ArrayList<>();
            }
            List<String> rows = new ArrayList<>();
            // Each row shows the operator name and the start date on two lines.
            for (ChatRoom room : rooms) rows.add(room.getChs_cnombre() + "\n" + room.getChs_createDate());
            list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
            empty.setVisibility(rooms.isEmpty() ? View.VISIBLE : View.GONE);
        }).execute();
    }

    private void openRoom(ChatRoom room) {
        Bundle args = new Bundle();
        args.putString("idRoom", room.getChs_iid());
        args.putString("nameUser", room.getChs_cnombre());
        args.putString("date", room.getChs_createDate());
        // The int flag is passed as text, so 1 becomes "1".
        args.putString("idEnable", String.valueOf(room.getChs_nhabilitado()));
        ChatFragment chat = new ChatFragment();
        chat.setArguments(args);
        // replace(getId()) swaps this fragment out in its own container; the back-stack entry lets
        // Back return to the list.
        getParentFragmentManager().beginTransaction().replace(getId(), chat).addToBackStack(null).commit();
    }
}
