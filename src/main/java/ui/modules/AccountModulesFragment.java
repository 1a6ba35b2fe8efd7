/*
 * Shows the modules of one account as a list and opens the chosen module as a child screen.
 * onCreateView inflates the binding and reads account id, name and note from the arguments.
 * setupViews then either shows account info restored from saved state or calls loadAccount, which
 * requests the module list over HTTP. The reply is parsed and filtered, and a commands request
 * follows; its ModulesLoadCallback finally calls showModules. A bare "OK" reply or an empty module
 * list shows the disabled-account text, failures show the retry layout, and tapping a module maps
 * its view name to a fragment that openModule places in the parent's pager container.
 */
package ui.modules;

import app.binding.AccountModulesBinding;

import permissions.ServerUrls;

import app.events.history.HistoricalEventsFragment;
import app.notifications.NotificationsFragment;
import schedule.ScheduleFragment;
import accountlist.AccountsFragment;
import bradelin.ui.BradeLinFragment;
import user.ui.UserGridFragment;
import app.zones.ZoneListFragment;
import app.eventimages.EventImagesFragment;
import ui.contacts.ContactsFragment;
import medicalinfo.MedicalInfoFragment;
import app.recordings.RecordingsFragment;
import app.alarm.AlarmPanelAccountFragment;
import app.accounts.AccountDetailFragment;

import ui.viewextensions.ViewExtensionsKt;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AccountInfo;
import com.renvatro.android.smartpanicsNG.domain.awcc.AccountModule;

import kotlin.Unit;

import http.HttpRequest;
import http.ResponseCallback;

import api.ApiClient;
import auth.AuthProvider;
import app.remotecommands.CommandsRequest;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.Iterator;
import java.util.Locale;

public final class AccountModulesFragment extends Fragment {
    /**
     * Exposed through getLogTag so the anonymous response callback can log with it.
     */
    private static final String TAG = AccountModulesFragment.class.getSimpleName();

    /**
     * Has no members; it is only built through the marker constructor, with null.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Set in onCreateView and read through getBinding, which throws while this is still null.
     */
    public AccountModulesBinding binding;
    /**
     * Empty until onCreateView copies ID_CUENTA from the arguments; used for the commands request
     * and passed on to each opened module.
     */
    private String accountId = "";
    /**
     * Shown in the header by setupViews and forwarded as NOMBRE_CUENTA by openModule.
     */
    private String accountName = "";
    /**
     * Not displayed here; only forwarded to opened modules under the INFO key.
     */
    private String accountNote = "";

    /**
     * These views stay null until setupViews binds them; each use checks for null and throws
     * UninitializedPropertyAccessException instead of continuing.
     */
    private NestedScrollView scrollView;
    private RelativeLayout layProgress;
    private RelativeLayout layRetry;
    private AppCompatButton btnRetry;
    private ImageView closeDataImage;
    private TextView tvAccountDisabled;
    /**
     * Set from the parsed response or restored in onCreate, and written out on save so a recreated
     * fragment can skip the request.
     */
    private AccountInfo accountInfo;
    private RecyclerView moduleList;

    /**
     * These static members let the anonymous response callback and ModulesLoadCallback reach
     * private fields and methods; the view getters return null before setupViews has run.
     */
    public static final String getAccountId(AccountModulesFragment accountModulesFragment) {
        return accountModulesFragment.accountId;
    }

    public static final AccountInfo getAccountInfo(AccountModulesFragment accountModulesFragment) {
        return accountModulesFragment.accountInfo;
    }

    public static final RelativeLayout getLayProgress(AccountModulesFragment accountModulesFragment) {
        return accountModulesFragment.layProgress;
    }

    public static final RelativeLayout getLayRetry(AccountModulesFragment accountModulesFragment) {
        return accountModulesFragment.layRetry;
    }

    public static final NestedScrollView getScrollView(AccountModulesFragment accountModulesFragment) {
        return accountModulesFragment.scrollView;
    }

