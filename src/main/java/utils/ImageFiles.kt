/*
 * Gives a file location and a JPEG quality for saved images; getOutputFile builds the path but
 * never creates the file. Quality depends on pixel count against 1920×1080 = 2,073,600: 2560×1440
 * gives 80, while 1920×1080 itself gives 90.
 */
package utils

import android.content.Context
import android.graphics.Bitmap
import java.io.File

/**
 * The file [name] in the folder [dirName] of the app's external files (created when missing), for
 * images the user keeps, such as camera snapshots.
 */
fun getOutputFile(context: Context, dirName: String, name: String): File {
    val dir = File(context.getExternalFilesDir(null), dirName)
    if (!dir.exists()) dir.mkdirs()
    return File(dir, name)
}

/**
 * JPEG quality for [bitmap]: full-HD and larger pictures are compressed a little more.
 */
fun getJpegQuality(bitmap: Bitmap): Int = if (bitmap.width * bitmap.height > 1920 * 1080) 80 else 90
