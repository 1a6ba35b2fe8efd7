/*
 * Resets the stored current alarm through AlarmPrefs in a single call.
 */
package cleanup

import alarmprefs.AlarmPrefs

/**
 * Run when the user finishes an alarm from the live alarm screen: the alarm stored as the one
 * shown there is cleared.
 */
object AlarmCleanup {
    fun run() {
        AlarmPrefs.setCurrentAlarm("")
    }
}
