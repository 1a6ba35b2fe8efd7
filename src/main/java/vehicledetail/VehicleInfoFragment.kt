/*
 * Builds a vehicle's info card in code from the Movil passed as a serialized argument. newInstance
 * stores it under the "MOVIL" key and onCreateView reads it back, adds one TextView per field to a
 * padded vertical LinearLayout, then a close button, and wraps the whole list in a ScrollView. The
 * close button acts only when this fragment sits inside a VehiclesMapFragment.
 */
package vehicledetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.vehicles.map.VehiclesMapFragment
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The info card of a vehicle (MOVIL): name, plate, speed, last position time and coordinates. Close
 * goes back to the vehicle map's config panel.
 */
class VehicleInfoFragment : Fragment() {

    companion object {
        /**
         * The key here must match the one read in onCreateView, and putSerializable needs a Movil
         * that is Serializable.
         */
        fun newInstance(movil: Movil) = VehicleInfoFragment().apply {
            arguments = Bundle().apply { putSerializable("MOVIL", movil) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws if the fragment was created without newInstance's bundle.
        val movil = requireArguments().getSerializable("MOVIL") as Movil
        val ctx = inflater.context
        val list = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 32, 32, 32) }
        // The pattern gives day/month/year with 24-hour time, and Locale.US keeps the digits
        // Western. A missing GPS time leaves the value after the label empty.
        val fix = movil.fechaHoraGPS?.let { SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(it) } ?: ""
        listOf(
            movil.nombre ?: "",
            getString(R.string.vehicle_plate) + ": " + (movil.patente ?: ""),
            getString(R.string.vel) + ": " + movil.velocidad + " km/h",
            getString(R.string.position_datetime) + ": " + fix,
            movil.latitud + ", " + movil.longitud
        ).forEach { list.addView(TextView(ctx).apply { text = it }) }
        list.addView(Button(ctx).apply {
            setText(R.string.vehicle_info_close)
            // Because of the safe cast, a click does nothing when the parent is not a
            // VehiclesMapFragment or when there is no parent fragment.
            setOnClickListener { (parentFragment as? VehiclesMapFragment)?.onClose() }
        })
        // The ScrollView keeps the close button reachable when the rows are taller than the
        // screen.
        return ScrollView(ctx).apply { addView(list) }
    }
}
