/*
 * Receives the result of the commands request started in AccountModulesFragment.loadAccount and
 * decides what the account screen shows next. A success, or an error whose message is exactly
 * "Index: 0, Size: 0", shows the already filtered modules and hides progress; that error also
 * shows a short toast. Any other error hides progress and the list and shows the retry layout.
 */
package ui.modules;

import callbacks.ApiCallback;

import android.view.View;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.AccountInfo;
import com.renvatro.android.smartpanicsNG.domain.model.commands.CommandsResponse;

import kotlin.jvm.internal.Intrinsics;

public final class ModulesLoadCallback extends ApiCallback<CommandsResponse> {
    /**
     * Keeps the fragment and the filtered account info to display once the request answers.
     */
    ModulesLoadCallback(AccountModulesFragment fragment, AccountInfo info) {
        this.fragment = fragment;
        this.info = info;
    }

    @Override
    public void onSuccess(CommandsResponse comandos) {
        // The commands in the response are not read; their arrival only lets the modules be shown.
        AccountModulesFragment.showModulesFromCallback(this.fragment, this.info);
        View progress = AccountModulesFragment.getLayProgress(this.fragment);
        if (progress == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layProgress");
            progress = null;
        }

        progress.setVisibility(View.GONE);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        boolean hasMessage = e.getLocalizedMessage() != null;
        // Intrinsics.areEqual already handles a null message, so hasMessage only repeats that
        // check; e.g. "Index: 0, Size: 0" gives true, while a null or any other message gives
        // false.
        boolean noCommands = Intrinsics.areEqual(e.getLocalizedMessage(), "Index: 0, Size: 0") & hasMessage;
        View view = null;
        if (noCommands) {
            AccountModulesFragment.showModulesFromCallback(this.fragment, this.info);
            View progress = AccountModulesFragment.getLayProgress(this.fragment);
            if (progress == null) {
                Intrinsics.throwUninitializedPropertyAccessException("layProgress");
            } else {
                view = progress;
            }

            view.setVisibility(View.GONE);
            Toast.makeText(this.fragment.getContext(), R.string.no_puede_cargar_comandos, Toast.LENGTH_SHORT).show();
        } else {
            // Same layout as a failed module request in loadAccount, so the retry button can start
            // the whole load over.
            View progress = AccountModulesFragment.getLayProgress(this.fragment);
            if (progress == null) {
                Intrinsics.throwUninitializedPropertyAccessException("layProgress");
                progress = null;
            }

            progress.setVisibility(View.GONE);
            View scroll = AccountModulesFragment.getScrollView(this.fragment);
            if (scroll == null) {
                Intrinsics.throwUninitializedPropertyAccessException("scrollView");
                scroll = null;
            }

            scroll.setVisibility(View.GONE);
            View retry = AccountModulesFragment.getLayRetry(this.fragment);
            if (retry == null) {
                Intrinsics.throwUninitializedPropertyAccessException("layRetry");
            } else {
                view = retry;
            }

            view.setVisibility(View.VISIBLE);
        }
    }

    final AccountModulesFragment fragment;
    final AccountInfo info;
}
