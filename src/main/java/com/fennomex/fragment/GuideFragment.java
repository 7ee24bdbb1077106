/*
 * Shows a four-page onboarding pager and then opens the main screen. initViews builds the pages
 * from the guide1 to guide4 images, gives the last page a start button, and applies a zoom-out
 * transform. initListeners updates the point indicator on each page change and treats a further
 * swipe on the last page as finishing. Finishing goes to a FinishListener when one is set;
 * otherwise it starts MainActivity, stores first_insert as false and closes this activity.
 */
package com.fennomex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.xpro.R;
import com.fennomex.activity.MainActivity;
import com.fennomex.common.PrefsManager;
import com.fennomex.tools.tools.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/*
 *引导界面Fragment
 */
public class GuideFragment extends WelcomeFragment {
    /**
     * When set, replaces the default exit path of starting MainActivity. Only the swipe past the
     * last page uses it; the start button does not.
     */
    private FinishListener finishListener;

    public interface FinishListener {
        void onFinish();
    }

    @Override
    protected void initListeners() {
        // ViewPager states are 1 dragging, 2 settling and 0 idle. dragging turns true only when a
        // scroll settles, so reaching idle on the last page with it false means the user swiped
        // past the end. Arriving on the last page by a normal swipe does not finish.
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
                    case 0:// 界面切换结束
                        // 当界面已经滑到最后一页，并且没有往右滑动的时候，跳转
                        if (viewPager.getCurrentItem() == viewPager
                                .getAdapter().getCount() - 1 && !dragging) {
                            if (finishListener != null){
                                finishListener.onFinish();
                            }else {
                                // Stores first_insert as false before finishing. The start
                                // button's handler repeats these same steps.
                                Intent intent = new Intent(getContext(), MainActivity.class);
                                getActivity().startActivity(intent);
                                PrefsManager.getInstance(getContext()).putBoolean(
                                        "first_insert", false);
                                getActivity().finish();
                            }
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
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findView(R.id.fragment_guide_viewpager);
        List<View> pageViews = new ArrayList<>();
        pageViews.add(createBitmapPage(null, false, null,
                ImageUtils.decodeResource(getResources(), R.drawable.guide1), null, true));
        pageViews.add(createBitmapPage(null, false, null,
                ImageUtils.decodeResource(getResources(), R.drawable.guide2), null, true));
        pageViews.add(createBitmapPage(null, false, null,
                ImageUtils.decodeResource(getResources(), R.drawable.guide3), null, true));
        pageViews.add(createBitmapPage(getString(R.string.start_experiencing), false, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getContext(), MainActivity.class);
                getActivity().startActivity(intent);

                PrefsManager.getInstance(getContext()).putBoolean(
                        "first_insert", false);
                getActivity().finish();
            }
        }, ImageUtils.decodeResource(getResources(), R.drawable.guide4),
                null, true));

        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        selectPoint(0);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.inflateLayout(inflater, container, savedInstanceState,
                R.layout.fragment_guide_layout);
    }


    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

        /**
         * The page scales to 1 - |position| but never below 0.85, and is shifted by half the
         * shrunk width less a quarter of the shrunk height. Alpha maps scale 0.85..1 onto 0.5..1.
         * Example: position 0.1 gives scale 0.9, translationX -0.05 * width + 0.025 * height, and
         * alpha 0.5 + 0.05 / 0.15 * 0.5, about 0.67. From 0.15 on, scale and alpha stay at 0.85
         * and 0.5.
         */
        public void transformPage(android.view.View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as
                // well
                float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between 0.85 and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(0.5f + (scaleFactor - 0.85f) / (1 - 0.85f) * (1 - 0.5f));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
