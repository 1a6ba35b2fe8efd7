/*
 * Supplies the creation extras for a lazily built view model. It asks the optional initializer
 * first. It falls back to the activity's default extras when there is no initializer or the
 * initializer returns null.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CreationExtrasProducer extends Lambda<CreationExtras> implements Function0<CreationExtras> {
    final Function0 initializer;
    final ComponentActivity activity;

    @Override
    public final CreationExtras invoke() {
        // When the initializer is null, as VideoGroupManagerActivity passes it, the result is
        // always the activity's defaults.
        CreationExtras extras = this.initializer != null ? (CreationExtras) this.initializer.invoke() : null;
        if (extras == null) {
            extras = this.activity.getDefaultViewModelCreationExtras();
            Intrinsics.checkNotNullExpressionValue(extras, "this.defaultViewModelCreationExtras");
        }

        return extras;
    }

    public CreationExtrasProducer(Function0 initializer, ComponentActivity activity) {
        super(0);
        this.initializer = initializer;
        this.activity = activity;
    }
}
