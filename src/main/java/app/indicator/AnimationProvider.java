package app.indicator;

import O5.c_2;
import O5.d_2;
import O5.e_2;
import O5.f_2;
import O5.g_2;
import O5.h_2;
import O5.i_2;
import O5.j_2;
import O5.k_2;

/**
 * Every animation built here reports to the single listener passed to the constructor.
 */
public class AnimationProvider {
    private AnimationListener listener;
    private c_2 colorAnimation;
    private f_2 scaleAnimation;
    private k_2 wormAnimation;
    private h_2 slideAnimation;
    private e_2 fillAnimation;
    private j_2 thinWormAnimation;
    private d_2 dropAnimation;
    private i_2 swapAnimation;
    private g_2 scaleDownAnimation;

    /**
     * Each getter creates its animation on first request and then returns that same instance, so
     * every dispatch of one kind reuses one object.
     */
    public AnimationProvider(AnimationListener listener) {
        this.listener = listener;
    }

    public c_2 getColorAnimation() {
        if (colorAnimation == null) {
            colorAnimation = new c_2(listener);
        }
        return colorAnimation;
    }

    public f_2 getScaleAnimation() {
        if (scaleAnimation == null) {
            scaleAnimation = new f_2(listener);
        }
        return scaleAnimation;
    }

    public k_2 getWormAnimation() {
        if (wormAnimation == null) {
            wormAnimation = new k_2(listener);
        }
        return wormAnimation;
    }

    public h_2 getSlideAnimation() {
        if (slideAnimation == null) {
            slideAnimation = new h_2(listener);
        }
        return slideAnimation;
    }

    public e_2 getFillAnimation() {
        if (fillAnimation == null) {
            fillAnimation = new e_2(listener);
        }
        return fillAnimation;
    }

    public j_2 getThinWormAnimation() {
        if (thinWormAnimation == null) {
            thinWormAnimation = new j_2(listener);
        }
        return thinWormAnimation;
    }

    public d_2 getDropAnimation() {
        if (dropAnimation == null) {
            dropAnimation = new d_2(listener);
        }
        return dropAnimation;
    }

    public i_2 getSwapAnimation() {
        if (swapAnimation == null) {
            swapAnimation = new i_2(listener);
        }
        return swapAnimation;
    }

    public g_2 getScaleDownAnimation() {
        if (scaleDownAnimation == null) {
            scaleDownAnimation = new g_2(listener);
        }
        return scaleDownAnimation;
    }

    /**
     * Receives each animation value; AnimationHandler passes null when the type is NONE.
     */
    public interface AnimationListener {
        void onAnimationUpdate(M5.a_2 value);
    }
}
