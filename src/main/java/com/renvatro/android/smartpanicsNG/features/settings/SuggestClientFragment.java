/*
 * Collects a referral's name, phone, address and email, builds an HTML email body from them and
 * posts it as JSON to the server's mail endpoint. onCreateView inflates the layout and hands it to
 * initViews, which binds the fields and wires the back and send buttons. The send handler checks
 * the inputs, shows the progress overlay and calls sendEmail, whose request callback hides the
 * overlay, shows a result toast and leaves the screen on success. The view fields are set only in
 * initViews and are read later by the click handler and the callback, so initViews must run before
 * either.
 */
package com.renvatro.android.smartpanicsNG.features.settings;

import permissions.ServerUrls;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.EmailRequest;

import http.GeofencePostRequest;
import http.ResponseCallback;

public class SuggestClientFragment extends Fragment {
    static final String TAG = "SuggestClientFragment";
    private AppCompatEditText nameInput;
    private AppCompatEditText phoneInput;
    private AppCompatEditText addressInput;
    private AppCompatEditText emailInput;
    private ImageView backButton;
    private RelativeLayout progressLayout;
    private CardView sendButton;

    /**
     * The view argument is unused; popping the parent manager's back stack returns to the screen
     * that opened this one.
     */
    private void navigateBack(View view) {

        getParentFragmentManager().popBackStack();
    }


    private void hideProgressLayout() {
        progressLayout.setVisibility(View.GONE);
    }

    private void showProgressLayout() {
        progressLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Binds every view field and attaches both click listeners; called once from onCreateView with
     * the freshly inflated root.
     */
    protected void initViews(View rootView) {
        //input fields
        nameInput = rootView.findViewById(R.id.edt_name);
        phoneInput = rootView.findViewById(R.id.edt_phone);
        addressInput = rootView.findViewById(R.id.edt_address);
        emailInput = rootView.findViewById(R.id.edt_email);


        backButton = rootView.findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> navigateBack(v));
        progressLayout = rootView.findViewById(R.id.panic_progress_layout);

        //send button
        sendButton = rootView.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four inputs must be non-empty to proceed; the test compares against an empty
                // string, so a field holding only spaces counts as filled.
                if (!nameInput.getText().toString().equals("") &&
                        !phoneInput.getText().toString().equals("") &&
                        !addressInput.getText().toString().equals("") &&
                        !emailInput.getText().toString().equals("")) {
                    // The body starts as a full XHTML document with a UTF-8 meta tag and viewport;
                    // each later append adds one labelled line and the document is closed just
                    // before sending.
                    StringBuilder emailText = new StringBuilder("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                            "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                            " <head>\n" +
                            "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/>\n" +
                            "</head><body>");
                    // user input is escaped before being placed into the HTML body
                    emailText.append(getString(R.string.text_name).replace("*", "")).append(": ").append(TextUtils.htmlEncode(nameInput.getText().toString())).append("<br>");
                    // Labels come from string resources with every asterisk removed, so a label of
                    // "Phone*" yields "Phone: " followed by the escaped input and a line break.
                    emailText.append(getString(R.string.phone_text).replace("*", "")).append(": ").append(TextUtils.htmlEncode(phoneInput.getText().toString())).append("<br>");
                    emailText.append(getString(R.string.address).replace("*", "")).append(": ").append(TextUtils.htmlEncode(addressInput.getText().toString())).append("<br>");
                    emailText.append(getString(R.string.email_text).replace("*", "")).append(": ").append(TextUtils.htmlEncode(emailInput.getText().toString())).append("<br><br><br>");
                    // After three blank lines, a signature block lists the sender's name and
                    // email, read from application-wide static data rather than from the form.
                    emailText.append(getString(R.string.wkp_signature_notes).replace("*", "")).append("<br>");
                    emailText.append(getString(R.string.text_name).replace("*", "")).append(": ").append(RenvaTroApplication.mAppServerData.getName()).append("<br>");
                    emailText.append(getString(R.string.email_text).replace("*", "")).append(": ").append(RenvaTroApplication.mAppConfigData.getEmail()).append("<br>");
                    emailText.append("</body></html>");

                    // The overlay shown here stays visible until the request callback hides it.
                    showProgressLayout();
                    // The sender name sent is the server data name, and the subject is the
                    // recommend_client string.
                    sendEmail(RenvaTroApplication.mAppServerData.getName(), getString(R.string.recommend_client), emailText.toString());
                } else {
                    Toast.makeText(requireContext(), getString(R.string.complete_fields), Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    void sendEmail(String userName, String subject, String body) {
        String port = String.valueOf(RenvaTroApplication.mAppServerData.getPort());

        String url = RenvaTroApplication.mAppServerData.getIp() + ":" + port + "/Rest/SmartMailProgram/" + ServerUrls.getQuerySuffix(true);
        String json = "";
        try {
            EmailRequest newEmailRequest = new EmailRequest(userName, body, subject);
            json = newEmailRequest.getJson().toString();
        } catch (Exception ex) {
            // If building the JSON fails, the user sees the cannot_submit toast and no request is
            // made.
            Toast.makeText(requireContext(), getString(R.string.cannot_submit), Toast.LENGTH_LONG).show();
            return;
        }

        //Token
        String token = RenvaTroApplication.mAppConfigData.getLoginToken();
        // The login token from the shared config travels with the JSON body.
        GeofencePostRequest postRequest = new GeofencePostRequest(url, "application/json;charset=UTF-8", json, token, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, String error) {
                // A screen already left gets no toast and pops nothing.
                if (!isAdded()) return;
                // Hiding only when the overlay is shown avoids touching a layout that is already
                // hidden.
                if (progressLayout.isShown()) {
                    hideProgressLayout();
                }
                if (!success) {
                    Toast.makeText(requireContext(), getString(R.string.cannot_submit), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(requireContext(), getString(R.string.recommend_submit), Toast.LENGTH_LONG).show();
                    // On success the screen closes, returning to the previous one.
                    getParentFragmentManager().popBackStack();
                }
            }
        });
        postRequest.execute();

        Log.d("JSON SendEmail", json);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_referral, container, false);
        initViews(rootView);
        return rootView;
    }
}
