/*
 * Offers a date range inside a filter item, with "from" and "to" labels that each open a date
 * picker. Both pickers share one listener, and selectingTo tells it which end a picked date
 * belongs to. The listener keeps the range ordered by moving the other end one day when the two
 * cross. Internal defaults are today and one month back, but the getters return -1 until the user
 * picks a date.
 */
package app.alarm.widgets;

import datepicker.DatePicker;
import datepicker.DatePickerListener;
import base.BaseActivity;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateRangeView extends FilterItemView {

    /**
     * Millisecond values handed out by the getters; -1 means not picked yet, even though fromDate
     * and toDate already hold defaults.
     */
    long dateFrom = -1;
    long dateTo = -1;
    private Date fromDate;
    private Date toDate;
    Context context;
    RelativeLayout rangeLayout;
    TextView dateFromText;
    TextView dateToText;
    boolean selectingTo = false;

    public DateRangeView(Context context, String name, int drawable) {
        super(context, name, drawable, R.layout.date_range_label);
        this.context = context;
        initViews();
    }

    private void initViews(){
        toDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        fromDate = calendar.getTime();
        rangeLayout = findViewById(R.id.date_range_layout);
        dateFromText = findViewById(R.id.dateFromText);
        dateToText = findViewById(R.id.dateToText);
        dateFromText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectingTo = false;
                // selectingTo was just set false, so the picker opens on the current "to" date and
                // cannot go past it.
                DatePicker.DatePickerBuilder builder = new DatePicker.DatePickerBuilder(((BaseActivity) context).getSupportFragmentManager())
                        .setListener(dateListener)
                        .setInitialDate(selectingTo ? fromDate : toDate);
                Calendar.getInstance().setTimeInMillis(System.currentTimeMillis() - 10000L);
                builder.setMaxDate(toDate);
                builder.build().show();
            }
        });
        dateToText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectingTo = true;
                // Opens on the current "from" date, with choices limited to between "from" and
                // now.
                new DatePicker.DatePickerBuilder(((BaseActivity) context).getSupportFragmentManager())
                        .setListener(dateListener)
                        .setInitialDate(selectingTo ? fromDate : toDate)
                        .setMinDate(fromDate)
                        .setMaxDate(new Date())
                        .build().show();
            }
        });
    }

    private DatePickerListener dateListener = new DatePickerListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onDateSelected(Date date) {
            // Crossing ends are pushed one day apart: a "from" picked after "to" moves "to" to one
            // day past it, and a "to" picked before "from" moves "from" to one day before it.
            if (!selectingTo) {
                // Setting new "from" date
                fromDate = date;
                dateFrom = date.getTime();
                if (toDate.before(fromDate)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(fromDate);
                    calendar.add(Calendar.DATE, 1);
                    toDate = calendar.getTime();
                    dateTo = toDate.getTime();
                    dateToText.setText(formatMillis(toDate.getTime()));
                }
                dateFromText.setText(formatMillis(fromDate.getTime()));
            } else {
                // Setting new "to" date
                toDate = date;
                dateTo = date.getTime();
                if (toDate.before(fromDate)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(toDate);
                    calendar.add(Calendar.DATE, -1);
                    fromDate = calendar.getTime();
                    dateFrom = fromDate.getTime();
                }
                dateToText.setText(formatMillis(toDate.getTime()));
            }
        }
    };

    /**
     * Formats as day/month/year with 24-hour time, using US locale rules.
     */
    private String formatMillis(long mills){
        DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mills);
        return sdf.format(cal.getTime());
    }

    public long getDateFrom() {
        return dateFrom;
    }

    public long getDateTo() {
        return dateTo;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The range labels are shown only while this filter item is selected.
        rangeLayout.setVisibility(selected ? View.VISIBLE : View.GONE);
    }
}
