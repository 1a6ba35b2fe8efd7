/*
 * Binds alarm items to cards in a RecyclerView. Each card shows distance, like count, date and a
 * description with the "SMARTPANICS: " prefix removed, plus an image that Glide loads from a URL
 * built from the global server address. Alarms raised by the current account also get the user's
 * name and a badge. Tapping a card passes its adapter position to the IntCallback given at
 * construction. The item list is the caller's own list object, held by reference.
 */
package com.renvatro.android.smartpanicsNG.features.environment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AlarmItem;

import java.util.List;

import app.listener.IntCallback;

public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.AlarmViewHolder> {
    private final Context context;
    private final List<AlarmItem> alarms;
    static String CATEGORY_INSECURITY="inseguridad";

    static String CATEGORY_ACCIDENT="accidente";

    static String CATEGORY_FIRE="incendio";

    static String CATEGORY_LOST_PET="mascota perdida";

    static String CATEGORY_LOST_OBJECT="objeto perdido";

    static String CATEGORY_COMMUNITY_HELP="ayuda a la comunidad";
    private  final  double latitude;
    private  final  double longitude;

    private IntCallback listener;

    public AlarmAdapter(Context context, List<AlarmItem> alarms, double latitude, double longitude, IntCallback listener) {
        this.context = context;
        this.alarms = alarms;
        this.latitude=latitude;
        this.longitude=longitude;
        this.listener = listener;
    }
    /**
     * The result has the form <ip>:<port>/handler/getImage?u=/images/codala/<recAlarma>.png, using
     * the server ip and port from global data.
     */
    private String buildImageUrl(final AlarmItem data) {
        return RenvaTroApplication.mAppServerData.getIp()+":"+ RenvaTroApplication.mAppServerData.getPort()+"/handler/getImage?u=/images/codala/"+ data.getRecAlarma() + ".png";
    }
    /**
     * Glide shows the imgproec drawable until the image at imageUrl has loaded into imageView.
     */
    public static void loadImage(final Context context,final String category, final ImageView imageView, final CardView card, final String imageUrl) {
        ((RequestBuilder) Glide
                .with(context)
                .load(imageUrl)
                .placeholder(R.drawable.imgproec))
                .into(imageView);
    }
    /**
     * Only the position is reported, so the listener looks the item up in its own list.
     */
    private void onItemClick(int position, final View itemView) {
        listener.onValue(position);
    }
    @Override
    public void onBindViewHolder(@NonNull AlarmViewHolder holder, int position) {
        // The badge is only ever made visible in this method, never hidden; keeping holders out of
        // recycling stops a badge set for one alarm from showing on another item's card.
        holder.setIsRecyclable(false);
        final AlarmItem data = alarms.get(position);
        try {
            // A null distance or any error while formatting shows "N/A" instead.
            holder.distanceText.setText(formatDistance(data.getDistance().doubleValue()));
        }catch(Exception e){
            holder.distanceText.setText("N/A");
        }
        holder.likesText.setText(data.getCountLike());
        holder.dateText.setText(data.getRecFechaHora());
        holder.descriptionText.setText(data.getCodDescripcion().replace("SMARTPANICS: ",""));
        // Alarms raised by the current account also show the user's name and a badge
        if(data.getCueIId().equals(String.valueOf(RenvaTroApplication.mAppConfigData.getAccountId()))) {
            // The result reads as the stripped description, then ": ", then the user name.
            holder.descriptionText.setText(String.format("%s: %s", data.getCodDescripcion().replace("SMARTPANICS: ", ""), data.getUsuNombre()));
            holder.badge.setVisibility(View.VISIBLE);
        }else
            holder.descriptionText.setText(data.getCodDescripcion().replace("SMARTPANICS: ",""));


        loadImage(context,data.getCodDescripcion(),holder.image,holder.card,buildImageUrl(data));

        // Set the OnClickListener for the item view
        holder.itemView.setOnClickListener(view -> {
            // The position reported is the one from this bind call.
            onItemClick(position,view);
        });
    }

    @Override
    public AlarmViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm, parent, false);
        return new AlarmViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }

    /**
     * The views are looked up once per inflated item_alarm layout and then reused by each bind.
     */
    public static class AlarmViewHolder extends RecyclerView.ViewHolder {
        TextView distanceText,likesText,dateText,descriptionText;
        LinearLayout container;
        CardView card;
        ImageView image,badge;
        public AlarmViewHolder(@NonNull View itemView) {
            super(itemView);
            distanceText = itemView.findViewById(R.id.distanceText);
            likesText =  itemView.findViewById(R.id.likesText);
            dateText =  itemView.findViewById(R.id.dateText);
            descriptionText =  itemView.findViewById(R.id.descriptionText);
            card =  itemView.findViewById(R.id.card);
            image =  itemView.findViewById(R.id.image);
            badge = itemView.findViewById(R.id.badge);
            container =  itemView.findViewById(R.id.container);
        }
    }
    /**
     * Values of at least 1 are rounded to whole kilometres, for example 2.6 gives "<approx> 3
     * <km>". Smaller values are multiplied by 1000 and rounded, and they take the R.string.miles
     * label, for example 0.4567 gives 457.
     */
    public String formatDistance(double distanceInKm) {
        String milesAbbreviation = context.getString(R.string.miles);
        String kilometresAbbreviation = context.getString(R.string.kilometres);
        String aproximately = context.getString(R.string.aproximately);

        // Exactly 1.0 takes the kilometre branch; 0.9996 takes the other branch and prints 1000.
        if (distanceInKm >= 1) {
            // Distance is more than 1 kilometer
            int distanceInKilometres = (int) Math.round(distanceInKm);
            return aproximately+" " + distanceInKilometres + " " + kilometresAbbreviation;
        } else {
            // Distance is less than 1 kilometer, round to meters
            int distanceInMiles = (int) Math.round(distanceInKm * 1000);
            return aproximately+" " + distanceInMiles + " " + milesAbbreviation;
        }
    }


}
