/*
 * Shows the dealer's accounts in a list and opens a remote-commands screen for the account the
 * user picks. Each onResume runs updateContentState, which checks module access and Awcc
 * availability. While modules are still loading it re-checks once a second through the handler;
 * otherwise it calls loadAccounts. loadAccounts fetches the account rows over HTTP, then
 * fetchCommandsAndAdd asks for each row's commands and keeps only accounts that have at least one;
 * the last completion calls showAccounts, which sorts the list, binds the adapter and may open the
 * only account. The lock and order controls set up in onViewCreated filter and re-sort through the
 * adapter.
 */
package app.accounts2;

import permissions.ServerUrls;

import accountlist.AccountAdapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.remotecommands.AccountListener;
import app.remotecommands.CommandsListener;
import app.remotecommands.RemoteCommandsFragment;
import app.remotecommands.SecondaryListener;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.model.accounts.AccountInfo;
import com.renvatro.android.smartpanicsNG.domain.model.accounts.AccountsResponse;
import com.renvatro.android.smartpanicsNG.domain.model.commands.CommandsResponse;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import alerts.AlertSender;
import featureflags.FeatureManager;
import network.RequestMode;

import http.HttpRequest;
import http.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Reflection;

import sentcommands.SentCommandsFragment;

import app.remotecommands.CommandsRequest;

import callbacks.ApiCallback;
import api.ApiClient;
import auth.AuthProvider;
import awcc.AlarmAvailability;

/**
 * Serves as the listener for the commands and sent-commands screens, so they can close back to
 * this list or open the history of the selected account.
 */
public final class AccountsFragment extends Fragment implements CommandsListener, SecondaryListener, AccountListener {

    private final String logTag = "@_" + Reflection.getOrCreateKotlinClass(AccountsFragment.class).getSimpleName();
    private RelativeLayout retryLayout;
    private AppCompatButton retryButton;
    private RecyclerView accountsList;
    /**
     * Accounts kept for display in the current load. Each load replaces this with a new list, and
     * the callbacks compare against the list they captured so that results from older loads are
     * dropped.
     */
    private List<AccountInfo> accounts;
    /**
     * Command requests still outstanding in the current load. It starts at the row count and drops
     * in onComplete; when it reaches zero, showAccounts runs.
     */
    private int pendingCommandRequests;
    private SwipeRefreshLayout swipeContainer;
    private AccountAdapter adapter;
    private View moduleDisabledView;
    private ImageView lockClosedIcon;
    private ImageView lockOpenIcon;
    private ImageView orderFilterIcon;
    private ImageView closeFilterIcon;
    private AppCompatRadioButton filterByNameRadio;
    private AppCompatRadioButton filterByDateRadio;
    private LinearLayout lockFilterLayout;
    private LinearLayout orderFilterLayout;
    private CardView cardView;
    /**
     * Whether the closed-lock or the open-lock filter is on. The two click handlers keep at most
     * one of them true.
     */
    private boolean lockClosedActive;
    private boolean lockOpenActive;
    /**
     * True until showAccounts has opened a single account once, so later loads in the same
     * fragment instance do not open it again.
     */
    private boolean autoOpenPending = true;
    /**
     * Set by createCommandFragment and read by onHistoryRequested. Both stay null until an account
     * has been opened.
     */
    private String selectedAccountId;
    private String selectedAccountName;
    /**
     * Created in onCreateView. updateContentState posts refreshRunnable only when this is
     * non-null.
     */
    private Handler handler;
    @Override
    public void onHistoryRequested() {
        // Preparar argumentos
        Bundle args = new Bundle();
        // Passes the account most recently chosen through createCommandFragment. Both strings are
        // null if no account has been chosen yet.
        args.putString("ID_CUENTA", selectedAccountId);
        args.putString("NOMBRE_CUENTA", selectedAccountName);
        args.putBoolean("showCard", true);

        // Crear el fragmento de comandos enviados
        SentCommandsFragment sentCommandsFragment = new SentCommandsFragment();
        sentCommandsFragment.setArguments(args);
        sentCommandsFragment.setListener(this); // Establecer el listener

        HomeActivity.Companion.replaceFragment(getParentFragmentManager(), sentCommandsFragment);
    }
    // Reintenta actualizar el estado en el hilo de UI
    private final Runnable refreshRunnable = () -> {
        Activity activity = getActivity();
        if (activity != null) {
            // Moves to the UI thread because the work touches views. If the fragment is detached,
            // getActivity is null and nothing new is posted, so polling stops here.
            activity.runOnUiThread(() -> updateStateOnUi(this));
        }
    };

