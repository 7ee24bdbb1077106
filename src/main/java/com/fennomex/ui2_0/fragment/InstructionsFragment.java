/*
 * Shows a block of instruction text with an acknowledge control and reports a tap on that control
 * to a KnowListener. The text is kept in the content field, so setContent works whether or not the
 * view has been built. initListeners copies the text into the view once the view exists, and
 * onClick sends the acknowledge view's id to onKnowClicked.
 */
package com.fennomex.ui2_0.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.fragment.TNormalFragment;

public class InstructionsFragment extends TNormalFragment {

    private TextView contentView = null;

    private KnowListener listener = null;

    /**
     * Starts empty, so a fragment shown without a call to setContent shows blank text.
     */
    private String content = "";
    @Override
    protected void initListeners() {
        findClickableView(R.id.fragment_instruction_i_know_text_view);
        contentView = findTextView(R.id.fragment_instruction_content_text_view);
        contentView.setText(content);
    }

    private void onKnowClicked(){
        if(this.listener != null){
            this.listener.onKnow();
        }
    }

    public void setListener(KnowListener listener) {
        this.listener = listener;
    }

    /**
     * The text is stored for the next time the view is made (the fragment is replaced and shown
     * again), and written straight to the view when there is one.
     */
    public void setContent(String content){
        this.content = content;
        if(contentView != null){
            contentView.setText(content);
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View v) {
        // Only the acknowledge view's id is handled, and clicks from any other view are ignored.
        switch (v.getId()){
            case R.id.fragment_instruction_i_know_text_view:
                onKnowClicked();
                break;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_instruction_layout);
    }

    public interface  KnowListener{
        public void onKnow();
    }
}
