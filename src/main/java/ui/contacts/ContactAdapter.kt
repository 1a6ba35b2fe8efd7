/*
 * Fills contact rows with name, phone and a starred label, reading from its own items list, which
 * addItem and replaceItems change before notifying the list. Each row's view binding is kept in
 * the view's tag, so recycled rows skip inflation and view lookups.
 */
package ui.contacts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import app.binding.ItemContactoCuentaBinding
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccContact

class ContactAdapter(context: Context, list: MutableList<AwccContact>) :
    ArrayAdapter<AwccContact?>(
        context, R.layout.item_contact, list
    ) {
    /**
     * Starts as the list given to the superclass. replaceItems swaps the reference, after which
     * only this field is read.
     */
    private var items: MutableList<AwccContact> = list

    override fun getCount(): Int = items.size

    fun addItem(item: AwccContact) {
        items.add(item)
        notifyDataSetChanged()
    }

    fun replaceItems(newList: MutableList<AwccContact>) {
        items = newList
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): AwccContact = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val vh: ItemContactoCuentaBinding
        // A new row is inflated and its binding is stored in the tag. A recycled row casts its tag
        // back, so every row this adapter hands out must carry that binding.
        if (convertView == null) {
            val binding: ItemContactoCuentaBinding = ItemContactoCuentaBinding.inflate(LayoutInflater.from(context), parent, false)
            vh = binding
            view = vh.root
            view.tag = vh
        } else {
            view = convertView
            vh = view.tag as ItemContactoCuentaBinding
        }
        val contact: AwccContact = items[position]
        vh.tvName.text = contact.nombre
        vh.tvPhone.text = contact.telefono
        // Only a lista equal to "001" after trimming shows the starred label. All other rows get
        // empty text, so a recycled row does not keep an earlier contact's label.
        vh.tvStarred.text = if (contact.lista.trim() == "001")
            context.getString(R.string.starred)
        else ""
        return view
    }
}
