/*
 * Compile-time integer constants identifying two layout resources.
 */
package app.resources;

public final class LayoutIds {
    public static final int layoutItem = 2131427345;
    public static final int layoutMain = 2131427330;
}
