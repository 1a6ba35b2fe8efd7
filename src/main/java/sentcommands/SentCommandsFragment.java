/*
 * Lists the commands sent from one account, named in the fragment arguments, with pull-to-refresh
 * and a retry button. Each load builds a new SentCommandsRequest and keeps it in a field so that
 * onDestroyView can dispose it. Results refill the adapter, and errors show the retry layout.
 */
package sentcommands;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.model.commands.SentCommand;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import app.binding.ListWithButtonBinding;
import app.remotecommands.AccountListener;
import app.remotecommands.SentCommandsRequest;
import auth.AuthProvider;
import callbacks.ApiCallback;

/**
 * The commands already sent from an account (ID_CUENTA, NOMBRE_CUENTA), newest first: name, time
 * and state of each. Closing tells the listener, or pops the back stack when none is set.
 */
public class SentCommandsFragment extends Fragment {
    private ListWithButtonBinding binding;
    private ArrayAdapter<String> adapter;
    private AccountListener listener;
    private SentCommandsRequest request;

    /**
     * Set this before the fragment is shown; without a listener, close pops the back stack.
     */
    public void setListener(AccountListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ListWithButtonBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws when no arguments were set, so NOMBRE_CUENTA and ID_CUENTA must
        // be supplied.
        binding.textView1.setText(requireArguments().getString("NOMBRE_CUENTA"));
        binding.textView2.setText(R.string.sent_commands_title);
        binding.imageView.setImageResource(R.drawable.ic_action_image_back);
        binding.imageView.setOnClickListener(v -> close());
        // The adapter starts empty and is refilled in place, so the list keeps the same adapter
        // across loads.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        binding.listView.setAdapter(adapter);
        binding.swipeRefreshLayout.setOnRefreshListener(this::load);
        // The retry button and the swipe both run load again.
        binding.appCompatButton.setOnClickListener(v -> load());
        load();
    }

    private void close() {
        if (listener != null) {
            listener.onClose();
        } else {
            getParentFragmentManager().popBackStack();
        }
    }

    private void load() {
        // The retry view is hidden at the start of each attempt and shown again only on error.
        binding.idRetrylayout.setVisibility(View.GONE);
        binding.swipeRefreshLayout.setRefreshing(true);
        // A new request is made per load; the field holds the latest one, which is the one
        // disposed in onDestroyView.
        request = new SentCommandsRequest(ApiClient.getInstance(), AuthProvider.getInstance(),
                requireArguments().getString("ID_CUENTA"));
        request.execute(new ApiCallback<List<SentCommand>>() {
            @Override
            public void onSuccess(List<SentCommand> commands) {
                // Clearing first replaces the old rows instead of adding to them; each row shows
                // the name, then the time and state.
                adapter.clear();
                for (SentCommand command : commands) {
                    adapter.add(command.getNombre() + "\n" + command.getFechaHora() + " - " + command.getEstado());
                }
            }

            @Override
            public void onError(Throwable e) {
                // The spinner stops here as well as in onComplete, so an error also ends the
                // refresh.
                binding.swipeRefreshLayout.setRefreshing(false);
                binding.idRetrylayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {
                binding.swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Disposes the latest request before the view goes away.
        if (request != null) request.dispose();
        super.onDestroyView();
    }
}