    public static final String getLogTag() {
        return TAG;
    }

    public static final void showModulesFromCallback(AccountModulesFragment accountModulesFragment, AccountInfo infoCuenta) {
        accountModulesFragment.showModules(infoCuenta);
    }

    public static final void setAccountInfo(AccountModulesFragment accountModulesFragment, AccountInfo accountInfo) {
        accountModulesFragment.accountInfo = accountInfo;
    }

    public static final void showAccountDisabledFromCallback(AccountModulesFragment accountModulesFragment) {
        accountModulesFragment.showDisabledState();
    }

    /**
     * Requires binding to be set, since every view comes from it; layProgress, layRetry and
     * btnRetry are looked up by id in the root view.
     */
    private final void setupViews() {
        this.moduleList = this.getBinding().modules;
        this.scrollView = this.getBinding().scrollView;
        this.layProgress = this.getBinding().getRoot().findViewById(R.id.layProgress);
        this.layRetry = this.getBinding().getRoot().findViewById(R.id.layRetry);
        this.btnRetry = this.getBinding().getRoot().findViewById(R.id.btnRetry);
        this.closeDataImage = this.getBinding().btnCerrarDatos;
        this.tvAccountDisabled = this.getBinding().tvAccountDisabled;
        View findViewById = this.btnRetry;
        View findViewById2 = null;
        // findViewById returns null when the layout lacks the id, and this check then throws
        // before setOnClickListener is reached.
        if (findViewById == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnRetry");
            findViewById = null;
        }
        findViewById.setOnClickListener((v) -> onRetryClick(this, v));

        View closeImage = this.closeDataImage;
        if (closeImage == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnCerrarDatos");
        } else {
            findViewById2 = closeImage;
        }
        findViewById2.setOnClickListener((v) -> onCloseDataClick(this, v));

        // Non-null here only when onCreate restored it from "LOGIN_RESPONSE".
        AccountInfo accountInfo = this.accountInfo;
        if (accountInfo == null) {
            this.loadAccount();
        } else {
            // Restored info is shown directly, with no HTTP request and no commands request.
            this.showModules(accountInfo);
        }

        // Needs accountName from the arguments, so onCreateView must read them before calling this method.
        this.getBinding().nombreCuentaText.setText(this.accountName);
    }

    /**
     * Retry runs the same load as first display, and that load hides the retry layout again first.
     */
    private static final void onRetryClick(AccountModulesFragment owner, View it) {
        owner.loadAccount();
    }

