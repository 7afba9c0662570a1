/*
 * Gives a view the next counter id not already found beneath it, restarting after 10000.
 */
package com.fenralia.astro.android.util;

import android.view.View;

public class ViewIdGenerator {

    private static int lastId = 0;

    public static void assignId(View view) {
        while (view.findViewById(++lastId) != null);
        view.setId(lastId);
        if (lastId > 10000) {
            lastId = 0;
        }
    }
}
