/*
 * Shows the stored server connection details (IP, port, name and phone). When the card is tapped,
 * it logs in to that server using the stored name and phone as credentials. The login runs through
 * AlertPoster with a DisposableObserver that the fragment keeps in a CompositeDisposable, so
 * onDestroyView can drop a pending callback. If the response has a token, it is saved to the
 * application, the settings, modules and geofence tasks run, and the fragment pops itself. If the
 * response has no token, the session and application data are wiped and a non-cancelable dialog is
 * shown.
 */
package com.renvatro.android.smartpanicsNG.features.connection;

import login.LoginResponse;

import app.tasks.GeofenceTask;
import app.tasks.ModulesTask;
import app.tasks.SettingTask;

import app.binding.SingleRelativeBinding;
import app.binding.TextCardBinding;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import alerts.AlertSender;

import base.BaseActivity;

import app.request.AlertPoster;

import credentials.BasicCredentials;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ServerFragment extends Fragment {
    /**
     * Empty holder with no members; the marker constructor only delegates to the private one, and
     * null is passed for the unused marker.
     */
    public static final Companion Companion = new Companion(null);
    private static final String TAG = ServerFragment.class.getSimpleName();
    private TextView labelIp;
    private TextView labelPort;
    private TextView labelName;
    private TextView labelPhone;

    private RelativeLayout loadingLayout;

    private TextCardBinding binding;

    /**
     * Holds the pending login observer; it is cleared in onDestroyView, so a response that arrives
     * after the view is torn down is no longer delivered to it.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        binding = TextCardBinding.inflate(inflater, container, false);
        bindViews();
        return binding.getRootView();
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    public void bindViews() {
        SingleRelativeBinding viewLoading = binding.includedBar;
        SingleRelativeBinding loadingBinding = SingleRelativeBinding.bind(viewLoading.getRootView());
        loadingLayout = loadingBinding.container;

        labelIp = binding.label1;
        labelPort = binding.label3;
        labelName = binding.label2;
        labelPhone = binding.label4;

        // When no IP is stored, the labels keep their layout text. Port, name and phone are only
        // written together with a non-null IP, and string concatenation turns any of them that is
        // null into the text null.
        if (RenvaTroApplication.Companion.getMAppServerData().getIp() != null) {
            labelIp.setText("IP: " + RenvaTroApplication.Companion.getMAppServerData().getIp());
            labelPort.setText(getString(R.string.puerto) + ": " + RenvaTroApplication.Companion.getMAppServerData().getPort());
            labelName.setText(getString(R.string.nombre) + ": " + RenvaTroApplication.Companion.getMAppServerData().getName());
            labelPhone.setText(getString(R.string.telefono) + ": " + RenvaTroApplication.Companion.getMAppServerData().getPhone());
        }

        binding.cardOne.setOnClickListener(this::onLoginClick);
        binding.icon.setOnClickListener(this::onBackClick);
    }

    private void onLoginClick(View v) {
        login();
    }

    private void onBackClick(View v) {
        getParentFragmentManager().popBackStack();
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    private void login() {
        // Only onNext or onError hide this loading bar; onComplete leaves it as it is.
        showLoading();
        io.reactivex.observers.DisposableObserver<LoginResponse> callback = new io.reactivex.observers.DisposableObserver<LoginResponse>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                if (loadingLayout.isShown())
                    hideLoading();
                new AlertSender().send("Unable to connect to the server, contact your provider.");
                Toast.makeText(requireContext(), getResources().getString(R.string.msg_fallo_conexion), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(LoginResponse loginResponse) {
                if (loadingLayout.isShown())
                    hideLoading();
                // A response without a token is treated as rejected credentials. The user gets an
                // alert and a toast, the activity session and application data are cleared, and a
                // non-cancelable dialog is shown whose only button sends the NAK broadcast.
                if (loginResponse.getToken() == null) {
                    AlertSender alertSender = new AlertSender();
                    alertSender.send(getResources().getString(R.string.credencialesInvalidas));
                    Toast.makeText(requireContext(), getResources().getString(R.string.credencialesInvalidas), Toast.LENGTH_LONG).show();
                    BaseActivity baseActivity = (BaseActivity) getActivity();
                    Objects.requireNonNull(baseActivity);
                    baseActivity.clearSession();
                    RenvaTroApplication.Companion.getInstance().clearApplicationData();

                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setMessage(R.string.apagarPanico);
                    builder.setCancelable(false)
                            .setPositiveButton(R.string.si, (dialog, which) -> {
                                sendNakAction();
                            });

                    // Any exception from creating or showing the dialog is only printed; the
                    // session and data have already been cleared by then.
                    try {
                        AlertDialog alert = builder.create();
                        alert.setCanceledOnTouchOutside(false);
                        alert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The response is stored before the tracking service is updated and the three
                    // tasks start, so they all run after the new login is in place; popping the
                    // back stack then leaves this screen.
                    RenvaTroApplication.Companion.getInstance().setLoginResponse(loginResponse, false);
                    RenvaTroApplication.Companion.getInstance().updateTrackingService();
                    new SettingTask().execute(null);
                    new ModulesTask().execute(null);
                    new GeofenceTask().execute(null);
                    Toast.makeText(requireContext(), getResources().getString(R.string.msg_exito_conexion), Toast.LENGTH_LONG).show();
                    getParentFragmentManager().popBackStack();
                }
            }
        };

        AlertPoster alertPoster = new AlertPoster(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        // The stored server name and phone serve as the two credential values; this method does
        // not read the server IP or port.
        BasicCredentials basicCredentials = new BasicCredentials(RenvaTroApplication.Companion.getMAppServerData().getName(), RenvaTroApplication.Companion.getMAppServerData().getPhone());
        alertPoster.setPayload(basicCredentials);
        // Added before execute, so that if the view is destroyed while the request is still
        // pending, this observer is disposed.
        disposables.add(callback);
        alertPoster.execute(callback);
    }

    private void sendNakAction() {
        // A broadcast with no extras, sent from the positive button of the invalid-credentials
        // dialog.
        Intent intent = new Intent("com.renvatro.android.PanicAssistant.NAK_BROADCAST");
        requireActivity().sendBroadcast(intent);
    }
}