    /**
     * Resets the lock icons to their idle images and shows the spinner only when nothing is listed
     * yet. It then requests the account rows; the list and the retry panel stay hidden until a
     * result arrives.
     */
    private void loadAccounts() {
        // Estado inicial de los íconos de candado/lock
        lockClosedIcon.setImageResource(R.drawable.ic_lock_close);
        lockOpenIcon.setImageResource(R.drawable.ic_unlock_close);

        // Mostrar spinner de carga si la lista está vacía
        if (accountsList.getAdapter() == null || (accountsList.getAdapter().getItemCount() == 0)) {
            swipeContainer.post(() -> swipeContainer.setRefreshing(true));
        }
        // Ocultar lista y layout de reintento mientras carga
        accountsList.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);

        // Construir URL
        RenvaTroApplication.Companion comp = RenvaTroApplication.Companion;
        // The ip and port from the stored server data are joined with a colon before the search
        // path.
        String port = String.valueOf(comp.getMAppServerData().getPort());
        String baseUrl = comp.getMAppServerData().getIp() + ":" + port +
                "/rest/search/cuentaByDealerAwcc?filter=";
        // The JSON filter is URL-encoded so its brackets, quotes and commas survive in the query
        // string. The ServerUrls query suffix is appended after it.
        String filter1 = Uri.encode(
                "[{\"property\":\"cue_nllaveul\",\"value\":\"1\"},{\"property\":\"_tip_nTipo:NOT\",\"value\":\"1,2,3,5\"}]"
        );
        String finalUrl = baseUrl + filter1 + ServerUrls.getQuerySuffix(false);

