/*
 * Builds a full-width popup holding a dashboard view, a speed selector bar and a speed label, all
 * inflated and wired in the constructor. When the bar's selected node changes, the popup updates
 * its own label and dashboard first, then passes the same node pair to the optional owner
 * listener. showAt and dismiss check the current showing state, so repeated calls do nothing.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvetec.xpro.R;

public class DashboardPopup {

    private Context context = null;
    private PopupWindow popupWindow = null;
    private View contentView = null;
    private DashBoardView dashBoardView = null;
    private SpeedSelectBar speedSelectBar = null;
    private TextView speedText = null;
    private SpeedSelectBar.OnNodeChangeListener speedChangeListener = null;

    public DashboardPopup(Context ctx) {
        context = ctx;
        initViews();
    }

    private void initViews() {
        // Inflated without a parent, so the content view may have no layout params until the popup
        // window attaches it; setPopupWidth allows for that.
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_window_for_dashboard_view, null);
        dashBoardView = (DashBoardView) contentView.findViewById(R.id.pop_window_for_dashboard_view_dashboard_view);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setFocusable(true);
        speedSelectBar = (SpeedSelectBar) contentView.findViewById(R.id.pop_window_for_dashboard_view_speedselect_bar);
        speedSelectBar.setDragButton(context.getResources().getDrawable(R.drawable.circled_chevron_up_filled));
        speedText = (TextView) contentView.findViewById(R.id.pop_window_for_dashboard_view_text_view);

        bindListeners();
    }

    private void bindListeners() {
        speedSelectBar.setOnNodeChangeListener(new SpeedSelectBar.OnNodeChangeListener() {
            @Override
            public void onNodeChanged(int prevNode, int selectedNode) {
                // Each node step doubles the speed, with node 3 as 1x. Node 0 gives 0.125 and the
                // label "1/8x", and node 2 gives "1/2x". Node 4 reaches the last branch and shows
                // "2.0x", because a double is concatenated into the string.
                double c = (Math.pow(2, selectedNode - 3));
                if (c == 0.125) {
                    speedText.setText("1/8x");
                } else if (c == 0.25) {
                    speedText.setText("1/4x");
                } else if (c == 0.5) {
                    speedText.setText("1/2x");
                } else {
                    speedText.setText(c + "x");
                }
                // The dashboard is updated before the owner's listener runs, so that listener sees
                // the new node already on screen.
                dashBoardView.setCurrentNode(selectedNode);
                if(speedChangeListener!=null){
                    speedChangeListener.onNodeChanged(prevNode,selectedNode);
                }
            }
        });
    }

    public void setPopupWidth(int width){
        if(popupWindow==null || contentView==null){
            return;
        }
        popupWindow.setWidth(width);
        // If the content view has no params yet, only the window width changes.
        ViewGroup.LayoutParams ops = contentView.getLayoutParams();
        if(ops!=null){
            ops.width = width;
        }
    }

    public void showAt(View parent,int gravity,int locateX,int locateY){
        if(popupWindow!=null && !popupWindow.isShowing()){
            popupWindow.showAtLocation(parent,gravity,locateX,locateY);
        }
    }

    public void setOnSpeedChangeListener(SpeedSelectBar.OnNodeChangeListener onSpeedChangeListener){
        // Null turns forwarding off; otherwise this listener runs after the popup's own label and
        // dashboard updates.
        speedChangeListener = onSpeedChangeListener;
    }

    public boolean isShowing(){
        if(popupWindow==null){
            return false;
        }
        return popupWindow.isShowing();
    }

    public void dismiss(){
        if(popupWindow!=null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }
}
