/*
 * Shows each account's name in an item_type row and, on tap, opens RequestServiceFormFragment
 * through HomeActivity with the account's id and name. The list is used as passed, and its size
 * sets the row count.
 */
package app.ui.itemtype;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.domain.model.accounts.AccountInfo;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.requestservice.RequestServiceFormFragment;

import java.util.List;

import app.binding.ItemTypeBinding;

/**
 * The accounts of one type (1 fixed, 2 mobile, 3 video) a service can be requested for; a tap
 * opens the request form for that account. The type and the caller's loading card are not needed
 * here.
 */
public final class AccountsAdapter extends RecyclerView.Adapter<ItemTypeViewHolder> {
    private final List<AccountInfo> accounts;
    private final Context context;

    public AccountsAdapter(List<AccountInfo> accounts, Context context, int accountType, CardView loadingView) {
        this.accounts = accounts;
        this.context = context;
    }

    @Override
    public ItemTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row gets its own binding, inflated against the parent without attaching, since
        // RecyclerView attaches the row itself.
        return new ItemTypeViewHolder(ItemTypeBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(ItemTypeViewHolder holder, int position) {
        AccountInfo account = accounts.get(position);
        holder.getTypeView().setText(account.getNombre());
        // The listener captures this row's account, so a tap opens the form for the account bound
        // here.
        holder.itemView.setOnClickListener(v -> openForm(account));
    }

    private void openForm(AccountInfo account) {
        Bundle arguments = new Bundle();
        arguments.putString("idCuenta", account.getId());
        arguments.putString("name", account.getNombre());
        RequestServiceFormFragment fragment = new RequestServiceFormFragment();
        fragment.setArguments(arguments);
        // context must be a FragmentActivity; any other Context fails this cast with a
        // ClassCastException when the row is tapped.
        HomeActivity.Companion.addFragment(((FragmentActivity) context).getSupportFragmentManager(), fragment);
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }
}
