/*
 * Pages through a list of local images passed in the launching intent and lets the user toggle a
 * select flag on each. The list is read from "app_file_show_photo_list" and the start page from
 * "integer". If the list is null or empty, the activity finishes before any view is set up.
 * Toggling changes the select field on the list's own nodes, and getSelectStates reads those
 * fields in list order. Both back and finish return RESULT_OK with that array under
 * "booleanArray", and differ only in the "BOOLEAN" extra: false for back, true for finish.
 */
package com.fennomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.adapter.node.LocalFileNode;
import com.fennomex.fragment.ImageShowFragment;
import com.fennomex.tools.activitytools.XploreFragmentActivity;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.tools.view.ImageViewPageAdapter;
import com.fennomex.tools.view.ImageViewPager;

import java.util.ArrayList;

/**
 * 照片选择预览界面
 */
public class PhotoPreviewSelectActivity extends XploreFragmentActivity {
    /**
     * Page i of the pager shows node i of this list, so every index used here, in the button state
     * and in the result array refers to the same node.
     */
    private ArrayList<LocalFileNode> selectedFiles = null;
    private ImageViewPageAdapter pagerAdapter = null;
    private ImageViewPager viewPager = null;
    private Button selectButton = null;
    private TextView selectCountTextView = null;
    private TextView fileNumTextView = null;
    private Intent intent = null;
    /**
     * Starts from the intent's "integer" extra, default 0. It then follows the pager through
     * onPageScrolled, and toggleCurrentSelect uses it to choose which node to flip.
     */
    private int currentPosition = 0;

    /**
     * 点击了返回按钮
     */
    private void cancelSelection() {
        // Back still reports RESULT_OK and still includes the toggled states, so the caller must
        // check "BOOLEAN" to tell a cancel from a confirm.
        Intent intent = new Intent();
        intent.putExtra("BOOLEAN", false);
        intent.putExtra("booleanArray", getSelectStates());
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean[] getSelectStates() {
        // The array has one entry per node in list order. For example, three nodes selected as
        // true, false, true give {true, false, true}.
        boolean[] booleans = new boolean[selectedFiles.size()];
        for (int i = 0; i < selectedFiles.size(); ++i) {
            booleans[i] = selectedFiles.get(i).select;
        }
        return booleans;
    }

    /**
     * 点击了完成
     */
    private void confirmSelection() {
        Intent intent = new Intent();
        intent.putExtra("BOOLEAN", true);
        intent.putExtra("booleanArray", getSelectStates());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 点击了选择
     */
    private void toggleCurrentSelect() {
        // The flag is flipped on the node itself, so it is kept when the user pages away and is
        // included in the returned array.
        selectedFiles.get(currentPosition).select = !selectedFiles.get(currentPosition).select;
        selectButton.setSelected(selectedFiles.get(currentPosition).select);
        // The counter is recounted over the whole list, so with 2 of 5 nodes selected it reads
        // "(2/5)".
        selectCountTextView.setText("(" + countSelected() + "/" + selectedFiles.size() + ")");
    }

    private int countSelected() {
        int selected = 0;
        for (int i = 0; i < selectedFiles.size(); ++i) {
            if (selectedFiles.get(i).select) {
                ++selected;
            }
        }
        return selected;
    }

    @Override
    protected void onPreInit() {
        bindButton(R.id.back_button);
        bindButton(R.id.activity_preview_finish_button);
        fileNumTextView = findTextView(R.id.activity_preview_file_num_textview);
        selectButton = bindButton(R.id.activity_preview_select_button);
        selectCountTextView = findTextView(R.id.activity_preview_select_textview);

        // The pager and adapter are created here, before any page is added, so the loop below can
        // fill the adapter.
        viewPager = (ImageViewPager) findViewById(R.id.fragment_show_image_viewpager);
        pagerAdapter = new ImageViewPageAdapter(this, viewPager);
        viewPager.setAdapter(pagerAdapter);

        for (LocalFileNode node : selectedFiles) {
            // Pages are added in list order. Each page gets the file path and the name that
            // FormatUtils.fileName derives from it.
            pagerAdapter.addFragment(new ImageShowFragment(node.file.filePath, FormatUtils.fileName(node.file.filePath)));
        }

        // The adapter is set again after the pages are added, and only then does the pager move to
        // the start page.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        fileNumTextView.setText("1/" + selectedFiles.size());
        // currentPosition must be a valid index into the list here, because get throws for an
        // index outside it.
        selectButton.setSelected(selectedFiles.get(currentPosition).select);
        selectCountTextView.setText("(" + countSelected() + "/" + selectedFiles.size() + ")");
    }

    @Override
    protected void onLoadData() {
        // All the page tracking is done in onPageScrolled, which ViewPager calls many times during
        // a swipe with the index of the leftmost visible page. The counter and button therefore
        // follow that page until the scroll settles.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                // The shown number is 1-based. For example, position 0 in a list of 4 reads "1/4".
                fileNumTextView.setText((position + 1) + "/" + selectedFiles.size());
                selectButton.setSelected(selectedFiles.get(position).select);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button: {
                cancelSelection();
                break;
            }

            case R.id.activity_preview_finish_button: {
                confirmSelection();
                break; 
            }

            case R.id.activity_preview_select_button: {
                toggleCurrentSelect();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview_layout);

        intent = getIntent();
        if (intent != null) {
            // getParcelableArrayListExtra returns null when the extra is absent, which the check
            // below treats the same as an empty list.
            selectedFiles = intent.getParcelableArrayListExtra("app_file_show_photo_list");
            currentPosition = intent.getIntExtra("integer", 0);
            // Returning right after finish() skips onPreInit, which would otherwise index into the
            // list and fail on an empty one.
            if (selectedFiles == null || selectedFiles.size() == 0) {
                finish();
                return;
            }
            // onPreInit builds the pager before onLoadData attaches the page listener to it.
            onPreInit();
            onLoadData();
        }
    }

}
