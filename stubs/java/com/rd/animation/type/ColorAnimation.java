// A stand-in for PageIndicatorView's ColorAnimation (pageindicatorview), for runs here.
package com.rd.animation.type;

public class ColorAnimation extends BaseAnimation {
    public ColorAnimation(Object listener) {
        super(listener);
    }

    /**
     * Ignores the colours the library would animate between.
     */
    public ColorAnimation with(int colorStart, int colorEnd) {
        return this;
    }
}
