/*
 * Shows the rows of one account in a list. The account id, name and title come from the fragment
 * arguments, the rows are fetched from the server and parsed into Account objects, and tapping a
 * row opens a RowDetailFragment. The calls must run in lifecycle order: onAttach builds the
 * adapter, onCreateView inflates the binding, and onViewCreated wires the views, attaches the
 * adapter and then either reuses earlier data or calls loadData. The rows on screen live in
 * rowsResponse, which both the adapter and onItemClicked use. savedResponse stays empty until data
 * exists, and that decides both reloading and saving state.
 */
package app.account;

import app.binding.ListWithButtonBinding;
import detail.RowDetailFragment;
import http.HttpRequest;
import http.ResponseCallback;
import app.notifications.ContactAdapter;
import permissions.ServerUrls;
import network.RequestMode;
import ui.viewextensions.ViewExtensionsKt;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Account;
import com.renvatro.android.smartpanicsNG.domain.awcc.SmartPanicResult;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountDetailFragment extends Fragment {
    private ListWithButtonBinding binding;
    private ListView listView;
    private ContactAdapter adapter;
    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;
    private RelativeLayout loading;
    private SwipeRefreshLayout swipeContainer;
    private String accountId;
    /**
     * Set true when loadData starts and false once a reply reaches a fragment that is still
     * attached; a reply that arrives after detaching leaves it true.
     */
    private boolean isLoading;
    private final String tag;
    /**
     * Holds the rows currently shown; onItemClicked indexes its list by adapter position, so it
     * must hold the same list, in the same order, as the one last given to the adapter.
     */
    private SmartPanicResult rowsResponse;
    private List<Account> rows;
    private final String stateKey = "REST_RESPONSE";
    /**
     * Empty means no data yet. It holds the raw server reply after a successful load, or the Gson
     * JSON of rowsResponse after a state restore; onViewCreated requests data only while it is
     * empty, and onSaveInstanceState saves only when it is not.
     */
    private String savedResponse = "";

    public AccountDetailFragment() {
        super();
        String simpleName = AccountDetailFragment.class.getSimpleName();
        tag = simpleName;
        // Starts with an empty row list so the adapter and onItemClicked have a list before any
        // reply arrives.
        rowsResponse = new SmartPanicResult(new ArrayList<>(), false, 0);
        rows = CollectionsKt.emptyList();
    }

    /**
     * Must run after onCreateView has set binding; each null check throws
     * UninitializedPropertyAccessException naming the missing field, instead of failing later with
     * a NullPointerException.
     */
    private final void setupViews() {
        ListWithButtonBinding backBinding = this.binding;
        SwipeRefreshLayout colorTarget = null;
        if (backBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            backBinding = null;
        }

        backBinding.imageView.setOnClickListener(view -> onBackClicked(this, view));
        ListWithButtonBinding swipeBinding = this.binding;
        if (swipeBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            swipeBinding = null;
        }
        this.swipeContainer = swipeBinding.swipeRefreshLayout;
        ListWithButtonBinding retryLayoutBinding = this.binding;
        if (retryLayoutBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            retryLayoutBinding = null;
        }
        this.reintentarLayout = retryLayoutBinding.idRetrylayout;
        ListWithButtonBinding retryButtonBinding = this.binding;
        if (retryButtonBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            retryButtonBinding = null;
        }
        this.reintentarButton = retryButtonBinding.appCompatButton;
        AppCompatButton appCompatButton = this.reintentarButton;
        if (appCompatButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("reintentarButton");
            appCompatButton = null;
        }
        appCompatButton.setOnClickListener(view -> onRetryClicked(this, view));
        ListWithButtonBinding listBinding = this.binding;
        if (listBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            listBinding = null;
        }
        this.listView = listBinding.listView;
        ListWithButtonBinding rootBinding = this.binding;
        if (rootBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            rootBinding = null;
        }

        // The loading overlay is found by id in the inflated root and starts hidden; the response
        // callback hides it again on every reply.
        this.loading = (RelativeLayout) rootBinding.getRoot().findViewById(R.id.activity_contacts_loading);
        RelativeLayout relativeLayout = this.loading;
        if (relativeLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loading");
            relativeLayout = null;
        }

        ViewExtensionsKt.setGone(relativeLayout);
        SwipeRefreshLayout swipeRefreshLayout = this.swipeContainer;
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
            swipeRefreshLayout = null;
        }
        // A pull gesture calls loadData again; the four colors form the spinner's color cycle.
        swipeRefreshLayout.setOnRefreshListener(() -> onRefresh(this));
        SwipeRefreshLayout swipeRefreshLayout2 = this.swipeContainer;
        if (swipeRefreshLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
        } else {
            colorTarget = swipeRefreshLayout2;
        }
        colorTarget.setColorSchemeResources(R.color.blue, R.color.yellow, R.color.blue, R.color.green);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is stored before the first successful reply, so a configuration change before
        // then leads to a fresh loadData on the new instance.
        Gson gson = new Gson();
        // Once a response has arrived, rowsResponse is stored as JSON under REST_RESPONSE.
        // restoreState reads it back into savedResponse.
        if (!Intrinsics.areEqual(this.savedResponse, "")) {
            outState.putString(this.stateKey, gson.toJson(this.rowsResponse));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // setupViews must come first, because setupListView reads the listView field that it
        // assigns.
        setupViews();
        Bundle args = getArguments();
        // Without arguments the header texts keep their inflated values and accountId stays null,
        // which loadData then writes into the filter as the word null.
        if (args != null) {
            this.accountId = args.getString("ID_CUENTA");
            ListWithButtonBinding listWithButtonBinding = this.binding;
            if (listWithButtonBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                listWithButtonBinding = null;
            }
            listWithButtonBinding.textView1.setText(args.getString("NOMBRE_CUENTA"));
            ListWithButtonBinding listWithButtonBinding2 = this.binding;
            if (listWithButtonBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                listWithButtonBinding2 = null;
            }
            listWithButtonBinding2.imageView2.setImageResource(
                    R.drawable.ic_personita
            );
            ListWithButtonBinding listWithButtonBinding3 = this.binding;
            if (listWithButtonBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                listWithButtonBinding3 = null;
            }
            listWithButtonBinding3.textView2.setText(args.getString("TITLE"));
        }
        setupListView();
        restoreState(bundle);
        // An empty savedResponse means no earlier data, so a request is made. Otherwise, with a
        // bundle the restored JSON is decoded into rowsResponse; with no bundle, as when the view
        // is recreated on the same instance after returning from the row detail, the rowsResponse
        // still in memory is shown with no new request.
        if (Intrinsics.areEqual(this.savedResponse, "")) {
            loadData();
        } else {
            this.rows = this.rowsResponse.getRows();
            if (bundle != null) {
                Gson gson = new Gson();
                this.rowsResponse = (SmartPanicResult) gson.fromJson(this.savedResponse, SmartPanicResult.class);
            }
            SmartPanicResult tmp = this.rowsResponse;
            ContactAdapter contactAdapter = this.adapter;
            if (contactAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                contactAdapter = null;
            }
            contactAdapter.updateList(tmp.getRows());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView and onViewCreated, so the adapter exists when
        // setupListView attaches it; it starts with rows, the empty list on a fresh instance.
        this.adapter = new ContactAdapter(context, this.rows);
    }

    private final void setupListView() {
        ListView listView = this.listView;
        if (listView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listView");
            listView = null;
        }
        ContactAdapter contactAdapter = this.adapter;
        if (contactAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            contactAdapter = null;
        }
        listView.setAdapter(contactAdapter);
        ListView listView2 = this.listView;
        if (listView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listView");
            listView2 = null;
        }
        listView2.setDividerHeight(0);
        ListView listView3 = this.listView;
        if (listView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listView");
            listView3 = null;
        }
        listView3.setOnItemClickListener(
            (parent, view, position, id) -> {
                onItemClicked(this, parent, view, position, id);
            }
        );
    }

    /**
     * Shows the refresh spinner and requests up to 1000 rows of this account. On reply it hides
     * the spinner and either parses the rows or shows an error toast. It is called from
     * onViewCreated, the retry button and pull to refresh.
     */
    public final void loadData() {
        isLoading = true;
        RelativeLayout relativeLayout = this.reintentarLayout;
        if (relativeLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("reintentarLayout");
            relativeLayout = null;
        }

        relativeLayout.setVisibility(View.GONE);
        SwipeRefreshLayout swipeRefreshLayout = this.swipeContainer;
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
            swipeRefreshLayout = null;
        }

        // setRefreshing is posted to the view's message queue, so it runs on the main thread after
        // pending layout work rather than at once.
        swipeRefreshLayout.post(
            () -> {
                showRefreshing(this);
            }
        );
        RenvaTroApplication.Companion appApplication = RenvaTroApplication.Companion;
        String httpPort = String.valueOf(appApplication.getMAppServerData().getPort());
        // The filter is a one-element JSON array encoded with Uri.encode; accountId is inserted
        // unquoted, so an id of 42 gives [{"property":"CuentaId","value":42}] before encoding. The
        // query asks for page 1 from offset 0 with a limit of 1000.
        String _url = appApplication.getMAppServerData().getIp() + ":" + httpPort + "/rest/search/smartpaniccuenta?page=1&start=0&limit=1000&filter=" + Uri.encode(
                "[{\"property\":\"CuentaId\",\"value\":" + this.accountId + "}]"
        );
        String RESTURL = _url + ServerUrls.getQuerySuffix(false);
        new HttpRequest(
            RESTURL,
            new ResponseCallback() {
                private static final void hideRefreshing(AccountDetailFragment fragment) {
                    SwipeRefreshLayout swipeRefreshLayout = AccountDetailFragment.getSwipeContainer(fragment);
                    if (swipeRefreshLayout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
                        swipeRefreshLayout = null;
                    }

                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onResponse(boolean success, String response) {
                    // A reply that arrives after the fragment has left its activity is dropped
                    // here, before any view is touched.
                    Context context = AccountDetailFragment.this.getActivity();
                    if (context == null) {
                        return;
                    }
                    RelativeLayout relativeLayout = AccountDetailFragment.getLoading(AccountDetailFragment.this);
                    if (relativeLayout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("loading");
                    }
                    relativeLayout = AccountDetailFragment.getLoading(AccountDetailFragment.this);
                    if (relativeLayout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("loading");
                        relativeLayout = null;
                    }

                    relativeLayout.setVisibility(View.GONE);
                    SwipeRefreshLayout swipeRefreshLayout = AccountDetailFragment.getSwipeContainer(AccountDetailFragment.this);
                    if (swipeRefreshLayout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
                        swipeRefreshLayout = null;
                    }

                    swipeRefreshLayout.post(
                        () -> {
                            hideRefreshing(AccountDetailFragment.this);
                        }
                    );
                    if (success) {
                        // The raw reply is kept so onSaveInstanceState has something to save, and
                        // so a later onViewCreated on the same instance skips the reload.
                        AccountDetailFragment.setSavedResponse(AccountDetailFragment.this, response);
                        AccountDetailFragment.this.parseRows(response);
                    } else {
                        Toast.makeText(context, R.string.activity_accounts_error, Toast.LENGTH_LONG).show();
                    }

                    AccountDetailFragment.setLoading(AccountDetailFragment.this, false);
                }
            },
            RequestMode.HYBRID
        ).execute();
    }

    /**
     * Builds a new Account list from the reply's rows array and keeps only rows whose parseJson
     * returns true, then stores the list in rowsResponse and the adapter. A JSONException keeps
     * the rows parsed before it: if the third element is not an object, the first two rows are
     * kept, and a reply with no rows key yields an empty list that clears the screen. Any other
     * exception is printed and not rethrown.
     */
    public final void parseRows(String response) {
        try {
            List<Account> rows = new ArrayList<>();
            try {
                JSONArray rowsArray = new JSONObject(response).getJSONArray("rows");
                int i = 0;
                int count = rowsArray.length();

                while (i < count) {
                    Account row = new Account();
                    JSONObject rowObject = rowsArray.getJSONObject(i);
                    boolean parsed = row.parseJson(rowObject);
                    if (parsed) {
                        rows.add(row);
                    }

                    ++i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.rowsResponse.setRows(rows);
            ContactAdapter contactAdapter = this.adapter;
            if (contactAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                contactAdapter = null;
            }

            contactAdapter.updateList(this.rowsResponse.getRows());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(this.tag, "onCreate");
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        ListWithButtonBinding inflated = ListWithButtonBinding.inflate(inflater, container, false);
        this.binding = inflated;
        if (inflated == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflated = null;
        }

        RelativeLayout root = inflated.getRoot();
        return root;
    }

    private static final void onBackClicked(AccountDetailFragment fragment, View view) {
        fragment.getParentFragmentManager().popBackStack();
    }

    private static final void onRetryClicked(AccountDetailFragment fragment, View view) {
        fragment.loadData();
    }

    private static final void onRefresh(AccountDetailFragment fragment) {
        fragment.loadData();
    }

    /**
     * position indexes rowsResponse's rows, which matches the adapter because each adapter update
     * in this class passes that same list. The account name is forwarded with the row's JSON, and
     * addToBackStack lets the back action return here, where onViewCreated reuses the rows in
     * memory.
     */
    private static final void onItemClicked(AccountDetailFragment fragment, AdapterView parent, View view, int position, long id) {
        SmartPanicResult result = fragment.rowsResponse;
        Account row = (Account) result.getRows().get(position);
        Bundle bundle = new Bundle();
        Bundle arguments = fragment.getArguments();
        bundle.putString("NOMBRE_CUENTA", arguments != null ? arguments.getString("NOMBRE_CUENTA") : null);
        bundle.putString("INFO", row.getJson());
        Fragment detailFragment = new RowDetailFragment();
        detailFragment.setArguments(bundle);
        fragment.getParentFragmentManager().beginTransaction().replace(R.id.fragment_contenedor, detailFragment).addToBackStack(null).commit();
    }

    private final void restoreState(Bundle savedInstanceState) {
        // Only copies the saved string; onViewCreated decodes it into rowsResponse afterwards.
        if (savedInstanceState != null && savedInstanceState.containsKey(this.stateKey)) {
            String string = savedInstanceState.getString(this.stateKey);
            this.savedResponse = string;
        }
    }

    /**
     * Runs posted from loadData; the callback's hideRefreshing turns the spinner off again.
     */
    private static final void showRefreshing(AccountDetailFragment fragment) {
        SwipeRefreshLayout swipeRefreshLayout = fragment.swipeContainer;
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
            swipeRefreshLayout = null;
        }

        swipeRefreshLayout.setRefreshing(true);
    }

    // Accessors used by the response callback
    public static final SwipeRefreshLayout getSwipeContainer(AccountDetailFragment fragment) {
        return fragment.swipeContainer;
    }

    public static final RelativeLayout getLoading(AccountDetailFragment fragment) {
        return fragment.loading;
    }

    public static final void setLoading(AccountDetailFragment fragment, boolean isLoading) {
        fragment.isLoading = isLoading;
    }

    public static final void setSavedResponse(AccountDetailFragment fragment, String savedResponse) {
        fragment.savedResponse = savedResponse;
    }

}
