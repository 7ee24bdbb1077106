/*
 * Lists local music files as rows with a name, a duration, a play button area and a select button,
 * and reports taps through MusicActionListener with the row's position. Each item's isButtonShow
 * flag decides whether the play area is shown and whether the select button gets a fixed width or
 * collapses to zero; isPlaying sets the play button's selected state. bindView applies this state
 * at once, while refreshItemView applies it to one on-screen row with slide animations. Both act
 * only when the play area's visibility differs from the wanted one, so repeating a call does not
 * restart the animations.
 */
package com.fennomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.adapter.node.AppMusic;
import com.fennomex.tools.adapter.ListItemAdapter;
import com.fennomex.tools.tools.FormatUtils;

/**
 * 本地音乐列表
 */
public class MusicAdapter extends ListItemAdapter<AppMusic> {

    /**
     * Each callback gets the position last bound to the row whose control was tapped.
     */
    public interface MusicActionListener {
        void onPlayClick(int position);
        void onSelectClick(int position);
    }

    private MusicActionListener listener = null;
    public MusicAdapter(Context context, AbsListView list) {
        super(context, list);
    }

    /**
     * The four slide helpers move the view horizontally by one of its own widths over 300 ms;
     * clearAnimation first stops any animation still running on it.
     */
    private void slideInFromLeft(View view) {
        view.clearAnimation();
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /**
     * Moves the view by absolute pixel offsets rather than fractions of its size. A view animation
     * shifts only drawing, not layout, and fillAfter is not set, so the view returns to its
     * laid-out place when the animation ends.
     */
    private void animateTranslationX(View view, int startX, int endX, int time) {
        view.clearAnimation();
        TranslateAnimation animation = new TranslateAnimation(startX, endX, 0, 0);
        animation.setDuration(time);
        view.startAnimation(animation);
    }

    private void slideOutToLeft(View view) {
        view.clearAnimation();
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    private void slideInFromRight(View view) {
        view.clearAnimation();
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    private void slideOutToRight(View view) {
        view.clearAnimation();
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /**
     * Stored in the row's tag. The listeners read position at tap time, so rebinding only needs
     * position updated, and taps do nothing while no listener is set.
     */
    private class MusicViewHolder {
        public TextView nameText;
        public TextView timeText;
        public Button playButton;
        public Button selectButton;
        public RelativeLayout playButtonLayout;
        public int position;
        public View.OnClickListener playClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onPlayClick(position);
            }
        };

        public View.OnClickListener selectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onSelectClick(position);
            }
        };
    }

