/*
 * Lists the device's music from AudioAnalyzer.queryMusic so a track can be picked: tapping a row
 * previews it and shows that row's buttons, and the select button returns the file as the activity
 * result. One MediaPlayer field is shared by row taps, the play button, onPause and onResume, and
 * playTrack releases the previous player before making the next. The list loads inside the wait
 * dialog in initViews and is drawn when handleMessage gets message 1.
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
import com.fennomex.tools.tools.AudioAnalyzer;
import com.fennomex.tools.view.TransparentWaitDialog;

import java.io.File;
import java.util.List;

public class PhoneMusicFragment extends TNormalFragment {

    private ListView listView = null;
    private MusicAdapter musicAdapter = null;
    private TransparentWaitDialog taskRunner = null;
    /**
     * Current preview player; playTrack replaces it, and onPause stops it while it plays.
     */
    private MediaPlayer player = null;

    @Override
    protected void initListeners() {
        super.initListeners();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // Only one row shows its buttons: each other row that showed them is reset and
                // redrawn on its own.
                for (int index = 0; index < musicAdapter.getItems().size(); index++) {
                    if (musicAdapter.getItem(index).isButtonShow) {
                        musicAdapter.getItems().get(index).isButtonShow = false;
                        musicAdapter.refreshItemView(index);
                    }
                }
                musicAdapter.getItem(position).isButtonShow = true;
                musicAdapter.getItem(position).isPlaying = true;
                musicAdapter.refreshItemView(position);
                playTrack(position);
            }
        });
        musicAdapter.setListener(new MusicAdapter.MusicActionListener() {

            @Override
            public void onSelectClick(final int position) {
                // The player is stopped and released first, so the preview ends before the
                // activity closes.
                try {
                    if (player != null && player.isPlaying()) {
                        player.stop();
                        player.release();
                        musicAdapter.getItems().get(position).isPlaying = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppMusic music = musicAdapter.getItem(position);
                Intent intent = new Intent();
                // The chosen track goes back as a file URI with RESULT_OK.
                intent.setData(Uri.fromFile(new File(music.filePath)));
                getActivity().setResult(Activity.RESULT_OK, intent);
                // Stores 1 under current_selected_add_music_model before the activity finishes.
                PrefsManager.getInstance(getActivity()).
                        putInt("current_selected_add_music_model", 1);
                getActivity().finish();
            }

            @Override
            public void onPlayClick(final int position) {
                try {
                    // Play works as a toggle: a playing player is stopped, otherwise the row's
                    // track starts; the playing flag is set on the tapped row either way.
                    if (player != null && player.isPlaying()) {
                        player.stop();
                        musicAdapter.getItems().get(position).isPlaying = false;
                    }

                    else {
                        playTrack(position);
                        musicAdapter.getItems().get(position).isPlaying = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                musicAdapter.notifyDataSetChanged();
            }
        });
    }

    private void playTrack(final int position) {
        // The old player is stopped and released before another is made, so only one preview plays
        // at a time.
        if (player != null) {
            player.stop();
            player.release();
        }
        player = MediaPlayer.create(getContext(), Uri.parse(musicAdapter.getItem(position).filePath));
        // MediaPlayer.create returns null when it cannot set up the source; then nothing plays and
        // no listeners are set.
        if (player != null) {
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // position is captured, so completion clears the playing flag of the row that
                    // started this track.
                    musicAdapter.getItems().get(position).isPlaying = false;
                    musicAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void loadMusicList() {
        List<AppMusic> musics = AudioAnalyzer.queryMusic(getActivity());
        musicAdapter.setItems(musics);
        // Message 1 makes handleMessage refresh the adapter with the new items.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                musicAdapter.refresh();
            }
            break;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        findClickableTextView(R.id.activity_music_selector_refresh_textview);
        taskRunner = new TransparentWaitDialog(getActivity());
        listView = (ListView) (findView(R.id.activity_music_selector_listview));
        musicAdapter = new MusicAdapter(getActivity(), listView);
        listView.setAdapter(musicAdapter);
        // The music query runs inside the wait dialog.
        taskRunner.runWithProgress(new Runnable() {

            @Override
            public void run() {
                loadMusicList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.inflateLayout(inflater, container, savedInstanceState,
                R.layout.fragment_app_music_selector_layout);
    }

    @Override
    public void onPause() {
        // Pausing stops and frees a playing preview; any failure here is ignored.
        try {
            if (player != null && player.isPlaying()) {
                player.stop();
                player.release();
            }
        } catch (Exception e) {

        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (musicAdapter != null && musicAdapter.getItems() != null) {
            // A fresh player object is assigned, and every row's buttons are hidden again on
            // return.
            player = new MediaPlayer();
            for (int index = 0; index < musicAdapter.getItems().size(); index++) {
                if (musicAdapter.getItem(index).isButtonShow) {
                    musicAdapter.getItems().get(index).isButtonShow = false;
                    musicAdapter.refreshItemView(index);
                }
            }
        }
    }
}
