/*
 * Immutable description of a pan, zoom-range and rotation request, assembled through Builder and
 * usually created by Companion.create, which hands a fresh Builder to a Kotlin lambda and then
 * builds it. A config may carry a plain pan or a scaled pan but not both; the constructor enforces
 * this and records whether either is present. The angle starts as NaN, meaning no rotation is
 * requested, and hasAngle checks for that. The animated pan setters mark the request cancelable,
 * the plain ones do not.
 */
package app.map;

import app.zoom.Logger;
import app.zoom.PanPosition;
import app.zoom.ScaledPanPosition;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;


public final class PanConfig {

    private static final String tag = PanConfig.class.getSimpleName();
    private static final Logger logger = Logger.Companion.create(tag);

    private final float angle;
    private final boolean relative;
    private final boolean rotateEnabled;
    private final app.zoom.PanPosition pan;
    private final ScaledPanPosition scaledPan;
    private final boolean cancelable;
    private final boolean gestureEnabled;
    private final boolean animated;
    private final boolean panSet;
    private final Float minZoom;
    private final Float maxZoom;

    private PanConfig(
            float angle,
            boolean relative,
            boolean rotateEnabled,
            app.zoom.PanPosition pan,
            ScaledPanPosition scaledPan,
            boolean cancelable,
            boolean gestureEnabled,
            Float minZoom,
            Float maxZoom,
            boolean animated) {

        this.angle = angle;
        this.relative = relative;
        this.rotateEnabled = rotateEnabled;
        this.pan = pan;
        this.scaledPan = scaledPan;
        this.cancelable = cancelable;
        this.gestureEnabled = gestureEnabled;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.animated = animated;

        // The Builder's pan setters clear the other kind, so configs built through it pass this
        // check.
        if (pan != null && scaledPan != null) {
            throw new IllegalStateException("Can only use either pan or scaledPan");
        }

        // Cached so hasPan answers whether either kind of pan was given.
        panSet = pan != null || scaledPan != null;
    }

    public boolean isGestureEnabled() {
        return gestureEnabled;
    }

    public boolean isRotateEnabled() {
        return rotateEnabled;
    }

    public boolean hasPan() {
        return panSet;
    }

    public boolean hasAngle() {
        // True only once setAngle stored a real number; setAngle(Float.NaN) also leaves it false.
        return !Float.isNaN(angle);
    }

    public boolean isAnimated() {
        return animated;
    }

    public app.zoom.PanPosition getPan() {
        return pan;
    }

    public Float getMinZoom() {
        return minZoom;
    }

    public Float getMaxZoom() {
        return maxZoom;
    }

    public ScaledPanPosition getScaledPan() {
        return scaledPan;
    }

    public float getAngle() {
        return angle;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isRelative() {
        return relative;
    }

    public static final class Builder {
        /**
         * NaN is the "no angle" marker read by hasAngle.
         */
        private float angle = Float.NaN;
        private boolean relative;
        private boolean rotateEnabled;
        private app.zoom.PanPosition pan;
        private ScaledPanPosition scaledPan;
        private boolean cancelable;
        private boolean gestureEnabled;
        private Float minZoom;
        private Float maxZoom;
        /**
         * Animation defaults to on unless setAnimated(false) is called.
         */
        private boolean animated = true;

        /**
         * Same as setPan except that the request is marked cancelable.
         */
        public final void setAnimatedPan(PanPosition pan, boolean gestureEnabled) {
            this.scaledPan = null;
            this.pan = pan;
            this.cancelable = true;
            this.gestureEnabled = gestureEnabled;
        }

        /**
         * Replaces any plain pan and marks the request cancelable.
         */
        public final void setAnimatedScaledPan(ScaledPanPosition scaledPan, boolean gestureEnabled) {
            this.scaledPan = scaledPan;
            this.pan = null;
            this.cancelable = true;
            this.gestureEnabled = gestureEnabled;
        }

        /**
         * Clears any scaled pan and marks the request not cancelable.
         */
        public final void setPan(PanPosition pan, boolean gestureEnabled) {
            this.scaledPan = null;
            this.pan = pan;
            this.cancelable = false;
            this.gestureEnabled = gestureEnabled;
        }

        public final void setScaledPan(ScaledPanPosition scaledPan, boolean gestureEnabled) {
            this.scaledPan = scaledPan;
            this.pan = null;
            this.cancelable = false;
            this.gestureEnabled = gestureEnabled;
        }

        /**
         * Bounds are stored as given; null stays null, and the getters return it.
         */
        public final void setZoomRange(Float minZoom, Float maxZoom) {
            this.minZoom = minZoom;
            this.maxZoom = maxZoom;
        }

        public final void setAnimated(boolean animated) {
            this.animated = animated;
        }

        /**
         * Overrides the gesture flag set by any pan setter called earlier, so call order decides
         * the result.
         */
        public final void setGestureEnabled(boolean gestureEnabled) {
            this.gestureEnabled = gestureEnabled;
        }

        /**
         * Setting an angle always marks it absolute by resetting relative to false.
         */
        public final void setAngle(float angle, boolean rotateEnabled) {
            this.angle = angle;
            this.relative = false;
            this.rotateEnabled = rotateEnabled;
        }

        public final PanConfig build() {
            return new PanConfig(
                    angle,
                    relative,
                    rotateEnabled,
                    pan,
                    scaledPan,
                    cancelable,
                    gestureEnabled,
                    minZoom,
                    maxZoom,
                    animated);
        }

    }

    public static final class Companion {
        private Companion() {}

        /**
         * The lambda mutates the Builder in place; its Unit result is ignored and the Builder's
         * state at return is what gets built.
         */
        public final PanConfig create(Function1<? super PanConfig.Builder, Unit> builder) {
            Builder panConfig = new Builder();
            builder.invoke(panConfig);
            return panConfig.build();
        }
    }

    public static final Companion Companion = new Companion();
}
