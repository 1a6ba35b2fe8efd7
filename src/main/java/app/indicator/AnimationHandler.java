/*
 * Turns the indicator settings in params into one animation. Both public entry points, start() and
 * updateProgress(), set the interactive flag and the progress field and then call
 * dispatchAnimation. That method switches on the animation type and calls one start method. Each
 * start method reads its inputs from params, configures the matching cached animation from
 * AnimationProvider and stores it in currentAnimation. cancel() ends whichever animation was
 * configured last. params is read on every dispatch and never copied, so changes to that Indicator
 * object take effect on the next call.
 */
package app.indicator;

/**
 * Chooses the animation kind from params on each dispatch and drives it either through start() or at a
 * stored progress through progress().
 */
public class AnimationHandler {
    private com.rd.draw.data.Indicator params;
    private AnimationProvider animationProvider;
    private AnimationProvider.AnimationListener listener;
    /**
     * Holds the last animation a start method configured. It stays null until the first dispatch
     * with a type other than NONE, which is why cancel() checks it.
     */
    private com.rd.animation.type.BaseAnimation currentAnimation;
    /**
     * Seek value handed to progress(); start() resets it to 0.
     */
    private float progress;
    private boolean interactive;

    public AnimationHandler(com.rd.draw.data.Indicator params, AnimationProvider.AnimationListener listener) {
        // The provider and this handler get the same listener, so the animations and the NONE case
        // report through one callback.
        this.animationProvider = new AnimationProvider(listener);
        this.listener = listener;
        this.params = params;
    }

