/*
 * Shows the geofences of one tracked account or one pet device as a list, and lets the user
 * toggle, edit, create or delete them on the app's REST server. Which mode runs depends on whether
 * device (Account) or devicePet (Device) came in the arguments. onResume calls fetchGeofences or
 * fetchPetGeofences, and both pass the JSON reply to parseGeofences, which sorts it and binds a
 * new GeofenceAdapter. Tapping a row stores selectedIndex and shows the geofence menu, whose
 * delete, edit and type actions then read geofences at that index. isPet separately decides how
 * the fragment navigates and closes.
 */
package geofence.list;

import permissions.DeviceInfo;
import permissions.ServerUrls;

import app.network.StringRequest;

import app.vehicles.map.VehiclesMapFragment;

import app.binding.GeofenceListBinding;

import app.groupmap.ModuleHostFragment;

import app.location.GeofenceHelper;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.Device;
import com.renvatro.android.smartpanicsNG.domain.Account;
import com.renvatro.android.smartpanicsNG.features.tgroup.geofence.CrearGeocercaFragment;

import http.ConfigUpdateTask;
import http.GeofenceDeleteRequest;
import http.GeofencePostRequest;
import http.HttpRequest;
import http.ResponseCallback;

import network.RequestMode;

import remote.GeofenceRemoveRequest;

