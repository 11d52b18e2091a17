/*
 * Names the icons for the four download states and a few shared drawables, with several aliases
 * per icon so that each naming style resolves to the same resource.
 */
package com.obvotec.mileren.mileren;

/**
 * Drawable resource ids. Each download state has one icon, reached under several names.
 */
public final class DrawableResources
{
    // Not downloaded
    public static final int ICON_DOWNLOAD = R.drawable.ic_download;
    /**
     * These are aliases, so pointing one of these lines elsewhere would give a different
     * not-downloaded icon depending on which name a caller uses.
     */
    public static final int ic_download = R.drawable.ic_download;
    public static final int not_downloaded_icon = R.drawable.ic_download;
    public static final int defaultIcon = R.drawable.ic_download;
    // Queued
    public static final int ICON_QUEUED = R.drawable.ic_queued;
    public static final int ic_queued = R.drawable.ic_queued;
    public static final int queuedIcon = R.drawable.ic_queued;
    public static final int queued_icon = R.drawable.ic_queued;
    // Downloading
    public static final int ICON_DOWNLOADING = R.drawable.ic_downloading;
    public static final int ic_downloading = R.drawable.ic_downloading;
    public static final int downloadingIcon = R.drawable.ic_downloading;
    public static final int downloading_icon = R.drawable.ic_downloading;
    // Downloaded
    public static final int ICON_DOWNLOADED = R.drawable.ic_downloaded;
    public static final int downloadedIcon = R.drawable.ic_downloaded;
    public static final int downloaded_icon = R.drawable.ic_downloaded;
    /**
     * ic_delete sits in the downloaded group but is a separate drawable, not another name for
     * ic_downloaded.
     */
    public static final int ic_delete = R.drawable.ic_delete;

    public static final int ROUNDED_BUTTON = R.drawable.rounded_button;
    public static final int rounded_button = R.drawable.rounded_button;
    /**
     * backIcon and navigationIcon both name the same back arrow.
     */
    public static final int backIcon = R.drawable.ic_back;
    public static final int navigationIcon = R.drawable.ic_back;
    public static final int defaultAvatar = R.drawable.default_avatar;
    public static final int tilePlaceholder = R.drawable.tile_placeholder;
}
