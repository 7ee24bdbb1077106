/*
 * Subtitle subtype with no fields or behavior beyond a no-argument constructor.
 */
package com.fennomex.ui2_0.bean;

public class ClipTitle extends Subtitle {
    public ClipTitle() {
    }
}
