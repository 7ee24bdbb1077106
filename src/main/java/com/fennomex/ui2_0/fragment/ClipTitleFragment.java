/*
 * Shows subtitles in a horizontal list headed by an add-button node, with long-press drag
 * reordering. Clicks, add taps and swipe-deletes are forwarded to TitleClipListener, and edited
 * results come back through updateSubtitle. Subtitles given before the view exists wait in
 * pendingSubtitles and are loaded at the end of initViews; getSubtitles returns that pending list
 * itself until then.
 */
package com.fennomex.ui2_0.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.xpro.R;
import com.fennomex.fragment.TNormalFragment;
import com.fennomex.tools.view.drag.ItemDragCallback;
import com.fennomex.ui2_0.adapter.SubtitleAdapter;
import com.fennomex.ui2_0.adapter.node.SubtitleNode;
import com.fennomex.ui2_0.bean.Subtitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕
 */
public class ClipTitleFragment extends TNormalFragment {

    private RecyclerView recyclerView = null;
    private SubtitleAdapter adapter = null;
    private LinearLayoutManager layoutManager = null;

    private ItemTouchHelper itemTouchHelper = null;
    private ItemDragCallback dragCallback = null;

    /**
     * Latest time passed to setCurrentTime.
     */
    private long lastTime = 0;
    private TitleClipListener listener = null;

    /**
     * Subtitles given to setSubtitles before the adapter exists.
     */
    private List<Subtitle> pendingSubtitles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_subtitle_layout);
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView = (RecyclerView) findView(R.id.fragment_subtitle_recycleview);
        adapter = new SubtitleAdapter(recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // 类型 1 的节点不带字幕,在列表中被跳过
        SubtitleNode footNode = new SubtitleNode();
        footNode.nodeType = SubtitleNode.NODE_TYPE_ADD_BUTTON;
        adapter.addItem(footNode);
        recyclerView.setAdapter(adapter);

        dragCallback = new ItemDragCallback(adapter);
        dragCallback.setDragDirection(1);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Runs after the adapter is set, so setSubtitles now fills the list and clears the pending
        // copy instead of storing it again.
        if (pendingSubtitles != null) {
            setSubtitles(pendingSubtitles);
        }
    }

    /**
     * Add taps select position 0 before notifying; swipe-delete only reports the position, and
     * removal happens when removeItem or updateSubtitle is called.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        adapter.setListener(new SubtitleAdapter.SubtitleActionListener() {
            @Override
            public void onItemClick(int position) {
                adapter.setSelectedPosition(position);
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }

            @Override
            public void onItemLongClick(int position, SubtitleAdapter.SubtitleViewHolder holder) {
                itemTouchHelper.startDrag(holder);
            }

            @Override
            public void onAddClick() {
                adapter.setSelectedPosition(0);
                if (listener != null) {
                    listener.onAddClick();
                }
            }

            @Override
            public void onSwipeDelete(int position) {
                if (listener != null)
                    listener.onItemRemoved(position);
            }
        });
    }

    /**
     * Appends a node per subtitle without clearing existing ones, so a second call adds to the
     * first; a null list clears the adapter.
     */
    public void setSubtitles(List<Subtitle> subtitles) {
        if (adapter == null) {
            this.pendingSubtitles = subtitles;
            return;
        }
        if (subtitles == null) {
            adapter.clearItems();
            return;
        }

        for (int i = 0; i < subtitles.size(); i++) {
            SubtitleNode node = new SubtitleNode();
            node.subtitle = subtitles.get(i);
            adapter.addItem(node);
        }
        this.pendingSubtitles = null;
    }

    /**
     * A non-negative position with a subtitle replaces that node's subtitle and refreshes it; with
     * null it removes the node. A negative position with a subtitle appends a new node and scrolls
     * to it, e.g. updateSubtitle(-1, s); a negative position with null does nothing.
     */
    public void updateSubtitle(int position, Subtitle subtitle) {
        if (position >= 0) {
            if (subtitle != null) {
                adapter.getItems().get(position).subtitle = subtitle;
                adapter.refreshItem(position);
            } else {
                adapter.removeItem(position);
                adapter.refreshAll();
            }
        } else if (position < 0 && subtitle != null) {
            SubtitleNode node = new SubtitleNode();
            node.subtitle = subtitle;
            adapter.addItem(node);
            recyclerView.scrollToPosition(adapter.getItems().size() - 1);
            adapter.refreshAll();
        }
    }

    /**
     * The adapter's own list, add-button node included.
     */
    public List<SubtitleNode> getNodes() {
        return adapter.getItems();
    }

    /**
     * Before initViews this returns the pending list itself. Afterwards a list of exactly one node
     * gives null; any other size skips type 1 nodes, so an empty adapter gives an empty list
     * rather than null.
     */
    public List<Subtitle> getSubtitles() {
        List<Subtitle> models = null;
        if (adapter == null) {
            if (pendingSubtitles != null) {
                models = pendingSubtitles;
            }
        } else {
            List<SubtitleNode> nodes = adapter.getItems();
            if (nodes != null && nodes.size() != 1) {
                models = new ArrayList<>();
                for (int i = 0; i < nodes.size(); i++) {
                    int type = nodes.get(i).nodeType;
                    if (type == 1) {
                        continue;
                    }
                    models.add(nodes.get(i).subtitle);
                }
            }
        }
        return models;
    }

    /**
     * Only records the time; a repeat of the last value returns early.
     */
    public void setCurrentTime(long currentTime) {
        if (lastTime == currentTime) {
            return;
        }
        lastTime = currentTime;
    }

    /**
     * Needs the adapter built; unlike selectItem it has no null check.
     */
    public void removeItem(int position) {
        adapter.removeItem(position);
        adapter.refreshAll();
    }

    public void selectItem(int index) {
        if (adapter != null)
            adapter.setSelectedPosition(index);
    }

    public void refreshItem(int position) {
        adapter.refreshItem(position);
    }

    public void setListener(TitleClipListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the hosting screen for add taps, selections and swipe-deletes by list position.
     */
    public interface TitleClipListener {
        void onAddClick();

        void onItemSelected(int position);

        void onItemRemoved(int position);
    }
}
