/*
 * Handles the home-screen widget's broadcasts by vibrating the phone and then taking the first
 * matching branch: a toast when no server IP is set, the alarm map when the alarm service is
 * already running, the home screen when a PIN entry is pending, and otherwise an alert named after
 * the intent action. sendAlert sends FIRE, SOS, ASSISTANCE and ON MY WAY through AlertSender and
 * then opens HomeActivity (when geofences exist) or SplashActivity with "alarm_to_send". Every
 * other action opens the "I AM HERE" compose screen instead.
 */
package com.renvatro.android.smartpanicsNG.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Vibrator
import android.util.Log
import android.widget.Toast
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication.Companion.instance
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService
import alerts.AlertSender
import permissions.DeviceInfo

class WidgetReceiver : BroadcastReceiver() {
	companion object {
		private const val PKG = "com.renvatro.android.PanicAssistant.action."
	}

	override fun onReceive(context: Context, intent: Intent) {
		Log.d("@-RenvaTroApp", "widget broadcast received, is Alarm Started: ${AlarmBackgroundService.currentAlarm?.alarm}")

		//vibrate phone
		val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
		// Vibrates for 500 milliseconds on every broadcast, before any branch is chosen.
		v.vibrate(500)

		when {
			// The order of these checks matters: a missing server IP stops everything, and a
			// running alarm takes priority over a pending PIN entry.
			RenvaTroApplication.mAppServerData.ip == null ->
				Toast.makeText(context, context.getText(R.string.notserverurl), Toast.LENGTH_LONG).show()
			instance.isServiceRunning(AlarmBackgroundService::class.java) -> openAlarmMap(context)
			instance.isEnterPin -> openHome(context)
			else -> {
				// Maps the widget action to an alarm name; an unknown or null action falls through
				// to "I AM HERE".
				val alarm = when (intent.action) {
					"${PKG}SmartPanicsFireIntent" -> "FIRE"
					"${PKG}SmartPanicsSosIntent" -> "SOS"
					"${PKG}SmartPanicsAssistanceIntent" -> "ASSISTANCE"
					"${PKG}SmartPanicsSosTimerIntent" -> "ON MY WAY"
					else -> "I AM HERE"
				}

				sendAlert(context, alarm)
			}
		}
	}

	private fun openAlarmMap(context: Context) {
		// The alarm is read once, and the same value is used for all three extras.
		val alarm = AlarmBackgroundService.currentAlarm?.alarm
		val it = Intent(context, MapAlarmsActivity::class.java).apply {
			// NEW_TASK is needed because the activity is started from a receiver context rather
			// than an activity.
			flags = Intent.FLAG_ACTIVITY_NEW_TASK
			// currentAlarm must be set while the alarm service runs, or this throws.
			putExtra("code", RenvaTroApplication.getAlarmCode(alarm!!))
			putExtra("cancelCode", RenvaTroApplication.getCancelCode(alarm))
			putExtra("alarm", alarm)
		}
		context.startActivity(it)
	}

	private fun sendAlert(context: Context, alarm: String) {
		DeviceInfo.refresh()

		// "I AM HERE" matches no branch here, so nothing is sent for it before the screen opens
		// below.
		when (alarm) {
			"ON MY WAY" -> AlertSender().send("ON MY WAY", RenvaTroApplication.getLoginResponse()?.sosPhone, "")
			"SOS" -> AlertSender().send("SOS", RenvaTroApplication.getLoginResponse()?.sosPhone, "")
			"FIRE" -> {
				// Uses the configured fire button label as the message and falls back to "FIRE"
				// when the label is empty.
				val msg = RenvaTroApplication.mAppConfigData.btnFire.ifEmpty { "FIRE" }
				AlertSender().send(msg, RenvaTroApplication.getLoginResponse()?.firePhone, "")
			}

			"ASSISTANCE" -> {
				val msg = RenvaTroApplication.mAppConfigData.btnAssistance.ifEmpty { "ASSISTANCE" }
				AlertSender().send(msg, RenvaTroApplication.getLoginResponse()?.assistancePhone, "")
			}
		}

		instance.setEventsProcessed(false)

		if (listOf("FIRE", "ASSISTANCE", "SOS", "ON MY WAY").contains(alarm)) {
			// open home or splash screen with the alarm to send
			val intent = if (instance.getGeocercas().isNotEmpty()) {
				// if geofence activated, opens home activity
				val geofenceIntent = Intent(context, HomeActivity::class.java)

				// Wait 500 milliseconds before broadcasting the alarm
				if (instance.getCurrentActivity() is HomeActivity) {
					val handler = Handler()
					// When HomeActivity is already in front, the alarm name is also broadcast 500
					// ms later on WIDGET_ALARM_BROADCAST, in addition to the activity start below.
					// The no-argument Handler posts to the looper of the current (receiver)
					// thread.
					handler.postDelayed({ broadcastWidgetAlarm(context, alarm) }, 500)
				}

				geofenceIntent //geofence is not active, open splash screen
			} else Intent(context, SplashActivity::class.java)

			// Both targets get the same launcher-style action and category, so the chosen screen
			// opens like a normal app launch and carries the alarm to send.
			intent.apply {
				putExtra("alarm_to_send", alarm)
				action = Intent.ACTION_MAIN
				addCategory(Intent.CATEGORY_LAUNCHER)
				addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			}

			context.startActivity(intent)
		} else {
			// send I AM HERE alarm
			val it = Intent(instance, AlertaComposeActivity::class.java)
			it.apply {
				flags = Intent.FLAG_ACTIVITY_NEW_TASK
				putExtra("EXTRA_NAME", context.getString(R.string.speiamhere))
				putExtra("EXTRA_ALERT_CODE", "SPEA")
				putExtra("EXTRA_IS_ESTOY_AQUI", true)
			}
			context.startActivity(it)

		}
	}

	/**
	 * Sends an implicit broadcast with no target package, so any receiver registered for this
	 * action gets the alarm name as "alarm_to_send".
	 */
	private fun broadcastWidgetAlarm(context: Context, alarmName: String) {
		val intentBroadcast = Intent("com.renvatro.android.PanicAssistant.WIDGET_ALARM_BROADCAST").apply {
			putExtra("alarm_to_send", alarmName)
		}
		context.sendBroadcast(intentBroadcast)
	}

	private fun openHome(context: Context) {
		val it = Intent(context, HomeActivity::class.java).apply {
			flags = Intent.FLAG_ACTIVITY_NEW_TASK
		}
		context.startActivity(it)
	}

}
