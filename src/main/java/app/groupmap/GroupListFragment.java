/*
 * Lists the configured group's member accounts and sends the user to the member, map and
 * add-member screens. onViewCreated binds the views and attaches listeners, and every onResume
 * (and the update and retry buttons) calls loadGroupAccounts, which asks the server's search
 * endpoint for up to 1000 rows filtered by group id and account id. The response callback parses
 * each row into a GroupMember, stores the row count in GroupSettings, puts enabled members before
 * the rest, sorts each part by lower-cased name, and installs a new adapter over that list. Item
 * clicks index the same accounts list by position, so its order must match what the adapter shows.
 */
package app.groupmap;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import api.ApiClient;

import auth.AuthProvider;

import app.binding.GroupListFragmentBinding;

import com.google.android.material.snackbar.Snackbar;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Account;
import com.renvatro.android.smartpanicsNG.domain.GroupMember;
import com.renvatro.android.smartpanicsNG.features.tgroup.ConfigureGroupFragment;
import com.renvatro.android.smartpanicsNG.features.tgroup.GroupMemberFragment;

import http.HttpRequest;
import http.ResponseCallback;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.location.ImageUrls;

import permissions.ServerUrls;

import network.RequestMode;

import settings.GroupSettings;

import app.tasks.TimestampedTask;

