/*
 * Shows the files of one folder in a three-column grid for checking and previewing, and hands the
 * folder's whole node list back to LocalSelectFileParentActivity. The files come either as
 * "LOCAL_SELECTED_FILES" in the intent or, for large folders, as "parent_path", which triggers a
 * full media reload filtered to that directory. Both paths fill folderFiles and post a what-1
 * message so onMessage puts them in the adapter. Each check toggle updates the node's flag and the
 * inherited selection, and upDateSelected copies selection indexes onto the grid nodes. The result
 * carries the node list plus a "BOOLEAN" flag that tells the parent whether to confirm
 * immediately.
 */
package com.fennomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.adapter.LocalFileGridAdapter;
import com.fennomex.adapter.node.LocalFileNode;
import com.fennomex.tools.tools.VideoUtils;
import com.fennomex.tools.view.TransparentWaitDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * previewMode records which list was sent to the preview, so restoreSelection maps the returned
 * flags onto the same list.
 */
public class LocalSelectFilectivity extends FileSelectActivity {
    // adapter
    private LocalFileGridAdapter adapter = null;
    // layout manager
    private RecyclerView.LayoutManager layoutManager = null;

    // recycle view
    private RecyclerView recyclerView = null;

    // loading dialog
    private TransparentWaitDialog loadingDialog = null;

    // 分组选择
    private List<LocalFileNode> folderFiles = null;

    // title text
    private TextView titleTextView = null;

    // cancel all selected files
    private TextView cancelAllButton = null;
    // view selected files
    private TextView viewButton = null;

    // preview mode
    private boolean previewMode = false;

    // next button
    private TextView nextButton = null;

    // parent file url
    private String parentPath = null;

    // current orientation
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * filter files
     */
    private List<LocalFileNode> filterByParent(List<LocalFileNode> files,String parentPath){
        // Keeps files whose parent directory string equals parentPath exactly. For example,
        // /a/b/c.jpg matches "/a/b" but not "/a/b/" or "/a".
        List<LocalFileNode> currentFiles = new ArrayList<>();
        for(int i = 0;i < files.size();i ++){
            if(new File(files.get(i).file.filePath).getParent().equals(parentPath)){
                // add file
                currentFiles.add(files.get(i));
            }
        }
        return currentFiles;
    }

    /**
     * 恢复
     */
    private void restoreSelection(Intent data){
        // Flags come back from the preview in the same order as the list it was opened with.
        boolean returned = data.getBooleanExtra("BOOLEAN", false);
        boolean checked[] = data.getBooleanArrayExtra("booleanArray");
        // Opening a grid item sends all files (previewMode true), while the view button sends only
        // the checked ones.
        List<LocalFileNode> files = previewMode? adapter.getFiles():adapter.getCheckedFiles();

        // A count mismatch means the flags cannot be paired with files, so the whole result is
        // ignored.
        if(files.size() != checked.length) return;

        // check item
        for(int i = 0;i < files.size();i ++){
            // 预览模式则修改全部
            if(previewMode){
                // check
                if(adapter.getFiles().size() < i) return;
                // Each flag also adds the node to or removes it from the inherited selection,
                // keeping that selection in step with the grid.
                adapter.getFiles().get(i).select = checked[i];
                if(adapter.getFiles().get(i).select){
                    addSelected(adapter.getFiles().get(i));
                }else{
                    removeSelected(adapter.getFiles().get(i));
                }
            }else{
                // check
                files.get(i).select = checked[i];
                if(files.get(i).select){
                    addSelected(files.get(i));
                }else{
                    removeSelected(files.get(i));
                }
            }
        }
        // refresh
        adapter.refresh();
        // 更新按钮
        updateNextButton(adapter.getSelectedFiles());
        // Confirmed in the preview: the result is set here and this screen finishes
        // itself.
        if(returned){
            // Sets the result with the confirm flag, so the parent returns the selection straight
            // away.
            returnResult(returned);
            finish();
        }

    }

    /**
     * 加载本地文件
     * @param parentPath 父路径
     */
    private void loadFolderFiles(final String parentPath){
        // Reloads all videos and photos and keeps those in parentPath; used when the parent sent a
        // path instead of a list.
        loadingDialog.runWithProgress(new Runnable() {
            @Override
            public void run() {
                List<LocalFileNode> localFiles = new ArrayList<LocalFileNode>();
                // A null list from either query is skipped instead of failing the concatenation.
                List<LocalFileNode> videoList = VideoUtils.listVideos(LocalSelectFilectivity.this);
                List<LocalFileNode> photoList = VideoUtils.listPhotos(LocalSelectFilectivity.this);
                if(videoList != null){
                    localFiles.addAll(videoList);
                }
                if(photoList != null){
                    localFiles.addAll(photoList);
                }
                // filter
                folderFiles = filterByParent(localFiles,parentPath);
                // send message
                handler.sendEmptyMessage(1);
            }
        });
    }


