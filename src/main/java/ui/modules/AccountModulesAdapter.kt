/*
 * Inflates one item-type row per module and fills it with the module's getText(context). The click
 * listener is set again on every bind, so a recycled row always reports the module it now shows.
 */
package ui.modules

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemTypeBinding
import app.ui.itemtype.ItemTypeViewHolder
import com.renvatro.android.smartpanicsNG.domain.awcc.AccountModule

/** The modules of an account, one row each with its title; a tap hands the module to onClick. */
class AccountModulesAdapter(
    private val context: Context,
    private val modules: List<AccountModule>,
    private val onClick: (AccountModule) -> Unit
) : RecyclerView.Adapter<ItemTypeViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemTypeViewHolder =
        ItemTypeViewHolder(ItemTypeBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ItemTypeViewHolder, position: Int) {
        val module = modules[position]
        holder.typeView.text = module.getText(context)
        // The lambda captures this position's module, so a reused holder never reports its earlier
        // module.
        holder.itemView.setOnClickListener { onClick(module) }
    }

    override fun getItemCount(): Int = modules.size
}
