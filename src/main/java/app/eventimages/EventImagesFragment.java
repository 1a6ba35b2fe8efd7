/*
 * Shows the image events of one account in a list and lets the user open an event's picture in
 * place of the list. onViewCreated binds the views, reads the account from the arguments and
 * builds the adapter. It then either restores events saved in the instance state or fetches them
 * from the server's search endpoint. The events list is the shared state: each new list is handed
 * to the adapter, and item clicks index into it to build the picture's download URL. The
 * refreshing flag marks a running fetch, and an empty responseJson tells restoreEvents that
 * nothing has been loaded yet.
 */
package app.eventimages;

import permissions.ServerUrls;

import permissions.ImageLoadTask;

import ui.viewextensions.ViewExtensionsKt;

import app.binding.EventImagesBinding;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccEventsResponse;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccImageEvent;

import http.HttpRequest;

import http.ResponseCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class EventImagesFragment extends Fragment {
    private final String logTag;
    private EventImagesBinding binding;
    private AppCompatButton retryButton;
    private ListView listView;
    private RelativeLayout loadingLayout;
    private RelativeLayout retryLayout;
    private SwipeRefreshLayout swipeContainer;
    private ImageRowAdapter adapter;
    private ImageView imageView;
    private String accountId;
    /**
     * Starts as an empty list so the adapter can be built before any fetch. Each later replacement
     * is passed to the adapter's setItems, and item clicks read from it by position.
     */
    private List<AwccImageEvent> events;
    /**
     * True from the start of loadEvents until its callback finishes; while it is set,
     * onSaveInstanceState stores nothing.
     */
    private boolean refreshing;
    private final String responseKey;
    /**
     * Empty until a fetch succeeds or a saved value is restored, and restoreEvents treats empty as
     * "fetch now". It holds the raw response after a fetch but the saved event list after a
     * restore.
     */
    private String responseJson;

    public EventImagesFragment() {
        String simpleName = EventImagesFragment.class.getSimpleName();
        this.logTag = simpleName;
        this.events = new ArrayList<>();
        this.responseKey = "REST_RESPONSE";
        this.responseJson = "";
    }

    /**
     * Copies the views from the binding into fields and attaches the toggle and retry listeners.
     * Every later setup step reads these fields, so this runs first in onViewCreated. Each
     * throwUninitializedPropertyAccessException call throws, so the null assignment after it is
     * never reached.
     */
    private final void bindViews() {
        EventImagesBinding bindingRef = this.binding;
        EventImagesBinding binding = null;
        if (bindingRef == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            bindingRef = null;
        }
        bindingRef.toggleButton.setOnClickListener(onToggleImageClicked(this));
        EventImagesBinding bindingRef2 = this.binding;
        if (bindingRef2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            bindingRef2 = null;
        }
        this.imageView = bindingRef2.eventImage;
        EventImagesBinding bindingRef3 = this.binding;
        if (bindingRef3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            bindingRef3 = null;
        }
        this.swipeContainer = bindingRef3.swipeRefresh;
        EventImagesBinding bindingRef4 = this.binding;
        if (bindingRef4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            bindingRef4 = null;
        }
        // The retry and loading views are found by id under the binding's root, not through
        // binding fields.
        this.retryLayout = (RelativeLayout) bindingRef4.getRoot().findViewById(R.id.reintentarLayout);
        EventImagesBinding bindingRef5 = this.binding;
        if (bindingRef5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            bindingRef5 = null;
        }
        AppCompatButton button = (AppCompatButton) bindingRef5.getRoot().findViewById(R.id.reintentarButton);
        this.retryButton = button;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("reintentarButton");
            button = null;
        }
        button.setOnClickListener(onRetryClicked(this));
        EventImagesBinding bindingRef6 = this.binding;
        if (bindingRef6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            bindingRef6 = null;
        }
        this.listView = bindingRef6.listView;
        EventImagesBinding bindingRef7 = this.binding;
        if (bindingRef7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            binding = bindingRef7;
        }
        this.loadingLayout = (RelativeLayout) binding.getRoot().findViewById(R.id.loading);
        RelativeLayout relativeLayout = this.loadingLayout;
        if (relativeLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loading");
            relativeLayout = null;
        }
        // The loading layout starts hidden; the swipe spinner shows progress instead.
        ViewExtensionsKt.setGone(relativeLayout);
    }

    // Hides the shown image and brings the list back; otherwise leaves the screen
    private static final View.OnClickListener onToggleImageClicked(final EventImagesFragment this$0) {
        return new View.OnClickListener() {
            public final void onClick(View view) {
                // isShown is true only while the image and its ancestors are visible, which is
                // after onImageLoaded has swapped it in.
                if (this$0.imageView.isShown()) {
                    this$0.imageView.setVisibility(View.GONE);
                    this$0.swipeContainer.setVisibility(View.VISIBLE);
                    return;
                }
                this$0.getParentFragmentManager().popBackStack();
            }
        };
    }

    /**
     * Retrying calls loadEvents directly, so any rows already shown stay until a response replaces
     * them.
     */
    private static final View.OnClickListener onRetryClicked(final EventImagesFragment this$0) {
        return new View.OnClickListener() {
            public final void onClick(View view) {
                this$0.loadEvents();
            }
        };
    }

    /**
     * Decides between fetching and reusing data. An empty responseJson means nothing is available,
     * so it fetches. With a saved bundle it parses the JSON array back into events through
     * RowListToken, because Gson needs the full generic type to build AwccImageEvent elements.
     * Without a bundle it keeps the events already in memory. In both of those cases the adapter
     * gets the current list.
     */
    private final void restoreEvents(Bundle bundle) {
        if (Intrinsics.areEqual(responseJson, "")) {
            loadEvents();
            return;
        }

        if (bundle != null) {
            Type listType = new RowListToken().getType();
            events = (List) new Gson().fromJson(responseJson, listType);
        }

        ImageRowAdapter adapterRef = adapter;
        if (adapterRef == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            adapterRef = null;
        }
        adapterRef.setItems(events);
    }

    /**
     * Takes the account id that loadEvents sends, plus the account name and title shown at the
     * top. With no arguments it returns early, leaving accountId null and the texts unchanged.
     */
    private final void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        accountId = bundle.getString("ID_CUENTA");

        EventImagesBinding bindingRef = binding;
        EventImagesBinding binding = null;

        if (bindingRef == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            bindingRef = null;
        }

        bindingRef.accountName.setText(bundle.getString("NOMBRE_CUENTA"));

        EventImagesBinding bindingRef2 = this.binding;
        if (bindingRef2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            binding = bindingRef2;
        }

        binding.title.setText(bundle.getString("TITLE"));
    }

    /**
     * Clears the rows before fetching, so a pull to refresh does not show old events while it
     * waits.
     */
    private final void reloadEvents() {
        events = new ArrayList<>();
        ImageRowAdapter adapterRef = adapter;

        if (adapterRef == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            adapterRef = null;
        }

        adapterRef.setItems(events);
        loadEvents();
    }

    /**
     * Builds the adapter over the current events list and attaches it. With no context it returns
     * before the adapter is created.
     */
    private final void setupList() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        adapter = new ImageRowAdapter(context, events);

        ListView listViewRef = listView;
        if (listViewRef == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listView");
            listViewRef = null;
        }

        ImageRowAdapter adapterRef = adapter;
        if (adapterRef == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            adapterRef = null;
        }

        listViewRef.setAdapter(adapterRef);

        ListView listViewRef2 = listView;
        if (listViewRef2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listView");
            listViewRef2 = null;
        }

        // A height of zero hides the dividers between rows.
        listViewRef2.setDividerHeight(0);

        ListView listViewRef3 = listView;
        if (listViewRef3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listView");
            listViewRef3 = null;
        }

        listViewRef3.setOnItemClickListener(onItemClicked(this));
    }

    /**
     * Builds the download URL for the tapped event's picture and loads it in the background,
     * handing the result to onImageLoaded.
     */
    private static final AdapterView.OnItemClickListener onItemClicked(final EventImagesFragment this$0) {
        return new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
                // The position indexes events, the list most recently handed to the adapter, so
                // the tapped row and the event match.
                AwccImageEvent imageEvent = this$0.events.get(position);
                String port = String.valueOf(RenvaTroApplication.Companion.getMAppServerData().getPort());
                String host = RenvaTroApplication.Companion.getMAppServerData().getIp();

                // Example: folder "f1" and file "e9" give Path=video%5Cf1 and filename=e9.jpg,
                // because Uri.encode escapes the backslash. The user token goes last so the log
                // line below can cut it off.
                String url = host + ':' + port + "/rest/upload/get?search=RenvatroMiscFile&download=false&Path=" + Uri.encode("video\\" + imageEvent.getCarpeta()) + "&mimetype=image%2Fjpeg&filename=" + Uri.encode(imageEvent.getArchivo() + ".jpg") + "&Oauth_Token=" + RenvaTroApplication.Companion.getInstance().getAwccUserToken();

                // The token is kept out of the log
                Log.d("Image URL", url.substring(0, url.indexOf("&Oauth_Token=")));
                new ImageLoadTask(bitmap -> onImageLoaded(this$0, bitmap)).execute(new String[]{url});
            }
        };
    }

    /**
     * Replaces the list with the picture when a bitmap arrives, and the toggle button reverses
     * this. A null bitmap shows an error toast, and only while the fragment still has a context.
     */
    private static final void onImageLoaded(EventImagesFragment this$0, Bitmap bitmap) {
        if (bitmap != null) {
            this$0.imageView.setImageBitmap(bitmap);
            this$0.swipeContainer.setVisibility(View.GONE);
            this$0.imageView.setVisibility(View.VISIBLE);
        } else {
            Context context = this$0.getContext();
            if (context != null) {
                Toast.makeText(context, this$0.getResources().getString(R.string.error_reintentelo_mas_tarde), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies the saved events JSON into responseJson so restoreEvents knows data exists; it must
     * run before restoreEvents.
     */
    private final void restoreResponse(Bundle bundle) {
        // A bundle saved during a running fetch has no such key, so responseJson stays as it was.
        if (bundle != null && bundle.containsKey(responseKey)) {
            String response = bundle.getString(responseKey);
            responseJson = response;
        }
    }

    /**
     * A pull gesture calls reloadEvents, which clears the rows and fetches again; the spinner
     * cycles through the four given colors.
     */
    private final void setupSwipeRefresh() {
        SwipeRefreshLayout swipeContainerRef = swipeContainer;
        SwipeRefreshLayout swipeContainerRef2 = null;
        if (swipeContainerRef == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
            swipeContainerRef = null;
        }

        swipeContainerRef.setOnRefreshListener(onRefreshRequested(this));

        SwipeRefreshLayout swipeContainerRef3 = swipeContainer;
        if (swipeContainerRef3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
            swipeContainerRef2 = null;
        } else {
            swipeContainerRef2 = swipeContainerRef3;
        }

        swipeContainerRef2.setColorSchemeResources(R.color.blue_renvatro_header, R.color.orange_renvatro, R.color.blue_renvatro_header, R.color.green_renvatro);
    }

    private static final SwipeRefreshLayout.OnRefreshListener onRefreshRequested(final EventImagesFragment this$0) {
        return new SwipeRefreshLayout.OnRefreshListener() {
            public final void onRefresh() {
                this$0.reloadEvents();
            }
        };
    }

    private static final void showRefreshing(EventImagesFragment this$0) {
        SwipeRefreshLayout swipeContainerRef = this$0.swipeContainer;
        if (swipeContainerRef == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
            swipeContainerRef = null;
        }
        swipeContainerRef.setRefreshing(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the parsed events, not the raw response, because restoreEvents parses this value
        // as a list. An empty list is saved as "[]". That is not an empty string, so restoring
        // shows an empty list without refetching. Nothing is saved while a load is running, so the
        // recreated fragment fetches again.
        if (!refreshing) {
            outState.putString(responseKey, new Gson().toJson(events));
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The order matters. Views must be bound before anything uses them, and the adapter must exist
     * before restoreEvents or a fetch sets items. restoreResponse must also fill responseJson
     * before restoreEvents checks it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        readArguments();
        setupList();
        restoreResponse(savedInstanceState);
        setupSwipeRefresh();
        restoreEvents(savedInstanceState);
    }

    /**
     * Fetches the account's events. It hides the retry view, starts the spinner and sends the
     * request. The callback fills the list on success, or shows a toast and stops the spinner on
     * failure.
     */
    public final void loadEvents() {
        refreshing = true;

        RelativeLayout relativeLayout = retryLayout;
        if (relativeLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("reintentarLayout");
            relativeLayout = null;
        }

        relativeLayout.setVisibility(View.GONE);
        SwipeRefreshLayout swipeContainerRef = swipeContainer;
        if (swipeContainerRef == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
            swipeContainerRef = null;
        }

        // Posted, so the spinner is turned on after the current UI work instead of during view
        // setup.
        swipeContainerRef.post(new Runnable() {
            public final void run() {
                EventImagesFragment.showRefreshing(EventImagesFragment.this);
            }
        });

        String port = String.valueOf(RenvaTroApplication.Companion.getMAppServerData().getPort());
        String host = RenvaTroApplication.Companion.getMAppServerData().getIp();
        // Example: host "h", port 8080 and account "15" give
        // h:8080/rest/search/AWCC_ImagenesDeEventos?cue_iid=15&page=1&start=0&limit=50, followed
        // by the shared query suffix. It asks only for page 1 with a limit of 50 rows.
        String url = host + ':' + port + "/rest/search/AWCC_ImagenesDeEventos?cue_iid=" + accountId + "&page=1&start=0&limit=50";
        url = url + ServerUrls.getQuerySuffix(false);

        String apiKey = RenvaTroApplication.Companion.getMAppConfigData().getLoginToken();
        HttpRequest request = new HttpRequest(url, apiKey, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, String response) {

                // A detached fragment has no activity, so the response is dropped before any view
                // or toast is touched.
                if (EventImagesFragment.this.getActivity() == null) {
                    return;
                }

                RelativeLayout loadingRef = loadingLayout;
                if (loadingRef == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("loading");
                    loadingRef = null;
                }

                loadingRef.setVisibility(View.GONE);

                if (success) {
                    // Kept so that a view recreated from this same instance reuses the events
                    // instead of fetching again.
                    responseJson = response;
                    EventImagesFragment.this.parseEvents(response);
                } else {
                    Toast.makeText(EventImagesFragment.this.getActivity(), R.string.error_reintentelo_mas_tarde, Toast.LENGTH_LONG).show();
                    SwipeRefreshLayout refreshLayout = swipeContainer;

                    if (refreshLayout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
                        refreshLayout = null;
                    }

                    refreshLayout.setRefreshing(false);
                }

                // Cleared after either outcome, so the next onSaveInstanceState saves the list
                // again.
                refreshing = false;
            }
        });

        request.execute();
    }

    /**
     * Parses the response object, takes its rows as the new events, hands them to the adapter and
     * stops the spinner. A parse failure is only printed and leaves the previous events in place.
     */
    public final void parseEvents(String json) {
        try {
            Gson gson = new Gson();
            AwccEventsResponse response = gson.fromJson(json, AwccEventsResponse.class);
            events = response.getRows();

            ImageRowAdapter adapterRef = adapter;
            if (adapterRef == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                adapterRef = null;
            }

            adapterRef.setItems(events);

            SwipeRefreshLayout refreshLayout = swipeContainer;
            if (refreshLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
                refreshLayout = null;
            }

            refreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(logTag, "onCreate");

        // Inflated without attaching to the container; the fragment framework adds the returned
        // root itself.
        EventImagesBinding bindingRef = EventImagesBinding.inflate(inflater, container, false);
        binding = bindingRef;

        if (bindingRef == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            bindingRef = null;
        }

        RelativeLayout root = bindingRef.getRoot();
        return root;
    }

    /**
     * Static accessors for the loadingLayout and swipeContainer fields and setters for the
     * refreshing and responseJson fields.
     */
    public static final /* synthetic */ RelativeLayout access$getLoadingLayout$p(EventImagesFragment fragment) {
        return fragment.loadingLayout;
    }

    public static final /* synthetic */ SwipeRefreshLayout access$getSwipeContainer$p(EventImagesFragment fragment) {
        return fragment.swipeContainer;
    }

    public static final /* synthetic */ void access$setRefreshing$p(EventImagesFragment fragment, boolean value) {
        fragment.refreshing = value;
    }

    public static final /* synthetic */ void access$setResponseJson$p(EventImagesFragment fragment, String value) {
        fragment.responseJson = value;
    }
}
