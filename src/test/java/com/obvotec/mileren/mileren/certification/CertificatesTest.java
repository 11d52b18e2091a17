/*
 * Checks the certificates list reached from the account screen, and the PDF download started by
 * tapping a row. certificates signs in, opens the account screen, taps its certificates row and
 * returns the RecyclerView of the child fragment tagged certificates once it has a row. Each test
 * must call it first, because it is also what sets home. frame advances the main looper by 20 ms
 * so the list can lay out and rebind. It always returns true so it can be chained inside waitFor
 * conditions.
 */
package com.obvotec.mileren.mileren.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity;
import com.obvotec.mileren.mileren.HomeActivity.HomeTest;
import com.obvotec.mileren.mileren.PDFRenderActivity;
import com.obvotec.mileren.mileren.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import stubs.AppTest;

/** The account screen's certificates row lists the certificates; a tap fetches its PDF. */
public class CertificatesTest extends AppTest {
    private HomeActivity home;

    /** Taps the account screen's certificates row; the list once its first row is bound. */
    private RecyclerView certificates() {
        // A fresh sign-in per call, then straight to the landing screen, which holds the
        // certificates row.
        home = HomeTest.signIn(HomeTest.start());
        home.getLoginController().navigateToLanding();
        waitFor("the account screen", () -> home.findViewById(R.id.certs_layout) != null);
        home.findViewById(R.id.certs_layout).performClick();
        // The list fragment lives in the child manager of the first top-level fragment and is
        // found by its tag.
        waitFor("the list", () -> home.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentByTag("certificates") != null);
        // The fragment's root view is itself the RecyclerView, hence the cast of requireView.
        RecyclerView list = (RecyclerView) home.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentByTag("certificates").requireView();
        waitFor("a row", () -> list.getChildCount() > 0);
        return list;
    }

    /** Lets a frame pass, so the list lays out its rows again. */
    private static boolean frame() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return true;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsNameAndDateAndATapFetchesThatCertificatesPdf() throws Exception {
        RecyclerView list = certificates();
        // One hundred frames give 2 seconds of looper time, so the reply can arrive and the rows
        // rebind.
        for (int i = 0; i < 100; i++) frame();
        // frame() runs on every poll and always returns true, so the text check is never skipped
        // and time keeps moving while waiting.
        waitFor("the certificate", () -> frame() && text(list.getChildAt(0), R.id.certificateTitle).equals("Infection control handbook"));
        // The expected text uses the device's medium date format for the same instant, so the
        // check holds in any locale.
        assertEquals(DateFormat.getMediumDateFormat(app).format(Date.from(Instant.parse("2024-02-01T10:00:00.000Z"))),
                text(list.getChildAt(0), R.id.certificate_date));

        list.getChildAt(0).performClick();
        PDFRenderActivity pdf = launchNext(home);
        // The tap writes the fetched PDF to test.pdf in the app's files directory. The test waits
        // until the file is non-empty.
        File file = new File(app.getFilesDir(), "test.pdf");
        waitFor("the PDF", () -> file.exists() && file.length() > 0);
        // ISO-8859-1 maps each byte to exactly one char, so the file's first bytes compare
        // directly with the %PDF magic.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST papi.example/LearnerCertificate ")));
        assertEquals("u-1001", pdf.getIntent().getStringExtra("UID"));
        assertEquals(501, pdf.getIntent().getIntExtra("CERTID", 0));
    }

    @Test
    public void withoutCertificatesTheListShowsThePlaceholderRow() {
        // Both lists are emptied before sign-in, so the server's certificates reply has nothing to
        // list.
        JsonObject ann = server.users().get("ann.learner@example.com");
        ann.add("certificates", new JsonArray());
        ann.add("completions", new JsonObject());

        RecyclerView list = certificates();
        waitFor("the reply", () -> server.requests().stream().anyMatch(r -> r.contains("LearnerCertificates")));
        // Twenty-five frames give 500 ms of looper time for the empty reply to be laid out.
        for (int i = 0; i < 25; i++) frame();
        // The placeholder counts as one item, so an empty reply gives a count of 1, not 0.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.noCertificates), text(list.getChildAt(0), R.id.certificateTitle));
    }
}
