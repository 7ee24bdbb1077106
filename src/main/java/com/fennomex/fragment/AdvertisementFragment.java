/*
 * Shows a carousel of advertisement pages built from drawable ids and turns the pages on its own.
 * initViews builds one page per id in the stored mode and gives the pages to the inherited pager
 * and adapter. It also swaps in a scroller whose slide duration can be set. handleMessage counts
 * ticks and advances the pager on every tenth one. initListeners makes any touch pause the
 * auto-scroll and makes a swipe past either end wrap around, while page changes update the
 * inherited point indicator.
 */
package com.fennomex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.View.DurationScroller;
import com.fennomex.tools.tools.ImageUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class AdvertisementFragment extends WelcomeFragment {
    private TimeListener timeListener;
    /**
     * Installed in place of the pager's own scroller so each slide can be given its own duration.
     */
    private DurationScroller scroller = null;

    /**
     * Cleared by any touch on the pager. handleMessage only turns pages while it is true, and sets
     * it again after enough idle checks.
     */
    private boolean autoScroll = true;
    private int idleCount = 0;
    private boolean autoPlay = true;
    private List<View> pageViews = null;
    private int[] imageIds = null;
    /**
     * 0 builds drawable pages, 1 builds card pages captioned click_to_buy, and any other value
     * builds full-screen pages.
     */
    private int pageMode;
    private Thread animationThread = null;
    private boolean pauseRequested;
    /**
     * Running tick total in milliseconds. It starts at 2000 and grows by 1000 per visible message
     * 1, so the first page turn comes at 10000, after eight ticks, and later turns come every ten
     * ticks.
     */
    private int intervalMillis = 2000;

    public AdvertisementFragment() {
        timeListener = null;
        pageViews = null;
        imageIds = null;
        pageMode = 0;
        animationThread = null;
        pauseRequested = false;
    }

    public AdvertisementFragment(int[] imageIds, int pageMode) {
        this();
        this.imageIds = imageIds;
        this.pageMode = pageMode;
    }

    /**
     * Fades from 20% to full opacity over 2000 ms. initViews applies it to the pager once the
     * pages are set.
     */
    private AnimationSet createFadeInAnimation() {
        AnimationSet as = new AnimationSet(false);
        Animation a1 = new AlphaAnimation(0.2f, 1.0f);//渐显动画
        a1.setDuration(2000);
        as.addAnimation(a1);
        return as;
    }


    /**
     * The page fills the display with the image as background, and only a centred child covering
     * 80% of each side takes clicks. Division comes before multiplication, so a 1080x1920 display
     * gives 1080/10*8 = 864 by 1920/10*8 = 1536 pixels, and a 1085-pixel width still gives 864.
     */
    public View createFullScreenPage(int imageResource, android.view.View.OnClickListener listener) {
        RelativeLayout rl = new RelativeLayout(this.getContext());
        DisplayMetrics d = getResources().getDisplayMetrics();
        //宽高
        rl.setLayoutParams(new ViewGroup.LayoutParams(d.widthPixels, d.heightPixels));
        rl.setBackgroundDrawable(getResources().getDrawable(imageResource));
        RelativeLayout clickLayout = new RelativeLayout(this.getContext());
        RelativeLayout.LayoutParams clickServerLayoutParams = new RelativeLayout.LayoutParams(d.widthPixels / 10 * 8, d.heightPixels / 10 * 8);
        clickServerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        clickLayout.setOnClickListener(listener);
        clickLayout.setLayoutParams(clickServerLayoutParams);
        rl.addView(clickLayout);
        return rl;
    }

    /**
     * The decoded bitmap is center-cropped to the width and height set on the inflated ImageView's
     * layout params, and the caption rather than the image takes clicks. With needPointButton a
     * dot is also added to the inherited point list and container, and the container is looked up
     * on first use.
     */
    public View createCardPage(int bitmapId, String description,
                               android.view.View.OnClickListener listener, boolean needPointButton) {
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), bitmapId);
        View cardView = LayoutInflater.from(this.getContext()).inflate(R.layout.fragment_advertisement_content_item_layout, null, false);
        ImageView imageView = (ImageView) cardView.findViewById(R.id.fragment_advertisement_content_imageview);
        TextView textView = (TextView) cardView.findViewById(R.id.fragment_advertisement_content_textview);
        android.view.ViewGroup.LayoutParams params = imageView.getLayoutParams();
        bitmap = ImageUtils.centerCrop(bitmap, params.width, params.height);
        imageView.setImageBitmap(bitmap);
        textView.setText(description);
        textView.setOnClickListener(listener);
        if (needPointButton) {
            if (pointContainer == null) {
                pointContainer = (LinearLayout) findView(R.id.fragment_guide_point_layout);
            }
            if (pointContainer != null) {
                Button pointButton = new Button(getContext());
                int dp8 = (int) getContext().getResources().getDimension(R.dimen.dp_8);
                pointButton.setLayoutParams(new RelativeLayout.LayoutParams(dp8, dp8));
                pointButton.setBackground(getResources().getDrawable(R.drawable.point_selector));
                pointButtons.add(pointButton);
                // A spacer twice the dot width goes before every dot but the first, so n dots get
                // n - 1 gaps.
                if (pointContainer.getChildCount() > 0) {
                    View viewEmpty = new View(getContext());
                    viewEmpty.setLayoutParams(new RelativeLayout.LayoutParams(dp8 * 2, dp8));
                    pointContainer.addView(viewEmpty);
                }
                pointContainer.addView(pointButton);
            }
        }
        return cardView;
    }

    @Override
    protected void initListeners() {
        // ViewPager scroll states are 1 dragging, 2 settling and 0 idle. dragging becomes true
        // only when a scroll settles, so reaching idle with it false means the finger moved
        // without changing page. At either end, that is an overscroll.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean dragging = false;

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case 1:// 手势滑动开始
                        dragging = false;
                        break;
                    case 2:
                        dragging = true;
                        break;
                    // Example with 4 pages: a swipe from page 2 to page 3 passes through settling
                    // and stays on 3. A further swipe on page 3 goes from state 1 straight to 0
                    // and jumps to page 0.
                    case 0:// 界面切换结束
                        // 当界面已经滑到最后一页，并且没有往右滑动的时候，跳回第一页
                        if (viewPager.getCurrentItem() == viewPager
                                .getAdapter().getCount() - 1 && !dragging) {
                            viewPager.setCurrentItem(0);
                            break;
                        }
                        // 当界面已经滑到第一页，并且没有往左滑动的时候，跳到最后一页
                        if (viewPager.getCurrentItem() == 0 && !dragging) {
                            viewPager.setCurrentItem(viewPager.getAdapter()
                                    .getCount() - 1);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                selectPoint(position);
            }
        });
        // Returning false lets the pager still handle the gesture. The short 200 ms duration
        // applies to the slides that follow.
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                autoScroll = false;
                scroller.setDuration(200);
                idleCount = 0;
                return false;
            }
        });
    }

    @Override
    protected void handleMessage(Message msg) {
        // Acts only on message 1 while the fragment is visible. The page logic runs only when the
        // whole-second count is a multiple of ten, but the listener gets the total on every
        // visible tick.
        switch (msg.what) {
            case 1:// 轮播自动滚动超时
                if (isVisible()) {
                    this.intervalMillis += 1000;
                    long intervalSeconds = this.intervalMillis / 1000;
                    if (intervalSeconds % 10 == 0) {
                        if (autoScroll) {
                            int p = viewPager.getCurrentItem();
                            // From the last page the pager returns to page 0 with a zero duration,
                            // so the jump back is instant instead of a long slide across every
                            // page.
                            if (p < pagerAdapter.getCount() - 1) {
                                p += 1;
                                scroller.setDuration(1000);
                            } else {
                                p = 0;
                                scroller.setDuration(0);
                            }
                            viewPager.setCurrentItem(p, true);
                        } else {
                            // After a touch, the checks see idleCount 0, then 1, then 2. Only the
                            // third check turns auto-scroll back on, at 500 ms, and the fourth
                            // turns a page, so paging resumes 31 to 40 ticks after the touch.
                            if (idleCount > 1) {
                                autoScroll = true;
                                scroller.setDuration(500);
                            }
                            idleCount++;
                        }
                    }

                    if (timeListener != null) {
                        this.timeListener.onTick(intervalMillis);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * The order matters. The adapter needs the pages, setDuration needs the installed scroller,
     * and the first message 1 sent here starts the tick cycle that handleMessage works on.
     */
    @Override
    protected void initViews() {
        viewPager = (ViewPager) findView(R.id.fragment_guide_viewpager);
        pointContainer = (LinearLayout) findView(R.id.fragment_guide_point_layout);
        viewPager.setPageTransformer(true, new ScaleFadeRotatePageTransformer());
        if (pageViews == null) {
            pageViews = new ArrayList<View>();
        }
        // One listener serves every page and opens a fixed web address with ACTION_VIEW.
        View.OnClickListener cardClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.vendor.example"));
                startActivity(intent);
            }
        };
        if (imageIds != null && imageIds.length > 0) {
            for (int i = 0; i < imageIds.length; i++) {
                if (this.pageMode == 0) {
                    pageViews.add(this.createDrawablePage(null, false, null, getResources().getDrawable(imageIds[i]),
                            cardClickListener, false));
                } else if (this.pageMode == 1) {
                    pageViews.add(this.createCardPage(imageIds[i], getString(R.string.click_to_buy),
                            cardClickListener, false));
                } else {
                    pageViews.add(this.createFullScreenPage(imageIds[i],
                            cardClickListener));
                }
            }
        }
        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        try {
            // ViewPager keeps its Scroller in the private field mScroller. Setting that field
            // through reflection is what gives setDuration control over slide length, and a
            // failure is only logged.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new DurationScroller(viewPager.getContext(),
                    new AccelerateInterpolator());
            field.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager.setCurrentItem(0);
        scroller.setDuration(500);
        selectPoint(0);
        handler.sendEmptyMessage(1);// 开始自动轮播
        Animation fadeInAnimation = this.createFadeInAnimation();
        viewPager.setAnimation(fadeInAnimation);
    }


    public void requestPause() {
        this.pauseRequested = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.inflateLayout(inflater, container, savedInstanceState,
                R.layout.fragment_guide_layout);
    }

    @Override
    public void onPause() {
        if (animationThread != null && animationThread.isAlive()) {
            pauseRequested = true;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isVisible()) {
        }
    }

    /**
     * handleMessage passes intervalMillis to this after each visible tick, and skips it while it
     * is null.
     */
    public interface TimeListener {
        void onTick(long millis);
    }


    /**
     * Example: at position 0.5 the page has alpha 0.5, translationX of minus half its width and
     * scale 0.75 + 0.25 * 0.5 = 0.875. The [-1,0] branch resets all three values because a page
     * arriving from the right has just passed through the shrinking branch.
     */
    public class DepthPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(android.view.View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between 0.75 and 1)
                float scaleFactor = 0.75f + (1 - 0.75f)
                        * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * 翻页时缩放、淡出并旋转页面
     */
    public class ScaleFadeRotatePageTransformer implements ViewPager.PageTransformer {
        /**
         * Between -1 and 1 the page shrinks and fades linearly toward either side and turns by up
         * to 90 degrees, negative on the left and positive on the right. For example, position
         * -0.25 gives scale and alpha 0.75 with rotation -22.5, and 0.25 gives the same scale and
         * alpha with rotation 22.5. Exactly 0 or ±1 restores the identity state. Positions beyond
         * ±1 match no branch, so such a page keeps its last values.
         */
        public void transformPage(android.view.View page, float position) {
            if (Math.abs(position) == 1) {
                page.setScaleX(1);
                page.setScaleY(1);
                page.setAlpha(1);
                page.setRotation(0);
            } else if (position == 0) {
                page.setRotation(0);
                page.setScaleX(1);
                page.setScaleY(1);
                page.setAlpha(1);
                page.setRotation(0);
            } else if (position <= 0 && position >= -1) {
                page.setScaleX(1 + position);
                page.setScaleY(1 + position);
                page.setAlpha(1 + position);
                page.setRotation(90 * position);
            } else if (position > 0 && position < 1) {
                page.setScaleX(1 - position);
                page.setScaleY(1 - position);
                page.setAlpha(1 - position);
                page.setRotation(90 * position);
            }
        }

    }

}
