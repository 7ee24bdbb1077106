/*
 * Lists music tracks from StorageManager, previews a track when its row is tapped, and returns the
 * chosen file to the calling activity. initViews loads the list behind a wait dialog, and the
 * message 1 sent by loadTracks makes handleMessage refresh the adapter. A single player field is
 * shared by every row. playTrack replaces it, the row callbacks stop it, onPause stops and
 * releases it, and onResume creates a fresh one once items exist.
 */
package com.fennomex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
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

public class AppMusicFragment extends TNormalFragment {


    private ListView listView = null;
    private MusicAdapter adapter = null;

    private TransparentWaitDialog loadingDialog = null;

    /**
     * One player serves the whole list, so starting any track ends the previous one.
     */
    private MediaPlayer player = null;


    /**
     * Any existing player is released before a new one is created for the selected track.
     * MediaPlayer.create returns null on failure, in which case nothing is played.
     */
    private void playTrack(final int position) {
        if (player != null) {
            player.stop();
            player.release();
        }
        player = MediaPlayer.create(getContext(), Uri.parse(adapter.getItem(position).filePath));
        if (player == null) {
            return;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion clears the playing flag of the row this player was created for, using
                // the position captured in playTrack.
                adapter.getItems().get(position).isPlaying = false;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadTracks() {
        // The list is filled before message 1 is sent, so the refresh in handleMessage sees the
        // new items.
        List<AppMusic> musics = StorageManager.getInstance().queryMusic(getActivity(), "music");
        adapter.setItems(musics);
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Collapses every row that shows its action buttons, redrawing only the rows that
                // change, so after the tap only the tapped row shows them.
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    if (adapter.getItem(i).isButtonShow == true) {
                        adapter.getItems().get(i).isButtonShow = false;
                        adapter.refreshItemView(i);
                    }
                }
                adapter.getItem(position).isButtonShow = true;
                adapter.getItem(position).isPlaying = true;
                adapter.refreshItemView(position);
                playTrack(position);
            }
        });
        adapter.setListener(new MusicAdapter.MusicActionListener() {
            @Override
            public void onPlayClick(int position) {
                try {
                    // Acts as a toggle over the shared player. If any track is playing, it is
                    // stopped whichever row it belongs to, and this row is marked not playing;
                    // otherwise this row's track starts. The stopped player is released by the
                    // next playTrack. Errors are only logged, and the list is redrawn either way.
                    if (player != null && player.isPlaying()) {
                        player.stop();
                        adapter.getItems().get(position).isPlaying = false;
                    } else {
                        playTrack(position);
                        adapter.getItems().get(position).isPlaying = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSelectClick(int position) {
                try {
                    // Preview playback is stopped and released before leaving. The file path then
                    // goes back to the caller as a file URI with RESULT_OK, the selection model
                    // preference is stored as 3, and the activity finishes.
                    if (player != null && player.isPlaying()) {
                        player.stop();
                        player.release();
                        adapter.getItems().get(position).isPlaying = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppMusic item = adapter.getItem(position);
                Intent intent = new Intent();
                intent.setData(Uri.fromFile(new File(item.filePath)));
                getActivity().setResult(Activity.RESULT_OK, intent);
                PrefsManager.getInstance(getActivity()).putInt("current_selected_add_music_model", 3);

                getActivity().finish();
            }
        });
    }

    @Override
    protected void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                adapter.refresh();
                break;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        findClickableButton(R.id.activity_music_selector_refresh_textview);
        loadingDialog = new TransparentWaitDialog(getActivity());
        listView = (ListView) findView(R.id.activity_music_selector_listview);
        adapter = new MusicAdapter(getActivity(), listView);
        listView.setAdapter(adapter);
        loadingDialog.runWithProgress(new Runnable() {
            @Override
            public void run() {
                loadTracks();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.inflateLayout(inflater, container, savedInstanceState,
                R.layout.fragment_app_music_selector_layout);
    }

    @Override
    public void onPause() {
        try {
            // Playback stops when the fragment leaves the screen.
            if (player != null && player.isPlaying()) {
                player.stop();
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh player replaces the one released in onPause, so later isPlaying checks in the
        // row callbacks reach a new instance rather than the released one. Any expanded row is
        // also collapsed.
        if (adapter != null && adapter.getItems() != null) {
            player = new MediaPlayer();
            for (int i = 0; i < adapter.getItems().size(); i++) {
                if (adapter.getItem(i).isButtonShow == true) {
                    adapter.getItems().get(i).isButtonShow = false;
                    adapter.refreshItemView(i);
                }
            }
        }
    }
}
