/*
 * Shows a horizontal list of audio tracks, music files and recordings, headed by an add-button
 * node and reorderable by long-press drag. A music pick (request 769) or a recorded clip (request
 * 770) arriving in onActivityResult becomes a SubAudio node, is appended and reported through
 * AudioClipListener. That listener also supplies the total duration used to place music on the
 * timeline. Nodes given before initViews wait in pendingNodes; getClipAudios and getNode read them
 * until the adapter exists.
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
import com.fennomex.adapter.node.AudioClipNode;
import com.fennomex.fragment.TNormalFragment;
import com.fennomex.tools.tools.VideoUtils;
import com.fennomex.tools.view.dialog.ActionSheetDialog;
import com.fennomex.tools.view.drag.ItemDragCallback;
import com.fennomex.ui2_0.adapter.SubAudioAdapter;
import com.fennomex.ui2_0.adapter.node.SubAudioNode;
import com.fennomex.ui2_0.bean.ClipAudio;
import com.fennomex.ui2_0.bean.SubAudio;

import java.util.ArrayList;
import java.util.List;

/**
 * 配音 & 音乐
 */
public class ClipAudioFragment1 extends TNormalFragment {

    private RecyclerView recyclerView = null;
    private SubAudioAdapter adapter = null;
    private LinearLayoutManager layoutManager = null;
    /**
     * Total duration against which music clips are scaled; fetched lazily from the listener while
     * it is zero or less.
     */
    private long audioDuration;
    private int selectedIndex = 0;

    private ItemDragCallback dragCallback = null;
    private ItemTouchHelper itemTouchHelper = null;
    private ActionSheetDialog actionSheet = null;

    /**
     * Nodes given to setNodes before the adapter exists, held until initViews adds them after the
     * add-button node.
     */
    private List<SubAudioNode> pendingNodes = null;
    private AudioClipListener listener = null;

    /**
     * Request code 769 must match the case in onActivityResult that turns the returned Uri into a
     * music node.
     */
    private void launchMusicSelector() {
        Intent intent = new Intent(getActivity(), MusicSelectorActivity.class);
        // 769: 选择音乐的请求码
        getActivity().startActivityForResult(intent, 769);
    }

    /**
     * Builds a music node whose share of the video, inVideoEnd, is clip duration over total
     * duration, capped at 1. Example: total 10000 and clip 25000 give ratio 2.5, so end = 10000 /
     * 25000 = 0.4 (only the first 40% of the clip is used) and inVideoEnd = 1.0. A 5000 clip gives
     * inVideoEnd 0.5 and leaves end untouched. With no known total the ratio falls back to 1.
     */
    private void addAudioFile(String path) {
        if (audioDuration <= 0 && listener != null) {
            audioDuration = listener.getAudioDuration();
        }
        SubAudioNode audioNode = new SubAudioNode();
        audioNode.subAudio.filePath = path;
        audioNode.subAudio.duration = VideoUtils.getDuration(path, getActivity());
        audioNode.subAudio.audioType = SubAudio.AUDIO_TYPE_MUSIC;
        float ratio = audioDuration > 0 ? (float) audioNode.subAudio.duration / audioDuration : 1.0f;
        if (ratio > 1.0f) {
            audioNode.subAudio.end = (float) audioDuration / (float) audioNode.subAudio.duration;
        }
        audioNode.subAudio.inVideoEnd = ratio > 1.0f ? 1.0f : ratio;
        adapter.addItem(audioNode);
        adapter.refreshAll();
        if (listener != null) {
            listener.onNodeAdded(audioNode);
        }
    }

    /**
     * Adds a returned recording with no scaling against the total duration; the last list position
     * is selected only when a listener is set.
     */
    private void addClipNode(AudioClipNode node) {
        SubAudioNode audioNode = new SubAudioNode();
        audioNode.subAudio.filePath = node.filePath;
        audioNode.subAudio.audioType = SubAudio.AUDIO_TYPE_RECORD;
        audioNode.subAudio.duration = node.duration;
        adapter.addItem(audioNode);
        adapter.refreshAll();
        if (listener != null) {
            int position = adapter.getItems().size() - 1;
            adapter.setSelectedPosition(position);
            listener.onNodeAdded(audioNode);
        }
    }

    /**
     * Recomputes inVideoEnd of every audio node for a new total: inVideoStart plus (end - start)
     * times the clip's duration, divided by the new total. Example: start 0, end 0.4, duration
     * 25000, total 20000 give a length of 0.5, so inVideoStart 0.1 yields inVideoEnd 0.6. Nothing
     * happens when duration equals audioDuration or the view is not built.
     */
    public void updateAudioDuration(long duration) {
        if (audioDuration != duration) {
            if (adapter == null) {
                return;
            }
            if (adapter.getItems().size() < 1) {
                return;
            }
            for (int i = 0; i < adapter.getItems().size(); i++) {
                SubAudioNode node = adapter.getItems().get(i);
                if (node.nodeType != SubAudioNode.NODE_TYPE_ADD_NODE) {
                    SubAudio audio = node.subAudio;
                    float inVideoStart = audio.inVideoStart;
                    float duration1 = (audio.end - audio.start) * audio.duration / duration;
                    audio.inVideoEnd = inVideoStart + duration1;
                }
            }
        }
    }

