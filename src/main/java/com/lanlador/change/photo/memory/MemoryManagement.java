package com.lanlador.change.photo.memory;

import android.content.Context;

public class MemoryManagement {

    /** Releases what memory it can between large bitmap loads. */
    public static void free(Context context) {
        // Only asks the runtime to collect; it may do nothing.
        System.gc();
    }
}
