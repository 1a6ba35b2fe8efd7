/*
 * Lists the user's accounts of one kind, chosen by a bundle argument, and fetches them from the
 * configured server over HTTP. onViewCreated builds the URL from the stored host and port plus a
 * per-type path and filter, records the account type, starts loadAccounts, and then calls
 * setupViews to bind the views. The response callback reads those bound views. It parses the JSON
 * with Gson into AccountsResponse and shows the rows through an AccountsAdapter, switching between
 * the loading card and the error view. The close button pops the parent fragment manager's back
 * stack.
 */
package com.renvatro.android.smartpanicsNG.features.requestservice;

import permissions.ServerUrls;

import app.binding.RequesServiceSelectBinding;
import app.ui.itemtype.AccountsAdapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.model.accounts.AccountInfo;
import com.renvatro.android.smartpanicsNG.domain.model.accounts.AccountsResponse;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import alerts.AlertSender;

import http.HttpRequest;
import http.ResponseCallback;

import java.util.ArrayList;

public final class RequesServiceSelectFragment extends Fragment {
    private AppCompatButton actionButton;
    /**
     * Set to 1 for "fixes", 2 for "mobiles" and 3 for "video" in onViewCreated, and stays 0 for
     * any other argument; it is passed to AccountsAdapter.
     */
    private int accountType;
    private ImageView closeButton;
    private RequesServiceSelectBinding binding;
    private RelativeLayout errorView;
    private CardView loadingView;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private final String logTag = RequesServiceSelectFragment.class.getSimpleName();
    /**
     * Replaced by the response rows on each successful load.
     */
    private ArrayList<AccountInfo> accounts = new ArrayList<>();

    private final void loadAccounts(String url) {
        // onViewCreated calls this before setupViews, so errorView can still be null here; the
        // null check skips hiding it in that case.
        View view = this.errorView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        ResponseCallback iterationCallback = new ResponseCallback() {
            @Override
            public void onResponse(boolean success, String response) {
                Log.d(RequesServiceSelectFragment.this.logTag, "result is: " + success + "\nresponse is: " + response);
                // Any exception in this block takes the catch branch and shows the error view: a
                // parse failure, null rows, a failed cast or an unassigned view.
                if (success) {
                    try {
                        AccountsResponse accountsResponse = (AccountsResponse) new Gson().fromJson(response, AccountsResponse.class);
                        RequesServiceSelectFragment requesServiceSelectFragment = RequesServiceSelectFragment.this;
                        // The cast requires getRows to return an ArrayList; any other List type
                        // throws ClassCastException, which is caught below.
                        ArrayList<AccountInfo> rows = (ArrayList<AccountInfo>) accountsResponse.getRows();
                        // Throws when the response JSON has no rows, which also ends in the error
                        // view.
                        Intrinsics.checkNotNull(rows);
                        requesServiceSelectFragment.accounts = rows;
                        RecyclerView recyclerView = RequesServiceSelectFragment.this.recyclerView;
                        if (recyclerView == null) {
                            // This call always throws, so the null assignment after it never runs;
                            // the exception is caught by the catch below.
                            Intrinsics.throwUninitializedPropertyAccessException("recyclerview");
                            recyclerView = null;
                        }
                        ArrayList<AccountInfo> accounts = RequesServiceSelectFragment.this.accounts;
                        Context requireContext = RequesServiceSelectFragment.this.requireContext();
                        int accountType = RequesServiceSelectFragment.this.getAccountType();
                        CardView cardView = RequesServiceSelectFragment.this.loadingView;
                        if (cardView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewLoading");
                            cardView = null;
                        }
                        AccountsAdapter accountsAdapter = new AccountsAdapter(accounts, requireContext, accountType, cardView);
                        recyclerView.setAdapter(accountsAdapter);
                        View view2 = RequesServiceSelectFragment.this.loadingView;
                        if (view2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewLoading");
                            view2 = null;
                        }
                        // The loading card is hidden only after the adapter is attached, so it
                        // stays visible until the list can be drawn.
                        view2.setVisibility(View.GONE);
                        Unit unit = Unit.INSTANCE;
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        View view3 = RequesServiceSelectFragment.this.errorView;
                        if (view3 != null) {
                            view3.setVisibility(View.VISIBLE);
                            Unit unit2 = Unit.INSTANCE;
                            return;
                        }
                        return;
                    }
                }
                // Reached when the request reports failure; the error view is shown only if
                // setupViews has already assigned it.
                View view4 = RequesServiceSelectFragment.this.errorView;
                if (view4 != null) {
                    view4.setVisibility(View.VISIBLE);
                }
            }
        };
        // The request carries the user token held by the application instance and reports back
        // through the callback above.
        HttpRequest httpRequest = new HttpRequest(url, RenvaTroApplication.Companion.getInstance().getAwccUserToken(), iterationCallback);
        new AlertSender().send(this.logTag + " - Accounts URL: " + url);
        httpRequest.execute();
    }

