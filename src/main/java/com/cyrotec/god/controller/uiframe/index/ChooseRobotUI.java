/*
 * Shows the current user's robots in a list, lets the user pick one as the current robot, unbind
 * one, or open the bind screen to add one. The list starts from the robots cached on the current
 * user, and a pull-down refresh (DOWN) replaces it with the server's answer from getMyRobots.
 * Picking a robot stores it on the user, sends a local broadcast, and then either returns
 * RESULT_OK or opens MainUI, depending on the "from" extra. Unbinding goes through a confirm
 * dialog and an encrypted request, and on success removes the robot locally and broadcasts its id.
 * The robots and currentRobot fields mirror the user's cached list and current robot, and the
 * adapter reads them directly.
 */
package com.cyrotec.god.controller.uiframe.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.ListViewActivity;
import com.cyrotec.god.app.ViewHolder;
import com.cyrotec.god.app.network.IRequest;
import com.cyrotec.god.app.network.OnNetworkCompleteListener;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.tools.RequestEncryptUtil;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.login.LoginUI;
import com.cyrotec.god.controller.uiframe.BCHandler;
import com.cyrotec.god.controller.uiframe.MainUI;
import com.cyrotec.god.model.Robot;
import com.cyrotec.god.model.httpResult.BaseResult;
import com.cyrotec.god.model.httpResult.RobotListResult;
import com.cyrotec.god.view.popups.ConfirmDialog;
import com.cyrotec.god.view.popups.DialogUtil;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseRobotUI extends ListViewActivity implements View.OnClickListener {
    /**
     * Backing list for MyAdapter; it is replaced on a successful refresh and shrunk on unbind.
     */
    List<Robot> robots;
    /**
     * Highlighted row and chosen robot; the adapter matches it by onlyId, not by reference.
     */
    Robot currentRobot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any local broadcast with this action reloads the list from the server; the entry is put
        // in handlerMap before super.onCreate runs.
        handlerMap.put("com.cyrotec.add_erduo", new BCHandler() {
            @Override
            public void handle(Intent i) {
                refreshData();
            }
        });
        super.onCreate(savedInstanceState);
        // The cached robots are shown at once, so the screen has content before any network
        // answer.
        robots = UserUtil.getCurrentUser().getRobots();
        currentRobot = UserUtil.getCurrentUser().getCurrentRobot();
        setHeaderView(null);
        adapterNotify();
        // Empty-state hint and a relabelled refresh button, which here opens the bind screen
        // through onFastClick.
        setText(R.id.no_data_tips, "您还没有成功绑定尔朵\n快去添加尔朵吧");
        setOnClickListener(R.id.btn_refresh, this);
        setText(R.id.btn_refresh, "添加尔朵");
    }

    @Override
    protected void loadDataSuccess(int direction, IRequest<?> result) {
        super.loadDataSuccess(direction, result);
        RobotListResult robotListResult = (RobotListResult) result.getResponseObject();
        // Only a non-empty list replaces the data, and only for DOWN; a non-empty result for any
        // other direction changes nothing but still reaches adapterNotify.
        if (robotListResult.getList() != null && robotListResult.getList().size() > 0) {
            switch (direction) {
                case DOWN:
                    mLastPosition = 0;
                    robots = robotListResult.getList();
                    UserUtil.getCurrentUser().setRobots(robots);
                    break;
            }
        } else {
            // A null or empty server list on refresh empties the shown list, so robots unbound
            // elsewhere disappear.
            if (direction == DOWN) {
                robots.clear();
            }
            mPtrListView.mFooterView.setText(getString(R.string.no_more_data));
        }
        adapterNotify();
    }

    @Override
    protected void loadDataFailed(int direction) {
        super.loadDataFailed(direction);
    }

    @Override
    protected void onListLastItemVisible(int position) {
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns null only when robots is null, which the check below guards against.
        Robot robot = (Robot) parent.getAdapter().getItem(position);
        if (robot != null) {
            currentRobot = robot;
            adapterNotify();
            UserUtil.getCurrentUser().setCurrentRobot(robot);
            broadcastSelected();
            // from == 2 means the caller wants a result; otherwise (default 1) this screen hands
            // over to MainUI.
            if (from == 2) {
                setResult(RESULT_OK);
                finish();
            } else {
                showLoading();
                startActivity(new Intent(this, MainUI.class));
                finish();
            }
        }
    }

    private void broadcastSelected() {
        Intent i = new Intent();
        // Listeners can tell a cleared selection apart from a real change; after onListItemClick
        // currentRobot is non-null, so the first action is sent only when it is null.
        i.setAction(currentRobot == null ? "com.cyrotec.user.change_null_robot" : "com.cyrotec.user.change_robot");
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    private void broadcastUnbind(Robot r) {
        if (robots != null && robots.size() > 0) {
            // remove(r) relies on Robot equality; the id extra below lets receivers drop the same
            // robot from their own state.
            robots.remove(r);
        }
        UserUtil.getCurrentUser().setRobots(robots);

        Intent i = new Intent();
        i.setAction("com.cyrotec.user.unbind_robot");
        i.putExtra("unbindRobot", r.getId());
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    @Override
    protected boolean loadData(final int direction) {
        boolean isSuccess;
        // The robot list has no paging, so loading more (UP) is not supported
        if (direction == UP) {
            isSuccess = false;
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.add("userId", UserUtil.getCurrentUser().getId());
            ServerApi.getMyRobots(this, requestParams, new OnNetworkCompleteListener<RobotListResult>() {
                @Override
                public void onNetworkCompleteSuccess(IRequest<RobotListResult> result, String resultString) {
                    loadDataSuccess(direction, result);
                }

                @Override
                public void onNetworkCompleteFailed(IRequest<RobotListResult> result, String resultString) {
                    loadDataFailed(direction);
                }
            });
            // True means the request was sent, not that it succeeded; the outcome arrives later
            // through loadDataSuccess or loadDataFailed.
            isSuccess = true;
        }
        return isSuccess;
    }

    @Override
    protected BaseAdapter getAdapter() {
        return new MyAdapter();
    }

    @Override
    protected void initTitle(BaseActivity.TitleViews titleViews) {
        titleViews.mBaseTitle.setText("选择尔朵");
        titleViews.mBaseTitleImageRight.setImageResource(R.drawable.button_add);
        // When the extra is missing, "from" is 1, which hides the left icon and shows a cancel
        // label; onListItemClick reads this field, so this must run before any item click.
        from = getIntent().getIntExtra("from", 1);
        if (from == 1) {
            titleViews.mBaseTitleImageLeft.setVisibility(View.GONE);
            titleViews.mBaseTitleLeft.setText("取消");
        }
    }

    /**
     * 1 is the default entry (after login), and 2 means the caller waits for a result.
     */
    int from;

    @Override
    protected void onFastClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                Intent i = new Intent(this, BindRobotUI.class);
                i.putExtra("from", 2);
                // Request code 100 is not checked in onActivityResult; any RESULT_OK triggers a
                // refresh.
                startActivityForResult(i, 100);
                break;
            case R.id.base_title_left_container:
                // Re-reads the extra rather than using the field; same value, same default of 1.
                // Cancelling from the default entry returns to LoginUI.
                int from = getIntent().getIntExtra("from", 1);
                if (from == 1) {
                    startActivity(new Intent(this, LoginUI.class));
                }
                finish();
                break;
            case R.id.base_title_right_container:
                // The title's add button behaves exactly like the empty-state button.
                i = new Intent(this, BindRobotUI.class);
                i.putExtra("from", 2);
                startActivityForResult(i, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            refreshData();
        }
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list shows as empty, so the no-data tips can appear.
            return robots != null ? robots.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return robots != null ? robots.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows keep their ViewHolder in the view tag; only new rows are inflated.
            if (convertView == null) {
                convertView = View.inflate(ChooseRobotUI.this, R.layout.item_robot_list_ui, null);
                viewHolder = new ViewHolder(convertView, ChooseRobotUI.this);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.position = position;
            final Robot robot = robots.get(position);
            viewHolder.setText(R.id.robot_id, "编号:  " + robot.getOnlyId());
            viewHolder.setText(R.id.robot_nick, "昵称:  " + (robot.getNickname() != null ? robot.getNickname() : "暂无"));
            // Comparing onlyId keeps the highlight after a refresh, when the list holds new Robot
            // objects.
            if (currentRobot != null && currentRobot.getOnlyId().equals(robot.getOnlyId())) {
                viewHolder.setSelected(R.id.state_select, true);
            } else {
                viewHolder.setSelected(R.id.state_select, false);
            }
            // The listener is rebound on every getView, so a recycled row always unbinds the robot
            // it now shows.
            viewHolder.setOnClickListener(R.id.btn_unbind, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.getInstance().confirm(ChooseRobotUI.this, robot.getOnlyId() + "\n解绑后将无法再接收您的控制,确定解绑尔朵？",
                            new ConfirmDialog.OnClickOkListener() {
                                @Override
                                public void onClick() {
                                    unbindRobot(robot);
                                }
                            })
                            .show();
                }
            });
            return convertView;
        }
    }

    private void unbindRobot(final Robot robot) {
        showLoading();
        // robotId and userId are encrypted into the request parameters, unlike the plain userId
        // sent by loadData.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("robotId", robot.getId());
        map.put("userId", UserUtil.getCurrentUser().getId());
        RequestParams params = RequestEncryptUtil.encryptToRequestParams(map);
        ServerApi.unbindRobot(this, params, new OnNetworkCompleteListener<BaseResult>() {
            @Override
            public void onNetworkCompleteSuccess(IRequest<BaseResult> result, String resultString) {
                dismissLoading();
                ToastUtils.getInstance().showToast(ChooseRobotUI.this, "解绑成功");
                // The current robot is cleared only when the unbound one matches by id, both here
                // and on the user.
                if (currentRobot != null && currentRobot.getId().equals(robot.getId())) {
                    currentRobot = null;
                    UserUtil.getCurrentUser().setCurrentRobot(null);
                }
                // Runs after the current robot is cleared, then adapterNotify redraws without the
                // removed row.
                broadcastUnbind(robot);
                adapterNotify();
            }

            @Override
            public void onNetworkCompleteFailed(IRequest<BaseResult> result, String resultString) {
                dismissLoading();
                // A server message is preferred; a missing response or message falls back to the
                // generic failure text.
                if (result != null && result.getResponseObject() != null) {
                    BaseResult r = result.getResponseObject();
                    ToastUtils.getInstance().showToast(ChooseRobotUI.this, r.msg != null ? r.msg : "解绑失败,请稍后再试");
                } else {
                    ToastUtils.getInstance().showToast(ChooseRobotUI.this, "解绑失败,请稍后再试");
                }
            }
        });
    }
}
