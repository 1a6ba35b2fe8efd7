// A stand-in for PageIndicatorView's ThinWormAnimation (pageindicatorview), for runs here.
package com.rd.animation.type;

public class ThinWormAnimation extends WormAnimation {
    public ThinWormAnimation(Object listener) {
        super(listener);
    }
}
