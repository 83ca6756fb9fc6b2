package com.brivania.platform.view.widget;

/**
 * Shake detector; the container only declares a field of this type.
 */
public class ShakeListener {
}
