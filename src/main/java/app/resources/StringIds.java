/*
 * A single compile-time integer constant identifying a default label string.
 */
package app.resources;

public final class StringIds {
    public static final int labelDefault = 2131820546;
}
