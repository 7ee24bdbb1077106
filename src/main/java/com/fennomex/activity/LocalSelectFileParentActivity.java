/*
 * Lets the user pick local photos and videos grouped by parent folder, then returns the choice to
 * the caller as a Bundle under "intent_bundle". The media kind comes from the
 * "local_file_select_model" extra (1 video, 2 photo, anything else both) and decides both what
 * loadFiles reads and which return method confirmSelection uses. Files load inside the wait
 * dialog, are grouped and sorted by groupByFolder, and reach the list through a what-1 message
 * that onMessage handles. Tapping a group opens LocalSelectFilectivity with request code 1, and
 * its result is merged back into that group before any confirm. Request code 5 is the photo
 * preview, and 3 then 4 are the camera and crop steps.
 */
package com.fennomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.adapter.LocalFileListAdapter;
import com.fennomex.adapter.node.AppPhoto;
import com.fennomex.adapter.node.AppVideo;
import com.fennomex.adapter.node.BaseFile;
import com.fennomex.adapter.node.FolderNode;
import com.fennomex.adapter.node.LocalFileNode;
import com.fennomex.common.StorageManager;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.tools.tools.LogUtils;
import com.fennomex.tools.tools.VideoUtils;
import com.fennomex.tools.view.TransparentWaitDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen holding the folder list; selectedGroup remembers which group was opened so the request-1
 * result can be written back into it.
 */
public class LocalSelectFileParentActivity extends FileSelectActivity {

    // adapter
    private LocalFileListAdapter adapter = null;
    // layout manager
    private RecyclerView.LayoutManager layoutManager = null;

    // recycle view
    private RecyclerView recyclerView = null;

    // loading dialog
    private TransparentWaitDialog loadingDialog = null;

    // selected model
    private int selectModel = 3;

    // 分组
    private List<FolderNode> folderGroups = null;

    // 排除
    private String[] excludedKeywords = new String[]{
            "cache",
            "android",
            "data",
            "com.",
            "cn.",
            "org.",
            "system",
            "temp",
            "sdk",
            "plug",
            "music"
    };

    // next button
    private TextView nextButton = null;
    // cancel all selected files
    private TextView cancelAllButton = null;
    // view selected files
    private TextView viewButton = null;

    // no file view
    private TextView noFileView = null;

    // selected group
    private int selectedGroup;

    // 保存拍照返回的数据
    private File capturedFile = null;
    /**
     * Photo taken by the camera; request 3 renames it to a timestamped name before it is cropped.
     */
    private File cameraFile = null;
    /**
     * Destination of the crop step; request 4 reads its path and returns it as a photo.
     */
    private Uri cropUri = null;

    /**
     * Applies the flags returned by the photo preview, where checked[i] maps to the adapter's
     * selected file i, so the preview must return one flag per file it was given. If "BOOLEAN" is
     * true, the selection is returned to the caller right away.
     */
    private  void restoreSelection(Intent data){
        boolean returned = data.getBooleanExtra("BOOLEAN", false);
        boolean checked[] = data.getBooleanArrayExtra("booleanArray");
        for(int i = 0;i < adapter.getSelectedFiles().size();i ++){
            adapter.getSelectedFiles().get(i).select = checked[i];
        }
        // notify
        adapter.refresh();
        // 更新按钮
        updateNextButton(adapter.getSelectedFiles());
        if(returned){
            confirmSelection();
        }
    }