    private static final void onCloseDataClick(AccountModulesFragment owner, View it) {
        // Assumes the parent is an AccountsFragment; any other parent type throws
        // ClassCastException, while a missing parent or parent view does nothing.
        AccountsFragment fragment = (AccountsFragment) owner.getParentFragment();
        if (fragment != null) {
            View view = fragment.getView();
            if (view != null) {
                // Hides the parent's pager container, the same id openModule replaces into, and
                // shows the parent's accounts list again.
                view.findViewById(R.id.viewpager_layout).setVisibility(View.GONE);
                view.findViewById(R.id.ll_accounts).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on first display without restored info and on each retry; the progress layout stays
     * visible until a callback changes it.
     */
    private final void loadAccount() {
        View findViewById = this.layRetry;
        View findViewById2 = null;
        if (findViewById == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layRetry");
            findViewById = null;
        }
        findViewById.setVisibility(View.GONE);

        View progress = this.layProgress;
        if (progress == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layProgress");
        } else {
            findViewById2 = progress;
        }
        findViewById2.setVisibility(View.VISIBLE);

        RenvaTroApplication.Companion application = RenvaTroApplication.Companion;
        // With an empty user token no request is sent and the method ends with the progress layout
        // showing.
        if (Intrinsics.areEqual(application.getInstance().getAwccUserToken(), "")) {
            return;
        }

        String port = String.valueOf(application.getMAppServerData().getPort());
        // Example: ip "host" and port 8080 give
        // "host:8080/Rest/Security/Modules/11/Security?node=root&id=root", which the next line
        // extends with the suffix from ServerUrls.getQuerySuffix(false).
        String baseUrl = application.getMAppServerData().getIp() + ":" + port + "/Rest/Security/Modules/11/Security?node=root&id=root";
        String url = baseUrl + ServerUrls.getQuerySuffix(false);
        // The login token from the app configuration is sent as the request's app code.
        String appCode = application.getMAppConfigData().getLoginToken();
        new HttpRequest(url, appCode, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, String response) {
                Log.d(AccountModulesFragment.getLogTag(), "Cuenta respuestaaa: " + response);
                RelativeLayout layout = null;
                RelativeLayout retryLayout;
                if (success) {
                    Locale locale = Locale.ENGLISH;
                    // Locale.ENGLISH keeps the upper-casing independent of the device language, so
                    // "ok" and "Ok" both match.
                    String upperResponse = response.toUpperCase(locale);
                    // A bare OK instead of JSON is treated as a disabled account.
                    if (Intrinsics.areEqual(upperResponse, "OK")) {
                        AccountModulesFragment.showAccountDisabledFromCallback(AccountModulesFragment.this);
                        return;
                    }

                    try {
                        // Malformed JSON throws and lands in the catch below, which shows the
                        // retry layout.
                        AccountModulesFragment.setAccountInfo(AccountModulesFragment.this, new Gson().fromJson(response, AccountInfo.class));
                        AccountInfo accountInfo = AccountModulesFragment.getAccountInfo(AccountModulesFragment.this);
                        if (accountInfo != null) {
                            AccountModulesFragment fragment = AccountModulesFragment.this;
                            Iterator<AccountModule> it = accountInfo.getModules().iterator();

                            // Drop modules without profile and views that are not shown in this list
                            while (it.hasNext()) {
                                AccountModule m = it.next();
                                // Keeps a module only when its profile is not "0" and its view is
                                // none of these five names; e.g. profile "1" with view "panelview"
                                // stays, profile "0" with any view goes, and profile "1" with
                                // "mgcuentaview" goes.
                                if (!Intrinsics.areEqual(m.getProfile(), "0") && !Intrinsics.areEqual(m.getView(), "particioneschooserview") && !Intrinsics.areEqual(m.getView(), "mgcuentaview") && !Intrinsics.areEqual(m.getView(), "schedulegridview") && !Intrinsics.areEqual(m.getView(), "reportegraficoview") && !Intrinsics.areEqual(m.getView(), "notificacionespanelview")) {
                                    continue;
                                }

                                // Removing through the iterator avoids a
                                // ConcurrentModificationException while walking the same list.
                                it.remove();
                            }

                            // The list is shown only after this commands request answers;
                            // ModulesLoadCallback receives the already filtered info to display.
                            CommandsRequest servicioComandos = new CommandsRequest(ApiClient.getInstance(), AuthProvider.getInstance(), AccountModulesFragment.getAccountId(fragment));
                            servicioComandos.execute(new ModulesLoadCallback(fragment, accountInfo));
                            return;
                        }

                        // Parsing gave null, so only the retry layout is shown and the progress
                        // layout is left as it was.
                        RelativeLayout emptyRetry = AccountModulesFragment.getLayRetry(AccountModulesFragment.this);
                        if (emptyRetry == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("layRetry");
                            emptyRetry = null;
                        }
                        ViewExtensionsKt.setVisible(emptyRetry);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If layRetry is null here, control falls through to the throw after the
                        // if-else.
                        retryLayout = AccountModulesFragment.getLayRetry(AccountModulesFragment.this);
                        if (retryLayout != null) {
                            ViewExtensionsKt.setVisible(retryLayout);
                            return;
                        }
                    }
                } else {
                    // A failed request hides progress and the list and shows the retry layout.
                    RelativeLayout progressLayout = AccountModulesFragment.getLayProgress(AccountModulesFragment.this);
                    if (progressLayout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("layProgress");
                        progressLayout = null;
                    }
                    ViewExtensionsKt.setGone(progressLayout);

                    NestedScrollView scroll = AccountModulesFragment.getScrollView(AccountModulesFragment.this);
                    if (scroll == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("scrollView");
                        scroll = null;
                    }
                    ViewExtensionsKt.setGone(scroll);

                    retryLayout = AccountModulesFragment.getLayRetry(AccountModulesFragment.this);
                    if (retryLayout != null) {
                        ViewExtensionsKt.setVisible(retryLayout);
                        return;
                    }
                }

                // Reached only when layRetry was null in one of the branches above; this call
                // throws, so the next line never runs.
                Intrinsics.throwUninitializedPropertyAccessException("layRetry");
                ViewExtensionsKt.setVisible(layout);
            }
        }).execute();
    }

    /**
     * An empty module list, whether sent empty or emptied by the filter in loadAccount, shows the
     * disabled text instead of an empty list.
     */
    private final void showModules(final AccountInfo infoCuenta) {
        if (infoCuenta.getModules().isEmpty()) {
            this.showDisabledState();
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
            RecyclerView list = this.moduleList;
            RelativeLayout retryLayout = null;
            if (list == null) {
                Intrinsics.throwUninitializedPropertyAccessException("list");
                list = null;
            }

            // Nested scrolling is turned off so the list scrolls together with the surrounding
            // NestedScrollView.
            list.setNestedScrollingEnabled(false);
            RecyclerView list2 = this.moduleList;
            if (list2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("list");
                list2 = null;
            }

            list2.setLayoutManager(layoutManager);
            infoCuenta.getModules().iterator();

            Context context = this.getContext();
            // Without a context (fragment not attached) no adapter is set and the visibility
            // changes below are skipped.
            if (context != null) {
                RecyclerView list3 = this.moduleList;
                if (list3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("list");
                    list3 = null;
                }

                // Each tap on an item calls createModuleFragment with the tapped module.
                list3.setAdapter(new AccountModulesAdapter(context, infoCuenta.getModules(), (item) -> createModuleFragment(this, context, item)));
                NestedScrollView scroll = this.scrollView;
                if (scroll == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scrollView");
                    scroll = null;
                }

                // The progress layout is not touched here; ModulesLoadCallback hides it after
                // calling this method.
                ViewExtensionsKt.setVisible(scroll);
                RelativeLayout retry = this.layRetry;
                if (retry == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("layRetry");
                } else {
                    retryLayout = retry;
                }

                ViewExtensionsKt.setGone(retryLayout);
            }
        }
    }

    /**
     * Picks the screen for a module by its view name and opens it titled with the module's text; a
     * view name not listed opens nothing. Returns Unit.INSTANCE as the lambda's result.
     */
    private static final Unit createModuleFragment(AccountModulesFragment owner, Context context, AccountModule module) {
        String view = module.getView();
        Fragment fragment;
        switch (view) {
            case "smartpanicgridview":
                // This is app.account.AccountDetailFragment, a different class from the imported
                // app.accounts.AccountDetailFragment used for cuentaformview.
                fragment = new app.account.AccountDetailFragment();
                owner.openModule(fragment, module.getText(context));
                break;
            case "recepcionview":
                fragment = new HistoricalEventsFragment();
                owner.openModule(fragment, module.getText(context));
                break;
            case "medicalinfoview":
                fragment = new MedicalInfoFragment();
                owner.openModule(fragment, module.getText(context));
                break;
            case "llamadagridview":
                fragment = new RecordingsFragment();
                owner.openModule(fragment, module.getText(context));
                break;
            case "griduser":
                fragment = new UserGridFragment();
                owner.openModule(fragment, module.getText(context));
                break;
            case "panelview":
                fragment = new AlarmPanelAccountFragment();
                owner.openModule(fragment, module.getText(context));
                break;
            case "gridzone":
                fragment = new ZoneListFragment();
                owner.openModule(fragment, module.getText(context));
                break;
            case "gridphones":
                fragment = new ContactsFragment();
                owner.openModule(fragment, module.getText(context));
                break;
            case "cuentaformview":
                fragment = new AccountDetailFragment();
                owner.openModule(fragment, module.getText(context));
                break;
            case "imagenesview":
                fragment = new EventImagesFragment();
                owner.openModule(fragment, module.getText(context));
                break;
            case "multicuentaserviciotecnicoextdelaersearchgridview":
                fragment = new BradeLinFragment();
                owner.openModule(fragment, module.getText(context));
                break;
            case "notificacionestabpanelview":
                fragment = new NotificationsFragment();
                owner.openModule(fragment, module.getText(context));
                break;
            case "horarioview":
                fragment = new ScheduleFragment();
                owner.openModule(fragment, module.getText(context));
                break;
            default:
                break;
        }

        return Unit.INSTANCE;
    }

    /**
     * Used for an OK reply and for an empty module list; the list and the retry layout keep
     * whatever visibility they had.
     */
    private final void showDisabledState() {
        RelativeLayout progress = this.layProgress;
        TextView disabledView = null;
        if (progress == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layProgress");
            progress = null;
        }

        ViewExtensionsKt.setGone(progress);
        TextView disabledText = this.tvAccountDisabled;
        if (disabledText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvAccountDisabled");
        } else {
            disabledView = disabledText;
        }

        ViewExtensionsKt.setVisible(disabledView);
    }

    /**
     * Saves accountInfo as JSON under "LOGIN_RESPONSE" so onCreate can restore it and setupViews can
     * skip the request.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With accountInfo still null Gson writes "null", which onCreate parses back to null, so
        // setupViews runs the request again.
        outState.putString("LOGIN_RESPONSE", (new Gson()).toJson(this.accountInfo));
    }

    /**
     * Valid only once onCreateView has called setBinding; any earlier call throws.
     */
    public final AccountModulesBinding getBinding() {
        AccountModulesBinding binding = this.binding;
        if (binding != null) {
            return binding;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            return null;
        }
    }

    /**
     * Passes the account on under the same keys onCreateView reads from this fragment's own arguments, plus
     * the module title.
     */
    public final void openModule(Fragment fragment, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("ID_CUENTA", this.accountId);
        bundle.putString("NOMBRE_CUENTA", this.accountName);
        bundle.putString("INFO", this.accountNote);
        bundle.putString("TITLE", title);
        fragment.setArguments(bundle);
        // Replaces the parent's viewpager_layout container and adds the change to the back stack,
        // so Back returns to this list.
        this.getParentFragmentManager().beginTransaction().replace(R.id.viewpager_layout, fragment).addToBackStack((String) null).commit();
    }

    public final void setBinding(AccountModulesBinding accountModulesBinding) {
        this.binding = accountModulesBinding;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the saved JSON is restored here; account id, name and note are read again from the
        // arguments in onCreateView.
        if (savedInstanceState != null && savedInstanceState.containsKey("LOGIN_RESPONSE")) {
            this.accountInfo = (new Gson()).fromJson(savedInstanceState.getString("LOGIN_RESPONSE"), AccountInfo.class);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding must exist before setupViews, which reads every view from it.
        this.setBinding(AccountModulesBinding.inflate(this.getLayoutInflater(), container, false));
        Log.d(TAG, "onCreate");
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // A missing argument becomes an empty string, so these fields never hold null.
            String string = arguments.getString("ID_CUENTA");
            String emptyValue = "";
            if (string == null) {
               string = emptyValue;
            }
            accountId = string;

            string = arguments.getString("NOMBRE_CUENTA");
           if (string == null) {
               string = emptyValue;
           }
            accountName = string;

            string = arguments.getString("INFO");
            if (string == null) {
                string = emptyValue;
            }
            accountNote = string;
        }

        this.setupViews();
        LinearLayout root = this.getBinding().getRoot();
        return root;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
