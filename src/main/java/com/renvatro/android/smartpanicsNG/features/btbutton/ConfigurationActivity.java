/*
 * Runs a three-page Bluetooth button pairing wizard (home, scan, instructions) in a ViewPager with
 * back and next controls, and starts both button services when its view is created. Reaching the
 * scan page runs a Flic 2 scan and a Flic 1 scan wizard side by side. When either library reports
 * a paired button, RemoteButtonClient is asked for this device's button record: an existing row
 * must carry the same uuid, and with no row checkButtonAssociation decides from the button uuid
 * and the device id. Success stores the button in AppState, starts the matching service and opens
 * SelectActionBtActivity, while failure forgets the buttons through cleanFlic1 or
 * forgetFlic2Buttons. State is shared through static AppState calls, the static deviceCode used in
 * every AlertSender report, and view fields that scanNewButton fills in.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import io.flic.flic2libandroid.Flic2Button;
import io.flic.flic2libandroid.Flic2Manager;
import io.flic.flic2libandroid.Flic2ScanCallback;

import io.flic.poiclib.FlicButton;
import io.flic.poiclib.FlicManager;
import io.flic.poiclib.FlicScanWizard;

import adapters.PagesAdapter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.remotebutton.RemoteButtonApi;
import app.remotebutton.RemoteButtonClient;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.Flic2ButtonService;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;

import alerts.AlertSender;

import java.util.ArrayList;
import java.util.List;

import callbacks.RequestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.AlarmConstants;
import permissions.DeviceInfo;
import permissions.PermissionUtil;

import state.AppState;

import pages.ScanPage;
import pages.HomePage;
import pages.InstructionsPage;

public class ConfigurationActivity extends Fragment {

	/**
	 * Log tag for every Log.d call in this class.
	 */
	static final String TAG = ConfigurationActivity.class.getSimpleName();

	private PagerAdapter pagerAdapter;
	private ViewPager pager;
	private CardView nextCard;
	private ImageView backButton;
	private View rootView;
	/**
	 * statusText, messageText and buttonImage are looked up only in scanNewButton, not in
	 * setupViews, so they stay null until the first scan starts; the static getters below return
	 * whatever is stored at call time.
	 */
	private TextView statusText;
    private TextView messageText;
    private ImageView buttonImage;
	/**
	 * Computed once when the class loads and shared by all instances. Every AlertSender call takes
	 * substring(0, 8) and substring(8, 14), so the value needs at least 14 characters or those
	 * calls throw StringIndexOutOfBoundsException.
	 */
	static String deviceCode = DeviceInfo.currentTimestamp();


	/**
	 * The list order fixes the page indexes that updateButtonVisibility switches on: 0 home, 1
	 * scan, 2 instructions.
	 */
	private List<Fragment> createPages() {
		List<Fragment> pages = new ArrayList<>();

		HomePage homePage = HomePage.Companion.newInstance();
		pages.add(homePage);

		ScanPage commandsPage = ScanPage.Companion.newInstance();
		pages.add(commandsPage);

		InstructionsPage instructionsPage = InstructionsPage.Companion.newInstance(1);
		pages.add(instructionsPage);

		return pages;
	}

	/**
	 * Back on the home page leaves the wizard; on any later page it steps back one page.
	 */
	private void onBackClick(View v) {
		if (pager.getCurrentItem() == 0) {
			// Without a paired button, both services started in onViewCreated get
			// ACTION_STOP_SERVICE before the fragment is popped; with a paired button they keep
			// running.
			if (!AppState.isButtonPaired()) {
				Intent intent = new Intent(requireContext(), FlicButtonService.class);
				intent.setAction(AlarmConstants.ACTION_STOP_SERVICE);
				getActivity().startService(intent);

                Intent intent2 = new Intent(requireContext(), Flic2ButtonService.class);
                intent2.setAction(AlarmConstants.ACTION_STOP_SERVICE);
                getActivity().startService(intent2);
            }
			getParentFragmentManager().popBackStack();
		} else {
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		}
	}

	/**
	 * Advances one page; updateButtonVisibility reacts through the scroll listener, not through
	 * this method.
	 */
	private void onNextClick(View v) {
		pager.setCurrentItem(pager.getCurrentItem() + 1);
	}

	private void checkScanPermission() {
		// Request code 2 links this to onRequestPermissionsResult. When the call returns true the
		// scan starts here; otherwise only a code-2 result with every permission granted starts
		// it.
		if (PermissionUtil.requestBluetoothPermissions(requireActivity(), 2)) {
			scanNewButton();
		}
	}

	/**
	 * Called from onPageScrollStateChanged, so it runs on each scroll state change of a swipe or
	 * setCurrentItem, not once per page. On the scan page it can therefore call
	 * checkScanPermission, and through it scanNewButton, more than once.
	 */
	private void updateButtonVisibility() {
		int currentPage = pager.getCurrentItem();
		switch (currentPage) {
			case 1: // ScanPage
				nextCard.setVisibility(View.VISIBLE);
				nextCard.setEnabled(true);
				checkScanPermission();
				break;
			case 2: // Instructions
				nextCard.setVisibility(View.GONE);
				nextCard.setEnabled(false);
				// Reaching the instructions page forgets every Flic 2 and Flic 1 button and clears
				// AppState; each forgotten button also pops the back stack once.
				forgetFlic2Buttons();
				cleanFlic1();
				break;
			case 3:
				break;
			// Page 0, the home page, keeps the next control visible and enabled.
			default:
				nextCard.setVisibility(View.VISIBLE);
				nextCard.setEnabled(true);
				break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.activity_fragment_slide_welcome_bt, container, false);
	}

	@Override
	public void onDestroyView() {
		// Both scans are stopped before the view goes away, because their callbacks write to views
		// and call requireContext and getParentFragmentManager.
		Flic2Manager.getInstance().stopScan();
		FlicManager.getManager().getScanWizard().cancel();
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onCreate");

		RenvaTroApplication.getInstance().changeLanguage(RenvaTroApplication.getInstance().getAppLanguage());

		// From API 26 the services are started with startForegroundService, and Android then
		// requires each service to call startForeground shortly after starting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getActivity().startForegroundService(new Intent(requireContext(), FlicButtonService.class));

            getActivity().startForegroundService(new Intent(requireContext(), Flic2ButtonService.class));

        } else {
			getActivity().startService(new Intent(requireContext(), FlicButtonService.class));

            getActivity().startService(new Intent(requireContext(), Flic2ButtonService.class));

		}
		// setupViews and scanNewButton both find their views through rootView, so it must be
		// assigned before setupViews runs.
		rootView = view;
		setupViews();
	}

	protected void setupViews() {

		backButton = rootView.findViewById(R.id.back_button);
		backButton.setOnClickListener(this::onBackClick);

		nextCard = rootView.findViewById(R.id.next_button);
		nextCard.setOnClickListener(this::onNextClick);

		List<Fragment> pages = createPages();
		pager = rootView.findViewById(R.id.pager);
		// The pages are nested in this fragment, so the adapter uses the child fragment manager
		// rather than the parent one.
		pagerAdapter = new PagesAdapter(getChildFragmentManager(), pages);
		pager.setAdapter(pagerAdapter);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The page index is read from pager.getCurrentItem() inside
				// updateButtonVisibility, not from the callback arguments.
				updateButtonVisibility();
			}
		});
	}

	/**
	 * Handles only permission results delivered to this fragment. Any request code other than 2
	 * leaves the wizard.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// For code 2, scanNewButton runs only when every requested permission was granted.
		if (requestCode != 2) {
			getParentFragmentManager().popBackStack();
		} else {
			// An empty grantResults, as Android delivers for an interrupted request, skips the
			// loop, and the length check then keeps the scan from starting.
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) return;
			}
			if (grantResults.length > 0) scanNewButton();
		}
	}

	/**
	 * Starts the Flic 2 scan and the Flic 1 FlicScanWizard together. A discovery reported by either
	 * one stops the other's scan.
	 */
	public void scanNewButton() {
		Log.d(TAG,"scanNewButton: ");
		// The Flic 2 callbacks run while the fields set below are read through the static getters,
		// so the views must be found before a callback touches them.
		Flic2Manager.getInstance().startScan(new Flic2ScanCallback() {
			@Override
			public void onConnected() {}

			@Override
			public void onAskToAcceptPairRequest() {
				Flic2ScanCallback.super.onAskToAcceptPairRequest();
			}

			@Override
			public void onComplete(int result, int op, Flic2Button button) {
				Log.d(TAG,"onComplete");
				// Only result 0 is handled as a pairing; any other result resets the image and
				// prompt in the else branch below.
				if (result == 0) {
					Log.d(TAG,"onComplete: RESULT_SUCCESS");
					// The first request sends this device's id; the response is a JSON object with
					// a "total" count and a "rows" array.
					RemoteButtonApi remoteButtonClient = new RemoteButtonClient();
					remoteButtonClient.setButtonAction(new RequestCallback() {
						@Override
						public void onResult(Object response) {
							try {
								JSONObject json = new JSONObject((String) response);
								int total = json.getInt("total");
								if (total > 0) {
									JSONArray jsonArray = json.getJSONArray("rows");
									JSONObject rows = (JSONObject) jsonArray.get(0);
									// An existing row for a different button uuid rejects the new
									// button: it is forgotten and the wizard closes. For example,
									// a row holding uuid A with button B just paired gives the
									// warning toast.
									if (!rows.getString("srb_button_uuid").equals(button.getUuid())) {
										resetFlic2(ConfigurationActivity.this);
										Toast.makeText(requireContext(), getString(R.string.pairing_another_conf_warning), Toast.LENGTH_SHORT).show();
										getParentFragmentManager().popBackStack();
									} else {
										// A matching uuid restores the stored action and id from
										// the row into AppState together with the button's uuid
										// and name.
										String action = rows.getString("srb_action");
										String id = String.valueOf(rows.getInt("Id"));
										AppState.setButtonPaired(true);
										AppState.setButtonUuid(button.getUuid());
										AppState.setButtonName(button.getName());
										AppState.setButtonAction(action);
										AppState.setButtonId(id);
										getButtonImage(ConfigurationActivity.this).setImageResource(R.drawable.icon_flic2_e);
										getMessageText(ConfigurationActivity.this).setText(getResources().getString(R.string.action_to_pairing));
										getMessageText(ConfigurationActivity.this).setVisibility(View.VISIBLE);

										// The service is started before SelectActionBtActivity
										// opens, and the wizard is popped afterwards.
										getActivity().startService(new Intent(requireContext(), Flic2ButtonService.class));
										Intent myIntent = new Intent(requireContext(), SelectActionBtActivity.class);
										startActivity(myIntent);
										getParentFragmentManager().popBackStack();
									}
								} else {
									// With total 0 or below, the association check is asked about
									// this button's uuid instead of the device.
									remoteButtonClient.checkButtonAssociation(new RequestCallback() {
										@Override
										public void onResult(Object response) {
											Log.d(TAG,"FLIC2 ServiceFinishedListener finished: ");
											JSONObject json = null;
											try {
												json = new JSONObject((String) response);
											} catch (JSONException e) {
												e.printStackTrace();
												Toast.makeText(requireContext(), getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
												getParentFragmentManager().popBackStack();
											}

											// Linked when the check returns no rows, or when the
											// first row's srb_spimei equals this device's id.
											// Example: total 1 with srb_spimei equal to
											// getDeviceId gives true; an empty srb_spimei, another
											// id, or a negative total gives false.
											boolean isEmployeeLinked = false;
											if (json != null) {
												try {
													int total = json.getInt("total");
													if(total  == 0){
														isEmployeeLinked = true;
													}else if (total> 0 ){

														JSONObject arrayObj = (JSONObject) json.getJSONArray("rows").get(0);
														String deviceCode = arrayObj.getString("srb_spimei");
														if(!(deviceCode == null || deviceCode.equals(""))) {
															if (deviceCode.equals(DeviceInfo.getDeviceId(requireContext()))) {
																isEmployeeLinked = true;
															}
														}
													}

												} catch (JSONException e) {
													e.printStackTrace();
													Toast.makeText(requireContext(), getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
													getParentFragmentManager().popBackStack();
												}
											}
											// Unlike the matching-row branch, this one stores no
											// action or id in AppState.
											if (isEmployeeLinked) {

												AppState.setButtonPaired(true);
												AppState.setButtonUuid(button.getUuid());
												AppState.setButtonName(button.getName());
												getButtonImage(ConfigurationActivity.this).setImageResource(R.drawable.icon_flic2_e);
												getMessageText(ConfigurationActivity.this).setText(getResources().getString(R.string.action_to_pairing));
												getMessageText(ConfigurationActivity.this).setVisibility(View.VISIBLE);

												getActivity().startService(new Intent(requireContext(), Flic2ButtonService.class));
												Intent myIntent = new Intent(requireContext(), SelectActionBtActivity.class);
												startActivity(myIntent);

											} else {
												resetFlic2(ConfigurationActivity.this);
												Toast.makeText(requireContext(), getString(R.string.button_has_been_removed), Toast.LENGTH_SHORT).show();
											}

											// Runs for both outcomes, so the wizard always closes
											// after the association answer.
											getParentFragmentManager().popBackStack();
										}

										@Override
										public void onError() {
											// A failed association request forgets the Flic 2
											// button and closes the wizard.
											Log.d(TAG,"FLIC2 error: ");
											resetFlic2(ConfigurationActivity.this);
											Toast.makeText(requireContext(), getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
											getParentFragmentManager().popBackStack();
										}
									}, RenvaTroApplication.mAppServerData.getIp(), Integer.parseInt(RenvaTroApplication.mAppServerData.getPort()), button.getUuid(), "");
								}
							} catch (Exception ex) {
								// Catches JSON errors and a failed String cast in the first
								// response, and also a NumberFormatException from parsing the
								// server port for the association request, since that call is
								// inside this try.
								Log.d(TAG,"FLIC2 excelption:  " + ex.getMessage());
								Toast.makeText(requireContext(), getString(R.string.exception), Toast.LENGTH_SHORT).show();
								resetFlic2(ConfigurationActivity.this);

							}
						}

						@Override
						public void onError() {
							// Only logs: the button stays paired in the library and the wizard
							// stays open.
							Log.d(TAG,"FLIC2 error2 ");
						}
					}, RenvaTroApplication.mAppServerData.getIp(), Integer.parseInt(RenvaTroApplication.mAppServerData.getPort()), DeviceInfo.getDeviceId(requireContext()), "");
				} else {
					// isAdded is checked because getResources throws IllegalStateException once
					// the fragment is detached; any other exception here is logged only.
					try {
						if (isAdded()) {
							Log.d(TAG, "onComplete isAdded: true");
							getButtonImage(ConfigurationActivity.this).setImageResource(R.drawable.icon_flic2);
							getMessageText(ConfigurationActivity.this).setText(getResources().getString(R.string.press_to_pairing));
						}
					} catch (Exception ex) {
						Log.d(TAG, "FLIC2 onComplete exception: " + ex.getMessage());
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void onDiscoveredAlreadyPairedButton(Flic2Button flicButton) {
				Log.d(TAG,"onDiscoveredAlreadyPairedButton: ");
				// The scan is not restarted; the user is only told by toast.
				Toast.makeText(requireContext(), getResources().getString(R.string.already_connected_to_flic), Toast.LENGTH_SHORT).show();
				// This stops the Flic 1 scan wizard in FlicManager, not the Flic 2 scan.
				FlicManager.getManager().getScanWizard().cancel();
			}

			@Override
			public void onDiscovered(String fbUUID) {
				// Cancels the Flic 1 wizard, clears the paired flag and shows the no_button_found
				// text in the message view.
				Log.d(TAG,"onDiscovered");
				FlicManager.getManager().getScanWizard().cancel();
				String errorMessage = getString(R.string.no_button_found);
				AppState.setButtonPaired(false);
				getMessageText(ConfigurationActivity.this).setText(errorMessage);
			}
		});


		new AlertSender().send("FLIC scanNewButton", deviceCode.substring(0, 8), deviceCode.substring(8, 14), "", "", "");
		// These lookups run on every scan, so the fields point at the current rootView's views.
		statusText = rootView.findViewById(R.id.statusTextView);
        messageText = rootView.findViewById(R.id.messageTextView);
        buttonImage = rootView.findViewById(R.id.buttonImage);
		FlicManager.getManager().getScanWizard().start(new FlicScanWizard.Callback() {
			@Override
			public void onBLEConnected(FlicScanWizard scanner, String address) {
				// Clears the paired flag and prompts the user to press the button.
				new AlertSender().send("FLIC on ble connected", deviceCode.substring(0, 8), deviceCode.substring(8, 14), "", "", "");
				AppState.setButtonPaired(false);
				getMessageText(ConfigurationActivity.this).setText(getResources().getString(R.string.press_flic_to_configure));
			}

			@Override
			public void onCompleted(final FlicScanWizard scanner, final FlicButton button) {
				new AlertSender().send("FLIC oncompleted", deviceCode.substring(0, 8), deviceCode.substring(8, 14), "", "", "");
				// The message view is hidden before the server requests so earlier text does not
				// stay on screen while they run.
				if (getMessageText(ConfigurationActivity.this).getVisibility() == View.VISIBLE) getMessageText(ConfigurationActivity.this).setVisibility(View.GONE);
				// Follows the same request flow as the Flic 2 onComplete, but starts
				// FlicButtonService and forgets buttons through resetFlic1.
				RemoteButtonApi remoteButtonClient = new RemoteButtonClient();
				remoteButtonClient.setButtonAction(new RequestCallback() {
					@Override
					public void onResult(Object response) {
						try {
							JSONObject json = new JSONObject((String) response);
							int total = json.getInt("total");
							if (total > 0) {
								JSONArray jsonArray = json.getJSONArray("rows");
								JSONObject rows = (JSONObject) jsonArray.get(0);
								// A stored row with another uuid rejects this Flic 1 button and
								// closes the wizard.
								if (!rows.getString("srb_button_uuid").equals(button.getUuid())) {
									resetFlic1(ConfigurationActivity.this);
									Toast.makeText(requireContext(), getString(R.string.pairing_another_conf_warning), Toast.LENGTH_SHORT).show();
									getParentFragmentManager().popBackStack();
								} else {
									String action = rows.getString("srb_action");
									String id = String.valueOf(rows.getInt("Id"));
									AppState.setButtonPaired(true);
									AppState.setButtonUuid(button.getUuid());
									AppState.setButtonName(button.getName());
									AppState.setButtonAction(action);
									AppState.setButtonId(id);
									getButtonImage(ConfigurationActivity.this).setImageResource(R.drawable.icon_flic2_e);
									getMessageText(ConfigurationActivity.this).setText(getResources().getString(R.string.action_to_pairing));
									getMessageText(ConfigurationActivity.this).setVisibility(View.VISIBLE);

									// Starts the Flic 1 service, then opens SelectActionBtActivity
									// and closes the wizard.
									getActivity().startService(new Intent(requireContext(), FlicButtonService.class));
									Intent myIntent = new Intent(requireContext(), SelectActionBtActivity.class);
									startActivity(myIntent);
									getParentFragmentManager().popBackStack();
								}
							} else {
								// Same association rule as the Flic 2 branch, keyed by this
								// button's uuid.
								remoteButtonClient.checkButtonAssociation(new RequestCallback() {
									@Override
									public void onResult(Object response) {
										JSONObject json = null;
										try {
											json = new JSONObject((String) response);
										} catch (JSONException e) {
											e.printStackTrace();
											Toast.makeText(requireContext(), getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
											getParentFragmentManager().popBackStack();
										}
										// Linked when the check returns no rows or its first row's
										// srb_spimei equals this device's id; a JSONException
										// leaves it false.
										boolean isEmployeeLinked = false;
										if (json != null) {
											try {
												int total = json.getInt("total");
												if(total  == 0){
													isEmployeeLinked = true;
												}else if (total> 0 ){

													JSONObject arrayObj = (JSONObject) json.getJSONArray("rows").get(0);
													String deviceCode = arrayObj.getString("srb_spimei");
													if(!(deviceCode == null || deviceCode.equals(""))) {
														if (deviceCode.equals(DeviceInfo.getDeviceId(requireContext()))) {
															isEmployeeLinked = true;
														}
													}
												}

											} catch (JSONException e) {
												e.printStackTrace();
												Toast.makeText(requireContext(), getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
												getParentFragmentManager().popBackStack();
											}
										}
										if (isEmployeeLinked) {
											AppState.setButtonPaired(true);
											AppState.setButtonUuid(button.getUuid());
											AppState.setButtonName(button.getName());
											getButtonImage(ConfigurationActivity.this).setImageResource(R.drawable.icon_flic2_e);
											getMessageText(ConfigurationActivity.this).setText(getResources().getString(R.string.action_to_pairing));
											getMessageText(ConfigurationActivity.this).setVisibility(View.VISIBLE);

											getActivity().startService(new Intent(requireContext(), FlicButtonService.class));
											Intent myIntent = new Intent(requireContext(), SelectActionBtActivity.class);
											startActivity(myIntent);
										} else {
											resetFlic1(ConfigurationActivity.this);
											Toast.makeText(requireContext(), getString(R.string.button_has_been_removed), Toast.LENGTH_SHORT).show();
										}
										// Pops in both outcomes, so the wizard closes after the
										// association answer.
										getParentFragmentManager().popBackStack();
									}

									@Override
									public void onError() {
										Log.d(TAG,"FLIC1 error");
										resetFlic1(ConfigurationActivity.this);
										Toast.makeText(requireContext(), getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
										getParentFragmentManager().popBackStack();
									}
								}, RenvaTroApplication.mAppServerData.getIp(), Integer.parseInt(RenvaTroApplication.mAppServerData.getPort()), button.getUuid(), "");
							}
						} catch (Exception ex) {
							// Catches parse, cast and port-parsing errors from this response
							// handler and forgets the Flic 1 buttons.
							Log.d(TAG,"FLIC1 exception: " + ex.getMessage());
							Toast.makeText(requireContext(), getString(R.string.exception), Toast.LENGTH_SHORT).show();
							resetFlic1(ConfigurationActivity.this);
						}
					}

					@Override
					public void onError() {
						// Unlike the Flic 2 counterpart, this error shows a toast and forgets the
						// Flic 1 buttons.
						Log.d(TAG,"FLIC1 error 2");
						Toast.makeText(requireContext(), getString(R.string.exception), Toast.LENGTH_SHORT).show();
						resetFlic1(ConfigurationActivity.this);
					}
				}, RenvaTroApplication.mAppServerData.getIp(), Integer.parseInt(RenvaTroApplication.mAppServerData.getPort()), DeviceInfo.getDeviceId(requireContext()), "");
			}

			@Override
			public void onDiscovered(final FlicScanWizard scanner, final String address, final int rssi, final boolean privateMode, final int status) {
				// A Flic 1 discovery stops the Flic 2 scan, so only this wizard continues.
				Log.d(TAG,"FLIC1 onDiscovered: ");
				new AlertSender().send("FLIC on Discovered", deviceCode.substring(0, 8), deviceCode.substring(8, 14), "", "", "");
				Flic2Manager.getInstance().stopScan();
				String errorMessage;
				// privateMode picks which message the user sees; either way the paired flag is
				// cleared.
				if (privateMode) {
					new AlertSender().send("FLIC priv mode", deviceCode.substring(0, 8), deviceCode.substring(8, 14), "", "", "");
					errorMessage = getResources().getString(R.string.flic_priv_mode);
				} else {
					new AlertSender().send("FLIC not priv mde", deviceCode.substring(0, 8), deviceCode.substring(8, 14), "", "", "");
					errorMessage = getResources().getString(R.string.fliclib_not_connected);
				}
				if (getMessageText(ConfigurationActivity.this).getVisibility() == View.VISIBLE) getMessageText(ConfigurationActivity.this).setVisibility(View.GONE);
				AppState.setButtonPaired(false);
				// This text goes to the status view, while the other callbacks write to the
				// message view.
				getStatusText(ConfigurationActivity.this).setText(errorMessage);
			}

			@Override
			public void onFailed(final FlicScanWizard scanner, final int errorCode) {
				// errorCodeToName supplies the log text, and the application's blocked flag is
				// cleared as cleanFlic1 also does.
				Log.d(TAG,"FLIC! onFailed: " + getErrorMessage(ConfigurationActivity.this, errorCode));
				RenvaTroApplication.getInstance().setBtButtonServiceBlocked(false);
			}
		});
	}

	/**
	 * These static helpers read the instance's fields at call time, so they return null before
	 * scanNewButton has run.
	 */
	static TextView getStatusText(ConfigurationActivity activity) {
		return activity.statusText;
	}

	static ImageView getButtonImage(ConfigurationActivity activity) {
		return activity.buttonImage;
	}

	static TextView getMessageText(ConfigurationActivity activity) {
		return activity.messageText;
	}

	/**
	 * Forgets every Flic 1 button through cleanFlic1.
	 */
	static void resetFlic1(ConfigurationActivity activity) {
		activity.cleanFlic1();
	}

    /**
     * Forgets every Flic 2 button through forgetFlic2Buttons.
     */
    static void resetFlic2(ConfigurationActivity activity) {
        activity.forgetFlic2Buttons();
    }

	/**
	 * Wraps errorCodeToName for the onFailed log line.
	 */
	static String getErrorMessage(ConfigurationActivity activity, int errorCode) {
		return activity.errorCodeToName(errorCode);
	}

	private void cleanFlic1() {
		// Clears the blocked flag and reports the start of cleaning before any Flic 1 button is
		// touched.
		RenvaTroApplication.getInstance().setBtButtonServiceBlocked(false);
		new AlertSender().send("FLIC start clean", deviceCode.substring(0, 8), deviceCode.substring(8, 14), "", "", "");

		try {
			// Disconnect failures are reported through AlertSender and do not stop the forget loop
			// that follows.
			FlicManager.getManager().disconnectAll();
		} catch (Exception ex) {
			new AlertSender().send("FLIC error clean disconnectall " + ex.getMessage(), deviceCode.substring(0, 8), deviceCode.substring(8, 14), "", "", "");
		}

		// Keep forgetting buttons until the manager reports none left
		while (FlicManager.getManager().getKnownButtons().size() > 0) {
			for (FlicButton b : FlicManager.getManager().getKnownButtons()) {
				try {
					// Each successful forget also pops one back stack entry, so two known buttons
					// pop twice. A forget that throws is reported, and the outer loop keeps
					// running while that button stays in the list.
					FlicManager.getManager().forgetButton(b);
					getParentFragmentManager().popBackStack();
				} catch (Exception ex) {
					new AlertSender().send("FLIC error clean forget " + ex.getMessage(), deviceCode.substring(0, 8), deviceCode.substring(8, 14), "", "", "");
				}

				// AppState is cleared for each button, even when its forget threw.
				AppState.clearButton();
			}
		}

		try {
			// A second disconnectAll runs after every button has been forgotten.
			FlicManager.getManager().disconnectAll();
		} catch (Exception ex) {
			new AlertSender().send("FLIC error clean disconnectall " + ex.getMessage(), deviceCode.substring(0, 8), deviceCode.substring(8, 14), "", "", "");
		}
	}

    /**
     * Uses the same loop as cleanFlic1 but for Flic 2 buttons, with no disconnect and no blocked
     * flag change; each forget pops the back stack and clears AppState.
     */
    private void forgetFlic2Buttons() {
        while (Flic2Manager.getInstance().getButtons().size() > 0) {
            for (Flic2Button request : Flic2Manager.getInstance().getButtons()) {
                try {
                    Flic2Manager.getInstance().forgetButton(request);
                    getParentFragmentManager().popBackStack();
                } catch (Exception ex) {
                    new AlertSender().send("FLIC error clean forget " + ex.getMessage(), deviceCode.substring(0, 8), deviceCode.substring(8, 14), "", "", "");
                }

                AppState.clearButton();
            }
        }
    }

	/**
	 * Names the FlicScanWizard onFailed codes 0 to 9. Any other code keeps its number in the
	 * returned text.
	 */
	private String errorCodeToName(int errorCode) {
		// Example: code 4 returns "BUTTON_CONNECTION_TIMEOUT".
		switch (errorCode) {
			case 0:
				return "ALREADY_SCANNING";
			case 1:
				return "BLUETOOTH_OFF";
			case 2:
				return "NO_BUTTONS_FOUND_DURING_SCAN";
			case 3:
				return "ONLY_PRIVATE_BUTTONS_FOUND";
			case 4:
				return "BUTTON_CONNECTION_TIMEOUT";
			case 5:
				return "BUTTON_VERIFY_TIMEOUT";
			case 6:
				return "INTERNET_FAILURE";
			case 7:
				return "INVALID_BUTTON_RESPONSE";
			case 8:
				return "BLUETOOTH_ERROR";
			case 9:
				return "CANCELLED";
			default:
				return "UNKKOWN ERROR CODE " + errorCode;
			}
		}
}
