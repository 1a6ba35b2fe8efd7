/*
 * Gives one opening period of a weekly schedule. Gson fills it from the regular schedule, or the
 * second constructor builds it from an alternate-schedule entry so that both kinds can be handled
 * as one type. Days use the same 1-to-7 numbering as Calendar.DAY_OF_WEEK, which is what lets the
 * dated entry be turned into a weekday.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * An opening period of an account's weekly schedule (/Rest/Cuenta/{id}/Horario, read by Gson): from
 * day diaApertura at horaApertura to day diaCierre at horaCierre, days 1 (Sunday) to 7, hours
 * "HH:mm".
 */
public class OpeningHours {

    private int diaApertura;
    private int diaCierre;
    /**
     * Hours default to "00:00" for a period built without them.
     */
    private String horaApertura = "00:00";
    private String horaCierre = "00:00";

    public OpeningHours() {
    }

    /** An alternate-schedule entry: its hours on the weekday of its date. */
    public OpeningHours(ScheduleItemDto item) {
        // Parses in the default time zone with no time part, so the calendar sits at midnight of
        // that local day.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(item.getFecha()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, the same as diaApertura. A
        // date that falls on a Monday gives 2.
        diaApertura = calendar.get(Calendar.DAY_OF_WEEK);
        // A dated entry covers one day only, so it opens and closes on the same weekday.
        diaCierre = diaApertura;
        horaApertura = item.getDesde();
        horaCierre = item.getHasta();
    }

    public int getDiaApertura() { return diaApertura; }
    public int getDiaCierre() { return diaCierre; }
    public String getHoraApertura() { return horaApertura; }
    public String getHoraCierre() { return horaCierre; }
}
