/*
 * Glide target that puts a loaded bitmap into one view of a RemoteViews and pushes it to the given
 * widget ids; onResourceReady adds nothing to the base class.
 */
package com.renvatro.android.smartpanicsNG.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.AppWidgetTarget;
import com.bumptech.glide.request.transition.Transition;

public final class AppWidgetImageTarget extends AppWidgetTarget {
    AppWidgetImageTarget(Context context, int viewId, RemoteViews rv, int[] ids) {
        super(context, viewId, rv, ids);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        super.onResourceReady(resource, transition);
    }
}
