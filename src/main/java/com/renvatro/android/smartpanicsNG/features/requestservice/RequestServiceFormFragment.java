/*
 * Shows a service-request form whose fields unlock one after another. Picking a priority other
 * than the placeholder fetches service types filtered by that priority, and picking a service type
 * fetches the account's phone contacts for an autocomplete field. Every selection and keystroke
 * re-runs updateSubmitState, which enables the submit card only when contact, priority, service
 * type and observations are all filled. Each network call builds its URL from the server IP and
 * port in RenvaTroApplication and sends the login token through HttpRequest. The callbacks fill
 * the shared serviceTypes and contacts lists and rebind their adapters. A successful submit shows
 * the returned service number, swaps the form for a result layout and pops the fragment two
 * seconds later.
 */
package com.renvatro.android.smartpanicsNG.features.requestservice;

import permissions.ServerUrls;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.model.service.PhoneContact;
import com.renvatro.android.smartpanicsNG.domain.model.service.ServiceRequest;
import com.renvatro.android.smartpanicsNG.domain.model.service.ServiceType;

import http.HttpRequest;
import http.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import preferences.AppPreferences;

/**
 * Must be created with an arguments bundle containing idCuenta, as RequestServiceFragment does,
 * because onCreateView calls getArguments() directly.
 */
