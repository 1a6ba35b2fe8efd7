/*
 * Lets the user choose a photo from the gallery or the camera and store it in the app's own
 * folder. It shows a 300x300 preview, uploads the file as a packet, and then links the file name
 * either to a user account (item type other than 1) or to a mobile device (item type 1). onCreate
 * reads the item type and the matching object, then registers an upload request whose id later
 * sends and cancels the packet. onViewCreated loads the current photo from the server. A pick
 * leads to onActivityResult, then showPhoto, then uploadPhoto, and on packet success to
 * uploadUserPhoto or uploadDevicePhoto, the latter followed by sendDeviceData. photoName and
 * photoPath are set by createPhotoFile and read by every later step.
 */
package app.photo;

import permissions.ServerUrls;
import helpers.ImageResizer;

import databinding.PhotoBinding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.Device;
import com.renvatro.android.smartpanicsNG.domain.awcc.BannerItem;
import com.renvatro.android.smartpanicsNG.domain.Account;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import http.HttpRequest;
import http.ConfigUpdateTask;
import http.ResponseCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import packets.PacketListener;
import packets.Packet;

import transport.ImageUploadRequest;
import transport.UploadRequest;
import packets.PacketSender;

import network.RequestMode;
import ui.viewextensions.ViewExtensionsKt;

public final class PhotoFragment extends Fragment {
    /**
     * Shared instance that holds the factory and the capitalize helper, reached from the static
     * wrapper below.
     */
    public static final Companion Companion = new Companion();
    private final String className;
    private PhotoBinding binding;
    private ImageView pickedImage;
    private RelativeLayout layLoading;
    private RelativeLayout layRetry;
    private AppCompatButton mBtnRetry;
    private ImageView btnCerrar;
    private LinearLayout llGaleria;
    private LinearLayout llCamara;
    private LinearLayout llContenido;
    /**
     * 1 selects the mobile-device branch everywhere it is tested; any other value, including the
     * -1 default, selects the account branch.
     */
    private int itemType;
    /**
     * Only one of userDevice and mobileDevice is filled, chosen by itemType in onCreate; the other
     * stays null.
     */
    private Account userDevice;
    private Device mobileDevice;
    /**
     * Set together with photoName by createPhotoFile and saved across recreation, so a camera
     * result can still find the file after the fragment is rebuilt.
     */
    private String photoPath;
    private String photoName;
    /**
     * Id returned by PacketSender.register in onCreate; uploadPhoto sends with it and onDestroy
     * cancels it.
     */
    private long mImageUploadPacketId;
    private HttpRequest photoUploadRequest;
    /**
     * Kept in fields so onDestroy can cancel userLinkRequest and deviceDataRequest if they were
     * started.
     */
    private ConfigUpdateTask userLinkRequest;
    private ConfigUpdateTask deviceDataRequest;

    public PhotoFragment() {
        this.className = PhotoFragment.class.getSimpleName();
    }

    /**
     * Static shortcut that delegates to Companion.capitalize.
     */
    public static final String capitalizeName(String name) {
        return Companion.capitalize(name);
    }

    /**
     * Builds the "SmartPanics" folder under the app's external files directory and picks a fresh
     * name. As a side effect it sets photoName and photoPath, which openCamera and
     * copyFileToPhotoFile rely on afterwards. Each call replaces the previous name and path.
     */
    private File createPhotoFile() {
        Objects.toString(Environment.getExternalStorageDirectory());
        String photoFolderPath = RenvaTroApplication.Companion.getInstance().getExternalFilesDir(null) + "/SmartPanics/";
        File photoFolder = new File(photoFolderPath);
        // mkdir creates only the last folder level, so the files directory above it has to exist
        // already.
        if (!photoFolder.exists()) {
            photoFolder.mkdir();
        }
        this.photoName = generatePhotoName();
        File photoFile = new File(photoFolder, this.photoName);
        this.photoPath = photoFile.getAbsolutePath();
        return photoFile;
    }

