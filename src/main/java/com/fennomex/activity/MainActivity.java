/*
 * Shows the home screen, which has a 16:9 preview strip, an advertisement strip and buttons that
 * open the local file browser or the clip screens. The preview background is a frame from the
 * bundled sample project, and the ad strip is sized to its image. onCreate sets the layout and
 * then onPreInit binds the views. onPreInit then loads the sample project through loadSampleClip
 * and resolveClip and draws its first video's frame. The resulting currentClip is what
 * openClipEditor later passes to the clip screen as JSON. Back must be pressed twice within two
 * seconds to leave.
 */
package com.fennomex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cyvetec.xpro.R;
import com.fennomex.application.TMApplication;
import com.fennomex.common.BitmapCache;
import com.fennomex.common.StorageManager;
import com.fennomex.fragment.AdvertisementFragment;
import com.fennomex.tools.activitytools.XploreFragmentActivity;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.tools.tools.ImageUtils;
import com.fennomex.tools.tools.LogUtils;
import com.fennomex.tools.tools.VideoUtils;
import com.fennomex.tools.view.TransparentWaitDialog;
import com.fennomex.ui2_0.activity.VideoClipFragmentActivity;
import com.fennomex.ui2_0.bean.ClipAudio;
import com.fennomex.ui2_0.bean.ClipFileEntry;
import com.fennomex.ui2_0.bean.ClipSourceCollection;
import com.fennomex.ui2_0.bean.ClipVideo;
import com.fennomex.ui2_0.util.ProjectStorage;

import java.io.File;

import org.json.JSONException;

public class MainActivity extends XploreFragmentActivity {


    /**
     * Wait dialog that openClipEditor runs its launch through; it is created in onPreInit.
     */
    private TransparentWaitDialog taskRunner = null;
    private AdvertisementFragment advertisementFragment = null;
    /**
     * Sample project entry set by showPreviewBackground; openClipEditor sends its projectJson, and
     * it is null when the sample did not load.
     */
    private ClipFileEntry currentClip;
    private RelativeLayout previewLayout = null;
    private RelativeLayout adLayout = null;
    private Button clipButton = null;
    private Button videoButton = null;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press show the hint.
     */
    private long lastBackPressTime = 0;

