/*
 * Manages a horizontal strip of video and photo clips that always ends in an "add" node, and
 * reports changes to a ClipListener. A tap selects a clip, or, on the last node, opens a source
 * sheet for recording video, taking a photo or picking local files. A long press starts a drag
 * reorder, and delete asks for confirmation first. Captured or picked media is checked on the wait
 * dialog's runner, then added to the adapter through handler posts. After that,
 * MSG_CLIP_DATASET_CHANGED scrolls to the end, refreshes the strip and sends the collected clips
 * to the listener. Adding is refused once the list holds more than 10 nodes, counting the add
 * node.
 */
package com.fennomex.ui2_0.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.xpro.R;
import com.fennomex.activity.LocalSelectFileParentActivity;
import com.fennomex.adapter.node.AppVideo;
import com.fennomex.adapter.node.BaseFile;
import com.fennomex.common.StorageManager;
import com.fennomex.fragment.TNormalFragment;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.tools.tools.LogUtils;
import com.fennomex.tools.tools.VideoUtils;
import com.fennomex.tools.view.TransparentWaitDialog;
import com.fennomex.tools.view.dialog.ActionSheetDialog;
import com.fennomex.tools.view.dialog.ActionSheetListener;
import com.fennomex.tools.view.drag.ItemDragCallback;
import com.fennomex.ui2_0.adapter.VideoSourceAdapter;
import com.fennomex.ui2_0.adapter.node.ClipNode;
import com.fennomex.ui2_0.bean.ClipVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClipVideoFragment extends TNormalFragment {

    private ActionSheetDialog deleteDialog;

    /**
     * Callbacks to the host: a transition tap with the clip's transferID, the full clip list after
     * a dataset change, a tapped clip node, the index passed after a deletion, and the end of a
     * drag.
     */
    public interface  ClipListener {
        void onTransitionClicked(int position, int transferId);
        void onClipsCollected(List<ClipVideo> clips);
        void onClipNodeChanged(int position, ClipNode node);
        void onClipSelected(int position);
        void onChanged();
    }

    /**
     * Handler message codes: 1 scrolls, refreshes the strip and reports the clips; 2 shows the
     * over-limit toast.
     */
    private static final int MSG_CLIP_DATASET_CHANGED = 1;
    private static final int MSG_CLIP_TOO_MUCH = 2;

    private RecyclerView recyclerView = null;
    private VideoSourceAdapter clipAdapter = null;

    private LinearLayoutManager layoutManager = null;
    private ItemDragCallback touchCallback = null;
    private ItemTouchHelper itemTouchHelper = null;

    private ActionSheetDialog sourceDialog = null;

    private TransparentWaitDialog loadingRunner = null;
    private ClipListener listener = null;

    /**
     * Set by setDragEnabled; a long press starts a drag only while this is true, and exitEditMode
     * turns it back on.
     */
    private boolean dragEnabled = true;

    /**
     * Target files handed to the camera apps. They stay in fields across the external activity so
     * onActivityResult can check that the file was written before it is moved into the video
     * folder.
     */
    File recordVideoFile = null;
    private File takePhotoFile = null;

    /**
     * The last index holds the add node, not a real clip.
     */
    public ClipNode getClipNode(int position) {
        return clipAdapter.getItems().get(position);
    }

    @Override
    protected void initListeners() {
        // When a drag ends, the adapter settles the new order and the host is told through
        // onChanged. touchCallback and clipAdapter are created in initViews, so that method must
        // run before this one.
        touchCallback.setOnDragListener(new ItemDragCallback.Listener() {
            @Override
            public void onDragFinished() {
                clipAdapter.finishDrag();
                if (listener != null)
                    listener.onChanged();
            }
        });
        clipAdapter.setOnItemListener(new VideoSourceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The last item is always the add node, so tapping it opens the source sheet
                // instead of selecting a clip.
                if (position == clipAdapter.getItems().size() - 1) {
                    showAddSourceDialog();
                }
                else {
                    // Scrolls one item past the tap in the direction of travel from the currently
                    // selected clip, then gives the tapped item flag 0 and redraws it before the
                    // host is told.
                    scrollAfterMove(clipAdapter.findSelectedPosition(), position);
                    clipAdapter.setItemFlag(position, 0);
                    clipAdapter.refreshItem(position);
                    if (listener != null) {
                        listener.onClipNodeChanged(position, clipAdapter.getItem(position));
                    }
                }
            }

            @Override
            public void onItemLongClick(int position, VideoSourceAdapter.VideoSourceViewHolder holder) {
                if (dragEnabled) {
                    // The add node can't be dragged, and edit mode is switched on before the drag
                    // starts.
                    if (position != clipAdapter.getItems().size() - 1) {
                        clipAdapter.setEditMode(true);
                        itemTouchHelper.startDrag(holder);
                    }
                }
            }
            @Override
            public void onTransClick(int position) {
                // Flag 1 is applied to the item only when a listener is set, so without a host
                // this tap changes nothing.
                if (listener != null) {
                    listener.onTransitionClicked(position,
                            clipAdapter.getItems().get(position).clipVideo.transferID);
                    clipAdapter.setItemFlag(position, 1);
                    clipAdapter.refreshItem(position);
                }
            }
            @Override
            public void onDeleteClick(int position) {
                confirmDelete(position);
            }
        });
    }

    /**
     * Alert with Cancel at index 0 and OK at index 1; only OK removes the clip. The listener then
     * receives the same index, which after removal points at the node that followed.
     */
    private void confirmDelete(final int position) {

        String[] items = new String[] { getString(R.string.cancel), getString(R.string.ok)};
        deleteDialog = new ActionSheetDialog(getString(R.string.confirm_deletion), null, null, null, items, getContext(),
                ActionSheetDialog.DialogStyle.Alert, new ActionSheetListener() {
            @Override
            public void onItemClick(Object sender, int which) {
                if (which == 1) {
                    deleteClip(position);
                    if (listener != null) listener.onClipSelected(position);
                }
            }
        });
        deleteDialog.show();
    }

    /**
     * Unlike setClipVideo, this does not redraw; the caller must refresh if the change should
     * show.
     */
    public void setTransferId(int transferId, int position) {
        clipAdapter.getItems().get(position).clipVideo.transferID = transferId;
    }

    public void setClipVideo(ClipVideo clipVideo, int position) {
        clipAdapter.getItems().get(position).clipVideo = clipVideo;
        clipAdapter.refreshItem(position);
    }

    public void setListener(ClipListener l) {
        listener = l;
    }

    /**
     * Rebuilds the list from videos plus a trailing add node. With null, only the add node is left
     * and the listener is not called. Otherwise the listener always gets collectClips(), and
     * collectNow only decides whether the views are redrawn here. Nothing happens if the adapter
     * has not been created yet.
     */
    public void setClips(List<ClipVideo> videos, boolean collectNow) {
        if (clipAdapter != null) {
            clipAdapter.clearItems();
            if (videos == null) {
                ClipNode node = new ClipNode();
                // trailing "add" button
                node.trackType = 2;
                clipAdapter.addItem(node);
            }
            else {
                for (int i = 0; i < videos.size(); i++) {
                    ClipNode node = new ClipNode();
                    node.clipVideo = videos.get(i);
                    clipAdapter.addItem(node);
                }

                ClipNode node = new ClipNode();
                node.trackType = 2;
                clipAdapter.addItem(node);

                if (collectNow) clipAdapter.refreshAll();

                if (listener != null) listener.onClipsCollected(collectClips());
            }
        }
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    /**
     * Keeps the neighbour of the target in view. Example with 5 items (4 clips plus the add node):
     * moving from 1 to 3 scrolls to 4, because 3 < 4; moving from 3 to 0 does not scroll, because
     * nothing comes before index 0.
     */
    private void scrollAfterMove(int from, int to) {
        if (to > from) {
            if (to < clipAdapter.getItemCount() - 1)
                recyclerView.scrollToPosition(to +1);
        }
        else {
            if (to >= 1)
                recyclerView.scrollToPosition(to - 1);
        }
    }

    /**
     * Builds a horizontal list seeded with only the add node, then wires drag reordering through
     * ItemTouchHelper with an ItemDragCallback over the same adapter.
     */
    @Override
    protected void initViews() {

        loadingRunner = new TransparentWaitDialog(getContext());
        recyclerView = ((RecyclerView) findView(R.id.fragment_video_source_recycler_view));
        recyclerView.setHasFixedSize(true);
        clipAdapter = new VideoSourceAdapter(recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        ClipNode node = new ClipNode();
        // trailing "add" button
        node.trackType = 2;

        clipAdapter.addItem(node);

        recyclerView.setAdapter(clipAdapter);

        touchCallback = new ItemDragCallback(clipAdapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public void enableEditMode() {
        if (!clipAdapter.isEditMode()) {
            clipAdapter.setEditMode(true);
            clipAdapter.refreshAll();
        }
    }

    public void disableEditMode() {
        if (clipAdapter.isEditMode()) {
            clipAdapter.setEditMode(false);
            clipAdapter.refreshAll();
        }
    }

    /**
     * Unlike disableEditMode, this also re-enables dragging, even when edit mode was already off.
     */
    public void exitEditMode() {
        if (clipAdapter.isEditMode()) {
            disableEditMode();
            clipAdapter.refreshAll();
        }
        dragEnabled = true;
    }

    public void deleteClip(int position) {
        clipAdapter.removeItem(position);
        clipAdapter.refreshAll();
    }

    /**
     * Returns null only before the adapter exists. Otherwise it returns a new list holding the
     * clipVideo of each node whose trackType is 1, in strip order, so the add node (type 2) is
     * left out.
     */
    public List<ClipVideo> collectClips() {

        List<ClipVideo> clips = null;
        if(clipAdapter == null) {
            return clips;
        }
        else {
            clips = new ArrayList<>();
            for (int i = 0; i < clipAdapter.getItems().size(); i++) {
                // only real clips, not the trailing button
                if (clipAdapter.getItems().get(i).trackType == 1)
                    clips.add(clipAdapter.getItems().get(i).clipVideo);
            }
        }

        return  clips;
    }

    public void resetClipState(int position) {
        if (position <= clipAdapter.getItems().size())
            clipAdapter.setItemFlag(position, 0);
    }

    /**
     * Both messages are sent only after the adapter change they report, from runnables posted
     * through the handler.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CLIP_DATASET_CHANGED:
                recyclerView.scrollToPosition(clipAdapter.getItems().size()-1);
                clipAdapter.refreshAll();
                if (listener != null) listener.onClipsCollected(collectClips());
                break;
            case MSG_CLIP_TOO_MUCH:
                LogUtils.showToast(getContext(), getString(R.string.max_support_count));
                break;
            default:
                break;
        }
    }

    private void showAddSourceDialog() {

        // More than 10 nodes, the add node included, means 10 clips. With 9 clips plus the add
        // node (size 10), one more is allowed; with 10 clips (size 11), the toast is shown.
        if (clipAdapter.getItems().size() > 10) {
            LogUtils.showToast(getContext(), getString(R.string.max_support_count));
            return;
        }
        String[] items = new String[] { getString(R.string.record_video),
                getString(R.string.take_photo),getString(R.string.album)};
        sourceDialog = new ActionSheetDialog( getString(R.string.choose_video_source), null,
                getString(R.string.cancel), null, items, getActivity(), ActionSheetDialog.DialogStyle.ActionSheet,
                new ActionSheetListener() {
                    @Override
                    public void onItemClick(Object sender, int which) {
                        // Sheet indexes follow the items array: 0 is record video, 1 is take
                        // photo, 2 is album.
                        if (which == 0) {
                            captureVideo();
                        }
                        else if (which == 1) {
                            capturePhoto();
                        }
                        else if (which == 2) {
                            pickLocalFile();
                        }
                    }
                });

        sourceDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_video_source_layout);
    }

    /**
     * The temporary name carries a timestamp. Request code 3 is matched in onActivityResult, which
     * leads to onVideoCaptured moving the recording under a final name.
     */
    private void captureVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        recordVideoFile = new File(StorageManager.getInstance().getVideoPath(),
                "temp-recordVideo" + FormatUtils.currentDate("yyyyMMddHHmmss") + ".mp4");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(recordVideoFile));
        getActivity().startActivityForResult(intent, 3);
    }

    /**
     * The photo goes to the temp folder first under request code 1; onPhotoCaptured later moves it
     * into the video folder.
     */
    private void capturePhoto() {

        /* Start the system camera */
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoFile = new File(StorageManager.getInstance().getTempFolder(),
                "takePhoto" + FormatUtils.currentDate("yyyyMMddHHmmss") + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhotoFile));
        getActivity().startActivityForResult(intent, 1);
    }

    /**
     * Duration comes from the picked AppVideo's fileDur, and trackType 1 marks a real clip so that
     * collectClips includes it.
     */
    private void addVideoClip(AppVideo video) {
        ClipNode node = new ClipNode();
        node.clipVideo.duration = video.fileDur;
        node.clipVideo.filePath = video.filePath;
        // 2 = video clip
        node.clipVideo.clipType = ClipVideo.CLIP_TYPE_VIDEO;
        node.trackType = 1;
        clipAdapter.addItem(node);
    }

    /**
     * Photos get the fixed default image duration, since they have no length of their own.
     */
    private void addPhotoClip(String path) {
        ClipNode node = new ClipNode();
        node.clipVideo.filePath = path;
        // 1 = photo clip
        node.clipVideo.clipType = ClipVideo.CLIP_TYPE_IMAGE;
        node.clipVideo.duration = ClipVideo.CLIP_IMAGE_DEFAULT_TIME;
        node.trackType = 1;
        clipAdapter.addItem(node);
    }

    /**
     * Checks files on the loader's worker, then adds them on the UI thread and stops at the same
     * size-over-10 cap, posting a toast message.
     * Files that are neither video nor image are skipped. The UI is refreshed through the handler.
     */
    public void importSelectedFiles(final List<BaseFile> files) {

        if (files != null) {
            loadingRunner.runWithProgress(new Runnable() {
                @Override
                public void run() {
                    // accepted and asVideo are parallel lists: the flag at index i says how
                    // accepted.get(i) is added. A path found by hasAsset is treated as a video and
                    // later cast to AppVideo, so such entries must be AppVideo instances.
                    final List<BaseFile> accepted = new ArrayList<>();
                    final List<Boolean> asVideo = new ArrayList<>();
                    for (int i = 0; i < files.size(); i++) {
                        if (StorageManager.getInstance().hasAsset(files.get(i).filePath)) {
                            accepted.add(files.get(i));
                            asVideo.add(Boolean.TRUE);
                        }
                        else if (StorageManager.getInstance().checkExists(files.get(i).filePath)) {
                            accepted.add(files.get(i));
                            asVideo.add(Boolean.FALSE);
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < accepted.size(); i++) {
                                // The cap is checked before each addition while the add node is
                                // still in the list, so the limit matches showAddSourceDialog.
                                if (clipAdapter.getItems().size() > 10) {
                                    handler.sendEmptyMessage(MSG_CLIP_TOO_MUCH);
                                    break;
                                }
                                if (asVideo.get(i)) {
                                    addVideoClip((AppVideo) accepted.get(i));
                                }
                                else {
                                    addPhotoClip(accepted.get(i).filePath);
                                }
                            }
                            // After the new items are in, the add node is moved back to the end
                            // before the refresh message is sent.
                            clipAdapter.moveAddItemToEnd();
                            handler.sendEmptyMessage(MSG_CLIP_DATASET_CHANGED);
                        }
                    });
                }
            });

        }
    }

    /**
     * Runs on the wait dialog's runner. The temporary recording is renamed to a timestamped
     * "recordVideo-" name in the video folder, its duration is read from the renamed file, and the
     * node is handed to insertBeforeAddNode.
     */
    private void onVideoCaptured() {
        loadingRunner.runWithProgress(new Runnable() {
            @Override
            public void run() {
                if (clipAdapter.getItems().size() > 10) {
                    handler.sendEmptyMessage(MSG_CLIP_TOO_MUCH);
                    return;
                }
                String newFileName = "recordVideo-" + FormatUtils.currentDate("yyyyMMddHHmmss") + ".mp4";
                File dstFile = new File(StorageManager.getInstance().getVideoPath(), newFileName);
                recordVideoFile.renameTo(dstFile);

                ClipNode node = new ClipNode();
                node.clipVideo.filePath = dstFile.getAbsolutePath();
                node.clipVideo.duration = VideoUtils.getDuration(dstFile.getAbsolutePath(), getContext());
                node.clipVideo.clipType = ClipVideo.CLIP_TYPE_VIDEO;
                insertBeforeAddNode(node);
            }
        });
    }

    private void onPhotoCaptured() {
        loadingRunner.runWithProgress(new Runnable() {
            @Override
            public void run() {
                if (clipAdapter.getItems().size() > 10) {
                    handler.sendEmptyMessage(MSG_CLIP_TOO_MUCH);
                    return;
                }
                // A 0–999 suffix keeps two photos taken in the same second from getting the same
                // name.
                int randomNum = (int) (Math.random() * 1000.0);
                String newFileName = FormatUtils.currentDate("yyyyMMddHHmmss") + "-" + randomNum + ".jpg";
                File dstFile = new File(StorageManager.getInstance().getVideoPath(), newFileName);
                takePhotoFile.renameTo(dstFile);

                ClipNode node = new ClipNode();
                node.clipVideo.filePath = dstFile.getAbsolutePath();
                node.clipVideo.duration = ClipVideo.CLIP_IMAGE_DEFAULT_TIME;
                node.clipVideo.clipType = ClipVideo.CLIP_TYPE_IMAGE;
                //Add before button
                insertBeforeAddNode(node);
            }
        });

    }

    // The adapter is changed on the UI thread, not on the loader's worker.
    private void insertBeforeAddNode(final ClipNode node) {
        // Inserting at size - 1 keeps the add node last. For example, with 3 clips plus the add
        // node (size 4), the new node goes to index 3 and the add node moves to 4.
        handler.post(new Runnable() {
            @Override
            public void run() {
                clipAdapter.insert(clipAdapter.getItems().size() - 1, node);
                handler.sendEmptyMessage(MSG_CLIP_DATASET_CHANGED);
            }
        });
    }

    /**
     * Opens the local file picker in select mode 3 with request code 2; the chosen files come back
     * in the "intent_bundle" extra.
     */
    private void pickLocalFile() {
        Intent intent = new Intent(getContext(), LocalSelectFileParentActivity.class);
        intent.putExtra("local_file_select_model", 3);
        getActivity().startActivityForResult(intent, 2);
    }

    /**
     * Request codes match the launches: 1 is photo, 2 is local files, 3 is video. Camera results
     * are used only if the target file exists as a regular file, and any result other than
     * RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (takePhotoFile != null && takePhotoFile.isFile()) {
                        onPhotoCaptured();
                    }
                    break;
                case 3:
                    if (recordVideoFile != null && recordVideoFile.isFile()) {
                        onVideoCaptured();
                    }
                    break;
                case 2:
                    Bundle b = data.getBundleExtra("intent_bundle");
                    List<BaseFile> files = b.getParcelableArrayList("LOCAL_SELECTED_FILES");
                    importSelectedFiles(files);
                    break;
                default:
                    break;
            }

        }
    }
}
