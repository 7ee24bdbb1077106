/*
 * Shows a help screen with three ripple-effect rows and turns a tap on each row into a call on the
 * one GuideListener held by the fragment. initViews looks the rows up in the inflated layout, and
 * initListeners attaches the click handlers, so the rows have to be found before the handlers can
 * be attached. A tap while no listener is set does nothing.
 */
package com.fennomex.ui2_0.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.xpro.R;
import com.fennomex.View.RippleLayout;
import com.fennomex.fragment.TNormalFragment;

public class HelpFragment extends TNormalFragment {


    private RippleLayout guideLayout = null;
    private RippleLayout instructionLayout = null;
    private RippleLayout typefaceLayout = null;

    /**
     * Single receiver for all three rows. Replacing it with setListener redirects later taps, and
     * setting it to null silences them.
     */
    private GuideListener listener = null;

    @Override
    protected void initListeners() {
        // Each handler reads listener when the tap happens, not when the handler is attached, so
        // setListener may be called before or after the views exist.
        guideLayout.setRippleOnclickLisrener(new RippleLayout.RippleClickListener() {
            @Override
            public void onRippleClick() {
                if(listener != null){
                    listener.onGuideClick();
                }
            }
        });
        instructionLayout.setRippleOnclickLisrener(new RippleLayout.RippleClickListener() {
            @Override
            public void onRippleClick() {
                if(listener == null){
                    return;
                }
                if (listener != null) {
                    listener.onInstructionClick();
                }
            }
        });
        typefaceLayout.setRippleOnclickLisrener(new RippleLayout.RippleClickListener() {
            @Override
            public void onRippleClick() {
                if(listener != null){
                    listener.onTypefaceClick();
                }
            }
        });
    }

    public void setListener(GuideListener listener) {
        this.listener = listener;
    }
    @Override
    protected void initViews() {
        guideLayout = (RippleLayout) findView(R.id.fragment_help_guide_layout);
        instructionLayout = (RippleLayout) findView(R.id.fragment_help_instruction_layout);
        typefaceLayout = (RippleLayout) findView(R.id.fragment_help_typeface_layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_help_layout);
    }

    /**
     * Implemented by the host, with one method for each row: instruction, guide and typeface.
     */
    public interface GuideListener{
        public void onInstructionClick();

        public void onGuideClick();

        public void onTypefaceClick();
    }
}
