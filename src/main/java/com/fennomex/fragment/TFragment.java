package com.fennomex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Base of every fragment: holds the root view, inflates it once through inflateLayout and then
 * runs the init hooks, and offers the plain view lookups and the back hook.
 */
public class TFragment extends Fragment
{
    /**
     * the inflated layout of this fragment
     */
    protected View rootView = null;

    /**
     * cleared by subclasses when the fragment is destroyed
     */
    protected boolean alive = true;

    /**
     * inflate the layout, then call initViews, initListeners and initData; when keepsState()
     * answers true the first root view is kept and handed back on later calls
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @param layoutId
     * @return
     */
    protected View inflateLayout( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutId )
    {
        // A kept view skips the init hooks. It is detached from its old parent first, because a
        // view that still has a parent cannot be added to the new container.
        if( rootView != null && keepsState() )
        {
            ViewParent vp = rootView.getParent();
            if( vp instanceof ViewGroup )
                ( ( ViewGroup ) vp ).removeView( rootView );
            return rootView;
        }
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        rootView = inflater.inflate( layoutId, container, false );
        initViews();
        initListeners();
        initData();
        return rootView;
    }

    protected void initViews() { }

    protected void initListeners() { }

    protected void initData() { }

    protected boolean showsTitleBar()
    {
        return false;
    }

    protected boolean keepsState()
    {
        return false;
    }

    /**
     * back key hook
     *
     * @return true when the fragment used the back key itself
     */
    public boolean handleBack()
    {
        return false;
    }

    protected View findView( int id )
    {
        // This is null until inflateLayout has run.
        if( rootView == null )
            return null;

        return rootView.findViewById( id );
    }

    protected Button findButton( int id )
    {
        // The cast throws ClassCastException if the id belongs to a view of another type.
        return ( Button ) findView( id );
    }

    protected ImageView findImageView( int id )
    {
        return ( ImageView ) findView( id );
    }
}
