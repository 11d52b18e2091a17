/*
 * Tests the push-message service and what the app does with a message. receive builds a
 * RemoteMessage from key and value pairs and hands it to a newly created service's
 * onMessageReceived, as Firebase would. The tests check the badge on the notifications tab and the
 * list row, that a notification's tap intent opens its content, that two notifications keep
 * separate tap intents and stored rows, and that the device token is registered after sign-in.
 */
package com.obvotec.mileren.mileren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity;
import com.obvotec.mileren.mileren.HomeActivity.HomeTest;
import com.obvotec.mileren.mileren.HomeActivity.NotificationFragment.NotificationFragment;
import com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment.EventItemFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.AppTest;
import stubs.device.PlayServicesStandIn;

public class MyFirebaseMessagingServiceTest extends AppTest {
    /** A push message with the given data (key, value, key, value ...), as Firebase delivers it. */
    private static void receive(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("100000000001@gcm.googleapis.com");
        // Arguments are read in pairs. An odd count reads past the end of the array, so three
        // arguments throw on the third.
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        // A new service instance is created for each message, so that object carries nothing from
        // one receive to the next.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
    }

    @Test
    public void aReceivedMessageAddsARowAndRaisesTheBadgeAndOpeningItLowersIt() {
        HomeActivity home = HomeTest.start();
        BottomNavigationView tabs = home.findViewById(R.id.bottom_navigation);
        receive("title", "News", "message", "The handbook was updated");
        waitFor("the badge", () -> tabs.getBadge(R.id.notifications) != null);
        // One message raises the badge to 1; the badge appears later, hence the wait.
        assertEquals(1, tabs.getBadge(R.id.notifications).getNumber());

        tabs.setSelectedItemId(R.id.notifications);
        waitFor("the list", () -> HomeTest.screen(home) instanceof NotificationFragment);
        RecyclerView list = HomeTest.screen(home).requireView().findViewById(R.id.notification_list);
        waitFor("the row", () -> list.findViewHolderForAdapterPosition(0) != null);
        // The row shows the message body, not its title.
        assertEquals(List.of("The handbook was updated"), HomeTest.titles(list, android.R.id.text1));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Opening the row removes the badge, so getBadge returns null.
        waitFor("the badge to go", () -> tabs.getBadge(R.id.notifications) == null);
    }

    @Test
    public void aTappedMessageWithAContentRefOpensThatItem() {
        HomeTest.start();
        receive("title", "Workshop", "message", "Seats are left", "content_ref", "item-event");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The saved intent inside the notification's PendingIntent is what a tap would deliver.
        // Starting the app with it should land on the referenced event.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        HomeActivity home = HomeTest.start(tap);
        waitFor("the event", () -> HomeTest.screen(home) instanceof EventItemFragment);
    }

    @Test
    public void twoMessagesKeepTheirOwnRowsAndTapsAndOneWithoutAMessageIsShownToo() {
        HomeTest.start();
        receive("title", "Workshop", "message", "Seats are left", "content_ref", "item-event");
        // Moves the clock one second, so the two messages are received at different times.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // This message has only a title, and it must still be shown and stored.
        receive("title", "Reminder");

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, shown.size());
        assertEquals(2, app.getRealmStore().getNotifications().size());
        List<String> refs = new ArrayList<>();
        for (Notification notification : shown) {
            // Neither tap intent may be cancelled by the later notification.
            assertFalse(shadowOf(notification.contentIntent).isCanceled());
            refs.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("CONTENT_REF"));
        }
        // each tap carries its own message's content, as a device sends it
        assertEquals(1, Collections.frequency(refs, "item-event"));
    }

    @Test
    public void theTokenReachesRegisterDevice() throws Exception {
        HomeTest.signIn(HomeTest.start());
        // Registration happens after sign-in, so the test waits until the server has recorded a
        // device. The token must equal the TOKEN constant the test harness gives the app.
        waitFor("RegisterDevice", () -> !server.devices().isEmpty());
        assertEquals(PlayServicesStandIn.TOKEN, server.devices().get(0).get("token").getAsString());
    }
}
