/*
 * Wraps every subclass screen in one shared frame layout that holds a title bar, a status-bar
 * spacer, a network-error view, a no-connection banner and two loading animations. A subclass
 * calls setContentView, which builds the frame in initBaseView, runs the initTitle hook, places
 * the subclass content inside content_container, then calls findViews and adjusts the status bar.
 * In onCreate the activity registers local-broadcast handlers keyed by action in handlerMap, and
 * onDestroy unregisters them and pops the activity from the shared stack. The many setters pass
 * work to ViewHolder and return this for chaining. Touch dispatch hides the soft keyboard on taps
 * outside the focused EditText, and clicks pass through a shared 400 ms debounce before reaching
 * onFastClick.
 */
package com.cyrotec.god.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotec.god.R;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.tools.DeviceUtil;
import com.cyrotec.god.controller.global.ActivityStackManager;
import com.cyrotec.god.controller.uiframe.BCHandler;
import com.cyrotec.god.view.NoDataView;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Created only in initBaseView, so every setter and getView call that uses it needs
     * setContentView to have run first.
     */
    private ViewHolder viewHolder;

    private AnimationDrawable animationDrawable;

    private AnimationDrawable smallAnimationDrawable;

    private RelativeLayout contentContainer;

    protected RelativeLayout baseContainer;

    public TitleViews titleViews;

    /**
     * Static, so the debounce window is shared by all activities, not kept per screen.
     */
    private static long lastClickTime;

    /**
     * When false, the connectivity handler leaves the no-connection banner as it is.
     */
    protected boolean isShowNoDataTitle = true;

    /**
     * Maps a broadcast action to its handler. The IntentFilter is built from these keys once, in
     * onCreate, so a subclass entry is only registered if it is put before super.onCreate runs.
     */
    protected Map<String, BCHandler> handlerMap = new HashMap<>();

    private LocalBroadcastManager mLocalBroadcastManager;

    private CommandReceiver cmdReceiver;

    private NoDataView item_network_error;

    private View user_no_data_tittle_container;

    /**
     * Views where a tap should keep the soft keyboard open. isShouldHideInput checks them on each
     * ACTION_DOWN.
     */
    protected List<View> hideKeyboardFilterViews = new ArrayList<>();

    /**
     * Receives every action registered in registerBCHandler and sends it to the matching handler.
     * An action whose handler is missing from handlerMap is ignored.
     */
    class CommandReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BCHandler handler = handlerMap.get(action);
            if (handler != null) {
                handler.handle(intent);
            }
        }
    }

    /**
     * Takes a snapshot of handlerMap's keys. Handlers added after this call are looked up by
     * onReceive but never match, because their action is not in the filter.
     */
    private void registerBCHandler() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        cmdReceiver = new CommandReceiver();
        IntentFilter intentFilter = new IntentFilter();
        for (Map.Entry<String, BCHandler> entry : handlerMap.entrySet()) {
            intentFilter.addAction(entry.getKey());
        }
        mLocalBroadcastManager.registerReceiver(cmdReceiver, intentFilter);
    }

    /**
     * Uses the manager set in registerBCHandler, so this works only after onCreate.
     */
    protected void sendLocalBroadcast(Intent i) {
        mLocalBroadcastManager.sendBroadcast(i);
    }

    public RelativeLayout getBaseContainer() {
        return baseContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Pushed before super.onCreate so the stack already holds this activity when the
        // framework's creation code runs. onDestroy pops it again.
        ActivityStackManager.getInstance().push(this);

        super.onCreate(savedInstanceState);
        // Any BaseActivity that has been created and not yet destroyed finishes when this action
        // is broadcast locally, which lets one broadcast close the whole app.
        handlerMap.put("com.cyrotec.exit", new BCHandler() {

            @Override
            public void handle(Intent i) {
                finish();
            }
        });
        handlerMap.put("android.net.conn.CONNECTIVITY_CHANGE", new BCHandler() {
            @Override
            public void handle(Intent i) {
                // The banner shows only when neither Wi-Fi nor mobile data is connected. Either
                // connection alone hides it.
                if (isShowNoDataTitle) {
                    if (DeviceUtil.isWIFIConnectivity(BaseActivity.this) || DeviceUtil.isMobileConnectivity(BaseActivity.this)) {
                        setVisible(R.id.user_no_data_title_container, false);
                    } else {
                        setVisible(R.id.user_no_data_title_container, true);
                    }
                }
            }
        });
        // Runs after both default handlers are in handlerMap so that both actions are part of the
        // filter.
        registerBCHandler();

        // 禁止界面横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    /**
     * On API 21 and above, the content is laid out under a transparent status bar, and
     * status_bar_view, sized in initBaseView, takes the space instead. It is called at the end of
     * each setContentView, when viewHolder already exists.
     */
    protected void setTranslucentStatus() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 21) {

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            // The first child of the content frame is the root of cv_base_ui. Turning off
            // fitsSystemWindows stops it from adding status-bar padding on top of the spacer.
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                mChildView.setFitsSystemWindows(false);
            }

        } else {
            // Below API 21 the content is not drawn behind the status bar, so the spacer would
            // leave an empty band and is hidden.
            viewHolder.setVisible(R.id.status_bar_view, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cmdReceiver is still null if onCreate did not reach registerBCHandler, and the check
        // skips unregistering in that case.
        if (cmdReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cmdReceiver);
        }

        ServerApi.clearRequest(this);

        ActivityStackManager.getInstance().pop(this);
    }

    /**
     * 判断是否快速点击
     */
    public static boolean isFastDoubleClick() {
        // Example: accepted click at 1000 ms, then a click at 1300 gives timeD 300, which returns
        // true without moving lastClickTime. A click at 1450 gives 450, which is accepted and
        // stored. A difference of zero or less counts as a normal click.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 400) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View v) {
        // The title containers use this activity as their listener, so subclasses should override
        // onFastClick rather than onClick to keep the debounce.
        if (!isFastDoubleClick()) {
            onFastClick(v);
        }
    }

    protected void onFastClick(View v) {
    }

    @Override
    public void finish() {
        // The keyboard is hidden after super.finish, while the focused view still has a window
        // token.
        super.finish();
        hideKeyBoard();
    }

    protected void hideKeyBoard() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide from, so nothing happens.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Toggles the NoDataView from the base layout. showNoDataView below instead adds a
     * caller-supplied view to the content area.
     */
    public void showNoData() {

        setVisible(R.id.item_network_error, true);
    }

    public void dismissNoData() {
        setVisible(R.id.item_network_error, false);
    }

    public void showNoDataView(View noDataView) {
        // Adds the view only while it is detached. A view that already has a parent cannot be
        // added again, and repeated calls become harmless.
        if (noDataView != null && noDataView.getParent() == null) {
            contentContainer.addView(noDataView);
        }
    }

    public void dismissNoDataView(View noDataView) {
        if (noDataView != null && noDataView.getParent() != null) {
            contentContainer.removeView(noDataView);
        }
    }


    /**
     * Each overload rebuilds the whole base frame, so calling setContentView twice replaces the
     * earlier content and title setup.
     */
    @Override
    public void setContentView(int layoutResID) {

        initBaseView();
        // Content goes into content_container after initBaseView, so initTitle ran before these
        // views existed, and findViews runs after, when they can be found.
        addContentView(layoutResID);
        findViews();
        setTranslucentStatus();

    }

    @Override
    public void setContentView(View view) {
        initBaseView();
        addContentView(view);
        findViews();
        setTranslucentStatus();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        initBaseView();
        // The caller's layout params are applied relative to content_container, a RelativeLayout.
        contentContainer.addView(view, params);
        findViews();
        setTranslucentStatus();
    }

    public void addContentView(int layoutResID) {
        LayoutInflater layoutInflater = getLayoutInflater();
        // attachToRoot is true, so the XML root's layout attributes are resolved against
        // content_container.
        layoutInflater.inflate(layoutResID, contentContainer, true);
    }

    public void addContentView(View view) {
        contentContainer.addView(view);
    }

    public void addCoverView(View view) {
        // Added to baseContainer after its other children, so the view draws over the content,
        // title and loading views.
        baseContainer.addView(view);
    }

    public void removeCoverView(View view) {
        baseContainer.removeView(view);
    }

    public void setNoDataButtonOnClickListener(View.OnClickListener mOnClickListener) {
        item_network_error.setNoDataButtonOnClickListener(mOnClickListener);
    }

    private void initBaseView() {

        // Calls the framework method directly, because this class's own override would call
        // initBaseView again.
        super.setContentView(R.layout.cv_base_ui);

        View view = getWindow().getDecorView();

        viewHolder = new ViewHolder(view, this);
        contentContainer = (RelativeLayout) viewHolder.getView(R.id.content_container);
        baseContainer = (RelativeLayout) viewHolder.getView(R.id.base_container);
        user_no_data_tittle_container = viewHolder.getView(R.id.user_no_data_title_container);
        // Tapping the no-connection banner opens the system wireless settings screen.
        user_no_data_tittle_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });

        initTitleViews();
        item_network_error = this.getView(R.id.item_network_error);
        // The error view starts hidden and appears only through showNoData.
        dismissNoData();

        viewHolder.setVisible(R.id.activity_loading, false);
        viewHolder.setVisible(R.id.small_img_loading, false);
        ImageView animationImageView = (ImageView) viewHolder.getView(R.id.img_loading);
        // The cast needs img_loading's drawable in cv_base_ui to be an AnimationDrawable. The
        // loading methods start and stop these two references.
        animationDrawable = (AnimationDrawable) animationImageView.getDrawable();
        ImageView smallAnimationImageView = (ImageView) viewHolder.getView(R.id.small_img_loading);
        smallAnimationDrawable = (AnimationDrawable) smallAnimationImageView.getDrawable();

        // The subclass hook runs before the subclass layout is added, so it can only change
        // titleViews and other base-frame views.
        initTitle(titleViews);

        View statusBar = viewHolder.getView(R.id.status_bar_view);
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        // Makes the spacer exactly as tall as the status bar. getStatusBarHeight gives 0 when the
        // platform dimension is missing, which collapses it.
        layoutParams.height = getStatusBarHeight();
        statusBar.setLayoutParams(layoutParams);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension resource by name, and the lookup returns 0 when none
        // exists.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void initTitleViews() {

        titleViews = new TitleViews();
        titleViews.titleContainer = viewHolder.getView(R.id.title_container);
        titleViews.titleBar = viewHolder.getView(R.id.title_bar);
        titleViews.mBaseTitleLeftContainer = (RelativeLayout) viewHolder.getView(R.id.base_title_left_container);
        // Both title side containers send clicks to this activity's onClick and through the
        // debounce.
        titleViews.mBaseTitleLeftContainer.setOnClickListener(this);
        titleViews.mBaseTitleLeft = (TextView) viewHolder.getView(R.id.tv_base_title_left);
        titleViews.mBaseTitle = (TextView) viewHolder.getView(R.id.tv_base_title);
        titleViews.mBaseTopTitle = (TextView) viewHolder.getView(R.id.tv_base_top_title);
        titleViews.mBaseBottomTitle = (TextView) viewHolder.getView(R.id.tv_base_bottom_title);
        titleViews.mBaseTitleRightContainer = (LinearLayout) viewHolder.getView(R.id.base_title_right_container);
        titleViews.mBaseTitleRightContainer.setOnClickListener(this);
        titleViews.mBaseTitleRight = (TextView) viewHolder.getView(R.id.tv_base_title_right);
        titleViews.mBaseTitleImageLeft = (ImageView) viewHolder.getView(R.id.iv_base_title_left);
        titleViews.mBaseTitleImageRight = (ImageView) viewHolder.getView(R.id.iv_base_title_right);
    }

    protected void changeContentContainerPositionToTop() {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
        // Adds a BELOW rule for the view with id top to the content container's current params.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.top);
    }

    protected abstract void initTitle(TitleViews navigatorViews);

    /**
     * Holds the title-bar widgets found in initTitleViews and passed to initTitle, so subclasses
     * can fill the bar without looking up ids.
     */
    public static class TitleViews {

        public View titleContainer;
        public View titleBar;
        public RelativeLayout mBaseTitleLeftContainer;
        public TextView mBaseTitleLeft;
        public TextView mBaseTitle;
        public TextView mBaseTopTitle;
        public TextView mBaseBottomTitle;
        public LinearLayout mBaseTitleRightContainer;
        public TextView mBaseTitleRight;
        public ImageView mBaseTitleImageLeft;
        public ImageView mBaseTitleImageRight;
    }

    public abstract void findViews();

    public void hideActionBar() {
        viewHolder.setVisible(R.id.title_container, false);
    }

    public void showActionBar() {
        viewHolder.setVisible(R.id.title_container, true);
    }

    /**
     * The cast to T is unchecked. Asking for the wrong view type throws ClassCastException at the
     * caller's assignment, not here.
     */
    public <T extends View> T getView(int viewId) {
        return viewHolder.getView(viewId);
    }

    /**
     * Each setter looks up the view by id in viewHolder and returns this, so calls can be chained.
     */
    public BaseActivity setText(int viewId, CharSequence value) {
        viewHolder.setText(viewId, value);
        return this;
    }

    public BaseActivity setTextSize(int viewId, int size) {
        viewHolder.setTextSize(viewId, size);
        return this;
    }

    public BaseActivity setText(int viewId, Spannable spannable, TextView.BufferType bufferType) {
        viewHolder.setText(viewId, spannable, bufferType);
        return this;
    }

    public BaseActivity setHint(int viewId, CharSequence value) {
        viewHolder.setHint(viewId, value);
        return this;
    }

    public BaseActivity setImageResource(int viewId, int imageResId) {
        viewHolder.setImageResource(viewId, imageResId);
        return this;
    }


    public BaseActivity setBackgroundColor(int viewId, int color) {
        viewHolder.setBackgroundColor(viewId, color);
        return this;
    }

    public BaseActivity setBackgroundRes(int viewId, int backgroundRes) {
        viewHolder.setBackgroundRes(viewId, backgroundRes);
        return this;
    }


    /**
     * 获取Bitmap
     */
    public Bitmap getBitmap(String uri) {

        return viewHolder.getBitmap(uri);
    }

    public Bitmap getBitmap(String uri, ImageSize maxsize) {
        return viewHolder.getBitmap(uri, maxsize);
    }

    /**
     * 设置TextView的颜色
     */
    public BaseActivity setTextColor(int viewId, int textColor) {
        viewHolder.setTextColor(viewId, textColor);
        return this;
    }

    public BaseActivity setTextColorRes(int viewId, int textColorRes) {
        viewHolder.setTextColorRes(viewId, textColorRes);
        return this;
    }


    public BaseActivity setImageDrawable(int viewId, Drawable drawable) {
        viewHolder.setImageDrawable(viewId, drawable);
        return this;
    }

    public BaseActivity setImageUrl(int viewId, String imageUrl) {
        viewHolder.setImageUrl(viewId, imageUrl);
        return this;
    }

    public BaseActivity setImageUrl(int viewId, String imageUrl, ImageView.ScaleType scaleType) {
        viewHolder.setImageUrl(viewId, imageUrl, scaleType);
        return this;
    }

    public BaseActivity setImageUrl(ImageView view, String imageUrl, ImageView.ScaleType scaleType) {
        viewHolder.setImageUrl(view, imageUrl, scaleType);
        return this;
    }

    public BaseActivity setImageUrl(ImageView view, String imageUrl) {
        viewHolder.setImageUrl(view, imageUrl);
        return this;
    }

    public BaseActivity setRoundImageUrl(int viewId, String imageUrl, int cornerRadiusPixels) {
        // Overloads without an error image pass R.drawable.default_img as the fallback.
        viewHolder.setRoundImageUrl(viewId, imageUrl, cornerRadiusPixels,R.drawable.default_img);
        return this;
    }

    public BaseActivity setRoundImageUrl(int viewId, String imageUrl, int cornerRadiusPixels,int errorImageResId) {
        viewHolder.setRoundImageUrl(viewId, imageUrl, cornerRadiusPixels,errorImageResId);
        return this;
    }

    public BaseActivity setRoundImageUrl(int viewId, String imageUrl, int cornerRadiusPixels, ImageView.ScaleType scaleType) {
        viewHolder.setRoundImageUrl(viewId, imageUrl, cornerRadiusPixels, scaleType,R.drawable.default_img);
        return this;
    }

    public BaseActivity setRoundImageUrl(int viewId, String imageUrl, int cornerRadiusPixels, ImageView.ScaleType scaleType,int errorImageResId) {
        viewHolder.setRoundImageUrl(viewId, imageUrl, cornerRadiusPixels, scaleType, errorImageResId);
        return this;
    }

    public BaseActivity setRoundImageUrl(ImageView view, String imageUrl, int cornerRadiusPixels,int errorImageResId) {
        viewHolder.setRoundImageUrl(view, imageUrl, cornerRadiusPixels,errorImageResId);
        return this;
    }

    public BaseActivity setRoundImageUrl(ImageView view, String imageUrl, int cornerRadiusPixels) {
        viewHolder.setRoundImageUrl(view, imageUrl, cornerRadiusPixels,R.drawable.default_img);
        return this;
    }

    public BaseActivity setImageBitmap(int viewId, Bitmap bitmap) {
        viewHolder.setImageBitmap(viewId, bitmap);
        return this;
    }

    public BaseActivity setAlpha(int viewId, float value) {
        viewHolder.setAlpha(viewId, value);
        return this;
    }

    public BaseActivity setVisible(int viewId, boolean visible) {
        viewHolder.setVisible(viewId, visible);
        return this;
    }

    public BaseActivity setInvisible(int viewId) {
        viewHolder.setInVisible(viewId);
        return this;
    }

    public BaseActivity setOnClickListener(int viewId, View.OnClickListener listener) {
        viewHolder.setOnClickListener(viewId, listener);
        return this;
    }

    public BaseActivity setSelected(int viewId, boolean isSelected) {
        viewHolder.setSelected(viewId, isSelected);
        return this;
    }


    public BaseActivity setProgress(int viewId, int progress) {
        viewHolder.setProgress(viewId, progress);
        return this;
    }

    public BaseActivity setProgress(int viewId, int progress, int max) {
        viewHolder.setProgress(viewId, progress, max);
        return this;
    }

    public BaseActivity setMax(int viewId, int max) {
        viewHolder.setMax(viewId, max);
        return this;
    }


    public final ViewHolder getViewHolder() {
        return viewHolder;
    }


    public void showLoading() {
        // The visibility check keeps a second call from restarting the animation while the overlay
        // is already showing.
        if (this.getView(R.id.activity_loading).getVisibility() != View.VISIBLE) {

            viewHolder.setVisible(R.id.activity_loading, true);
            animationDrawable.start();
        }
    }

    public void showLoading(String message) {
        if (this.getView(R.id.activity_loading).getVisibility() != View.VISIBLE) {

            // Blocks the right title button while loading. Only this overload disables it, but
            // dismissLoading always enables it again.
            getView(R.id.base_title_right_container).setClickable(false);

            viewHolder.setVisible(R.id.activity_loading, true);
            viewHolder.setText(R.id.text_loading, message);
            animationDrawable.start();
        }
    }

    public void showSmallLoading() {
        if (this.getView(R.id.small_img_loading).getVisibility() != View.VISIBLE) {

            viewHolder.setVisible(R.id.small_img_loading, true);
            smallAnimationDrawable.start();
        }
    }

    public void dismissSmallLoading() {
        // The drawable is null until initBaseView, so dismissing before setContentView does
        // nothing.
        if (smallAnimationDrawable != null) {
            smallAnimationDrawable.stop();
            viewHolder.setVisible(R.id.small_img_loading, false);
        }
    }

    public void dismissLoading() {
        if (animationDrawable != null) {
            getView(R.id.base_title_right_container).setClickable(true);
            animationDrawable.stop();
            viewHolder.setVisible(R.id.activity_loading, false);
        }
    }


    public boolean isLoading() {
        // Reports only the full-screen overlay. The small loading image is not counted.
        return viewHolder.getView(R.id.activity_loading).getVisibility() == View.VISIBLE;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatchTouchEvent;
        // Only ACTION_DOWN starts a new gesture, so the keyboard check runs once per touch, before
        // the event reaches any view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev, hideKeyboardFilterViews)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            dispatchTouchEvent = super.dispatchTouchEvent(ev);
        } else {
            // For other actions it follows the framework's default order: the window's views
            // handle the event first, and onTouchEvent runs only if none consumed it.
            if (getWindow().superDispatchTouchEvent(ev)) {
                dispatchTouchEvent = true;
            } else {
                dispatchTouchEvent = onTouchEvent(ev);
            }
        }
        return dispatchTouchEvent;
    }

    /**
     * Returns false when the touch lands inside the focused EditText or inside any shown filter
     * view, and true otherwise. Example: EditText at (100,200) sized 300x80 gives right 400 and
     * bottom 280, so a tap at (250,240) keeps the keyboard, and a tap at exactly x=100 hides it
     * because the comparisons are strict.
     */
    public boolean isShouldHideInput(View v, MotionEvent event, List<View> extraViews) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Touch coordinates from the activity's dispatch are relative to the window, which
            // matches getLocationInWindow.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            }
        }

        for (int i = 0; i < extraViews.size(); i++) {
            View extraView = extraViews.get(i);
            // Null or hidden filter views are skipped, so an invisible view cannot keep the
            // keyboard open.
            if (extraView != null && extraView.isShown()) {
                int[] leftTop = {0, 0};
                //获取该View当前的location位置
                extraView.getLocationInWindow(leftTop);
                int left = leftTop[0];
                int top = leftTop[1];
                int bottom = top + extraView.getHeight();
                int right = left + extraView.getWidth();
                if (event.getX() > left && event.getX() < right
                        && event.getY() > top && event.getY() < bottom) {
                    // 点击的是过滤View区域，不隐藏键盘
                    return false;
                }
            }
        }
        return true;
    }
}
