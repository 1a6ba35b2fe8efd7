/*
 * Binds a list of Account records to rows of the item_contact layout, each row showing the
 * account's telefono and nombre. getCount, getItem and getView all read the private list field, so
 * updateList can swap the data they see and then call notifyDataSetChanged to make the list view
 * redraw.
 */
package app.notifications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.Account

class ContactAdapter(private val context: Context, private var list: List<Account>) : ArrayAdapter<Account?>(
    context, R.layout.item_contact, list) {
    /**
     * Keeps the two label lookups with the row so that a recycled row skips findViewById.
     */
    private class ContactViewHolder(val phoneLabel: TextView, val nameLabel: TextView)

    override fun getItem(position: Int): Account? {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is the row position, so the same id can point to a different account after
        // updateList.
        return position.toLong()
    }

    fun updateList(newList: List<Account>) {
        list = newList
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View? {
        var view = view
        val inflater = LayoutInflater.from(context)
        val holder: ContactViewHolder
        // A null view means no row is free to recycle. The holder is stored in the view tag so the
        // else branch can get it back from a reused row.
        if (view == null) {
            view = inflater.inflate(R.layout.item_contact, parent, false)
            val phoneLabel = view.findViewById<View>(R.id.contact_item_telephone) as TextView
            val nameLabel = view.findViewById<View>(R.id.contact_item_name) as TextView
            holder = ContactViewHolder(phoneLabel, nameLabel)
            view.tag = holder
        } else {
            holder = view.tag as ContactViewHolder
        }

        // Set content.
        val currentContact = list[position]
        holder.phoneLabel.text = currentContact.telefono
        holder.nameLabel.text = currentContact.nombre
        return view
    }
}
