/*
 * Exercises the app's download manager with a signed-in user. Queued tasks run one at a time, and
 * a task added with the front flag runs before earlier queued ones. Reset and cancel let the next
 * task start, a truncated archive is not marked downloaded, and an outdated stored record causes
 * the files to be deleted and fetched again. home() registers a local broadcast receiver that
 * records each status update as the id followed by the progress. requestIndex finds requests in
 * the fake server's log so the tests can compare their order.
 */
package com.obvotec.mileren.mileren.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvotec.mileren.mileren.HomeActivity.HomeActivity;
import com.obvotec.mileren.mileren.HomeActivity.HomeTest;
import com.obvotec.mileren.mileren.Tincan.TincanTest;
import com.obvotec.mileren.mileren.course.Course;
import com.obvotec.mileren.mileren.persistence.StoredRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import stubs.AppTest;

/** Downloads, signed in, through the app's download manager. */
public class DownloadTest extends AppTest {
    /**
     * Each entry is "id progress". Progress is 0 when the extra is missing, and -1 marks deleted
     * files.
     */
    private final List<String> broadcasts = new ArrayList<>();

    /**
     * Every call registers another receiver, so calling it twice in a test would record each
     * broadcast twice.
     */
    private HomeActivity home() {
        HomeActivity home = HomeTest.signIn(HomeTest.start());
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("id") + " " + intent.getIntExtra("progress", 0));
            }
        }, new IntentFilter(DownloadManager.ACTION_ITEM_STATUS_UPDATE));
        return home;
    }

    private Course item(String id) {
        return app.getRealmStore().getCatalogueItem(id);
    }

    /**
     * With first true it returns the lowest matching index, otherwise the highest, and -1 when
     * nothing matches. For example, with the log [x-tincan, y-checklist, z-tincan] and the text
     * tincan, first gives 0 and last gives 2.
     */
    private int requestIndex(String text, boolean first) {
        List<String> requests = server.requests();
        for (int i = 0; i < requests.size(); i++) {
            int at = first ? i : requests.size() - 1 - i;
            if (requests.get(at).contains(text)) return at;
        }
        return -1;
    }

    @Test
    public void aDownloadUnzipsIntoTheItemsFolderAndBroadcastsAndTheOthersWaitUntilItEndsOnePutInFrontFirst() {
        home();
        app.getDownloadManager().addDownloadTask(item("item-tincan"), false);
        app.getDownloadManager().addDownloadTask(item("item-pdf"), false);
        // Added with the front flag, so it goes ahead of the earlier queued item-pdf.
        app.getDownloadManager().addDownloadTask(item("item-file"), true);
        // Still QUEUED right after adding, because item-tincan holds the single running slot.
        assertEquals("QUEUED", item("item-pdf").getDownloadState());
        waitFor("the downloads", () -> "DOWNLOADED".equals(item("item-tincan").getDownloadState())
                && "DOWNLOADED".equals(item("item-pdf").getDownloadState())
                && "DOWNLOADED".equals(item("item-file").getDownloadState()));

        assertTrue(new File(app.getFilesDir(), "content/item-tincan/index.html").isFile());
        assertTrue(new File(app.getFilesDir(), "content/item-tincan/tincan.xml").isFile());
        assertTrue(broadcasts.contains("item-tincan 100"));
        // The last tincan request comes before the first checklist.txt request, so each download
        // finished before the next began. checklist.txt also ends before handbook.pdf starts,
        // which shows the front-placed item ran first.
        assertTrue(requestIndex("item-tincan", false) < requestIndex("checklist.txt", true));
        assertTrue(requestIndex("checklist.txt", false) < requestIndex("handbook.pdf", true));
    }

    @Test
    public void aResetOrCancelledDownloadLetsTheNextOneStart() {
        home();
        DownloadManager downloads = app.getDownloadManager();
        downloads.addDownloadTask(item("item-tincan"), false);
        downloads.addDownloadTask(item("item-pdf"), false);
        // Resetting the running item returns it to DEFAULT and frees the slot for the queued
        // item-pdf.
        downloads.resetItem(item("item-tincan"));
        waitFor("the queued download", () -> "DOWNLOADED".equals(item("item-pdf").getDownloadState()));
        assertEquals("DEFAULT", item("item-tincan").getDownloadState());

        downloads.addDownloadTask(item("item-tincan"), false);
        downloads.cancelAll();
        // Only completes if cancelAll left the manager able to run a new task.
        TincanTest.download(app, "item-file");
    }

    @Test
    public void anArchiveCutShortIsNotMarkedDownloaded() throws Exception {
        Path data = copyOfSampleData();
        File zip = data.resolve("content/item-tincan/package.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<p>An interactive module.</p>".repeat(100).getBytes());
        }
        // A zip local header is 30 bytes plus the 10-byte name index.html, which is 40. Keeping 45
        // bytes leaves 5 bytes of entry data and no central directory.
        try (RandomAccessFile cut = new RandomAccessFile(zip, "rw")) {
            cut.setLength(45); // the entry's header and the first bytes of its data
        }
        serve(data);
        home();
        app.getDownloadManager().addDownloadTask(item("item-tincan"), false);
        // Waits for either end state so a wrong outcome ends the wait instead of hanging, then
        // asserts which one was reached.
        waitFor("the download to end", () -> item("item-tincan").getDownloadState().matches("DOWNLOADED|DEFAULT"));
        assertEquals("DEFAULT", item("item-tincan").getDownloadState());
    }

    @Test
    public void aStoredRecordOlderThanTheContentVersionDeletesTheFilesAndFetchesTheItemAgain() {
        HomeActivity home = home();
        TincanTest.download(app, "item-pdf");
        // Counted before the reopen, so the later wait can require exactly one more fetch of
        // handbook.pdf.
        long fetches = server.requests().stream().filter(r -> r.contains("handbook.pdf")).count();
        StoredRecord record = new StoredRecord();
        record.setValueText("item-pdf");
        // One below the item's content version marks the stored download as older than the
        // content.
        record.setCountValue(item("item-pdf").getContentVersion() - 1);
        app.getRealmStore().saveDownload(record);

        home.getHomeController().openItem(item("item-pdf"), true);
        // Progress -1 in the broadcast signals the deletion of the old files.
        waitFor("the files deleted", () -> broadcasts.contains("item-pdf -1"));
        waitFor("the item fetched again", () -> "DOWNLOADED".equals(item("item-pdf").getDownloadState())
                && server.requests().stream().filter(r -> r.contains("handbook.pdf")).count() == fetches + 1);
        assertTrue(new File(item("item-pdf").getContentFilePath(app)).isFile());
    }
}
