/*
 * Shows one account's service tickets from the server in a list, with pull-to-refresh, a retry
 * button and a panel for choosing filter options. onAttach creates the checkbox adapter over the
 * shared options list, and onCreateView inflates the binding that every view lookup goes through.
 * onViewCreated then fills the options, binds views and reads the arguments, and either fetches
 * the list or redraws a saved JSON response, ending with setting up the filter panel. A fetch
 * builds a sorted, account-filtered URL; on success the raw JSON is kept for state saving and
 * parsed into tickets for TicketListAdapter. Applying the filter turns checked positions into
 * selected flags on a copy of the options, makes that copy the new options list and redraws the
 * header text.
 */
package bradelin.ui;

import permissions.ServerUrls;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.binding.ListPageBinding;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import http.HttpRequest;
import http.ResponseCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import ui.viewextensions.ViewExtensionsKt;

import unnamed.FilterItem;
import unnamed.ServiceResponse;

public final class BradeLinFragment extends Fragment {
   /**
    * Set in onCreateView; every read before that goes to the uninitialized-property exception
    * branch.
    */
   private ListPageBinding viewBinding;
   private SwipeRefreshLayout swipeContainer;
   /**
    * Last parsed response, null until applyResponse parses one; clearAndReload checks for null
    * before using it.
    */
   private ServiceResponse serviceResponse;
   /**
    * Read from the "ID_CUENTA" argument and placed in the server filter built by fetchServiceList.
    */
   private String accountId;
   private RelativeLayout loadingLayout;
   private ListView listView;
   private TicketListAdapter serviceAdapter;
   private AppCompatButton retryButton;
   private RelativeLayout retryLayout;
   private ImageView closeFilterIcon;
   private ImageView filterIcon;
   private TextView filterText;
   private LinearLayout filterLayout;
   private LinearLayout filterListLayout;
   /**
    * Created in onAttach, so it already exists when onViewCreated reaches setupList.
    */
   private ServiceCheckAdapter checkAdapter;
   private final String logTag;
   /**
    * Bundle key under which onSaveInstanceState stores responseJson and restoreState reads it
    * back.
    */
   private final String responseBundleKey;
   /**
    * Raw JSON of the last successful fetch; onViewCreated treats the empty string as "nothing
    * saved yet" and fetches instead of redrawing.
    */
   private String responseJson;
   /**
    * Filter options; loadFilterOptions fills this same list object, while parseResponse replaces
    * it with a new one.
    */
   private List<FilterItem> items;

   public BradeLinFragment() {
      String simpleName = BradeLinFragment.class.getSimpleName();
      this.logTag = simpleName;
      this.responseBundleKey = "REST_RESPONSE";
      this.responseJson = "";
      this.items = new ArrayList<>();
   }

   /**
    * These accessors let the anonymous ResponseCallback in fetchServiceList read loadingLayout and
    * swipeContainer and write responseJson.
    */
   public static final RelativeLayout access$getLoadingLayout$p(BradeLinFragment $this) {
      return $this.loadingLayout;
   }

   public static final SwipeRefreshLayout access$getSwipeContainer$p(BradeLinFragment $this) {
      return $this.swipeContainer;
   }

   public static final void access$setResponseJson$p(BradeLinFragment $this, String value) {
      $this.responseJson = value;
   }

   /**
    * The JSON here is a FilterItem array, not tickets; it comes from onApplyFilterClick, and the
    * parsed list replaces items before refreshList pushes it to the ticket adapter.
    */
   private final void parseResponse(String response) {
      Type listType = (new ServiceListType()).getType();
      this.items = (List)(new Gson()).fromJson(response, listType);
      this.refreshList();
   }

