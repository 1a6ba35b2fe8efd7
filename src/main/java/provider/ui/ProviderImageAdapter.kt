/*
 * Shows provider cover images in a RecyclerView, loading each image by provider id and reporting
 * taps to a ProviderSelectListener. filterProviders rebuilds the visible list, items, from the
 * full list, and counting and binding both read items.
 */
package provider.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.renvatro.android.smartpanicsNG.R
import model.Provider

class ProviderImageAdapter(
    private val context: Context,
    providers: List<Provider>,
    private val imageProvider: Int,
    private val imageProviderInterface: ProviderSelectListener
) : RecyclerView.Adapter<ProviderImageAdapter.ImageViewHolder>() {

    private var items = providers
    /**
     * Never reassigned, so every filter starts from the full provider list rather than from the
     * last filtered result.
     */
    private var alllmageItems = providers

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = itemView.findViewById(R.id.imageCover)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.image_cover, parent, false)
        return ImageViewHolder(view)
    }

    override fun getItemCount() = items.size

    fun filterProviders(filterText: String) {
        // Case-insensitive substring match on nombre; an empty filterText matches every provider.
        items = alllmageItems.filter {
            it.nombre.contains(filterText, ignoreCase = true)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val item = items[position]
        // The path combines imageProvider and the item id, so each image is addressed by both
        // numbers.
        val imageUrl = "https://images.example/providerImages/$imageProvider/${item.id}.jpeg"
            Log.d("ImageProviderAdapter", "Imagen: $imageUrl")
        // Glide crops to fill, rounds corners with a 25-pixel radius, and shows a gray placeholder
        // until the image arrives.
        Glide.with(holder.imageView.context)
            .load(imageUrl) // URL de la imagen
            .centerCrop()
            .transform(RoundedCorners(25))
            .placeholder(ColorDrawable(Color.GRAY))
            .into(holder.imageView)
        // Manejar el clic en la imagen
        holder.imageView.setOnClickListener {
            // The listener is set on every bind, replacing the previous one, so a recycled view
            // reports the provider bound to it now.
            imageProviderInterface.onProviderSelected(item)
        }
    }
}
