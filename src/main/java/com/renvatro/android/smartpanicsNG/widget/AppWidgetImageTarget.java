package com.renvatro.android.smartpanicsNG.widget;

import G1.a_2;

import H1.b_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import q9.k_2;

/**
 * Image target for one widget view. It passes each bitmap on to its base class unchanged.
 */
public final class AppWidgetImageTarget extends a_2 {
    AppWidgetImageTarget(Context context, int viewId, RemoteViews rv, int[] ids) {
        super(context, viewId, rv, ids);
    }

    @Override
    public void b(Bitmap resource, b_2<? super Bitmap> transition) {
        k_2.e(resource, "resource");
        super.b(resource, transition);
    }
}