    /**
     * Always inflates a new row, ignoring convertView. The play area starts GONE, so the first
     * bind with isButtonShow set takes the show branch. The button and its surrounding layout
     * share one play listener, so a tap on either reports play.
     */
    @Override
    protected View createView(int pos, View convertView, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_music_adapter, parent, false);
        MusicViewHolder viewHolder = new MusicViewHolder();
        viewHolder.nameText = (TextView) itemView.findViewById(R.id.adapter_music_name_textview);
        viewHolder.timeText = (TextView) itemView.findViewById(R.id.adapter_music_time_textview);
        viewHolder.playButton = (Button) itemView.findViewById(R.id.adapter_music_play_button);
        viewHolder.playButtonLayout = (RelativeLayout) itemView.findViewById(R.id.adapter_music_play_button_layout);
        viewHolder.playButtonLayout.setVisibility(View.GONE);
        viewHolder.selectButton = (Button) itemView.findViewById(R.id.adapter_music_select_button);
        viewHolder.playButton.setOnClickListener(viewHolder.playClickListener);
        viewHolder.playButtonLayout.setOnClickListener(viewHolder.playClickListener);
        viewHolder.selectButton.setOnClickListener(viewHolder.selectClickListener);
        itemView.setTag(viewHolder);
        return itemView;
    }

    /**
     * Applies row state without animation. fileTime is divided by 1000 before formatting, dropping
     * the remainder; for example, 185400 becomes 185. Showing the play area gives the select
     * button a dp_50 width, and hiding it collapses the select button to zero width.
     */
    @Override
    protected void bindView(View view, int pos) {
        AppMusic music = getItem(pos);
        if (view == null || music == null)
            return;
        MusicViewHolder viewHolder = (MusicViewHolder) view.getTag();
        viewHolder.position = pos;

        viewHolder.nameText.setText(music.fileName);
        viewHolder.timeText.setText(FormatUtils.formatDuration((int)(music.fileTime / 1000)));

        if (music.isButtonShow) {
            if (viewHolder.playButtonLayout.getVisibility() != View.VISIBLE) {
                viewHolder.playButtonLayout.setVisibility(View.VISIBLE);
                int dimenLength = (int)context.getResources().getDimension(R.dimen.dp_50);
                viewHolder.selectButton.getLayoutParams().width = dimenLength;
            }
        } else {
            if (viewHolder.playButtonLayout.getVisibility() != View.GONE) {
                viewHolder.playButtonLayout.setVisibility(View.GONE);
                viewHolder.selectButton.getLayoutParams().width = 0;
            }
        }

        // The selected state is the reverse of isPlaying: selected while not playing, unselected
        // while playing.
        if (music.isPlaying) {
            viewHolder.playButton.setSelected(false);
        }else {
            viewHolder.playButton.setSelected(true);
        }
    }

    /**
     * Replaces any previous listener; passing null turns the callbacks off.
     */
    public void setListener(MusicActionListener l) {
        listener = l;
    }

    /**
     * Updates one visible row in place and animates a change of isButtonShow. The child index adds
     * the ListView header count to the position and subtracts the first visible position; a row
     * off screen yields null and is left for bindView. Any exception is printed and swallowed.
     */
    @Override
    public void refreshItemView(int position) {
        try {
            if (position >= 0 && position < getCount()) {
                int addIndex = 0;
                if (listView instanceof ListView) {
                    ListView list = (ListView) listView;
                    addIndex = list.getHeaderViewsCount();
                }
                View view = listView.getChildAt(position + addIndex - listView.getFirstVisiblePosition());
                if (view == null)
                    return;

                MusicViewHolder viewHolder = (MusicViewHolder) view.getTag();
                viewHolder.position = position;

                AppMusic music = getItem(position);

                viewHolder.nameText.setText(music.fileName);
                viewHolder.timeText.setText(FormatUtils.formatDuration((int)(music.fileTime / 1000)));

                // Show branch: the name and time texts shift horizontally over 400 ms, the play
                // area slides in from the left and the select button from the right, and then the
                // select button takes the dp_50 width.
                if (music.isButtonShow) {
                    if (viewHolder.playButtonLayout.getVisibility() != View.VISIBLE) {
                        animateTranslationX(viewHolder.nameText, (int)context.getResources().getDimension(R.dimen.dp_5),
                                viewHolder.playButtonLayout.getLayoutParams().width * 2, 400);
                        animateTranslationX(viewHolder.timeText, (int) context.getResources().getDimension(R.dimen.dp_5),
                                -(int)context.getResources().getDimension(R.dimen.dp_30), 400);
                        slideInFromLeft(viewHolder.playButtonLayout);
                        viewHolder.playButtonLayout.setVisibility(View.VISIBLE);
                        slideInFromRight(viewHolder.selectButton);
                        int dimenLength = (int) context.getResources().getDimension(R.dimen.dp_50);
                        viewHolder.selectButton.getLayoutParams().width = dimenLength;
                    }
                } else {
                    // Hide branch: the text animations start from the current margins, both
                    // controls slide out, and the play area is set GONE and the select button's
                    // width zeroed right after the animations start.
                    if (viewHolder.playButtonLayout.getVisibility() != View.GONE) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewHolder.nameText.getLayoutParams();
                        animateTranslationX(viewHolder.nameText, params.leftMargin, -viewHolder.playButtonLayout.getLayoutParams().width, 400);
                        animateTranslationX(viewHolder.timeText, ((RelativeLayout.LayoutParams)viewHolder.timeText.getLayoutParams()).rightMargin,
                                (int)context.getResources().getDimension(R.dimen.dp_50), 400);
                        slideOutToLeft(viewHolder.playButtonLayout);
                        slideOutToRight(viewHolder.selectButton);
                        viewHolder.playButtonLayout.setVisibility(View.GONE);
                        viewHolder.selectButton.getLayoutParams().width = 0;
                    }
                }

                if (music.isPlaying) {
                    viewHolder.playButton.setSelected(false);
                } else {
                    viewHolder.playButton.setSelected(true);
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
