/*
 * Builds a four-tab subtitle editor and writes each change into the inherited subtitle object,
 * forwarding it to the listener as a TextEditListener. The tabs are edit (a duration seek bar and
 * a colour picker), effects, typeface and a 3D rotation ball. initViews finds the views, attaches
 * two horizontal RecyclerViews to their adapters, selects tab 0 and calls refresh; initListeners
 * uses those same views, so it depends on running after initViews. onClick sends tab clicks to the
 * show*Tab methods, which call selectTab to animate panels, load their data and report the tab
 * index through onSizeChanged. The updatingSeekBar flag keeps programmatic seek bar changes from
 * being written back.
 */
package com.fennomex.ui2_0.menuManager.menu;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.View.ColorView;
import com.fennomex.View.JustRoundColorView;
import com.fennomex.View.openGL.BallView;
import com.fennomex.common.StorageManager;
import com.fennomex.fragment.TNormalFragment;
import com.fennomex.tools.htextview.AnimType;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.ui2_0.adapter.SubtitleEffectsAdapter;
import com.fennomex.ui2_0.adapter.SubtitleTypefaceAdapter;
import com.fennomex.ui2_0.adapter.node.FontNode;
import com.fennomex.ui2_0.adapter.node.TextNode;
import com.fennomex.ui2_0.menuManager.listener.MenuListener;
import com.fennomex.ui2_0.menuManager.listener.TextEditListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MenuSubtitleConfigFragment extends SourceConfigFragment {

    private SeekBar timeSeekBar		                 = null;
    private JustRoundColorView selectedColorView     = null;
    private ColorView colorView                      = null;
    private TextView timeTextView		    	     = null;
    /**
     * Chooses the refresh path: 1 sizes the seek bar from the clip, 2 from currentTime, and any
     * other value leaves the seek bar untouched.
     */
    private int sourceType;
    /**
     * Last value accepted by setCurrentTime; it starts at 0, so a first call with 0 is ignored.
     */
    private long currentTime		                 = 0;
    private TextView editTextView                    = null;
    private TextView effectsTextView                 = null;
    private TextView typefaceTextView                = null;
    private TextView rotateTextView                  = null;
    private RelativeLayout editTitleLayout		     = null;
    private RelativeLayout editLayout                = null;
    private RelativeLayout effectsLayout             = null;
    private RelativeLayout typefaceLayout            = null;
    private RelativeLayout rotateLayout              = null;
    private BallView ballView                        = null;
    private TNormalFragment normalFragment           = null;
    private RecyclerView effectsRecyclerView         = null;
    private SubtitleEffectsAdapter effectsAdapter    = null;
    private LinearLayoutManager effectsLayoutManager = null;
    private RecyclerView typefaceRecyclerView                   = null;
    private SubtitleTypefaceAdapter typefaceAdapter             = null;
    private LinearLayoutManager typefaceLayoutManager           = null;
    /**
     * Set to false only while updateTimeSeekBar or refreshSeekBarFromClip call setMax/setProgress,
     * so those calls neither change subtitle.duration nor notify the listener.
     */
    private boolean updatingSeekBar                             = true;
    private TextView rotateValueTextView = null;

    /**
     * Every callback casts this to TextEditListener, so any listener passed to setListener must
     * implement that type.
     */
    private MenuListener listener			         = null;

    @Override
    protected void initListeners() {
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user-driven or externally caused progress gets here; the integer division
                // by 1000 drops the remainder, so 65400 is formatted as 65.
                if(updatingSeekBar) {
                    timeTextView.setText(FormatUtils.formatDuration(progress / 1000));
                    // The raw seek bar progress is passed to the listener's onColorChanged.
                    if(listener != null) {
                        ((TextEditListener)listener).onColorChanged(progress);
                    }
                    if(subtitle != null) {
                        subtitle.duration = progress;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                timeTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                timeTextView.setVisibility(View.GONE);
            }
        });
        // Both callbacks do the same work, so dragging and releasing each update the swatch,
        // subtitle.color and the listener's onAlignChanged.
        colorView.setOnSelecterChangeListener(new ColorView.OnSelecterChangeListener() {
            @Override
            public void onColorChanging(int color) {
                selectedColorView.setColor(color);
                if(subtitle != null) {
                    subtitle.color = color;
                }
                if(listener != null) {
                    ((TextEditListener)listener).onAlignChanged(color);
                }
            }

            @Override
            public void onColorChanged(int color) {
                selectedColorView.setColor(color);
                if(subtitle != null) {
                    subtitle.color = color;
                }
                if(listener != null) {
                    ((TextEditListener)listener).onAlignChanged(color);
                }
            }
        });
        // loadEffectList sets each nodeType to an AnimType ordinal, so indexing values() with it
        // turns the clicked row back into its enum constant.
        effectsAdapter.setListener(new SubtitleEffectsAdapter.EffectClickListener() {
            @Override
            public void onItemClick(int position) {
                effectsAdapter.setSelectedPosition(position);
                if(listener != null) {
                    ((TextEditListener)listener).onFontChanged(AnimType.values()[effectsAdapter.getItem(position).nodeType]);
                }
            }
        });
        // fontName is "Default", an asset path such as "fonts/x.ttf", or an absolute file path, as
        // built by loadFontList.
        typefaceAdapter.setListener(new SubtitleTypefaceAdapter.TypefaceClickListener() {
            @Override
            public void onItemClick(int position) {
                typefaceAdapter.setSelectedPosition(position);
                if(listener != null) {
                    ((TextEditListener)listener).onTextChanged(typefaceAdapter.getItem(position).fontName);
                }
            }
        });
    }

    public void setSourceType(int type) {
        sourceType = type;
    }

    /**
     * The view is made visible before the animation starts so it is drawn; clearAnimation cancels
     * any hide still running on it.
     */
    private void showSlideIn(final View v) {
        v.setVisibility(View.VISIBLE);
        Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_right);
        v.clearAnimation();
        v.startAnimation(slideIn);
    }
    /**
     * The view stays visible while it slides out and only becomes GONE when the animation ends.
     */
    private void hideSlideOut(final View v) {
        Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_left);
        v.clearAnimation();
        v.startAnimation(slideOut);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * Scale variant of showSlideIn, used only for the rotate panel.
     */
    private void showScaleIn(final View v) {
        v.setVisibility(View.VISIBLE);
        Animation scaleIn = AnimationUtils.loadAnimation(getContext(), R.anim.scale_in_center);
        v.clearAnimation();
        v.startAnimation(scaleIn);
    }
    /**
     * Scale variant of hideSlideOut; GONE is applied in onAnimationEnd.
     */
    private void hideScaleOut(final View v) {
        Animation scaleOut = AnimationUtils.loadAnimation(getContext(), R.anim.scale_out_center);
        v.clearAnimation();
        v.startAnimation(scaleOut);
        scaleOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Resets only the ball's displayed angle; the subtitle's rotation fields keep their values.
     */
    private void resetRotationAngle() {
        if(ballView != null) {
            ballView.setAngle(0, 0, 0);
        }
    }

    /**
     * Handler for the reset view: zeroes the subtitle's three angles, the ball, the text readout
     * and reports (0, 0, 0) to the listener.
     */
    private void resetRotationValues() {
        if(subtitle != null) {
            subtitle.rotateH = 0;
            subtitle.rotateX = 0;
            subtitle.rotateY = 0;
        }
        ballView.setAngle(0, 0, 0);
        rotateValueTextView.setText(getString(R.string.rotate_H)+":0\n" + getString(R.string.rotate_X) + ":0\n" + getString(R.string.rotate_Y) + ":0");
        if(listener != null) {
            ((TextEditListener)listener).onTransformChanged(0, 0, 0);
        }
    }

    /**
     * Clears every tab's selected state and hides whichever panels are visible, then shows the
     * requested one; an index outside 0–3 leaves every panel hidden and no tab selected.
     */
    private void selectTab(int index) {
        editTextView.setSelected(false);
        effectsTextView.setSelected(false);
        typefaceTextView.setSelected(false);
        rotateTextView.setSelected(false);

        if(editLayout.getVisibility() == View.VISIBLE) {
            hideSlideOut(editLayout);
        }
        if(effectsLayout.getVisibility() == View.VISIBLE) {
            hideSlideOut(effectsLayout);
        }
        if(typefaceLayout.getVisibility() == View.VISIBLE) {
            hideSlideOut(typefaceLayout);
        }
        // Leaving the rotate panel also detaches and pauses the ball; setupRotateBall resumes it
        // and attaches it again.
        if(rotateLayout.getVisibility() == View.VISIBLE) {
            hideScaleOut(rotateLayout);
            if(ballView != null) {
                rotateLayout.removeView(ballView);
                ballView.onPause();
            }
        }
        if(index == 0) {
            editTextView.setSelected(true);
            showSlideIn(editLayout);
            // The picker is moved to the subtitle's stored colour each time the edit tab is shown.
            if(this.subtitle != null) {
                colorView.positionAt(this.subtitle.color);
            }
        } else if(index == 1) {
            effectsTextView.setSelected(true);
            showSlideIn(effectsLayout);
        } else if(index == 2) {
            typefaceTextView.setSelected(true);
            showSlideIn(typefaceLayout);
        } else if(index == 3) {
            rotateTextView.setSelected(true);
            showScaleIn(rotateLayout);
        }
    }

    /**
     * setupRotateBall must run after selectTab, because selectTab removes and pauses the ball when
     * the rotate panel was already visible.
     */
    private void showRotateTab() {
        selectTab(3);
        setupRotateBall();
        if(listener != null) {
            ((TextEditListener)listener).onSizeChanged(3);
        }
    }

    private void setupRotateBall() {
        ballView.onResume();
        // The ball is added only when it has no parent, since adding a view that already has one
        // throws.
        if(ballView.getParent() == null) {
            rotateLayout.addView(ballView);
        }
        if(subtitle != null) {
            // The ball gets rotateH negated and the order (H, Y, X); onRotate negates it back, so
            // a stored 30 shows as -30 and a reported -30 is stored as 30.
            ballView.setAngle(-subtitle.rotateH, subtitle.rotateY, subtitle.rotateX);
        }
        // The readout stays empty until the first rotation event.
        rotateValueTextView.setText("");
        ballView.setOnRotateListener(new BallView.OnRotateListener() {
            @Override
            public void onRotate(float degreeH, float rotateY, float rotateX) {
                // The readout shows the values truncated to int, while the subtitle and listener
                // receive the unrounded floats.
                rotateValueTextView.setText(getString(R.string.rotate_H)+":"+(int)degreeH + "\n" + getString(R.string.rotate_X) + ":"+ (int)rotateY + "\n" + getString(R.string.rotate_Y) + ":" + (int)rotateX);
                if(subtitle != null) {
                    subtitle.rotateH = -degreeH;
                    subtitle.rotateX = rotateX;
                    subtitle.rotateY = rotateY;
                }
                // onTransformChanged receives negated H, then rotateX, then rotateY, which is a
                // different order from the callback's parameters.
                if(listener != null) {
                    ((TextEditListener)listener).onTransformChanged(-degreeH, rotateX, rotateY);
                }
            }
        });
    }

    /**
     * The font list is loaded only after the typeface panel is shown.
     */
    private void showTypefaceTab() {
        selectTab(2);
        loadFontList();
        if(listener != null) {
            ((TextEditListener)listener).onSizeChanged(2);
        }
    }

    /**
     * Returns null if listing the asset folder throws IOException, so callers must check for null.
     */
    private String[] listAssets(String assetFolder) {
        String[] fileNames = null;
        try {
            fileNames = getContext().getAssets().list(assetFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileNames;
    }

    /**
     * Builds the list only while the adapter is empty, so fonts added to storage later do not
     * appear. The order is "Default", then asset fonts, then stored files; with two asset fonts
     * and one stored file there are four items.
     */
    private void loadFontList() {
        if(typefaceAdapter.getItems().size() <= 0) {
            List<FontNode> fontNodes = new ArrayList<>();
            FontNode font = new FontNode();
            font.fontName = "Default";
            fontNodes.add(font);
            String[] assetFonts = listAssets("fonts");
            // This may be null, and that case is checked below.
            File[] files = StorageManager.getInstance().listFontFiles();
            if (assetFonts != null) {
                for (int i = 0; i < assetFonts.length; i++) {
                    FontNode fontNode = new FontNode();
                    fontNode.fontName = "fonts/" + assetFonts[i];
                    fontNodes.add(fontNode);
                }
            }
            if(files != null) {
                for (int i = 0; i < files.length; i++) {
                    FontNode fontNode = new FontNode();
                    fontNode.fontName = files[i].getAbsolutePath();
                    fontNodes.add(fontNode);
                }
            }
            typefaceAdapter.addItems(fontNodes);
            typefaceAdapter.refreshAll();
        }
    }

    /**
     * The effect list is rebuilt every time this tab is shown.
     */
    private void showEffectsTab() {
        selectTab(1);
        loadEffectList();
        if(listener != null) {
            ((TextEditListener)listener).onSizeChanged(1);
        }
    }

    /**
     * Before initViews assigns colorView, this returns ColorView.getHSVColor(0).
     */
    public int getColor() {
        return colorView == null ? ColorView.getHSVColor(0) : colorView.getColor();
    }

    /**
     * Clears the adapter, then adds one node per AnimType constant whose nodeType is its ordinal
     * and whose text is its name.
     */
    private void loadEffectList() {
         effectsAdapter.clearItems();
        List<TextNode> nodes = new ArrayList<>();
        TextNode noneNode = new TextNode();
        for(int i = 0; i < AnimType.values().length; i++) {
            TextNode aniNode = new TextNode();
            aniNode.nodeType = i;
            aniNode.text = AnimType.values()[i].name();
            nodes.add(aniNode);
        }
        effectsAdapter.addItems(nodes);
         effectsAdapter.refreshAll();
    }

    /**
     * Tab index 0 is reported to the listener, like the other tabs.
     */
    private void showEditTab() {
        selectTab(0);
        if(listener != null) {
            ((TextEditListener)listener).onSizeChanged(0);
        }
    }

    /**
     * Uses duration as the seek bar maximum and subtitle.duration as its progress, both cast to
     * int. It switches to the edit tab if another tab was selected.
     */
    private void updateTimeSeekBar(long duration) {
        if(timeSeekBar != null) {
            updatingSeekBar = false;
            timeSeekBar.setMax((int) duration);
            if(subtitle == null) {
                timeSeekBar.setProgress(0);
            } else {
                long d = subtitle.duration;
                timeSeekBar.setProgress((int)d);
                colorView.positionAt(subtitle.color);
            }
            updatingSeekBar = true;
            if(!editTextView.isSelected()) {
                showEditTab();
            }
        }
    }

    /**
     * The maximum is the trimmed clip length: with duration 20000, begin 0.25 and end 0.75 it is
     * 10000.
     */
    private void refreshSeekBarFromClip() {
        if(clipVideo != null) {
            if (timeSeekBar != null) {
                updatingSeekBar = false;
                timeSeekBar.setMax((int) (clipVideo.duration * (clipVideo.end - clipVideo.begin)));
                if(subtitle == null) {
                    timeSeekBar.setProgress(0);
                } else {
                    timeSeekBar.setProgress((int)subtitle.duration);
                    colorView.positionAt(subtitle.color);
                }
                updatingSeekBar = true;
                if(!editTextView.isSelected()) {
                    showEditTab();
                    // The ball's angle is reset only when this call switches to the edit tab.
                    resetRotationAngle();
                }
            }
        }
    }

    /**
     * A changed value goes straight to updateTimeSeekBar as the new maximum, whatever sourceType
     * is.
     */
    public void setCurrentTime(final long currentTime) {
        if(this.currentTime != currentTime) {
            this.currentTime = currentTime;
            updateTimeSeekBar(currentTime);
        }
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    /**
     * selectTab(0) comes after all four panel layouts are assigned, because it reads each one's
     * visibility.
     */
    @Override
    protected void initViews() {
        timeSeekBar = (SeekBar) findView(R.id.scene_center_menu_subtitle_time_seekbar);
        selectedColorView = (JustRoundColorView) findView(R.id.scene_center_menu_subtitle_selected_color_view);
        colorView = (ColorView) findView(R.id.scene_center_menu_subtitle_color_view);
        timeTextView = findTextView(R.id.scene_center_menu_subtitle_time_textview);
        timeTextView.setVisibility(View.GONE);
        editTitleLayout = (RelativeLayout) findView(R.id.scene_center_menu_subtitle_edit_title_layout);
        editTextView = (TextView) findView(R.id.scene_center_menu_subtitle_edit_textview);
        editTextView.setOnClickListener(this);
        effectsTextView = (TextView) findView(R.id.scene_center_menu_subtitle_effects_textview);
        effectsTextView.setOnClickListener(this);
        typefaceTextView = (TextView) findView(R.id.scene_center_menu_subtitle_typeface_textview);
        typefaceTextView.setOnClickListener(this);
        rotateTextView = (TextView) findView(R.id.scen_center_menu_subtitle_rotate_textview);
        rotateTextView.setOnClickListener(this);
        editLayout = findRelativeLayout(R.id.scene_center_menu_subtitle_edit_layout);
        effectsLayout = findRelativeLayout(R.id.scene_center_menu_subtitle_effects_layout);
        rotateLayout = findRelativeLayout(R.id.scene_center_menu_subtitle_rotate_layout);
        // The reset view is only looked up here; onClick handles its id.
        findClickableView(R.id.scene_center_menu_subtitle_rotate_reset_teextview);
        ballView = (BallView) findView(R.id.scene_center_menu_subtitle_rotate_ball_view);
        rotateValueTextView = findTextView(R.id.scene_center_menu_subtitle_rotate_value_textview);
        effectsRecyclerView = (RecyclerView) findView(R.id.scene_center_menu_subtitle_effects_recycler_view);
        effectsAdapter = new SubtitleEffectsAdapter(effectsRecyclerView);
        effectsLayoutManager = new LinearLayoutManager(getContext());
        effectsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectsRecyclerView.setLayoutManager(effectsLayoutManager);
        effectsRecyclerView.setAdapter(effectsAdapter);
        typefaceLayout = findRelativeLayout(R.id.scene_center_menu_subtitle_typeface_layout);
        typefaceRecyclerView = (RecyclerView) findView(R.id.scene_center_menu_subtitle_typeface_recycler_view);
        typefaceAdapter = new SubtitleTypefaceAdapter(typefaceRecyclerView);
        typefaceLayoutManager = new LinearLayoutManager(getContext());
        typefaceLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        typefaceRecyclerView.setLayoutManager(typefaceLayoutManager);
        typefaceRecyclerView.setAdapter(typefaceAdapter);
        selectTab(0);
        refresh();
    }

    /**
     * Must run after initViews; before that timeSeekBar is null and both paths do nothing.
     */
    public void refresh() {
        if(sourceType == 1) {
            refreshSeekBarFromClip();
        } else if(sourceType == 2) {
            updateTimeSeekBar(currentTime);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scene_center_menu_subtitle_edit_textview:
                showEditTab();
                break;
            case R.id.scene_center_menu_subtitle_effects_textview:
                showEffectsTab();
                break;
            case R.id.scene_center_menu_subtitle_typeface_textview:
                showTypefaceTab();
                break;
            case R.id.scen_center_menu_subtitle_rotate_textview:
                showRotateTab();
                break;
            case R.id.scene_center_menu_subtitle_rotate_reset_teextview:
                resetRotationValues();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.center_menu_subtitle_scene);
    }

    /**
     * The ball is told its surface is gone before the fragment's own teardown.
     */
    @Override
    public void onDestroy() {
        if(ballView != null) {
            ballView.surfaceDestroyed(ballView.getHolder());
        }
        super.onDestroy();
    }
}