public class RequestServiceFormFragment
        extends Fragment  {
    ////constants////////////////////////////////////////////////////////////////////////////////////
    private static final String TAG = "RequestServiceFormFragment";

    /////////////////////////////////////////////////////////////////////////////////////
    /// Vistas                                                                      /////
    /////////////////////////////////////////////////////////////////////////////////////
    private LinearLayout layoutForm;
    /**
     * Replaces layoutForm after a submission response with status true.
     */
    private LinearLayout layoutResult;
    /**
     * Progress overlay shown while the submission runs; each callback hides it only if it is still
     * shown.
     */
    private RelativeLayout layoutProgress;
    /**
     * Error panel made visible when a request reports failure, when its response throws while
     * parsing, or when parseJson rejects an entry; onButtonClicked hides it again.
     */
    private RelativeLayout layoutLoading;
    private ImageView imageBack;
    TextView tvLabel1, tvLabel2, tvLabel3, tvLabel4;
    /**
     * Its handler branches on cardSubmit's enabled state: enabled resends the request, disabled
     * reloads service types.
     */
    private AppCompatButton buttonAction;
    Spinner spinnerPriority;
    Spinner spinnerServiceType;
    EditText editObservations;
    AutoCompleteTextView autoCompleteContact;
    /**
     * Shown in place of the service type spinner while the priority is the -1 placeholder.
     */
    private CardView cardTypeHint;
    /**
     * Its enabled flag, set only by updateSubmitState, also tells onButtonClicked whether the form
     * is ready.
     */
    CardView cardSubmit;
    private TextView tvHeader;

    /**
     * Stays null until the priority spinner listener runs, and loadServiceTypes reads its id, so
     * that load depends on a prior priority selection.
     */
    private PriorityOption selectedPriority = null;
    private ServiceType selectedServiceType = null;
    /**
     * Backing list for the service type spinner. It is seeded in bindViews with a placeholder
     * whose description is empty, which keeps submission disabled, and it is replaced by a new
     * list before each reload.
     */
    private ArrayList<ServiceType> serviceTypes = new ArrayList<>();
    /**
     * Filled by loadContacts and handed to the autocomplete adapter; a new empty list replaces it
     * when the service type changes or the priority returns to the placeholder.
     */
    private ArrayList<PhoneContact> contacts = new ArrayList<>();
    /**
     * Taken from the idCuenta argument and sent as stc_iid_cuenta.
     */
    private String accountId = "";
    private String accountName = "";
    /**
     * When non-null, its name takes precedence over the typed text, both in submit validation and
     * in the stc_ccontacto parameter.
     */
    private PhoneContact selectedContact = null;


    private void onButtonClicked(final View view) {
        if(cardSubmit.isEnabled()) {
            sendServiceRequest();
        } else {
            loadServiceTypes();
        }


        // Runs right after the request or reload has been started and before any response arrives,
        // so the error panel reappears only if the new attempt fails.
        layoutLoading.setVisibility(View.INVISIBLE);
    }

    private void onBackClicked(final View view) {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Bound to cardSubmit, whose enabled state and colour updateSubmitState manages.
     */
    private void onSubmitClicked(final View view) {
        sendServiceRequest();
    }



    /**
     * Builds the sertecCreaDesdeSp URL from the server address, telephone id, account id, service
     * type key, contact and observations, then runs it through HttpRequest with the login token.
     */
    private void sendServiceRequest(){
        final String hostname =
                RenvaTroApplication.mAppServerData.getPort() + "";
        final String serversStr = RenvaTroApplication.mAppServerData.getIp();
        String server = serversStr + ":" + hostname;
        final String token = RenvaTroApplication.mAppConfigData.getLoginToken();
        final String tel_IId = AppPreferences.getTelephoneId();
        String stc_Iid_Cuenta =  accountId;
        // The cast needs a non-null selection; updateSubmitState enables the submit card only when
        // the service type spinner has one.
        final String tip_IdKey = ((ServiceType)spinnerServiceType.getSelectedItem()).getTip_idKey();
        String contact = selectedContact == null ? autoCompleteContact.getText().toString()
                : selectedContact.getTel_cnombre();
        final String stc_CContacto = contact;
        final String stc_MObservacioness = editObservations.getText().toString();
        // Only the two free-text values, contact and observations, are passed through Uri.encode;
        // the ids and the key are appended unchanged.
        String request = server + "/rest/search/sertecCreaDesdeSp" + "?tel_iid=" + tel_IId +
                "&stc_iid_cuenta=" + stc_Iid_Cuenta + "&tip_idKey=" + tip_IdKey +
                "&stc_ccontacto=" +  Uri.encode(stc_CContacto) +
                "&stc_mobservaciones=" +
                Uri.encode(stc_MObservacioness);
        String url = request + ServerUrls.getQuerySuffix(false);

        showProgress();
        HttpRequest httpRequest = new HttpRequest(url, token, new ResponseCallback() {
            @Override
            public void onResponse(final boolean status, final String rawResponse) {
                if (layoutProgress.isShown()) {
                    //We're done loading
                    hideProgress();
                }
                if (status) {
                    try {
                        //Convert response to JSON and read its 'rows' array
                        JSONObject jsonObject = new JSONObject(rawResponse);
                        // getJSONArray throws if "rows" is missing, and the catch below handles
                        // it.
                        JSONArray statusArray = jsonObject.getJSONArray("rows");
                        ServiceRequest serviceRequest;

                        //Parse each json object and show its service number
                        for (int serviceInd = 0; serviceInd < statusArray.length(); serviceInd++) {
                            serviceRequest = new ServiceRequest();
                            // A rejected row ends the callback at once and shows the error panel,
                            // so the result layout and the delayed close are skipped.
                            if (!serviceRequest.parseJson(statusArray.getJSONObject(serviceInd))) {
                                layoutLoading.setVisibility(View.VISIBLE);
                                return;
                            }
                            // Shows one long toast per returned row, with that row's id formatted
                            // into the service_number string.
                            Toast.makeText(requireContext(), getString(R.string.service_number, serviceRequest.getId()), Toast.LENGTH_LONG).show();

                        }
                        autoCompleteContact.setEnabled(true);
                        updateSubmitState();
                        // Each call adds one more TextWatcher to autoCompleteContact, so after
                        // several loads updateSubmitState runs once per registered watcher on
                        // every keystroke.
                        setupContactAutocomplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // After a caught exception the code still falls through to the result
                        // layout and the delayed close below.
                        layoutLoading.setVisibility(View.VISIBLE);

                    }
                    layoutForm.setVisibility(View.GONE);
                    layoutResult.setVisibility(View.VISIBLE);
                    // Waits 2000 ms, which is two seconds, so the result layout stays visible
                    // before the fragment is popped.
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    closeScreen();
                                }
                            },
                            2000);

                } else {

                    layoutLoading.setVisibility(View.VISIBLE);
                }
            }
        });
        httpRequest.execute();
    }

    /**
     * Pops this fragment. getParentFragmentManager throws IllegalStateException when the fragment
     * is no longer attached, for example if the user left during the delay, and that exception is
     * logged rather than propagated.
     */
    private void closeScreen()
    {

        try
        {
        getParentFragmentManager().popBackStack();
        }catch (Exception e)
        {

            Log.i("Fix776", "Error -> " + e.getMessage());

        }


    }

    private void hideProgress() {
        layoutProgress.setVisibility(View.GONE);
    }

    private void showProgress() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches up to 200 phone entries from /rest/cuenta/{id}/Telefono. The id comes from the app
     * config, not from the idCuenta argument.
     */
    private void loadContacts(){

        final String hostname =
                RenvaTroApplication.mAppServerData.getPort() + "";
        final String serversStr = RenvaTroApplication.mAppServerData.getIp();
        String server = serversStr + ":" + hostname;
        final String token = RenvaTroApplication.mAppConfigData.getLoginToken();

        String request = server + String.format("/rest/cuenta/%s/Telefono?page=1&start=0&limit=200", RenvaTroApplication.mAppConfigData.getAccountId());
        String url = request;

        HttpRequest httpRequest = new HttpRequest(url, token, new ResponseCallback() {
            @Override
            public void onResponse(final boolean status, final String rawResponse) {
                if (layoutProgress.isShown()) {
                    //We're done loading
                    hideProgress();
                }
                if (status) {
                    try {
                        //Convert rawResponse to JSON array
                        JSONArray statusArray = new JSONArray(rawResponse);
                        PhoneContact nContact;

                        //Parse each json object and add to contacts array
                        for (int statusInd = 0; statusInd < statusArray.length(); statusInd++) {
                            nContact = new PhoneContact();
                            // When an entry is rejected, the entries already added stay in
                            // contacts, but the adapter is not rebuilt.
                            if (!nContact.parseJson(statusArray.getJSONObject(statusInd))) {
                                layoutLoading.setVisibility(View.VISIBLE);
                                return;
                            }
                            contacts.add(nContact);
                        }
                        // Enables the contact field only after every entry has parsed.
                        autoCompleteContact.setEnabled(true);
                        updateSubmitState();
                        setupContactAutocomplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        layoutLoading.setVisibility(View.VISIBLE);
                    }
                } else {

                    layoutLoading.setVisibility(View.VISIBLE);
                }
            }
        });
        httpRequest.execute();

    }

    /**
     * Requests up to 500 service types, sorted by tip_cdescripcion ascending and filtered on
     * tip_ntipo equal to the priority id. For example, the high priority option puts "value":1
     * into the filter; the sort and filter JSON are appended without URI encoding.
     */
    private void loadServiceTypes(){

        final String hostname =
                RenvaTroApplication.mAppServerData.getPort() + "";
        final String serversStr = RenvaTroApplication.mAppServerData.getIp();
        String server = serversStr + ":" + hostname;
        final String token = RenvaTroApplication.mAppConfigData.getLoginToken();

        String request = server + "/rest/search/t_tiposervicio?_dc=1606245183840&page=1&start=0&limit=500&sort=[{\"property\":\"tip_cdescripcion\",\"direction\":\"ASC\"}]&filter=[{\"property\":\"tip_ntipo\",\"value\":" + selectedPriority.getId() + "}]";
        String url = request;
        HttpRequest httpRequest = new HttpRequest(url, token, new ResponseCallback() {
            @Override
            public void onResponse(final boolean status, final String rawResponse) {
                if (layoutProgress.isShown()) {
                    //We're done loading
                    hideProgress();
                }
                if (status) {
                    try {
                        //Convert response to JSON and read its 'rows' array
                        JSONObject jsonObject = new JSONObject(rawResponse);
                        JSONArray statusArray = jsonObject.getJSONArray("rows");
                        ServiceType nServiceType;

                        //Parse each json object and add to service types array
                        for (int statusInd = 0; statusInd < statusArray.length(); statusInd++) {
                            nServiceType = new ServiceType();
                            if (!nServiceType.parseJson(statusArray.getJSONObject(statusInd))) {
                                layoutLoading.setVisibility(View.VISIBLE);
                                return;
                            }
                            // Appends to the list that the priority listener has just replaced, so
                            // the blank placeholder from bindViews is no longer present.
                            serviceTypes.add(nServiceType);
                        }

                        // Swaps the hint card for the enabled spinner before the adapter is
                        // rebuilt with the loaded types.
                        spinnerServiceType.setEnabled(true);
                        cardTypeHint.setVisibility(View.GONE);
                        spinnerServiceType.setVisibility(View.VISIBLE);
                        setupServiceTypeSpinner();
                    } catch (Exception e) {
                        e.printStackTrace();
                        layoutLoading.setVisibility(View.VISIBLE);
                    }
                } else {

                    layoutLoading.setVisibility(View.VISIBLE);
                }
            }
        });
        httpRequest.execute();

    }

    /**
     * Disables the card first and re-enables it only when all of these hold: the contact name
     * (selected or typed) is non-empty, the priority id is not "-1", a service type is selected
     * with a non-empty description, and the observations are non-empty. For example, the blank
     * placeholder service type keeps the card disabled.
     */
    private void updateSubmitState(){
        String contactName;
        if(selectedContact != null) {
            contactName = selectedContact.getTel_cnombre();
        } else {
            contactName = autoCompleteContact.getText().toString();
        }
        cardSubmit.setEnabled(false);
        cardSubmit.setCardBackgroundColor(requireContext().getColor(R.color.disabled));
        if(contactName.length() > 0 &&
                !((PriorityOption) spinnerPriority.getSelectedItem()).getId().equals("-1") &&
                spinnerServiceType.getSelectedItem() != null &&
                ((ServiceType) spinnerServiceType.getSelectedItem()).getTip_cdescripcion().length() > 0
        && editObservations.getText().toString().length() > 0) {
            cardSubmit.setEnabled(true);
            cardSubmit.setCardBackgroundColor(requireContext().getColor(R.color.color_blue_bgToolBarDialog));
        }

    }

    /**
     * ArrayAdapter renders each PhoneContact by calling its toString, and filters on that text as
     * the user types.
     */
    private void setupContactAutocomplete(){
        ArrayAdapter<PhoneContact> arrayAdapter = new ArrayAdapter<>(
                requireContext(),
                android.R.layout.simple_dropdown_item_1line,
                contacts);
        autoCompleteContact.setAdapter(arrayAdapter);

        autoCompleteContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Uses the raw ArrayAdapter type, so each ServiceType is displayed through its toString.
     */
    private void setupServiceTypeSpinner(){
        ArrayAdapter adapter = new ArrayAdapter(
                requireContext(),
                R.layout.spinner_item,
                serviceTypes);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerServiceType.setAdapter(adapter);
    }

    /**
     * The id strings double as filter values: "-1" marks the placeholder, and "0", "1" and "2" are
     * sent as the tip_ntipo filter by loadServiceTypes.
     */
    private void setupPrioritySpinner(){
        ArrayList<PriorityOption> priorityOptions = new ArrayList<>();
        priorityOptions.add(new PriorityOption("-1", getString(R.string.select_priority)));
        priorityOptions.add(new PriorityOption("0", getString(R.string.priority_normal)));
        priorityOptions.add(new PriorityOption("1", getString(R.string.priority_high)));
        priorityOptions.add(new PriorityOption("2", getString(R.string.priority_urgent)));
        ArrayAdapter adapter = new ArrayAdapter(
                requireContext(),
                R.layout.spinner_item,
                priorityOptions);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerPriority.setAdapter(adapter);
    }






    //Permite inicia los binds con el gui.
    protected void bindViews(final View view) {
        // Order matters here: the spinners, listeners and text watchers are all wired before the
        // placeholder service type is installed and updateSubmitState first runs, because that
        // call reads the priority spinner, the service type spinner, the contact field and the
        // observations field.
        layoutForm = (LinearLayout) view.findViewById(R.id.layout_form);
        layoutResult = (LinearLayout) view.findViewById(R.id.layout_result);
        layoutProgress = (RelativeLayout) view.findViewById(R.id.layout_progress);
        imageBack = (ImageView) view.findViewById(R.id.image_back);
        layoutLoading = (RelativeLayout) view.findViewById(R.id.layout_loading);

        buttonAction = (AppCompatButton) view.findViewById(R.id.button_action);
        buttonAction.setOnClickListener(this::onButtonClicked);
        imageBack.setOnClickListener(this::onBackClicked);
        tvLabel1 = (TextView) view.findViewById(R.id.textView6);
        tvLabel2 = (TextView) view.findViewById(R.id.textView7);
        tvLabel3 = (TextView) view.findViewById(R.id.textView10);
        tvLabel4 = (TextView) view.findViewById(R.id.textView12);
        editObservations = view.findViewById(R.id.et_observations);
        tvHeader = view.findViewById(R.id.textView15);
        // Re-checks submit readiness on every change to the observations text.
        editObservations.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cardTypeHint = view.findViewById(R.id.cv_select_first);
        cardSubmit = view.findViewById(R.id.cv_btn_submit);
        cardSubmit.setOnClickListener(this::onSubmitClicked);

        // Appends the optional account name to the layout's header text; for example, a header of
        // "Account " and the name "North" become "Account North".
        if(!accountName.isEmpty()) {
            tvHeader.setText(String.format("%s%s", tvHeader.getText().toString(), accountName));
        }

        spinnerPriority = view.findViewById(R.id.spinner_priority);
        spinnerServiceType = view.findViewById(R.id.spinner_service_type);
        autoCompleteContact = view.findViewById(R.id.auto_complete_contact);

        // The adapter is set before the listener is attached, so the listener only handles
        // selections made afterwards.
        setupPrioritySpinner();

        spinnerPriority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPriority = (PriorityOption) parent.getSelectedItem();
                // Parses the id, so the ids must stay numeric strings. Any real priority discards
                // the old service types and starts a new load.
                if(Integer.parseInt(selectedPriority.getId()) != -1) {
                    serviceTypes = new ArrayList<>();
                    loadServiceTypes();
                } else {
                    // Resetting to the placeholder hides and disables the service type spinner,
                    // disables the contact field and drops the loaded contacts.
                    spinnerServiceType.setEnabled(false);
                    spinnerServiceType.setVisibility(View.GONE);
                    cardTypeHint.setVisibility(View.VISIBLE);
                    autoCompleteContact.setEnabled(false);
                    autoCompleteContact.clearListSelection();
                    contacts = new ArrayList<>();
                }
                updateSubmitState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerServiceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every service type selection, including the placeholder, resets contacts and
                // starts a new contact load.
                selectedServiceType = (ServiceType) parent.getSelectedItem();
                contacts = new ArrayList<>();
                loadContacts();
                updateSubmitState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Placeholder entry with id "-1" and an empty description, so the spinner has an item
        // while updateSubmitState still reports the form as incomplete.
        ServiceType serviceType = new ServiceType();
        serviceType.setId("-1");
        serviceType.setTip_cdescripcion("");
        serviceTypes.add(serviceType);
        setupServiceTypeSpinner();
        updateSubmitState();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.request_service_form, container, false);
        Log.d(TAG, "onCreate");

        //Recuperar basico
        accountId = getArguments().getString("idCuenta");

        if(getArguments().containsKey("name")) {
            accountName = getArguments().getString("name");
        }

        bindViews(view);

        return view;
    }

    /**
     * Inner, non-static class, so each instance holds a reference to the fragment. The spinner
     * shows its label through toString.
     */
    public class PriorityOption {
        private String id;
        private String label;

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public PriorityOption(String id, String label){
            this.id = id;
            this.label = label;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if(obj instanceof PriorityOption) {
                PriorityOption cp = (PriorityOption) obj;
                if(cp.getLabel().equals(this.label) && cp.getId() == this.id) {
                    return true;
                }
            }
            return false;
        }

        @NonNull
        @Override
        public String toString() {
            return this.label;
        }
    }
}
