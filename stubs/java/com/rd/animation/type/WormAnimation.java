// A stand-in for PageIndicatorView's WormAnimation (pageindicatorview), for runs here.
package com.rd.animation.type;

public class WormAnimation extends BaseAnimation {
    public WormAnimation(Object listener) {
        super(listener);
    }

    /**
     * Ignores the values the library would animate.
     */
    public WormAnimation with(int coordinateStart, int coordinateEnd, int radius, boolean isRightSide) {
        return this;
    }
}
