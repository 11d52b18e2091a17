package com.obvotec.mileren.mileren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.obvotec.mileren.mileren.Data.User.UserProfile;
import com.obvotec.mileren.mileren.Tincan.StateCacheService;
import com.obvotec.mileren.mileren.course.Catalogue;
import com.obvotec.mileren.mileren.course.Course;
import com.obvotec.mileren.mileren.download.DownloadState;
import com.obvotec.mileren.mileren.model.Module;
import com.obvotec.mileren.mileren.tracking.ActivityState;

import io.realm.Case;

import java.io.File;

import org.junit.Test;

import stubs.AppTest;

public class RealmStoreTest extends AppTest {
    /** A GetCatalogue reply with the given items (id, name, description). */
    private static Catalogue catalogue(String... items) {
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
        new File(store.getCatalogueItem("a").getContentDirectory(app)).mkdirs();

        store.saveCatalogue(catalogue("a", "Hand hygiene", "x", "c", "Manual handling", "z"));

        assertNull(store.findCatalogueItemById("b"));
        assertEquals(DownloadState.DOWNLOADED, store.getCatalogueItem("a").getDownloadStateEnum());
        assertEquals(DownloadState.DEFAULT, store.getCatalogueItem("c").getDownloadStateEnum());
        assertEquals(1, store.getVisibleCategories().size());
    }

    @Test
    public void theUnreadCountDropsWhenANotificationIsOpened() {
        RealmStore store = app.getRealmStore();
        for (String key : new String[] {"2024-03-01 10:00:00", "2024-03-01 10:00:05"}) {
            Module note = new Module();
            note.updatePrimaryKey(key);
            note.updateDescription("message " + key);
            store.saveNotification(note);
        }
        assertEquals(2, store.countUnreadNotifications());

        store.openNotification("2024-03-01 10:00:00");

        assertEquals(1, store.countUnreadNotifications());
        assertEquals(2, store.getNotificationResults().size());
    }

    @Test
    public void aSavedStateIsFoundByItsKeyAndReplacedNotDuplicated() {
        app.getUserProfileService().saveUserProfileInfo(new UserProfile());
        StateCacheService states = app.getStateCacheService();

        states.setCachedState("https://mileren.example/activities/item-tincan", "bookmark", "", "application/json", "{\"page\":1}");
        states.setCachedState("https://mileren.example/activities/item-tincan", "bookmark", "", "application/json", "{\"page\":2}");

        assertEquals("{\"page\":2}", states.getCachedState("https://mileren.example/activities/item-tincan", "bookmark", "").getStateBody());
        assertEquals(1, app.getRealmStore().getRealm().where(ActivityState.class).count());
        assertNull(states.getCachedState("https://mileren.example/activities/item-tincan", "suspend_data", ""));
    }

    @Test
    public void theSearchTextQueryIgnoresCase() {
        app.getRealmStore().saveCatalogue(catalogue("a", "Hand hygiene", "Washing before every visit", "b", "Fire safety", "Exits"));

        // the query of the search screen
        java.util.List<Course> hits = app.getRealmStore().getRealm().where(Course.class)
                .contains("extra", "WASHING", Case.INSENSITIVE).limit(40).findAll();

        assertEquals(1, hits.size());
        assertEquals("a", hits.get(0).getId());
    }
}
