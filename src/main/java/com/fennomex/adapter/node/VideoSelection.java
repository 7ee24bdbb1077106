/*
 * Pairs an optional AppVideo with a selected flag; both are unset by default.
 */
package com.fennomex.adapter.node;

public class VideoSelection {
    public boolean selected;
    public AppVideo video = null;

    public VideoSelection (){
    }

    public VideoSelection(AppVideo video) {
        this.video = video;
    }
}