    /**
     * Runs at most one start method per call. NONE configures no animation and sends the listener
     * a null value, leaving currentAnimation as it was. A type with no matching case does nothing.
     */
    private void dispatchAnimation() {
        com.rd.animation.type.AnimationType animationType = params.getAnimationType();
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

            case NONE:
                listener.onAnimationUpdate(null);
        }
    }

    /**
     * The local named count holds params.getUnselectedColor() and position holds
     * params.getSelectedColor(). They are passed to with() in that order, followed by the
     * duration.
     */
    private void startColorAnimation() {
        int position = params.getSelectedColor();
        int count = params.getUnselectedColor();
        long duration = params.getAnimationDuration();
        currentAnimation = animationProvider.getColorAnimation().with(count, position).duration(duration);

        // updateProgress sets interactive, so its stored progress goes to progress(); start clears it and
        // takes the start() branch.
        if (interactive) {
            currentAnimation.progress(progress);
        } else {
            currentAnimation.start();
        }
    }

    /**
     * Takes the same color pair as the color animation, plus radius and scale factor.
     */
    private void startScaleAnimation() {
        int position = params.getSelectedColor();
        int count = params.getUnselectedColor();
        int radius = params.getRadius();
        float scaleFactor = params.getScaleFactor();
        long duration = params.getAnimationDuration();

        currentAnimation = animationProvider.getScaleAnimation()
                .with(count, position, radius, scaleFactor)
                .duration(duration);

        if (interactive) {
            currentAnimation.progress(progress);
        } else {
            currentAnimation.start();
        }
    }

    /**
     * Worm, slide, thin worm, drop and swap all pick their endpoints this way; worm and thin worm
     * also pass a direction flag and the radius.
     */
    private void startWormAnimation() {
        // With isInteractiveAnimation() set the move runs from the selected to the selecting position, otherwise
        // from the last selected to the selected one; both ends become coordinates through getCoordinate.
        int fromPosition = params.isInteractiveAnimation() ? params.getSelectedPosition() : params.getLastSelectedPosition();
        int toPosition = params.isInteractiveAnimation() ? params.getSelectingPosition() : params.getSelectedPosition();
        int coordinateFrom = com.rd.utils.CoordinatesUtils.getCoordinate(params, fromPosition);
        int coordinateTo = com.rd.utils.CoordinatesUtils.getCoordinate(params, toPosition);
        // True only when the target index is larger; equal positions give false.
        boolean isRightSide = toPosition > fromPosition;
        int radius = params.getRadius();
        long duration = params.getAnimationDuration();
        currentAnimation = animationProvider.getWormAnimation()
                .with(coordinateFrom, coordinateTo, radius, isRightSide)
                .duration(duration);

        if (interactive) {
            currentAnimation.progress(progress);
        } else {
            currentAnimation.start();
        }
    }

    /**
     * Only the two coordinates and the duration reach the slide animation.
     */
    private void startSlideAnimation() {
        int fromPosition = params.isInteractiveAnimation() ? params.getSelectedPosition() : params.getLastSelectedPosition();
        int toPosition = params.isInteractiveAnimation() ? params.getSelectingPosition() : params.getSelectedPosition();
        int coordinateFrom = com.rd.utils.CoordinatesUtils.getCoordinate(params, fromPosition);
        int coordinateTo = com.rd.utils.CoordinatesUtils.getCoordinate(params, toPosition);
        long duration = params.getAnimationDuration();
        currentAnimation = animationProvider.getSlideAnimation().with(coordinateFrom, coordinateTo).duration(duration);

        if (interactive) {
            currentAnimation.progress(progress);
        } else {
            currentAnimation.start();
        }
    }

    /**
     * Uses the same color pair as the color animation, plus radius and stroke width.
     */
    private void startFillAnimation() {
        int position = params.getSelectedColor();
        int count = params.getUnselectedColor();
        int radius = params.getRadius();
        int stroke = params.getStroke();
        long duration = params.getAnimationDuration();
        currentAnimation = animationProvider.getFillAnimation()
                .with(count, position, radius, stroke)
                .duration(duration);

        if (interactive) {
            currentAnimation.progress(progress);
        } else {
            currentAnimation.start();
        }
    }

    /**
     * Built from exactly the inputs startWormAnimation uses, but on the separate thin worm
     * instance.
     */
    private void startThinWormAnimation() {
        int fromPosition = params.isInteractiveAnimation() ? params.getSelectedPosition() : params.getLastSelectedPosition();
        int toPosition = params.isInteractiveAnimation() ? params.getSelectingPosition() : params.getSelectedPosition();
        int coordinateFrom = com.rd.utils.CoordinatesUtils.getCoordinate(params, fromPosition);
        int coordinateTo = com.rd.utils.CoordinatesUtils.getCoordinate(params, toPosition);
        boolean isRightSide = toPosition > fromPosition;
        int radius = params.getRadius();
        long duration = params.getAnimationDuration();
        currentAnimation = animationProvider.getThinWormAnimation()
                .with(coordinateFrom, coordinateTo, radius, isRightSide)
                .duration(duration);

        if (interactive) {
            currentAnimation.progress(progress);
        } else {
            currentAnimation.start();
        }
    }

    private void startDropAnimation() {
        int fromPosition = params.isInteractiveAnimation() ? params.getSelectedPosition() : params.getLastSelectedPosition();
        int toPosition = params.isInteractiveAnimation() ? params.getSelectingPosition() : params.getSelectedPosition();
        int coordinateFrom = com.rd.utils.CoordinatesUtils.getCoordinate(params, fromPosition);
        int coordinateTo = com.rd.utils.CoordinatesUtils.getCoordinate(params, toPosition);

        int height = params.getPaddingTop();
        // Every orientation other than HORIZONTAL uses params.getPaddingLeft() in place of params.getPaddingTop().
        if (params.getOrientation() != com.rd.draw.data.Orientation.HORIZONTAL) {
            height = params.getPaddingLeft();
        }

        int radius = params.getRadius();
        // Here duration() is applied before with(), the reverse of the other start methods. The
        // five arguments to with() are the two coordinates, the two derived heights and the
        // radius.
        long duration = params.getAnimationDuration();
        // with receives height plus three radii and height plus one radius; height 20 and radius 6
        // give 38 and 26.
        currentAnimation = animationProvider.getDropAnimation()
                .duration(duration)
                .with(coordinateFrom, coordinateTo, height + (radius * 3), height + radius, radius);

        if (interactive) {
            currentAnimation.progress(progress);
        } else {
            currentAnimation.start();
        }
    }

    /**
     * Like slide, swap gets only the two coordinates and the duration, with no direction flag.
     */
    private void startSwapAnimation() {
        int fromPosition = params.isInteractiveAnimation() ? params.getSelectedPosition() : params.getLastSelectedPosition();
        int toPosition = params.isInteractiveAnimation() ? params.getSelectingPosition() : params.getSelectedPosition();
        int coordinateFrom = com.rd.utils.CoordinatesUtils.getCoordinate(params, fromPosition);
        int coordinateTo = com.rd.utils.CoordinatesUtils.getCoordinate(params, toPosition);
        long duration = params.getAnimationDuration();
        currentAnimation = animationProvider.getSwapAnimation()
                .with(coordinateFrom, coordinateTo)
                .duration(duration);

        if (interactive) {
            currentAnimation.progress(progress);
        } else {
            currentAnimation.start();
        }
    }

    /**
     * Takes the same inputs as startScaleAnimation but configures the scale-down instance from the
     * provider.
     */
    private void startScaleDownAnimation() {
        int position = params.getSelectedColor();
        int count = params.getUnselectedColor();
        int radius = params.getRadius();
        float scaleFactor = params.getScaleFactor();
        long duration = params.getAnimationDuration();

        currentAnimation = animationProvider.getScaleDownAnimation()
                .with(count, position, radius, scaleFactor)
                .duration(duration);

        if (interactive) {
            currentAnimation.progress(progress);
        } else {
            currentAnimation.start();
        }
    }

    /**
     * Clears interactive and resets progress to 0 before dispatching. A run after updateProgress
     * therefore starts from the beginning instead of seeking.
     */
    public void start() {
        interactive = false;
        progress = 0f;
        dispatchAnimation();
    }

    /**
     * Ends only the most recently configured animation, and does nothing before the first dispatch
     * other than NONE.
     */
    public void cancel() {
        if (currentAnimation != null) {
            currentAnimation.end();
        }
    }

    /**
     * Each call rebuilds the animation from params and seeks it rather than starting it. For
     * example, updateProgress(0.5f) with type SLIDE configures the slide animation and calls
     * progress(0.5f) on it.
     */
    public void updateProgress(float progress) {
        interactive = true;
        this.progress = progress;
        dispatchAnimation();
    }
}