    /**
     * Popping the parent manager's back stack removes this fragment and returns to the previous
     * entry.
     */
    private static final void onCloseClick(RequesServiceSelectFragment requesServiceSelectFragment, View view) {
        requesServiceSelectFragment.getParentFragmentManager().popBackStack();
    }

    public final int getAccountType() {
        return this.accountType;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToParent is false because the Fragment attaches the returned root to the container
        // itself.
        RequesServiceSelectBinding inflate = RequesServiceSelectBinding.inflate(getLayoutInflater(), viewGroup, false);
        this.binding = inflate;
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflate = null;
        }
        RelativeLayout root = inflate.getRoot();
        return root;
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        String accountTypeName;
        super.onViewCreated(requireView(), bundle);
        Log.d(this.logTag, "onCreate");
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The key is read exactly as spelled, "typeAcount"; with no arguments the name stays
            // null.
            accountTypeName = arguments.getString("typeAcount");
        } else {
            accountTypeName = null;
        }
        RenvaTroApplication.Companion companion = RenvaTroApplication.Companion;
        String port = String.valueOf(companion.getMAppServerData().getPort());
        String host = companion.getMAppServerData().getIp();
        StringBuilder sb = new StringBuilder();
        sb.append(host);
        sb.append(':');
        sb.append(port);
        // The URL has no scheme added here; for example, host h and port 8080 give "h:8080".
        String url = sb.toString();
        // Comparisons ignore case, and a null name matches none of the three. At most one branch
        // can match, so an unknown name leaves only host:port plus the suffix, with accountType 0.
        if (StringsKt.equals(accountTypeName, "fixes", true)) {
            url = url + "/rest/search/cuentaByDealerAwcc?filter=";
            url = url + "[{\"property\":\"cue_nllaveul\",\"value\":\"1\"},{\"property\":\"_tip_nTipo:NOT\",\"value\":\"1,2,3,5\"}]&sort=([{\"property\":\"cue_cnombre\",\"direction\":\"ASC\"}]";
            this.accountType = 1;
        }
        if (StringsKt.equals(accountTypeName, "mobiles", true)) {
            url = url + "/Rest/search/vehicle?filter=";
            url = url + "[{\"property\":\"tip_nTipo:NOTININT\",\"value\":\"3\"}]";
            this.accountType = 2;
        }
        if (StringsKt.equals(accountTypeName, "video", true)) {
            url = url + "/rest/search/m_cuentas_video_links?page=1&start=0&limit=1000";
            this.accountType = 3;
        }
        // Every variant gets the same query suffix. The request starts before setupViews runs, so
        // the response can only use views bound after this point.
        loadAccounts(url + ServerUrls.getQuerySuffix(false));
        setupViews(view);
    }

    /**
     * Caches the binding's views in fields that the response callback reads. The loading card is
     * looked up by resource id on the given view rather than through the binding.
     */
    public final void setupViews(View view) {
        RequesServiceSelectBinding requesServiceSelectBinding = this.binding;
        View view2 = null;
        if (requesServiceSelectBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            requesServiceSelectBinding = null;
        }
        this.closeButton = requesServiceSelectBinding.closeButton;
        // Loading overlay card
        this.loadingView = (CardView) view.findViewById(2131363472);
        RequesServiceSelectBinding requesServiceSelectBinding2 = this.binding;
        if (requesServiceSelectBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            requesServiceSelectBinding2 = null;
        }
        this.recyclerView = requesServiceSelectBinding2.recyclerView;
        RequesServiceSelectBinding requesServiceSelectBinding3 = this.binding;
        if (requesServiceSelectBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            requesServiceSelectBinding3 = null;
        }
        this.errorView = requesServiceSelectBinding3.errorView;
        RequesServiceSelectBinding requesServiceSelectBinding4 = this.binding;
        if (requesServiceSelectBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            requesServiceSelectBinding4 = null;
        }
        this.actionButton = requesServiceSelectBinding4.actionButton;
        // The default constructor lays the account rows out vertically.
        this.layoutManager = new LinearLayoutManager(requireContext());
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerview");
            recyclerView = null;
        }
        LinearLayoutManager linearLayoutManager = this.layoutManager;
        if (linearLayoutManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("linearLayoutManager");
            linearLayoutManager = null;
        }
        recyclerView.setLayoutManager(linearLayoutManager);
        ImageView imageView = this.closeButton;
        if (imageView == null) {
            // Throws when the close button was not bound, so the listener below is attached only
            // to a real view.
            Intrinsics.throwUninitializedPropertyAccessException("btnCerrar");
        } else {
            view2 = imageView;
        }
        // The listener delegates to onCloseClick, passing this fragment so that it pops its own
        // parent manager's back stack.
        view2.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view3) {
                RequesServiceSelectFragment.onCloseClick(RequesServiceSelectFragment.this, view3);
            }
        });
    }
}
