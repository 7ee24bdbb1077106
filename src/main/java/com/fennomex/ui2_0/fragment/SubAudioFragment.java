/*
 * Keeps a horizontal, drag-reorderable list of extra audio tracks for the current clipVideo, with
 * a placeholder "add" node always at index 0 and one SubAudioNode per audio after it. New audio
 * comes from a recorder screen or a music picker, both started through the host activity with
 * request codes 770 and 769, and arrives in onActivityResult, which turns it into a node through
 * addClip or addFile. An OnAddRequestListener, when set, replaces the built-in source chooser. The
 * OnAudioNodeListener is told about additions, clicks and swipe deletions, while actual removal
 * happens only through removeNode.
 */
package com.fennomex.ui2_0.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.xpro.R;
import com.fennomex.activity.MusicSelectorActivity;
import com.fennomex.activity.RecordActivity;
import com.fennomex.adapter.node.AudioClipNode;
import com.fennomex.tools.tools.VideoUtils;
import com.fennomex.tools.view.dialog.ActionSheetDialog;
import com.fennomex.tools.view.dialog.ActionSheetListener;
import com.fennomex.tools.view.drag.ItemDragCallback;
import com.fennomex.ui2_0.adapter.SubAudioAdapter;
import com.fennomex.ui2_0.adapter.node.SubAudioNode;
import com.fennomex.ui2_0.bean.SubAudio;
import com.fennomex.ui2_0.menuManager.menu.SourceConfigFragment;

import java.util.ArrayList;
import java.util.List;

public class SubAudioFragment extends SourceConfigFragment {

    private RecyclerView recyclerView = null;
    private SubAudioAdapter adapter = null;
    private LinearLayoutManager layoutManager = null;

    private ActionSheetDialog actionSheet = null;

    private ItemDragCallback dragCallback = null;
    private ItemTouchHelper itemTouchHelper = null;

    private int selectedIndex = 0;

    private OnAudioNodeListener listener = null;
    private OnAddRequestListener addRequestListener = null;

    /**
     * Builds a recording node from the recorder's result, taking its path and duration as they
     * are; the new last item is selected only when a listener is set, just before the listener
     * hears about it.
     */
    private void addClip(AudioClipNode audioNode) {
        SubAudioNode node = new SubAudioNode();
        node.subAudio.filePath = audioNode.filePath;
        node.subAudio.audioType = SubAudio.AUDIO_TYPE_RECORD;
        node.subAudio.duration = audioNode.duration;

        adapter.addItem(node);
        adapter.refreshAll();

        if (listener != null) {
            adapter.setSelectedPosition(adapter.getItems().size() - 1);
            listener.onNodeAdded(node);
        }
    }

    /**
     * Builds a music node whose duration is read from the file, then sets how much of the audio
     * plays (end) and how much of the visible video it covers (inVideoEnd), both as fractions.
     */
    private void addFile(String file) {
        SubAudioNode node = new SubAudioNode();
        node.subAudio.filePath = file;
        node.subAudio.duration = VideoUtils.getDuration(node.subAudio.filePath, getActivity());
        node.subAudio.audioType = SubAudio.AUDIO_TYPE_MUSIC;
        // The divisor is the visible video length, since begin and end act as fractions of
        // duration: for a 30 s audio and a 20 s video with begin 0 and end 0.5, ratio = 30 / 10 =
        // 3.
        float ratio = 1;
        if (clipVideo != null) {
            ratio = node.subAudio.duration / (clipVideo.duration * (clipVideo.end - clipVideo.begin));
        }
        // an audio longer than the video is cut to the video's length
        float inVideoEnd = 1;
        // When clipVideo is null the ratio stays at 1, so this branch never runs without a
        // source. Only then is clipVideo dereferenced below.
        if (ratio > 1) {
            // Continuing the example, end = 10 / 30 ≈ 0.33, so only the first third of the audio
            // plays, and inVideoEnd stays 1; a 5 s audio gives ratio 0.5, which becomes inVideoEnd
            // instead, leaving end unchanged.
            node.subAudio.end = clipVideo.duration * (clipVideo.end - clipVideo.begin) / node.subAudio.duration;
        } else {
            inVideoEnd = ratio;
        }
        node.subAudio.inVideoEnd = inVideoEnd;
        adapter.addItem(node);
        adapter.refreshAll();

        if (listener != null) {
            listener.onNodeAdded(node);
        }
    }

    /**
     * Offers two sources in a fixed order; the click index maps to them below, so the array order
     * and the index checks must change together.
     */
    public void showSourceChooser() {
        actionSheet = new ActionSheetDialog(getString(R.string.choose_audio_source),
                null,
                getString(R.string.cancel),
                null,
                new String[]{getString(R.string.recording), getString(R.string.local_file)},
                getContext(),
                ActionSheetDialog.DialogStyle.ActionSheet,
                new ActionSheetListener() {
                    @Override
                    public void onItemClick(Object obj, int index) {
                        if (index == 0) {
                            openRecorder();
                        } else if (index == 1) {
                            openMusicSelector();
                        }
                    }
                });

        actionSheet.show();
    }

    /**
     * Started on the activity, not the fragment, so the result reaches the host activity with code
     * 770; onActivityResult below expects that same code.
     */
    private void openRecorder() {
        Intent intent = new Intent(getActivity(), RecordActivity.class);
        getActivity().startActivityForResult(intent, 770);
    }

    /**
     * Same pattern as openRecorder, with request code 769 matched in onActivityResult.
     */
    private void openMusicSelector() {
        Intent intent = new Intent(getActivity(), MusicSelectorActivity.class);
        getActivity().startActivityForResult(intent, 769);
    }

