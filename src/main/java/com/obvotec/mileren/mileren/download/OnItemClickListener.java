/*
 * Callback for a click on a view at a list position.
 */
package com.obvotec.mileren.mileren.download;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
