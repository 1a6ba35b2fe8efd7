/*
 * Lists user records with a code-suffixed name and a subtitle for one user type, and marks the
 * rows that start a section when the adapter is created. Rows come from users, which setUsers
 * replaces before the list redraws.
 */
package user.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import app.binding.ListItemTextBinding
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.awcc.UserRecord

class UserListAdapter(
    context: Context,
    list: List<UserRecord>
) : ArrayAdapter<UserRecord>(context, R.layout.list_item_text, list) {

    private var users = list

    init {
        // The first user and the first one with an id above 699 start a section
        if (users.isNotEmpty()) {
            // Both marks change the records passed in; find takes the first match, so with ids 10,
            // 705, 720 users 10 and 705 become headers, and a first user above 699 is marked only
            // once.
            users[0].header = true
            users.find { it.id > 699 }?.header = true
        }
    }

    override fun getItem(position: Int): UserRecord = users[position]
    override fun getCount(): Int = users.size
    override fun getItemId(position: Int): Long = position.toLong()

    fun setUsers(newList: List<UserRecord>) {
        this.users = newList
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding: ListItemTextBinding
        val view: View
        if (convertView == null) {
            val inflater = LayoutInflater.from(context)
            binding = ListItemTextBinding.inflate(inflater, parent, false)
            view = binding.root
            view.tag = binding
        } else {
            view = convertView
            binding = convertView.tag as ListItemTextBinding
        }

        val usuario = users[position]

        // Only tipo 2 gets a subtitle; other types clear it so a recycled row shows none.
        binding.subtitleText.text = when (usuario.tipo) {
            2 -> context.getString(R.string.list_user)
            else -> ""
        }

        // A null name becomes empty, so a user with no name and code 7 reads " (7)".
        binding.titleText.text = "${usuario.name?.trim() ?: ""} (${usuario.codigo})"
        return view
    }
}
