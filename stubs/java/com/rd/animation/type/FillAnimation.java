// A stand-in for PageIndicatorView's FillAnimation (pageindicatorview), for runs here.
package com.rd.animation.type;

public class FillAnimation extends BaseAnimation {
    public FillAnimation(Object listener) {
        super(listener);
    }

    /**
     * Ignores the values the library would animate.
     */
    public FillAnimation with(int colorStart, int colorEnd, int radius, int stroke) {
        return this;
    }
}
