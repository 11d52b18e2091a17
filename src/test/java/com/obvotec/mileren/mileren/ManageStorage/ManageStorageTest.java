/*
 * Signs in, downloads two items, pads one item's folder with an extra file, and opens
 * ManageStorageActivity from the account screen. It then checks the row titles, that the ring
 * progress bar sits above the list, and the storage-used label. The fixed 360x640dp screen makes
 * the window positions compared below the same on every run.
 */
package com.obvotec.mileren.mileren.ManageStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.obvotec.mileren.mileren.HomeActivity.HomeActivity;
import com.obvotec.mileren.mileren.HomeActivity.HomeTest;
import com.obvotec.mileren.mileren.R;
import com.obvotec.mileren.mileren.Tincan.TincanTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.Config;

import stubs.AppTest;

/** Account, manage storage lists the downloaded items and the space they use. */
@Config(qualifiers = "w360dp-h640dp")
public class ManageStorageTest extends AppTest {
    @Test
    public void manageStorageListsTheDownloadedItemsAndTheirSize() throws Exception {
        HomeActivity home = HomeTest.signIn(HomeTest.start());
        TincanTest.download(app, "item-tincan");
        TincanTest.download(app, "item-pdf");
        // 3 << 20 is 3,145,728 zero bytes, so the folder size is more than the downloaded files
        // alone.
        Files.write(new File(app.getFilesDir(), "content/item-pdf/notes.txt").toPath(), new byte[3 << 20]);
        home.getLoginController().navigateToLanding();
        waitFor("the account screen", () -> home.findViewById(R.id.manage_storate_btn) != null);
        home.findViewById(R.id.manage_storate_btn).performClick();
        ManageStorageActivity storage = launchNext(home);

        RecyclerView list = storage.findViewById(R.id.storage_items_list);
        waitFor("the rows", () -> list.getChildCount() == 2);
        assertEquals("Hand hygiene e-learning", ((TextView) list.getChildAt(0).findViewById(R.id.content_title)).getText().toString());
        assertEquals("Infection control handbook", ((TextView) list.getChildAt(1).findViewById(R.id.content_title)).getText().toString());
        assertTrue(list.getChildAt(1).findViewById(R.id.content_title).isShown());
        ViewGroup layout = storage.findViewById(R.id.manage_storage_layout);
        // The ring is taken as the layout's last child and recognised by its RING-shaped progress
        // drawable.
        ProgressBar ring = (ProgressBar) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(GradientDrawable.RING, ((GradientDrawable) ring.getProgressDrawable()).getShape());
        int[] ringAt = new int[2], listAt = new int[2];
        ring.getLocationInWindow(ringAt);
        list.getLocationInWindow(listAt);
        // The ring's bottom edge must be at or above the list's top edge; the string is the
        // failure message.
        assertTrue("a ring covers the rows", ringAt[1] + ring.getHeight() <= listAt[1]);
        // Sums the lengths of the files directly in each item folder. Formatting with the
        // activity's own formatter means only the byte total is tested, not the format.
        long bytes = 0;
        for (String id : new String[] {"item-tincan", "item-pdf"})
            for (File f : new File(app.getFilesDir(), "content/" + id).listFiles()) bytes += f.length();
        assertEquals("Storage used: " + ManageStorageActivity.Companion.getSizeFormatter().format(bytes, false),
                storage.getStorageUsed().getText().toString());
    }
}
