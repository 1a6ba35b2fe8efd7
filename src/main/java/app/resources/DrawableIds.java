/*
 * Fixed integer identifiers for four icon drawables, kept as compile-time constants.
 */
package app.resources;

public final class DrawableIds {
    public static final int iconPrimary = 2130837505;
    public static final int iconQuaternary = 2130837529;
    public static final int iconSecondary = 2130837506;
    public static final int iconTertiary = 2130837528;
}
