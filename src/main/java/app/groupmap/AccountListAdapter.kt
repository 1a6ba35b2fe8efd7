/*
 * Fills the rows of a member list, showing each GroupMember either as an account or as a pet.
 * Account rows take their name and phone from the member's account. Their text colour depends on
 * imei, their photo is loaded by Picasso from ImageUrls, and their status icon comes from
 * groupEnabled. Pet rows show the pet's name, a fixed pet image, an empty phone and no status
 * icon. The views are looked up again on every bind, since no holder is kept.
 */
package app.groupmap

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.location.ImageUrls
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.Account as Cuenta
import com.renvatro.android.smartpanicsNG.domain.GroupMember
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

class AccountListAdapter(private val context: Context, private val items: List<GroupMember>) :
    BaseAdapter() {
    override fun getCount(): Int = items.size;

    override fun getItem(p0: Int): Any = items[p0];

    /**
     * The row position serves as the item id.
     */
    override fun getItemId(p0: Int): Long = p0.toLong();

    override fun getView(p0: Int, convertView: View?, p2: ViewGroup?): View {
        var view = convertView
        if (view == null){
            // Create a new view into the list.
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = layoutInflater.inflate(R.layout.seltrackitem, null)
        }

        // Here view may be passed in for re-use, or we make a new one.
        var textAccountName = view!!.findViewById<View>(R.id.textAccountName) as TextView;
        var textPhone = view.findViewById<View>(R.id.textPhone) as TextView;
        var imagePhoto = view.findViewById<View>(R.id.imagePhoto)as ImageView;
        var imageStatus = view.findViewById<View>(R.id.imageStatus)as ImageView;

        // Bind data to the view objects.
        var phone: String="";
        var name: String="";
        // Type 2 is an account; every other type is a pet.
        var isPet: Boolean = items[p0].type!=2;

        if (!isPet)
        {
            var acc: Cuenta =items[p0].cuenta;

            phone = acc.telefono?:"";
            name = acc.nombre?:""

            // Only an empty imei gives the textoComboBox colour. A null imei gets black, the same
            // as a filled one.
            val color = if (acc.imei=="") R.color.textoComboBox else R.color.black

            textAccountName.setTextColor(ContextCompat.getColor(context, color));
            textPhone.setTextColor(ContextCompat.getColor(context, color));

            var placeholder = R.drawable.no_image
            var url = ImageUrls.buildImageUrl(items[p0])

            // A non-empty imei shows iconkids if the load fails. A null or empty imei shows
            // no_image and switches the photo to FIT_CENTER.
            if (acc.imei!=null && acc.imei!!.isNotEmpty())
            {
                placeholder = R.drawable.iconkids
            }
            else {
                imagePhoto.scaleType = ImageView.ScaleType.FIT_CENTER
            }

            // Both the network and memory caches are skipped, so every bind downloads the photo
            // again.
            Picasso.get()
                .load(url)
                .error(placeholder)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(imagePhoto);

            // groupEnabled equal to 1 selects estado_en. Any other value, including 0, selects
            // estado_es.
            val icon = if (acc.groupEnabled == 1) R.drawable.estado_en else R.drawable.estado_es;
            imageStatus.setImageResource(icon);
            imageStatus.visibility = View.VISIBLE
        }

        else {
            val pet = items[p0].pet;

            phone = "";
            name = pet.nombre?:"";

            // Cancels any load this recycled row started while showing an account, so a late
            // result cannot replace the pet image.
            Picasso.get().cancelRequest(imagePhoto)
            imagePhoto.setImageResource(R.drawable.pet)
            imagePhoto.visibility = View.VISIBLE
            // Hidden for pets, so the account branch must make the status icon visible again when
            // the row is reused.
            imageStatus.visibility = View.GONE
        }

        textAccountName.text=name;
        textPhone.text=phone;

        return view
    }

    override fun isEnabled(p0: Int): Boolean {
        // Every row, account or pet, can be selected.
        return true;
    }

}
