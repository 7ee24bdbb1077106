/*
 * Base for menus that own one root view and receive clicks as a View.OnClickListener; the
 * constructor stores context and listener, then runs three setup hooks that subclasses supply.
 */
package com.fennomex.ui2_0.menuManager.menu;

import android.content.Context;
import android.view.View;

import com.fennomex.ui2_0.menuManager.listener.MenuListener;

/**
 * 菜单的基类
 */
public abstract class BaseMenu implements View.OnClickListener {
    protected View rootView = null;
    protected Context context;
    protected MenuListener listener;
    private int selectedIndex = -1;

    public BaseMenu(Context context, MenuListener listener) {
        this.listener = listener;
        this.context = context;
        // These hooks run before subclass field initializers, so an initializer on a field they
        // assign would overwrite it.
        inflateView();
        bindViews();
        onViewsReady();
    }

    /**
     * 初始化菜单的rootView
     */
    public abstract void inflateView();

    /**
     * 绑定rootView里面的元素，比如按钮、seekBar等
     */
    public abstract void bindViews();

    /**
     * 初始化数据，动画等
     */
    public abstract void onViewsReady();

    /**
     * 获得菜单的rootView
     *
     * @return 菜单的rootView
     */
    public View getRootView() {
        return rootView;
    }
}
