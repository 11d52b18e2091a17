package com.obvotec.mileren.mileren;

import android.os.Bundle;

/**
 * Opened by start-up when there is no network and nothing stored to continue offline with.
 */
public class OfflineActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout; this activity starts no network check of its own.
        setContentView(R.layout.activity_offline);
    }
}
