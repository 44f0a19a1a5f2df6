/*
 * Hosts the main screen, where FragmentIndex, FragmentPhotos and FragmentMe share one container
 * and are switched by bottom buttons or by a tab name in the launching intent. The tab shown is
 * kept in mCurrentFragment. Clicks, resume and new intents all go through
 * setCurrentButtonStateByTag to change the selected button and ask FragmentController for the
 * fragment. On creation it starts an app update check and fetches pending requests to decide the
 * red dot on the me tab. It also listens for connectivity changes to refresh the local robot
 * server address on Wi-Fi. The back key needs two presses within three seconds to send the task to
 * the background.
 */
package com.cyrotec.god.controller.uiframe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.FragmentController;
import com.cyrotec.god.app.LocalRobotCtrl;
import com.cyrotec.god.app.appUpdate.AppUpdateMananger;
import com.cyrotec.god.app.network.IRequest;
import com.cyrotec.god.app.network.OnNetworkCompleteListener;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.tools.DeviceUtil;
import com.cyrotec.god.app.tools.Logger;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.model.httpResult.RequestCtrlListResult;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面之主tab
 *
 */
public class MainUI extends BaseActivity implements View.OnClickListener {
    public static final String TAG_INDEX = "TAG_INDEX";
    public static final String TAG_PHOTOS = "TAG_PHOTOS";
    public static final String TAG_MINE = "TAG_MINE";
    /**
     * Intent extra key whose value picks the tab to open; only the three tag constants above are
     * accepted.
     */
    public static final String TAG_EXTRA = "TAB_NAME";
    /**
     * Set by the first back press and cleared by a timer three seconds later; while it is set,
     * another back press moves the task to the background.
     */
    private Boolean isExits = false;

    private RelativeLayout mRlMine, mRLIndex, mRLGallery;

    private ImageView unreadMine;
    private ImageView unreadPhoto;

