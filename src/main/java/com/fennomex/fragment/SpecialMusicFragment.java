/*
 * Lists music files returned by StorageManager's query, lets the user preview one, and hands a
 * chosen file back to the host activity. initViews builds the list and adapter, fills it inside
 * the wait dialog, then posts message 1 so handleMessage refreshes the adapter. initListeners
 * dereferences the listView and adapter that initViews assigns. Row taps and the adapter's play
 * button go through playTrack, which replaces the single mediaPlayer field. Row looks follow the
 * per-item isButtonShow and isPlaying flags, which every handler reads and writes by list index.
 */
package com.fennomex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvetec.xpro.R;
import com.fennomex.adapter.MusicAdapter;
import com.fennomex.adapter.node.AppMusic;
import com.fennomex.common.PrefsManager;
import com.fennomex.common.StorageManager;
import com.fennomex.tools.view.TransparentWaitDialog;

import java.io.File;
import java.util.List;

public class SpecialMusicFragment extends TNormalFragment
{
    // some ui controls
    private ListView listView = null;
    /**
     * Holds the AppMusic items whose flags drive row appearance; refreshItemView redraws one row
     * and notifyDataSetChanged redraws all.
     */
    private MusicAdapter adapter = null;
    private RingtoneManager ringtoneManager = null;
    private TransparentWaitDialog loadingDialog = null;

    // play music
    private MediaPlayer mediaPlayer = null;

    /**
     * play the music at the given list position
     *
     * @param index
     */
    private void playTrack( final int index )
    {
        // if media player is not null
        if( mediaPlayer != null )
        {
            // stop the mediaplayer
            mediaPlayer.stop();
            // The previous player is stopped and released before the field is overwritten, so the
            // fragment holds only one player at a time.
            mediaPlayer.release();
        }

        // initialize mediaplayer
        mediaPlayer = MediaPlayer.create( getContext(), Uri.parse( adapter.getItem( index ).filePath ) );
        if (mediaPlayer == null)
        {
            // On failure no listeners are attached and the field stays null, which the later null
            // checks in the callbacks and onPause handle.
            return;
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                mediaPlayer.start();
            }
        });
        // The listener captures this call's index, so finishing a track clears that row's
        // isPlaying flag and redraws the list.
        mediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion( final MediaPlayer mp )
            {
                adapter.getItems().get( index ).isPlaying = false;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * query the local music file
     */
    private void loadMusicList()
    {
        // The query result replaces the adapter's items wholesale; it runs inside the wait dialog
        // started by initViews.
        List< AppMusic > musics = StorageManager.getInstance().queryMusic( getActivity(), "specialMusic" );
        adapter.setItems( musics );
    }

    @Override
    protected void initListeners()
    {
        super.initListeners();

        // set listview onclickitem listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // check to find the index which is showed all icons
                for( int i = 0; i < adapter.getItems().size(); i ++ )
                {
                    if( adapter.getItem( i ).isButtonShow )
                    {
                        adapter.getItems().get( i ).isButtonShow = false;
                        adapter.refreshItemView( i );
                    }
                }

                // change the current selected index
                adapter.getItem( position ).isButtonShow = true;
                adapter.getItem( position ).isPlaying = true;
                adapter.refreshItemView( position );

                // play current selected music
                playTrack( position );
            }
        });

        adapter.setListener(new MusicAdapter.MusicActionListener() {
            @Override
            public void onPlayClick(final int position) {
                try {
                    // Toggles on the player's state, not the row's flag. A playing player is
                    // stopped without release; otherwise playTrack starts this row.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        adapter.getItems().get(position).isPlaying = false;
                    } else {
                        playTrack(position);
                        adapter.getItems().get(position).isPlaying = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the try block so the rows redraw even if playback threw.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSelectClick(final int position) {
                try {
                    // Stops playback before the activity closes; a player that is not playing is
                    // left as is.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        adapter.getItems().get(position).isPlaying = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // get selected app ring
                final AppMusic selectedRing = adapter.getItem(position);

                Intent intent = new Intent();
                // The result carries a file URI built from the item's filePath.
                intent.setData(Uri.fromFile( new File( selectedRing.filePath ) ));
                getActivity().setResult(Activity.RESULT_OK, intent );
                // Stores 2 under this preference key just before the host activity finishes.
                PrefsManager.getInstance(getActivity()).putInt("current_selected_add_music_model", 2);
                getActivity().finish();
            }
        });
    }

    @Override
    protected void handleMessage(Message msg)
    {
        switch( msg.what )
        {
            // refresh the adapter
            case 1:
                // Message 1 is the one initViews posts after loadMusicList has filled the adapter.
                adapter.refresh();
                break;

            default:
                break;
        }
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        // query all clickable control
        findClickableTextView( R.id.activity_music_selector_refresh_textview );

        // loading dialog
        loadingDialog = new TransparentWaitDialog( getActivity() );

        // list view and adapter
        listView = ( ListView ) findView( R.id.activity_music_selector_listview );
        adapter = new MusicAdapter( getActivity(), listView );
        listView.setAdapter( adapter );

        // ringtone manager
        ringtoneManager = new RingtoneManager( getActivity() );

        // Loads the list while the wait dialog is shown, then posts message 1 so the refresh runs
        // through the handler.
        loadingDialog.runWithProgress( new Runnable() {
            @Override
            public void run() {
                loadMusicList();
                handler.sendEmptyMessage( 1 );
            }
        } );
    }

    @Override
    public void onClick(View view)
    {
        switch( view.getId() )
        {
            case R.id.activity_music_selector_refresh_textview:
                break;
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return super.inflateLayout( inflater, container, savedInstanceState, R.layout.fragment_app_music_selector_layout );
    }

    @Override
    public void onPause()
    {
        try
        {
            // release the media play
            if( mediaPlayer != null && mediaPlayer.isPlaying() )
            {
                // Only a player that is currently playing is stopped and released here.
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs only once the adapter and its item list exist. The field gets a fresh, unconfigured
        // MediaPlayer, and expanded rows are collapsed so the list reopens with no action buttons.
        if( adapter != null && adapter.getItems() != null )
        {
            // when this fragment resumed
            mediaPlayer = new MediaPlayer();

            // remove all item expand
            for( int i = 0; i < adapter.getItems().size(); i ++ )
            {
                if( adapter.getItem( i ).isButtonShow )
                {
                    adapter.getItems().get( i ).isButtonShow = false;
                    adapter.refreshItemView( i );
                }
            }
        }
    }
}
