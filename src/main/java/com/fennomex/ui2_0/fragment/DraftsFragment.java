/*
 * Shows saved drafts from the download folder in a grid, with a leading "new project" cell, and
 * opens either one in the clip editor activity. Drafts are read on the wait dialog's runner, then
 * the adapter is refilled on the grid's thread, and handler message 1 refreshes it and toggles the
 * empty text. A long press enters edit mode, where taps toggle selection and the delete control
 * removes the selected draft folders; message 3 then leaves edit mode. needsReload is set when the
 * editor is opened, so the next visible onResume reloads the list. The grid uses 2 columns in
 * portrait and 4 in landscape.
 */
package com.fennomex.ui2_0.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.common.StorageManager;
import com.fennomex.fragment.TNormalFragment;
import com.fennomex.tools.tools.LogUtils;
import com.fennomex.tools.view.TransparentWaitDialog;
import com.fennomex.tools.view.dialog.ActionSheetDialog;
import com.fennomex.tools.view.dialog.ActionSheetListener;
import com.fennomex.ui2_0.activity.VideoClipFragmentActivity;
import com.fennomex.ui2_0.adapter.LocalVideoAdapter;
import com.fennomex.ui2_0.bean.ClipEntry;
import com.fennomex.ui2_0.bean.ClipFileEntry;
import com.fennomex.ui2_0.util.ProjectStorage;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class DraftsFragment extends TNormalFragment {

    private GridView draftGridView = null;
    private LocalVideoAdapter draftsAdapter = null;
    private TransparentWaitDialog draftLoader = null;
    private LinearLayout editLayout = null;
    private TextView emptyTextView = null;

    /**
     * Set whenever a draft or a new project is opened, and cleared by onResume as it reloads.
     */
    private boolean needsReload = false;
    private ActionSheetDialog deleteDialog = null;
    private ActionSheetDialog confirmDialog = null;

    private boolean hasSelection = false;
    private int selectedIndex;
    /**
     * Last orientation applied to the grid; onConfigurationChanged compares against it to skip
     * repeated column changes.
     */
    private int lastOrientation = Configuration.ORIENTATION_PORTRAIT;;

    /**
     * Called from onResume, so the columns also follow an orientation change that happened while
     * the fragment was not visible.
     */
    private void updateColumns() {
        lastOrientation = getResources().getConfiguration().orientation;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            draftsAdapter.setColumnCount(4);
            draftGridView.setNumColumns(4);
        }
        else {
            draftsAdapter.setColumnCount(2);
            draftGridView.setNumColumns(2);
        }
    }
    @Override
    protected void initListeners() {
        super.initListeners();

        draftsAdapter.setOnItemClickListener(new LocalVideoAdapter.OnLocalItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (draftsAdapter.isEditMode()) {
                    // In edit mode a tap only toggles selection for the batch delete and redraws
                    // that cell.
                    draftsAdapter.getItems().get(position).selected =
                            !draftsAdapter.getItems().get(position).selected;
                    draftsAdapter.refreshItemView(position);
                }
                else {
                    // The checked entry is the new-project cell that loadDrafts puts first; it
                    // opens the editor in mode 2 with an empty bundle.
                    if (draftsAdapter.getItem(position).checked) {
                        needsReload = true;
                        Intent intent = new Intent(getContext(), VideoClipFragmentActivity.class);
                        intent.putExtra("clips_model", 2);
                        intent.putExtra("intent_bundle", new Bundle());
                        startActivity(intent);
                    }
                    else {
                        openDraft(position);
                        needsReload = true;
                    }
                }
            }

            @Override
            public void onItemLongClick(int position) {
                // A long press starts edit mode, where taps select drafts for the batch delete.
                draftsAdapter.setEditMode(true);
                editLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDeleteClick(final int position) {
                // Single-item delete, where OK is index 1. The draft's path under the download
                // folder is removed on the runner, and if it still exists afterwards a plain
                // delete is tried. The item is then removed on the grid's thread, and message 1
                // refreshes the view.
                deleteDialog = new ActionSheetDialog(getString(R.string.confirm_deletion), null, null, null,
                        new String[]{ getString(R.string.cancel), getString(R.string.ok)}, getContext(),
                        ActionSheetDialog.DialogStyle.Alert, new ActionSheetListener() {
                    @Override
                    public void onItemClick(Object sender, int which) {
                        if (which == 1) {
                            draftLoader.runWithProgress(new Runnable(){

                                @Override
                                public void run() {
                                    StorageManager.getInstance().deleteRecursively(new File(
                                            StorageManager.getInstance().getDownloadFolder(), draftsAdapter.getItem(position).entry.filePath));

                                    File path = new File(StorageManager.getInstance().getDownloadFolder(), draftsAdapter.getItem(position).entry.filePath);
                                    if (path.exists()) {
                                        path.delete();
                                    }
                                    draftGridView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            draftsAdapter.removeItemAt(position);
                                            handler.sendEmptyMessage(1);
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
                deleteDialog.show();
            }
        });
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        hasSelection = true;
    }

    /**
     * Message 1 refreshes and shows the empty text only when the adapter has no items. Message 3
     * follows a batch delete and leaves edit mode before refreshing.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                draftsAdapter.refresh();
                if (draftsAdapter.getCount() == 0)
                    emptyTextView.setVisibility(View.VISIBLE);
                else if (emptyTextView.getVisibility() != View.GONE)
                    emptyTextView.setVisibility(View.GONE);
                break;
            default:
                break;
            case 3://delete selected drafts
                if (draftsAdapter.isEditMode()) {
                    draftsAdapter.setEditMode(false);
                    draftsAdapter.selectAll(false);
                    hideEditLayout();
                }
                draftsAdapter.refresh();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_drafts_fragment_layout);
    }

    /**
     * Acts only while visible: it reapplies the columns, reloads once if an editor was opened, and
     * drops any edit mode along with its selection.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()) {
            updateColumns();
            if (needsReload) {
                needsReload = false;
                loadDrafts();
            }
            if (draftsAdapter.isEditMode()) {
                draftsAdapter.setEditMode(false);
                draftsAdapter.selectAll(false);
                hideEditLayout();
            }
        }
    }

    /**
     * Builds the grid with its entry animation and adapter, hides the edit bar and registers the
     * two delete controls handled in onClick. The first load starts only after all of this, so the
     * adapter exists.
     */
    @Override
    protected void initViews() {
        super.initViews();

        emptyTextView = findTextView(R.id.fragment_drafts_no_file_textview);

        draftGridView = (GridView) findView(R.id.fragment_drafts_fragment_gridview);
        draftGridView.setLayoutAnimation(createLayoutAnimation());
        draftsAdapter = new LocalVideoAdapter(getContext(), draftGridView);
        draftGridView.setAdapter(draftsAdapter);

        draftLoader = new TransparentWaitDialog(getContext());
        editLayout = (LinearLayout) findView(R.id.fragment_drafts_edit_layout);
        editLayout.setVisibility(View.GONE);

        findClickableView(R.id.fragment_drafts_edit_delete_button_layout);
        findClickableView(R.id.fragment_drafts_edite_delete_button);

        loadDrafts();
    }

    /**
     * Each cell fades from 0 to 1 while sliding down from one own height above, over 300 ms. The
     * delay of 0.5 starts each cell 150 ms after the previous one, in random order.
     */
    protected LayoutAnimationController createLayoutAnimation() {

        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(300);
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_RANDOM);

        return controller;
    }

    /**
     * The summaries are sorted by ClipFileEntry's own ordering; a null result leaves only the
     * new-project entry.
     */
    private void loadDrafts() {
        draftLoader.runWithProgress(new Runnable() {

            @Override
            public void run() {
                final List<ClipFileEntry> drafts;
                drafts = ProjectStorage.listProjectSummaries(StorageManager.getInstance().getDownloadFolder().getAbsolutePath());
                if (drafts != null) {
                    Collections.sort(drafts);
                }
                // Read on the loader's worker, then cleared and refilled on the UI thread; message 1
                // updates the UI afterwards.
                draftGridView.post(new Runnable() {
                    @Override
                    public void run() {
                draftsAdapter.clearItems();

                // The new-project entry always sits at index 0, so the grid has at least one item
                // after a load.
                ClipEntry newProjEntry = new ClipEntry();
                newProjEntry.checked = true;
                draftsAdapter.appendItem(newProjEntry);

                if (drafts != null) {
                    for (int i = 0; i < drafts.size(); i++) {
                        ClipEntry entry = new ClipEntry();
                        entry.entry = drafts.get(i);
                        draftsAdapter.appendItem(entry);
                    }
                } handler.sendEmptyMessage(1);
                    }
                });
            }
        });
    }

    @Override
    public boolean handleBack() {
        boolean back = true;
        if (draftsAdapter.isEditMode()) {
            draftsAdapter.setEditMode(false);
            draftsAdapter.selectAll(false);
            hideEditLayout();
        }
        else {
            back = super.handleBack();
        }
        return back;
    }

    /**
     * Reached only for cells that are not checked, which loadDrafts fills with a ClipFileEntry
     * carrying projectJson.
     */
    private void openDraft(int position) {
        ClipEntry selected = draftsAdapter.getItem(position);
        Intent intent = new Intent(getContext(), VideoClipFragmentActivity.class);
        // Opens a draft by its projectJson in mode 1, whereas a new project uses mode 2.
        intent.putExtra("STRING", selected.entry.projectJson);
        intent.putExtra("clips_model", 1);
        startActivity(intent);
    }

    /**
     * Works on the list of selected items taken when the method is called; with none selected it
     * only shows a toast.
     */
    private void confirmDeleteDrafts() {
        final List<ClipEntry> selected = draftsAdapter.getSelectedItems();
        if (selected == null || selected.size() == 0) {
            LogUtils.showToast(getContext(),getString(R.string.no_file_selected));
            return;
        }

        deleteDialog = new ActionSheetDialog(getString(R.string.confirm_deletion), null, null, null,
                new String[]{ getString(R.string.cancel), getString(R.string.ok)}, getContext(),
                ActionSheetDialog.DialogStyle.Alert, new ActionSheetListener() {
            @Override
            public void onItemClick(Object sender, int which) {
                if (which == 1) {
                    draftLoader.runWithProgress(new Runnable(){

                        @Override
                        public void run() {
                            for (int i = 0; i < selected.size(); i++) {

                                // Each selected draft path is deleted on the runner. Its removal
                                // is posted separately, with the entry copied into a final local
                                // for the runnable, and message 3 is sent once the loop ends.
                                File path = new File(StorageManager.getInstance().getDownloadFolder(), selected.get(i).entry.filePath);
                                StorageManager.getInstance().deleteRecursively(path);

                                if (path.exists()) {
                                    path.delete();
                                }
                                final ClipEntry removed = selected.get(i);
                                draftGridView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        draftsAdapter.removeItem(removed);
                                    }
                                });
                            }
                            handler.sendEmptyMessage(3);
                        }
                    });
                }
            }
        });
        deleteDialog.show();
    }

    /**
     * The bar slides down by its own height over 500 ms while its width scales from 1 to 0 about
     * its centre over 200 ms. It is set to GONE only when the set ends, so it stays shown until
     * then.
     */
    private void hideEditLayout(){
        AnimationSet set = new AnimationSet(false);
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

        animation.setDuration(500);
        editLayout.clearAnimation();
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                editLayout.setVisibility(View.GONE);
            }
        });
        animation.setInterpolator(new BounceInterpolator());
        animation.setInterpolator(new AccelerateInterpolator());
        set.addAnimation(animation);

        animation = new ScaleAnimation(1.0f, 0, 1.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        set.addAnimation(animation);

        editLayout.startAnimation(set);
    }

    /**
     * Makes the same column choice as updateColumns, plus notifyDataSetChanged so the cells follow
     * the new count. Returns early when the orientation has not changed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (lastOrientation == newConfig.orientation) {
            return;
        } else {
            lastOrientation = newConfig.orientation;
        }
        if (lastOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            draftsAdapter.setColumnCount(4);
            draftGridView.setNumColumns(4);
        }
        else {
            draftGridView.setNumColumns(2);
            draftsAdapter.setColumnCount(2);
        }
        draftsAdapter.notifyDataSetChanged();
    }

    /**
     * Both the delete button and the layout around it start the batch delete.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_drafts_edite_delete_button:
            case R.id.fragment_drafts_edit_delete_button_layout:
                confirmDeleteDrafts();
                break;
            default:
                break;
        }
    }
}