    @Override
    protected void initListeners() {
        adapter.setListener(new SubAudioAdapter.SubAudioActionListener() {
            @Override
            public void onAddClick() {
                // Clears the selection before adding, so no existing audio stays highlighted while
                // a new one is being chosen.
                adapter.setSelectedPosition(-1);
                if (addRequestListener != null) {
                    addRequestListener.onAddRequested();
                } else {
                    showSourceChooser();
                }
            }

            @Override
            public void onItemClick(int pos) {
                selectedIndex = pos;
                adapter.setSelectedPosition(pos);
                if (listener != null) {
                    listener.onItemClicked(pos, adapter.getItem(pos));
                }
            }

            @Override
            public void onItemLongClick(int pos, SubAudioAdapter.SubAudioViewHolder holder) {
                itemTouchHelper.startDrag(holder);
            }

            // Only reports the swipe, and only for an index inside the list; the item stays in the
            // adapter until removeNode is called.
            @Override
            public void onSwipeDelete(int pos) {
                if (pos < adapter.getItems().size()) {
                    if (listener != null) {
                        listener.onItemRemoved(pos);
                    }
                }
            }
        });
    }

    public void selectItem(int pos) {
        if (adapter != null) {
            adapter.setSelectedPosition(pos);
        }
    }

    /**
     * Unlike addFile, this always selects the new last item, whether or not a listener is set.
     */
    public void addNode(SubAudioNode node) {
        adapter.addItem(node);
        adapter.refreshAll();
        adapter.setSelectedPosition(adapter.getItemCount() - 1);

        if (listener != null) {
            listener.onNodeAdded(node);
        }
    }

    public void setAddRequestListener(OnAddRequestListener addRequestListener) {
        this.addRequestListener = addRequestListener;
    }

    public void setListener(OnAudioNodeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView = (RecyclerView) findView(R.id.fragment_subtitle_recycleview);
        // Both the placeholder added here and refreshList below depend on the adapter existing, so
        // it is created before any items are added.
        adapter = new SubAudioAdapter(recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // the first item is the extra view, not an audio
        SubAudioNode extraNode = new SubAudioNode();
        extraNode.nodeType = SubAudioNode.NODE_TYPE_ADD_NODE;
        adapter.addItem(extraNode);

        recyclerView.setAdapter(adapter);
        // Clears the placeholder added just above and rebuilds it together with any audios already
        // stored in clipVideo.
        refreshList();

        dragCallback = new ItemDragCallback(adapter);
        // Dragging is limited to the UP direction, as handed to ItemDragCallback.
        dragCallback.setDragDirection(ItemTouchHelper.UP);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Rebuilds the list from clipVideo: the placeholder first, then one node per stored SubAudio.
     * These share the stored objects, so edits to them reach clipVideo.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.clearItems();

            SubAudioNode extraNode = new SubAudioNode();
            extraNode.nodeType = SubAudioNode.NODE_TYPE_ADD_NODE;
            adapter.addItem(extraNode);

            // The guard checks subAudios, which the loop reads.
            if (clipVideo != null && clipVideo.subAudios != null) {
                List<SubAudioNode> subAudioNodes = new ArrayList<SubAudioNode>();
                for (int i = 0; i < clipVideo.subAudios.size(); i++) {
                    SubAudioNode node = new SubAudioNode();
                    node.subAudio = clipVideo.subAudios.get(i);
                    subAudioNodes.add(node);
                }
                adapter.addItems(subAudioNodes);
                adapter.refreshAll();
            }
        }
    }

    /**
     * Returns null only when the adapter holds no items at all; with just the placeholder it
     * returns an empty list, since every add node is skipped.
     */
    public List<SubAudio> getSubAudios() {
        List<SubAudioNode> nodes = adapter.getItems();
        if (nodes == null || nodes.size() == 0) {
            return null;
        }
        List<SubAudio> subAudios = new ArrayList<SubAudio>();
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).nodeType != SubAudioNode.NODE_TYPE_ADD_NODE) {
                subAudios.add(nodes.get(i).subAudio);
            }
        }
        return subAudios;
    }

    /**
     * Indexes the raw adapter list, so 0 is the placeholder and the first audio sits at 1.
     */
    public SubAudioNode getNode(int index) {
        return adapter.getItems().get(index);
    }

    /**
     * Only the upper bound is checked; the list is redrawn in full after the removal.
     */
    public boolean removeNode(int index) {
        if (index >= adapter.getItems().size()) {
            return false;
        }
        adapter.removeItem(index);
        adapter.refreshAll();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 770:
                    // The recorder returns its node and its wave data under separate extras; the
                    // wave list is joined to the node before it is added.
                    AudioClipNode audioNode = data.getParcelableExtra("audio_edit_node");
                    double[] audioWaveList = data.getDoubleArrayExtra("RECORD_FILE_WAVE_LIST");
                    if (audioNode == null) {
                        break;
                    }
                    audioNode.waveList = audioWaveList;
                    addClip(audioNode);
                    break;
                case 769:
                    // Uses the path of the returned Uri as the file location and skips the add
                    // when that path is null.
                    Uri uri = data.getData();
                    String musicFile = uri.getPath();
                    if (musicFile != null) {
                        addFile(musicFile);
                    }
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_subtitle_layout);
    }

    /**
     * Callbacks for the host screen; positions are adapter positions, so they include the
     * placeholder at index 0.
     */
    public interface OnAudioNodeListener {
        void onNodeAdded(SubAudioNode node);

        void onItemClicked(int pos, SubAudioNode node);

        void onItemRemoved(int pos);
    }

    /**
     * When set, an add click calls this instead of opening the built-in source chooser.
     */
    public interface OnAddRequestListener {
        void onAddRequested();
    }
}
