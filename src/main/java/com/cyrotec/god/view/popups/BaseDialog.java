/*
 * Base for dialogs drawn as an overlay inside a BaseActivity. show() inflates a wrapper root, puts
 * the subclass content (from getLayoutView or else getLayoutId) into its container, and adds the
 * root through addCoverView. It then makes a tap on the background dismiss, calls beforeShow, and
 * slides the container up from the bottom of the visible frame. dismiss() slides it back down;
 * when that animation ends it removes the content and the root and clears the references.
 * isDismiss reports whether a visible root currently exists.
 */
package com.cyrotec.god.view.popups;

import android.animation.Animator;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.ViewHolder;
import com.cyrotec.god.app.tools.AnimationUtil;
import com.cyrotec.god.view.InterceptLayout;

/**
 * 对话框基类
 */
public abstract class BaseDialog {

    protected BaseActivity mContext;
    protected ViewHolder mViewHolder;

    private LinearLayout mDialogWarpper;
    private InterceptLayout mRootView;
    private View mView;

    public BaseDialog(BaseActivity activity) {
        mContext = activity;
    }

    /**
     * True before the first show and after the dismiss animation has finished; while that
     * animation runs, mRootView is still set and this returns false.
     */
    public boolean isDismiss() {
        return mRootView == null || mRootView.getVisibility() != View.VISIBLE;
    }

    public abstract int getLayoutId();

    /**
     * Return a prebuilt view to bypass getLayoutId; show() calls this twice, so it should return
     * the same instance each time.
     */
    public View getLayoutView() {
        return null;
    }

    /**
     * Called after mViewHolder is created, so subclasses can bind their views through it.
     */
    public abstract void beforeShow(); // 显示动画开始之前调用

    public void show() {

        mRootView = (InterceptLayout) View.inflate(mContext, R.layout.cv_base_view_dg, null);
        mDialogWarpper = (LinearLayout) mRootView.findViewById(R.id.ll_dialog_container);

        if (getLayoutView() == null) {
            // Inflating with the container as parent attaches the layout to mDialogWarpper
            // directly.
            mView = View.inflate(mContext, getLayoutId(), mDialogWarpper);
        } else {
            mView = getLayoutView();
            mDialogWarpper.addView(mView);
        }

        mContext.addCoverView(mRootView);
        mViewHolder = new ViewHolder(mRootView, mContext);
        mViewHolder.setOnClickListener(R.id.rl_dialog_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        beforeShow();

        // The container is not laid out yet, so an UNSPECIFIED measure yields its natural height,
        // which becomes the slide distance.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mDialogWarpper.measure(w, h);

        Rect rect = new Rect();
        mDialogWarpper.getWindowVisibleDisplayFrame(rect);
        // Example: a visible frame with top 50 and bottom 1920 gives start 1920, or 1870 before
        // Lollipop; with a measured height of 600 the container animates from Y 1920 to 1320.
        int statusBarHeight = rect.top;
        int start = rect.bottom;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            start -= statusBarHeight;
        }

        int distance = mDialogWarpper.getMeasuredHeight();

        AnimationUtil.fadeInWithYAnim(mRootView, mDialogWarpper, start, (start - distance),
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

    }

    public void dismiss() {
        // A no-op if the dialog was never shown or its teardown has already run.
        if (mRootView != null) {

            // Reverses show(): the container moves from the root's bottom minus its height down to
            // the bottom edge.
            int end = mRootView.getBottom();
            int distance = mDialogWarpper.getMeasuredHeight();
            AnimationUtil.fadeOutWithYAnim(mRootView, mDialogWarpper, (end - distance), end, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Re-checked because dismiss can be called again while an animation is
                    // running; the first animation to end tears down and the later ones find null.
                    if (mRootView != null) {
                        mRootView.setVisibility(View.GONE);
                        if (mView != null) {
                            mDialogWarpper.removeView(mView);
                        }
                        mContext.removeCoverView(mRootView);
                        mRootView = null;
                        mViewHolder = null;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

        }
    }
}
