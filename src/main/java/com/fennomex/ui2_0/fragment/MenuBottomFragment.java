/*
 * Hosts the bottom menu area and swaps between two menu views that share one container: a
 * BottomMenu for mode 1 and a MenuPageView for mode 2. Each view is built on first use and added
 * to the container once; after that it is hidden or shown, not removed. switchMenu is the public
 * entry point: it limits how often switches can happen and hands off to the show methods, which
 * hide the other view and record the mode. initViews resets all of this state and opens mode 1
 * each time the view is rebuilt.
 */
package com.fennomex.ui2_0.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvetec.xpro.R;
import com.fennomex.fragment.TNormalFragment;
import com.fennomex.ui2_0.menuManager.listener.MenuListener;
import com.fennomex.ui2_0.menuManager.menu.BottomMenu;
import com.fennomex.ui2_0.menuManager.menu.MenuPageView;

public class MenuBottomFragment extends TNormalFragment{

    private RelativeLayout contentLayout = null;
    private MenuListener menuController = null;
    private BottomMenu firstMenu = null;
    private MenuPageView secondMenu = null;

    /**
     * Stays 0 until the first switch, then holds 1 or 2 for whichever menu is visible. The show
     * methods check it to skip showing a menu that is already shown.
     */
    private int mode;
    /**
     * Starts at -1 so the first switch after initViews passes the 500 ms check, because the
     * difference is then the full clock value.
     */
    private long lastSwitchTime = -1;

    public MenuBottomFragment(){

    }

    public MenuBottomFragment(MenuListener menuController) {
        this.menuController = menuController;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater,container,savedInstanceState, R.layout.fragment_menu_bottom_layout);
    }

    private void showFirstMenu(MenuListener listener){
        if(mode == 1){
            return;
        }
        if(firstMenu == null){
            firstMenu = new BottomMenu(getContext(),listener);
            contentLayout.addView(firstMenu.getRootView());
        }
        if(secondMenu != null){
            secondMenu.hide();
        }
        firstMenu.showMenu();
        mode = 1;
    }
    private void showSecondMenu(MenuListener listener){
        if(mode == 2){
            return;
        }
        if(secondMenu == null){
            secondMenu = new MenuPageView(getContext(),listener);
            contentLayout.addView(secondMenu.getRootView());
        }
        if(this.firstMenu != null){
            firstMenu.hideMenu();
        }
        secondMenu.show();
        mode = 2;
    }

    /**
     * Example: a switch at t=1000 stores 1000. A call at 1300 gives 300, so it returns false and
     * changes nothing; a call at 1600 gives 600 and goes ahead. A mode other than 1 or 2 still
     * records the time and returns true, but shows nothing.
     */
    public boolean switchMenu(int mode,MenuListener menuController){
        long currentTime = System.currentTimeMillis();
        // ignore switches requested within 500 ms of the previous one
        if(currentTime - lastSwitchTime<500){
            return false;
        }
        lastSwitchTime = currentTime;
        switch (mode){
            case 1:
                showFirstMenu(menuController);
                this.mode = 1;
                break;
            case 2:
                showSecondMenu(menuController);
                this.mode = 2;
                break;
        }
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        contentLayout = findRelativeLayout(R.id.fragment_menu_bottom_layout_content);
        // The old menu objects were added to the previous container, so they are dropped here and
        // rebuilt into the newly found container by the switch below.
        firstMenu = null;
        secondMenu = null;
        mode = 0;
        lastSwitchTime = -1;
        switchMenu(1,this.menuController);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    public void onClick(View v) {

    }

    public int getMode() {
        return this.mode;
    }
}