    /**
     * Points every video and audio path of the parsed project into the sample folder, keeping only
     * each file name, then writes the project back into projectJson. Returns null when there is no entry
     * or projectJson does not parse.
     */
    private ClipFileEntry resolveClip(ClipFileEntry result) {
        if (result == null)
            return null;
        ClipSourceCollection collection = ProjectStorage.parseProject(result.projectJson);
        if (collection == null)
            return null;
        // Example: a stored path ending in "intro.mp4" becomes the sample folder's "sample"
        // subfolder plus "/intro.mp4", so the project plays from the bundled copies wherever it
        // was made.
        String filePath = StorageManager.getInstance().getSampleFolderPath()+"/sample";
        if (collection.clipVideos != null && collection.clipVideos.size() > 0) {
            for (ClipVideo clipVideo : collection.clipVideos)
                clipVideo.filePath = filePath + File.separator + FormatUtils.fileName(clipVideo.filePath);
            // The first rewritten video becomes the entry's clipVideo, which showPreviewBackground
            // uses for the preview frame.
            result.clipVideo = collection.clipVideos.get(0);
        }
        if (collection.clipAudios != null && collection.clipAudios.size() > 0) {
            for (ClipAudio clipAudio : collection.clipAudios)
                clipAudio.filePath = filePath + File.separator + FormatUtils.fileName(clipAudio.filePath);
        }
        // If serialising fails, projectJson keeps the original JSON while the entry may already hold the
        // rewritten clipVideo.
        try {
            result.projectJson = ProjectStorage.projectToJson(collection);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sets the preview background from one frame of the sample's first video, checking BitmapCache
     * first and decoding only on a miss. The cache key is the file path followed by the position
     * begin × duration truncated to int. For example, begin 0.5 and duration 10000 give position
     * 5000 and the key path + "5000", so different start points are cached separately.
     */
    private void showPreviewBackground() {
        currentClip = loadSampleClip();
        // Without a project, a file path or a first video there is nothing to draw, and the layout
        // keeps its own background.
        if (currentClip == null || currentClip.filePath == null || currentClip.clipVideo == null)
            return;
        Bitmap bitmap = BitmapCache.loadBitmap((currentClip.clipVideo.filePath + (int)(currentClip.clipVideo.begin * currentClip.clipVideo.duration)), getResources().getDisplayMetrics().widthPixels);
        if (bitmap == null) {
            // When hasAsset reports the path, a frame is taken at the start position, falling back
            // to VideoUtils' frame; otherwise the path is decoded as an image file.
            if (StorageManager.getInstance().hasAsset(currentClip.clipVideo.filePath)) {
                bitmap = ImageUtils.extractVideoFrame(currentClip.clipVideo.filePath, (int)(currentClip.clipVideo.begin * currentClip.clipVideo.duration));
                if (bitmap == null)
                    bitmap = VideoUtils.getVideoFrame(currentClip.clipVideo.filePath);
            } else {
                bitmap = ImageUtils.decodeFileFull(currentClip.clipVideo.filePath);
            }
            // The result is stored under the same key so later calls skip the decoding.
            BitmapCache.cacheBitmap((currentClip.clipVideo.filePath + (int)(currentClip.clipVideo.begin * currentClip.clipVideo.duration)), bitmap);
        }

        if (bitmap != null)
            previewLayout.setBackground(new BitmapDrawable(bitmap));
    }

    /**
     * Reads the project summary from the "sample" subfolder of the sample folder and rebases its
     * media paths through resolveClip; the result is null when nothing loads.
     */
    private ClipFileEntry loadSampleClip() {
        new ProjectStorage();
        ClipFileEntry result = ProjectStorage.loadProjectSummary(StorageManager.getInstance().getSampleFolderPath()+ File.separator+"sample");
        return resolveClip(result);
    }

    /**
     * Starts the clip screen in mode 1 with the sample project's JSON under "STRING", launched
     * inside the wait dialog. It reads currentClip, which showPreviewBackground fills during
     * onPreInit.
     */
    private void openClipEditor() {

        taskRunner.runWithProgress(
                new Runnable() {

                    @Override
                    public void run() {

                        Intent intent = new Intent(MainActivity.this, VideoClipFragmentActivity.class);
                        intent.putExtra("clips_model", 1);
                        intent.putExtra("STRING", currentClip.projectJson);
                        startActivity(intent);
                    }
                }
        );
    }


    /**
     * Starts the clip screen in mode 2 with an empty "intent_bundle" extra.
     */
    private void openClipMaker() {

        Intent intent_clip = new Intent(this, VideoClipFragmentActivity.class);
        intent_clip.putExtra("clips_model", 2);
        intent_clip.putExtra("intent_bundle", new Bundle());
        startActivity(intent_clip);
    }

    private void openLocalFiles() {
        Intent intent_files = new Intent(this, LocalFileActivity.class);
        startActivity(intent_files);
    }


    @Override
    protected void onMessage(Message msg) {
        // every message is reported as a missing file
        switch (2) {
            case 2:
                LogUtils.showToast(MainActivity.this, getString(R.string.file_not_exists));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; cancelled ones are dropped.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {

            // Request code 1 forwards the returned "intent_bundle" to VideoClipActivity in mode 2.
            case 1:
                //创建快速剪辑
                Bundle bundle = data.getBundleExtra("intent_bundle");
                Intent intent_clip = new Intent(this, VideoClipActivity.class);
                intent_clip.putExtra("clips_model", 2);
                intent_clip.putExtra("intent_bundle", bundle);
                startActivity(intent_clip);
                break;

            default:
                break;
        }
    }

    /*点击两次返回退出应用*/
    @Override
    public void onBackPressed() {
        // Example: the hint is shown at 10000 ms. A press at 11500 ms comes 1500 ms later, so it
        // exits and releases the application. A press at 12500 ms instead shows the hint again and
        // restarts the two-second window from that time.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime < 2000) {
            super.onBackPressed();
            ((TMApplication)getApplication()).release();
        } else {
            lastBackPressTime = currentTime;
            LogUtils.showToast(MainActivity.this, getString(R.string.pressed_back_again_to_exit));
        }
    }

    @Override
    public void onClick(View view) {
        // Each area and its button open the same screen; the preview layout's case falls through
        // into default, which only breaks.
        switch (view.getId()) {
            case R.id.activity_main_video_layout: {
                this.openLocalFiles();
            }
            break;
            case R.id.activity_main_video_button:
                this.openLocalFiles();
                break;
            case R.id.activity_main_clip_layout:
                this.openClipMaker();
                break;
            case R.id.activity_main_clip_button:
                this.openClipMaker();
                break;
            case R.id.activity_main_view_2_layout: {
                this.openClipEditor();
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only after setContentView, so onPreInit must follow it.
        setContentView(R.layout.activity_main_new);
        this.onPreInit();
    }

    @Override
    protected void onPreInit() {
        this.bindRelativeLayout(R.id.activity_main_video_layout);
        this.videoButton = this.bindButton(R.id.activity_main_video_button);
        this.bindRelativeLayout(R.id.activity_main_clip_layout);
        this.clipButton = this.bindButton(R.id.activity_main_clip_button);
        this.previewLayout = this.bindRelativeLayout(R.id.activity_main_view_2_layout);
        // The preview width matches the screen and the height follows 16:9, with the integer
        // division done first. For example, width 1080 gives 1080 / 16 = 67, times 9 = 603 rather
        // than 607.
        ViewGroup.LayoutParams lp = previewLayout.getLayoutParams();
        lp.width = getResources().getDisplayMetrics().widthPixels;
        lp.height = lp.width / 16 * 9;
        this.taskRunner = new TransparentWaitDialog(this);
        //设置预览视频
        showPreviewBackground();

        // The ad strip takes its height from the ad image's aspect ratio; for example, a 1200 ×
        // 400 image gives ratio 3 and, at width 1080, a height of 360.
        Bitmap bitmap = ImageUtils.decodeResource(getResources(), R.drawable.ad_bg_1);
        float ratio = (float)bitmap.getWidth()/(float)bitmap.getHeight();

        advertisementFragment = new AdvertisementFragment(new int[]{R.drawable.ad_bg_1}, 0);
        adLayout = this.findRelativeLayout(R.id.activity_main_view_1_layout);
        lp = adLayout.getLayoutParams();
        lp.width = getResources().getDisplayMetrics().widthPixels;
        lp.height = (int)(lp.width / ratio);
        replaceFragment(R.id.activity_main_view_1_layout, advertisementFragment, advertisementFragment.getTag());

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
