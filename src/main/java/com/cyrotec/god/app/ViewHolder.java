/*
 * Caches views found under one root view by id and wraps common setters in chainable methods, each
 * returning this. Every setter goes through getView, which finds the view once and then serves it
 * from a SparseArray. Image methods delegate to the global ImageLoader, using its default options
 * or per-call rounded options. The id must exist under the root and the view must be of the type
 * the setter expects.
 */
package com.cyrotec.god.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 控件缓存及常用设置方法
 */
public class ViewHolder {

    /**
     * Only found views are cached. An id that is not found is searched again on every call.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private final Context mContext;

    // 列表项的位置
    public int position;

    public ViewHolder(View convertView, Context context) {
        mConvertView = convertView;
        mContext = context;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            if (view != null) {
                mViews.put(viewId, view);
            }
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    /**
     * An int argument resolves here as a string resource id. For example, setText(id, 5) looks up
     * resource 5 instead of showing "5", so numbers need String.valueOf first.
     */
    public ViewHolder setText(int viewId, int stringRes) {
        TextView view = getView(viewId);
        view.setText(stringRes);
        return this;
    }

    public ViewHolder setText(int viewId, Spannable spannable, TextView.BufferType bufferType) {
        TextView view = getView(viewId);
        view.setText(spannable, bufferType);
        return this;
    }

    public ViewHolder setTextSize(int viewId, int size) {
        TextView view = getView(viewId);
        // The TextView converts this value as sp, so 14 gives 14sp text, scaled by the user's font
        // setting.
        view.setTextSize(size);
        return this;
    }

    public ViewHolder setHint(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setHint(value);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public ViewHolder setBackgroundColor(int viewId, int color) {
        getView(viewId).setBackgroundColor(color);
        return this;
    }

    public ViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    /**
     * 同步加载图片，不能在主线程调用
     */
    public Bitmap getBitmap(String uri) {
        return ImageLoader.getInstance().loadImageSync(uri);
    }

    /**
     * The decoded bitmap is scaled to fit maxSize, which keeps a large image from being loaded at
     * full resolution.
     */
    public Bitmap getBitmap(String uri, ImageSize maxSize) {
        return ImageLoader.getInstance().loadImageSync(uri, maxSize);
    }

    public ViewHolder setTextColor(int viewId, int textColor) {
        TextView view = getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public ViewHolder setTextColorRes(int viewId, int textColorRes) {
        TextView view = getView(viewId);
        // The color resource is resolved through mContext, so this overload needs a non-null
        // context.
        view.setTextColor(mContext.getResources().getColor(textColorRes));
        return this;
    }

    public ViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public ViewHolder setImageUrl(int viewId, String imageUrl) {
        return setImageUrl((ImageView) getView(viewId), imageUrl);
    }

    public ViewHolder setImageUrl(int viewId, String imageUrl, ImageView.ScaleType scaleType) {
        return setImageUrl((ImageView) getView(viewId), imageUrl, scaleType);
    }

    public ViewHolder setImageUrl(ImageView view, String imageUrl, ImageView.ScaleType scaleType) {
        // The scale type is set before the load starts, so the loaded image is drawn with it.
        view.setScaleType(scaleType);
        return setImageUrl(view, imageUrl);
    }

    public ViewHolder setImageUrl(ImageView view, String imageUrl) {
        // No options are passed, so the defaults set in ErmuApplication apply.
        ImageLoader.getInstance().displayImage(imageUrl, view);
        return this;
    }

    public ViewHolder setRoundImageUrl(int viewId, String imageUrl, int cornerRadiusPixels, int errorImageResId) {
        return setRoundImageUrl((ImageView) getView(viewId), imageUrl, cornerRadiusPixels, errorImageResId);
    }

    public ViewHolder setRoundImageUrl(int viewId, String imageUrl, int cornerRadiusPixels,
                                       ImageView.ScaleType scaleType, int errorImageResId) {
        ImageView view = getView(viewId);
        view.setScaleType(scaleType);
        return setRoundImageUrl(view, imageUrl, cornerRadiusPixels, errorImageResId);
    }

    public ViewHolder setRoundImageUrl(ImageView view, String imageUrl, int cornerRadiusPixels, int errorImageResId) {
        // A new options object replaces the defaults entirely, which is why the cache flags are
        // set again. The error image also covers a null or empty url. The radius is in pixels, not
        // dp, so 10 gives 10px corners at any screen density.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnFail(errorImageResId).showImageForEmptyUri(errorImageResId)
                .displayer(new RoundedBitmapDisplayer(cornerRadiusPixels)).build();
        ImageLoader.getInstance().displayImage(imageUrl, view, options);
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    public ViewHolder setAlpha(int viewId, float value) {
        getView(viewId).setAlpha(value);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        // false uses GONE, which frees the layout space. setInVisible uses INVISIBLE, which keeps
        // the space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setInVisible(int viewId) {
        getView(viewId).setVisibility(View.INVISIBLE);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public ViewHolder setSelected(int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
        return this;
    }

    public ViewHolder setProgress(int viewId, int progress) {
        ProgressBar view = getView(viewId);
        view.setProgress(progress);
        return this;
    }

    public ViewHolder setProgress(int viewId, int progress, int max) {
        ProgressBar view = getView(viewId);
        // The max is set first because ProgressBar clamps progress to the current max. With an old
        // max of 100, setProgress(id, 150, 200) in the other order would show 100.
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    public ViewHolder setMax(int viewId, int max) {
        ProgressBar view = getView(viewId);
        view.setMax(max);
        return this;
    }
}
