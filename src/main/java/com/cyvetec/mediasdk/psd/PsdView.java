package com.cyvetec.mediasdk.psd;

import com.cyvetec.mediasdk.template.RichView;

/**
 * An animated overlay: a view that draws itself for a position, shown from offset for duration ms.
 */
public class PsdView {
    /**
     * The view is asked for its bitmap at ms since offset, and only while offset <= pos < offset +
     * duration.
     */
    public RichView view;
    public long offset = 0;
    public long duration = 0;

    public void setView(RichView view) {
        this.view = view;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
