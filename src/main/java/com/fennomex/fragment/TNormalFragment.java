package com.fennomex.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Base fragment with a default Handler that forwards to handleMessage, and view lookups that
 * register this fragment as the click listener.
 */
public class TNormalFragment extends TFragment implements View.OnClickListener
{
    /**
     * if this fragment was loading now
     */
    protected boolean isLoading = false;

    /**
     * default message handler
     */
    protected Handler handler = new Handler()
    {
        // The Handler is built with no Looper argument, so it is bound to the looper of the thread
        // that creates the fragment, and messages run there.
        @Override
        public void handleMessage(Message msg)
        {
            TNormalFragment.this.handleMessage( msg );
        }
    };

    @Override
    public void onClick( View view )
    {

    }

    /**
     * second message handler
     *
     * @param msg
     */
    protected void handleMessage( Message msg ) { }

    /**
     * find any view and set listener
     *
     * @param id
     * @return
     */
    protected View findClickableView( int id )
    {
        if( rootView == null )
            return null;

        View view = rootView.findViewById( id );
        if( view != null )
            view.setOnClickListener( this );

        return view;
    }

    /**
     * find relative layout and set listener
     *
     * @param id
     * @return
     */
    protected RelativeLayout findClickableRelativeLayout( int id )
    {
        // Every lookup returns null until rootView exists, and also when the id is not found, so
        // callers must check for null.
        if( rootView == null )
            return null;

        // The cast throws ClassCastException if the id belongs to a view of another type.
        RelativeLayout layout = ( RelativeLayout ) rootView.findViewById( id );
        if( layout != null )
            layout.setOnClickListener( this );

        return layout;
    }

    /**
     * only find relative layout
     *
     * @param id
     * @return
     */
    protected RelativeLayout findRelativeLayout( int id )
    {
        if( rootView == null )
            return null;

        RelativeLayout layout = ( RelativeLayout ) rootView.findViewById( id );
        return layout;
    }

    /**
     * find button and set listener
     *
     * @param id
     * @return
     */
    protected Button findClickableButton( int id )
    {
        if( rootView == null )
            return null;

        Button button = ( Button ) rootView.findViewById( id );
        if( button != null )
            button.setOnClickListener( this );

        return button;
    }

    /**
     * find a normal text view
     *
     * @param id
     * @return
     */
    protected TextView findTextView( int id )
    {
        if( rootView == null )
            return null;

        TextView tv = ( TextView ) rootView.findViewById( id );
        return tv;
    }

    /**
     * find and then set listener
     *
     * @param id
     * @return
     */
    protected TextView findClickableTextView( int id )
    {
        if( rootView == null )
            return null;

        TextView tv = ( TextView ) rootView.findViewById( id );
        if( tv != null )
            tv.setOnClickListener( this );

        return tv;
    }

    protected ImageView findClickableImageView( int id )
    {
        if( rootView == null )
            return null;

        ImageView iv = ( ImageView ) rootView.findViewById( id );
        if( iv != null )
            iv.setOnClickListener( this );

        return iv;
    }
}
