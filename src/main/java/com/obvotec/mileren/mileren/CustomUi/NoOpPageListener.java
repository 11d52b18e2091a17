/*
 * Load-complete callback that ignores the page count; its one shared instance is given to the PDF
 * viewer when it loads from bytes.
 */
package com.obvotec.mileren.mileren.CustomUi;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

final class NoOpPageListener implements OnLoadCompleteListener {
    public static final NoOpPageListener instance = new NoOpPageListener();

    @Override
    public final void loadComplete(int nbPages) {
    }
}
