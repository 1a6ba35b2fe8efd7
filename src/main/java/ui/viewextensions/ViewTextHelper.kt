/*
 * Replaces every backslash followed by n with a real newline.
 */
package ui.viewextensions

/** Text of a resource made ready for a dialog: written "\n" become line breaks. */
object ViewTextHelper {
    fun format(text: String): String = text.replace("\\n", "\n")
}