import model.Geofence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GeofenceListFragment extends Fragment {
   private static final String TAG = GeofenceListFragment.class.getSimpleName();
   private LinearLayout mainLayout;
   private RecyclerView geofenceRecycler;
   private TextView noAvailableText;
   /**
    * The list object is replaced as a whole by parseGeofences and the failure paths rather than
    * edited. Adapter positions and selectedIndex refer to whichever list was current when the
    * adapter was bound.
    */
   private ArrayList<Geofence> geofences;
   /**
    * Raw body of the last successful fetch, kept across recreation under EXTRA_RESPONSE.
    */
   private String response;
   /**
    * Account used in account mode; it is null when only a pet was passed. fetchGeofences,
    * sendLoginUpdate and the add button's account branch dereference it without a null check.
    */
   private Account device;
   /**
    * When non-null this takes precedence over device in onResume, the delete row, the add button
    * and openGeofenceStep.
    */
   private Device devicePet;
   /**
    * Decides only navigation and closing: the VehiclesMapFragment host when false, and the
    * ModuleHostFragment back stack when true.
    */
   private boolean isPet;
   private RelativeLayout loadingView;
   private CardView addGeofenceButton;
   private LinearLayout geoMenuLayout;
   private LinearLayout deleteLayout;
   private LinearLayout editNameLayout;
   private LinearLayout editGeoLayout;
   private LinearLayout typeLayout;
   private ImageView closeButton;
   private RelativeLayout retryLayout;
   private TextView configureText;
   private AppCompatButton retryButton;
   /**
    * Set only by onItemClick and starts at 0, so a menu action reached before any tap works on the
    * first geofence.
    */
   private int selectedIndex;
   private GeofenceListBinding binding;
   /**
    * Created once in the constructor and attached to every adapter this fragment binds.
    */
   private GeofenceAdapter.GeofenceAdapterListener adapterListener;
   /**
    * Shared factory instance; Factory's constructor is private, so only this class can create one.
    */
   public static final Factory factory = new Factory();

   public final GeofenceAdapter.GeofenceAdapterListener getAdapterListener()
   {
      return adapterListener;
   }

   public GeofenceListFragment()
   {
      super();
      this.geofences = new ArrayList<>();
      this.response = "";
      // A row tap swaps the list and add button for the geofence menu and remembers the tapped
      // position for the menu actions.
      adapterListener = new GeofenceAdapter.GeofenceAdapterListener() {
         @Override
         public void onItemClick(int position) {
            mainLayout.setVisibility(View.GONE);
            addGeofenceButton.setVisibility(View.GONE);
            geoMenuLayout.setVisibility(View.VISIBLE);
            selectedIndex = position;
         }

         @Override
         public void onEnabledChanged(int position, boolean enabled) {
            // The enabled flag is written as 1 or 0 on the local object, and then the whole
            // geofence is re-sent with postGeofence.
            Geofence geofence = geofences.get(position);
            geofence.setEnabled(enabled ? 1 : 0);
            GeofenceListFragment.this.postGeofence(geofence);
         }
      };
      this.selectedIndex = 0;
   }

   /**
    * Sends one geofence to its own resource URL, ip:port/rest/smarttrackgeofense/<id> plus the
    * query suffix, through ConfigUpdateTask with the login token. A geofence of type "polygon" is
    * serialized with toJsonPolygon and every other type with toJson. The callback returns early
    * when the fragment no longer has a context.
    */
   private final void postGeofence(Geofence geofence) {
      RenvaTroApplication.Companion app = RenvaTroApplication.Companion;
      String port = String.valueOf(app.getMAppServerData().getPort());
      String url = app.getMAppServerData().getIp() + ":" + port + "/rest/smarttrackgeofense/" + geofence.getId() + ServerUrls.getQuerySuffix(true);
      Log.d(TAG, "Geofence json: " + geofence.toJson());
      String authToken = app.getMAppConfigData().getLoginToken();
      JSONObject body = "polygon".equals(geofence.getType()) ? geofence.toJsonPolygon() : geofence.toJson();
      String bodyText = body.toString();
      new ConfigUpdateTask(url, "application/json", bodyText, authToken, new ResponseCallback() {
         @Override
         public void onResponse(boolean success, String response) {
            Context context = GeofenceListFragment.this.getContext();
            if (context == null) {
               return;
            }
            if (success) {
               Toast.makeText(context, context.getString(2131951984), Toast.LENGTH_LONG).show();
               // On success the whole current list is passed to GeofenceHelper.addGeofences, not
               // just the geofence that changed.
               new GeofenceHelper(context).addGeofences(GeofenceListFragment.this.geofences);
            } else {
               Toast.makeText(context, context.getString(2131951983), Toast.LENGTH_LONG).show();
            }
         }
      }).execute();
   }

   /**
    * Account-mode fetch of up to 1000 geofences filtered on the account's IMEI. The filter is a
    * JSON array that Uri.encode percent-encodes after "filter=", so an IMEI of 123 sends the
    * encoded form of [{"property":"Imei","value":"123"}]. device must be non-null.
    */
   public final void fetchGeofences() {
      // Retry is hidden and the spinner shown before the request starts; the callback hides the
      // spinner again.
      this.retryLayout.setVisibility(View.GONE);
      this.loadingView.setVisibility(View.VISIBLE);
      RenvaTroApplication.Companion app = RenvaTroApplication.Companion;
      String port = String.valueOf(app.getMAppServerData().getPort());
      String address = app.getMAppServerData().getIp();
      Account account = this.device;
      String baseUrl = address + ":" + port + "/rest/smarttrackgeofense/?limit=1000&filter="
              + Uri.encode("[{\"property\":\"Imei\",\"value\":\"" + account.getImei() + "\"}]");
      String url = baseUrl + ServerUrls.getQuerySuffix(false);
      app.getMAppConfigData().getLoginToken();
      Log.i("GEOFENCES", url);
      new HttpRequest(url, new ResponseCallback() {
         @Override
         public void onResponse(boolean success, String response) {
            // The spinner is always hidden, but the list is updated only when getActivity() is non-null.
            loadingView.setVisibility(View.GONE);
            if (success) {
               if (GeofenceListFragment.this.getActivity() != null) {
                  GeofenceListFragment.this.response = response;
                  GeofenceListFragment.this.parseGeofences(response);
               }
            } else if (GeofenceListFragment.this.getActivity() != null) {
               // On failure an empty adapter replaces the old one, so no stale row can be tapped
               // against the emptied list, and the retry layout is shown.
               geofences = new ArrayList<>();
               GeofenceAdapter adapter = new GeofenceAdapter(geofences, devicePet != null);
               adapter.setListener(getAdapterListener());
               geofenceRecycler.setAdapter(adapter);
               retryLayout.setVisibility(View.VISIBLE);
            }
         }
      }, RequestMode.HYBRID).execute();
   }

   /**
    * Pet-mode fetch through an RxJava StringRequest that works on Schedulers.io() and delivers on
    * the main thread, which lets the observer touch views directly. The query adds a
    * MetaData:LIKENOT condition on polyline and a condition on the pet's cuentaId. devicePet must
    * be non-null.
    */
   private final void fetchPetGeofences() {
      this.retryLayout.setVisibility(View.GONE);
      this.loadingView.setVisibility(View.VISIBLE);
      io.reactivex.observers.DisposableObserver<String> callback = new io.reactivex.observers.DisposableObserver<String>() {
         @Override
         public void onError(Throwable e) {
            // The error path mirrors the account-mode failure: empty adapter, retry shown.
            loadingView.setVisibility(View.GONE);
            if (GeofenceListFragment.this.getActivity() != null) {
               geofences = new ArrayList<>();
               GeofenceAdapter adapter = new GeofenceAdapter(geofences, devicePet != null);
               adapter.setListener(getAdapterListener());
               geofenceRecycler.setAdapter(adapter);
               retryLayout.setVisibility(View.VISIBLE);
            }
         }

         @Override
         public void onComplete() {
         }

         @Override
         public void onNext(String response) {
            // Unlike the account path, success here also restores the list view and hides the
            // geofence menu. It parses without a getActivity() check, but parseGeofences checks getActivity() itself
            // before binding.
            loadingView.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            addGeofenceButton.setVisibility(View.VISIBLE);
            geoMenuLayout.setVisibility(View.GONE);
            GeofenceListFragment.this.response = response;
            GeofenceListFragment.this.parseGeofences(GeofenceListFragment.this.response);
         }
      };
      StringRequest request = new StringRequest(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
      Device pet = this.devicePet;
      request.setQuery("[{\"property\":\"MetaData:LIKENOT\",\"value\":\"polyline\"},{\"property\":\"cuentaId\",\"value\":" + pet.getCuentaId() + "}]");
      request.execute(callback);
   }

   /**
    * Account-mode delete by list position through GeofenceDeleteRequest on the geofence's URL.
    * position must be valid in the current geofences list, or get throws
    * IndexOutOfBoundsException. On success the list is refetched, a login update is sent and the
    * menu gives way to the list again; on failure only a toast appears.
    */
   protected final void deleteGeofenceAt(int position) {
      Geofence geofence = this.geofences.get(position);
      this.loadingView.setVisibility(View.VISIBLE);
      RenvaTroApplication.Companion app = RenvaTroApplication.Companion;
      String port = String.valueOf(app.getMAppServerData().getPort());
      String address = app.getMAppServerData().getIp();
      app.getMAppConfigData().getLoginToken();
      String url = address + ":" + port + "/rest/smarttrackgeofense/" + geofence.getId() + ServerUrls.getQuerySuffix(true);
      new GeofenceDeleteRequest(url, new ResponseCallback() {
         @Override
         public void onResponse(boolean success, String response) {
            loadingView.setVisibility(View.GONE);
            if (success) {
               if (GeofenceListFragment.this.getActivity() != null) {
                  Toast.makeText(GeofenceListFragment.this.getActivity(), 2131951956, Toast.LENGTH_LONG).show();
                  // fetchGeofences is asynchronous, so sendLoginUpdate runs before the new list
                  // arrives.
                  GeofenceListFragment.this.fetchGeofences();
                  GeofenceListFragment.this.sendLoginUpdate();
                  geoMenuLayout.setVisibility(View.GONE);
                  mainLayout.setVisibility(View.VISIBLE);
                  addGeofenceButton.setVisibility(View.VISIBLE);
               }
            } else if (GeofenceListFragment.this.getActivity() != null) {
               Toast.makeText(GeofenceListFragment.this.getActivity(), 2131951955, Toast.LENGTH_LONG).show();
            }
         }
      }, RequestMode.HYBRID).execute();
   }

   /**
    * Pet-mode delete by geofence id through GeofenceRemoveRequest. On success only the pet list is
    * refetched; unlike deleteGeofenceAt, no login update is sent.
    */
   protected final void deleteGeofence(Geofence geofence) {
      this.loadingView.setVisibility(View.VISIBLE);
      io.reactivex.observers.DisposableObserver<String> callback = new io.reactivex.observers.DisposableObserver<String>() {
         @Override
         public void onError(Throwable e) {
            loadingView.setVisibility(View.GONE);
            if (GeofenceListFragment.this.getActivity() != null) {
               Toast.makeText(GeofenceListFragment.this.getActivity(), 2131951955, Toast.LENGTH_LONG).show();
            }
         }

         @Override
         public void onComplete() {
         }

         @Override
         public void onNext(String response) {
            loadingView.setVisibility(View.GONE);
            if (GeofenceListFragment.this.getActivity() != null) {
               Toast.makeText(GeofenceListFragment.this.getActivity(), 2131951956, Toast.LENGTH_LONG).show();
               GeofenceListFragment.this.fetchPetGeofences();
               geoMenuLayout.setVisibility(View.GONE);
               mainLayout.setVisibility(View.VISIBLE);
               addGeofenceButton.setVisibility(View.VISIBLE);
            }
         }
      };
      GeofenceRemoveRequest request = new GeofenceRemoveRequest(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
      request.setId(geofence.getId());
      request.execute(callback);
   }

   /**
    * Static shortcut that delegates to factory.newPetInstance.
    */
   public static final GeofenceListFragment newPetFragment(Device device, boolean isPet) {
      return factory.newPetInstance(device, isPet);
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      // These keys must match those read in onCreate. device and devicePet go in as Parcelables
      // and may be null.
      outState.putString("EXTRA_RESPONSE", this.response);
      outState.putParcelable("EXTRA_DEVICE_OBJECT", this.device);
      outState.putParcelable("EXTRA_DEVICE_OBJECT_PET", this.devicePet);
      outState.putBoolean("EXTRA_IS_PET", this.isPet);
      super.onSaveInstanceState(outState);
   }

   @Override
   public void onResume() {
      super.onResume();
      if (this.devicePet != null) {
         this.mainLayout.setVisibility(View.VISIBLE);
         this.noAvailableText.setVisibility(View.GONE);
         this.fetchPetGeofences();
      } else {
         // For example, groupEnabled 1 with an IMEI different from this phone's id shows
         // noAvailableText, while groupEnabled 0 always fetches. A null account also ends in the
         // unavailable branch.
         Account account = this.device;
         // A group account is only available on the phone it belongs to
         if (account != null
                 && !(account.getGroupEnabled() == 1
                 && !Objects.equals(account.getImei(), DeviceInfo.getDeviceId(this.getActivity())))) {
            this.mainLayout.setVisibility(View.VISIBLE);
            this.noAvailableText.setVisibility(View.GONE);
            this.fetchGeofences();
         } else {
            this.noAvailableText.setVisibility(View.VISIBLE);
            this.mainLayout.setVisibility(View.GONE);
            this.addGeofenceButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Three outcomes. With a push token and an IMEI that is not this phone's, an UPDATE_LOGIN push
    * is queued for the other phone and the method returns. With this phone's IMEI, the app logs in
    * again itself. With a null token and a foreign IMEI, nothing happens.
    */
   private final void sendLoginUpdate() {
      Account account = this.device;
      if (account.getPushToken() != null) {
         if (!Objects.equals(this.device.getImei(), DeviceInfo.getDeviceId(this.getContext()))) {
            JSONObject body = new JSONObject();

            try {
               body.put("Name", "");
               body.put("ppq_estado", 0);
               // ppq_msg is a JSON string built by concatenation: a data-only UPDATE_LOGIN action
               // with content_available set, addressed to the account's push token.
               body.put("ppq_msg", "{\"data\":{\"action\":\"UPDATE_LOGIN\"},\"notification\":{\"content_available\":true},\"to\":\"" + this.device.getPushToken() + "\"}");
            } catch (JSONException e) {
               e.printStackTrace();
            }

            RenvaTroApplication.Companion app = RenvaTroApplication.Companion;
            String port = String.valueOf(app.getMAppServerData().getPort());
            String url = app.getMAppServerData().getIp() + ":" + port + "/rest/p_push_queue/" + ServerUrls.getQuerySuffix(true);
            Log.i("PUSH REQUEST", url);
            String authToken = app.getMAppConfigData().getLoginToken();

            try {
               // The request goes to the p_push_queue resource with the login token.
               // PushRequestCallback only logs, so the outcome does not change the UI.
               new GeofencePostRequest(url, "application/json", body.toString(), authToken, new PushRequestCallback()).execute();
            } catch (Exception e) {
               // A failed push request is ignored
            }
            return;
         }
      }

      // Reached when the push token is null or the IMEI matches this phone; only the match
      // triggers login().
      if (Objects.equals(this.device.getImei(), DeviceInfo.getDeviceId(this.getContext()))) {
         RenvaTroApplication.Companion.getInstance().login();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Log.d(TAG, "onCreate");
      // Saved state takes precedence over the arguments. With neither, device and devicePet stay
      // null and onResume shows noAvailableText.
      if (savedInstanceState != null) {
         this.device = (Account) savedInstanceState.getParcelable("EXTRA_DEVICE_OBJECT");
         this.devicePet = (Device) savedInstanceState.getParcelable("EXTRA_DEVICE_OBJECT_PET");
         this.isPet = savedInstanceState.getBoolean("EXTRA_IS_PET");
         this.response = savedInstanceState.getString("EXTRA_RESPONSE");
      } else {
         Bundle arguments = this.getArguments();
         if (arguments != null) {
            this.device = (Account) arguments.getParcelable("EXTRA_DEVICE_OBJECT");
            this.devicePet = (Device) arguments.getParcelable("EXTRA_DEVICE_OBJECT_PET");
            this.isPet = arguments.getBoolean("EXTRA_IS_PET");
         }
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The binding is kept in a field because onViewCreated reads its views.
      GeofenceListBinding inflated = GeofenceListBinding.inflate(inflater, container, false);
      this.binding = inflated;
      RelativeLayout root = inflated.getRoot();
      return root;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      GeofenceListBinding binding = this.binding;
      this.noAvailableText = binding.noAvailableText;
      this.mainLayout = binding.mainLayout;
      // The retry layout and its button are looked up by id instead of through the binding.
      this.retryLayout = (RelativeLayout) view.findViewById(R.id.retryLayout);
      this.retryButton = (AppCompatButton) view.findViewById(R.id.btnRegistar);
      this.closeButton = binding.closeButton;
      this.geoMenuLayout = binding.geoMenuLayout;
      this.deleteLayout = binding.deleteLayout;
      this.editNameLayout = binding.editNameLayout;
      this.editGeoLayout = binding.editGeoLayout;
      this.typeLayout = binding.typeLayout;
      this.addGeofenceButton = binding.addGeofenceButton;
      this.configureText = binding.configureText;
      this.closeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            // When isPet is false, the parent must be a VehiclesMapFragment because of the cast.
            // Closing hides the parent's infoAccount view and shows its buttonMenu. In pet mode,
            // close first backs out of the geofence menu and otherwise calls popBackStack() on the parent
            // FragmentManager.
            if (!GeofenceListFragment.this.isPet) {
               Fragment parent = (VehiclesMapFragment) GeofenceListFragment.this.getParentFragment();
               if (parent != null) {
                  View parentView = parent.getView();
                  if (parentView != null) {
                     View infoAccount = parentView.findViewById(R.id.infoAccount);
                     if (infoAccount != null) {
                        infoAccount.setVisibility(View.GONE);
                     }
                  }
               }

               if (parent != null) {
                  View parentView = parent.getView();
                  if (parentView != null) {
                     View buttonMenu = parentView.findViewById(R.id.buttonMenu);
                     if (buttonMenu != null) {
                        buttonMenu.setVisibility(View.VISIBLE);
                     }
                  }
               }
            } else {
               if (geoMenuLayout.isShown()) {
                  geoMenuLayout.setVisibility(View.GONE);
                  mainLayout.setVisibility(View.VISIBLE);
                  addGeofenceButton.setVisibility(View.VISIBLE);
               } else {
                  getParentFragmentManager().popBackStack();
               }
            }
         }
      });
      // Pet mode deletes by the geofence object and account mode by position, and both read
      // selectedIndex.
      this.deleteLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            if (devicePet != null) {
               Geofence geofence = geofences.get(selectedIndex);
               GeofenceListFragment.this.deleteGeofence(geofence);
            } else {
               GeofenceListFragment.this.deleteGeofenceAt(selectedIndex);
            }
         }
      });
      this.editNameLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            GeofenceListFragment.this.openGeofenceStep(1);
         }
      });
      this.editGeoLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            GeofenceListFragment.this.openGeofenceStep(2);
         }
      });
      this.typeLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            GeofenceListFragment.this.openGeofenceStep(3);
         }
      });
      this.retryButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            // The retry path is chosen by whether device is set, not by devicePet.
            if (device != null) {
               fetchGeofences();
            } else {
               fetchPetGeofences();
            }
         }
      });
      this.geofenceRecycler = (RecyclerView) view.findViewById(R.id.rvGeofence);
      this.geofenceRecycler.setLayoutManager(new LinearLayoutManager(this.requireContext()));
      // Registering the recycler for a context menu is what routes item selections to
      // onContextItemSelected.
      this.registerForContextMenu(this.geofenceRecycler);
      this.addGeofenceButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            Fragment fragment = new CrearGeocercaFragment();
            Bundle bundle = new Bundle();
            // The editor gets CUENTA_ID and IS_PET true for a pet, otherwise the account's IMEI.
            // The same isPet split as in openGeofenceStep then chooses the navigator.
            if (GeofenceListFragment.this.devicePet != null) {
               bundle.putInt("CUENTA_ID", GeofenceListFragment.this.devicePet.getCuentaId());
               bundle.putBoolean("IS_PET", true);
            } else {
               bundle.putString("IMEI", GeofenceListFragment.this.device.getImei());
            }

            fragment.setArguments(bundle);
            if (!GeofenceListFragment.this.isPet) {
               VehiclesMapFragment.Companion navigator = VehiclesMapFragment.Companion;
               FragmentManager fragmentManager = GeofenceListFragment.this.getParentFragmentManager();
               navigator.showFragment(fragmentManager, fragment);
            } else {
               ModuleHostFragment.FragmentNavigator navigator = ModuleHostFragment.navigator;
               FragmentManager fragmentManager = GeofenceListFragment.this.getParentFragmentManager();
               navigator.replaceAndAddToBackStack(fragmentManager, fragment);
            }
         }
      });
      this.loadingView = (RelativeLayout) view.findViewById(R.id.loading);
      // The spinner starts hidden and is shown only while a request is running.
      this.loadingView.setVisibility(View.GONE);
   }

   /**
    * Opens CrearGeocercaFragment on one step for the selected geofence: 1 from the name row, 2
    * from the geometry row, 3 from the type row. Id, name, geoType and type always go into the
    * bundle.
    */
   private final void openGeofenceStep(int step) {
      Geofence geofence = this.geofences.get(this.selectedIndex);
      Fragment fragment = new CrearGeocercaFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("STEP", step);
      bundle.putString("ID", geofence.getId());
      bundle.putString("NOMBRE", geofence.getNombre());
      bundle.putString("GEOTYPE", geofence.getGeoType());
      bundle.putString("TYPE", geofence.getType());
      // Polygons carry only their path and always use the ModuleHostFragment back stack, whatever
      // isPet is. They get no centre, radius, CUENTA_ID, IMEI or ENABLED.
      if ("polygon".equals(geofence.getType())) {
         bundle.putString("PATH", geofence.getPath());
         fragment.setArguments(bundle);
         ModuleHostFragment.FragmentNavigator navigator = ModuleHostFragment.navigator;
         FragmentManager fragmentManager = this.getParentFragmentManager();
         navigator.replaceAndAddToBackStack(fragmentManager, fragment);
         return;
      }

      bundle.putDouble("LATITUD", geofence.getLatitud());
      bundle.putDouble("LONGITUD", geofence.getLongitud());
      bundle.putLong("RADIO", geofence.getRadio());
      // For a circle in pet mode ENABLED is always sent as 1 along with CUENTA_ID. In account mode
      // the geofence's stored enabled value and IMEI are sent.
      if (this.devicePet != null) {
         Device pet = this.devicePet;
         bundle.putInt("CUENTA_ID", pet.getCuentaId());
         bundle.putBoolean("IS_PET", this.isPet);
         bundle.putInt("ENABLED", 1);
      } else {
         bundle.putInt("ENABLED", geofence.getEnabled());
         bundle.putString("IMEI", geofence.getImei());
      }

      fragment.setArguments(bundle);
      if (!this.isPet) {
         VehiclesMapFragment.Companion navigator = VehiclesMapFragment.Companion;
         FragmentManager fragmentManager = this.getParentFragmentManager();
         navigator.showFragment(fragmentManager, fragment);
      } else {
         ModuleHostFragment.FragmentNavigator navigator = ModuleHostFragment.navigator;
         FragmentManager fragmentManager = this.getParentFragmentManager();
         navigator.replaceAndAddToBackStack(fragmentManager, fragment);
      }
   }

   /**
    * Expects a JSON object with a "rows" array. For example, with three rows where the second
    * fails parseJson, retry is shown and both the list and the bound adapter stay as they were.
    * Zero rows bind an empty adapter and show configureText. Any exception, such as malformed JSON
    * or a missing "rows", also shows retry.
    */
   public final void parseGeofences(String response) {
      try {
         ArrayList<Geofence> parsed = new ArrayList<>();
         JSONArray rows = (new JSONObject(response)).getJSONArray("rows");
         int count = rows.length();

         for (int i = 0; i < count; ++i) {
            Geofence geofence = new Geofence();
            JSONObject row = rows.getJSONObject(i);
            // The flag given to parseJson is whether devicePet is set, not the isPet field.
            boolean isPet = devicePet != null;
            if (geofence.parseJson(row, isPet)) {
               parsed.add(geofence);
            } else {
               this.retryLayout.setVisibility(View.VISIBLE);
               return;
            }
         }

         // The list is sorted before it is stored and bound, so adapter positions and
         // selectedIndex follow name order.
         Collections.sort(parsed, new GeofenceNameComparator());
         this.geofences = parsed;
         if (this.getActivity() != null) {
            GeofenceAdapter adapter = new GeofenceAdapter(this.geofences, this.devicePet != null);
            adapter.setListener(this.adapterListener);
            this.geofenceRecycler.setAdapter(adapter);
            if (this.geofences.size() == 0) {
               this.configureText.setVisibility(View.VISIBLE);
            } else {
               this.configureText.setVisibility(View.GONE);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         this.retryLayout.setVisibility(View.VISIBLE);
      }
   }

   @Override
   public boolean onContextItemSelected(MenuItem item) {
      // Assumes the menu info is an AdapterContextMenuInfo; the cast fails for any other type.
      AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      // Item id 0 always goes to the account-mode delete by position. Every selection returns
      // true, so the item is reported as handled.
      if (item.getItemId() == 0) {
         this.deleteGeofenceAt(menuInfo.position);
      }

      return true;
   }

   public static final class Factory {
      private Factory() {
      }

      /**
       * Account-mode instance. It also stores EXTRA_IS_PET as true, so navigation and closing take
       * the ModuleHostFragment path.
       */
      public final GeofenceListFragment newInstance(Account device) {
         GeofenceListFragment fragment = new GeofenceListFragment();
         Bundle bundle = new Bundle();
         bundle.putParcelable("EXTRA_DEVICE_OBJECT", device);
         bundle.putBoolean("EXTRA_IS_PET", true);
         fragment.setArguments(bundle);
         return fragment;
      }

      /**
       * Pet-mode instance. The caller's isPet is stored as is and decides navigation independently
       * of the pet device.
       */
      public final GeofenceListFragment newPetInstance(Device petDevice, boolean isPet) {
         GeofenceListFragment fragment = new GeofenceListFragment();
         Bundle bundle = new Bundle();
         bundle.putParcelable("EXTRA_DEVICE_OBJECT_PET", petDevice);
         bundle.putBoolean("EXTRA_IS_PET", isPet);
         fragment.setArguments(bundle);
         return fragment;
      }
   }
}
