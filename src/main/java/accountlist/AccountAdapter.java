/*
 * Feeds a RecyclerView with account cards that show name, street, alarm time and an active or
 * inactive style chosen from the account's state. The adapter keeps two lists: the one displayed,
 * which filterByEstado and sort change, and a full copy that filtering rebuilds from. Filtering
 * and sorting both end with a full data-set refresh. Each row's tap is forwarded to an
 * AccountClickListener with that row's account.
 */
package accountlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.model.accounts.AccountInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder> {
    private final Context context;
    private final AccountClickListener clickListener;
    /**
     * Rows currently shown. This starts as the caller's own list, so filtering clears that list
     * too until the no-filter branch swaps in a fresh copy.
     */
    private List<AccountInfo> accounts;
    /**
     * Full set taken at construction. Only sort option 1 reorders it, and nothing adds to or
     * removes from it.
     */
    private List<AccountInfo> allAccounts;

    public AccountAdapter(Context context, List<AccountInfo> list, AccountClickListener itemClickAccount) {
        this.context = context;
        this.accounts = list;
        this.clickListener = itemClickAccount;
        // The copy is taken here so that clearing accounts during filtering does not lose the full
        // set.
        this.allAccounts = new ArrayList<>((Collection<? extends AccountInfo>) this.accounts);
    }

    /**
     * Appends the account number to the line and compares the strings lexicographically. Line "1"
     * with number "23" and line "12" with number "3" both give "123" and compare equal, and
     * "10..." sorts before "9...".
     */
    private static final int compareByLineaNumero(AccountInfo a1, AccountInfo a2) {
        return (a1.getLinea() + a1.getNumeroCuenta()).compareTo(a2.getLinea() + a2.getNumeroCuenta());
    }

    /**
     * Gives the same ordering as compareByLineaNumero and is applied to the full list in sort.
     */
    private static final int compareByLineaNumeroSorted(AccountInfo a1, AccountInfo a2) {
        return (a1.getLinea() + a1.getNumeroCuenta()).compareTo(a2.getLinea() + a2.getNumeroCuenta());
    }

    /**
     * Orders accounts by alarm date, newest first, with accounts that have no alarm date placed
     * last.
     */
    private static final int compareByFechaAlarma(AccountInfo a1, AccountInfo a2) {
        String fechaAlarmaA = a1.getFechaAlarma();
        String fechaAlarmaB = a2.getFechaAlarma();
        if (fechaAlarmaA.length() == 0) {
            if (fechaAlarmaB.length() == 0) return 0;
        }

        // When only A is empty, returning 1 puts A after B.
        if (fechaAlarmaA.length() == 0) return 1;

        if (fechaAlarmaB.length() == 0) return -1;

        // Parses 12-hour US dates with an AM/PM marker, and a new formatter is built for every
        // comparison.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", java.util.Locale.US);
        try {
            Date dateA = format.parse(fechaAlarmaA);
            Date dateB = format.parse(fechaAlarmaB);
            // retorna negativo si a es más reciente que b (más reciente primero)
            return dateB.compareTo(dateA);
        } catch (ParseException e) {
            // If either date fails to parse, the pair counts as equal, and the stable
            // Collections.sort keeps their relative order.
            e.printStackTrace();
            return 0;
        }
    }

    // Con el primer indicador deja sólo estado "0", con el segundo sólo estado "1"; sin ninguno, todas
    @SuppressLint("NotifyDataSetChanged")
    public final void filterByEstado(final boolean returnAciertoDialog, final boolean returnInfoDialog) {
        // The list is cleared before the branches so that with a flag set only matching accounts
        // remain. If both flags are true, only the first one applies.
        this.accounts.clear();
        if (returnAciertoDialog) {
            for (AccountInfo account : this.allAccounts) {
                if ("0".equals(account.getEstado())) {
                    this.accounts.add(account);
                }
            }
        } else if (returnInfoDialog) {
            for (AccountInfo account : this.allAccounts) {
                if ("1".equals(account.getEstado())) {
                    this.accounts.add(account);
                }
            }
        } else {
            // This branch replaces the list rather than refilling it, so from here on accounts is
            // no longer the caller's list.
            this.accounts = new ArrayList<>((Collection<? extends AccountInfo>) this.allAccounts);
        }
        this.notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void sort(int opcion) {
        // Option 1 sorts both lists by line and number, so a later filter keeps that order. Option
        // 2 sorts only the shown list by alarm date, and the next filterByEstado rebuilds from the
        // full list and loses that order. Any other value changes nothing but still refreshes.
        if (opcion != 1) {
            if (opcion == 2) {
                Collections.sort(this.accounts, (a1, a2) -> compareByFechaAlarma(a1, a2));
            }
        } else {
            Collections.sort(this.accounts, (a1, a2) -> compareByLineaNumero(a1, a2));
            Collections.sort(this.allAccounts, (a1, a2) -> compareByLineaNumeroSorted(a1, a2));
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        // Holders are never reused. Fields left unset below, such as alarm text when there is no
        // alarm or colours for a state other than "0" or "1", therefore show layout defaults
        // rather than another row's values.
        holder.setIsRecyclable(false);
        AccountInfo item = this.accounts.get(position);
        holder.getNameText().setText(item.getNombre());
        holder.getStreetText().setText(item.getCalle());
        // Presence is checked on getAlarma, but the shown time comes from getFechaAlarmaDate,
        // formatted day-first in 24-hour time.
        if (item.getAlarma().length() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", java.util.Locale.US);
            holder.getAlarmText().setText(this.context.getString(R.string.translate_alarm_time) + ": " + format.format(item.getFechaAlarmaDate()));
        }
        if ("1".equals(item.getEstado())) {
            holder.getCardView().setCardBackgroundColor(this.context.getColor(R.color.custom_pink_dark));
            holder.getIconView().setImageResource(R.drawable.ic_restore_icon_2);
            holder.getStatusText().setText(R.string.translate_deactivate);
        } else if ("0".equals(item.getEstado())) {
            holder.getCardView().setCardBackgroundColor(this.context.getColor(R.color.custom_blue));
            holder.getIconView().setImageResource(R.drawable.ic_check_icon_2);
            holder.getStatusText().setText(R.string.active);
        }
        // The listener captures this row's item, so a tap reports the account bound here. The
        // clicked view is ignored.
        holder.itemView.setOnClickListener(v -> onItemClicked(this, item, v));
    }

    private static final void onItemClicked(AccountAdapter adapter, AccountInfo item, View view) {
        adapter.clickListener.onAccountSelected(item);
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account, parent, false);
        return new AccountViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.accounts.size();
    }

    public final class AccountViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView alarmText;
        private TextView streetText;
        private TextView statusText;
        private ImageView iconView;
        private CardView cardView;

        /**
         * Looks up the six row views once. A view of another type under one of these ids makes the
         * cast throw.
         */
        public AccountViewHolder(View itemView) {
            super(itemView);
            View nameView = itemView.findViewById(R.id.tv_nombre_alarma);
            this.nameText = (TextView) nameView;
            View alarmView = itemView.findViewById(R.id.tv_horaAlarma);
            this.alarmText = (TextView) alarmView;
            View streetView = itemView.findViewById(R.id.tv_direccion);
            this.streetText = (TextView) streetView;
            View statusView = itemView.findViewById(R.id.tv_estado);
            this.statusText = (TextView) statusView;
            View stateIconView = itemView.findViewById(R.id.im_estado);
            this.iconView = (ImageView) stateIconView;
            View statusCardView = itemView.findViewById(R.id.cd_Statusback);
            this.cardView = (CardView) statusCardView;
        }

        public final CardView getCardView() {
            return this.cardView;
        }

        public final ImageView getIconView() {
            return this.iconView;
        }

        public final TextView getStreetText() {
            return this.streetText;
        }

        public final TextView getAlarmText() {
            return this.alarmText;
        }

        public final TextView getNameText() {
            return this.nameText;
        }

        public final TextView getStatusText() {
            return this.statusText;
        }
    }
}
