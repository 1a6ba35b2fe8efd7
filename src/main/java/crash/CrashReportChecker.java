package crash;

import crashreport.CrashReport;
import crashreport.CrashReportFile;
import crashreport.LegacyCrashReport;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Allows to delete or retrieve reports from local storage.
 */
public class CrashReportChecker {
    private final CrashReports.CrashReportStorage reportStorage;

    public CrashReportChecker(CrashReports.CrashReportStorage reportStorage) {
        this.reportStorage = reportStorage;
    }

    /**
     * Check if there are any new or legacy reports
     *
     * @return True if there is at least one report, false if no reports.
     */
    public boolean hasReports() {
        // Either listing may be null. A null array counts the same as an empty one, so this is
        // false only when both are null or empty.
        final File[] reports = reportStorage.getNewReports();
        final File[] legacyReport = reportStorage.getLegacyReports();
        return (reports != null && reports.length > 0) || (legacyReport != null && legacyReport.length > 0);
    }

    /**
     * Removal is left to the report object itself, so new and legacy reports are each removed by
     * their own type.
     */
    public void deleteReport(CrashReport report) {
        report.remove();
    }

    /**
     * Delete a list of reports.
     *
     * @param reports Reports to delete.
     */
    public void deleteReports(List<CrashReport> reports) {
        for (CrashReport report : reports) {
            deleteReport(report);
        }
    }

    /**
     * Load all reports stored on the local storage
     *
     * @return A list containing every loaded report
     */
    public List<CrashReport> loadReports() {
       logging.Logger.getInstance().log("Checking for crash reports...");
        final File[] files = reportStorage.getNewReports();
        final File[] legacy = reportStorage.getLegacyReports();
        // New-format reports are added before legacy ones. The result is an empty list, never
        // null, when nothing is found.
        final List<CrashReport> reports = new LinkedList<>();

        if (files != null) {
            for (File file : files) {
               logging.Logger.getInstance().log("Found crash report " + file.getPath());
                reports.add(new CrashReportFile(file));
            }
        }

        // Legacy files are wrapped without the per-file log line that new reports get.
        if (legacy != null) {
            for (File file : legacy) {
                reports.add(new LegacyCrashReport(file));
            }
        }

        if (reports.isEmpty()) {
           logging.Logger.getInstance().log("No reports found.");
        }

        return reports;
    }

}