import ui.viewextensions.ViewExtensionsKt;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GroupListFragment extends Fragment {

    /**
     * Holds no state or behavior.
     */
    public static final GroupListCompanion companion = new GroupListCompanion(null);
    private static final String TAG = GroupListFragment.class.getSimpleName();
    /**
     * Rebuilt on each load that yields at least one member.
     */
    private AccountListAdapter adapter;

    /**
     * Members from the last response, in display order; onDeviceItemClick reads it by list
     * position, which lines up because the adapter is built on this same list.
     */
    private ArrayList<GroupMember> accounts;

    private CardView cvAddMember;

    private CardView cvViewMap;

    /**
     * Set in onAttach and used as the context for the adapter built in the response callback.
     */
    private Context appContext;

    private TimestampedTask groupRepository;

    private AppCompatButton retryButton;

    private RelativeLayout loadingLayout;

    private AppCompatButton updateListButton;

    private ListView deviceList;

    private RelativeLayout retryLayout;

    private GroupListFragmentBinding binding;

    /**
     * Finds the loading layout, retry layout and retry button by resource id on the given view,
     * and takes the rest from binding, so onCreateView must have set binding first. The loading
     * layout starts hidden until loadGroupAccounts shows it.
     */
    private final void bindViews(View view) {
        loadingLayout = (RelativeLayout) view.findViewById(2131362782);
        RelativeLayout relativeLayout = this.loadingLayout;
        if (relativeLayout == null) {
            // The helper always throws, naming the field, so past this check the view is known to
            // be bound; every later field read uses the same guard.
            Intrinsics.throwUninitializedPropertyAccessException("loading");
            relativeLayout = null;
        }
        ViewExtensionsKt.setGone(relativeLayout);

        this.retryLayout = (RelativeLayout) view.findViewById(2131363476);

        GroupListFragmentBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        cvViewMap = binding.cvVerMapa;

        GroupListFragmentBinding binding2 = this.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding2 = null;
        }
        cvAddMember = binding2.cvAddMember;

        retryButton = (AppCompatButton) view.findViewById(2131361987);

        GroupListFragmentBinding binding3 = this.binding;
        if (binding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding3 = null;
        }

        updateListButton = binding3.btnUpdateList;

        GroupListFragmentBinding binding4 = this.binding;
        if (binding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding4 = null;
        }

        deviceList = binding4.listDispositivos;

        ListView listView = this.deviceList;
        if (listView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listDispositivos");
            listView = null;
        }
        // A divider height of 0 removes the lines between rows.
        listView.setDividerHeight(0);
    }

    /**
     * The arguments are attached before the fragment is returned, so they are in place before the
     * navigator's transaction adds it; the image URL is built by ImageUrls from the whole member.
     */
    private final Fragment createMemberFragment(GroupMember groupMember) {
        GroupMemberFragment groupMemberFragment = new GroupMemberFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE_OBJECT", groupMember.getType());
        bundle.putParcelable("DEVICE_OBJECT", groupMember.getCuenta());
        bundle.putString("URL", ImageUrls.buildImageUrl(groupMember));

        groupMemberFragment.setArguments(bundle);
        return groupMemberFragment;
    }


    /**
     * Both the update and the retry button rerun the full load, which first hides the retry layout
     * again.
     */
    private static final void onUpdateListClick(GroupListFragment fragment, View view) {
        fragment.loadGroupAccounts();
    }

    private static final void onRetryClick(GroupListFragment fragment, View view) {
        fragment.loadGroupAccounts();
    }

    /**
     * A member whose account has a null or empty IMEI is not opened: a snackbar shows for 1500 ms
     * and the method returns. Otherwise the member fragment replaces the current one and the
     * transaction goes on the back stack, so Back reverses it.
     */
    private static final void onDeviceItemClick(GroupListFragment fragment, AdapterView<?> adapterView, View view, int position, long id) {

        if (((GroupMember) fragment.accounts.get(position)).getCuenta().getImei() == null
                || ((GroupMember) fragment.accounts.get(position)).getCuenta().getImei().length() == 0) {
            View anchor = fragment.requireView();
            String message = fragment.getString(2131951921);
            fragment.showSnackbar(anchor, message, 1500);
            return;
        }

        Object accounts = fragment.accounts.get(position);
        GroupMember groupMember = (GroupMember) accounts;

        ModuleHostFragment.FragmentNavigator companion = ModuleHostFragment.navigator;
        FragmentManager parentFragmentManager = fragment.getParentFragmentManager();
        companion.replaceAndAddToBackStack(parentFragmentManager, fragment.createMemberFragment(groupMember));
    }

    /**
     * The map replaces the current fragment without a back stack entry, unlike the member and
     * add-member screens.
     */
    private static final void onMapClick(GroupListFragment fragment, View view) {
        ModuleHostFragment.FragmentNavigator companion = ModuleHostFragment.navigator;
        FragmentManager parentFragmentManager = fragment.getParentFragmentManager();
        companion.replace(parentFragmentManager, new GroupMapFragment());
    }

    private static final void onAddMemberClick(GroupListFragment fragment, View view) {
        ModuleHostFragment.FragmentNavigator companion = ModuleHostFragment.navigator;
        FragmentManager parentFragmentManager = fragment.getParentFragmentManager();
        companion.replaceAndAddToBackStack(parentFragmentManager, new ConfigureGroupFragment());
    }

    /**
     * Run by the delayed Runnable posted in showSnackbar.
     */
    private static final void dismissSnackbar(Snackbar snackbar) {
        snackbar.dismiss();
    }

    /**
     * Needs bindViews to have run, since every listener goes on a field it sets; each lambda
     * forwards to a static handler with this fragment as the first argument.
     */
    private void setListeners() {
        final GroupListFragment this$0 = this;
        AppCompatButton appCompatButton = this.updateListButton;
        if (appCompatButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnUpdateList");
            appCompatButton = null;
        }

        appCompatButton.setOnClickListener(m -> onUpdateListClick(this$0, m));
        AppCompatButton appCompatButton2 = this.retryButton;
        if (appCompatButton2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("reintentarButton");
            appCompatButton2 = null;
        }
        appCompatButton2.setOnClickListener(m -> onRetryClick(this$0, m));
        ListView listView = this.deviceList;
        if (listView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listDispositivos");
            listView = null;
        }
        listView.setOnItemClickListener((adapterView, view, i, j) -> onDeviceItemClick(this$0, adapterView, view, i, j));
        CardView cardView = this.cvViewMap;
        if (cardView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cvVerMapa");
            cardView = null;
        }
        cardView.setOnClickListener(m -> onMapClick(this$0, m));
        CardView cardView2 = this.cvAddMember;
        if (cardView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cvAddMember");
            cardView2 = null;
        }
        cardView2.setOnClickListener(m -> onAddMemberClick(this$0, m));
    }

    /**
     * Reloads on every resume, so the list is fetched again each time this fragment comes back to
     * the foreground.
     */
    @Override //androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();

        loadGroupAccounts();
    }

    /**
     * Views must be bound before listeners are set; loading waits for onResume, which comes after
     * this.
     */
    @Override //androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(requireView(), bundle);

        bindViews(view);
        setListeners();
    }

    /**
     * Hides the retry layout, shows the loading layout, builds the search URL and sends the
     * request; every outcome is handled in the callback below.
     */
    public final void loadGroupAccounts() {
        RelativeLayout relativeLayout = this.retryLayout;
        if (relativeLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("reintentarLayout");
            relativeLayout = null;
        }
        ViewExtensionsKt.setGone(relativeLayout);

        RelativeLayout relativeLayout2 = this.loadingLayout;
        if (relativeLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loading");
            relativeLayout2 = null;
        }
        relativeLayout2.setVisibility(View.VISIBLE);

        RenvaTroApplication.Companion companion = RenvaTroApplication.Companion;
        String port = String.valueOf(companion.getMAppServerData().getPort());
        String serverAddress = companion.getMAppServerData().getIp() + ":" + port;
        // The ids go into the filter unquoted; e.g. group 7 and account 42 give
        // [{"property":"GrupoId","value":7},{"property":"CuentaId","value":42}] before URL
        // encoding.
        String encode = Uri.encode("[{\"property\":\"GrupoId\",\"value\":" + companion.getMAppConfigData().getGrupoId() + "},{\"property\":\"CuentaId\",\"value\":" + companion.getMAppConfigData().getAccountId() + "}]");

        // limit=1000 caps the rows one load can return; the server data supplies host and port, so
        // port 8080 gives host + ":8080/rest/search/smartpaniccuenta?limit=1000&filter=" plus the
        // encoded filter.
        String searchUrl = serverAddress + "/rest/search/smartpaniccuenta?limit=1000&filter=" + encode;

        String url = searchUrl + ServerUrls.getQuerySuffix(false);
        companion.getMAppConfigData().getLoginToken();
        Log.i("GRUPO", url);

        HttpRequest mainHttpRequest = new HttpRequest(url, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, String response) {


                // A response that arrives after the fragment has left its activity is dropped
                // without touching any view.
                if (GroupListFragment.this.getActivity() == null) {
                    return;
                }

                // A fresh list for each response, so rows from an earlier load never stay behind.
                GroupListFragment.this.accounts = new ArrayList<>();
                try {
                    if (success) {
                        JSONArray jSONArray = new JSONObject(response).getJSONArray("rows");

                        // The count is the raw row total, stored before any row is parsed, so it
                        // includes rows that later fail to parse; ModuleHostFragment reads it to
                        // choose between the disabled view and the map.
                        GroupSettings.setMemberCount(jSONArray.length());

                        int length = jSONArray.length();
                        for (int i = 0; i < length; i++) {
                            Account account = new Account();

                            JSONObject jSONObject = jSONArray.getJSONObject(i);


                            // The first row that fails to parse shows the retry layout and
                            // stops parsing. accounts keeps only the rows parsed so far, and
                            // those are then sorted and shown.
                            if (account.parseJson(jSONObject)) {
                                GroupMember groupMember = new GroupMember(account);

                                GroupListFragment.this.accounts.add(groupMember);

                            } else {
                                RelativeLayout relativeLayoutAccounts = GroupListFragment.this.retryLayout;

                                if (relativeLayoutAccounts == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("reintentarLayout");
                                    relativeLayoutAccounts = null;
                                }

                                relativeLayoutAccounts.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    } else {
                        // A failed request shows the retry layout; accounts stays empty, so the
                        // list's adapter is cleared below.
                        RelativeLayout relativeLayoutAccounts = GroupListFragment.this.retryLayout;
                        if (relativeLayoutAccounts == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("reintentarLayout");
                            relativeLayoutAccounts = null;
                        }
                        relativeLayoutAccounts.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Any exception, such as a body without a rows array, shows the retry layout;
                    // members parsed before it are still sorted and shown.
                    e.printStackTrace();
                    RelativeLayout relativeLayoutAccounts = GroupListFragment.this.retryLayout;
                    if (relativeLayoutAccounts == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("reintentarLayout");
                        relativeLayoutAccounts = null;
                    }
                    relativeLayoutAccounts.setVisibility(View.VISIBLE);
                }

                // Splits members by groupEnabled: exactly 1 goes in the first list and any other
                // value in the second, and the first list is shown first. E.g. an enabled "Zoe"
                // and a disabled "Ann" show as Zoe, then Ann.
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = new ArrayList();
                Iterator it = GroupListFragment.this.accounts.iterator();



                while (it.hasNext()) {
                    Object next = it.next();

                    GroupMember groupMember = (GroupMember) next;

                    if (groupMember.getCuenta().getGroupEnabled() == 1) {
                        arrayList.add(groupMember);
                    } else {
                        arrayList2.add(groupMember);
                    }
                }


                // Both comparators order by lower-cased name with null names first; the second
                // also treats a null account as a null name.
                CollectionsKt.sortWith(arrayList, new AccountNameComparator<>());
                CollectionsKt.sortWith(arrayList2, new SafeAccountNameComparator());

                // The list is refilled in place, so the field keeps the one object that both the
                // adapter below and item clicks read.
                GroupListFragment.this.accounts.clear();
                GroupListFragment.this.accounts.addAll(arrayList);
                GroupListFragment.this.accounts.addAll(arrayList2);


                RelativeLayout relativeLayoutAccounts = GroupListFragment.this.loadingLayout;
                if (relativeLayoutAccounts == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("loading");
                    relativeLayoutAccounts = null;
                }

                // The loading layout is hidden on every path: success, failed request or
                // exception.
                ViewExtensionsKt.setGone(relativeLayoutAccounts);

                // With no accounts, the list's adapter is cleared.
                if (!GroupListFragment.this.accounts.isEmpty()) {

                    Context context = GroupListFragment.this.appContext;
                    if (context == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mContext");
                        context = null;
                    }

                    // A new adapter over the sorted list, built with the context saved in
                    // onAttach.
                    GroupListFragment.this.adapter = new AccountListAdapter(context, GroupListFragment.this.accounts);

                    ListView listView = GroupListFragment.this.deviceList;

                    if (listView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("listDispositivos");
                        listView = null;
                    }

                    listView.setAdapter(GroupListFragment.this.adapter);

                } else {
                    ListView listView = GroupListFragment.this.deviceList;
                    if (listView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("listDispositivos");
                        listView = null;
                    }
                    listView.setAdapter(null);
                }
            }
        }, RequestMode.HYBRID);


        mainHttpRequest.execute();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attach comes before resume, so the context is set before loadGroupAccounts can start a
        // request.
        this.appContext = context;
    }

    /**
     * Shows message on content for displayInterval milliseconds; item clicks pass 1500.
     */
    public final void showSnackbar(View content, String message, int displayInterval) {

        // With LENGTH_INDEFINITE the delayed dismiss below is the only thing that
        // hides it.
        Snackbar snackbar = Snackbar.make(content, message, Snackbar.LENGTH_INDEFINITE);

        snackbar.show();
        // The no-argument Handler posts to the Looper of the thread that calls showSnackbar.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                GroupListFragment.dismissSnackbar(snackbar);
            }
        }, displayInterval);
    }

    @Override //androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // groupRepository is built here, once per fragment instance, from the ApiClient and
        // AuthProvider instances.
        this.groupRepository = new TimestampedTask(ApiClient.getInstance(), AuthProvider.getInstance());

        Log.d(TAG, "@_ onCreate Group List Fragment");
    }

    @Override //androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {

        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        GroupListFragmentBinding inflatedBinding = GroupListFragmentBinding.inflate(inflater, viewGroup, false);

        this.binding = inflatedBinding;

        if (inflatedBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflatedBinding = null;
        }

        return inflatedBinding.getRoot();
    }


    public static final class GroupListCompanion {
        private GroupListCompanion() {
        }

        public /* synthetic */ GroupListCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
