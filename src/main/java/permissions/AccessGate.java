/*
 * check builds a BiometricPrompt on the activity, with its callbacks on the main executor, and
 * starts it with the app's label as title. Either a weak biometric or the device credential is
 * accepted. The caller learns the result only through AccessCallback.
 */
package permissions;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * The lock the user set in the security settings: before the guarded step runs, the user confirms
 * with the device's biometrics or screen lock (PIN, pattern, password).
 */
public class AccessGate {

    public interface AccessCallback {
        void onGranted();

        void onDenied();
    }

    /** Shows the system prompt; the callback gets onGranted after a confirmation, onDenied on error or cancel. */
    public static void check(FragmentActivity activity, AccessCallback callback) {
        BiometricPrompt prompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        callback.onGranted();
                    }

                    // A single unrecognised try goes to onAuthenticationFailed, which isn't
                    // overridden, and leaves the prompt open; only an error or a cancel ends in
                    // onDenied.
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        callback.onDenied();
                    }
                });
        BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK
                        | BiometricManager.Authenticators.DEVICE_CREDENTIAL)
                .build();
        prompt.authenticate(info);
    }
}
