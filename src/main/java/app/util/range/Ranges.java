/*
 * Public entry point exposing the package-private RangesKt static helpers.
 */
package app.util.range;

public final class Ranges extends RangesKt {
}
