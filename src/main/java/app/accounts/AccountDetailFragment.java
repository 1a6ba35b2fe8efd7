/*
 * Loads one account's details from the server and shows them in a scrolling form, with a loading
 * view while the request runs and a retry view on failure. onCreateView inflates the binding, then
 * onViewCreated runs bindViews, reads the account id, JSON account info, name and title from the
 * arguments, and restores any saved response. If no response is cached, loadAccount sends the HTTP
 * request; its callback stores a successful body and hands it to showAccount. showAccount fills
 * the text views from the parsed response and from the argument-supplied account info. The raw
 * response is saved in onSaveInstanceState, so a recreated fragment redraws without going back to
 * the network.
 */
package app.accounts;

import permissions.ServerUrls;

import app.binding.FragmentAccountDetailBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AccountResponse;
import com.renvatro.android.smartpanicsNG.domain.model.accounts.AccountInfo;

import http.HttpRequest;
import http.ResponseCallback;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import ui.viewextensions.ViewExtensionsKt;

/**
 * Fragment that displays the details of an account
 */
public final class AccountDetailFragment extends Fragment {

    /**
     * Set in onCreateView, which runs before onViewCreated, so bindViews can read every view from
     * it.
     */
    private FragmentAccountDetailBinding binding;

    // widgets
    private ScrollView contentLayout;
    private RelativeLayout retryLayout;
    private RelativeLayout loadingLayout;
    private TextView addressText, cityText, phoneText, typeText, accountCodeText, statusText;
    private String accountId;
    private AccountInfo accountInfo;

    /**
     * Raw JSON of the last successful account request; the empty string means nothing has been
     * loaded, and onViewCreated fetches only in that case.
     */
    private String response = "";

    /**
     * Static accessors that the anonymous ResponseCallback in loadAccount uses to reach the
     * private layout fields.
     */
    public static final ScrollView getContentLayout(AccountDetailFragment fragment) {
        return fragment.contentLayout;
    }

    public static final RelativeLayout getLoadingLayout(AccountDetailFragment fragment) {
        return fragment.loadingLayout;
    }

    public static final RelativeLayout getRetryLayout(AccountDetailFragment fragment) {
        return fragment.retryLayout;
    }

    /**
     * Called only after a successful request, so the saved instance state holds a body that
     * showAccount can parse again.
     */
    public static final void setResponse(AccountDetailFragment fragment, String response) {
        fragment.response = response;
    }

    // region View Binding
    private void bindViews() {
        contentLayout = binding.scrollContent;
        retryLayout = binding.layoutRetry;

        // The retry button repeats the whole request, which resets the views to the loading state.
        binding.getRoot().findViewById(R.id.button_reintentar).setOnClickListener(v -> onRetryClick(this, v));
        // The back button leaves the screen by popping the parent fragment manager's back stack.
        binding.buttonBack.setOnClickListener(v -> onReloadClick(this, v));

        // Hidden until loadAccount starts a request, so a restored response is drawn without a
        // spinner.
        loadingLayout = binding.getRoot().findViewById(R.id.loading);
        loadingLayout.setVisibility(View.GONE);

        addressText = binding.textAddress;
        cityText = binding.textCity;
        phoneText = binding.textPhone;
        typeText = binding.textAccountType;
        accountCodeText = binding.textAccountCode;
        statusText = binding.textAccountStatus;
    }

    /**
     * Click handler behind the retry button; the view argument is ignored.
     */
    private static void onRetryClick(AccountDetailFragment fragment, View view) {
        fragment.loadAccount();
    }

    /**
     * Click handler behind the back button; it does not reload anything.
     */
    private static void onReloadClick(AccountDetailFragment fragment, View view) {
        fragment.getParentFragmentManager().popBackStack();
    }
    // endregion

