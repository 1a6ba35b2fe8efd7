// A stand-in for PageIndicatorView's ScaleDownAnimation (pageindicatorview), for runs here.
package com.rd.animation.type;

public class ScaleDownAnimation extends ScaleAnimation {
    public ScaleDownAnimation(Object listener) {
        super(listener);
    }
}
