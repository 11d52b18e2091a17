/*
 * Activity that displays a PDF passed through its launching intent, with an up arrow in the action
 * bar that acts as back. An optional TITLE extra sets the screen title. The document comes from
 * the BYTES extra when it is present, and otherwise from the file path in the FILE extra.
 */
package com.obvotec.mileren.mileren.CustomUi;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.obvotec.mileren.mileren.IdResources;
import com.obvotec.mileren.mileren.LayoutIds;
import com.github.barteksc.pdfviewer.PDFView;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

@Keep
public final class PDFViewer extends AppCompatActivity {
    public final void loadPdf() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The theme must provide an action bar; without one, onCreate throws.
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        supportActionBar2.setDisplayShowHomeEnabled(true);
        setContentView(LayoutIds.activityPdfViewer);
        // Only valid after setContentView, since before that the view is not in the hierarchy.
        PDFView pdfView = findViewById(IdResources.pdfView);
        Intent intent = getIntent();
        String title = intent.getStringExtra("TITLE");
        if (title != null) {
            setTitle(title);
        }
        String filePath = intent.getStringExtra("FILE");
        PDFView.Configurator configurator;
        // In-memory bytes take precedence over a file path
        if (intent.hasExtra("BYTES")) {
            byte[] bytes = intent.getByteArrayExtra("BYTES");
            if (pdfView == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            configurator = pdfView.fromBytes(bytes);
            // Only the bytes path registers a load listener, and that listener does nothing.
            configurator.onLoad(NoOpPageListener.instance);
        } else {
            // FILE must be present when there is no BYTES extra, because new File(null) throws
            // NullPointerException.
            configurator = pdfView.fromFile(new File(filePath));
        }
        configurator.load();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like back, and returning true marks the navigation as
        // handled.
        onBackPressed();
        return true;
    }
}
