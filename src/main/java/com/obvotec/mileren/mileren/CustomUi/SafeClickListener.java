/*
 * Click listener that drops any click arriving less than minIntervalMillis after the last accepted
 * one, so a burst of taps runs the callback once. Time comes from SystemClock.elapsedRealtime,
 * which is not affected by wall-clock changes.
 */
package com.obvotec.mileren.mileren.CustomUi;

import android.os.SystemClock;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SafeClickListener implements View.OnClickListener {
    private int minIntervalMillis;
    private long lastClickTime;
    private final Function1<View, Unit> onSafeClick;

    public SafeClickListener(int minIntervalMillis, Function1<? super View, Unit> onSafeCLick) {
        Intrinsics.checkParameterIsNotNull(onSafeCLick, "onSafeCLick");
        this.minIntervalMillis = minIntervalMillis;
        this.onSafeClick = (Function1<View, Unit>) onSafeCLick;
    }

    // Falls back to a 1000 ms interval when bit 0 of the mask is set
    public SafeClickListener(int minIntervalMillis, Function1 onSafeClick, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 1000 : minIntervalMillis, onSafeClick);
    }

    public SafeClickListener(Function1<? super View, Unit> onSafeClick) {
        this(1000, onSafeClick);
    }

    @Override
    public void onClick(View v) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        // With the default of 1000 ms and a click accepted at 5000: a click at 5600 gives 600 <
        // 1000 and is dropped, while one at 6000 gives 1000, which is not < 1000, and runs.
        if (SystemClock.elapsedRealtime() - this.lastClickTime < this.minIntervalMillis) {
            return;
        }

        // Only accepted clicks reset the timer, so dropped clicks do not extend the wait.
        this.lastClickTime = SystemClock.elapsedRealtime();
        this.onSafeClick.invoke(v);
    }
}