    /**
     * Tag of the tab shown now. It is null until the first switch, which makes
     * setCurrentButtonStateByTag fall back to TAG_INDEX.
     */
    private String mCurrentFragment;
    public TitleViews mTitleView;
    FragmentController fragmentController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv_main_ui);
        setVisible(R.id.title_container, false);

        // Asks the local robot controller for the server address at start; connReceiver refreshes
        // it later on Wi-Fi changes.
        LocalRobotCtrl.getInstance().getLocalServerIp();

        // The update receiver registered here is unregistered in onDestroy.
        AppUpdateMananger.getInstance().registerReceiver(this);
        AppUpdateMananger.getInstance().checkOutUpdate(this, null);
        checkRedDotShowOrNot();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Connectivity broadcasts reach connReceiver until onDestroy unregisters it.
        registerReceiver(connReceiver, intentFilter);
    }

    private void checkRedDotShowOrNot() {
        RequestParams requestParams = new RequestParams();
        requestParams.add("userId", UserUtil.getCurrentUser().getId());
        ServerApi.getRequestCtrls(this, requestParams, new OnNetworkCompleteListener<RequestCtrlListResult>() {
            @Override
            public void onNetworkCompleteSuccess(IRequest<RequestCtrlListResult> iRequest, String s) {
                RequestCtrlListResult requestCtrlListResult = iRequest.getResponseObject();
                // Any pending entry shows the red dot on the me tab and an empty list hides it; a
                // null list leaves the dot as it was.
                if (null != requestCtrlListResult.getList()) {
                    setUnreadMineNumber(requestCtrlListResult.getList().size() > 0);
                }
            }

            @Override
            public void onNetworkCompleteFailed(IRequest<RequestCtrlListResult> iRequest, String s) {
                // A failure only logs the server message when one was parsed; the dot keeps its
                // current state.
                if (iRequest != null) {
                    if (iRequest.getResponseObject() != null) {
                        Logger.v(iRequest.getResponseObject().msg);
                    }
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does work only while no tab has been chosen yet. A null tag becomes TAG_INDEX and is
        // shown, while a remembered tag equals itself and returns early.
        setCurrentButtonStateByTag(mCurrentFragment);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which setCurrentFragmentFromIntent
        // reads next.
        setIntent(intent);
        setCurrentFragmentFromIntent();
    }

    @Override
    public void findViews() {
        initViews();
    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        mTitleView = titleViews;
    }

    private void initViews() {

        unreadMine = (ImageView) findViewById(R.id.tv_unread_mine_number);
        unreadPhoto = (ImageView) findViewById(R.id.tv_unread_photo_number);
        // Created before setCurrentFragmentFromIntent below, which may call changeMainFragments on
        // it.
        fragmentController = new FragmentController(this);

        fragmentController.add(true, TAG_INDEX, R.id.fragment_container, new FragmentIndex());
        fragmentController.add(false, TAG_PHOTOS, R.id.fragment_container, new FragmentPhotos());
        fragmentController.add(false, TAG_MINE, R.id.fragment_container, new FragmentMe());

        mRLIndex = (RelativeLayout) findViewById(R.id.rl_index);
        mRLGallery = (RelativeLayout) findViewById(R.id.rl_gallery);
        mRlMine = (RelativeLayout) findViewById(R.id.rl_personal_center);

        mRLGallery.setOnClickListener(this);
        mRlMine.setOnClickListener(this);
        mRLIndex.setOnClickListener(this);

        setCurrentFragmentFromIntent();
    }

    private void setCurrentFragmentFromIntent() {
        Intent intent = getIntent();
        String tag = intent.getStringExtra(TAG_EXTRA);
        // Missing, empty or unknown tab names are ignored, leaving the current tab unchanged.
        if (!TextUtils.isEmpty(tag)) {
            if (tag.equals(TAG_PHOTOS) || tag.equals(TAG_MINE) || tag.equals(TAG_INDEX)) {
                setCurrentButtonStateByTag(tag);
            }
        }
    }


    public void setUnreadMineNumber(boolean isShow) {
        if (isShow) {
            unreadMine.setVisibility(View.VISIBLE);
        } else {
            unreadMine.setVisibility(View.GONE);
        }
    }

    public void setUnreadPhotoNumber(boolean isShow) {
        if (isShow) {
            unreadPhoto.setVisibility(View.VISIBLE);
        } else {
            unreadPhoto.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFastClick(View v) {
        switch (v.getId()) {
            case R.id.rl_index:
                setCurrentButtonStateByTag(TAG_INDEX);
                break;
            case R.id.rl_gallery:
                // Opening the gallery tab also clears its red dot.
                setUnreadPhotoNumber(false);
                setCurrentButtonStateByTag(TAG_PHOTOS);
                break;
            case R.id.rl_personal_center:
                setCurrentButtonStateByTag(TAG_MINE);
                break;
            default:
                break;
        }
    }

    public void setCurrentButtonStateByTag(String tag) {

        // 默认显式第一个tab
        if (tag == null) {
            tag = TAG_INDEX;
        }
        // 如果当前显式的是同一个fragment，则直接返回
        if (mCurrentFragment == null || !mCurrentFragment.equals(tag)) {
            // The tag is stored before switching, so a repeat call with the same tag returns
            // early. An unknown non-empty tag still becomes current and is passed to
            // changeMainFragments, but no button changes its selection.
            mCurrentFragment = tag;
            if (!TextUtils.isEmpty(tag)) {
                if (tag.equals(TAG_PHOTOS)) {
                    mRLGallery.setSelected(true);
                    mRlMine.setSelected(false);
                    mRLIndex.setSelected(false);
                } else if (tag.equals(TAG_MINE)) {
                    mRLGallery.setSelected(false);
                    mRlMine.setSelected(true);
                    mRLIndex.setSelected(false);
                } else if (tag.equals(TAG_INDEX)) {
                    mRLIndex.setSelected(true);
                    mRLGallery.setSelected(false);
                    mRlMine.setSelected(false);
                }
            }
            fragmentController.changeMainFragments(tag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUpdateMananger.getInstance().unregisterReceiver(this);
        // unregisterReceiver throws if the receiver is not registered; the exception is caught and
        // printed so onDestroy still completes.
        try {
            if (connReceiver != null) {
                unregisterReceiver(connReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Acts only on the initial key-down of back; auto-repeats pass to the default
            // dispatch.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                if (!isExits)// 首次按返回键只提示，3秒内再按才退到后台
                {
                    isExits = true;
                    ToastUtils.getInstance().showToast(this, "再按一次退出");
                    // Each first press starts a new Timer thread. Its task clears the flag after
                    // 3000 ms and cancels its own timer so the thread ends.
                    Timer timerExit = new Timer();
                    TimerTask timerExitTask = new TimerTask() {
                        public void run() {
                            isExits = false;
                            timerExit.cancel(); // 结束计时线程
                        }
                    };

                    timerExit.schedule(timerExitTask, 3000);

                } else {

                    // Moves the whole task to the background instead of finishing the activity, so
                    // the activity stays alive.
                    moveTaskToBack(true);
                }
                // The back key-down is consumed in both cases, so the default back handling does
                // not run for it.
                return true;
            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // Menu key events are consumed entirely.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    private BroadcastReceiver connReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Ignores any action other than a connectivity change.
            if (!intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }

            // Only a Wi-Fi connection triggers a refresh of the local robot server address.
            if (DeviceUtil.isWIFIConnectivity(MainUI.this)) {
                LocalRobotCtrl.getInstance().refreshLocalServerIp();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
