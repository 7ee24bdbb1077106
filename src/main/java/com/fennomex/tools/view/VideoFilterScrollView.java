/*
 * Horizontal strip of filter buttons, each an image above a label, built from a list of
 * FilterItem. setFilterList must be called before createView, which adds one vertical item per
 * entry with view ids 0, 1, 2 in list order. A click selects that item, clears the previous one
 * and reports both ids to the listener. The selection is drawn through state-list images and text
 * colours keyed on the selected state.
 */
package com.fennomex.tools.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

@TargetApi(16)
public class VideoFilterScrollView extends HorizontalScrollView implements
		View.OnClickListener {

	/**
	 * Plain data for one entry: the label text and the drawable resources for its unselected and
	 * selected images.
	 */
	public static class FilterItem {
		public String label;
		public int normalImageRes;
		public int selectedImageRes;
	}

	public interface OnFilterSelectedListener {
		/**
		 * Ids are positions in the filter list; lastId is -1 on the first selection.
		 */
		void onFilterSelected(int lastId, int currentId);
	}

	private List<FilterItem> filterList = null;

	private OnFilterSelectedListener onFilterSelectedListener = null;

	/**
	 * Stays -1 until the first click; selectedView holds the item view with this id.
	 */
	private int selectedId = -1;

	private View selectedView = null;

	public VideoFilterScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoFilterScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public VideoFilterScrollView(Context context) {
		super(context, null);
	}

	/**
	 * Marks the group and each direct child, so the image's state list and the text colour list
	 * switch together.
	 */
	private void setChildrenSelected(ViewGroup viewGroup, boolean value) {
		if (viewGroup != null) {
			for (int n = 0; n < viewGroup.getChildCount(); n++) {
				viewGroup.getChildAt(n).setSelected(value);
			}
			viewGroup.setSelected(value);
		}
	}

	/**
	 * Call only once: HorizontalScrollView accepts a single direct child, and each call adds a new
	 * container.
	 */
	public void createView() {
		LinearLayout scroolContainerLayout = new LinearLayout(this.getContext());
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// Items are a fifth of the screen wide, so five fit across. On a 1080 px screen the item
		// is 216 px, and the image is 216 - 5 = 211 px wide (COMPLEX_UNIT_PX returns 5 unchanged)
		// and (int)(211 * 1.2) = 253 px high.
		int itemWidth = dm.widthPixels / 5;
		int imageWidth = itemWidth - (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX, 5f, dm);
		int imageHeight = (int) ((double) imageWidth * 1.2);
		int id = 0;
		for (FilterItem item : filterList) {
			LinearLayout layout = new LinearLayout(this.getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);

			// image
			ImageView imageView = new ImageView(this.getContext());
			StateListDrawable res = new StateListDrawable();
			// The negated attribute matches any unselected state, so the normal image shows until
			// the item is selected.
			res.addState(
					new int[] { -android.R.attr.state_selected },
					this.getResources()
							.getDrawable(
									item.normalImageRes));
			res.addState(
					new int[] { android.R.attr.state_selected }, this.getResources().getDrawable(
							item.selectedImageRes));
			imageView.setBackground(res);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams newImageLayoutParams = new LinearLayout.LayoutParams(
					imageWidth, imageHeight);
			newImageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			// These margins are raw pixels and are not scaled for density.
			newImageLayoutParams.setMargins(5, 5, 5, 5);
			imageView.setLayoutParams(newImageLayoutParams);
			// text

			TextView textView = new TextView(this.getContext());
			textView.setText(item.label);
			textView.setTextSize(13);
			{
				// the first matching state wins, so the more specific one comes first
				int[][] states = new int[][] {
						new int[] { android.R.attr.state_selected,
								android.R.attr.state_enabled }, // selected
						new int[] { android.R.attr.state_enabled }, // enabled
				};

				// Each colour pairs with the state set at the same index: the first applies when
				// selected and enabled, -1 when only enabled.
				int[] colors = new int[] { 0xffd59c04, -1, };

				textView.setTextColor(new ColorStateList(states, colors));

			}

			LinearLayout.LayoutParams newTextLayoutParams = new LinearLayout.LayoutParams(
					imageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			newTextLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			textView.setLayoutParams(newTextLayoutParams);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);

			layout.addView(imageView);
			layout.addView(textView);

			// The id is the item's list index, which onClick passes on as the filter id.
			layout.setId(id);
			layout.setOnClickListener(this);
			layout.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			scroolContainerLayout.addView(layout);
			id += 1;
		}

		this.addView(scroolContainerLayout);
		this.invalidate();
	}

	@Override
	public void onClick(View v) {
		int currentSelectedId = v.getId();
		// A click on the item already selected does nothing and fires no callback.
		if (currentSelectedId != selectedId) {
			if (selectedView != null) {
				setChildrenSelected((LinearLayout) selectedView, false);
			}
			setChildrenSelected((LinearLayout) v, true);
			selectedView = v;
			if (onFilterSelectedListener != null) {
				// Called before selectedId is updated, so the listener receives the previous id
				// and the new one.
				onFilterSelectedListener.onFilterSelected(selectedId,
						currentSelectedId);
			}
			selectedId = currentSelectedId;
		}
	}

	public void setFilterList(List<FilterItem> filterList) {
		this.filterList = filterList;
	}

	public void setOnFilterSelectedListener(
			OnFilterSelectedListener onFilterSelectedListener) {
		this.onFilterSelectedListener = onFilterSelectedListener;
	}
}
