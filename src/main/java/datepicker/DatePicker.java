/*
 * Chains two platform dialogs. The fragment's own dialog is a DatePickerDialog, whose date
 * callback opens a TimePickerDialog that works on the same Calendar, so the date set first is kept
 * when hour and minute are added. The builder writes straight into the single DatePicker it holds,
 * so build returns that instance, and show uses the fragment manager the builder stored. The
 * listener is optional, and every call to it is null-checked.
 */
package datepicker;

import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;

/**
 * A date and time picker: a date dialog bounded by the min and max dates, then a time dialog; the
 * listener gets the picked moment, or onCancel when either dialog is cancelled. Built with
 * DatePickerBuilder and shown with show().
 */
public class DatePicker extends DialogFragment {
    /**
     * These fields are set only by DatePickerBuilder before show, and are read when the dialog is
     * created.
     */
    private DatePickerListener listener;
    private Date initialDate;
    private Date minDate;
    private Date maxDate;
    private FragmentManager fragmentManager;

    public void show() {
        show(fragmentManager, "DatePicker");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The calendar starts at the current time, or at initialDate when one is given. Seconds
        // and milliseconds are never reset, so the final Date keeps the seconds of that starting
        // point.
        final Calendar calendar = Calendar.getInstance();
        if (initialDate != null) calendar.setTime(initialDate);
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, year, month, day) -> {
            // month is zero-based in both the dialog callback and Calendar, so it is passed
            // through unchanged. The hour and minute are left as they were.
            calendar.set(year, month, day);
            TimePickerDialog time = new TimePickerDialog(view.getContext(), (timeView, hour, minute) -> {
                // Setting hour and minute after the date was chosen means the listener gets, for
                // example, the picked day at 14:05 with the starting seconds kept.
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                if (listener != null) listener.onDateSelected(calendar.getTime());
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            // Cancelling the time dialog calls onCancel even though the date was already written
            // into the calendar. The listener never receives that partial value.
            time.setOnCancelListener(d -> {
                if (listener != null) listener.onCancel();
            });
            time.show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The bounds are epoch milliseconds and are applied only to the date picker's calendar
        // view.
        if (minDate != null) dialog.getDatePicker().setMinDate(minDate.getTime());
        if (maxDate != null) dialog.getDatePicker().setMaxDate(maxDate.getTime());
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs when the fragment's own date dialog is cancelled, and reports the same onCancel as
        // a cancelled time dialog.
        if (listener != null) listener.onCancel();
    }

    public static class DatePickerBuilder {
        /**
         * One picker per builder, so calling build twice returns the same object.
         */
        private final DatePicker picker = new DatePicker();

        public DatePickerBuilder(FragmentManager fragmentManager) {
            picker.fragmentManager = fragmentManager;
        }

        /** The context must be a FragmentActivity, whose fragment manager shows the dialog. */
        public DatePickerBuilder(Context context) {
            // A context that is not a FragmentActivity throws ClassCastException here.
            this(((FragmentActivity) context).getSupportFragmentManager());
        }

        public DatePickerBuilder setListener(DatePickerListener listener) {
            picker.listener = listener;
            return this;
        }

        public DatePickerBuilder setInitialDate(Date date) {
            picker.initialDate = date;
            return this;
        }

        public DatePickerBuilder setSelectedDate(Date date) {
            // Identical to setInitialDate. The selected date and the initial date are the same
            // field.
            return setInitialDate(date);
        }

        public DatePickerBuilder setMinDate(Date date) {
            picker.minDate = date;
            return this;
        }

        public DatePickerBuilder setMaxDate(Date date) {
            picker.maxDate = date;
            return this;
        }

        public DatePicker build() {
            // Returns the picker already configured. No validation is done, so a min date later
            // than the max date is passed on unchanged.
            return picker;
        }
    }
}
