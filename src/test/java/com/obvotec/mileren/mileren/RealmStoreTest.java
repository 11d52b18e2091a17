/*
 * Checks two realm store behaviours. Saving a catalogue again reconciles the stored items with the
 * new feed, keeping download state only for items still present. Announcement dates ending in Z
 * are read as UTC whatever the device zone. The catalogue helper builds a minimal catalogue reply
 * as JSON text, with one category and one file item per id, name and description triple, and
 * parses it with Gson.
 */
package com.obvotec.mileren.mileren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.obvotec.mileren.mileren.course.Announcement;
import com.obvotec.mileren.mileren.course.Catalogue;
import com.obvotec.mileren.mileren.download.DownloadState;

import java.io.File;
import java.time.Instant;
import java.util.TimeZone;

import org.junit.Test;

import stubs.AppTest;

public class RealmStoreTest extends AppTest {
    /** A GetCatalogue reply with the given items (id, name, description). */
    private static Catalogue catalogue(String... items) {
        // Arguments are read in triples, so their count must be a multiple of three. For example,
        // ("a","A","x","b") fails with ArrayIndexOutOfBoundsException at i = 3. Values are pasted
        // in unescaped and must not contain quotes or backslashes.
        StringBuilder json = new StringBuilder("{\"Categories\":[{\"Id\":\"cat-1\",\"Name\":\"Essentials\",\"Index\":\"1\",\"ShowContentInCatalogue\":true}],\"Items\":[");
        for (int i = 0; i < items.length; i += 3) {
            json.append(i == 0 ? "" : ",").append("{\"Id\":\"").append(items[i]).append("\",\"Name\":\"").append(items[i + 1])
                    .append("\",\"Description\":\"").append(items[i + 2]).append("\",\"Type\":\"file\",\"FriendlyType\":\"PDF\",")
                    .append("\"TargetingMode\":\"IsMandatory\",\"Categories\":[\"cat-1\"],\"CreatedOn\":\"\"}");
        }
        return new Gson().fromJson(json.append("]}").toString(), Catalogue.class);
    }

    @Test
    public void aCatalogueSaveDropsItemsGoneFromTheFeedAndKeepsTheDownloadStateOfTheOthers() {
        RealmStore store = app.getRealmStore();
        store.saveCatalogue(catalogue("a", "Hand hygiene", "x", "b", "Fire safety", "y"));
        // Creating item a's content directory is what makes it count as downloaded after the
        // second save. Item c never gets a directory and stays DEFAULT.
        new File(store.getCatalogueItem("a").getContentDirectory(app)).mkdirs();

        // The second feed drops b and adds c. This checks that b is gone from every lookup while a
        // keeps its state.
        store.saveCatalogue(catalogue("a", "Hand hygiene", "x", "c", "Manual handling", "z"));

        assertNull(store.findCatalogueItemById("b"));
        assertNull(store.getCatalogueItem("b"));
        assertNull(store.getNotification("b"));
        assertEquals(DownloadState.DOWNLOADED, store.getCatalogueItem("a").getDownloadStateEnum());
        assertEquals(DownloadState.DEFAULT, store.getCatalogueItem("c").getDownloadStateEnum());
        assertEquals(1, store.getVisibleCategories().size());
    }

    @Test
    public void announcementDatesEndingInZAreReadAsUtcOnADeviceInLondon() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is swapped and then restored in finally, so later tests keep the
        // original zone even if an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        try {
            Announcement announcement = new Announcement();
            // One value has milliseconds and one has none, and both must parse. In summer London
            // runs one hour ahead, so reading Z as local time would be off by 3,600,000 ms.
            announcement.setCreatedOn("2024-07-01T10:00:00.000Z");
            announcement.setModifiedOn("2024-07-01T10:00:00Z");
            long utc = Instant.parse("2024-07-01T10:00:00Z").toEpochMilli();
            assertEquals(utc, announcement.parseCreatedDate().getTime());
            assertEquals(utc, announcement.parseModifiedDate().getTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