    // 保存，拍照处理
    private  void addCapturedFile(String path,int type){
        // 添加到显示列表
        List<LocalFileNode> photos = adapter.getSelectedFiles();
        // Builds one node for the given path, appends it to the adapter's selected files, and
        // returns the whole list as the result. Type 2 makes it a photo and any other value makes
        // it a video.
        LocalFileNode localFileNode = new LocalFileNode();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if(type == 2){
            AppPhoto appPhoto = new AppPhoto();
            appPhoto.filePath = path;
            localFileNode.file = appPhoto;
            localFileNode.fileType = LocalFileNode.FILE_TYPE_IMAGE;
        }else{
            AppVideo appVideo = new AppVideo();
            appVideo.filePath = path;
            localFileNode.file = appVideo;
            localFileNode.fileType = LocalFileNode.FILE_TYPE_VIDEO;
        }
        // Every selected entry is cast to the captured type below, so the list must hold only that
        // kind. For example, three selected photos plus one new photo return four AppPhoto
        // entries.
        photos.add(localFileNode);
        // get all photo data
        if(type == 2){
            List<AppPhoto> newPhotos = new ArrayList<>();
            for(int i = 0;i < photos.size();i ++){
                newPhotos.add((AppPhoto) photos.get(i).file);
            }
            bundle.putParcelableArrayList("app_file_show_photo_list", (ArrayList<? extends Parcelable>) newPhotos);
        }else{
            List<AppVideo> newVideos = new ArrayList<>();
            for(int i = 0;i < photos.size();i ++){
                newVideos.add((AppVideo) photos.get(i).file);
            }
            bundle.putParcelableArrayList("app_file_play_video_list",(ArrayList<? extends Parcelable>) newVideos);
        }


        // return the result
        intent.putExtra("intent_bundle", bundle);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }


    /**
     * update next button
     */
    private void updateNextButton(List<LocalFileNode> files){
        // Gray on white when nothing is picked, white on blue otherwise. The label shows the
        // count, for example "OK(3)" for three files.
        if(files == null || files.size() == 0){
            nextButton.setBackground(getResources().getDrawable(R.drawable.white_radius));
            nextButton.setTextColor(Color.GRAY);
        }else{
            nextButton.setBackground(getResources().getDrawable(R.drawable.blue_radius));
            nextButton.setTextColor(Color.WHITE);
        }
        // show message
        nextButton.setText(getString(R.string.ok) + "(" + files.size() + ")");
    }

    /**
     * open image preview
     */
    private void openPhotoPreview(List<LocalFileNode> images,int startIndex){
        // start new activity.
        Intent startIntent = new Intent(LocalSelectFileParentActivity.this, PhotoPreviewSelectActivity.class);
        // send data
        startIntent.putParcelableArrayListExtra("app_file_show_photo_list",
                (java.util.ArrayList<? extends Parcelable>) images);
        // put index of view pager
        startIntent.putExtra("integer", startIndex);
        // start activity
        startActivityForResult(startIntent,5);
    }


    /**
     * group
     */
    private List<FolderNode> groupByFolder(List<LocalFileNode> files){
        // Linear search over the groups built so far, keyed on the parent directory path. For
        // example, /a/x.jpg and /a/y.mp4 share group "/a", and /b/z.jpg starts a second group. The
        // result is also stored in folderGroups, which is the list later posted to the UI.
        folderGroups = new ArrayList<>();
        for (int i = 0;i < files.size();i ++){
            File file = new File(files.get(i).file.filePath);
            String folderName = file.getParent();
            // find it in folder list
            boolean find = false;
            // search
            for(int j = 0;j < folderGroups.size();j ++){
                FolderNode tmp = folderGroups.get(j);
                if(tmp.folderName.equals(folderName)){
                    // add
                    folderGroups.get(j).files.add(files.get(i));
                    find = true;
                    break;
                }
            }
            // not find
            if(!find){
                // new folderNode
                FolderNode folderNode = new FolderNode();
                folderNode.folderName = folderName;
                folderNode.files.add(files.get(i));
                // add
                folderGroups.add(folderNode);
            }
        }
        return folderGroups;
    }

    /**
     * show selected files
     */
    private void previewSelected(){
        // Nothing to preview when the inherited selection is empty.
        if(selectedFiles == null || selectedFiles.size() == 0) return;
        // open photo preview
        openPhotoPreview(selectedFiles, 0);
    }

    /**
     * cancel all selected files
     */
    private void clearSelection(){
        // check list
        if(adapter.getSelectedFiles().size() == 0){
            // Nothing is selected, so it only leaves the screen.
            onBackPressed();
        }else{
            // un-check all
            for(FolderNode folderNode: adapter.getGroups()){
                // Clears both the group-level flag and each file flag, so no group still shows as
                // fully checked after the reset.
                folderNode.selected = false;
                // all files of the folder
                for(LocalFileNode f : folderNode.files){
                    f.select = false;
                }
            }
            adapter.notifyDataSetChanged();
            // update next button.
            updateNextButton(adapter.getSelectedFiles());
            onBackPressed();
        }
    }

