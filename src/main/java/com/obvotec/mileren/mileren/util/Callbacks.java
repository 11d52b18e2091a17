/*
 * A Serializable holder of onStart and onStop hooks that each take a callback name and return
 * nothing.
 */
package com.obvotec.mileren.mileren.util;

import java.io.Serializable;

public final class Callbacks implements Serializable {

    public final void onStart(String callbackName) {
    }

    public final void onStop(String callbackName) {
    }

}
