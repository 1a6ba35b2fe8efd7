/*
 * Parses the response as a Gson list of UserRecord and shows it in the shared list view in server
 * order. The query asks for page one and sets no limit.
 */
package user.ui

import app.account.AccountRecordsFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvatro.android.smartpanicsNG.domain.awcc.UserRecord

/** The users of an account's alarm panel (/Rest/Cuenta/{ID_CUENTA}/Usuario). */
class UserGridFragment : AccountRecordsFragment() {
    override val path = "Usuario?page=1&start=0"

    override fun showRecords(response: String) {
        val users: List<UserRecord> = Gson().fromJson(response, object : TypeToken<List<UserRecord>>() {}.type)
        binding.listView.adapter = UserListAdapter(requireContext(), users)
    }
}
