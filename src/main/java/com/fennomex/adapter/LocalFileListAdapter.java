/*
 * Feeds a RecyclerView list of folders. Each row shows a folder name, a file count, a count of
 * selected files and the first file's thumbnail. Row taps report the holder's bound position to a
 * GroupClickListener. Selection is read from each file's select flag across groups, while
 * setSelectMode clears only the groups' own selected flag. addGroups appends without notifying, so
 * callers follow it with refresh.
 */
package com.fennomex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.adapter.loader.ImageViewLoader;
import com.fennomex.adapter.node.FolderNode;
import com.fennomex.adapter.node.LocalFileNode;
import com.fennomex.common.BitmapCache;
import com.fennomex.common.StorageManager;
import com.fennomex.tools.tools.AsyncLoaderImageView;
import com.fennomex.tools.tools.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalFileListAdapter extends RecyclerView.Adapter{
    private boolean selectMode;
    private List<FolderNode> groups = null;
    private Context context = null;


    /**
     * Static and created at the first bind with that instance's size, then kept for all later
     * adapters.
     */
    private static ImageViewLoader sharedImageOptions = null;
    /**
     * A third of the screen width in pixels, for example 360 on a 1080 pixel wide screen.
     */
    private int thumbnailSize = 0;
    private GroupClickListener listener=null;

    public interface GroupClickListener{
        void onGroupClick(int position);
    }

    public class ListViewHolder extends ViewHolder {
        public int position;
        public AsyncLoaderImageView thumbnail = null;
        public TextView nameText = null;
        public TextView sizeText = null;
        public TextView dateText = null;

        public ListViewHolder(View view) {
            super(view);
            // The position is read at click time, so a recycled row reports the folder it
            // currently shows.
            view.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if(listener!=null) listener.onGroupClick(ListViewHolder.this.position);
                }
            });
            thumbnail = (AsyncLoaderImageView) view.findViewById(R.id.adapter_recycler_list_item_imageview);
            nameText = (TextView) view.findViewById(R.id.adapter_recucler_list_item_name_textview);
            sizeText = (TextView) view.findViewById(R.id.adapter_recycler_list_item_size_textview);
            dateText = (TextView) view.findViewById(R.id.adapter_recycler_list_item_date_textview);
        }
    }

    public LocalFileListAdapter(Context context) {
        this.context = context;
        groups= new ArrayList<FolderNode>();
        thumbnailSize = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    /**
     * A bitmap already in BitmapCache's memory store is shown at once. Otherwise hasAsset picks a
     * video-frame or still-image task at the thumbnail size.
     */
    private void loadThumbnail(AsyncLoaderImageView image,String file){
        Bitmap bitmap=BitmapCache.getMemoryBitmap(file);
        if(bitmap!=null) image.setImageBitmap(bitmap);
        else {
            if (StorageManager.getInstance().hasAsset(file)) {
                image.setAsyncImage(new AsyncLoaderImageView.VideoImageLoadTask(image, thumbnailSize, thumbnailSize), file);
            } else {
                image.setAsyncImage(new AsyncLoaderImageView.LocalImageLoadTask(image, thumbnailSize, thumbnailSize), file);
            }
        }
    }

    public List<FolderNode> getGroups(){
        return groups;
    }

    /**
     * group must be a valid index into groups. The result is a new list of the selected files, in
     * the folder's order.
     */
    public List<LocalFileNode> getSelectedFilesInGroup(int group){
        List<LocalFileNode> files=new ArrayList<LocalFileNode>();
        List<LocalFileNode> nodes=groups.get(group).files;
        for(LocalFileNode node:nodes){
            if(node.select)files.add(node);
        }
        return files;
    }


    public void setOnGroupClickListener(GroupClickListener listener){
        this.listener=listener;
    }

    public void addGroups(List<FolderNode> newgroups){
        groups.addAll(newgroups);
    }

    /**
     * Turning select mode off clears each group's selected flag but leaves the files' select
     * flags, which getSelectedFiles and the row counts read.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if(!selectMode){
            for(int k=0;k<groups.size();k++){
                groups.get(k).selected=false;
            }
        }
    }

    /**
     * Walks the groups in order and the files within each group, and returns a new flat list of
     * the selected ones.
     */
    public List<LocalFileNode> getSelectedFiles() {
        List<LocalFileNode> checkedFiles = new ArrayList<LocalFileNode>();

        for (int i = 0; i < groups.size(); i++) {
            List<LocalFileNode> node = groups.get(i).files;
            for (LocalFileNode n : node) {
                if (n.select) {
                    checkedFiles.add(n);
                }
            }
        }

        return checkedFiles;
    }

    public void refresh(){
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (sharedImageOptions == null) {
            sharedImageOptions = new ImageViewLoader(thumbnailSize, thumbnailSize);
        }
        FolderNode node=groups.get(position);
        ListViewHolder holder1=(ListViewHolder)holder;
        holder1. position=position;
        // The displayed name comes from passing folderName through FormatUtils.fileName.
        String name= FormatUtils.fileName(node.folderName);
        holder1.nameText.setText(name);
        holder1.dateText.setText(node.files.size() + " " + context.getString(R.string.files));

        // Cleared first so a recycled row drops an earlier folder's count. Text is set only when
        // at least one file is selected, as the selected string, a colon and the count.
        holder1.sizeText.setText("");
        if(getSelectedFilesInGroup(position).size()!=0){
            holder1.sizeText.setText(context.getString(R.string.selected)+":"+getSelectedFilesInGroup(position).size());
        }

        // Opaque black shows behind the thumbnail while it loads.
        holder1.thumbnail.setBackground(new ColorDrawable(0xff000000));
        // The first file stands for the folder, so every group needs at least one file or get(0)
        // throws.
        holder1.thumbnail.setTag(node.files.get(0).file.filePath);
        loadThumbnail(holder1.thumbnail,node.files.get(0).file.filePath);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View item = LayoutInflater.from(context).inflate(R.layout.adapter_local_file_select_recycler_view_list_item_layout, viewGroup, false);

        return new ListViewHolder(item);
    }
}
