/*
 * Draws a square ARGB bitmap in layers: an optional white heading pointer, a white disc for the
 * ring, then the photo or a blue disc with initials on top. All sizes come from the avatar
 * diameter.
 */
package marker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader

/**
 * Map marker icons of people: a round avatar with a white ring, drawn from the person's photo or,
 * without one, from the initials of the name. A non-zero bearing (degrees, 0 = north) adds a
 * pointer on the ring that shows the heading.
 */
class AvatarFactory {
    companion object {
        @JvmStatic
        fun createMarkerBitmap(context: Context, photo: Bitmap?, name: String?, bearing: Long): Bitmap {
            // 105 px on a 480 dpi screen, scaled with density, unless the photo sets the size.
            val avatar = photo?.width ?: (context.resources.displayMetrics.densityDpi * 105 / 480)
            // With avatar 105: ring 105 / 12 + 1 = 9, pointer 105 / 5 = 21, size 105 + 18 + 42 =
            // 165, and the center is 82.5.
            val ring = avatar / 12 + 1
            val pointer = avatar / 5
            val size = avatar + 2 * ring + 2 * pointer
            val center = size / 2f
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)

            paint.color = Color.WHITE
            // The triangle's base at y = pointer + ring (30 in the example) lies inside the white
            // disc. The disc is drawn afterwards in the same colour, so the two merge, and only
            // the tip shows beyond the ring.
            if (bearing != 0L) {
                val tip = Path()
                tip.moveTo(center, 0f)
                tip.lineTo(center - pointer, pointer + ring.toFloat())
                tip.lineTo(center + pointer, pointer + ring.toFloat())
                tip.close()
                canvas.save()
                // Rotation is clockwise about the center, so a bearing of 90 turns the tip from
                // the top to the right. save and restore keep the later circles unrotated.
                canvas.rotate(bearing.toFloat(), center, center)
                canvas.drawPath(tip, paint)
                canvas.restore()
            }
            canvas.drawCircle(center, center, avatar / 2f + ring, paint)

            if (photo != null) {
                val shader = BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                val matrix = Matrix()
                // Moves the photo's center onto the bitmap center. A photo taller than it is wide
                // is cropped by the circle. CLAMP repeats edge pixels where the photo doesn't
                // reach.
                matrix.setTranslate(center - photo.width / 2f, center - photo.height / 2f)
                shader.setLocalMatrix(matrix)
                paint.shader = shader
                canvas.drawCircle(center, center, avatar / 2f, paint)
                paint.shader = null
            } else {
                paint.color = Color.parseColor("#3F51B5")
                canvas.drawCircle(center, center, avatar / 2f, paint)
                // Takes the first letter of the first two words, so "  ana maria lopez" gives
                // "AM". A null or blank name gives "", leaving only the blue disc.
                val initials = (name ?: "").trim().split(" ").filter { it.isNotEmpty() }.take(2)
                    .joinToString("") { it.substring(0, 1) }.uppercase()
                paint.color = Color.WHITE
                paint.textSize = avatar * 0.4f
                paint.textAlign = Paint.Align.CENTER
                // ascent is negative, so subtracting half of descent plus ascent lowers the
                // baseline enough to center the text vertically on the disc.
                canvas.drawText(initials, center, center - (paint.descent() + paint.ascent()) / 2, paint)
            }
            return bitmap
        }
    }
}
