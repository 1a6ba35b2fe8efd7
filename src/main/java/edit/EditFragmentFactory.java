/*
 * Builds a new PhotoFragment for the account on every call through its companion factory. No
 * instance is cached or reused.
 */
package edit;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.domain.Account;

import app.photo.PhotoFragment;

/** The edit screen of a group member: its photo screen (PhotoFragment), which uploads a new picture. */
public class EditFragmentFactory {
    public static Fragment newInstance(Account account, String url) {
        return PhotoFragment.Companion.newInstance(account);
    }
}
