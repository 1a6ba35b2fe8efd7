/*
 * Draws a week of opening hours as a grid: nine columns and eight rows. The first column holds day
 * names, and each of the other eight covers three hours, labelled 00:00 to 21:00. The top row
 * holds those hour labels, and rows 1 to 7 hold the days in the order of dayLabels. Each
 * OpeningHours entry becomes filled bars from its opening day and time to its closing day and
 * time. onDraw paints background, then bars, then grid lines and text on top.
 */
package app.alarm.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.OpeningHours;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeeklyScheduleView extends View {


    private Paint barPaint;
    private Paint textPaint;
    private Paint quarterLinePaint;
    private Paint hourLinePaint;
    private Paint backgroundPaint;

    /**
     * Built once in the constructor; the given list must not be null.
     */
    private List<ScheduleEntry> entries = new ArrayList<>();

    int columnWidth;
    int rowHeight;
    /**
     * One label column plus eight three-hour columns, so 24 hours fit exactly: width 900 gives
     * columnWidth 100 and 24 × 100/3 = 800 for the hours.
     */
    private final int columnCount = 9;
    /**
     * A header row plus seven day rows; onMeasure sets height to rowHeight times this.
     */
    private final int rowCount = 8;
    private int textHeight;
    private String[] dayLabels;

    public WeeklyScheduleView(Context context, List<OpeningHours> hours) {
        super(context);
        for(OpeningHours row : hours) {
            entries.add(new ScheduleEntry(row));
        }
        initPaints(context);
    }

    private void drawBackground(Canvas canvas) {
        int height = canvas.getHeight();
        int width = canvas.getWidth();

        columnWidth = width / 9;
        canvas.drawRect(0, 0, width, height, backgroundPaint);
    }

    private void drawBars(Canvas canvas) {
        // reset columnSize, just in case
        int width = canvas.getWidth();
        columnWidth = width / columnCount;
        // This is the width of one hour, a third of a column.
        float quarterColumnWidth = columnWidth / 3f; // each column spans 3 hours

        for(ScheduleEntry entry : entries) {
            for (int i = entry.getSchedule().getDiaApertura(); i <= entry.getSchedule().getDiaCierre(); i++) {
                // A day value d fills row d, which carries dayLabels[d - 1], so value 1 lands in
                // the Sunday row.
                int top = rowHeight * i;
                int left = columnWidth
                        + ((i == entry.getSchedule().getDiaApertura()) ? Math.round(entry.getStartHour() * quarterColumnWidth) : 0);
                // Only the closing day stops at the closing time; earlier days run to columnWidth
                // + width, beyond the right edge. Closing at 17.0 gives 100 + round(566.67) = 667.
                int right = columnWidth + ((i == entry.getSchedule().getDiaCierre()) ? Math.round(entry.getEndHour()*quarterColumnWidth) : width);
                canvas.drawRect(left, top, right, top+rowHeight, barPaint);
            }
        }
    }

    private void drawGrid(Canvas canvas) {
        int height = canvas.getHeight();
        int width = canvas.getWidth();

        columnWidth = width / columnCount;

        int paddingSize = toDp(4);

        for(int i = 0; i < columnCount; i++) {
            // Lines fall at i × columnWidth for i from 0 to 8, so none is drawn at the right edge.
            float xPos = i * columnWidth;

            canvas.drawLine(xPos, 0, xPos, height, hourLinePaint);

            if (i > 0) {
                // Column i is labelled 3 × (i − 1) hours, giving 00:00 in column 1 and 21:00 in
                // column 8.
                canvas.drawText(
                        String.format(
                                Locale.US,
                                "%02d:00",
                                3 * (i - 1)
                        ),
                        xPos + paddingSize/2,
                        rowHeight/2 + textHeight/2,
                        textPaint
                );

                // Two inner lines split each hour column into hours; they start below the header
                // row.
                for(int j = 1; j < 3; j++) {
                    float xInsidePos = xPos + (columnWidth/3 * j);
                    canvas.drawLine(xInsidePos, rowHeight, xInsidePos, height, quarterLinePaint);
                }
            }
        }

        for(int i = 0; i < rowCount; i++) {
            float yPos = i * rowHeight;

            canvas.drawLine(0, yPos, width, yPos, hourLinePaint);

            // Day names go in rows 1 to 7, taking dayLabels[i - 1].
            if (i > 0 && i-1 < dayLabels.length) {
                canvas.drawText(
                        dayLabels[i - 1],
                        paddingSize,
                        yPos + rowHeight / 2 + textHeight / 2,
                        textPaint
                );
            }
        }
    }

    private void initPaints(Context context) {
        rowHeight = toDp(20);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setAntiAlias(true);

        barPaint = new Paint();
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(ContextCompat.getColor(context, R.color.weeklyview_color_1));
        barPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(toDp(10));
        textPaint.setAntiAlias(true);

        // The height of "A" sets textHeight, which both draw steps use to center text in a row.
        Rect bounds = new Rect();
        textPaint.getTextBounds("A", 0, 1, bounds);
        textHeight = bounds.height();

        quarterLinePaint = new Paint();
        quarterLinePaint.setStyle(Paint.Style.FILL);
        quarterLinePaint.setColor(Color.BLACK);
        quarterLinePaint.setAntiAlias(true);

        hourLinePaint = new Paint();
        hourLinePaint.setStyle(Paint.Style.FILL);
        hourLinePaint.setColor(Color.BLACK);
        hourLinePaint.setAntiAlias(true);

        dayLabels = new String[7];
        dayLabels[0] = context.getString(R.string.sunday);
        dayLabels[1] = context.getString(R.string.monday);
        dayLabels[2] = context.getString(R.string.tuesday);
        dayLabels[3] = context.getString(R.string.wednesday);
        dayLabels[4] = context.getString(R.string.thursday);
        dayLabels[5] = context.getString(R.string.friday);
        dayLabels[6] = context.getString(R.string.saturday);
    }

    int toDp(int size) {
        // Adds 0.5 before truncating to round to the nearest pixel: 20 at density 2.0 gives 40.5,
        // then 40.
        return (int) (size*(RenvaTroApplication.getInstance().getResources().getDisplayMetrics().density) + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawBars(canvas);
        drawGrid(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desirableWidth = widthMeasureSpec;
        // Rounds the value down to a multiple of columnCount so every column gets equal whole
        // pixels: 905 becomes 900.
        desirableWidth -= desirableWidth % columnCount;
        desirableWidth /= columnCount;

        desirableWidth *= columnCount;

        setMeasuredDimension(desirableWidth, rowHeight * rowCount);
    }

    private static class ScheduleEntry {

        OpeningHours schedule;
        float startHour;
        float endHour;

        public ScheduleEntry(OpeningHours schedule) {
            this.schedule = schedule;
            this.startHour = parseHour(schedule.getHoraApertura());
            this.endHour = parseHour(schedule.getHoraCierre());
        }

        private float parseHour(String hour) {
            String[] parts = hour.split(":");
            // Expects "H:mm" style text: "09:30" gives 9 + 30/60 = 9.5. Text without a colon or
            // with non-numeric parts throws.
            return Integer.parseInt(parts[0]) + ((float)Integer.parseInt(parts[1])) / 60;
        }

        public float getEndHour() {
            return endHour;
        }

        public float getStartHour() {
            return startHour;
        }

        public OpeningHours getSchedule() {
            return schedule;
        }
    }
}
