/*
 * Shows one button per FilterItem label in a RecyclerView and tracks which positions are checked
 * in a set. The fragment sets starting checks through setItemChecked, taps toggle a position, and
 * getCheckedItems gives the fragment a snapshot of positions to map back onto its option copy.
 * State is kept by position, not by item.
 */
package bradelin.ui;

import app.binding.RadioBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.FilterItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class ServiceCheckAdapter extends RecyclerView.Adapter<ServiceCheckAdapter.CheckViewHolder> {
   private final Context context;
   private final List<FilterItem> items;
   /**
    * Positions, not items; adding a position twice keeps one entry.
    */
   private final HashSet<Integer> checkedPositions;

   public ServiceCheckAdapter(Context context, List<FilterItem> list) {
      super();
      this.context = context;
      this.items = list;
      this.checkedPositions = new HashSet();
   }

   private static void onCheckClick(ServiceCheckAdapter this$0,
                                    int position,
                                    CheckViewHolder viewHolder,
                                    View it) {
      // Flips membership in the set, then sets the button from the set so the shown state matches
      // what getCheckedItems will report.
      this$0.setItemChecked(position, !this$0.checkedPositions.contains(position));
      viewHolder.getBinding().radioButton.setChecked(this$0.checkedPositions.contains(position));
   }

   @Override
   public CheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RadioBinding binding = RadioBinding.inflate(LayoutInflater.from(this.context), parent, false);
      return new CheckViewHolder(binding);
   }

   public final void setItemChecked(int position, boolean isChecked) {
      if (isChecked) {
         this.checkedPositions.add(position);
      } else {
         this.checkedPositions.remove(position);
      }

      // Rebinds every row, which also reattaches every click listener.
      notifyDataSetChanged();
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   public final List<Integer> getCheckedItems() {
      // Returns a new list so callers cannot change the set; the order follows HashSet iteration
      // and is not defined.
      return new ArrayList<>(this.checkedPositions);
   }

   @Override
   public void onBindViewHolder(CheckViewHolder holder, int position) {
      FilterItem item = this.items.get(position);
      holder.getBinding().radioButton.setText(item.getLabel());
      holder.getBinding().radioButton.setChecked(this.checkedPositions.contains(position));
      ServiceCheckAdapter adapter = this;
      // The listener captures the position from bind time and uses it for toggling.
      holder.getBinding().radioButton.setOnClickListener(it -> onCheckClick(adapter, position, holder, it));
   }

   public static final class CheckViewHolder extends RecyclerView.ViewHolder {
      private final RadioBinding binding;

      public CheckViewHolder(RadioBinding binding) {
         super(binding.getRoot());
         this.binding = binding;
      }

      public final RadioBinding getBinding() {
         return this.binding;
      }
   }
}