   /**
    * Hands the current options to applyFilters, then rebuilds the header as "title: label" with
    * the US locale; for example, title "A" and label "B" give "A: B". It needs serviceAdapter and
    * filterText from initViews.
    */
   private final void refreshList() {
      TicketListAdapter adapter = this.serviceAdapter;
      TicketListAdapter listAdapter;
      if (adapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("servicioTecnicoCuentaAdapter");
         listAdapter = null;
      } else {
         listAdapter = adapter;
      }

      listAdapter.applyFilters(this.items);
      TextView textView = this.filterText;
      if (textView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("filterText");
         textView = null;
      }

      Locale locale = Locale.US;
      String title = this.getString(2131952101);
      adapter = this.serviceAdapter;
      if (adapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("servicioTecnicoCuentaAdapter");
         adapter = null;
      }

      String filterLabel = adapter.getFilteredLabel();
      Object[] args = new Object[]{title, filterLabel};
      String format = "%s: %s";
      String text = String.format(locale, format, Arrays.copyOf(args, args.length));
      textView.setText(text);
   }

   /**
    * Copies views out of the binding into fields and wires every click handler, so it must run
    * after onCreateView and before fetchServiceList, applyResponse or refreshList read those
    * fields.
    */
   private final void initViews() {
      ListPageBinding binding = this.viewBinding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         binding = null;
      }

