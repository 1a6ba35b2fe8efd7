/*
 * Shows gallery images with the uploader's name in RecyclerView cards. Picasso loads each image
 * from a URL built from the global server ip and port and the image name, bypassing both caches. A
 * grey-tinted default icon is used on error. Tapping a card sends that image's latitude and
 * longitude to the OnLocationSelectedListener given at construction.
 */
package com.renvatro.android.smartpanicsNG.features.environment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.GalleryImage;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    private final List<GalleryImage> images;
    private int lastPosition = -1;
    private int selectedPosition = -1;

    private final Context context;

    private OnLocationSelectedListener listener;

    /**
     * The drawable is mutated before tinting, so the grey tint applies to this instance only and
     * not to other users of the same resource. The method returns null when the resource cannot be
     * loaded.
     */
    private Drawable tintDrawable(int drawableId, int color) {
        Drawable d = ContextCompat.getDrawable(context, drawableId);
        if (d != null) {
            d = DrawableCompat.wrap(d);
            DrawableCompat.setTint(d.mutate(), color);
        }

        return d;
    }

    private void onItemClick(final GalleryImage item, final View itemView) {
        listener.onLocationSelected(item.getLatitud(), item.getLongitud());
    }

    private String buildImageUrl(final GalleryImage data) {

        // The result has the form <ip>:<port>/gallery/<imgName>.
        return RenvaTroApplication.mAppServerData.getIp() + ":" + RenvaTroApplication.mAppServerData.getPort() + "/" + "gallery/" + data.getImgName();
    }
    @Override
    public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
        // Each position gets its own holder that is not reused, so a slow image load cannot land
        // in a card now showing another item.
        holder.setIsRecyclable(false);
        final GalleryImage data = images.get(position);

        // With both cache policies off, the image is fetched from the server again on every bind,
        // so a changed file under the same name shows up.
        Picasso.get()
                .load(buildImageUrl(data))
                .error(tintDrawable(R.drawable.ic_afiliate_default, Color.GRAY))
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(holder.image);
        holder.userLabel.setText(data.getUser());
        // The lambda captures this item, so a tap reports this image's coordinates, including null
        // values passed through as they are.
        holder.itemView.setOnClickListener(itemView -> onItemClick(data, itemView));
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_galery, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public GalleryAdapter(Context context, List<GalleryImage> images,  OnLocationSelectedListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    public interface OnLocationSelectedListener {
        /**
         * Boxed Double is used so coordinates are passed on unchanged, including null ones.
         */
        void onLocationSelected(Double lat, Double lng);
    }
    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView image;

        TextView userLabel;
        public GalleryViewHolder(@NonNull View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            image = itemView.findViewById(R.id.image);
            userLabel = itemView.findViewById(R.id.userLabel);
        }
    }

}
