package com.obvotec.mileren.mileren.download;

/**
 * Download status values of a content item.
 */
public enum DownloadState {
    /**
     * DEFAULT is the state resetItem restores an item to.
     */
    DEFAULT,
    DOWNLOADED,
    DOWNLOADING,
    QUEUED,
    PROCESSING
}
