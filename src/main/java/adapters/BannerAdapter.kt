/*
 * Shows one full-page, centre-cropped ImageView per banner in list order, with the image loaded by
 * Picasso from the banner's image value; the holder is just that ImageView, made in code without a
 * layout.
 */
package adapters

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.renvatro.android.smartpanicsNG.domain.RenvatroAdBanner
import com.squareup.picasso.Picasso

/**
 * The home screen's advertising banners (a ViewPager2 page each): the banner's image, and a tap
 * hands the banner to onClick.
 */
class BannerAdapter(
    private val banners: List<RenvatroAdBanner>,
    private val onClick: (RenvatroAdBanner) -> Unit,
) : RecyclerView.Adapter<BannerAdapter.ViewHolder>() {
    class ViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        val image = ImageView(parent.context)
        // ViewPager2 pages must fill the pager.
        image.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        return ViewHolder(image)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
    ) {
        val banner = banners[position]
        // An empty image cancels any load still aimed at this reused view and clears it, so a
        // recycled page can't show an earlier banner.
        if (banner.image.isNotEmpty()) {
            Picasso.get().load(banner.image).into(holder.image)
        } else {
            Picasso.get().cancelRequest(holder.image)
            holder.image.setImageDrawable(null)
        }
        // Set again on every bind, so a recycled view reports the banner it now shows.
        holder.image.setOnClickListener { onClick(banner) }
    }

    override fun getItemCount(): Int = banners.size
}
