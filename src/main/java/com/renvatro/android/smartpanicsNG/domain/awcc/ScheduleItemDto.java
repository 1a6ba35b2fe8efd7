/*
 * Holds one dated entry of an alternate schedule. OpeningHours(ScheduleItemDto) turns it into a
 * weekday period.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

/**
 * An entry of an account's alternate schedule (/Rest/Cuenta/{id}/HorarioAlternativo, read by Gson):
 * a date ("yyyy-MM-dd") and its hours ("HH:mm").
 */
public class ScheduleItemDto {

    /**
     * Defaults keep a missing key from ever giving null: the date is "" and the hours are "00:00".
     */
    private String fecha = "";
    private String desde = "00:00";
    private String hasta = "00:00";

    public String getFecha() { return fecha; }
    public String getDesde() { return desde; }
    public String getHasta() { return hasta; }
}
