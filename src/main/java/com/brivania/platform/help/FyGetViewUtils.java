package com.brivania.platform.help;

import android.view.View;

/**
 * Finds a view inside a page's root view.
 */
public class FyGetViewUtils {

    public static View findViewId(View root, int id) {
        return root.findViewById(id);
    }
}
