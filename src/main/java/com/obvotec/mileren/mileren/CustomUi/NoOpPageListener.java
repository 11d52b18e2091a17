package com.obvotec.mileren.mileren.CustomUi;

import com.github.barteksc.pdfviewer.j.d_2;

/**
 * Stateless, so the single shared instance serves every document.
 */
final class NoOpPageListener implements d_2 {
    public static final NoOpPageListener instance = new NoOpPageListener();

    /**
     * Page events are received and ignored.
     */
    @Override
    public final void a(int i) {
    }
}
