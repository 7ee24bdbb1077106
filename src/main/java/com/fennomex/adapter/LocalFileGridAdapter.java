/*
 * Feeds a RecyclerView grid of local files. Each cell has a square thumbnail, a size or duration
 * label, a video mark and, in select mode, a check label that shows the file's selection index.
 * Each holder records the position it was last bound to and tags its item view with itself. That
 * lets clicks report positions to a GridItemListener and lets refreshItemSelection update visible
 * check labels without a full rebind. The adapter holds the file list, which changes through
 * addFiles or the list returned by getFiles. Neither notifies the view, so callers follow up with
 * refresh.
 */
package com.fennomex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.adapter.loader.ImageViewLoader;
import com.fennomex.adapter.node.AppVideo;
import com.fennomex.adapter.node.LocalFileNode;
import com.fennomex.common.StorageManager;
import com.fennomex.tools.tools.AsyncLoaderImageView;
import com.fennomex.tools.tools.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalFileGridAdapter extends RecyclerView.Adapter {
    private boolean selectMode;
    private List<LocalFileNode> files = null;
    private Context context = null;
    private RecyclerView recyclerView = null;


    /**
     * Static, so it is created once at the first bind with that instance's thumbnailSize and kept
     * for every later adapter.
     */
    private static ImageViewLoader sharedImageOptions = null;
    /**
     * Side length in pixels of each square cell: a third of the width less 5. On a 1080 pixel wide
     * screen that is 355.
     */
    private int thumbnailSize = 0;

    private GridItemListener listener=null;
    public interface GridItemListener{
        void onPreviewClick(int index);
        void onCheckClick(int index);
    }

    public class GridViewHolder extends ViewHolder {
        /**
         * Set in onBindViewHolder. The click listeners read it at click time, so a recycled holder
         * reports its current item.
         */
        public int position;
        public AsyncLoaderImageView thumbnail = null;
        public TextView checkText = null;
        public TextView sizeText = null;
        public ImageView videoMark = null;
        public RelativeLayout checkLayout = null;

        public GridViewHolder(View view) {
            super(view);
            thumbnail = (AsyncLoaderImageView) view.findViewById(R.id.adapter_recycler_grid_item_imageview);
            sizeText = (TextView) view.findViewById(R.id.adapter_recycler_grid_item_size_textview);
            checkText = (TextView) view.findViewById(R.id.adapter_recycler_grid_item_check_text_view);
            videoMark = (ImageView) view.findViewById(R.id.adapter_recycler_grid_item_video_mark_imageview);
            checkLayout = (RelativeLayout) view.findViewById(R.id.adapter_recycler_grid_item_check_text_view_layout);

            // The label and its surrounding layout both report a check click, which gives a larger
            // touch area.
            checkText.setOnClickListener(new ImageView.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if(listener!=null) listener.onCheckClick(GridViewHolder.this.position);
                }
            });

            checkLayout.setOnClickListener(new ImageView.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if(listener!=null) listener.onCheckClick(GridViewHolder.this.position);
                }
            });

            thumbnail.setOnClickListener(new ImageView.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if(listener!=null)listener.onPreviewClick(GridViewHolder.this.position);
                }
            });

            // refreshItemSelection finds holders through this tag on the RecyclerView's child
            // views.
            view.setTag(this);
        }
    }

    public LocalFileGridAdapter(Context context,RecyclerView view) {
        super();
        this.context = context;
        files = new ArrayList<LocalFileNode>();
        // Uses the screen width, not the RecyclerView's width. setThumbnailSize can replace the
        // value by applying the same formula to a given width.
        thumbnailSize = this.context.getResources().getDisplayMetrics().widthPixels / 3 - 5;
        recyclerView=view;
    }

    /**
     * clearAnimation runs first so rapid taps restart the bounce instead of stacking. The label
     * grows from half to full scale around its centre in 300 ms.
     */
    private void animateSelect(View checkText){
        checkText.clearAnimation();
        ScaleAnimation scale=new ScaleAnimation(0.5f,1,0.5f,1, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        scale.setDuration(300);
        scale.setInterpolator(new BounceInterpolator());
        checkText.startAnimation(scale);
    }

    /**
     * hasAsset chooses a video-frame task or a still-image task, and both decode to the square
     * cell size.
     */
    private void loadThumbnail(AsyncLoaderImageView image,String file){
        if (StorageManager.getInstance().hasAsset(file)) {
            image.setAsyncImage(new AsyncLoaderImageView.VideoImageLoadTask(image,thumbnailSize,thumbnailSize), file);
        } else {
            image.setAsyncImage(new AsyncLoaderImageView.LocalImageLoadTask(image,thumbnailSize,thumbnailSize), file);
        }
    }

    public List<LocalFileNode> getFiles() {
        return files;
    }

    public void setThumbnailSize(int w) {
        thumbnailSize = w / 3 - 5;
    }


    public void setOnItemClickListener(GridItemListener listener){
        this.listener=listener;
    }

    public void addFiles(List<LocalFileNode> newfiles) {
        files.addAll(newfiles);
    }

    /**
     * Leaving select mode clears every file's select flag; entering it keeps existing flags.
     * Nothing is notified here.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if(!selectMode){
            for(int k=0;k<files.size();k++){
                files.get(k).select=false;
            }
        }
    }

    /**
     * Returns a new list of the selected nodes in list order. Changing it does not change the
     * adapter's list.
     */
    public List<LocalFileNode> getSelectedFiles() {
        List<LocalFileNode> checkedFiles = new ArrayList<LocalFileNode>();

        for (int i = 0; i < files.size(); i++) {
            LocalFileNode node = files.get(i);
            if (node.select) {
                checkedFiles.add(node);
            }
        }

        return checkedFiles;
    }

    /**
     * Only child views that are currently attached are scanned. An off-screen position is left as
     * is and picks up its state at the next bind. The label text changes only for positive
     * indexes; with an index of 0 or less, only the selected state is set. The bounce plays only
     * when selecting.
     */
    public void refreshItemSelection(int position){
        int childcount=recyclerView.getChildCount();
        int limit=0;
        while(limit<childcount){
            Object obj=recyclerView.getChildAt(limit).getTag();
            if(obj!=null&&obj instanceof LocalFileGridAdapter.GridViewHolder){
                GridViewHolder holder=(LocalFileGridAdapter.GridViewHolder)obj;
                if(holder.position==position){
                    holder.checkText.setSelected(files.get(position).select);
                    if(files.get(position).index>0){
                        if(files.get(position).select) {
                            holder.checkText.setText(""+files.get(position).index);
                            animateSelect(holder.checkText);
                        }else holder.checkText.setText("");
                    }
                    break;
                }
            }
            limit++;
        }
    }

    public void refresh(){
        notifyDataSetChanged();
    }

    /**
     * Gives the same result as getSelectedFiles: a new list of the selected nodes in list order.
     */
    public List<LocalFileNode> getCheckedFiles() {
        List<LocalFileNode> checkedFiles = new ArrayList<LocalFileNode>();

        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).select) {
                checkedFiles.add(files.get(i));
            }
        }
        return checkedFiles;
    }


    /**
     * Each call scans all attached children, so the cost is the number of files times the number
     * of visible children.
     */
    public void refreshAllSelections(){
        for(int k=0;k<files.size();k++) {
            refreshItemSelection(k);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (sharedImageOptions == null) {
            sharedImageOptions = new ImageViewLoader(thumbnailSize, thumbnailSize);
        }

        GridViewHolder holder2=(GridViewHolder)holder;
        // The tag holds the file path, the same value that loadThumbnail receives.
        holder2.thumbnail.setTag(files.get(position).file.filePath);
        holder2.position=position;
        // Cells are forced square at thumbnailSize, even if that size changed after the holder was
        // created.
        ViewGroup.LayoutParams params=holder2.itemView.getLayoutParams();
        params.width=thumbnailSize;
        params.height=params.width;
        holder2.itemView.setLayoutParams(params);
        if (selectMode) {
            holder2.checkText.setVisibility(View.VISIBLE);
            holder2.checkText.setSelected(files.get(position).select);
        } else {
            holder2.checkText.setVisibility(View.INVISIBLE);
        }

        holder2.sizeText.setText(FormatUtils.formatSize(files.get(position).file.fileSize));
        // The label shows only positive indexes and is cleared otherwise, so a recycled view does
        // not keep text from its earlier item.
        if(files.get(position).index>0){
            if(files.get(position).select)
                holder2.checkText.setText(""+files.get(position).index);
            else holder2.checkText.setText("");
        } else holder2.checkText.setText("");

        // The cast to AppVideo relies on video-type nodes carrying an AppVideo. A positive fileDur
        // is divided by 1000 and replaces the size text: 65000 gives 65 for formatDuration. A
        // duration of 0 leaves the size showing.
        if (files.get(position).fileType == LocalFileNode.FILE_TYPE_VIDEO) { // video
            AppVideo video = (AppVideo) files.get(position).file;
            long duration = video.fileDur;
            holder2.videoMark.setVisibility(View.VISIBLE);

            if (duration > 0) {
                holder2.sizeText.setText(FormatUtils.formatDuration((int) (duration / 1000)));
            }
        } else {
            holder2.videoMark.setVisibility(View.GONE);
        }

        loadThumbnail(holder2.thumbnail,files.get(position).file.filePath);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.adapter_local_file_select_recycler_view_grid_item_layout, parent, false);
        ViewGroup.LayoutParams params = item.getLayoutParams();

        // Fallback for an inflated item that has no layout params, so the cell size can still be
        // set.
        if (params == null) {
            params = new ViewGroup.LayoutParams(thumbnailSize, thumbnailSize);
        }

        params.width = thumbnailSize;
        params.height = thumbnailSize;
        item.setLayoutParams(params);

        GridViewHolder holder = new GridViewHolder(item);
        return holder;
    }
}
