/*
 * In onCreate it builds a non-cancelable, indeterminate progress dialog and fills the list of
 * required permissions. A subclass calls setupScreen before setContentView and initBaseViews after
 * it, which takes the layout root as headerView and paints the background on it. refreshState
 * repeats the permission and background steps for a screen that returns. getMissingPermissions
 * checks the stored list against what is granted now. A permission answer under PermissionHelper's
 * request code makes a screen that implements AlarmCallbacks refresh. clearSession closes the
 * dialog and clears the stored session through SessionManager.
 */
package base;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.ArrayList;
import java.util.List;

import helpers.PermissionHelper;
import managers.SessionManager;
import permissions.AlarmCallbacks;

/**
 * Base of the app's screens: a progress dialog, the header view with the downloaded background,
 * the permission state (the permissions this Android version needs, and which of them are still
 * missing) and the session reset.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate and dismissed in onDestroy and clearSession.
     */
    protected ProgressDialog progressDialog;
    /** The root of the screen's layout, set by initBaseViews. */
    protected View headerView;
    /** An image a screen puts over its header (see ConnectionLandingPageActivity). */
    protected ImageView headerImage;

    /**
     * Refilled from PermissionHelper by initPermissionState; it starts empty and is never null.
     */
    private final List<String> requiredPermissions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the back key does not close the dialog while a request is in
        // progress.
        progressDialog.setCancelable(false);
        initPermissionState();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog window from outliving its activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /** Screen set-up done before the content view: the app's screens are portrait. */
    public void setupScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Call after setContentView: takes the layout root as header view and applies the background. */
    public void initBaseViews() {
        ViewGroup content = findViewById(android.R.id.content);
        // Before setContentView the content frame has no child, so headerView stays null and
        // applyBackground leaves the screen untouched.
        if (content != null && content.getChildCount() > 0) {
            headerView = content.getChildAt(0);
        }
        applyBackground();
    }

    /** Puts the downloaded background image (or, without it, the alternate one) behind the header view. */
    public void applyBackground() {
        RenvaTroApplication app = RenvaTroApplication.Companion.getInstance();
        // Prefers the downloaded background and falls back to the sign image; when both are null
        // nothing is set.
        Drawable background = app.getBackgroundImage() != null ? app.getBackgroundImage() : app.getSignImage();
        if (headerView != null && background != null) {
            headerView.setBackground(background);
        }
    }

    /** Reads the permission state again and re-applies the background, e.g. on resume. */
    public void refreshState() {
        initPermissionState();
        applyBackground();
    }

    /** Sets the permissions this Android version needs. */
    public void initPermissionState() {
        // Clearing first keeps repeated calls from refreshState from listing the same permission
        // twice.
        requiredPermissions.clear();
        requiredPermissions.addAll(PermissionHelper.requiredPermissions());
    }

    /** The needed permissions not granted yet; empty when all are granted. */
    public List<String> getMissingPermissions() {
        List<String> missing = new ArrayList<>();
        // Example: required [CAMERA, ACCESS_FINE_LOCATION] with CAMERA granted gives
        // [ACCESS_FINE_LOCATION].
        for (String permission : requiredPermissions) {
            if (!PermissionHelper.isGranted(this, permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /** Asks for the given permissions; the answer arrives in onRequestPermissionsResult. */
    public void requestMissingPermissions(List<String> permissions) {
        PermissionHelper.requestMissingPermissions(this, permissions);
    }

    /** After a permission answer a screen that implements AlarmCallbacks refreshes itself. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to other request codes are ignored. Under this code onRefresh runs whether the
        // permissions were granted or denied.
        if (requestCode == PermissionHelper.REQUEST_CODE && this instanceof AlarmCallbacks) {
            ((AlarmCallbacks) this).onRefresh();
        }
    }

    /** Ends the user's session (stored login) and closes the progress dialog. */
    public void clearSession() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A new SessionManager is built for each call.
        new SessionManager(this).clearSession();
    }
}
