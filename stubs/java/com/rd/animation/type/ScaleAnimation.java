// A stand-in for PageIndicatorView's ScaleAnimation (pageindicatorview), for runs here.
package com.rd.animation.type;

public class ScaleAnimation extends BaseAnimation {
    public ScaleAnimation(Object listener) {
        super(listener);
    }

    /**
     * Ignores the values the library would animate.
     */
    public ScaleAnimation with(int colorStart, int colorEnd, int radius, float scaleFactor) {
        return this;
    }
}
