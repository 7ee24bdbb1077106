/*
 * Plays a saved Subtitle as an animated HTextView and supplies its frames as bitmaps through
 * RichView.getWidgetBitmap. The Subtitle constructor builds the text view from the subtitle's
 * size, colour, rotations, position, font and effect. The other constructors leave animView null,
 * so frames need the Subtitle constructor. Each frame comes from the drawing cache, and the
 * requested time reaches the text view through the handler.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cyvetec.mediasdk.template.RichView;
import com.fennomex.common.FontCache;
import com.fennomex.tools.htextview.AnimType;
import com.fennomex.tools.htextview.HTextView;
import com.fennomex.ui2_0.bean.Subtitle;

public class SubtitleRichView extends RelativeLayout implements RichView {
    private Bitmap  cachedBitmap;
    /**
     * Time of the last render made during the animation phase; getWidgetBitmap compares it with
     * the animation duration.
     */
    private long    lastRenderTime = 0;
    private Subtitle subtitle;
    private HTextView animView  = null;
    private boolean durationSet = false;
    /**
     * what 1 replays the text, what 2 passes a frame time (a boxed Long) to onDuration, and what 3
     * sets a bitmap as the background.
     */
    private Handler handler     = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (subtitle != null) {
                        animView.animateText(subtitle.subtitle);
                    }
                    break;
                case 2:
                    durationSet = true;
                    long duration = (long) msg.obj;
                    animView.onDuration(duration);
                    break;
                case 3:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    setBackground(new BitmapDrawable(bitmap));
                    break;
            }
        }

    };


    public SubtitleRichView(Context context) {
        super(context);
    }

    public SubtitleRichView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubtitleRichView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SubtitleRichView(Context context, Subtitle subtitle) {
        super(context);
        this.subtitle = subtitle;
        setData(this.subtitle);
    }

    /**
     * The time message is queued, so onDuration runs later on the handler's looper rather than
     * before buildDrawingCache; any exception yields null.
     */
    private Bitmap renderBitmap(long time) {
        Bitmap bitmap = null;
        try {
            setDrawingCacheEnabled(true);
            Message.obtain(handler,2,time).sendToTarget();
            buildDrawingCache();
            bitmap = getDrawingCache();
        } catch (Exception e) {
        }
        return bitmap;
    }

    private void setData(Subtitle subtitle) {
        animView = new HTextView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(subtitle.titleViewWidth,
                subtitle.titleViewHeight);
        params.leftMargin = subtitle.locationX;
        params.topMargin = subtitle.locationY;
        animView.setLayoutParams(params);
        animView.setBackgroundColor(0);
        animView.setTextSize(subtitle.textSize);
        animView.setTextColor(subtitle.color);
        animView.setRotation(subtitle.rotateH);
        animView.setRotationX(subtitle.rotateX);
        animView.setRotationY(subtitle.rotateY);
        if (subtitle.typefaceName != null) {
            Typeface typeface = FontCache.getInstance(getContext().getAssets()).getTypeface(subtitle.typefaceName);
            if (typeface != null) {
                animView.setTypeface(typeface);
            }
        }
        // effectId must be a valid AnimType ordinal, or indexing values() throws.
        animView.setAnimateType(AnimType.values()[subtitle.effectId]);
        addView(animView);
        animView.animateText(subtitle.subtitle);
        invalidate();

    }


    /**
     * Until 200 ms after the animation ends, every call renders a fresh frame. After that the
     * cached frame is reused, re-rendered once if it dates from before the end; with a duration of
     * 1000, a call at 1100 renders and records 1100, and a call at 1300 reuses it.
     */
    @Override
    public Bitmap getWidgetBitmap(long position) {
        Bitmap bitmap;
        if (position > animView.getAnimDuration() + 200.0F) {
            if (cachedBitmap == null || lastRenderTime < animView.getAnimDuration()) {
                cachedBitmap = renderBitmap(position);
            }
            bitmap = cachedBitmap;
        } else {
            bitmap = cachedBitmap = renderBitmap(position);
            lastRenderTime = position;
        }
        return bitmap;

    }

}
