/*
 * Callback the adapter invokes with the account whose row was tapped.
 */
package accountlist;

import com.renvatro.android.smartpanicsNG.domain.model.accounts.AccountInfo;

public interface AccountClickListener {
    void onAccountSelected(AccountInfo accountInfo);
}
