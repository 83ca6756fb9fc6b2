/*
 * Every getter forwards to getIdentifier with the matching resource type, so a resource is found
 * by its name string rather than by a compiled R field.
 */
package com.brivania.platform.help;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package.
 */
public class FYReSourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    /**
     * Resources.getIdentifier returns 0 when nothing matches, so a misspelled name gives 0 rather
     * than an exception; using 0 as a layout or view id then fails later, at the caller.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