    /**
     * update next button
     */
    private void updateNextButton(List<LocalFileNode> files){
        // Besides the OK label, this also dims the view button when nothing is checked, or colors
        // it blue otherwise.
        if(files == null || files.size() == 0){
            nextButton.setBackground(getResources().getDrawable(R.drawable.white_radius));
            nextButton.setTextColor(Color.GRAY);
            viewButton.setTextColor(Color.GRAY);
        }else{
            nextButton.setBackground(getResources().getDrawable(R.drawable.blue_radius));
            nextButton.setTextColor(Color.WHITE);
            viewButton.setTextColor(getResources().getColor(R.color.blue_1));
        }
        // show message
        nextButton.setText(getString(R.string.ok) + "(" + files.size() + ")");
    }

    /**
     * open image preview
     */
    private void openPhotoPreview(List<LocalFileNode> images,int startIndex){
        // Shares request code 1 with no other launch here, so onActivityResult treats every code-1
        // result as a preview result.
        Intent startIntent = new Intent(LocalSelectFilectivity.this, PhotoPreviewSelectActivity.class);
        // send data
        startIntent.putParcelableArrayListExtra("app_file_show_photo_list",
                (java.util.ArrayList<? extends Parcelable>) images);
        // put index of view pager
        startIntent.putExtra("integer", startIndex);
        // start activity
        startActivityForResult(startIntent, 1);
    }

