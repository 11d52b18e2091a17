package com.obvotec.mileren.mileren.Service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.obvotec.mileren.mileren.Service.CloudContent.*;
import com.obvotec.mileren.mileren.Service.SSOService.Client;
import com.obvotec.mileren.mileren.Service.SSOService.SSOUser;
import com.obvotec.mileren.mileren.StartUpActivity.StartupActivity;
import com.obvotec.mileren.mileren.course.Course;

import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubs.AppTest;

public class ScratchBTest extends AppTest {
    @Test
    public void scratch() throws Exception {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        waitFor("the next screen", () -> shadowOf(startup).peekNextStartedActivity() != null);
        Course tincan = app.getRealmStore().getRealm().where(Course.class).equalTo("id", "item-tincan").findFirst();
        assertNotNull(tincan);
        AtomicReference<String> pkg = new AtomicReference<>(), launch = new AtomicReference<>();
        DownloadCallback cb = new DownloadCallback() {
            public void onItemReady(Course item, ContentRequestResponse r) { pkg.set(r.getPackageUrl(item)); }
            public void onLaunchUrlReady(String name, String url, ContentRequestResponse r) { launch.set(name + " " + url); }
        };
        new CloudContentService2(app).requestDownloadUrl(tincan, cb, false);
        new CloudContentService2(app).requestLaunchUrl("Agenda", "attachments/agenda.html", "item-event", cb);
        waitFor("urls", () -> pkg.get() != null && launch.get() != null);
        System.out.println("PKG " + pkg.get() + "\nLAUNCH " + launch.get());
        byte[] zip = new URL(pkg.get()).openStream().readAllBytes();
        assertEquals('P', zip[0]);
        String page = new String(new URL(launch.get().substring(7)).openStream().readAllBytes());
        System.out.println("PAGE " + page.substring(0, Math.min(80, page.length())));
        AtomicReference<String> nick = new AtomicReference<>();
        new Client("https://mileren-demo.auth0.com").fetchUser(server.issueSsoToken("ann.learner@example.com"), new Callback<SSOUser>() {
            public void onResponse(Call<SSOUser> c, Response<SSOUser> r) { nick.set(r.code() + " " + (r.body() == null ? null : r.body().getNickname() + " " + r.body().getUpn())); }
            public void onFailure(Call<SSOUser> c, Throwable t) { nick.set(t.toString()); }
        });
        waitFor("sso", () -> nick.get() != null);
        System.out.println("SSO " + nick.get());
        for (String r : server.requests()) System.out.println("REQ " + r);
    }
}
