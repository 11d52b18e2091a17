package com.obvotec.mileren.mileren.CustomUi;

import android.os.SystemClock;
import android.view.View;

import e.g0.c.l;
import e.g0.d.g_2;
import e.g0.d.j_2;
import e.z;

public final class SafeClickListener implements View.OnClickListener {
    /**
     * Compared against elapsed milliseconds, so 0 or a negative value lets every click through.
     */
    private int minIntervalMillis;
    private long lastClickTime;
    private final l<View, z> onSafeClick;

    public SafeClickListener(int minIntervalMillis, l<? super View, z> onSafeCLick) {
        j_2.c(onSafeCLick, "onSafeCLick");
        this.minIntervalMillis = minIntervalMillis;
        this.onSafeClick = (l<View, z>) onSafeCLick;
    }

    // Falls back to a 1000 ms interval when bit 0 of the mask is set
    public SafeClickListener(int minIntervalMillis, l onSafeClick, int mask, g_2 marker) {
        this((mask & 1) != 0 ? 1000 : minIntervalMillis, onSafeClick);
    }

    @Override
    public void onClick(View v) {
        j_2.c(v, "v");
        // elapsedRealtime is monotonic, so wall-clock changes cannot block or unblock clicks. With
        // a 1000 ms interval, a click at 1500 after one at 1000 is dropped.
        if (SystemClock.elapsedRealtime() - this.lastClickTime < this.minIntervalMillis) {
            return;
        }

        // Only accepted clicks reset the timer, so ignored taps do not extend the wait.
        this.lastClickTime = SystemClock.elapsedRealtime();
        this.onSafeClick.t(v);
    }
}
