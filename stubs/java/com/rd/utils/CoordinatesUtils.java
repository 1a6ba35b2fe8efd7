// A stand-in for PageIndicatorView's CoordinatesUtils (pageindicatorview), for runs here.
package com.rd.utils;

import com.rd.draw.data.Indicator;
import com.rd.draw.data.Orientation;

public final class CoordinatesUtils {
    private CoordinatesUtils() {
    }

    /** The centre of the dot at position along the indicator's orientation. */
    public static int getCoordinate(Indicator indicator, int position) {
        int start = indicator.getOrientation() == Orientation.HORIZONTAL ? indicator.getPaddingLeft() : indicator.getPaddingTop();
        return start + indicator.getRadius() + position * (2 * indicator.getRadius() + indicator.getPadding());
    }
}
