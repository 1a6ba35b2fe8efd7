package medicalinfo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import app.binding.MedicalInfoItemBinding
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.awcc.MedicalInfoEntry

class MedicalInfoAdapter(context: Context, list: List<MedicalInfoEntry>) :
	ArrayAdapter<MedicalInfoEntry>(context, R.layout.activity_alertconfirm, list) {

	/**
	 * Rows are served from this list rather than the superclass's copy; getItem, getCount and
	 * getView all read it, so updateItems only swaps this reference.
	 */
	private var items = list

	override fun getItem(position: Int): MedicalInfoEntry {
		return items[position]
	}

	override fun getCount(): Int {
		return items.size
	}

	fun updateItems(newItems: List<MedicalInfoEntry>) {
		items = newItems
		notifyDataSetChanged()
	}

	/**
	 * Ids are positions, so they do not stay with an entry after updateItems.
	 */
	override fun getItemId(position: Int): Long {
		return position.toLong()
	}

	/**
	 * Recycled rows carry their binding in the tag, so the cast expects every convertView to have
	 * been inflated here.
	 */
	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		// declare binding instance object for view widgets
		val binding: MedicalInfoItemBinding
		val view: View

		// check if there are recycled views for reuse
		if (convertView == null) {
			// inflate the ListView row
			binding = MedicalInfoItemBinding.inflate(LayoutInflater.from(context), parent, false)
			// use the inflated root as the row view
			view = binding.root
			// tag the view with binding
			view.tag = binding
		} else {
			// set the inflated view to be used
			view = convertView
			// set binding instance to tagged view
			binding = view.tag as MedicalInfoItemBinding
		}

		val info = items[position]
		
		// set item row data using binding instance
		binding.asociadoText.text = info.asociado.toString()
		binding.protegidoText.text = info.protegido

		return view
	}
}
