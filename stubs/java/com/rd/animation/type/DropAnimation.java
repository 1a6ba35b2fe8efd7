// A stand-in for PageIndicatorView's DropAnimation (pageindicatorview), for runs here.
package com.rd.animation.type;

public class DropAnimation extends BaseAnimation {
    public DropAnimation(Object listener) {
        super(listener);
    }

    @Override
    public DropAnimation duration(long duration) {
        return this;
    }

    /**
     * Ignores the sizes the library would animate.
     */
    public DropAnimation with(int widthStart, int widthEnd, int heightStart, int heightEnd, int radius) {
        return this;
    }
}
