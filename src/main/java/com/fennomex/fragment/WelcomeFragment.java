/*
 * Abstract base for paged intro screens. Subclasses build full-screen pages with createBitmapPage
 * or createDrawablePage, wrap them in ViewPagerAdapter, and call selectPoint to highlight the page
 * indicator. Each page is a RelativeLayout sized to the screen in pixels, holding a stretched
 * background image, an optional bottom-centred button and an optional indicator dot. Dots are
 * appended to pointButtons, and to pointContainer when it is found, in creation order. A dot's
 * index therefore matches the order in which pages were created with createPoint true, and
 * selectPoint relies on that order.
 */
package com.fennomex.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvetec.xpro.R;
import com.fennomex.tools.tools.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class WelcomeFragment extends TNormalFragment
{
    // view pager to show all images
    protected ViewPager viewPager = null;
    /**
     * Pager adapter over already-built page views; no page is inflated on demand.
     */
    protected ViewPagerAdapter pagerAdapter = null;

    // all points pager
    protected LinearLayout pointContainer = null;
    // all point
    protected List< Button > pointButtons = new ArrayList<>(  );

    /**
     * view pager adapter, used to deal with all image
     */
    public class ViewPagerAdapter extends PagerAdapter
    {
        /**
         * The given list is kept by reference, not copied.
         */
        private List<View> pages = null;

        public ViewPagerAdapter(List<View> views)
        {
            pages = views;
        }

        @Override
        public int getCount()
        {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject( View view, Object object )
        {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // identifies the page.
            return view == object;
        }

        @Override
        public void destroyItem( ViewGroup container, int position, Object object )
        {
            // Only detaches the view; it stays in pages and instantiateItem re-adds the same
            // instance later.
            container.removeView( pages.get( position ) );
        }

        @Override
        public Object instantiateItem( ViewGroup container, int position )
        {
            // The same view instance is added each time. Android rejects adding a view that
            // already has a parent, so this depends on destroyItem having removed it first.
            container.addView( pages.get( position ) );
            return pages.get( position );
        }
    }

    /**
     * create normal view pager page
     *
     * @param backgroundImage
     * @param onClickListener
     * @return
     */
    public View createBitmapPage( String btnString, final boolean needShowButton, View.OnClickListener btnClickListener, Bitmap backgroundImage, View.OnClickListener onClickListener, boolean createPoint )
    {
        // get screen size
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Screen size in pixels. It sets both the page and image sizes, replacing the MATCH_PARENT
        // values passed to the constructors.
        final int screenHeight = getResources().getDisplayMetrics().heightPixels;

        // root layout
        RelativeLayout layout = new RelativeLayout( getContext() );
        ViewGroup.LayoutParams rParam = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        rParam.width = screenWidth;
        rParam.height = screenHeight;
        layout.setLayoutParams( rParam );

        // background image
        ImageView iv = new ImageView( getContext() );
        RelativeLayout.LayoutParams iParam = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        iParam.width = screenWidth;
        iParam.height = screenHeight;
        iv.setLayoutParams( iParam );
        // FIT_XY stretches the image to the screen-sized view. The bitmap is first passed through
        // ImageUtils.centerCrop with the same screen dimensions.
        iv.setScaleType( ImageView.ScaleType.FIT_XY );
        Bitmap adjustedImage = ImageUtils.centerCrop( backgroundImage, screenWidth, screenHeight );
        iv.setImageBitmap( adjustedImage );
        iv.setOnClickListener( onClickListener );
        layout.addView( iv );

        // button layout
        if( needShowButton )
        {
            Button button = new Button( getContext() );
            RelativeLayout.LayoutParams btParam = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            btParam.addRule( RelativeLayout.CENTER_HORIZONTAL );
            btParam.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
            // getDimension yields pixels as a float; the doubled value is truncated by the cast.
            // For example, 120.5 px becomes 241.
            btParam.bottomMargin = ( int ) ( getContext().getResources().getDimension( R.dimen.dp_40 ) * 2 );
            button.setText( btnString );
            button.setTextSize( 12 );
            button.setGravity( Gravity.CENTER );
            // Padding is in raw pixels (50 left and right, 15 top and bottom) and is not scaled by
            // density. setTextSize(12) uses the default sp unit.
            button.setPadding( 50, 15, 50, 15 );
            button.setBackgroundDrawable( getResources().getDrawable( R.drawable.radius_light ) );
            button.setLayoutParams( btParam );
            button.setOnClickListener( btnClickListener );
            layout.addView( button );
        }

        // add selected flag
        if( createPoint )
        {
            Button flag = new Button( getContext() );
            int pointWidth = ( int ) getContext().getResources().getDimension( R.dimen.dp_8 );
            flag.setLayoutParams( new RelativeLayout.LayoutParams( pointWidth, pointWidth ) );
            flag.setBackground( getResources().getDrawable( R.drawable.point_selector ) );

            // add it
            pointButtons.add( flag );

            // add this flag view to root container
            if( pointContainer == null )
                pointContainer = ( LinearLayout ) findView( R.id.fragment_guide_point_layout );

            if( pointContainer != null )
            {
                // A spacer twice the dot width precedes every dot except the first. Three dots
                // give dot, spacer, dot, spacer, dot, so five children.
                if( pointContainer.getChildCount() > 0 )
                {
                    View margin = new View( getContext() );
                    margin.setLayoutParams( new RelativeLayout.LayoutParams( pointWidth * 2, pointWidth ) );
                    pointContainer.addView( margin );
                }

                // add flag view
                pointContainer.addView( flag );
            }
        }

        // The page is only returned; the caller collects pages into the list given to
        // ViewPagerAdapter.
        return layout;
    }

    /**
     * create normal view pager page
     *
     * @param backgroundImage
     * @param onClickListener
     * @return
     */
    public View createDrawablePage( String btnString, final boolean needShowButton, View.OnClickListener btnClickListener, Drawable backgroundImage, View.OnClickListener onClickListener, boolean createPoint )
    {
        // get screen size
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        final int screenHeight = getResources().getDisplayMetrics().heightPixels;

        // root layout
        RelativeLayout layout = new RelativeLayout( getContext() );
        ViewGroup.LayoutParams rParam = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        rParam.width = screenWidth;
        rParam.height = screenHeight;
        layout.setLayoutParams( rParam );

        // background image
        ImageView iv = new ImageView( getContext() );
        RelativeLayout.LayoutParams iParam = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        iParam.width = screenWidth;
        iParam.height = screenHeight;
        iv.setLayoutParams( iParam );
        iv.setScaleType( ImageView.ScaleType.FIT_XY );
        // Same layout as createBitmapPage, except the drawable is set directly with no centerCrop
        // step and is stretched by FIT_XY.
        iv.setImageDrawable( backgroundImage );
        iv.setOnClickListener( onClickListener );
        layout.addView( iv );

        // button layout
        if( needShowButton )
        {
            Button button = new Button( getContext() );
            RelativeLayout.LayoutParams btParam = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            btParam.addRule( RelativeLayout.CENTER_HORIZONTAL );
            btParam.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
            btParam.bottomMargin = ( int ) ( getContext().getResources().getDimension( R.dimen.dp_40 ) * 2 );
            button.setText( btnString );
            button.setTextSize( 12 );
            button.setGravity( Gravity.CENTER );
            button.setPadding( 50, 15, 50, 15 );
            button.setBackgroundDrawable( getResources().getDrawable( R.drawable.radius_light ) );
            button.setLayoutParams( btParam );
            button.setOnClickListener( btnClickListener );
            layout.addView( button );
        }

        // add selected flag
        if( createPoint )
        {
            Button flag = new Button( getContext() );
            int pointWidth = ( int ) getContext().getResources().getDimension( R.dimen.dp_8 );
            flag.setLayoutParams( new RelativeLayout.LayoutParams( pointWidth, pointWidth ) );
            flag.setBackground( getResources().getDrawable( R.drawable.point_selector ) );

            // add it
            pointButtons.add( flag );

            // add this flag view to root container
            if( pointContainer == null )
                pointContainer = ( LinearLayout ) findView( R.id.fragment_guide_point_layout );

            if( pointContainer != null )
            {
                // Same spacer rule as in createBitmapPage, so dots from both builders interleave
                // in the order they were created.
                if( pointContainer.getChildCount() > 0 )
                {
                    View margin = new View( getContext() );
                    margin.setLayoutParams( new RelativeLayout.LayoutParams( pointWidth * 2, pointWidth ) );
                    pointContainer.addView( margin );
                }

                // add flag view
                pointContainer.addView( flag );
            }
        }

        return layout;
    }

    /**
     * select the point index
     *
     * @param index
     */
    public void selectPoint( int index )
    {
        if( pointButtons.size() >= 0 )
        {
            // Exactly the dot at index is selected and all others are cleared. With three dots,
            // index 1 gives [false, true, false]; a negative or too-large index clears every dot.
            for( int i = 0; i < pointButtons.size(); i ++  )
            {
                if( i == index )
                    pointButtons.get( i ).setSelected( true );
                else
                    pointButtons.get( i ).setSelected( false );
            }
        }
    }

}
