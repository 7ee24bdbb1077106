/*
 * Lists the saved videos from StorageManager in a grid, two columns in portrait and four in
 * landscape, and lets the user play, share or delete them, with a select mode for deleting or
 * sharing picks. onResume sets the column count and calls refreshList, which reloads the adapter
 * inside the wait dialog and posts message 1; handleMessage then redraws and toggles the empty
 * notice. A long press turns select mode on and shows the edit bar, and deleting, back and
 * onResume turn it off. The orientation field is shared by updateColumnCount and
 * onConfigurationChanged, so columns are reset only when the orientation changes.
 */
package com.fennomex.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.FileProvider;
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.activity.LocalPlayVideoActivity;
import com.fennomex.activity.TemplateActivity;
import com.fennomex.adapter.LocalVideoAdapter;
import com.fennomex.adapter.node.AppVideo;
import com.fennomex.adapter.node.VideoSelection;
import com.fennomex.common.StorageManager;
import com.fennomex.tools.tools.LogUtils;
import com.fennomex.tools.view.TransparentWaitDialog;
import com.fennomex.tools.view.dialog.ActionSheetDialog;
import com.fennomex.tools.view.dialog.ActionSheetListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFileFragment extends TNormalFragment {

    private GridView gridView = null;
    private LocalVideoAdapter fileAdapter = null;
    /**
     * Wait dialog whose runWithProgress runs refreshList's reload.
     */
    private TransparentWaitDialog taskRunner = null;
    private LinearLayout editLayout = null;
    private Button deleteButton = null;
    /**
     * Built by the first confirmDelete and reused after that.
     */
    private ActionSheetDialog confirmDialog = null;
    private Thread workerThread = null;
    private TextView emptyView = null;
    /**
     * Last orientation applied to the grid; onConfigurationChanged compares the new one against
     * it.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private int position;

    /**
     * Reads the current orientation and, when the grid's column count differs from the target,
     * updates adapter and grid together before refreshing. Other orientations leave the columns
     * unchanged but are still recorded.
     */
    private void updateColumnCount() {
        int newOrientation = getResources().getConfiguration().orientation;
        orientation = newOrientation;
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Turning to landscape with 2 columns shown sets 4; if 4 are already shown, nothing is
            // set and no refresh is done.
            if (gridView.getNumColumns() != 4) {
                fileAdapter.setColumnCount(4);
                gridView.setNumColumns(4);
                fileAdapter.refresh();
            }
        } else if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (gridView.getNumColumns() != 2) {
                fileAdapter.setColumnCount(2);
                gridView.setNumColumns(2);
                fileAdapter.refresh();
            }
        }
    }
    private void openTemplates() {
        Intent intent = new Intent(getContext(), TemplateActivity.class);
        startActivity(intent);
    }
    /**
     * index is an adapter position; the video at that position is sent as a content URI from the
     * file provider.
     */
    private void shareVideo(int index) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/*");
        // Shares the filePath through the app's file provider.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "com.cyvetec.xpro.fileprovider", new File(fileAdapter.getItems().get(index).video.filePath)));
        // Grants the app the user picks read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
    }

    /**
     * Only a selection of exactly one video is shared; none or several only show a toast, so three
     * selected gives the one-file message.
     */
    private void shareSelected() {
        List<VideoSelection> items = fileAdapter.getSelectedItems();
        if (items == null || items.size() < 1) {
            LogUtils.showToast(getContext(), getString(R.string.no_file_selected));
        } else {
            if (items.size() > 1)
                LogUtils.showToast(getContext(), getString(R.string.only_can_selected_one_file));
            else {
                Intent intent = new Intent();
                // setFlags replaces all flags, so it must come before addFlags; the other order
                // would drop the read grant.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "com.cyvetec.xpro.fileprovider", new File(items.get(0).video.filePath)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
            }
        }
    }

    /**
     * OK is button index 0 in this dialog, unlike the per-item dialog, where OK is index 1.
     */
    private void confirmDelete() {
        if (confirmDialog == null) {
            confirmDialog = new ActionSheetDialog(getString(R.string.confirm_deletion), null, null,
                    null, new String[]{getString(R.string.ok), getString(R.string.cancel)}, getContext(), ActionSheetDialog.DialogStyle.Alert, new ActionSheetListener() {
                @Override
                public void onItemClick(Object sender, int whichButton) {
                    if (whichButton == 0)
                        deleteSelected();
                }
            });

        }
        confirmDialog.show();
    }

    /**
     * Removes each selected video from the adapter and deletes its file, then clears the
     * selection, leaves select mode and animates the edit bar out.
     */
    private void deleteSelected() {
        List<VideoSelection> items = fileAdapter.getSelectedItems();
        for (int i = 0; i < items.size(); i++) {
            fileAdapter.removeItem(items.get(i));
            StorageManager.getInstance().deleteFile(items.get(i).video.filePath);
        }
        fileAdapter.selectAll(false);
        fileAdapter.setSelectMode(false);
        hideEditLayout();
        fileAdapter.refresh();
    }

    private void hideEditLayout() {
        // AnimationSet(false) lets each child keep its own interpolator and duration.
        AnimationSet as = new AnimationSet(false);
        // Slides the bar down by its own height: Y goes from 0 to 1 relative to itself, and X
        // stays at 0.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        ta.setDuration(500);
        editLayout.clearAnimation();
        as.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The animation only moves the drawing, so the bar is set to GONE at the end to
                // free its space.
                editLayout.setVisibility(View.GONE);
            }
        });
        ta.setInterpolator(new BounceInterpolator());
        // This second call replaces the first, so the slide uses the accelerate interpolator.
        ta.setInterpolator(new AccelerateInterpolator());
        as.addAnimation(ta);
        // Shrinks the bar's width to zero about its centre in 200 ms, while the slide runs for 500
        // ms.
        ScaleAnimation sa = new ScaleAnimation(1.f, 0.f, 1.f, 1.f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(200);
        as.addAnimation(sa);
        editLayout.startAnimation(as);
    }

    @Override
    protected void initListeners() {
        fileAdapter
                .setActionListener(new LocalVideoAdapter.VideoActionListener() {

                    @Override
                    public void onThumbClick(int index) {
                        // In select mode a tap flips that item's selection and redraws only that
                        // item.
                        if (fileAdapter.isSelectMode()) {
                            fileAdapter.getItems().get(index).selected = !fileAdapter.getItems()
                                    .get(index).selected;
                            fileAdapter.updateItemState(index);
                        } else {
                            // Otherwise the whole list goes to the player with the tapped index as
                            // the start, so tapping the third video passes index 2.
                            ArrayList<AppVideo> videos = new ArrayList<AppVideo>();
                            for(Object item : fileAdapter.getItems()) {
                                AppVideo video = ((VideoSelection) item).video;
                                videos.add(video);
                            }
                            Intent intent = new Intent(getContext(), LocalPlayVideoActivity.class);
                            intent.putParcelableArrayListExtra("app_file_play_video_list", videos);
                            intent.putExtra("app_file_play_video_position", index);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onDeleteClick(final int index) {
                        // A dialog of its own, so confirmDelete keeps building and reusing the
                        // shared confirmDialog.
                        ActionSheetDialog deleteDialog = new ActionSheetDialog(getString(R.string.confirm_deletion),
                                null, null,
                                null, new String[] { getString(R.string.cancel),
                                getString(R.string.ok) }, getContext(),
                                ActionSheetDialog.DialogStyle.Alert, new ActionSheetListener() {

                            @Override
                            public void onItemClick(Object sender,
                                          int whichButton) {
                                // Button 1 is OK in this dialog's cancel-then-OK order.
                                if (whichButton == 1) {
                                    VideoSelection selection = fileAdapter.getItem(index);
                                    // A null selection or video skips the delete, but the list is
                                    // still refreshed.
                                    if (selection != null && selection.video != null){
                                        StorageManager.getInstance().deleteFile(selection.video.filePath);
                                        fileAdapter.removeItemAt(index);
                                    }
                                    fileAdapter.refresh();
                                }
                            }
                        });
                        deleteDialog.show();
                    }

                    @Override
                    public void onThumbLongClick(int index) {
                        // A long press starts select mode, where taps select videos to delete or share.
                        fileAdapter.setSelectMode(true);
                        editLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onShareClick(int index) {
                        shareVideo(index);
                    }
                });
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void handleMessage(Message msg) {
        // Message 1 is posted by refreshList after a reload; the redraw and the empty notice
        // follow the adapter's new count.
        switch (msg.what) {
            case 1: {
                fileAdapter.refresh();
                // An empty adapter, as after deleting the last video, shows the no-file text.
                if (fileAdapter.getCount() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                else
                    emptyView.setVisibility(View.GONE);
            }
            break;
        }
    }

    @Override
    protected void initViews() {
        emptyView = findTextView(R.id.fragment_local_file_no_file_textview);
        taskRunner = new TransparentWaitDialog(getContext());
        findClickableButton(R.id.back_button);
        gridView = (GridView) (findView(R.id.activity_local_file_gridview));
        editLayout = (LinearLayout) findView(R.id.activity_local_file_edit_layout);
        // The edit bar starts hidden and appears only in select mode.
        editLayout.setVisibility(View.GONE);
        deleteButton = findClickableButton(R.id.activity_local_file_delete_button);
        gridView.setLayoutAnimation(createLayoutAnimation());
        findClickableView(R.id.activity_local_file_delete_button_layout);
        findClickableButton(R.id.activity_local_file_share_button);
        findClickableView(R.id.activity_local_file_share_button_layout);
        findClickableButton(R.id.activity_local_file_drafts_button);
        fileAdapter = new LocalVideoAdapter(getContext(), gridView);
        gridView.setAdapter(fileAdapter);
    }

    /**
     * Each cell fades in and slides down from one cell height above over 300 ms; the 0.5 delay
     * staggers the starts by 150 ms, in random order.
     */
    protected LayoutAnimationController createLayoutAnimation() {
        AnimationSet anim = new AnimationSet(true);
        Animation alpha = new AlphaAnimation(0.f, 1.f);
        alpha.setDuration(300);
        anim.addAnimation(alpha);
        Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.f,
                Animation.RELATIVE_TO_SELF, 0);
        translate.setDuration(300);
        anim.addAnimation(translate);
        LayoutAnimationController lac = new LayoutAnimationController(anim, 0.5f);
        lac.setOrder(LayoutAnimationController.ORDER_RANDOM);
        return lac;
    }

    @Override
    public boolean handleBack() {
        // In select mode, back only leaves that mode and returns true, so the screen stays;
        // otherwise the parent decides.
        boolean superHandle = false;
        if (fileAdapter.isSelectMode()) {
            fileAdapter.selectAll(false);
            fileAdapter.setSelectMode(false);
            hideEditLayout();
            superHandle = true;
        } else
            superHandle = super.handleBack();
        return superHandle;
    }

    /**
     * Reloads only when the stored count differs from the shown one, for example 6 stored against
     * 5 shown; equal counts or a null list keep the current items. Message 1 is posted in every
     * case.
     */
    public void refreshList() {
        taskRunner.runWithProgress(new Runnable() {
            @Override
            public void run() {
                List<AppVideo> videos = StorageManager.getInstance().getVideoList();
                if (videos != null && videos.size() != fileAdapter.getItems().size()) {
                    fileAdapter.clearItems();
                    if (videos != null) {
                        for(AppVideo video : videos) {
                            fileAdapter.appendItem(new VideoSelection(video));
                        }
                    }
                }
                // Drawing is left to handleMessage through the handler rather than done inside
                // this runnable.
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each layout and the button inside it share a case, so a tap on either acts the same.
        switch (v.getId()) {
            case R.id.activity_local_file_drafts_button: {
                openTemplates();
            }
            break;
            case R.id.activity_local_file_delete_button_layout:
            case R.id.activity_local_file_delete_button: {
                confirmDelete();
            }
            break;
            case R.id.activity_local_file_share_button_layout:
            case R.id.activity_local_file_share_button: {
                shareSelected();
            }
            break;
            case R.id.back_button: {
                handleBack();
            }
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newOrientation = newConfig.orientation;
        // Any orientation other than landscape gets two columns here, and notifyDataSetChanged
        // redraws with the new count.
        if (orientation != newOrientation) {
            if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                fileAdapter.setColumnCount(4);
                gridView.setNumColumns(4);
            } else {
                fileAdapter.setColumnCount(2);
                gridView.setNumColumns(2);
            }
            fileAdapter.notifyDataSetChanged();
            orientation = newOrientation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.inflateLayout(inflater, container, savedInstanceState,
                R.layout.fragment_local_file_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the columns for the orientation now in effect, which may have changed while the
        // fragment was paused.
        updateColumnCount();
        refreshList();
        // Select mode is dropped on return, and the bar is hidden at once without the animation.
        if (fileAdapter.isSelectMode()) {
            fileAdapter.setSelectMode(false);
            editLayout.setVisibility(View.GONE);
        }
    }
}
