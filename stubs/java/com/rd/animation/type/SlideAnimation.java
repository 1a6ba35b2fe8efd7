// A stand-in for PageIndicatorView's SlideAnimation (pageindicatorview), for runs here.
package com.rd.animation.type;

public class SlideAnimation extends BaseAnimation {
    public SlideAnimation(Object listener) {
        super(listener);
    }

    /**
     * Ignores the coordinates the library would animate between.
     */
    public SlideAnimation with(int coordinateStart, int coordinateEnd) {
        return this;
    }
}