    // region API Request
    private void loadAccount() {
        /** Obtener información General de la Cuenta **/
        retryLayout.setVisibility(View.GONE);
        // Content is hidden together with the retry view, so while the request runs only the
        // loading view shows.
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // The URL is built as <ip>:<port>/rest/cuenta/<accountId>; if the arguments gave no id,
        // string concatenation inserts "null".
        String port = String.valueOf(RenvaTroApplication.Companion.getMAppServerData().getPort());
        String url = RenvaTroApplication.Companion.getMAppServerData().getIp() +
                ':' +
                port +
                "/rest/cuenta/" +
                accountId;
        String urlAwcc = url + ServerUrls.getQuerySuffix(true);
        // The login token from the app configuration is sent with the request.
        String token = RenvaTroApplication.Companion.getMAppConfigData().getLoginToken();
        new HttpRequest(urlAwcc, token, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, @NotNull String response) {
                // The loading view is hidden before the getActivity() check, so it is cleared even when the
                // method returns early.
                View view = getLoadingLayout(AccountDetailFragment.this);
                // throwUninitializedPropertyAccessException always throws, so if the layout were
                // unset the following assignment never runs and nothing is dereferenced.
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("loading");
                    view = null;
                }
                view.setVisibility(View.GONE);
                // A null activity means the fragment is detached; returning here avoids getString
                // and view updates on a fragment with no host.
                if (AccountDetailFragment.this.getActivity() == null) {
                    return;
                }
                // On success the body is stored before drawing, so it survives recreation even if
                // showAccount later fails to parse it.
                if (success) {
                    setResponse(AccountDetailFragment.this, response);
                    showAccount(response);
                } else {
                    View view2 = getContentLayout(AccountDetailFragment.this);
                    if (view2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("contentLayout");
                        view2 = null;
                    }
                    view2.setVisibility(View.GONE);
                    View view3 = getRetryLayout(AccountDetailFragment.this);
                    if (view3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("reintentarLayout");
                        view3 = null;
                    }
                    view3.setVisibility(View.VISIBLE);
                }
            }
        }).execute();
    }

    /**
     * A null bundle is a first creation; the response stays empty and onViewCreated fetches.
     */
    private void restoreState(Bundle bundle) {
        if (bundle == null) return;
        if (bundle.containsKey("response")) {
            String string = bundle.getString("response");
            response = string;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Exceptions from writing the state are swallowed, so saving the instance state still
        // reaches the superclass call.
        try {
            outState.putString("response", response);
        } catch (Exception ignored) {}
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before loadAccount or showAccount, both of which use the bound views.
        bindViews();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the arguments lack INFO, accountInfo stays null and showAccount throws on the
            // address line, which its catch turns into the retry view.
            accountId = bundle.getString("ID_CUENTA");
            Gson gson = new Gson();
            accountInfo = gson.fromJson(bundle.getString("INFO"), AccountInfo.class);
            binding.textAccountName.setText(bundle.getString("NOMBRE_CUENTA"));
            binding.textTitle.setText(bundle.getString("TITLE"));
        }
        // Restoring before the length check lets a recreated fragment reuse the saved body instead
        // of requesting again.
        restoreState(savedInstanceState);
        if (response.length() == 0) {
            loadAccount();
        } else {
            showAccount(response);
        }
    }

    /**
     * Mostrar datos de la cuenta
     */
    public void showAccount(String response) {
        // Skips drawing when detached, since getString needs a host.
        if (getActivity() == null) {
            return;
        }
        try {
            // retrieve response
            Gson gson = new Gson();
            // Malformed JSON throws here and falls to the catch, which shows the retry view.
            AccountResponse account = gson.fromJson(response, AccountResponse.class);
            // display data
            TextView textView = accountCodeText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textViewAccountCode");
                textView = null;
            }
            // The account code line uses the network response, while address, city, type and
            // status come from accountInfo from the arguments.
            textView.setText(getString(R.string.label_accountCode) + " " + account.getAccountName());
            // address
            textView = addressText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textViewAddress1");
                textView = null;
            }
            textView.setText(getString(R.string.label_address) + ": " + accountInfo.getCalle());
            // city
            textView = cityText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textViewCity");
                textView = null;
            }
            // With locality A, province B and postal code 1234 this reads "<locality label>: A, B
            // (1234)".
            textView.setText(
                    getString(R.string.label_locality) + ": " +
                            accountInfo.getLocalidad() + ", " +
                            accountInfo.getProvincia() + " (" +
                            accountInfo.getCodigoPostal() + ")"
            );
            // phone
            textView = phoneText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textViewPhone");
                textView = null;
            }
            textView.setText(getString(R.string.label_number) + " " + account.getTelefono());
            // type
            textView = typeText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textViewAccountType");
                textView = null;
            }
            textView.setText(getString(R.string.label_botonType) + " " + accountInfo.getTipo());
            // Status
            textView = statusText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textViewAccountStatus");
                textView = null;
            }
            textView.setText(getString(R.string.label_status) + " " + accountInfo.getEstado());

            // show content layout
            ViewExtensionsKt.setVisible(contentLayout);
        } catch (Exception e) {
            // Any failure while parsing or drawing ends with content hidden and the retry view
            // shown.
            e.printStackTrace();
            // hide content layout
            ViewExtensionsKt.setGone(contentLayout);
            // show retry layout
            ViewExtensionsKt.setVisible(retryLayout);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentAccountDetailBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

}
