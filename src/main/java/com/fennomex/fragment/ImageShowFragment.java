/*
 * Shows one stored picture, or a still frame for a video, in a zoomable PhotoView with a title,
 * and opens the video player when the video mark is tapped. onCreateView inflates the layout once
 * and runs initViews, which starts an ImageLoadTask on filePath, and then initListeners, which
 * needs the mark view that initViews found. The task decodes away from the main thread and hands
 * the bitmap back through weak references. onDestroyView cancels the task and drops the view
 * fields, so the next onCreateView inflates and loads again.
 */
package com.fennomex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.activity.LocalPlayVideoActivity;
import com.fennomex.adapter.node.AppVideo;
import com.fennomex.common.BitmapCache;
import com.fennomex.common.StorageManager;
import com.fennomex.tools.tools.ImageUtils;
import com.fennomex.tools.tools.LogUtils;
import com.fennomex.tools.tools.VideoUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Built through a constructor with arguments, which also keeps filePath and title in the
 * fragment's arguments; the system rebuilds it through the no-argument constructor and takes
 * them back from there in onCreate.
 */
@SuppressLint("ValidFragment")
public class ImageShowFragment extends TFragment {

    private PhotoView photoView = null;
    private TextView titleView = null;
    private ProgressBar progressBar = null;
    private ImageLoadTask loadTask = null;
    private ImageView videoMarkView = null;
    /**
     * Path read from the fragment arguments in onCreate; it is both the decode source and the file
     * handed to the player.
     */
    private String filePath = null;
    /**
     * Screen size in pixels, read in initViews and passed to the load task as its target size;
     * onDestroyView sets both to -1.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * True when StorageManager.hasAsset reports the path, which makes the video mark visible and
     * clickable.
     */
    private boolean isVideo = false;
    private String title;

    public ImageShowFragment(String filePath, String title) {
        super();
        this.filePath = filePath;
        // Computed here as well as in onCreate, so isVideo is set whichever constructor built the
        // fragment.
        isVideo = StorageManager.getInstance().hasAsset(filePath);
        this.title = title;
        Bundle args = new Bundle();
        args.putString("filePath", filePath);
        args.putString("title", title);
        // The arguments Bundle is kept across the system rebuilding the fragment, unlike the
        // fields set above.
        setArguments(args);
    }

