package com.brivania.platform.page;

/**
 * Register-code countdown timer; the register pages only declare a field of this type and never
 * construct it.
 */
public class RegisterCountTimer {
}
