/*
 * Shows two server lists for one account in a fragment: records fetched from p_recepcion (filtered
 * by account and by state 8) and audio recordings fetched from p_grabacion_audio. onViewCreated
 * binds the views, reads the account id and titles from the arguments, and either renders raw JSON
 * kept from a saved state or starts a load. The first request's success handler stores its JSON,
 * fills the realized list and only then starts the second request, so the recordings load only
 * after the first list succeeds. Both raw responses are kept as strings so onSaveInstanceState can
 * carry them across recreation without a new request.
 */
package app.recordings;

import app.binding.RecordingsBinding;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.RecordedCallsResult;
import com.renvatro.android.smartpanicsNG.domain.awcc.CallsResult;
import com.renvatro.android.smartpanicsNG.domain.awcc.AudioRecording;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.AudioActivity;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import http.HttpRequest;
import http.ResponseCallback;
import permissions.ServerUrls;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import ui.viewextensions.ViewExtensionsKt;

/**
 * Lists the handled events and the audio recordings of an account, both loaded from the server.
 */
public final class RecordingsFragment extends Fragment {

    /**
     * Single shared instance of the nested Companion class, built through its marker constructor;
     * the class itself declares no members beyond its constructors.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Log tag, set once in the static block to the class's simple name, "RecordingsFragment".
     */
    private static final String TAG;

    static {
        String simpleName = RecordingsFragment.class.getSimpleName();
        TAG = simpleName;
    }

    /**
     * Set in onCreateView and read by bindViews; every read goes through a null check that throws
     * UninitializedPropertyAccessException when the binding is absent.
     */
    private RecordingsBinding binding;
    /**
     * Adapter of the realized list; it is created once in onAttach and refilled by
     * showRealizedList rather than replaced, unlike the recorded list, which gets a new adapter
     * per response.
     */
    private CallListAdapter adapter;
    private TextView labelAccount;
    private TextView titleText;
    private ImageView closeButton;
    /**
     * Account id taken from the "ID_CUENTA" argument and inserted unquoted into both request
     * filters.
     */
    private String accountId = "";
    private RecyclerView realizedList;
    private RecyclerView recordedList;
    private RelativeLayout retryLayout;
    private AppCompatButton retryButton;
    /**
     * Raw JSON of the last successful realized-list request; a non-empty value here and in
     * recordedResponse lets onViewCreated render without a request.
     */
    private String restResponse = "";
    /**
     * Raw JSON of the last successful recordings request, saved under "REST_GRABADAS_RESPONSE".
     */
    private String recordedResponse = "";
    private RelativeLayout loadingLayout;
    private SwipeRefreshLayout swipeContainer;

    // Accessors used by the response callbacks.
    public static final RelativeLayout getLoadingLayout(RecordingsFragment fragment) {
        return fragment.loadingLayout;
    }

    public static final SwipeRefreshLayout getSwipeContainer(RecordingsFragment fragment) {
        return fragment.swipeContainer;
    }

    public static final void setRecordedResponse(RecordingsFragment fragment, String recordedResponse) {
        fragment.recordedResponse = recordedResponse;
    }

    public static final void setRestResponse(RecordingsFragment fragment, String restResponse) {
        fragment.restResponse = restResponse;
    }

