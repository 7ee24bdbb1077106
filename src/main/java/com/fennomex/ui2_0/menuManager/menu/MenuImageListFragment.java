/*
 * Shows a horizontal list of filter, transition or theme entries parsed by VideoBeautifyUtil,
 * picked by a type code. initViews builds the RecyclerView and adapter and then loads the list for
 * the type, and initListeners wires item clicks on that adapter. A click moves the selection,
 * scrolls so a neighbour is visible, and passes the type and the entry's theme id to the listener,
 * cast to ThemeSelectListener. selectThemeById lets the host mark an entry by id without firing
 * the listener.
 */
package com.fennomex.ui2_0.menuManager.menu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import com.cyvetec.mediasdk.model.VideoBeautifyTheme;
import com.cyvetec.mediasdk.util.ProjectUtils;
import com.cyvetec.mediasdk.util.VideoBeautifyUtil;
import com.cyvetec.xpro.R;
import com.fennomex.ui2_0.adapter.SceneListAdapter;
import com.fennomex.ui2_0.adapter.node.BeautifyThemeNode;
import com.fennomex.ui2_0.menuManager.listener.MenuListener;
import com.fennomex.ui2_0.menuManager.listener.ThemeSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 适用场景：主题，过渡，滤镜
 */
@SuppressLint("ValidFragment")
public class MenuImageListFragment extends SourceConfigFragment {

    /**
     * Type codes compared by loadList; 1 << 1 equals 2, so the three values are 1, 2 and 3 and
     * stay distinct.
     */
    public static int TYPE_TRANSITION = 1;
    public static int TYPE_FILTER = 1 << 1;
    public static int TYPE_THEME = 3;

    private RecyclerView recyclerView = null;
    private SceneListAdapter adapter = null;
    private LinearLayoutManager layoutManager = null;
    private MenuListener menuListener;
    /**
     * Current list type; the no-arg constructor leaves it 0, which matches no branch in loadList,
     * so the list stays empty until loadList gets a known type.
     */
    private int type;
    public  MenuImageListFragment() {
    }
    /**
     * The type is kept until initViews loads the list, and loadList can replace it later.
     */
    public MenuImageListFragment(int type) {
        this.type = type;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.scene_image_list_sence);
    }

    /**
     * Scrolls one item past the new selection in the direction of travel so the next choice shows;
     * moving from 2 to 5 scrolls to 6, moving from 5 to 3 scrolls to 2. The checks stop at the
     * last item and at index 0.
     */
    private void scrollToAdjacent(int lastSelectedPosition, int position) {
        if (position > lastSelectedPosition) {
            if (position < adapter.getItemCount() - 1) {
                recyclerView.scrollToPosition(position + 1);
            }
        } else {
            if (position >= 1) {
                recyclerView.scrollToPosition(position - 1);
            }
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findView(R.id.scene_image_list_recycler_view);
        adapter = new SceneListAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // Items slide in from the right each time the layout is animated.
        recyclerView.setLayoutAnimation(createLayoutAnimation());
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The adapter is created in initRecyclerView, so this must run after initViews.
     */
    @Override
    protected void initListeners() {
        adapter.setOnItemClickListener(new SceneListAdapter.SceneItemClickListener(){
            @Override
            public void onItemClick(int position) {
                // Read before setSelectedPosition so scrollToAdjacent compares the old selection
                // with the new one.
                int lastSelected = adapter.getSelectedPosition();
                scrollToAdjacent(lastSelected, position);
                adapter.setSelectedPosition(position);
                // The theme's string id is parsed to an int; this id, not the list position, is
                // what the listener receives.
                final int themeId = Integer.valueOf(adapter.getItem(position).theme.getId());
                // A null listener only skips the callback; the selection and scroll still happen.
                if (menuListener != null){
                    ((ThemeSelectListener)menuListener).onThemeSelected(type, themeId);
                }
            }
        });
    }

    /**
     * Does nothing until initRecyclerView has created the adapter. Otherwise it records the type,
     * empties the adapter and parses the matching theme list; an unknown type or a null parse
     * result leaves the list empty.
     */
    public void loadList(int type) {
        if (adapter != null) {
            this.type = type;
            adapter.clear();
            List<VideoBeautifyTheme> themes = null;
            if (type == TYPE_FILTER){
                themes = VideoBeautifyUtil.getInstance().parse("filter", ProjectUtils.getFilterPath());
            }else if (type == TYPE_TRANSITION){
                themes = VideoBeautifyUtil.getInstance().parse("transition", ProjectUtils.getTransitionPath());
            }else if (type == TYPE_THEME){
                themes = VideoBeautifyUtil.getInstance().parse("theme", ProjectUtils.getThemePath());
            }

            if (themes != null) {
                // Each parsed theme is wrapped in a node that starts unselected.
                List<BeautifyThemeNode> mNodeList = new ArrayList<>();
                for (int i = 0; i < themes.size(); i++) {
                    BeautifyThemeNode node;
                    node = new BeautifyThemeNode();
                    node.theme = themes.get(i);
                    node.isSelected = false;
                    mNodeList.add(node);
                    adapter.notifyDataSetChanged();
                    adapter.setItems(mNodeList);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * The listener is cast to ThemeSelectListener only when an item is clicked; null turns the
     * callback off.
     */
    public void setMenuListener(MenuListener menuListener){
        this.menuListener = menuListener;
    }
    @Override
    protected void initViews() {
        initRecyclerView();
        // Must follow initRecyclerView, because loadList skips its work while the adapter is null.
        loadList(type);
    }

    /**
     * Each item slides from one parent width to the right into place over 300 ms; the 0.5 delay
     * factor starts items 150 ms apart, first to last.
     */
    protected LayoutAnimationController createLayoutAnimation() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f,Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(300);
        set.addAnimation(animation);
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }

    /**
     * Marks the first entry whose parsed id equals themeId and scrolls to it. A negative id clears
     * the selection with -1, and an id with no match leaves the selection as it was. No listener
     * is called.
     */
    public void selectThemeById(int themeId){
        if (adapter != null && adapter.getItems() != null) {
            if (themeId >= 0){
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    int id = Integer.valueOf(adapter.getItems().get(i).theme.getId());
                    if (id == themeId){
                        adapter.setSelectedPosition(i);
                        recyclerView.scrollToPosition(i);
                        break;
                    }
                }
            }else {
                adapter.setSelectedPosition(-1);
            }
        }
    }
}