      this.filterText = binding.textView3;
      binding = this.viewBinding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         binding = null;
      }

      this.filterLayout = binding.linearLayout1;
      binding = this.viewBinding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         binding = null;
      }

      this.filterListLayout = binding.linearLayout2;
      binding = this.viewBinding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         binding = null;
      }

      this.closeFilterIcon = binding.imageView2;
      binding = this.viewBinding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         binding = null;
      }

      this.filterIcon = binding.imageView3;
      binding = this.viewBinding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         binding = null;
      }

      this.swipeContainer = binding.swipeRefreshLayout;
      binding = this.viewBinding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         binding = null;
      }

      this.retryLayout = binding.layoutRetry;
      binding = this.viewBinding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         binding = null;
      }

      AppCompatButton button = binding.appCompatButton;
      this.retryButton = button;
      if (button == null) {
         Intrinsics.throwUninitializedPropertyAccessException("reintentarButton");
         button = null;
      }

      BradeLinFragment fragment = this;
      button.setOnClickListener(it -> onRetryClick(fragment, it));
      binding = this.viewBinding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         binding = null;
      }

      ListView list = binding.listView;
      this.listView = list;
      if (list == null) {
         Intrinsics.throwUninitializedPropertyAccessException("list");
         list = null;
      }

      // A divider height of 0 leaves no gap between ticket rows.
      list.setDividerHeight(0);
      // serviceAdapter is created only when getContext() gives a Context. Without it, later reads of
      // serviceAdapter throw.
      Context context = this.getContext();
      if (context != null) {
         // The ticket adapter starts with no tickets and the current options list; tickets arrive
         // later through updateTickets.
         this.serviceAdapter = new TicketListAdapter(context, Collections.emptyList(), this.items);
         list = this.listView;
         if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("list");
            list = null;
         }

         TicketListAdapter adapter = this.serviceAdapter;
         if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("servicioTecnicoCuentaAdapter");
            adapter = null;
         }

         list.setAdapter(adapter);
      }

      binding = this.viewBinding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         binding = null;
      }

      // The loading view is found by id on the root, hidden at once, and hidden again in the fetch
      // callback.
      this.loadingLayout = (RelativeLayout)binding.getRoot().findViewById(2131362782);
      RelativeLayout loading = this.loadingLayout;
      if (loading == null) {
         Intrinsics.throwUninitializedPropertyAccessException("loading");
         loading = null;
      }

      ViewExtensionsKt.setGone(loading);
      binding = this.viewBinding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         binding = null;
      }

      // Tapping imageView pops the parent fragment manager's back stack.
      binding.imageView.setOnClickListener(it -> onActionClick(fragment, it));
      ImageView icon = this.filterIcon;
      if (icon == null) {
         Intrinsics.throwUninitializedPropertyAccessException("ivFiltro");
         icon = null;
      }

      // The filter icon opens the option list and the close icon returns to the summary row; see
      // onShowFilterClick and onHideFilterClick.
      icon.setOnClickListener(it -> onShowFilterClick(fragment, it));
      icon = this.closeFilterIcon;
      if (icon == null) {
         Intrinsics.throwUninitializedPropertyAccessException("ivCerrarFiltro");
         icon = null;
      }

      icon.setOnClickListener(it -> onHideFilterClick(fragment, it));
      TextView textView = this.filterText;
      if (textView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("filterText");
         textView = null;
      }

      Locale locale = Locale.US;
      // The first header text lists the same three strings used as labels for options "1", "2" and
      // "3", the first three options loadFilterOptions marks with 1.
      Object[] args = new Object[]{this.getString(2131952101), this.getString(2131952504), this.getString(2131951719), this.getString(2131952183)};
      String format = "%s: %s, %s, %s";
      String text = String.format(locale, format, Arrays.copyOf(args, args.length));
      textView.setText(text);
   }

   /**
    * The retry button simply runs the full fetch again.
    */
   private static void onRetryClick(BradeLinFragment this$0, View it) {
      this$0.fetchServiceList();
   }

   private static void onActionClick(BradeLinFragment this$0, View it) {
      this$0.getParentFragmentManager().popBackStack();
   }

   /**
    * Swaps the summary row for the option list; onHideFilterClick does the reverse swap.
    */
   private static void onShowFilterClick(BradeLinFragment this$0, View it) {
      LinearLayout layout = this$0.filterLayout;
      LinearLayout target;
      if (layout == null) {
         Intrinsics.throwUninitializedPropertyAccessException("llFiltro");
         target = null;
      } else {
         target = layout;
      }

      ViewExtensionsKt.setGone(target);
      layout = this$0.filterListLayout;
      if (layout == null) {
         Intrinsics.throwUninitializedPropertyAccessException("llFiltroLista");
         target = null;
      } else {
         target = layout;
      }

      ViewExtensionsKt.setVisible(target);
   }

   private static void onHideFilterClick(BradeLinFragment this$0, View it) {
      LinearLayout layout = this$0.filterListLayout;
      LinearLayout target;
      if (layout == null) {
         Intrinsics.throwUninitializedPropertyAccessException("llFiltroLista");
         target = null;
      } else {
         target = layout;
      }

      ViewExtensionsKt.setGone(target);
      layout = this$0.filterLayout;
      if (layout == null) {
         Intrinsics.throwUninitializedPropertyAccessException("llFiltro");
         target = null;
      } else {
         target = layout;
      }

      ViewExtensionsKt.setVisible(target);
   }

   /**
    * Posted from fetchServiceList, so the spinner is turned on from the view's message queue
    * rather than inside the fetch call.
    */
   private static void showRefreshing(BradeLinFragment this$0) {
      SwipeRefreshLayout layout = this$0.swipeContainer;
      if (layout == null) {
         Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
         layout = null;
      }

      layout.setRefreshing(true);
   }

   /**
    * Builds the filter panel's RecyclerView and its Apply button; checkbox edits touch only the
    * copy made here until Apply is pressed.
    */
   private final void setupList(View view) {
      RecyclerView recyclerView = (RecyclerView)view.findViewById(2131362652);
      CardView btnAplicarFiltro = (CardView)view.findViewById(2131362148);
      Type listType = (new ServiceListCopyType()).getType();
      // Deep copy of the filter options, edited by the checkboxes until applied
      List items = (List)(new Gson()).fromJson((new Gson()).toJson(this.items), listType);
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext());
      recyclerView.setNestedScrollingEnabled(false);
      recyclerView.setLayoutManager(linearLayoutManager);
      // Check state is stored by position: each copied option whose selected value is 1 is checked
      // at the same index. With the default options, positions 0, 1, 2 and 5 are checked and 3 and
      // 4 are not.
      int size = items.size();

      ServiceCheckAdapter adapter;
      for (int index = 0; index < size; index++) {
         FilterItem item = (FilterItem)items.get(index);
         if (item.getSelected() == 1) {
            adapter = this.checkAdapter;
            if (adapter == null) {
               Intrinsics.throwUninitializedPropertyAccessException("adapter");
               adapter = null;
            }

            adapter.setItemChecked(index, true);
         } else {
            adapter = this.checkAdapter;
            if (adapter == null) {
               Intrinsics.throwUninitializedPropertyAccessException("adapter");
               adapter = null;
            }

            adapter.setItemChecked(index, false);
         }
      }

      adapter = this.checkAdapter;
      if (adapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("adapter");
         adapter = null;
      }

      recyclerView.setAdapter(adapter);
      BradeLinFragment fragment = this;
      // The Apply listener keeps this one copy, so every later press edits and reuses the same
      // list.
      btnAplicarFiltro.setOnClickListener(it -> onApplyFilterClick(fragment, items, it));
   }

   /**
    * Clears every selected flag to 0, then sets 1 at each checked position, so unchecked options
    * always end at 0. For example, checks at {0, 5} give flags 1,0,0,0,0,1. The copy goes through
    * JSON into parseResponse, which makes a new items list, and the panel closes back to the
    * summary row.
    */
   private static void onApplyFilterClick(BradeLinFragment this$0, List itemsCopy, View it) {
      if (this$0.checkAdapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("adapter");
      }

      int size = itemsCopy.size();
      for (int i = 0; i < size; i++) {
         ((FilterItem)itemsCopy.get(i)).setSelected(0);
      }

      ServiceCheckAdapter adapter = this$0.checkAdapter;
      if (adapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("adapter");
         adapter = null;
      }

      for (Number number : adapter.getCheckedItems()) {
         ((FilterItem)itemsCopy.get(number.intValue())).setSelected(1);
      }

      Gson gson = new Gson();
      String json = gson.toJson(itemsCopy);
      this$0.parseResponse(json);
      LinearLayout layout = this$0.filterListLayout;
      View target;
      if (layout == null) {
         Intrinsics.throwUninitializedPropertyAccessException("llFiltroLista");
         target = null;
      } else {
         target = layout;
      }

      target.setVisibility(View.GONE);
      layout = this$0.filterLayout;
      if (layout == null) {
         Intrinsics.throwUninitializedPropertyAccessException("llFiltro");
         target = null;
      } else {
         target = layout;
      }

      target.setVisibility(View.VISIBLE);
   }

   /**
    * Empties the shown tickets before refetching. With serviceResponse null, the shown tickets are
    * left as they are and only the fetch runs.
    */
   private final void clearAndReload() {
      ServiceResponse response = this.serviceResponse;
      if (response != null) {
         response.setTickets(new ArrayList());
      }

      TicketListAdapter adapter = this.serviceAdapter;
      if (adapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("servicioTecnicoCuentaAdapter");
         adapter = null;
      }

      ServiceResponse currentResponse = this.serviceResponse;
      if (currentResponse != null) {
         adapter.updateTickets(currentResponse.getTickets());
      }
      this.fetchServiceList();
   }

   /**
    * Clears items, then adds six options with ids "1" to "6". The third
    * argument is 1 for "1", "2", "3" and "6" and 0 for "4" and "5".
    */
   private final void loadFilterOptions() {
      // clear() keeps the same list object, so the check adapter made in onAttach with this list
      // sees the six new options.
      this.items.clear();
      List<FilterItem> options = this.items;
      String label = this.getString(2131952504);
      options.add(new FilterItem(label, "1", 1));
      options = this.items;
      label = this.getString(2131951719);
      options.add(new FilterItem(label, "2", 1));
      options = this.items;
      label = this.getString(2131952183);
      options.add(new FilterItem(label, "3", 1));
      options = this.items;
      label = this.getString(2131952111);
      options.add(new FilterItem(label, "4", 0));
      options = this.items;
      label = this.getString(2131951834);
      options.add(new FilterItem(label, "5", 0));
      options = this.items;
      label = this.getString(2131952469);
      options.add(new FilterItem(label, "6", 1));
   }

   /**
    * Changes responseJson only when the key is present; if a null value was stored under it,
    * checkNotNull throws.
    */
   private final void restoreState(Bundle savedInstanceState) {
      if (savedInstanceState != null && savedInstanceState.containsKey(this.responseBundleKey)) {
         String saved = savedInstanceState.getString(this.responseBundleKey);
         Intrinsics.checkNotNull(saved);
         this.responseJson = saved;
      }

   }

   /**
    * A pull gesture runs clearAndReload; the spinner cycles through four color resources.
    */
   private final void setupSwipeRefresh() {
      SwipeRefreshLayout layout = this.swipeContainer;
      if (layout == null) {
         Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
         layout = null;
      }

      BradeLinFragment fragment = this;
      layout.setOnRefreshListener(() -> onSwipeRefresh(fragment));
      layout = this.swipeContainer;
      if (layout == null) {
         Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
         layout = null;
      }

      layout.setColorSchemeResources(2131099726, 2131099793, 2131099726, 2131099690);
   }

   private static void onSwipeRefresh(BradeLinFragment this$0) {
      this$0.clearAndReload();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      // Storing the raw JSON lets a recreated view redraw through applyResponse without a network
      // call.
      outState.putString(this.responseBundleKey, this.responseJson);
      super.onSaveInstanceState(outState);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Options are loaded before initViews because the ticket adapter built there takes the items
      // list.
      this.loadFilterOptions();
      this.initViews();
      Bundle arguments = this.getArguments();
      if (arguments != null) {
         this.accountId = arguments.getString("ID_CUENTA");
         ListPageBinding binding = this.viewBinding;
         if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
         }

         // "NOMBRE_CUENTA" goes into textView2 and "TITLE" into textView1; without arguments both
         // keep their layout text.
         binding.textView2.setText(arguments.getString("NOMBRE_CUENTA"));
         binding = this.viewBinding;
         if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
         }

         binding.textView1.setText(arguments.getString("TITLE"));
      }

      this.restoreState(savedInstanceState);
      // Runs after initViews, which sets swipeContainer, and before any fetch can start.
      this.setupSwipeRefresh();
      // An empty responseJson means nothing was restored, so the list is fetched; otherwise the
      // saved JSON is parsed again.
      if (Intrinsics.areEqual(this.responseJson, "")) {
         this.fetchServiceList();
      } else {
         this.applyResponse(this.responseJson);
      }

      // The filter panel is set up last, after the options exist and any fetch has started.
      this.setupList(view);
   }

   /**
    * Hides the retry layout, starts the spinner, then sends an asynchronous GET whose callback
    * updates the list.
    */
   public final void fetchServiceList() {
      RelativeLayout layout = this.retryLayout;
      if (layout == null) {
         Intrinsics.throwUninitializedPropertyAccessException("reintentarLayout");
         layout = null;
      }

      ViewExtensionsKt.setGone(layout);
      SwipeRefreshLayout swipeLayout = this.swipeContainer;
      if (swipeLayout == null) {
         Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
         swipeLayout = null;
      }

      BradeLinFragment fragment = this;
      swipeLayout.post(() -> showRefreshing(fragment));
      RenvaTroApplication.Companion companion = RenvaTroApplication.Companion;
      String port = String.valueOf(companion.getMAppServerData().getPort());
      String host = companion.getMAppServerData().getIp();
      // Builds host:port plus the search path for page 1, up to 100 rows, sorted by modification
      // date descending and filtered by account id; both JSON arrays are URL-encoded. For account
      // "42" the filter is [{"property":"stc_iid_cuenta","value":"42"}] before encoding.
      String url = host + ":" + port + "/Rest/search/ServTec?page=1&start=0&limit=100&sort=" + Uri.encode("[{\"property\":\"stc_dfecha_modificacion\",\"direction\":\"DESC\"}]") + "&filter=" + Uri.encode("[{\"property\":\"stc_iid_cuenta\",\"value\":\"" + this.accountId + "\"}]");
      // The suffix from ServerUrls is appended after the filter parameter.
      String baseFilters = ServerUrls.getQuerySuffix(false);
      url = url + baseFilters;
      // The login token from the app config is passed with the request.
      String token = companion.getMAppConfigData().getLoginToken();
      HttpRequest request = new HttpRequest(url, token, new ResponseCallback() {
         @Override
         public void onResponse(boolean success, String response) {
            // Nothing is done when getActivity() is null at callback time.
            if (BradeLinFragment.this.getActivity() != null) {
               if (BradeLinFragment.access$getLoadingLayout$p(BradeLinFragment.this) == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("loading");
               }

               View loading = BradeLinFragment.access$getLoadingLayout$p(BradeLinFragment.this);
               if (loading == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("loading");
                  loading = null;
               }

               loading.setVisibility(View.GONE);
               SwipeRefreshLayout refreshLayout;
               // On success the raw JSON is stored first, so a later onSaveInstanceState keeps it,
               // and applyResponse then redraws and stops the spinner; on failure a long toast
               // appears and only the spinner is stopped.
               if (success) {
                  BradeLinFragment.access$setResponseJson$p(BradeLinFragment.this, response);
                  BradeLinFragment.this.applyResponse(response);
               } else {
                  Toast toast = Toast.makeText(BradeLinFragment.this.getActivity(), 2131951912, Toast.LENGTH_LONG);
                  toast.show();
                  refreshLayout = BradeLinFragment.access$getSwipeContainer$p(BradeLinFragment.this);
                  if (refreshLayout == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
                     refreshLayout = null;
                  }

                  refreshLayout.setRefreshing(false);
               }
            }

         }
      });
      request.execute();
   }

   /**
    * Parses the whole JSON into ServiceResponse, gives its tickets to the list adapter and stops
    * the spinner. Any exception, such as bad JSON, a null parse result failing checkNotNull or a
    * missing adapter, is caught and printed, and the tickets shown before stay in place.
    */
   public final void applyResponse(String response) {
      try {
         this.serviceResponse = (ServiceResponse)(new Gson()).fromJson(response, ServiceResponse.class);
         TicketListAdapter adapter = this.serviceAdapter;
         TicketListAdapter listAdapter;
         if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("servicioTecnicoCuentaAdapter");
            listAdapter = null;
         } else {
            listAdapter = adapter;
         }

         ServiceResponse parsed = this.serviceResponse;
         Intrinsics.checkNotNull(parsed);
         listAdapter.updateTickets(parsed.getTickets());
         SwipeRefreshLayout layout = this.swipeContainer;
         if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeContainer");
            layout = null;
         }

         layout.setRefreshing(false);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // onAttach comes before onCreateView in the fragment lifecycle, so this adapter holds the
      // items list that loadFilterOptions fills later.
      this.checkAdapter = new ServiceCheckAdapter(context, this.items);
   }

   @Override
   public View onCreateView(LayoutInflater inflater,
                            ViewGroup container,
                            Bundle savedInstanceState) {
      Log.d(this.logTag, "onCreate");
      // attachToParent is false: the returned root is attached by the fragment machinery, not by
      // inflate.
      ListPageBinding binding = ListPageBinding.inflate(inflater, container, false);
      this.viewBinding = binding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         binding = null;
      }

      RelativeLayout root = binding.getRoot();
      return root;
   }
}
