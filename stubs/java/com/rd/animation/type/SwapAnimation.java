// A stand-in for PageIndicatorView's SwapAnimation (pageindicatorview), for runs here.
package com.rd.animation.type;

public class SwapAnimation extends BaseAnimation {
    public SwapAnimation(Object listener) {
        super(listener);
    }

    /**
     * Ignores the coordinates the library would animate between.
     */
    public SwapAnimation with(int coordinateStart, int coordinateEnd) {
        return this;
    }
}
