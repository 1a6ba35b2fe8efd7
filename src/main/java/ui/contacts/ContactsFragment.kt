/*
 * Parses the phone list with Gson and sorts it in AwccContact's natural order before showing it.
 * The query asks for up to 200 records on page one.
 */
package ui.contacts

import app.account.AccountRecordsFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccContact

/** The contact phones of an account (/Rest/Cuenta/{ID_CUENTA}/Telefono), highest order first. */
class ContactsFragment : AccountRecordsFragment() {
    override val path = "Telefono?page=1&start=0&limit=200"

    override fun showRecords(response: String) {
        // TypeToken keeps the generic list type, so Gson builds AwccContact items.
        val contacts: MutableList<AwccContact> =
            Gson().fromJson(response, object : TypeToken<MutableList<AwccContact>>() {}.type)
        contacts.sort()
        binding.listView.adapter = ContactAdapter(requireContext(), contacts)
    }
}
