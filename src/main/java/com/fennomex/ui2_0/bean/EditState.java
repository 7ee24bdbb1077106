/*
 * Static, process-wide edit counters; reset zeroes position and re-enables, leaving total
 * unchanged.
 */
package com.fennomex.ui2_0.bean;

public class EditState {
    public static int total;
    public static int position = 0;
    public static boolean enabled = true;

    public EditState() {
    }

    public static void reset() {
        EditState.position = 0;
        EditState.enabled = true;
    }
}
