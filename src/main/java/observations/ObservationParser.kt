/*
 * A stateless object with one pure function. parse splits on line breaks, drops blank lines and
 * maps each remaining line to one Observation.
 */
package observations

import com.renvatro.android.smartpanicsNG.domain.awcc.Observation

/**
 * Splits an event's observation text into entries: one per non-blank line, each
 * "fecha - usuario - comentario"; a line with fewer parts is taken as the comment alone.
 */
object ObservationParser {
    fun parse(text: String): List<Observation> {
        return text.lines().filter { it.isNotBlank() }.map { line ->
            val parts = line.split(" - ", limit = 3)
            if (parts.size == 3) Observation(parts[0].trim(), parts[1].trim(), parts[2].trim())
            else Observation(comentario = line.trim())
        }
    }
}