    public ImageShowFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from the argument constructor, or from the Bundle the system restores
        // after a rebuild.
        filePath = getArguments().getString("filePath");
        title = getArguments().getString("title");
        isVideo = StorageManager.getInstance().hasAsset(filePath);
    }

    @Override
    protected void initListeners() {
        // videoMarkView is assigned in initViews, so this must run after it, as onCreateView does.
        videoMarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player gets a list holding only this file, with the start position 0.
                ArrayList<AppVideo> videos = new ArrayList<AppVideo>();
                AppVideo appVideo = new AppVideo();
                appVideo.filePath = filePath;
                videos.add(appVideo);
                Intent intent = new Intent(getContext(), LocalPlayVideoActivity.class);
                intent.putExtra("BOOLEAN", true);
                intent.putParcelableArrayListExtra("app_file_play_video_list", videos);
                intent.putExtra("app_file_play_video_position", 0);
                startActivity(intent);
            }
        });
    }
    @Override
    protected void initViews() {
        try {
            if (rootView != null) {
                // Display size in pixels, for example 1080 by 1920 in portrait, which becomes the
                // task's width and height.
                DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
                photoView = (PhotoView) (rootView.findViewById(R.id.scale_image_layout_image));
                titleView = (TextView) (rootView.findViewById(R.id.photo_title));
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                progressBar = (ProgressBar) (rootView.findViewById(R.id.scale_image_layout_progressbar));
                videoMarkView = (ImageView) rootView.findViewById(R.id.photo_view_video_mark);
                if(isVideo)
                    videoMarkView.setVisibility(View.VISIBLE);
                else
                    videoMarkView.setVisibility(View.GONE);
                // The bar stays visible until the task's onPostExecute hides it.
                if (progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
                // A new task is made each time the view is built; the field keeps it so
                // onDestroyView can cancel it.
                loadTask = new ImageLoadTask(photoView, progressBar, screenWidth, screenHeight);
                loadTask.execute(filePath);
                titleView.setText(title);
            }
        } catch (Exception e) {
            // Any failure while finding views or starting the load is only printed, and the view
            // stays as far as it got.
            e.printStackTrace();
        }
    }

    @Override
    protected boolean showsTitleBar() {
        return true;
    }

    @Override
    protected boolean keepsState() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and listeners are set up only when the layout is inflated here; a kept rootView
        // already has them.
        if (rootView == null) {
            rootView = (View) inflater.inflate(R.layout.photo_view_layout, null);
            initViews();
            initListeners();
        } else {
            // Reuse the existing view after detaching it from its old parent
            ViewParent vp = rootView.getParent();
            if (vp != null && vp instanceof ViewGroup) {
                ((ViewGroup) vp).removeView(rootView);
            }
        }
        LogUtils.logDebug("ImageShowFragment", "onCreateView finish");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        LogUtils.logDebug("ImageShowFragment", "onDestroyView");
        screenWidth = -1;
        screenHeight = -1;
        if (loadTask != null) {
            // cancel(true) interrupts the decode thread if it is running, and a cancelled
            // AsyncTask does not run onPostExecute, so no bitmap reaches a destroyed view.
            loadTask.cancel(true);
            loadTask = null;
        }
        if (progressBar != null)
            progressBar = null;
        if (photoView != null)
            photoView = null;
        if (titleView != null)
            titleView = null;
        // Clearing rootView makes the next onCreateView inflate afresh and start a new load.
        if (rootView != null)
            rootView = null;
        super.onDestroyView();
    }

    /**
     * Decodes on AsyncTask's background thread and holds the views only weakly, so a slow decode
     * does not keep a destroyed fragment's views alive.
     */
    private static class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {
        private WeakReference<ImageView> imageRef = null;
        private WeakReference<ProgressBar> progressRef = null;
        private int width;
        private int height;

        public ImageLoadTask(ImageView imageView, ProgressBar progressBar, int width, int height) {
            imageRef = new WeakReference<ImageView>(imageView);
            progressRef = new WeakReference<ProgressBar>(progressBar);
            this.width = width;
            this.height = height;
        }

        @SuppressLint("NewApi")
        protected Bitmap doInBackground(String... params) {
            Bitmap dst = null;
            try {
                String inputFileName = params[0];
                // A null path yields a null bitmap, which onPostExecute still sets, clearing the
                // image.
                if (inputFileName == null)
                    return null;
                // Larger and smaller screen sides: for 1080 by 1920, fmax is 1920 and fmin is
                // 1080.
                int fmax = width > height ? width : height;
                int fmin = width > height ? height : width;
                // Paths StorageManager finds are decoded as images; other paths are handled as
                // video and get a frame from VideoUtils.
                if (StorageManager.getInstance().checkExists(inputFileName)) {
                    dst = ImageUtils.decodeFitAspect(inputFileName, width, height);
                    if (dst == null) {
                        // Fall back to an exact decode oriented by the aspect ratio
                        double aspectRatio = ImageUtils.getAspectRatio(inputFileName);
                        // A ratio above 1.0 passes fmax before fmin, for example 1920 then 1080;
                        // otherwise the order is reversed.
                        if (aspectRatio > 1.0) {
                            dst = ImageUtils.decodeSampledExact(inputFileName, fmax, fmin);
                        } else {
                            dst = ImageUtils.decodeSampledExact(inputFileName, fmin, fmax);
                        }
                    }
                } else {
                    // The cache is looked up by path and width; on a miss a scaled frame is taken
                    // and stored under the path.
                    Bitmap src = BitmapCache.loadBitmap(inputFileName, width);
                    if (src == null) {
                        src = VideoUtils.getScaledVideoFrame(inputFileName, width);
                        BitmapCache.cacheBitmap(inputFileName, src);
                    }
                    dst = src;
                }
            } catch (Exception e) {
                // Any exception gives a null bitmap, so the image is cleared and the progress bar
                // is still hidden.
                dst = null;
                e.printStackTrace();
            }
            return dst;
        }

        /**
         * Runs on the main thread; either view may already have been collected, and then its
         * update is skipped.
         */
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            ImageView imageView = imageRef.get();
            if (imageView != null) {
                synchronized (imageView) {
                    imageView.setImageBitmap(bitmap);
                }
            }
            ProgressBar progressBar = progressRef.get();
            if (progressBar != null) {
                synchronized (progressBar) {
                    progressBar.setVisibility(View.GONE);
                }
            }

        }
    }

}
