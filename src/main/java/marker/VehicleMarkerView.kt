/*
 * Renders a vehicle or GPS position as a map-marker Bitmap. A factory creates a throwaway view,
 * calls one bind method, and hands the view to IconGenerator to snapshot. Each bind method copies
 * its inputs into fields and turns the last alarm and GPS timestamps into ages in whole minutes.
 * It then derives one of four alarm states from the alarm age, builds a heading-rotated bitmap,
 * and picks the drawable and arrow for the state, speed and heading. createIconBitmap must run
 * before updateIcon, because it sets the heading that updateIcon branches on.
 */
package marker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.maps.android.ui.IconGenerator
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.awcc.Device
import com.renvatro.android.smartpanicsNG.domain.awcc.GpsPosition
import app.binding.ThumbnailItemBinding
import java.util.Date
import ui.viewextensions.DpUtil
import ui.viewextensions.setGone
import ui.viewextensions.setInvisible
import ui.viewextensions.setVisible

class VehicleMarkerView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Each factory builds a throwaway view, binds it, and returns the Bitmap produced from it by
     * IconGenerator.
     */
    companion object {
        /**
         * Converts the Double rotation to Float for bindMovil, which stores it as the arrow's
         * course.
         */
        fun createMovilIcon(
            context: Context, movil: Device,
            gpsTimeoutMinutes: Int, panicTimeoutMinutes: Int,
            hasCourse: Boolean, rotation: Double
        ): Bitmap {
            val v = VehicleMarkerView(context)
            v.bindMovil(movil, gpsTimeoutMinutes, panicTimeoutMinutes, hasCourse, rotation.toFloat())
            val builder = IconGenerator(context)
            // Clearing the background makes the bitmap hold only this view's content, not
            // IconGenerator's default bubble.
            builder.setBackground(null)
            builder.setContentView(v)
            return builder.makeIcon()
        }

        /**
         * Unlike createMovilIcon, the rotation arrives as a String and bigIcon can enlarge the
         * drawable.
         */
        fun createMarkerIcon(
            markerConfig: GpsPosition, context: Context, isSelected: Boolean,
            gpsTimeoutMinutes: Int, panicTimeoutMinutes: Int,
            hasCourse: Boolean, markerIconType: Int,
            name: String, rotation: String?,
            bigIcon: Boolean = false
        ): Bitmap {
            val v = VehicleMarkerView(context)
            v.bindMarker(markerConfig, context, isSelected, gpsTimeoutMinutes, panicTimeoutMinutes, hasCourse, markerIconType, name, parseFloatOrZero(rotation), bigIcon)
            val builder = IconGenerator(context)
            builder.setBackground(null)
            builder.setContentView(v)
            return builder.makeIcon()
        }

        /**
         * Null or empty gives 0, which hides the arrow in showRotatedIcon. A non-numeric string
         * makes toFloat throw NumberFormatException out of createMarkerIcon.
         */
        private fun parseFloatOrZero(s: String?) = if (!s.isNullOrEmpty()) s.toFloat() else 0f
    }

    /**
     * Turns millisecond differences into whole minutes by truncating division, so 359,999 ms gives
     * 5.
     */
    private val millisPerMinute = 60_000L
    private val minutesPerHour = 60
    private val sectorCount = 12

    /**
     * Values of state: computeState yields each of them, and updateIcon and showIdle branch on
     * them.
     */
    private val STATE_IDLE = 0
    private val STATE_WARNING = 1
    private val STATE_ALARM = 2
    private val STATE_ALERT_PENDING = 3
    private var state = STATE_IDLE

    /**
     * Inflated with attachToParent true, so the thumbnail layout is added under this view and is
     * what IconGenerator captures.
     */
    val binding = ThumbnailItemBinding.inflate(LayoutInflater.from(context), this, true)

    private var movil: Device? = null
    private var marker: GpsPosition? = null
    private var iconBitmap: Bitmap? = null

    /**
     * Both ages are in minutes once the bind methods divide by millisPerMinute, so they compare
     * directly with the two timeout fields.
     */
    private var alarmAge: Long = 0
    private var gpsAge: Long = 0
    private var gpsTimeoutMinutes = 0
    private var panicTimeoutMinutes = 0

    private var speed = 0
    private var heading = 0
    /**
     * Shown by showTitle unless hideTitle is set, which bindMarker always does.
     */
    private var markerTitle: String? = ""

    private var selected = false
    private var hasCourse = false
    private var hideTitle = false
    /**
     * Only bindMarker sets this. Views bound with bindMovil keep false, so setIconParams returns
     * without resizing anything.
     */
    private var bigIcon = false

    private var course = 0f
    private var context: Context? = null
    private var iconType = 0

    /**
     * Sizes are converted from dp through DpUtil. scaleIcon is true only from showRotatedIcon, so
     * the inner arrow image is resized only on that path.
     */
    private fun setIconParams(scaleIcon: Boolean) {
        if (!bigIcon) return

        val container = binding.imageView2.layoutParams
        container.width = DpUtil.dpToPx(74)
        container.height = DpUtil.dpToPx(74)
        binding.imageView2.layoutParams = container

        if (scaleIcon) {
            val inner = binding.imageView.layoutParams
            inner.width = DpUtil.dpToPx(20)
            inner.height = DpUtil.dpToPx(20)
            binding.imageView.layoutParams = inner
        }
    }

    /**
     * A recent alarm is one whose age is below panicTimeoutMinutes. With the flag false and a
     * 5-minute timeout, an alarm 3 minutes old gives STATE_WARNING, and one 7 minutes old gives
     * STATE_IDLE. With the flag true, the same cases give STATE_ALERT_PENDING and STATE_ALARM. A
     * missing alarm time yields an age in minutes since the epoch, which fails the comparison for
     * any realistic timeout.
     */
    private fun computeState(idleWarnDuringAlert: Boolean): Int {
        return if (idleWarnDuringAlert) {
            if (alarmAge < panicTimeoutMinutes) STATE_ALERT_PENDING else STATE_ALARM
        } else {
            if (alarmAge < panicTimeoutMinutes) STATE_WARNING else STATE_IDLE
        }
    }

    /**
     * Picks the course or plain variant of the alert drawable from hasCourse.
     */
    private fun idleAlertIcon(): Int {
        return if (hasCourse) 2131231435 else 2131231434
    }

    /**
     * STATE_IDLE and STATE_ALARM share the first pair, while STATE_WARNING and STATE_ALERT_PENDING
     * share the alert pair. Within each pair, the course variant is used when hasCourse is set.
     */
    private fun showIdle(panicCourseRes: Int, panicRes: Int, alertCourseDrawable: Int, alertDrawable: Int) {
        if (state == STATE_IDLE)
            showIcon(if (hasCourse) panicCourseRes else panicRes)
        else if (state == STATE_WARNING)
            showIcon(if (hasCourse) alertCourseDrawable else alertDrawable)
        else if (state == STATE_ALARM)
            showIcon(if (hasCourse) panicCourseRes else panicRes)
        else if (state == STATE_ALERT_PENDING)
            showIcon(if (hasCourse) alertCourseDrawable else alertDrawable)
    }

    /**
     * Reads hideTitle and markerTitle, so a bind method must set both before any show method runs.
     */
    private fun showTitle() {
        if (hideTitle)
            binding.titleText.setInvisible()
        else {
            binding.titleText.setVisible()
            binding.titleText.text = markerTitle
        }
    }

    /**
     * Does not touch the inner arrow image's visibility; only showRotatedIcon changes it.
     */
    private fun showIcon(resId: Int) {
        showTitle()
        binding.imageView2.setImageResource(resId)
        setIconParams(scaleIcon = false)
    }

    /**
     * Reached only for a target with a fresh fix (or selected), moving, with a positive heading,
     * in STATE_IDLE.
     */
    private fun showRotatedIcon(resId: Int) {
        showTitle()
        binding.imageView2.setImageResource(resId)
        binding.imageView.setVisible()
        setIconParams(scaleIcon = true)
        // A course of 0 or less counts as none and removes the arrow with setGone. A positive
        // course rotates the arrow by that many degrees.
        if (course > 0f) {
            binding.imageView.rotation = course
            if (hasCourse) {
                val imageLayoutParams = binding.imageView.layoutParams as ViewGroup.MarginLayoutParams
                // Set in raw pixels; unlike the sizes in setIconParams, it is not converted
                // through DpUtil.
                imageLayoutParams.bottomMargin = 6
                binding.imageView.layoutParams = imageLayoutParams
            }
        } else {
            binding.imageView.setGone()
        }
    }

    /**
     * Example: a fix 4 minutes old with gpsTimeoutMinutes 10, speed 30, heading 90 and STATE_IDLE
     * goes to showRotatedIcon. With heading 0 it gets a state icon with no arrow, and with speed 0
     * it takes the first showIdle call.
     */
    private fun updateIcon() {
        // A stale GPS fix gets the idle icons unless the marker is selected
        if (gpsAge <= gpsTimeoutMinutes || selected) {
            if (speed != 0) {
                if (heading > 0) {
                    if (state == STATE_IDLE)
                        showRotatedIcon(if (hasCourse) 2131231356 else 2131231355)
                    else if (state == STATE_WARNING)
                        showIcon(if (hasCourse) idleAlertIcon() else 2131231434)
                    else if (state == STATE_ALARM)
                        showIcon(if (hasCourse) 2131231504 else 2131231503)
                    else if (state == STATE_ALERT_PENDING)
                        showIcon(if (hasCourse) idleAlertIcon() else 2131231434)
                } else {
                    if (state == STATE_IDLE)
                        showIcon(if (hasCourse) 2131231504 else 2131231503)
                    else if (state == STATE_WARNING)
                        showIcon(if (hasCourse) idleAlertIcon() else 2131231434)
                    else if (state == STATE_ALARM)
                        showIcon(if (hasCourse) 2131231504 else 2131231503)
                    else if (state == STATE_ALERT_PENDING)
                        showIcon(if (hasCourse) idleAlertIcon() else 2131231434)
                }
            } else {
                showIdle(2131231515, 2131231514, 2131231435, 2131231434)
            }
        } else {
            showIdle(2131231504, 2131231503, 2131231435, 2131231434)
        }
    }

    /**
     * The matrix stays identity unless the rotation branch runs, so otherwise the result is an
     * unrotated copy of the decoded drawable.
     */
    private fun createIconBitmap(movilState: Int) {
        val matrix = Matrix()
        // Under bindMarker movil is null, so the !! throws NullPointerException and the marker's
        // heading is used instead. Any other conversion failure gives a heading of 0.
        heading = try {
            movil!!.rumbo.toInt()
        } catch (ex: NullPointerException) {
            marker!!.rumbo.toInt()
        } catch (ex: Exception) {
            0
        }

        val resId: Int
        // Icon types 1 and 2 use fixed drawables and are never rotated. Any other type is rotated
        // by the heading when it is positive, and gets the alarm variant for STATE_ALERT_PENDING
        // or STATE_ALARM.
        resId = if (iconType == 1) 2131231511
        else if (iconType == 2) 2131231485
        else {
            if (heading > 0) {
                matrix.postRotate(heading.toFloat())
                if (movilState == STATE_ALERT_PENDING || movilState == STATE_ALARM)
                    2131231533
                else
                    2131231532
            } else {
                2131231532
            }
        }
        val appResources = RenvaTroApplication.instance.resources
        val baseBitmap = BitmapFactory.decodeResource(appResources, resId)
        // The decoded resource is copied as a mutable ARGB_8888 bitmap. createBitmap then applies
        // the matrix with filtering over the full width and height.
        val mutableBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true)
        iconBitmap = Bitmap.createBitmap(mutableBitmap, 0, 0, mutableBitmap.width, mutableBitmap.height, matrix, true)
    }

    /**
     * state is recomputed here from alarmAge, with hasCourse as the computeState flag.
     */
    fun bindMovil(
        movil: Device, gpsTimeoutMinutes: Int, panicTimeoutMinutes: Int,
        hasCourse: Boolean, course: Float
    ) {
        this.gpsTimeoutMinutes = gpsTimeoutMinutes
        this.panicTimeoutMinutes = panicTimeoutMinutes
        this.movil = movil
        this.context = context
        this.course = course
        this.hasCourse = hasCourse

        // A single timestamp is taken, so both ages are measured against the same instant.
        val now = Date().time
        alarmAge = if (movil.fechaHoraUltimaAlarma != null) {
            (now - movil.fechaHoraUltimaAlarma.time) / millisPerMinute
        } else {
            now / millisPerMinute
        }
        // With no GPS time, gpsAge becomes minutes since the epoch, so updateIcon treats the fix
        // as stale for any realistic timeout.
        gpsAge = if (movil.fechaHoraGPS != null) {
            (now - movil.fechaHoraGPS.time)
        } else {
            now
        }
        // Example: a fix 150,000 ms old becomes 2 minutes after this integer division.
        gpsAge /= (millisPerMinute)
        state = computeState(hasCourse)

        // Any conversion failure counts as speed 0, which updateIcon treats as stopped.
        speed = try {  movil.velocidad.toInt() } catch (e: Exception) { 0 }
        markerTitle = movil.nombre
        // Must precede updateIcon, since it assigns the heading that updateIcon reads.
        createIconBitmap(state)
        Log.d("MovilDrawable", "${movil.nombre} - $gpsAge - $alarmAge - $gpsTimeoutMinutes - $panicTimeoutMinutes - vel:${movil.velocidad} - rmb ${movil.rumbo} - state: $state")
        updateIcon()
    }

    fun bindMarker(
        markerConfig: GpsPosition, context: Context, selected: Boolean,
        gpsTimeoutMinutes: Int, panicTimeoutMinutes: Int,
        hasCourse: Boolean, markerIconType: Int,
        name: String, course: Float,
        bigIcon: Boolean
    ) {
        this.gpsTimeoutMinutes = gpsTimeoutMinutes
        this.panicTimeoutMinutes = panicTimeoutMinutes
        this.marker = markerConfig
        this.context = context
        this.iconType = markerIconType
        // When true, updateIcon keeps the live icons even for a stale fix. bindMovil never sets
        // it, so it stays false there.
        this.selected = selected
        this.course = course
        this.bigIcon = bigIcon

        this.hasCourse = hasCourse
        // Marker icons are always drawn without the title text.
        hideTitle = true
        val now = Date().time
        alarmAge = if (markerConfig.fechaHoraUltimaAlarma != null) {
            (now - markerConfig.dateFechaHoraUltimaAlarma.time) / millisPerMinute
        } else {
            now / millisPerMinute
        }
        gpsAge = if (markerConfig.fechaHoraGPS != null) {
            (now - markerConfig.dateFechaHoraGPS.time)
        } else {
            now
        }
        gpsAge /= millisPerMinute
        state = computeState(hasCourse)
        speed = try {  markerConfig.velocidad.toInt() } catch (e: Exception) { 0 }
        this.markerTitle = name
        createIconBitmap(state)
        updateIcon()
    }
}