    /**
     * Stores both raw responses under the same keys onViewCreated reads back, so a recreated
     * fragment can redraw both lists from them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("REST_RESPONSE", this.restResponse);
        outState.putString("REST_GRABADAS_RESPONSE", this.recordedResponse);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The adapter is created at attach time, before bindViews puts it on the realized list. It
        // starts with the list from CollectionsKt.emptyList() until a response arrives.
        adapter = new CallListAdapter(CollectionsKt.emptyList());
    }

    /**
     * Inflates the binding without attaching it to the container and returns its root; the child
     * views are looked up later in bindViews, once onViewCreated runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        this.binding = RecordingsBinding.inflate(inflater, container, false);
        RecordingsBinding recordingsBinding = this.binding;
        // Intrinsics.throwUninitializedPropertyAccessException always throws, so the assignment to
        // null after it is never reached; the same pattern guards every field read in this class.
        if (recordingsBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recordingsBinding = null;
        }
        RelativeLayout root = recordingsBinding.getRoot();
        return root;
    }

    /**
     * Copies the binding's views into fields, connects the realized list to the adapter made in
     * onAttach, wires the close and retry buttons, gives each list its own LinearLayoutManager and
     * hides the loading layout. It must run before anything else touches these fields, which is
     * why onViewCreated calls it first.
     */
    private final void bindViews() {
        RecordingsBinding recordingsBinding = this.binding;
        if (recordingsBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recordingsBinding = null;
        }
        this.labelAccount = recordingsBinding.labelAccount;
        recordingsBinding = this.binding;
        if (recordingsBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recordingsBinding = null;
        }
        this.titleText = recordingsBinding.textTitle;
        recordingsBinding = this.binding;
        if (recordingsBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recordingsBinding = null;
        }
        this.closeButton = recordingsBinding.btnCerrar;
        recordingsBinding = this.binding;
        if (recordingsBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recordingsBinding = null;
        }
        this.swipeContainer = recordingsBinding.swipeContainer;
        recordingsBinding = this.binding;
        if (recordingsBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recordingsBinding = null;
        }
        this.retryLayout = recordingsBinding.reintentarLayout;
        recordingsBinding = this.binding;
        if (recordingsBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recordingsBinding = null;
        }
        this.retryButton = recordingsBinding.reintentarButton;
        recordingsBinding = this.binding;
        if (recordingsBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recordingsBinding = null;
        }
        this.recordedList = recordingsBinding.listGrabadas;
        recordingsBinding = this.binding;
        if (recordingsBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recordingsBinding = null;
        }
        this.loadingLayout = recordingsBinding.loading;
        recordingsBinding = this.binding;
        if (recordingsBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recordingsBinding = null;
        }
        this.realizedList = recordingsBinding.listRealizadas;
        RecyclerView recyclerView = this.realizedList;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listRealizadas");
            recyclerView = null;
        }
        CallListAdapter adapter = this.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            adapter = null;
        }
        // Works because onAttach runs before onViewCreated, so the adapter already exists; had it
        // not, the check above would throw.
        recyclerView.setAdapter(adapter);
        View view = this.closeButton;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnCerrar");
            view = null;
        }
        // The close button pops the parent fragment manager's back stack, which removes this
        // fragment when it was added with a back-stack entry.
        view.setOnClickListener((view1) -> {
            RecordingsFragment.onCloseClick(RecordingsFragment.this, view1);
        });
        AppCompatButton appCompatButton = this.retryButton;
        if (appCompatButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("reintentarButton");
            appCompatButton = null;
        }
        // Retry restarts the full chain from the realized list, which in turn triggers the
        // recordings load on success.
        appCompatButton.setOnClickListener((view1) -> {
            RecordingsFragment.onRetryClick(RecordingsFragment.this, view1);
        });
        LinearLayoutManager manager1 = new LinearLayoutManager(getActivity());
        recyclerView = this.realizedList;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listRealizadas");
            recyclerView = null;
        }

        // Both lists have nested scrolling turned off, so neither RecyclerView dispatches nested
        // scroll events to a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView = this.realizedList;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listRealizadas");
            recyclerView = null;
        }

        // Each list needs a distinct layout manager instance; a LinearLayoutManager can be
        // attached to only one RecyclerView.
        recyclerView.setLayoutManager(manager1);
        LinearLayoutManager manager2 = new LinearLayoutManager(getActivity());
        recyclerView = this.recordedList;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listGrabadas");
            recyclerView = null;
        }

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView = this.recordedList;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listGrabadas");
            recyclerView = null;
        }

        recyclerView.setLayoutManager(manager2);
        RelativeLayout relativeLayout = this.loadingLayout;
        if (relativeLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loading");
            relativeLayout = null;
        }

        // The loading layout starts hidden; the response callbacks hide it again on every reply.
        ViewExtensionsKt.setGone(relativeLayout);
    }

    /**
     * Click handler for the close button; the clicked view is unused.
     */
    private static final void onCloseClick(RecordingsFragment this$0, View it) {
        this$0.getParentFragmentManager().popBackStack();
    }

    /**
     * Click handler for the retry button; the clicked view is unused.
     */
    private static final void onRetryClick(RecordingsFragment this$0, View it) {
        this$0.loadRealizedRecordings();
    }

    /**
     * Runs after onCreateView, so the binding is ready for bindViews. Arguments supply the account
     * id and the two labels; the saved state, when present, supplies the raw responses that decide
     * between redrawing and loading.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.bindViews();
        Bundle bundle = this.getArguments();
        TextView textView;
        if (bundle != null) {
            // With no arguments bundle, accountId keeps its initial empty value and the labels
            // keep their layout text.
            String string = bundle.getString("ID_CUENTA");
            this.accountId = string;

            textView = this.labelAccount;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("labelAccount");
                textView = null;
            }

            textView.setText(bundle.getString("NOMBRE_CUENTA"));
            TextView title = this.titleText;
            if (title == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textTitle");
                title = null;
            }

            title.setText(bundle.getString("TITLE"));
        }

        // Each key is read only if present, so a state saved without one of them leaves that
        // response empty and forces a reload below.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("REST_RESPONSE")) {
                String savedRestResponse = savedInstanceState.getString("REST_RESPONSE");
                this.restResponse = savedRestResponse;
            }

            if (savedInstanceState.containsKey("REST_GRABADAS_RESPONSE")) {
                String savedRecordedResponse = savedInstanceState.getString("REST_GRABADAS_RESPONSE");
                this.recordedResponse = savedRecordedResponse;
            }
        }

        SwipeRefreshLayout swipeRefreshLayout = this.swipeContainer;
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
            swipeRefreshLayout = null;
        }

        // Pull-to-refresh runs the same load as the retry button.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            RecordingsFragment.onRefreshRequested(this);
        });
        swipeRefreshLayout = this.swipeContainer;
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
            swipeRefreshLayout = null;
        }

        // Sets the four colours the refresh spinner cycles through, given as resource ids.
        swipeRefreshLayout.setColorSchemeResources(2131099726, 2131099793, 2131099726, 2131099690);
        // Both stored responses must be non-empty to skip the network; if only one is present,
        // both lists are loaded again, since the recordings request is chained after the realized
        // one.
        if (!"".equals(restResponse) && !"".equals(recordedResponse)) {
            showRealizedList(restResponse);
            this.showRecordedList(this.recordedResponse);
        } else {
            loadRealizedRecordings();
        }
    }


    /**
     * Hides the retry layout, shows the refresh spinner, then requests the first page of up to 25
     * p_recepcion rows for the account with state 8. The server address, port and login token come
     * from the application's companion object. The reply is handled on the callback below.
     */
    public final void loadRealizedRecordings() {
        RelativeLayout layout = this.retryLayout;
        if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("reintentarLayout");
            layout = null;
        }

        ViewExtensionsKt.setGone(layout);
        View view = this.swipeContainer;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
            view = null;
        }

        // Posted to the swipe container's message queue rather than called directly, so the
        // spinner is switched on in a later UI pass instead of inside the current call.
        view.post(() -> {
            showRealizedRefreshing(RecordingsFragment.this);
        });
        RenvaTroApplication.Companion application = RenvaTroApplication.Companion;
        String port = String.valueOf(application.getMAppServerData().getPort());
        String address = application.getMAppServerData().getIp();
        // With accountId "42" the raw filter is
        // [{"property":"o2.rec_iidcuenta","value":42},{"property":"o.rec_nestado","value":8}];
        // Uri.encode then percent-encodes the brackets, braces, quotes, colons and commas so the
        // JSON can travel as one query value.
        String filter = Uri.encode("[{\"property\":\"o2.rec_iidcuenta\",\"value\":" + this.accountId + "},{\"property\":\"o.rec_nestado\",\"value\":8}]");
        // The query fixes page=1, start=0 and limit=25, so at most the first 25 matching rows are
        // ever requested here.
        String url = address + ":" + port + "/rest/search/p_recepcion?page=1&start=0&limit=25&filter=" + filter;
        url = url + ServerUrls.getQuerySuffix(false);
        // The login token is passed to HttpRequest along with the URL; execute() starts the
        // request and the result arrives through onResponse.
        String user = application.getMAppConfigData().getLoginToken();
        (new HttpRequest(url, user, new ResponseCallback() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                // The callback does nothing when getActivity() returns null, so a late response leaves the
                // views untouched.
                if (RecordingsFragment.this.getActivity() != null) {
                    if (RecordingsFragment.getLoadingLayout(RecordingsFragment.this) == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("loading");
                    }
                    RelativeLayout loading = RecordingsFragment.getLoadingLayout(RecordingsFragment.this);
                    SwipeRefreshLayout swipeLayout = null;
                    if (loading == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("loading");
                        loading = null;
                    }

                    ViewExtensionsKt.setGone(loading);
                    // On success the spinner is stopped, the raw JSON is stored for
                    // onSaveInstanceState, the list is filled and the recordings request starts.
                    if (isSuccess) {
                        SwipeRefreshLayout container = RecordingsFragment.getSwipeContainer(RecordingsFragment.this);
                        if (container == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
                        } else {
                            swipeLayout = container;
                        }


                        swipeLayout.setRefreshing(false);
                        RecordingsFragment.setRestResponse(RecordingsFragment.this, response);
                        RecordingsFragment.this.showRealizedList(response);
                        // Starting the second request here, inside the first one's success branch,
                        // is what orders the two loads.
                        RecordingsFragment.this.loadRecordedAudios();
                    } else {
                        // On failure the user gets a long toast with a string resource, the
                        // spinner stops and the recordings request is not started.
                        Toast.makeText(RecordingsFragment.this.getActivity(), 2131951912, Toast.LENGTH_LONG).show();
                        SwipeRefreshLayout container = RecordingsFragment.getSwipeContainer(RecordingsFragment.this);
                        if (container == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
                        } else {
                            swipeLayout = container;
                        }

                        swipeLayout.setRefreshing(false);
                    }

                }
            }
        })).execute();
    }

    /**
     * Same pattern as loadRealizedRecordings but for p_grabacion_audio, filtered only by account
     * id; it is called from the realized-list success handler.
     */
    public final void loadRecordedAudios() {
        RelativeLayout layout = this.retryLayout;
        if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("reintentarLayout");
            layout = null;
        }

        ViewExtensionsKt.setGone(layout);
        View view = this.swipeContainer;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
            view = null;
        }

        view.post(() -> {
            RecordingsFragment.showRecordedRefreshing(RecordingsFragment.this);
        });
        RenvaTroApplication.Companion application = RenvaTroApplication.Companion;
        String port = String.valueOf(application.getMAppServerData().getPort());
        String address = application.getMAppServerData().getIp();
        // With accountId "42" this gives [{"property":"gra_iidcuenta","value":42}] before
        // encoding, again with the id unquoted.
        String filter = Uri.encode("[{\"property\":\"gra_iidcuenta\",\"value\":" + this.accountId + "}]");
        String url = address + ":" + port + "/rest/search/p_grabacion_audio?page=1&start=0&limit=25&filter=" + filter;
        url = url + ServerUrls.getQuerySuffix(false);
        String user = application.getMAppConfigData().getLoginToken();
        (new HttpRequest(url, user, new ResponseCallback() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                if (RecordingsFragment.this.getActivity() != null) {
                    if (RecordingsFragment.getLoadingLayout(RecordingsFragment.this) == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("loading");
                    }
                    RelativeLayout loading = RecordingsFragment.getLoadingLayout(RecordingsFragment.this);
                    SwipeRefreshLayout swipeLayout = null;
                    if (loading == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("loading");
                        loading = null;
                    }

                    ViewExtensionsKt.setGone(loading);
                    // Unlike the first callback, the success branch does not stop the spinner
                    // itself; it stops only through showRecordedList.
                    if (isSuccess) {
                        RecordingsFragment.setRecordedResponse(RecordingsFragment.this, response);
                        RecordingsFragment.this.showRecordedList(response);
                    } else {
                        Toast.makeText(RecordingsFragment.this.getActivity(), 2131951912, Toast.LENGTH_LONG).show();
                        SwipeRefreshLayout container = RecordingsFragment.getSwipeContainer(RecordingsFragment.this);
                        if (container == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
                        } else {
                            swipeLayout = container;
                        }

                        swipeLayout.setRefreshing(false);
                    }

                }
            }
        })).execute();
    }

    /**
     * Parses the response with Gson into CallsResult and hands its rows to the existing adapter,
     * then stops the spinner. It serves both fresh responses and the redraw from saved state.
     */
    public final void showRealizedList(String response) {
        try {
            Gson gson = new Gson();
            CallsResult callsResult = gson.fromJson(response, CallsResult.class);
            CallListAdapter callListAdapter = this.adapter;
            SwipeRefreshLayout swipeLayout = null;
            if (callListAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                callListAdapter = null;
            }

            // The adapter keeps the same instance; only its items change, so the RecyclerView
            // keeps its adapter binding.
            callListAdapter.setItems(callsResult.getRows());
            SwipeRefreshLayout container = this.swipeContainer;
            if (container == null) {
                Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
            } else {
                swipeLayout = container;
            }

            swipeLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted from loadRealizedRecordings to turn the spinner on.
     */
    private static final void showRealizedRefreshing(RecordingsFragment this$0) {
        SwipeRefreshLayout swipeLayout = this$0.swipeContainer;
        if (swipeLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
            swipeLayout = null;
        }

        swipeLayout.setRefreshing(true);
    }

    /**
     * Parses the response into RecordedCallsResult, builds a fresh EventListAdapter over its rows
     * with a click callback bound to this result, and stops the spinner. Exceptions are printed
     * and swallowed, in which case the spinner is not stopped here.
     */
    public final void showRecordedList(String response) {
        try {
            Gson gson = new Gson();
            RecordedCallsResult recordings = gson.fromJson(response, RecordedCallsResult.class);
            Context ctx = this.getContext();
            SwipeRefreshLayout swipeContainer;
            // The recorded list gets a new adapter built from this result only when getContext() returns
            // non-null. The indicator is stopped in either case.
            if (ctx != null) {
                RecyclerView recyclerView = this.recordedList;
                if (recyclerView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("listGrabadas");
                    recyclerView = null;
                }

                // The click lambda captures this exact result object, so a position always indexes
                // the same rows the adapter was built from, even after later responses replace the
                // adapter.
                recyclerView.setAdapter(new EventListAdapter(ctx, recordings.getRows(),
                        position -> RecordingsFragment.onRecordingClick(recordings, this, (int) position)));
            }

            swipeContainer = this.swipeContainer;
            if (swipeContainer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
                swipeContainer = null;
            }

            swipeContainer.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens the audio player for the recording at the clicked position.
    private static final Unit onRecordingClick(RecordedCallsResult recordings, RecordingsFragment this$0, int position) {
        // Looks up the row by adapter position in the captured rows; a position outside the list
        // makes List.get throw.
        AudioRecording audioRecording = recordings.getRows().get(position);

        // AudioActivity receives the recording's file URL and file name as extras; the Unit return
        // value satisfies the adapter's Kotlin callback type.
        Intent audioPlayerIntent = new Intent(this$0.getContext(), AudioActivity.class);
        audioPlayerIntent.putExtra("EXTRA_MULTI_URL", audioRecording.getArchivoURL());
        audioPlayerIntent.putExtra("EXTRA_AUDIO_FILE", audioRecording.getArchivo());
        this$0.startActivity(audioPlayerIntent);
        return Unit.INSTANCE;
    }

    /**
     * Posted from loadRecordedAudios to turn the spinner on.
     */
    private static final void showRecordedRefreshing(RecordingsFragment this$0) {
        SwipeRefreshLayout swipeLayout = this$0.swipeContainer;
        if (swipeLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
            swipeLayout = null;
        }

        swipeLayout.setRefreshing(true);
    }

    /**
     * Refresh-listener target; it reloads from the realized list, so the recordings reload too
     * when that first request succeeds.
     */
    private static final void onRefreshRequested(RecordingsFragment this$0) {
        this$0.loadRealizedRecordings();
    }

    /**
     * Holds no state or methods; the public constructor takes a DefaultConstructorMarker and
     * delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
