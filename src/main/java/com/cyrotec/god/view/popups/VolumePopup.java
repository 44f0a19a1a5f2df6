/*
 * Popup with a SeekBar from 0 to 15, set to the volume given at construction. Each user-driven
 * change calls onVolumeChanged, and releasing the thumb calls onVolumeFinished with the final
 * value. The listener must not be null, since both calls use it without a check.
 */
package com.cyrotec.god.view.popups;

import android.widget.SeekBar;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;

/**
 * 调节尔朵音量的弹窗
 */
public class VolumePopup extends BaseDialog {

    // 尔朵的音量范围 0~15（界面按 ×20/3 显示为百分数）
    private static final int MAX_VOLUME = 15;

    private int mVolume;
    private OnVolumeChangedListener mListener;

    public VolumePopup(BaseActivity activity, int currentVolume, OnVolumeChangedListener listener) {
        super(activity);
        mVolume = currentVolume;
        mListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cv_volume_pp;
    }

    @Override
    public void beforeShow() {
        SeekBar seekBar = mViewHolder.getView(R.id.sb_volume);
        seekBar.setMax(MAX_VOLUME);
        seekBar.setProgress(mVolume);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made from code are skipped; only touches and drags report.
                if (fromUser) {
                    mVolume = progress;
                    mListener.onVolumeChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Read back from the bar on release rather than taken from the last change event.
                mVolume = seekBar.getProgress();
                mListener.onVolumeFinished(mVolume);
            }
        });
    }

    public interface OnVolumeChangedListener {
        void onVolumeChanged(int progress);

        void onVolumeFinished(int progress);
    }
}
