/*
 * Builds and edits notifications on five channels that it registers when it is constructed
 * (Android O and later). Two of the channels have high importance and three have default
 * importance. Each create method returns an unposted builder bound to one channel, and the caller
 * sets anything else and posts it. A notification posted with id 400 also serves as a running text
 * list: getCurrentNotificationText reads it, and removeTextFromNotification cuts an entry out of
 * it, reposting or cancelling id 400.
 */
package app.location

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import androidx.core.app.NotificationCompat
import app.R

/**
 * The wrapped context is also kept as a field; the builders and the system-service lookups go
 * through this wrapper instead.
 */
class NotificationHelper(private val context: Context): ContextWrapper(context) {

    companion object{

    }

    init {
        // The channels the builders below post to. Creating an existing channel again changes
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            for (id in listOf("10001", "10002", "10003", "10004", "10005")) {
                // "10001" and "10002" get high importance and the rest get default importance. All
                // five channels show the app name as their user-visible name.
                val importance = if (id == "10001" || id == "10002") NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_DEFAULT
                manager.createNotificationChannel(NotificationChannel(id, getString(R.string.app_name), importance))
            }
        }
    }

    /**
     * Default-importance channel, with no auto-cancel, so the notification stays after it is
     * tapped.
     */
    fun createSimpleNotification(title:String,body:String): NotificationCompat.Builder {
        return NotificationCompat.Builder(this, "10004")
            .setContentTitle(title)
            .setSmallIcon(R.drawable.instruction_bar_check)
            .setContentText(body)
    }

    /**
     * Only alerts once, so reposting under the same id updates it silently. The priority setting
     * governs only below Android O, where channels do not exist.
     */
    fun createPriorityNotification(title: String, body: String):NotificationCompat.Builder{
        return NotificationCompat.Builder(this, "10001")
            .setContentTitle(title)
            .setSmallIcon(R.drawable.ic_plus_alarm_primary)
            .setContentText(body)
            .setAutoCancel(true)
            .setOngoing(false)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
    }

    fun createAutoCancelNotification(title: String, body: String):NotificationCompat.Builder{
        return NotificationCompat.Builder(this, "10003")
            .setContentTitle(title)
            .setSmallIcon(R.drawable.ic_plus_alarm_primary)
            .setContentText(body)
            .setAutoCancel(true)
    }

    fun createContentNotification(title: String, body: String):NotificationCompat.Builder{
        return NotificationCompat.Builder(this, "10005")
            .setContentTitle(title)
            .setSmallIcon(R.drawable.alarm_clock)
            .setContentText(body)
    }

    /**
     * Sets no small icon; all the other create methods set one.
     */
    fun createDefaultNotification(title: String, body: String):NotificationCompat.Builder{
        return NotificationCompat.Builder(this, "10002")
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
    }

    /**
     * Returns the text of the id-400 notification from this package, or an empty string if there
     * is none. If that notification has no text, the result is the string "null".
     */
    fun getCurrentNotificationText():String{
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notifications = notificationManager.activeNotifications
        var text = ""
        if(notifications!=null) {
            for (notification in notifications) {
                if (notification.packageName == this.packageName && notification.id == 400) {
                    text =
                        notification.notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString()
                }
            }
        }
        return text
    }

    /**
     * Unlike the reader above, this scans every notification of this package whatever its id, but
     * it always cancels or reposts id 400. The caller's builder is reused, so every other field it
     * holds goes into the rebuilt notification.
     */
    fun removeTextFromNotification(updatedNotificationBuilder:NotificationCompat.Builder, stringToRemove:String){
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notifications = notificationManager.activeNotifications
        if(notifications!=null) {
            for (notification in notifications) {
                if (notification.packageName == this.packageName) {
                    val text = notification.notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString()
                    if(text.contains(stringToRemove)){
                        val updatedNotificationNotificationManager: NotificationManager =
                            this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                       // An exact match means the entry is the whole list, so the notification is
                       // cancelled instead of being left empty.
                       if(text == stringToRemove){
                            updatedNotificationNotificationManager.cancel(400)
                        }else {
                           // Removes every occurrence, preferring the "- " separated form.
                           // Example: "A - B" minus "B" becomes "A " (the trailing space is kept),
                           // while "B - C" minus "B" has no "- B" and becomes " - C".
                           val newText = if(text.contains("- "+stringToRemove)) text.replace("- "+stringToRemove, "") else text.replace(stringToRemove,"")
                           updatedNotificationBuilder.setContentText(newText)

                           updatedNotificationNotificationManager.notify(
                               400,
                               updatedNotificationBuilder.build()
                           )
                       }
                    }
                }
            }
        }
    }

}