    /**
     * return selected files
     */
    private void confirmSelection(){
        // Picks the result format from selectModel. Modes 1 and 2 cast every selected file to one
        // media class, so they rely on loadFiles having listed only that kind.
        if(selectModel == 2){
            // photo
            returnPhotoFiles();
        }else if(selectModel == 1 ){
            //video
            returnVideoFiles();
        }else{
            returnSelectedFiles();
        }

    }

    /**
     * 返回文件
     */
    private void returnSelectedFiles(){
        // check max support count
        if(selectedFiles.size() > 10){
            // The toast only warns when there are more than 10 files; all selected files are still
            // returned.
            LogUtils.showToast(this, getString(R.string.max_support_count));
        }
        // Unwraps each node to its BaseFile so the caller gets the media records under
        // "LOCAL_SELECTED_FILES".
        List<BaseFile> files = new ArrayList<>();
        for(int i = 0;i < selectedFiles.size();i ++){
            files.add(selectedFiles.get(i).file);
        }
        // create intent
        Intent intent = new Intent();
        // create bundle
        Bundle bundle = new Bundle();
        // put data
        bundle.putParcelableArrayList("LOCAL_SELECTED_FILES", (ArrayList<? extends Parcelable>) files);
        // put data package into intent
        intent.putExtra("intent_bundle", bundle);
        // set result, RESULT_OK to tell call activity that we have select file to do next operation
        setResult(Activity.RESULT_OK, intent);

        // clear
        selectedFiles.clear();
        // finish this activity
        finish();

    }

    /**
     * 返回照片
     */
    private void returnPhotoFiles(){
        // Same limit warning as in returnSelectedFiles, and the list is still returned in full.
        if(selectedFiles != null && selectedFiles.size() > 10){
            LogUtils.showToast(this, getString(R.string.max_support_count));
        }
        List<AppPhoto> appShows = new ArrayList<>();
        for(int i = 0;i < selectedFiles.size();i ++){
            appShows.add((AppPhoto) selectedFiles.get(i).file);
        }
        // create intent
        Intent intent = new Intent();
        // create bundle
        Bundle bundle = new Bundle();
        // put data
        bundle.putParcelableArrayList("app_file_show_photo_list", (ArrayList<? extends Parcelable>) appShows);
        // put data package into intent
        intent.putExtra("intent_bundle", bundle);
        // set result, RESULT_OK to tell call activity that we have select file to do next operation
        setResult(Activity.RESULT_OK, intent);

        // clear
        selectedFiles.clear();
        // finish this activity
        finish();
    }

    //返回视频
    private void returnVideoFiles(){
        // Same limit warning, after which all selected files are returned as AppVideo.
        if(selectedFiles != null && selectedFiles.size() > 10){
            LogUtils.showToast(this, getString(R.string.max_support_count));
        }

        List<AppVideo> appVideos = new ArrayList<>();
        for (int i = 0; i< selectedFiles.size();i++)
        {
            appVideos.add((AppVideo)selectedFiles.get(i).file);
        }
        //create intent
        Intent intent = new Intent();
        //create bundle
        Bundle bundle = new Bundle();
        // put data
        bundle.putParcelableArrayList("app_file_play_video_list", (ArrayList<? extends Parcelable>) appVideos);
        // put data package into intent
        intent.putExtra("intent_bundle", bundle);
        // set result, RESULT_OK to tell call activity that we have select file to do next operation
        setResult(Activity.RESULT_OK, intent);

        // clear
        selectedFiles.clear();
        // finish this activity
        finish();
    }

