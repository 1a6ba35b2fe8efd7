package app.indicator;

/**
 * Chooses the animation kind from params on each dispatch and drives it either through e or at a
 * stored progress through d.
 */
public class AnimationHandler {
    private R5.a_2 params;
    private AnimationProvider animationProvider;
    private AnimationProvider.AnimationListener listener;
    private O5.b_2 currentAnimation;
    private float progress;
    private boolean interactive;

    public AnimationHandler(R5.a_2 params, AnimationProvider.AnimationListener listener) {
        // The provider's animations and the NONE case report to the same listener.
        this.animationProvider = new AnimationProvider(listener);
        this.listener = listener;
        this.params = params;
    }

    /**
     * The type is re-read on every call, so changing params between calls switches the animation
     * kind.
     */
    private void dispatchAnimation() {
        O5.a_2 animationType = params.b();
        switch (animationType) {
            case COLOR:
                startColorAnimation();
                break;

            case SCALE:
                startScaleAnimation();
                break;

            case WORM:
                startWormAnimation();
                break;

            case SLIDE:
                startSlideAnimation();
                break;

            case FILL:
                startFillAnimation();
                break;

            case THIN_WORM:
                startThinWormAnimation();
                break;

            case DROP:
                startDropAnimation();
                break;

            case SWAP:
                startSwapAnimation();
                break;

            case SCALE_DOWN:
                startScaleDownAnimation();
                break;

            // NONE sends a null value to the listener and leaves currentAnimation as it was.
            case NONE:
                listener.onAnimationUpdate(null);
        }
    }

    private void startColorAnimation() {
        int position = params.o();
        int count = params.s();
        long duration = params.a();
        currentAnimation = animationProvider.getColorAnimation().l(count, position).b(duration);

        // updateProgress sets interactive, so its stored progress goes to d; start clears it and
        // takes the e branch.
        if (interactive) {
            currentAnimation.d(progress);
        } else {
            currentAnimation.e();
        }
    }

    private void startScaleAnimation() {
        int position = params.o();
        int count = params.s();
        int radius = params.l();
        float scaleFactor = params.n();
        long duration = params.a();

        currentAnimation = animationProvider.getScaleAnimation()
                .p(count, position, radius, scaleFactor)
                .b(duration);

        if (interactive) {
            currentAnimation.d(progress);
        } else {
            currentAnimation.e();
        }
    }

    private void startWormAnimation() {
        // With params.x() set the move runs from p to q, otherwise from e to p; both ends become
        // coordinates through V5.a_2.a.
        int fromPosition = params.x() ? params.p() : params.e();
        int toPosition = params.x() ? params.q() : params.p();
        int coordinateFrom = V5.a_2.a(params, fromPosition);
        int coordinateTo = V5.a_2.a(params, toPosition);
        // Direction follows position indexes, not coordinates: 2 to 5 gives true, 5 to 2 false,
        // and equal positions false.
        boolean isRightSide = toPosition > fromPosition;
        int radius = params.l();
        long duration = params.a();
        currentAnimation = animationProvider.getWormAnimation()
                .n(coordinateFrom, coordinateTo, radius, isRightSide)
                .j(duration);

        if (interactive) {
            currentAnimation.d(progress);
        } else {
            currentAnimation.e();
        }
    }

    private void startSlideAnimation() {
        int fromPosition = params.x() ? params.p() : params.e();
        int toPosition = params.x() ? params.q() : params.p();
        int coordinateFrom = V5.a_2.a(params, fromPosition);
        int coordinateTo = V5.a_2.a(params, toPosition);
        long duration = params.a();
        currentAnimation = animationProvider.getSlideAnimation().l(coordinateFrom, coordinateTo).b(duration);

        if (interactive) {
            currentAnimation.d(progress);
        } else {
            currentAnimation.e();
        }
    }

    private void startFillAnimation() {
        int position = params.o();
        int count = params.s();
        int radius = params.l();
        int stroke = params.r();
        long duration = params.a();
        currentAnimation = animationProvider.getFillAnimation()
                .q(count, position, radius, stroke)
                .b(duration);

        if (interactive) {
            currentAnimation.d(progress);
        } else {
            currentAnimation.e();
        }
    }

    private void startThinWormAnimation() {
        int fromPosition = params.x() ? params.p() : params.e();
        int toPosition = params.x() ? params.q() : params.p();
        int coordinateFrom = V5.a_2.a(params, fromPosition);
        int coordinateTo = V5.a_2.a(params, toPosition);
        boolean isRightSide = toPosition > fromPosition;
        int radius = params.l();
        long duration = params.a();
        currentAnimation = animationProvider.getThinWormAnimation()
                .n(coordinateFrom, coordinateTo, radius, isRightSide)
                .j(duration);

        if (interactive) {
            currentAnimation.d(progress);
        } else {
            currentAnimation.e();
        }
    }

    private void startDropAnimation() {
        int fromPosition = params.x() ? params.p() : params.e();
        int toPosition = params.x() ? params.q() : params.p();
        int coordinateFrom = V5.a_2.a(params, fromPosition);
        int coordinateTo = V5.a_2.a(params, toPosition);

        int height = params.k();
        // Every orientation other than HORIZONTAL uses params.i() in place of params.k().
        if (params.f() != R5.b_2.HORIZONTAL) {
            height = params.i();
        }

        int radius = params.l();
        long duration = params.a();
        // m receives height plus three radii and height plus one radius; height 20 and radius 6
        // give 38 and 26.
        currentAnimation = animationProvider.getDropAnimation()
                .i(duration)
                .m(coordinateFrom, coordinateTo, height + (radius * 3), height + radius, radius);

        if (interactive) {
            currentAnimation.d(progress);
        } else {
            currentAnimation.e();
        }
    }

    private void startSwapAnimation() {
        int fromPosition = params.x() ? params.p() : params.e();
        int toPosition = params.x() ? params.q() : params.p();
        int coordinateFrom = V5.a_2.a(params, fromPosition);
        int coordinateTo = V5.a_2.a(params, toPosition);
        long duration = params.a();
        currentAnimation = animationProvider.getSwapAnimation()
                .l(coordinateFrom, coordinateTo)
                .b(duration);

        if (interactive) {
            currentAnimation.d(progress);
        } else {
            currentAnimation.e();
        }
    }

    private void startScaleDownAnimation() {
        int position = params.o();
        int count = params.s();
        int radius = params.l();
        float scaleFactor = params.n();
        long duration = params.a();

        currentAnimation = animationProvider.getScaleDownAnimation()
                .p(count, position, radius, scaleFactor)
                .b(duration);

        if (interactive) {
            currentAnimation.d(progress);
        } else {
            currentAnimation.e();
        }
    }

    /**
     * Clears interactive and resets progress before dispatching, so a value left by updateProgress
     * is never reused.
     */
    public void start() {
        interactive = false;
        progress = 0f;
        dispatchAnimation();
    }

    /**
     * Does nothing until some animation has been dispatched; after NONE it still affects the
     * previous animation.
     */
    public void cancel() {
        if (currentAnimation != null) {
            currentAnimation.c();
        }
    }

    /**
     * Each call rebuilds the animation from current params before applying this progress.
     */
    public void updateProgress(float progress) {
        interactive = true;
        this.progress = progress;
        dispatchAnimation();
    }
}
