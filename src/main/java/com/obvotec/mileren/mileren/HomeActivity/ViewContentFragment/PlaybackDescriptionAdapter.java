/*
 * Supplies the player notification with a course's name as its title and its description as its
 * text. It gives no large icon, and the content intent it hands out is the field set to null in
 * the constructor.
 */
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.obvotec.mileren.mileren.course.Course;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager.BitmapCallback;
import com.google.android.exoplayer2.ui.PlayerNotificationManager.MediaDescriptionAdapter;

public final class PlaybackDescriptionAdapter implements MediaDescriptionAdapter {
    private final Course item;
    private final PendingIntent contentIntent;

    public PlaybackDescriptionAdapter(Fragment fragment, Course item) {
        this.item = item;
        this.contentIntent = null;
    }

    @Override
    public Bitmap getCurrentLargeIcon(Player player, BitmapCallback callback) {
        // Returning null and never calling the callback means the notification carries no large
        // icon.
        return null;
    }

    @Override
    public PendingIntent createCurrentContentIntent(Player player) {
        return this.contentIntent;
    }

    @Override
    public String getCurrentContentText(Player player) {
        return this.item.getDescription();
    }

    @Override
    public String getCurrentContentTitle(Player player) {
        return this.item.getName();
    }
}