    /**
     * The add-button node is added first and pending nodes after it; getNode's pending branch
     * assumes this one-place offset.
     */
    @Override
    protected void initViews() {
        super.initViews();
        recyclerView = (RecyclerView) findView(R.id.fragment_subtitle_recycleview);
        adapter = new SubAudioAdapter(recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // 类型 2 的节点不是音频,在列表中被跳过
        SubAudioNode footerNode = new SubAudioNode();
        footerNode.nodeType = SubAudioNode.NODE_TYPE_ADD_NODE;
        adapter.addItem(footerNode);
        if (pendingNodes != null) {
            adapter.addItems(pendingNodes);
        }
        recyclerView.setAdapter(adapter);

        dragCallback = new ItemDragCallback(adapter);
        dragCallback.setDragDirection(1);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Add taps select position 0, notify the listener and open the music picker; swipe-delete only
     * reports the position through onItemSelected, leaving removal to removeNode.
     */
    @Override
    protected void initListeners() {
        adapter.setListener(new SubAudioAdapter.SubAudioActionListener() {
            @Override
            public void onItemClick(int position) {
                selectedIndex = position;
                adapter.setSelectedPosition(position);
                if (listener != null) {
                    listener.onNodeChanged(position, adapter.getItem(position));
                }
            }

            @Override
            public void onItemLongClick(int position, SubAudioAdapter.SubAudioViewHolder holder) {
                itemTouchHelper.startDrag(holder);
            }

            @Override
            public void onAddClick() {
                selectNode(0);
                if (listener != null) {
                    listener.onAddClick();
                }
                launchMusicSelector();
            }

            @Override
            public void onSwipeDelete(int position) {
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_subtitle_layout);
    }

    /**
     * Returns the live SubAudio objects of every non-add node in adapter order, or null when the
     * adapter has no items; needs initViews to have run, since adapter is read without a check.
     */
    public List<SubAudio> getSubAudios() {
        List<SubAudio> models = null;
        List<SubAudioNode> nodes = adapter.getItems();
        if (nodes != null && nodes.size() != 0) {
            models = new ArrayList<>();
            for (int i = 0; i < nodes.size(); i++) {
                int type = nodes.get(i).nodeType;
                if (type == 2) {
                    continue;
                }
                models.add(nodes.get(i).subAudio);
            }
        }
        return models;
    }

    public void setListener(AudioClipListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        if (adapter != null)
            adapter.refreshAll();
    }

    /**
     * Wraps each audio in a new ClipAudio, reading pendingNodes before the view exists and the
     * adapter afterwards; null when neither holds nodes.
     */
    public List<ClipAudio> getClipAudios() {
        List<ClipAudio> clipAudios = null;
        if (adapter == null) {
            if (pendingNodes != null) {
                clipAudios = new ArrayList<>();
                for (int i = 0; i < pendingNodes.size(); i++) {
                    int type = pendingNodes.get(i).nodeType;
                    if (type == 2) {
                        continue;
                    }
                    ClipAudio model = new ClipAudio(pendingNodes.get(i).subAudio);
                    clipAudios.add(model);
                }
            }
        } else {
            List<SubAudioNode> nodes = adapter.getItems();
            if (nodes != null && nodes.size() != 0) {
                clipAudios = new ArrayList<>();
                for (int i = 0; i < nodes.size(); i++) {
                    int type = nodes.get(i).nodeType;
                    if (type == 2) {
                        continue;
                    }
                    ClipAudio model = new ClipAudio(nodes.get(i).subAudio);
                    clipAudios.add(model);
                }
            }
        }
        return clipAudios;
    }

    /**
     * Before initViews the list replaces any earlier pending list; afterwards its nodes are
     * appended to the adapter and the view refreshed.
     */
    public void setNodes(List<SubAudioNode> nodes) {
        if (adapter == null) {
            this.pendingNodes = nodes;
        } else {
            adapter.addItems(nodes);
            adapter.refreshAll();
        }
    }

    /**
     * Positions count the add-button node at 0, so in the pending branch position p maps to
     * pendingNodes index p - 1, and 0 or out-of-range positions give null; the adapter branch has
     * no bounds check.
     */
    public SubAudioNode getNode(int position) {
        if (adapter == null) {
            if (pendingNodes != null && position <= pendingNodes.size() && position > 0) {
                return pendingNodes.get(position - 1);
            }
        } else {
            return adapter.getItems().get(position);
        }
        return null;
    }

    public void selectNode(int position) {
        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }
    }

    /**
     * Requires the adapter; selection falls back to position 0 after removal.
     */
    public void removeNode(int position) {
        adapter.removeItem(position);
        adapter.setSelectedPosition(0);
        adapter.refreshAll();
    }

    /**
     * Non-OK results are dropped. Request 769 adds the picked file's Uri path as music; 770
     * attaches the returned wave list to the recorded clip node before adding it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 769: {
                Uri uri = data.getData();
                String path = uri.getPath();
                if (path != null) {
                    addAudioFile(path);
                }
            }
            break;
            case 770: {
                AudioClipNode clipNode = data.getParcelableExtra("audio_edit_node");
                double[] list = data.getDoubleArrayExtra("RECORD_FILE_WAVE_LIST");
                if (clipNode != null) {
                    clipNode.waveList = list;
                    addClipNode(clipNode);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Callbacks to the hosting screen; getAudioDuration supplies the total that music nodes are
     * scaled against.
     */
    public interface AudioClipListener {

        void onAddClick();

        void onNodeAdded(SubAudioNode node);

        void onNodeChanged(int position, SubAudioNode node);

        void onItemSelected(int position);

        long getAudioDuration();
    }
}
