/*
 * Two callbacks that a picker's caller implements; each outcome of the picker arrives through its
 * own method.
 */
package datepicker;

import java.util.Date;

/** Result of a DatePicker: the picked date and time, or a cancel. */
public interface DatePickerListener {
    void onDateSelected(Date date);

    void onCancel();
}