        // Crear y ejecutar la petición
        String token = comp.getInstance().getAwccUserToken();
        HttpRequest request = new HttpRequest(finalUrl, token, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, String response) {
                Log.d(logTag, "result is: " + success + "\nresponse is: " + response);
                // Returns without touching any views once the fragment is no longer attached to an
                // activity.
                if (getActivity() == null) return;

                if (success) {
                    try {
                        // Parse failures, or a missing row list, land in the catch below, which
                        // shows the retry panel and stops the spinner.
                        AccountsResponse ar = new Gson().fromJson(response, AccountsResponse.class);
                        List<AccountInfo> rows = ar.getRows();
                        // A fresh list makes callbacks still pending from an earlier load see a
                        // different list, so they ignore themselves. For example, with 3 rows the
                        // counter starts at 3 and showAccounts runs when the third request
                        // completes.
                        accounts = new ArrayList<>();
                        pendingCommandRequests = rows.size();
                        // With no rows the loop starts no request, so showAccounts is called
                        // directly.
                        for (AccountInfo acc : rows) {
                            fetchCommandsAndAdd(acc, rows);
                        }
                        if (rows.isEmpty()) {
                            showAccounts(rows);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        retryLayout.setVisibility(View.VISIBLE);
                        swipeContainer.setRefreshing(false);
                    }
                } else {
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        String debugMsg = "Accounts URL: " + finalUrl;
        // Sends the built URL through AlertSender as a diagnostic message before the request runs.
        new AlertSender().send(this.logTag + " - " + debugMsg);
        request.execute();
    }

    /**
     * Consulta los comandos de la cuenta y la agrega a la lista si tiene alguno.
     */
    private void fetchCommandsAndAdd(AccountInfo account, List<AccountInfo> allAccounts) {
        // A snapshot of this load's list. Every callback compares against it by identity.
        final List<AccountInfo> target = accounts;
        new CommandsRequest(
                ApiClient.getInstance(),
                AuthProvider.getInstance(),
                account.getId()
        ).execute(new ApiCallback<CommandsResponse>() {
            @Override
            public void onSuccess(CommandsResponse comandos) {
                // Ignores a result whose load has been replaced. Accounts are added in completion
                // order, so the list stays unordered until showAccounts sorts it.
                if (accounts != target) return;
                if (comandos.getComandoList() != null && !comandos.getComandoList().isEmpty()) {
                    if (accounts != null) accounts.add(account);
                }
            }

            @Override
            public void onError(Throwable e) {
                // An error is counted like a completion, so the counter still reaches zero and the
                // list is shown without the failed account.
                onComplete();
            }

            @Override
            public void onComplete() {
                if (accounts != target) return;
                // The last request of the current load to complete calls showAccounts. Every
                // request, including failed ones, makes the list visible when it completes.
                pendingCommandRequests--;
                if (pendingCommandRequests == 0) {
                    // Passes the full row list, not the filtered one. showAccounts uses it only
                    // for the single-account check.
                    showAccounts(allAccounts);
                }
                accountsList.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Stores the account as the current selection, which onHistoryRequested later passes on. The
     * listeners route the commands screen's callbacks back here.
     */
    private RemoteCommandsFragment createCommandFragment(AccountInfo accountInfo) {
        selectedAccountId = accountInfo.getId();
        selectedAccountName = accountInfo.getNombre();

        RemoteCommandsFragment fragment = RemoteCommandsFragment.Companion.create(
                accountInfo.getId(),
                accountInfo.getNombre(),
                true,
                "Comando"
        );
        fragment.setUiListener(this);
        fragment.setSecondaryListener(this);
        return fragment;
    }
    /**
     * Logs the Awcc availability and user id. For the token it logs only whether it is null,
     * writing *** in place of its value.
     */
    private void logAwccInfo() {
        String msg = "AwccEn: " + AlarmAvailability.getAvailability() + " - ";
        RenvaTroApplication.Companion comp = RenvaTroApplication.Companion;
        msg += "AwccUserId: " + comp.getInstance().getAwccUserId() + " - ";
        msg += comp.getInstance().getAwccUserToken() == null
                ? "AwccToken: null"
                : "AwccToken: ***";
        Log.d(logTag, msg);
    }

    /**
     * Chooses between three states: module disabled, waiting for Awcc, or the account list. It
     * runs on every onResume and again from refreshRunnable while waiting.
     */
    private void updateContentState() {
        swipeContainer.setColorSchemeResources(
                R.color.st_orange,
                R.color.st_green,
                R.color.st_orange,
                R.color.st_greenDark
        );
        try {
            // 1) Verificar acceso al módulo
            FeatureManager fm = FeatureManager.INSTANCE;
            RequestMode mode = RequestMode.USER;
            // Without user-mode access, the disabled view replaces the list and no load starts.
            if (!fm.isAvailable(mode)) {
                moduleDisabledView.setVisibility(View.VISIBLE);
                swipeContainer.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                return;
            }

            // 2) Si AWCC aún no está disponible, reintentar en un segundo
            if (AlarmAvailability.getAvailability() == 0 &&
                    !RenvaTroApplication.Companion.getMAppGlobalData().isModulesLoaded()) {
                swipeContainer.setVisibility(View.VISIBLE);
                moduleDisabledView.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                swipeContainer.setRefreshing(true);
                // Each run that still finds availability 0 and modules not loaded posts itself
                // again. The checks therefore repeat every second until the modules load or the
                // fragment detaches.
                if (handler != null) {
                    handler.postDelayed(refreshRunnable, 1000);
                }
                return;
            }

            // 3) Si la disponibilidad es cero o falta usuario o token, deshabilitar
            RenvaTroApplication.Companion comp = RenvaTroApplication.Companion;
            // For example, availability 1, user id 42 and token "" is still invalid, because the
            // empty token fails the length check.
            boolean invalid =
                    AlarmAvailability.getAvailability() == 0
                            || ((int) comp.getInstance().getAwccUserId()) == 0
                            || comp.getInstance().getAwccUserToken() == null
                            || comp.getInstance().getAwccUserToken().length() == 0;

            if (invalid) {
                moduleDisabledView.setVisibility(View.VISIBLE);
                swipeContainer.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
            } else {
                moduleDisabledView.setVisibility(View.GONE);
                swipeContainer.setVisibility(View.VISIBLE);
                swipeContainer.setRefreshing(true);
                // The retry button and pull-to-refresh are wired only here, so they can restart a
                // load only after access and credentials have passed.
                retryButton.setOnClickListener(v -> loadAccounts());
                swipeContainer.setOnRefreshListener(this::loadAccounts);
                loadAccounts();
            }
            logAwccInfo();
        } catch (NullPointerException npe) {
            Log.e(logTag, npe.toString());
            npe.printStackTrace();
        }
    }

    /**
     * A static bridge that refreshRunnable uses to rerun updateContentState on the given fragment.
     */
    private static final void updateStateOnUi(AccountsFragment fragment) {
        fragment.updateContentState();
    }

    /**
     * Displays this.accounts, the accounts that had commands. The parameter is the server's full
     * row list and is used only to decide the auto-open. Returns early when the fragment is
     * detached or when no load has created the list yet.
     */
    private void showAccounts(List<AccountInfo> accounts) {
        Context ctx = getContext();
        if (ctx == null || this.accounts == null) return;

        // Ordenar por línea+numeroCuenta
        List<AccountInfo> listToSort = this.accounts;
        Function2<AccountInfo,AccountInfo,Integer> comparator =
                (x, y) -> {
                    // The key is the line followed by the account number, compared as text. For
                    // example, line "1" with numbers "20" and "3" gives the keys "120" and "13",
                    // and "120" sorts first.
                    String k1 = x.getLinea() + x.getNumeroCuenta();
                    String k2 = y.getLinea() + y.getNumeroCuenta();
                    return k1.compareTo(k2);
                };
        CollectionsKt.sortWith(listToSort, (o1, o2) -> comparator.invoke(o1, o2));

        // Crear adapter y manejar click en cada ítem
        adapter = new AccountAdapter(ctx, this.accounts, account -> {
            RemoteCommandsFragment commandsFrag = createCommandFragment(account);
            HomeActivity.Companion.replaceFragment(
                    getParentFragmentManager(), commandsFrag);
        });

        accountsList.setAdapter(adapter);
        swipeContainer.setRefreshing(false);
        accountsList.setVisibility(View.VISIBLE);

        // Si sólo hay 1 cuenta y no hemos abierto aún, abre su ventana de comandos
        if (accounts.size() == 1 && autoOpenPending) {
            AccountInfo single = accounts.get(0);
            RemoteCommandsFragment fragment = createCommandFragment(single);
            HomeActivity.Companion.replaceFragment(
                    getParentFragmentManager(), fragment);
            autoOpenPending = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "OnResume");
        // Refreshes the host's banners, then re-evaluates access, so each return to this screen
        // reloads the accounts when allowed.
        HomeActivity.refreshBanners();
        updateContentState();
    }


    @Override
    public void onClose() {
        Log.d(logTag, "onCloseBtnClicked: ");
        // Closing from a child screen pops the back stack and returns to the previous fragment.
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void onSuccess() {
        // no hacemos nada
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        retryLayout = (RelativeLayout) view.findViewById(R.id.reintentarLayout);
        retryButton = (AppCompatButton) view.findViewById(R.id.reintentarButton);
        accountsList = (RecyclerView) view.findViewById(R.id.rvCuentas);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        moduleDisabledView = (View) view.findViewById(R.id.moduleDisabled);
        lockClosedIcon = (ImageView) view.findViewById(R.id.ivCandadoCerrado);
        lockOpenIcon = (ImageView) view.findViewById(R.id.ivCandadoAbierto);
        orderFilterIcon = (ImageView) view.findViewById(R.id.ivFiltroOrden);
        closeFilterIcon = (ImageView) view.findViewById(R.id.ivCerrarFiltro);
        filterByNameRadio = (AppCompatRadioButton) view.findViewById(R.id.rbFiltroNombre);
        filterByDateRadio = (AppCompatRadioButton) view.findViewById(R.id.rbFiltroFecha);
        lockFilterLayout = (LinearLayout) view.findViewById(R.id.filtroCandado);
        orderFilterLayout = (LinearLayout) view.findViewById(R.id.filtroOrden);
        cardView = (CardView) view.findViewById(R.id.cuenta_detalle);

        // Toggles the closed-lock filter. Turning it on switches the open-lock filter off and
        // calls filterByEstado(true, false); turning it off calls filterByEstado(false, false).
        // Nothing happens before an adapter is set on the list.
        lockClosedIcon.setOnClickListener(v -> {
            if (accountsList.getAdapter() != null &&
                    accountsList.getAdapter().getItemCount() >= 0) {
                if (!lockClosedActive) {
                    lockClosedIcon.setImageResource(R.drawable.ic_lock_open);
                    lockOpenIcon.setImageResource(R.drawable.ic_unlock_close);
                    lockOpenActive = false;
                    if (adapter != null) {
                        adapter.filterByEstado(true, false);
                    }
                } else {
                    lockClosedIcon.setImageResource(R.drawable.ic_lock_close);
                    if (adapter != null) {
                        adapter.filterByEstado(false, false);
                    }
                }
                lockClosedActive = !lockClosedActive;
            }
        });

        // Mirrors the closed-lock handler but calls filterByEstado(false, true), so at most one
        // lock filter is on at a time.
        lockOpenIcon.setOnClickListener(v -> {
            if (accountsList.getAdapter() != null &&
                    accountsList.getAdapter().getItemCount() >= 0) {
                if (!lockOpenActive) {
                    lockOpenIcon.setImageResource(R.drawable.ic_unlock_open);
                    lockClosedIcon.setImageResource(R.drawable.ic_lock_close);
                    lockClosedActive = false;
                    if (adapter != null) {
                        adapter.filterByEstado(false, true);
                    }
                } else {
                    lockOpenIcon.setImageResource(R.drawable.ic_unlock_close);
                    if (adapter != null) {
                        adapter.filterByEstado(false, false);
                    }
                }
                lockOpenActive = !lockOpenActive;
            }
        });

        // Swaps the lock filter bar for the ordering panel. The close icon or either radio button
        // swaps them back.
        orderFilterIcon.setOnClickListener(v -> {
            if (accountsList.getAdapter() != null &&
                    accountsList.getAdapter().getItemCount() >= 0) {
                lockFilterLayout.setVisibility(View.GONE);
                orderFilterLayout.setVisibility(View.VISIBLE);
            }
        });

        closeFilterIcon.setOnClickListener(v -> {
            orderFilterLayout.setVisibility(View.GONE);
            lockFilterLayout.setVisibility(View.VISIBLE);
        });

        // Checking the name option calls adapter.sort(1), and the date option below calls sort(2).
        // Unchecking does nothing; a check also closes the ordering panel.
        filterByNameRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (adapter != null) {
                    adapter.sort(1);
                }
                orderFilterLayout.setVisibility(View.GONE);
                lockFilterLayout.setVisibility(View.VISIBLE);
            }
        });

        filterByDateRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (adapter != null) {
                    adapter.sort(2);
                }
                orderFilterLayout.setVisibility(View.GONE);
                lockFilterLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(logTag, "onCreate");
        // Used for the delayed polling in updateContentState. The no-argument constructor binds it
        // to the calling thread's looper, which for fragment lifecycle callbacks is the main
        // thread.
        handler = new Handler();
        return inflater.inflate(R.layout.fragment_accounts2, container, false);
    }
}
