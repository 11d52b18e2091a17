/*
 * Fragment for the second startup screen, built through newInstance via its Companion. It inflates
 * its layout without attaching it and clears its view cache, if any, when the view is destroyed.
 */
package com.obvotec.mileren.mileren.StartUpActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obvotec.mileren.mileren.LayoutIds;

import java.util.HashMap;

/**
 * Start up screen 2
 */
public final class StartupFragmentTwo extends Fragment {
    public static final Companion Companion = new Companion();
    private HashMap findViewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment manager attaches the view, so attachToRoot stays false.
        return inflater.inflate(LayoutIds.fragmentStartupTwo, container, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public static StartupFragmentTwo newInstance() {
        return Companion.newInstance();
    }

    public static final class Companion {
        private Companion() {
        }

        public final StartupFragmentTwo newInstance() {
            return new StartupFragmentTwo();
        }
    }
    /**
     * Safe to call when the cache is null; nothing is cleared then.
     */
    public void clearViewCache() {
        HashMap findViewCache = this.findViewCache;
        if (findViewCache != null)
            findViewCache.clear();
    }
}
