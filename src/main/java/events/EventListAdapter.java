/*
 * Binds a list of Event objects to Android list rows. Header events become date section rows that
 * cannot be clicked, and every other event becomes a detail row with a colored side bar,
 * description, time and zone. Items are read straight from the list given to the constructor, so
 * changes to that list show on the next redraw. The row type comes from isHeader and decides both
 * the layout to inflate and which fields get filled.
 */
package events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.model.Event;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Lista de Eventos Adapter
 */
public class EventListAdapter extends ArrayAdapter<Event> {

    /**
     * Locale.US keeps the digits and format fixed whatever the device locale is.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    List<Event> entries;
    Context context;

    public EventListAdapter(Context context, List<Event> entries){
        super(context, R.layout.itemlistrow, entries);
        this.entries = entries;
        this.context = context;

    }

    @Override
    public Event getItem(int position){
        return entries.get(position);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }


    @Override
    public int getViewTypeCount()  { return 2; }

    @Override
    public int getItemViewType(int position) {
        // Header rows are type 0 and others are type 1. Both must stay below getViewTypeCount, so
        // any row kept by the list for recycling matches the layout expected here.
        return entries.get(position).isHeader() ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows report disabled, so they cannot be clicked or selected.
        return getItemViewType(position) != 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int rowType = getItemViewType(position);
        Event event = entries.get(position);

        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated only when no recycled row is given, and it has no parent
            // attached.
            convertView = inflater.inflate(rowType == 0 ? R.layout.eventlistsection : R.layout.itemlistrow, null);
        }

        if (rowType == 0){
            TextView textoTituloLista = ((TextView) convertView.findViewById(R.id.textoDiaTitulo));
            // A header with no date gets empty text.
            textoTituloLista.setText(event.getFechaHora() != null ? dateFormat.format(event.getFechaHora()) : "");
        } else {

            TextView textoEvento = (TextView) convertView.findViewById(R.id.textoEvento);
            TextView textoHora = (TextView) convertView.findViewById(R.id.textoHora);
            TextView textoZona = (TextView) convertView.findViewById(R.id.textoZona);
            TextView textoCentral = (TextView) convertView.findViewById(R.id.textoCentral);

            View colorLateral = (View)convertView.findViewById(R.id.colorLateral);
            // This adds full opacity to a 24-bit RGB value, e.g. 0xFF0000 is 16711680, and
            // 16711680 − 16777216 = −65536 = 0xFFFF0000, which is opaque red.
            colorLateral.setBackgroundColor(Integer.parseInt(Integer.toHexString(event.getBackgroundColorMod()),16) - 0x1000000);

            textoEvento.setText(context.getString(R.string.events_event_text) + ": " + event.getDescripcion().replace("SMARTPANICS:", "").trim());
            textoHora.setText(context.getString(R.string.events_hour_text) + ": " + timeFormat.format(event.getFechaHora()));
            textoCentral.setText(context.getString(R.string.events_user_text) + ": " + event.getCnombreOrUsuarioNombre());
            // The user text is filled in but hidden, so it takes no space.
            textoCentral.setVisibility(View.GONE);

            // Recycled rows may have the zone hidden from a previous item
            if (event.getZona() != null && !event.getZona().equals("")) {
                textoZona.setVisibility(View.VISIBLE);
                textoZona.setText(context.getString(R.string.events_zone_text) + ": " + event.getZona());
            }  else if (event.getZonaAlt() != null && !event.getZonaAlt().equals("")) {
                textoZona.setVisibility(View.VISIBLE);
                textoZona.setText(context.getString(R.string.events_zone_text) + ": " + event.getZonaAlt());
            } else {
                textoZona.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
}
