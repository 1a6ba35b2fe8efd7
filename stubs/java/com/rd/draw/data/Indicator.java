// A stand-in for PageIndicatorView's Indicator parameters (pageindicatorview), for runs here.
package com.rd.draw.data;

import com.rd.animation.type.AnimationType;

/**
 * Has only getters here, so every value keeps its default, while the library's Indicator also has
 * setters.
 */
public class Indicator {
    private int radius = 6;
    private int padding = 8;
    private int paddingLeft;
    private int paddingTop;
    private int stroke = 1;
    private float scaleFactor = 0.7f;
    private int selectedColor = 0xffffffff;
    private int unselectedColor = 0x80ffffff;
    private long animationDuration = 350;
    private boolean interactiveAnimation;
    private int selectedPosition;
    private int selectingPosition;
    private int lastSelectedPosition;
    private AnimationType animationType = AnimationType.NONE;
    private Orientation orientation = Orientation.HORIZONTAL;

    public int getRadius() {
        return radius;
    }

    public int getPadding() {
        return padding;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getStroke() {
        return stroke;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public int getUnselectedColor() {
        return unselectedColor;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    public boolean isInteractiveAnimation() {
        return interactiveAnimation;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getSelectingPosition() {
        return selectingPosition;
    }

    public int getLastSelectedPosition() {
        return lastSelectedPosition;
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    public Orientation getOrientation() {
        return orientation;
    }
}