    /**
     * 返回
     */
    private void returnResult(boolean restored){
        // The result carries folderFiles, the same node objects whose select flags were toggled,
        // so the parent receives per-file states for the whole folder.
        Intent intent = new Intent(LocalSelectFilectivity.this, LocalSelectFileParentActivity.class);
        intent.putParcelableArrayListExtra("LOCAL_SELECTED_FILES",
                (ArrayList<? extends Parcelable>) folderFiles);
        // True only from the OK button or a confirmed preview, and the parent then finishes its
        // own selection too.
        intent.putExtra("BOOLEAN", restored);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * sync the index of selected files
     */
    private  void upDateSelected(){
        // update
        this.updateIndexes();
        // update all
        for(LocalFileNode f : adapter.getFiles()){
            // Copies the index of each selected entry onto the grid node with the same file path.
            // The work grows with grid size times selection size.
            for(int i = 0;i < selectedFiles.size();i ++){
                if(f.file.filePath.equals(selectedFiles.get(i).file.filePath)){
                    f.index = selectedFiles.get(i).index;
                }
            }
        }
    }

    /**
     * preview all
     */
    private void previewAll(){
        // Opening from the view button, so the returned flags apply to the checked files.
        previewMode = false;

        // get files
        List<LocalFileNode> files = adapter.getSelectedFiles();
        if(files == null || files.size() == 0) return;

        // open preview
        openPhotoPreview(files,0);
    }

    /**
     * cancel all selected files
     */
    private void cancelSelection(){
        // get all check files
        if(adapter.getCheckedFiles().size() == 0){
            // Nothing is checked, so it just goes back.
            onBackPressed();
        }else{
            // un select all files
            for(LocalFileNode f : adapter.getFiles()){
                // Unchecks each grid file and removes it from the inherited selection before going
                // back.
                f.select = false;
                removeSelected(f);
            }
            // notify
            adapter.notifyDataSetChanged();
            // update next button.
            updateNextButton(adapter.getCheckedFiles());

            onBackPressed();
        }
    }

    /**
     * open file preview
     */
    private void openPreviewAt(int index){
        // Opening from a grid item, so the returned flags apply to all files, starting the pager
        // at index.
        previewMode = true;

        // get files
        List<LocalFileNode> files = adapter.getFiles();
        if(files == null || files.size() == 0) return;

        // open preview
        openPhotoPreview(files,index);
    }

    /**
     * Relies on onLoadData having created the adapter first.
     */
    @Override
    protected void onPreInit() {
        // set on click listener.
        adapter.setOnItemClickListener(new LocalFileGridAdapter.GridItemListener() {
            @Override
            public void onPreviewClick(int position) {
                // to do preview
                openPreviewAt(position);
            }

            // Toggles one file, updates the selection and its indexes, then refreshes the checks
            // and the OK count.
            @Override
            public void onCheckClick(int position) {
                // set flag
                adapter.getFiles().get(position).select = !adapter.getFiles().get(position).select;
                if(adapter.getFiles().get(position).select){
                    // add to selected files
                    addSelected(adapter.getFiles().get(position));
                }else{
                    // remove from selected flies
                    removeSelected(adapter.getFiles().get(position));
                }
                // 更新
                upDateSelected();
                // notify
                adapter.refreshAllSelections();
                // update next button
                updateNextButton(adapter.getCheckedFiles());
            }
        });

    }

    @Override
    protected void onMessage(Message msg) {
        // What 1 is posted once folderFiles is ready, from onCreate for an intent list or from
        // loadFolderFiles after a reload.
        switch (msg.what){
            // Runs after either the intent list or the background load has filled folderFiles.
            case 1:
                // update ui
                adapter.addFiles(folderFiles);
                // update state
                upDateSelected();
                // notify
                adapter.notifyDataSetChanged();
                // update next button.
                updateNextButton(adapter.getCheckedFiles());
                break;
        }

    }

    /**
     * Builds the grid and buttons; the adapter created here must exist before onPreInit and before
     * any message fills it.
     */
    @Override
    protected void onLoadData() {
        // read recycle view from resource
        recyclerView = (RecyclerView) findViewById(R.id.activity_local_file_select_recycleview);

        // next button
        nextButton = bindTextView(R.id.activity_local_file_select_next_button);

        // back button
        bindView(R.id.back_button);

        // transparent dialog
        loadingDialog = new TransparentWaitDialog(this);
        loadingDialog.setCancelable(false);


        // Three files per row.
        layoutManager = new GridLayoutManager(this,3);
        // The adapter receives the RecyclerView as well as the context.
        adapter = new LocalFileGridAdapter(this,recyclerView);
        // set adapter
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // enter select mode
        adapter.setSelectMode(true);
        // set animator
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // title text view
        titleTextView = findTextView(R.id.activity_local_file_select_title_textview);
        // view button
        viewButton = bindTextView(R.id.activity_local_file_view_button);
        // cancel button
        cancelAllButton = bindTextView(R.id.activity_local_file_select_cancel_all);

        // update next button
        updateNextButton(adapter.getCheckedFiles());
    }

    /**
     * Only OK results from the preview (request 1) are handled; other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 1:
                    // update
                    restoreSelection(data);
                    break;
            }
        }
    }



    /**
     * Back and OK both set a result, but back sends false so the parent only merges the flags,
     * while OK sends true to make the parent confirm.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                // Returning even on back lets the parent keep the checks made here.
                returnResult(false);
                // finish this activity
                finish();
                // 动画
                overridePendingTransition(R.anim.fade_in_center, R.anim.scale_out_center);
                break;
            case R.id.activity_local_file_select_cancel_all:
                    cancelSelection();
                break;
            case R.id.activity_local_file_view_button:
                previewAll();
                break;
            case R.id.activity_local_file_select_next_button:
                // Confirms the selection; the parent finishes as well once it receives this
                // result.
                returnResult(true);
                finish();
                // 动画
                overridePendingTransition(R.anim.fade_in_center, R.anim.scale_out_center);
                break;
        }
    }

    /**
     * Thumbnails are resized only when the orientation actually changes, using the new screen
     * width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int cu = newConfig.orientation;
        if(orientation != cu){
            orientation = cu;
            adapter.setThumbnailSize(getResources().getDisplayMetrics().widthPixels);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_selcect_file_layout);
        // init
        onLoadData();
        // pre init
        onPreInit();

        // get data
        Intent intent = getIntent();
        // The intent list is used when present, and the path extra is read only when no list was
        // sent.
        if(intent != null){
            // get
            folderFiles = intent.getParcelableArrayListExtra("LOCAL_SELECTED_FILES");

            // 遭受大小限值的数据
            if(folderFiles == null){
                // The parent sends this in place of the list for groups over 500 files.
                parentPath = intent.getStringExtra("parent_path");
            }
            // set title
            String fileName = intent.getStringExtra("STRING");
            if(fileName != null){
                // set text
                titleTextView.setText(fileName);
            }
        }
        // If neither extra is present, nothing is loaded and the grid stays empty.
        if(folderFiles != null){
            handler.sendEmptyMessage(1);
        }else if(parentPath != null){
            loadFolderFiles(parentPath);
        }

    }

    /**
     * on resume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // checked loading dialog
        if(loadingDialog != null){
            // Dismisses a wait dialog still showing after returning to this screen, then resyncs
            // the indexes and checks.
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }

        // update
        upDateSelected();
        // refresh
        adapter.refreshAllSelections();
    }
}
