/*
 * A colour adjustment panel with six seek bars (brightness, saturation, hue, exposure, contrast
 * and sharpness), each with a label that normally shows the parameter name. Values pass between
 * the bars and the clip as fractions. refreshValues loads clipVideo into the bars as percents, and
 * each bar move sends progress divided by the bar's max to the ParamAdjustListener while its label
 * shows the percent. A label goes back to its name when a drag stops, or 1500 ms after a label tap
 * through handler message 1, which runs refreshLabels.
 */
package com.fennomex.ui2_0.menuManager.menu;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.ui2_0.menuManager.listener.MenuListener;
import com.fennomex.ui2_0.menuManager.listener.ParamAdjustListener;

public class MenuVideoParamsFragment
        extends SourceConfigFragment {

    private SeekBar brightnessBar, saturationBar, hueBar, exposureBar, contrastBar, sharpnessBar;
    private TextView brightnessLabel, saturationLabel, hueLabel, exposureLabel, contrastLabel, sharpnessLabel;
    /**
     * Null until setListener is called. Every callback is guarded, so the labels still update
     * without a listener.
     */
    private ParamAdjustListener listener = null;

    /**
     * Adds one listener per bar, and that listener dispatches on the bar's id. A bar whose id is
     * not one of these six only triggers onFinishChanged when its drag stops.
     */
    private void bindSeekBar(final SeekBar bar) {
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A fraction of the bar's own max: with max 100, progress 45 sends 0.45. The label
                // shows the raw progress, so it reads as a percent only when the max is 100.
                float val = (float) progress / (float) seekBar.getMax();
                switch (seekBar.getId()) {

                    case R.id.fragment_video_params_brightness_seek_bar:
                        // This also runs for programmatic setProgress, since fromUser is not
                        // checked. refreshValues therefore writes percents here and sends the
                        // values to the listener too.
                        brightnessLabel.setText(progress + "%");
                        if (listener != null)
                            listener.onBrightnessChanged(val);
                        break;

                    case R.id.fragment_video_params_saturation_seek_bar:
                        saturationLabel.setText(progress + "%");
                        if (listener != null)
                            listener.onSaturationChanged(val);
                        break;

                    case R.id.fragment_video_params_hue_seek_bar:
                        hueLabel.setText(progress + "%");
                        if (listener != null)
                            listener.onHueChanged(val);
                        break;

                    case R.id.fragment_video_params_exposure_seek_bar:
                        exposureLabel.setText(progress + "%");
                        if (listener != null)
                            listener.onExposureChanged(val);
                        break;

                    case R.id.fragment_video_params_contrast_seek_bar:
                        contrastLabel.setText(progress + "%");
                        if (listener != null)
                            listener.onContrastChanged(val);
                        break;

                    case R.id.fragment_video_params_sharpness_seek_bar:
                        sharpnessLabel.setText(progress + "%");
                        if (listener != null)
                            listener.onSharpnessChanged(val);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Any finished drag puts that bar's name back and then calls onFinishChanged.
                switch (seekBar.getId()) {

                    case R.id.fragment_video_params_brightness_seek_bar:
                        brightnessLabel.setText(getString(R.string.brightness));
                        break;

                    case R.id.fragment_video_params_saturation_seek_bar:
                        saturationLabel.setText(getString(R.string.saturation));
                        break;

                    case R.id.fragment_video_params_hue_seek_bar:
                        // setText with a resource id shows the same string that getString returns
                        // in the other cases.
                        hueLabel.setText(R.string.hue);
                        break;

                    case R.id.fragment_video_params_exposure_seek_bar:
                        exposureLabel.setText(getString(R.string.exposure));
                        break;

                    case R.id.fragment_video_params_contrast_seek_bar:
                        contrastLabel.setText(getString(R.string.contrast));
                        break;

                    case R.id.fragment_video_params_sharpness_seek_bar:
                        sharpnessLabel.setText(getString(R.string.sharpness));
                        break;

                    default:
                        break;
                }

                if (listener != null)
                    listener.onFinishChanged();
            }
        });
    }

    /**
     * Turns a fraction into progress by multiplying by 100 and truncating: 0.456 gives 45, so a
     * round trip through the bar can lose up to 0.01. SeekBar clamps values outside its range, and
     * null bars are skipped.
     */
    private void setBarProgress(SeekBar bar, float value) {
        if (bar != null)
            bar.setProgress((int) (value * 100));
    }

    /**
     * Puts each label back to its parameter name, skipping null labels and those already showing
     * the name, so running it again, for example from several queued messages, changes nothing
     * more.
     */
    private void refreshLabels() {
        if (brightnessLabel != null && !brightnessLabel.getText().toString().equals(getString(R.string.brightness)))
            brightnessLabel.setText(getString(R.string.brightness));
        if (saturationLabel != null && !saturationLabel.getText().toString().equals(getString(R.string.saturation)))
            saturationLabel.setText(getString(R.string.saturation));
        if (hueLabel != null && !hueLabel.getText().toString().equals(getString(R.string.hue)))
            hueLabel.setText(getString(R.string.hue));
        if (exposureLabel != null && !exposureLabel.getText().toString().equals(getString(R.string.exposure)))
            exposureLabel.setText(getString(R.string.exposure));
        if (contrastLabel != null && !contrastLabel.getText().toString().equals(getString(R.string.contrast)))
            contrastLabel.setText(getString(R.string.contrast));
        if (sharpnessLabel != null && !sharpnessLabel.getText().toString().equals(getString(R.string.sharpness)))
            sharpnessLabel.setText(getString(R.string.sharpness));
    }

    /**
     * The bars must already have been found by initViews, since bindSeekBar calls each bar
     * directly.
     */
    @Override
    protected void initListeners() {
        bindSeekBar(brightnessBar);
        bindSeekBar(saturationBar);
        bindSeekBar(hueBar);
        bindSeekBar(exposureBar);
        bindSeekBar(contrastBar);
        bindSeekBar(sharpnessBar);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {

            // sent after a label was tapped, puts the parameter names back
            case 1:
                refreshLabels();
                break;

            default:
                break;
        }
    }

    /**
     * The argument must be a ParamAdjustListener, or the cast throws ClassCastException; a null
     * listener turns all callbacks off.
     */
    public void setListener(MenuListener listener) {
        this.listener = (ParamAdjustListener) listener;
    }

    /**
     * Labels are looked up through the base helper for clickable text views, and their taps arrive
     * in onClick. The final refreshValues loads the clip's values if clipVideo is already set.
     */
    @Override
    protected void initViews() {
        brightnessBar = (SeekBar) findView(R.id.fragment_video_params_brightness_seek_bar);
        saturationBar = (SeekBar) findView(R.id.fragment_video_params_saturation_seek_bar);
        hueBar = (SeekBar) findView(R.id.fragment_video_params_hue_seek_bar);
        exposureBar = (SeekBar) findView(R.id.fragment_video_params_exposure_seek_bar);
        contrastBar = (SeekBar) findView(R.id.fragment_video_params_contrast_seek_bar);
        sharpnessBar = (SeekBar) findView(R.id.fragment_video_params_sharpness_seek_bar);

        brightnessLabel = findClickableTextView(R.id.fragment_video_params_brightness_text_view);
        saturationLabel = findClickableTextView(R.id.fragment_video_params_saturation_text_view);
        hueLabel = findClickableTextView(R.id.fragment_video_params_hue_text_view);
        exposureLabel = findClickableTextView(R.id.fragment_video_params_exposure_text_view);
        contrastLabel = findClickableTextView(R.id.fragment_video_params_contrast_text_view);
        sharpnessLabel = findClickableTextView(R.id.fragment_video_params_sharpness_text_view);

        refreshValues();
    }

    /**
     * Does nothing while clipVideo is null. Setting progress can fire the bar listeners, which
     * write percents into the labels and call the listener, so refreshLabels runs last to bring
     * the names back. Code that replaces the clip through setClipVideo must call this to update
     * the bars.
     */
    public void refreshValues() {
        if (clipVideo != null) {
            setBarProgress(brightnessBar, clipVideo.brightness);
            setBarProgress(saturationBar, clipVideo.saturation);
            setBarProgress(hueBar, clipVideo.hue);
            setBarProgress(exposureBar, clipVideo.exposure);
            setBarProgress(contrastBar, clipVideo.contrast);
            setBarProgress(sharpnessBar, clipVideo.sharpness);
            refreshLabels();
        }
    }

    /**
     * A label tap swaps in its bar's current progress as a percent and posts message 1 for 1500 ms
     * later. Each tap posts its own message and earlier ones stay queued, so an older message can
     * restore the names less than 1500 ms after a newer tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fragment_video_params_brightness_text_view:
                brightnessLabel.setText(brightnessBar.getProgress() + "%");
                handler.sendEmptyMessageDelayed(1, 1500);
                break;

            case R.id.fragment_video_params_saturation_text_view:
                saturationLabel.setText(saturationBar.getProgress() + "%");
                handler.sendEmptyMessageDelayed(1, 1500);
                break;

            case R.id.fragment_video_params_hue_text_view:
                hueLabel.setText(hueBar.getProgress() + "%");
                handler.sendEmptyMessageDelayed(1, 1500);
                break;

            case R.id.fragment_video_params_exposure_text_view:
                exposureLabel.setText(exposureBar.getProgress() + "%");
                handler.sendEmptyMessageDelayed(1, 1500);
                break;

            case R.id.fragment_video_params_contrast_text_view:
                contrastLabel.setText(contrastBar.getProgress() + "%");
                handler.sendEmptyMessageDelayed(1, 1500);
                break;

            case R.id.fragment_video_params_sharpness_text_view:
                sharpnessLabel.setText(sharpnessBar.getProgress() + "%");
                handler.sendEmptyMessageDelayed(1, 1500);
                break;

            default:
                break;
        }
    }

    /**
     * Only inflates the params layout through the base class helper.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_video_params_layout);
    }

}
