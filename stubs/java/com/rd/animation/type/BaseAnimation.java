// A stand-in for PageIndicatorView's BaseAnimation (pageindicatorview), for runs here: animates nothing, since the indicator stand-in draws its dots directly.
package com.rd.animation.type;

public abstract class BaseAnimation {
    /** Takes whatever update listener its caller has (app/indicator passes its own AnimationListener). */
    protected BaseAnimation(Object listener) {
    }

    public BaseAnimation duration(long duration) {
        return this;
    }

    public void start() {
    }

    public void end() {
    }

    public BaseAnimation progress(float progress) {
        return this;
    }
}
