/*
 * Keeps a horizontal, drag-reorderable list of the subtitles of the current clipVideo, with an
 * add-button node at index 0 and one SubtitleNode per subtitle after it. Add, click and swipe
 * events are only passed to an OnSubtitleListener; the host edits the subtitles and reports the
 * outcome back through updateNode. reloadNodes rebuilds the whole list from clipVideo and runs at
 * the end of initViews, after the adapter and drag helper are set up.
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
import com.fennomex.tools.view.drag.ItemDragCallback;
import com.fennomex.ui2_0.adapter.SubtitleAdapter;
import com.fennomex.ui2_0.adapter.node.SubtitleNode;
import com.fennomex.ui2_0.menuManager.menu.SourceConfigFragment;

import java.util.ArrayList;
import java.util.List;

public class SubtitleFragment extends SourceConfigFragment {

    private RecyclerView recyclerView = null;
    private SubtitleAdapter adapter = null;
    private LinearLayoutManager layoutManager = null;
    private ItemTouchHelper itemTouchHelper = null;
    private ItemDragCallback dragCallback = null;

    private OnSubtitleListener listener = null;

    /**
     * Reads the raw adapter list, so index 0 is the add button.
     */
    public SubtitleNode getNode(int index) {
        return adapter.getItems().get(index);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        adapter.setListener(new SubtitleAdapter.SubtitleActionListener() {
            @Override
            public void onAddClick() {
                // Selects the add button itself, so no subtitle stays highlighted while a new one
                // is being added.
                adapter.setSelectedPosition(0);
                if (listener != null) {
                    listener.onAddRequested();
                }
            }

            @Override
            public void onItemClick(int pos) {
                adapter.setSelectedPosition(pos);
                if (listener != null) {
                    listener.onItemClicked(pos);
                }
            }

            @Override
            public void onItemLongClick(int pos, SubtitleAdapter.SubtitleViewHolder holder) {
                itemTouchHelper.startDrag(holder);
            }

            // Only reports the swipe; the list changes only when the host calls updateNode with a
            // null node.
            @Override
            public void onSwipeDelete(int pos) {
                if (listener != null) {
                    listener.onItemRemoved(pos);
                }
            }


        });
    }

    /**
     * A non-negative pos means an existing item (removed when node is null, otherwise updated),
     * and a negative pos means a new node to append; a negative pos with a null node does nothing.
     */
    public void updateNode(int pos, SubtitleNode node) {
        if (pos >= 0) {
            if (node == null) {
                adapter.removeItem(pos);
                adapter.refreshAll();
            } else {
                // Keeps the stored node and copies in only its subtitle, so that node's type and
                // identity stay the same, and redraws just that item.
                adapter.getItems().get(pos).subtitle = node.subtitle;
                adapter.refreshItem(pos);
            }
        } else if (pos < 0 && node != null) {
            // With three items already present, the new node lands at index 3 and the list scrolls
            // there so it is visible.
            adapter.addItem(node);
            recyclerView.scrollToPosition(adapter.getItems().size() - 1);
            adapter.refreshAll();
        }
    }

    public interface OnSubtitleListener {
        void onAddRequested();

        void onItemClicked(int pos);

        void onItemRemoved(int pos);
    }

    public void setListener(OnSubtitleListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView = (RecyclerView) findView(R.id.fragment_subtitle_recycleview);
        adapter = new SubtitleAdapter(recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // the first item is the extra view, not a subtitle
        SubtitleNode extraNode = new SubtitleNode();
        extraNode.nodeType = SubtitleNode.NODE_TYPE_ADD_BUTTON;
        adapter.addItem(extraNode);

        recyclerView.setAdapter(adapter);

        dragCallback = new ItemDragCallback(adapter);
        dragCallback.setDragDirection(ItemTouchHelper.UP);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        reloadNodes();
    }

    /**
     * Returns the adapter's own list, placeholder included.
     */
    public List<SubtitleNode> getNodes() {
        return adapter.getItems();
    }

    public void reloadNodes() {
        // Returns early before initViews or without a source, leaving the list unchanged. Beyond
        // that, clipVideo.subtitles is assumed to be non-null.
        if (clipVideo == null || adapter == null) {
            return;
        }
        adapter.clearItems();

        SubtitleNode extraNode = new SubtitleNode();
        extraNode.nodeType = SubtitleNode.NODE_TYPE_ADD_BUTTON;
        adapter.addItem(extraNode);

        List<SubtitleNode> subtitleNodeList = new ArrayList<SubtitleNode>();
        for (int i = 0; i < clipVideo.subtitles.size(); i++) {
            SubtitleNode node = new SubtitleNode();
            node.subtitle = clipVideo.subtitles.get(i);
            subtitleNodeList.add(node);
        }
        adapter.addItems(subtitleNodeList);
        adapter.refreshAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_subtitle_layout);
    }
}
