/*
 * Shows the drafts list and starts a new project. The new-project button opens a file picker for a
 * result, and a successful result becomes a list of clip nodes that is handed to the clip editor.
 * onCreate sets the layout before calling onPreInit, which fills the drafts container and binds
 * both buttons. onClick and onActivityResult share request code 1, which ties the picker launch to
 * its result.
 */
package com.fennomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.cyvetec.xpro.R;
import com.fennomex.adapter.node.AppVideo;
import com.fennomex.adapter.node.VideoClipItemNode;
import com.fennomex.common.StorageManager;
import com.fennomex.tools.activitytools.XploreFragmentActivity;
import com.fennomex.tools.tools.VideoUtils;
import com.fennomex.ui2_0.fragment.DraftsFragment;

import java.util.ArrayList;
import java.util.List;

public class TemplateActivity extends XploreFragmentActivity{
    private DraftsFragment draftsFragment = null;



    @Override
    protected void onPreInit(){
        draftsFragment = new DraftsFragment();
        replaceFragment(R.id.activity_template_activity_drafts_project_layout,draftsFragment,draftsFragment.getTag());

        bindButton(R.id.back_button);
        bindButton(R.id.activity_template_new_project_button);
    }


    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent intent){
        super.onActivityResult(requestCode,resultCode,intent);
        // A cancelled or failed pick returns here, so nothing is launched.
        if(resultCode!=RESULT_OK) return;
        switch(requestCode){
            case 1:
                Bundle bundle=intent.getBundleExtra("intent_bundle");
                if(bundle!=null) {
                    // A missing bundle or list stops silently. An empty list still reaches
                    // VideoClipActivity, with no clips in it.
                    ArrayList<AppVideo> videos = bundle.getParcelableArrayList("app_file_play_video_list");
                    if(videos!=null){
                        Intent clipIntent = new Intent(TemplateActivity.this, VideoClipActivity.class);

                        List<VideoClipItemNode> list = new ArrayList<>();
                        for (int i = 0; i < videos.size(); i++) {
                            VideoClipItemNode node = new VideoClipItemNode();
                            node.filePath = videos.get(i).filePath;



                            // hasAsset decides the node type. True gives a video node whose
                            // duration comes from VideoUtils; false gives an image node with a
                            // fixed duration of 5000.
                            if(StorageManager.getInstance().hasAsset(node.filePath)){
                                // video
                                node.duration=VideoUtils.getDuration(node.filePath,this);
                                node.nodeType=VideoClipItemNode.NODE_TYPE_VIDEO;

                            } else {
                                // image
                                node.duration=5000;
                                node.nodeType=VideoClipItemNode.NODE_TYPE_IMAGE;
                            }

                            list.add(node);
                        }
                        clipIntent.putExtra("clips_model", 1);
                        // At run time the cast only checks that list is an ArrayList, which holds
                        // because it was built as one. The audio list is always sent empty.
                        clipIntent.putParcelableArrayListExtra("VIDEO_CLIP_FILES", (ArrayList<? extends Parcelable>) list);
                        clipIntent.putParcelableArrayListExtra("AUDIO_CLIP_FILES", new ArrayList<Parcelable>());
                        TemplateActivity.this.startActivity(clipIntent);
                    }
                }

                break;
        }
    }


    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.activity_template_new_project_button:
                Intent intent=new Intent(this,LocalSelectFileParentActivity.class);
                intent.putExtra("local_file_select_model", 1);
                // Request code 1 must match the case in onActivityResult, or the picked files are
                // ignored.
                startActivityForResult(intent, 1);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_activity_layout);

        // onPreInit runs after setContentView because replaceFragment and bindButton look up views
        // in that layout.
        onPreInit();
    }
}