    /**
     * Joins host and port from the application's server data into the address Picasso loads.
     * Accounts use "/Gallery/" plus an image name; devices use "/gallery/" plus the device photo
     * and the user token as a query parameter.
     */
    private String buildPhotoUrl() {
        String imageName;
        String port = String.valueOf(RenvaTroApplication.Companion.getMAppServerData().getPort());
        String host = RenvaTroApplication.Companion.getMAppServerData().getIp();
        if (itemType != 1) {
            Account account = this.userDevice;
            // Stored image name, else "<account id>_<user id>.jpg"
            imageName = (account.getUsucImagen() == null || this.userDevice.getUsucImagen().length() == 0) ? (this.userDevice.getUsuiIdCuenta() == null || this.userDevice.getUsuiIdCuenta().length() == 0 || this.userDevice.getUsuiId() == null || this.userDevice.getUsuiId().length() == 0) ? ".jpg" : this.userDevice.getUsuiIdCuenta() + "_" + this.userDevice.getUsuiId() + ".jpg" : this.userDevice.getUsucImagen();
            return host + ":" + port + "/Gallery/" + imageName;
        }
        Device device = this.mobileDevice;
        return host + ":" + port + "/gallery/" + device.getPhoto() + "?Oauth_Token=" + RenvaTroApplication.Companion.getInstance().getAwccUserToken();
    }