    /**
     * load local files
     */
    private void loadFiles(final int type){
        // load files
        loadingDialog.runWithProgress(new Runnable() {
            // Runs through the wait dialog; any exception is printed and no message is sent, so
            // the list stays as it was.
            @Override
            public void run() {
                // Type 1 lists videos, type 2 photos, and any other value concatenates videos then
                // photos, skipping a null list.
                List<LocalFileNode> localFiles = new ArrayList<LocalFileNode>();
                try {
                    if(type == 1){
                        localFiles = VideoUtils.listVideos(LocalSelectFileParentActivity.this);
                    }else if(type == 2){
                        localFiles = VideoUtils.listPhotos(LocalSelectFileParentActivity.this);
                    }else {
                        List<LocalFileNode> videoList = VideoUtils.listVideos(LocalSelectFileParentActivity.this);
                        List<LocalFileNode> photoList = VideoUtils.listPhotos(LocalSelectFileParentActivity.this);
                        if(videoList != null){
                            localFiles.addAll(videoList);
                        }
                        if(photoList != null){
                            localFiles.addAll(photoList);
                        }
                    }


                    // Only a non-empty load resets the inherited selection and rebuilds the
                    // groups. Sorting in place also sorts folderGroups, because groupByFolder
                    // returns that same list.
                    if (localFiles.size() > 0) {
                        pendingFiles = localFiles;
                        selectedFiles.clear();
                        // 分组
                        // sort
                        Collections.sort(groupByFolder(localFiles));
                    }
                    // send message to UI thread
                    Message.obtain(handler, 1, folderGroups).sendToTarget();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Must run after onLoadData, because the adapter it attaches the listener to is created there.
     */
    @Override
    protected void onPreInit() {
        // set on click listener;
        adapter.setOnGroupClickListener(new LocalFileListAdapter.GroupClickListener() {
            @Override
            public void onGroupClick(int position) {
                // update
                selectedGroup = position;
                // start new activity;
                Intent intent = new Intent(LocalSelectFileParentActivity.this, LocalSelectFilectivity.class);
                // put some data
                ArrayList<LocalFileNode> files = new ArrayList<>();
                // Copies the group's files so the extra is an ArrayList that can hold Parcelables.
                files.addAll(adapter.getGroups().get(position).files);
                // if files count is larger than 500
                // pass the parent path instead of the files
                if(files.size() > 500){
                    // Groups over 500 files send only the folder path, and the child screen
                    // reloads and filters the files by that path itself. For example, a 600-file
                    // group sends the parent path, while a 40-file group sends the nodes.
                    File parentFile = new File(files.get(0).file.filePath).getParentFile();
                    intent.putExtra("parent_path", parentFile.getAbsolutePath());
                }else{
                    intent.putParcelableArrayListExtra("LOCAL_SELECTED_FILES", files);
                }
                // The title passed to the child is derived from the group's folder path by
                // FormatUtils.fileName.
                intent.putExtra("STRING", FormatUtils.fileName(adapter.getGroups().get(position).folderName));
                startActivityForResult(intent, 1);
                // Pairs with the fade/scale transition the child plays when it finishes.
                overridePendingTransition(R.anim.scale_in_center, R.anim.fade_out_center);
            }
        });
    }

    @Override
    protected void onMessage(Message msg) {
        // What 1 carries the grouped folder list from loadFiles in obj.
        switch (msg.what){
            case 1:
                List<FolderNode> folders = (List<FolderNode>) msg.obj;
                // Null happens when no load has ever produced groups, since folderGroups is set
                // only by groupByFolder.
                if(folders == null || folders.size() == 0){
                    // show message
                    noFileView.setVisibility(View.VISIBLE);
                }else{
                    noFileView.setVisibility(View.GONE);
                    // add to adapter
                    adapter.addGroups(folders);
                    // notify
                    adapter.notifyDataSetChanged();
                    // update next button
                    updateNextButton(adapter.getSelectedFiles());
                }

                break;
        }

    }

    /**
     * Creates the views, dialog and adapter, then starts loading; onCreate calls it before
     * onPreInit.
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
        // The dialog cannot be dismissed by the user while files are being read.
        loadingDialog.setCancelable(false);


        // Vertical list of folder groups; the view button is hidden here, so previewSelected is
        // reachable only if the button is shown elsewhere.
        layoutManager = new LinearLayoutManager(this);
        adapter = new LocalFileListAdapter(this);
        // set adapter
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // enter select mode
        adapter.setSelectMode(true);
        // set animator
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // cancel all
        cancelAllButton = bindTextView(R.id.activity_local_file_select_cancel_all);
        // view button
        viewButton = bindTextView(R.id.activity_local_file_view_button);
        viewButton.setVisibility(View.INVISIBLE);

        // no file view
        noFileView = findTextView(R.id.activity_local_select_file_no_file_textview);
        // load files
        loadFiles(selectModel);

        // update next button
        updateNextButton(adapter.getSelectedFiles());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 5:
                    // update
                    restoreSelection(data);
                    break;
                // Result from the folder screen: that screen's full file list with each node's
                // select flag updated, plus "BOOLEAN" for confirm-now.
                case 1:
                    // get data
                    List<LocalFileNode>  selectedFiles =
                            data.getParcelableArrayListExtra("LOCAL_SELECTED_FILES");
                    // directly return
                    boolean returned = data.getBooleanExtra("BOOLEAN", false);

                    // Only a group index inside the current group list is updated.
                    if(selectedFiles != null
                            && adapter.getGroups().size() > selectedGroup) {
                        // check item status
                        if (selectedFiles.size() == adapter.getGroups().get(selectedGroup).files.size()) {
                            // The list replaces the group's files only when the sizes match. The
                            // group is marked selected only if every file is selected, so for a
                            // 12-file group with 11 selected the group flag becomes false.
                            boolean allSelected = true;
                            // update
                            adapter.getGroups().get(selectedGroup).files = selectedFiles;
                            // check
                            for (int i = 0; i < selectedFiles.size(); i++) {
                                if (!selectedFiles.get(i).select){
                                    allSelected = false;
                                    break;
                                }
                            }
                            // check all
                            adapter.getGroups().get(selectedGroup).selected = allSelected;
                            // refresh
                            adapter.notifyItemChanged(selectedGroup);
                            // update next button
                            updateNextButton(adapter.getSelectedFiles());

                            // The folder screen's OK button sets this flag, so the whole selection
                            // is returned without a second tap.
                            if (returned) {
                                confirmSelection();
                            }

                        }
                    }
                    break;
                // Passes type 1 to addCapturedFile, which handles the file as a video.
                case 2:
                    // photo 截图
                    if(capturedFile != null && capturedFile.isFile()){
                        loadingDialog.runWithProgress(new Runnable() {
                            @Override
                            public void run() {
                                addCapturedFile(capturedFile.getAbsolutePath(),1);

                            }
                        });
                    }

                    break;
                // Camera result: the shot is moved under StorageManager's video path as
                // "yyyyMMddHHmmss-N.jpg", where N is 0 to 999, and sent to the system crop action
                // with the same file as output.
                case 3:
                    if(cameraFile != null && cameraFile.isFile()){
                        // 文件名
                        int random = (int) (Math.random() * 1000);
                        String temp = FormatUtils.currentDate("yyyyMMddHHmmss");
                        String fileName = temp + "-" + random + ".jpg";
                        // 大图
                        File file = new File(StorageManager.getInstance().getVideoPath(), fileName);
                        // The rename result is not checked, and cropUri points at the new name
                        // either way.
                        cameraFile.renameTo(file);
                        cropUri = Uri.fromFile(file);
                        // 裁剪
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        // The crop intent writes its output back to the same file through the
                        // "output" extra, and its result arrives as request 4.
                        intent.setDataAndType(cropUri, "image/*");
                        // allow scaling
                        intent.putExtra("scale", true);

                        // output uri
                        intent.putExtra("output",cropUri);
                        startActivityForResult(intent,4);
                    }
                    break;
                // The cropped file is returned as a photo (type 2) and this screen finishes.
                case 4:
                    // 新裁切后的照片
                    if(cropUri != null){
                        // 显示列表
                        loadingDialog.runWithProgress(new Runnable() {
                            @Override
                            public void run() {
                                addCapturedFile(cropUri.getPath(), 2);
                            }
                        });
                    }
                    break;

            }
        }
    }

    /**
     * The back button leaves select mode before finishing, and no result is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                // exit select mode
                adapter.setSelectMode(false);
                // finish this activity
                finish();
                break;
            case R.id.activity_local_file_select_cancel_all:
                clearSelection();
                break;
            case R.id.activity_local_file_view_button:
                previewSelected();
                break;
            case R.id.activity_local_file_select_next_button:
                // return selected files
                confirmSelection();
                break;
        }
    }

    /**
     * Reads the select model before onLoadData, because onLoadData starts loadFiles with it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_selcect_file_layout);
        // get select model
        Intent intent = getIntent();
        // Without an intent extra, selectModel keeps its default of 3, which loads and returns
        // both kinds.
        if(intent != null){
            // select model
            selectModel = intent.getIntExtra("local_file_select_model", 3);
        }

        // Order matters: onLoadData creates the adapter that onPreInit attaches its group listener
        // to.
        onLoadData();
        onPreInit();
    }
}
