package com.obvotec.mileren.mileren.download;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvotec.mileren.mileren.MilerenApplication;
import com.obvotec.mileren.mileren.Service.CloudContent.ContentUrlService;
import com.obvotec.mileren.mileren.Service.CloudContent.ContentRequestResponse;
import com.obvotec.mileren.mileren.Service.CloudContent.DownloadCallback;
import com.obvotec.mileren.mileren.course.Course;
import com.obvotec.mileren.mileren.persistence.StoredRecord;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Queues course downloads and runs at most one at a time, broadcasting each state change locally.
 */
public final class DownloadManager {
    private static final String TAG = "DownloadManager";

    public static final String ACTION_ITEM_STATUS_UPDATE = "com.mileren.action.ITEM_STATUS_UPDATE";

    private final MilerenApplication application;
    private final MilerenApplication applicationRef;
    private final Vector<DownloadItemTask> downloadTasks;

    private final ContentUrlService cloudContent;
    private int runningCount;

    public DownloadManager(MilerenApplication application) {
        this.application = application;
        this.applicationRef = application;

        cloudContent = new ContentUrlService(application);

        runningCount = 0;
        downloadTasks = new Vector<>();
    }

    private void startNextTask() {
        // Only one download is allowed, so runningCount goes up per start and down when the
        // running head is removed.
        int maxDownloads = 1;

        if (runningCount < maxDownloads && downloadTasks.size() > 0) {
            // The count goes up before the status check, so returning early for a non-pending head
            // still leaves it raised.
            runningCount++;

            final DownloadItemTask downloadTask = downloadTasks.get(0);

            if (downloadTask.getStatus() != AsyncTask.Status.PENDING) {
                // The download task that the queue has attempted to start is busy (already started)
                // OR completed (finished?)
                return;
            }

            final Course item = downloadTask.getCatalogueItem();
            broadcastProgress(item, DownloadState.PROCESSING, 0);

            // The task only starts after the download URL arrives; the content file path is its
            // second argument.
            cloudContent.requestDownloadUrl(item, new DownloadCallback() {
                @Override
                public void onItemReady(Course item, ContentRequestResponse requestResponse) {
                    // A task cancelled while its URL was requested was already taken off the queue.
                    if (downloadTask.isCancelled()) return;

                    broadcastProgress(item, DownloadState.DOWNLOADING, 0);

                    downloadTask.execute(
                            requestResponse.getPackageUrl(item),
                            item.getContentFilePath(application.getApplicationContext())
                    );

                }

                @Override
                public void onLaunchUrlReady(String name, String url, ContentRequestResponse requestResponse) {
                }

            }, true);
        }
    }

    public void cancelAll() {
        for (DownloadItemTask task : downloadTasks) {
            task.cancel(true);
        }
        // Nothing is left running, so the count starts again from zero.
        downloadTasks.clear();
        runningCount = 0;
    }

    public void addDownloadTask(Course item, boolean addToFront) {
        if (!item.isDownloadable()) {
            // Sanity check that the item should be downloaded
            Log.w(TAG, "addDownloadTask: attempt to download item " + item.getName() + " with ID: " + item.getId() + " of type " + item.getType());
            return;
        }
        synchronized (downloadTasks) {
            for (DownloadItemTask task : downloadTasks) {
                // Checks object identity, not ID, so a different Course instance with the same ID
                // still gets queued.
                if (task.getCatalogueItem() == item) {
                    // Sanity check to prevent double-downloading the same content item.
                    return;
                }
            }

            DownloadItemTask newTask = new DownloadItemTask(application.getApplicationContext(), item, this);

            if (addToFront) {
                // A task put in front goes behind the running head (runningCount is 0 or 1), so
                // it is started next and the running task is not preempted.
                this.downloadTasks.add(runningCount, newTask);
            } else {
                this.downloadTasks.add(newTask);
            }
            broadcastProgress(item, DownloadState.QUEUED, 0);
            Log.i(TAG, "addDownloadTask: queued item " + item.getName() + " with ID: " + item.getId() + " for download");
        }
        // Runs outside the lock and does nothing if a download is already running.
        startNextTask();
    }

    public void cancelTask(DownloadItemTask downloadTask) {
        if (!downloadTasks.contains(downloadTask)) {
            return;
        }

        // Record the cancelled item's ID and content version.
        StoredRecord newRecord = new StoredRecord();
        // The item's ID and content version are stored before cancelling, so the cancellation is
        // on record.
        newRecord.setValueText(downloadTask.getCatalogueItem().getId());
        newRecord.setCountValue(downloadTask.getCatalogueItem().getContentVersion());
        applicationRef.getRealmStore().saveDownload(newRecord);

        downloadTask.cancel(true);
        // Removes the task passed in, and lowers runningCount if it was the running head.
        this.removeFirstTask(downloadTask);

        startNextTask();
    }

    public void removeTask(DownloadItemTask downloadItemTask) {
        downloadItemTask.cancel(true);

        // Only the head is ever started, so the count drops only when the running head goes.
        if (runningCount > 0 && downloadTasks.indexOf(downloadItemTask) == 0) runningCount--;
        this.downloadTasks.remove(downloadItemTask);
    }

    public void removeFirstTask(DownloadItemTask downloadItemTask) {

        removeTask(downloadItemTask);
    }

    public void resetItem(Course item) {
        synchronized (this.downloadTasks) {

            // Iterates over a copy, because removeTask changes the vector during the loop.
            for (DownloadItemTask downloadTask : new ArrayList<>(downloadTasks)) {
                if (downloadTask.getCatalogueItem().getId().equals(item.getId())) {
                    removeTask(downloadTask);
                }
            }
        }
        startNextTask();

        // The state change is wrapped in a Realm transaction, the same as in broadcastProgress.
        item.getRealm().beginTransaction();
        item.setDownloadState(DownloadState.DEFAULT.toString());
        item.getRealm().commitTransaction();
    }

    public void broadcastProgress(final Course item, final DownloadState downloadState, final int progress) {
        Log.i(TAG, "onProgressUpdate: Sending progress update for content " + item.getName() + " ID: " + item.getId() + " progress: " + progress);

        Intent intent = new Intent();
        intent.setAction(ACTION_ITEM_STATUS_UPDATE);
        intent.putExtra("id", item.getId());
        intent.putExtra("progress", progress);

        item.getRealm().beginTransaction();
        item.setDownloadState(downloadState.toString());
        item.getRealm().commitTransaction();

        // Only broadcast at the start or at the end of a job.
        if (progress <= 0 || progress >= 100) {
            LocalBroadcastManager.getInstance(this.application.getApplicationContext()).sendBroadcast(intent);
        }
    }

    public final static class Companion {
        private Companion() {
        }

        /**
         * Gives receivers the action string they need to filter these broadcasts.
         */
        public final String getActionName() {
            return DownloadManager.ACTION_ITEM_STATUS_UPDATE;
        }
    }

    public static final Companion COMPANION = new Companion();
}