    /**
     * Second step for a device after the file upload succeeds. It writes photoName into the device
     * object, requests the device record with the login token, parses the response body as a
     * BannerItem, stamps the same photo name on it and hands it to sendDeviceData.
     */
    private void uploadDevicePhoto() {
        RenvaTroApplication.Companion appCompanion = RenvaTroApplication.Companion;
        String port = String.valueOf(appCompanion.getMAppServerData().getPort());
        String host = appCompanion.getMAppServerData().getIp();
        Device device = this.mobileDevice;
        String url = host + ":" + port + "/Rest/DispositivoMovil/" + device.getMovilId() + ServerUrls.getQuerySuffix(true);
        String token = appCompanion.getMAppConfigData().getLoginToken();
        Device device2 = this.mobileDevice;
        device2.setPhoto(this.photoName);
        this.photoUploadRequest = new HttpRequest(url, token, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, String response) {
                // The response can arrive after the fragment was removed, when its views and
                // activity are no longer usable, so such late responses are dropped.
                if (!PhotoFragment.this.isAdded()) {
                    return;
                }
                if (success) {
                    BannerItem deviceData = new Gson().fromJson(response, BannerItem.class);
                    deviceData.setPhoto(PhotoFragment.this.photoName);
                    PhotoFragment.this.sendDeviceData(deviceData);
                    return;
                }
                // Failure resets the screen the same way as the other failure paths: spinner
                // hidden, retry layout shown, preview cleared, error toast.
                ViewExtensionsKt.setGone(PhotoFragment.this.layLoading);
                ViewExtensionsKt.setVisible(PhotoFragment.this.layRetry);
                PhotoFragment.this.pickedImage.setImageBitmap(null);
                Toast.makeText(PhotoFragment.this.getActivity(), 2131952022, Toast.LENGTH_SHORT).show();
            }
        });
        HttpRequest httpRequest = this.photoUploadRequest;
        httpRequest.execute();
    }

    /**
     * Builds the file name for a new photo. For an account, ids "12" and "7" give "12_7.jpg", the
     * same name buildPhotoUrl falls back to, and an empty id gives a random UUID name. For a
     * device, an empty mobile id gives a UUID name; otherwise it is "<movilId>_<cuentaId>_<current
     * millis>.jpg", so each device photo gets a new name.
     */
    private String generatePhotoName() {
        String accountId;
        if (this.itemType != 1) {
            Account account = this.userDevice;
            if (account.getUsuiIdCuenta() == null || account.getUsuiIdCuenta().length() != 0) {
                if (account.getUsuiId() == null || account.getUsuiId().length() != 0) {
                    accountId = account.getUsuiIdCuenta() + "_" + account.getUsuiId() + ".jpg";
                } else {
                    accountId = UUID.randomUUID() + ".jpg";
                }
            } else {
                accountId = UUID.randomUUID() + ".jpg";
            }
            String fileName = accountId;
            return fileName;
        } else {
            Device device = this.mobileDevice;
            CharSequence movilId = device.getMovilId();
            if (movilId.length() == 0) {
                return UUID.randomUUID() + ".jpg";
            }
            return mobileDevice.getMovilId() + "_" + mobileDevice.getCuentaId() + "_" + System.currentTimeMillis() + ".jpg";
        }
    }

    /**
     * Turns a gallery content URI into a file path by reading the "_data" column of the first row
     * the content resolver returns. With no activity, or a null path, it returns an empty path.
     * Opening that path then fails inside onActivityResult's try block, which shows the error
     * toast.
     */
    private String getRealPathFromUri(Uri contentUri) {
        Context context = getActivity();
        if (context != null) {
            Cursor cursor = null;
            try {
                String[] proj = {"_data"};
                cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                cursor.moveToFirst();
                String path = cursor.getString(column_index);
                if (path != null) {
                    return path;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return "";
    }

    /**
     * Final step for a device. It sends the BannerItem JSON as application/json to the same device
     * URL with the login token. The callback shows a success toast, or the retry layout and error
     * toast on failure.
     */
    private void sendDeviceData(final BannerItem deviceData) {
        RenvaTroApplication.Companion appCompanion = RenvaTroApplication.Companion;
        String port = String.valueOf(appCompanion.getMAppServerData().getPort());
        String host = appCompanion.getMAppServerData().getIp();
        Device device = this.mobileDevice;
        String url = host + ":" + port + "/Rest/DispositivoMovil/" + device.getMovilId() + ServerUrls.getQuerySuffix(true);
        String token = appCompanion.getMAppConfigData().getLoginToken();
        this.deviceDataRequest = new ConfigUpdateTask(url, "application/json", deviceData.getJson(), token, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, String response) {
                ViewExtensionsKt.setGone(PhotoFragment.this.layLoading);
                if (success) {
                    Toast.makeText(PhotoFragment.this.getActivity(), 2131952466, Toast.LENGTH_SHORT).show();
                    return;
                }
                ViewExtensionsKt.setVisible(PhotoFragment.this.layRetry);
                PhotoFragment.this.pickedImage.setImageBitmap(null);
                Toast.makeText(PhotoFragment.this.getActivity(), 2131952022, Toast.LENGTH_SHORT).show();
            }
        });
        ConfigUpdateTask configUpdateTask = this.deviceDataRequest;
        configUpdateTask.execute();
        // The loading layout is hidden as soon as the task starts, without waiting for the
        // callback.
        ViewExtensionsKt.setGone(this.layLoading);
    }

    /**
     * Clears the image first, then decodes the file at photoPath scaled to 300x300 so the preview
     * does not load the full-size photo. photoPath must already point to an existing file.
     */
    private void showPhoto() {
        Bitmap reducedPhoto = null;
        ImageView imageView = this.pickedImage;
        imageView.setImageBitmap(null);
        reducedPhoto = new ImageResizer(this.photoPath).resize(300, 300);
        ImageView imageView2 = this.pickedImage;
        imageView2.setImageBitmap(reducedPhoto);
    }

    /**
     * Anchors the snackbar on the activity's content view; nothing is shown while the fragment has
     * no activity.
     */
    private void showSnackbar(int mainTextStringId, int actionStringId, View.OnClickListener listener) {
        Activity activity = getActivity();
        if (activity != null) {
            Snackbar.make(activity.findViewById(android.R.id.content), getResources().getString(mainTextStringId), Snackbar.LENGTH_LONG).setAction(getString(actionStringId), listener).show();
        }
    }

    /**
     * Shown when the storage permission is denied; its action sends the user to the app details
     * page in system settings, where the permission can be granted by hand.
     */
    private void showPermissionSnackbar() {
        showSnackbar(2131952509, 2131952691, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this app's system settings page
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri dataUri = Uri.fromParts("package", "com.renvatro.android.PanicAssistant", null);
                intent.setData(dataUri);
                // NEW_TASK starts the settings screen in its own task rather than on top of this
                // activity's stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PhotoFragment.this.startActivity(intent);
            }
        });
    }

    /**
     * Shows the spinner and hides the retry layout, then sends the file at path as an "image/jpeg"
     * packet under the id registered in onCreate. The listener decides the next step. Success runs
     * the account or device link, failure resets the screen, and an SMS fallback passes the
     * command and number to the application's SMS queue.
     */
    private void uploadPhoto(final String path) {
        ViewExtensionsKt.setVisible(this.layLoading);
        ViewExtensionsKt.setGone(this.layRetry);
        Packet photoUploadPacket = new ImageUploadRequest(new PacketListener() {
            @Override
            public void onSmsFallback(List<String> smsCommand, String smsNumber) {
                RenvaTroApplication.Companion.getInstance().getSmsQueue().enqueue(smsCommand, smsNumber, true);
            }

            @Override
            public void onSuccess(String operation, long id, String response) {
                // Once the file is on the server, only its name still has to be attached to the
                // account or device record.
                if (PhotoFragment.this.itemType != 1) {
                    PhotoFragment.this.uploadUserPhoto();
                } else {
                    PhotoFragment.this.uploadDevicePhoto();
                }
            }

            @Override
            public void onFailure(String operation, long id) {
                ViewExtensionsKt.setGone(PhotoFragment.this.layLoading);
                ViewExtensionsKt.setVisible(PhotoFragment.this.layRetry);
                PhotoFragment.this.pickedImage.setImageBitmap(null);
                Toast.makeText(PhotoFragment.this.getActivity(), 2131952022, Toast.LENGTH_SHORT).show();
            }
        }, path, "image/jpeg");
        Log.d("Photo", path);
        photoUploadPacket.prepare();
        PacketSender.getInstance().send(photoUploadPacket, this.mImageUploadPacketId);
    }

    /**
     * Stores the path, the type and whichever object the type selects under a single key. onCreate
     * reads them back and uses the same type to decide which field receives the object, so the
     * type and the object have to match.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("PHOTO_PATH", this.photoPath);
        outState.putInt("EXTRA_ITEM_TYPE", this.itemType);
        outState.putParcelable("EXTRA_DEVICE_OBJECT", (this.itemType != 1 ? this.userDevice : this.mobileDevice));
        super.onSaveInstanceState(outState);
    }

    /**
     * After a recreation with a saved path, the local preview is redrawn once the view is laid
     * out. loadPhoto is then started in every case to fetch the server copy.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            this.photoPath = savedInstanceState.getString("PHOTO_PATH");
            if (this.photoPath != null && !this.photoPath.equals("")) {
                // Shows the restored photo once the view has been laid out
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewTreeObserver observer = view.getViewTreeObserver();
                        // A global layout listener fires on every layout pass, so it removes
                        // itself to make showPhoto run only once.
                        observer.removeOnGlobalLayoutListener(this);
                        PhotoFragment.this.showPhoto();
                    }
                });
            }
        }
        loadPhoto();
    }

    /**
     * Below API 33 the picker needs READ_EXTERNAL_STORAGE. Without it, the permission is requested
     * with code 1987, and onRequestPermissionsResult calls this method again once it is granted.
     * With the permission, or on API 33 and up, the gallery picker starts with request code 1888.
     */
    public final void openGallery() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (Build.VERSION.SDK_INT < 33 && androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1987);
            } else {
                Intent galleryIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, 1888);
            }
        }
    }

    /**
     * Copies the picked image into the app's folder so that preview and upload work on a file this
     * fragment owns. createPhotoFile runs before any bytes move, so photoName and photoPath
     * already name the new file even if the transfer throws.
     */
    public final void copyFileToPhotoFile(String filePath) throws IOException {
        FileInputStream inputStream = new FileInputStream(new File(filePath));
        FileOutputStream outputStream = new FileOutputStream(createPhotoFile());
        FileChannel fromChannel = inputStream.getChannel();
        FileChannel toChannel = outputStream.getChannel();
        // Transfers the whole source, from position 0 to its size, in a single call.
        fromChannel.transferTo(0L, fromChannel.size(), toChannel);
        inputStream.close();
        outputStream.close();
    }

    /**
     * Code 1235 is the camera: the image is already written to photoPath through the output extra,
     * so it only needs to be shown and uploaded. Code 1888 is the gallery: the picked file is
     * first copied to a new photoPath. Any result other than OK, including the user cancelling
     * either screen, shows the error toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1235 && resultCode == Activity.RESULT_OK) {
            showPhoto();
            String path = this.photoPath;
            if (path != null) {
                uploadPhoto(path);
            }
        } else if (requestCode == 1888 && resultCode == Activity.RESULT_OK) {
            // A gallery result without data does nothing at all: no upload and no toast.
            if (data != null) {
                Uri contentURI = data.getData();
                String selectedImagePath = getRealPathFromUri(contentURI);
                try {
                    copyFileToPhotoFile(selectedImagePath);
                    showPhoto();
                    String path = this.photoPath;
                    if (path != null) {
                        uploadPhoto(path);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(getActivity(), getString(2131952022), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (resultCode != Activity.RESULT_OK) {
            Toast.makeText(getActivity(), getString(2131952022), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when no app can handle the capture intent. Otherwise it creates the target file
     * first, so photoPath is set and saved before the camera opens, and passes its content URI as
     * the "output" extra for the camera to write into.
     */
    public final void openCamera() {
        File photoFile;
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        Context context = getContext();
        if (context != null && intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                photoFile = createPhotoFile();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
                photoFile = null;
            }
            if (photoFile != null) {
                // The authority must match a FileProvider declared in the app manifest, or
                // getUriForFile throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(context, "com.renvatro.android.PanicAssistant.provider", photoFile);
                intent.putExtra("output", photoURI);
                startActivityForResult(intent, 1235);
            } else {
                Toast.makeText(getActivity(), getString(2131952022), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Second step for an account. It sets the account's image to photoName, serializes the link
     * between image and user, and sends it to "/Rest/Usuario/<key>" plus the query suffix in
     * HYBRID mode. Success shows a toast; failure clears the preview and shows the retry layout.
     */
    public final void uploadUserPhoto() {
        RenvaTroApplication.Companion appCompanion = RenvaTroApplication.Companion;
        String port = String.valueOf(appCompanion.getMAppServerData().getPort());
        String host = appCompanion.getMAppServerData().getIp();
        Account account = this.userDevice;
        String url = host + ":" + port + "/Rest/Usuario/" + account.getUsuIdKey();
        String requestUrl = url + ServerUrls.getQuerySuffix(true);
        appCompanion.getMAppConfigData().getLoginToken();
        Account account2 = this.userDevice;
        account2.setUsucImagen(photoName);
        Account account3 = this.userDevice;
        String entity = account3.getJsonLinkImageWithUser();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(boolean success, String response) {
                ViewExtensionsKt.setGone(PhotoFragment.this.layLoading);
                if (success) {
                    ViewExtensionsKt.setGone(PhotoFragment.this.layLoading);
                    Toast.makeText(PhotoFragment.this.getActivity(), 2131952466, Toast.LENGTH_SHORT).show();
                    return;
                }
                PhotoFragment.this.pickedImage.setImageBitmap(null);
                ViewExtensionsKt.setVisible(PhotoFragment.this.layRetry);
                Toast.makeText(PhotoFragment.this.getActivity(), 2131952022, Toast.LENGTH_SHORT).show();
            }
        };
        this.userLinkRequest = new ConfigUpdateTask(requestUrl, "application/json", entity, callback, RequestMode.HYBRID);
        ConfigUpdateTask configUpdateTask = this.userLinkRequest;
        configUpdateTask.execute();
    }

    /**
     * Bypasses both Picasso's memory cache and the network cache. A photo uploaded again under the
     * same name, such as "12_7.jpg", is then fetched fresh instead of shown stale. When the load
     * fails, the error drawable fills the view.
     */
    public final void loadPhoto() {
        String url = buildPhotoUrl();
        RequestCreator picassoConfig = Picasso.get().load(url).error(2131231482).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
        ImageView imageView = this.pickedImage;
        picassoConfig.into(imageView);
    }

    /**
     * A saved state wins over the arguments, so a recreated fragment keeps the photo path and
     * object it had. A missing item type reads as -1, which means the account branch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(this.className, "onCreate");
        if (savedInstanceState != null) {
            this.itemType = savedInstanceState.getInt("EXTRA_ITEM_TYPE", -1);
            if (this.itemType != 1) {
                this.userDevice = savedInstanceState.getParcelable("EXTRA_DEVICE_OBJECT");
            } else {
                this.mobileDevice = savedInstanceState.getParcelable("EXTRA_DEVICE_OBJECT");
            }
            this.photoPath = savedInstanceState.getString("PHOTO_PATH");
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                this.itemType = arguments.getInt("EXTRA_ITEM_TYPE", -1);
                Parcelable deviceObject = arguments.getParcelable("EXTRA_DEVICE_OBJECT");
                if (this.itemType != 1) {
                    this.userDevice = (Account) deviceObject;
                } else {
                    this.mobileDevice = (Device) deviceObject;
                }
            }
        }
        String token = RenvaTroApplication.Companion.getMAppConfigData().getLoginToken();
        // Registers the upload request on every creation, recreation included; the returned id is
        // the only handle for sending and cancelling it.
        this.mImageUploadPacketId = PacketSender.getInstance().register(new UploadRequest("/rest/upload/new?search=renvatroMiscFile", token));
    }

    /**
     * Inflates the binding and takes the loading, retry and retry-button views by id from its
     * root. It then wires the close, retry, gallery and camera actions.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = PhotoBinding.inflate(inflater, container, false);
        PhotoBinding photoBinding = this.binding;
        this.pickedImage = photoBinding.imgPicked;
        this.layLoading = (RelativeLayout) photoBinding.getRoot().findViewById(R.id.lay_loading);
        this.layRetry = (RelativeLayout) photoBinding.getRoot().findViewById(R.id.lay_retry);
        this.mBtnRetry = (AppCompatButton) photoBinding.getRoot().findViewById(R.id.btn_retry);
        this.btnCerrar = photoBinding.btnCerrar;
        this.llGaleria = photoBinding.llGaleria;
        this.llCamara = photoBinding.llCamara;
        this.llContenido = photoBinding.llContenido;
        this.btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoFragment.this.getParentFragmentManager().popBackStack();
            }
        });
        this.mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry only reloads the server photo; it does not send the upload again.
                PhotoFragment.this.loadPhoto();
            }
        });
        this.llGaleria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoFragment.this.openGallery();
            }
        });
        this.llCamara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoFragment.this.openCamera();
            }
        });
        RelativeLayout root = this.binding.getRoot();
        return root;
    }

    /**
     * Cancels the registered upload packet and any link or device request that was started, so no
     * callback runs against a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        PacketSender packetSender = PacketSender.getInstance();
        long uploadPacketId = this.mImageUploadPacketId;
        packetSender.cancel(uploadPacketId);
        ConfigUpdateTask configUpdateTask = this.userLinkRequest;
        if (configUpdateTask != null) {
            configUpdateTask.cancel();
        }
        if (this.deviceDataRequest != null) {
            this.deviceDataRequest.cancel();
        }
        super.onDestroy();
    }

    /**
     * Only code 1987 is handled. An empty result array means the dialog was dismissed, a grant
     * reopens the gallery, and a denial shows the settings snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1987) {
            return;
        }
        if (grantResults.length <= 0) {
            Log.i(this.className, "User interaction was cancelled.");
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.i(this.className, "Permission granted, updates requested, starting location updates");
            openGallery();
        } else {
            showPermissionSnackbar();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Uppercases the first character and lowercases the rest in the default locale, for
         * example "aNA" becomes "Ana". Null or empty input gives "".
         */
        public final String capitalize(String input) {
            if (input != null && !TextUtils.isEmpty(input)) {
                char first = Character.toUpperCase(input.charAt(0));
                String rest = input.substring(1);
                Locale locale = Locale.getDefault();
                String lowerRest = rest.toLowerCase(locale);
                return first + lowerRest;
            }
            return "";
        }

        /**
         * Always stores item type -1, so a fragment built by this factory takes the account branch
         * at every itemType check.
         */
        public final PhotoFragment newInstance(Account userDevice) {
            PhotoFragment fragment = new PhotoFragment();
            Bundle args = new Bundle();
            args.putInt("EXTRA_ITEM_TYPE", -1);
            args.putParcelable("EXTRA_DEVICE_OBJECT", userDevice);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
