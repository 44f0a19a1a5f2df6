/*
 * A profile tab that shows the user's current robot, its nickname, its known-people and
 * family-member counts, and the user's pending control requests as rows with a left label and
 * right value. onCreateView inflates the rows, sets labels and icons, and registers broadcast
 * handlers. The first visible load wires row clicks and calls refreshData, which runs
 * bindRobotInfo; that method starts the known-people, family and request fetches, and each
 * callback writes its row's value and dismisses the shared loading indicator. Red dots on the
 * robot and request rows are combined into the host activity's unread flag, and broadcasts from
 * other screens re-fetch only the rows they affect.
 */
package com.cyrotec.god.controller.uiframe;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.god.R;
import com.cyrotec.god.app.ScrollViewFragment;
import com.cyrotec.god.app.network.IRequest;
import com.cyrotec.god.app.network.OnNetworkCompleteListener;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.uiframe.index.ChooseRobotUI;
import com.cyrotec.god.controller.uiframe.me.FamilyListUI;
import com.cyrotec.god.controller.uiframe.me.KnownPeopleUI;
import com.cyrotec.god.controller.uiframe.me.ModifyRobotNickUI;
import com.cyrotec.god.controller.uiframe.me.RequestCtrlUI;
import com.cyrotec.god.controller.uiframe.me.SettingsUI;
import com.cyrotec.god.model.FamilyMember;
import com.cyrotec.god.model.KnownPeople;
import com.cyrotec.god.model.RequestCtrl;
import com.cyrotec.god.model.Robot;
import com.cyrotec.god.model.httpResult.FamilyMemberListResult;
import com.cyrotec.god.model.httpResult.KnownPeopleListResult;
import com.cyrotec.god.model.httpResult.RequestCtrlListResult;
import com.cyrotec.god.model.httpResult.RobotListResult;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentMe extends ScrollViewFragment  {


    /**
     * Family members from the last fetch: replaced by a non-empty server list, cleared on an empty
     * result or failure; onFastClick opens the family screen only when it is non-empty.
     */
    List<FamilyMember> members = new ArrayList<>();
    /**
     * Pending control requests from the last fetch, kept the same way as members; its size gates
     * opening the request screen and drives the request row's red dot.
     */
    List<RequestCtrl> requests = new ArrayList<>();
    /**
     * Known people from the last fetch; only its size is shown.
     */
    List<KnownPeople> knownPeoples = new ArrayList<>();

    /**
     * Resets the title on every visibility change and hides the title's left container.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        initTitle();
    }

    private void initTitle() {
		setText(R.id.tv_base_title, "我的");
	    setVisible(R.id.base_title_left_container, false);
	}

    /**
     * Row clicks are wired and data is loaded here rather than in onCreateView.
     */
    @Override
    protected void onFirstVisibleLoad() {
        super.onFirstVisibleLoad();
        init();

    }


    /**
     * Registers this fragment as click listener on all six rows, then performs the full load
     * through refreshData.
     */
    private void init() {
        setOnClickListener(R.id.current_robot,this);
        setOnClickListener(R.id.robot_nick,this);
        setOnClickListener(R.id.robot_known,this);
        setOnClickListener(R.id.robot_family,this);
        setOnClickListener(R.id.user_request,this);
        setOnClickListener(R.id.user_settings,this);
        refreshData();
    }

    /**
     * Maps each broadcast action to a handler that refreshes only what the event changes: a
     * nickname change re-reads the nickname locally, adding or removing a known person re-fetches
     * known people, request events re-fetch requests, and a switched or unbound robot rebinds
     * everything.
     */
    private void registerReceiver() {
        Map<String, BCHandler> actions = new HashMap<>();

        actions.put("com.cyrotec.add_erduo", new BCHandler() {
            @Override
            public void handle(Intent intent) {
                refreshData();
            }
        });
        actions.put("com.cyrotec.user.change_robot", new BCHandler() {
            @Override
            public void handle(Intent intent) {
                bindRobotInfo();
            }
        });
        actions.put("com.cyrotec.user.unbind_robot", new BCHandler() {
            @Override
            public void handle(Intent intent) {
                bindRobotInfo();
                Robot currentRobot =  UserUtil.getCurrentUser().getCurrentRobot();
                if(currentRobot!=null &&currentRobot.getId().equals(intent.getStringExtra("unbindRobot"))){
                }

            }
        });
        actions.put("com.cyrotec.receive_request_ctrl_msg", new BCHandler() {
            @Override
            public void handle(Intent intent)  {
                getReqeustCtrl();
            }
        });
        actions.put("com.cyrotec.user.modify_robot_nick", new BCHandler() {
            @Override
            public void handle(Intent intent)  {
                setRobotNick();
            }
        });
        actions.put("com.cyrotec.user.add_known_person", new BCHandler() {
            @Override
            public void handle(Intent intent)  {
                getKnownPeople();
            }
        });

        actions.put("com.cyrotec.user.del_known_person", new BCHandler() {
            @Override
            public void handle(Intent intent)  {
                getKnownPeople();
            }
        });
        // A handled request can change both the pending list and the family, so both are fetched.
        actions.put("com.cyrotec.request_handled", new BCHandler() {
            @Override
            public void handle(Intent intent)  {
                //申请已处理
                getReqeustCtrl();
                getFamily();
            }
        });
        actions.put("com.cyrotec.receive_request_ctrl", new BCHandler() {
            @Override
            public void handle(Intent intent)  {
                getReqeustCtrl();
            }
        });
        // Agreement means the user may now control a new robot, so the robot list is re-fetched,
        // which may pick a current robot.
        actions.put("com.cyrotec.receive_request_ctrl_agree", new BCHandler() {
            @Override
            public void handle(Intent intent)  {
                //收到同意 申请
                getMyRobots();
            }
        });
        registerBCHandler(actions);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is true so the rows become children of scrollView and can be found through
        // viewGroup by the setter helpers.
        inflater.inflate(R.layout.cv_me_fg, scrollView,true);
        // The current-robot row's label is absent here because it depends on the user's state and
        // is set by bindRobotInfo.
        setLeftTextView(R.id.robot_nick,"尔朵昵称");
        setLeftTextView(R.id.robot_known,"认识的人");
        setLeftTextView(R.id.robot_family,"家庭成员");
        setLeftTextView(R.id.user_request,"申请管理");
        setLeftTextView(R.id.user_settings,"设置");

        setLeftImageView(R.id.current_robot, R.drawable.icon_robot);
        setLeftImageView(R.id.user_request, R.drawable.request_ctrl);
        setLeftImageView(R.id.user_settings, R.drawable.settings);

        // Handlers are registered whenever the view is created, so broadcasts can arrive before
        // the first visible load.
        registerReceiver();
        return v;
    }

    /**
     * With no current robot, only user-level data can be shown: no robot-scoped fetch runs, so
     * loading and pull-to-refresh are ended directly here, the robot rows are blanked, and only
     * requests are fetched. With a current robot, its label and robot count are set, the loading
     * indicator is shown, and the three fetches run; their callbacks dismiss it.
     */
    private void bindRobotInfo() {
        if(UserUtil.getCurrentUser().getCurrentRobot()==null){
            setLeftTextView(R.id.current_robot,  "暂无尔朵" );
            dismissLoading();
            scrollView.onRefreshComplete();
            setRightTextView(R.id.robot_family,"");
            setRightTextView(R.id.robot_known,"");
            setRightTextView(R.id.robot_nick, "");
            // Shows the cached robot count even without a current robot, for example "3" when
            // three robots are bound, or blank when none are.
            setRightTextView(R.id.current_robot,  UserUtil.hasRobots()?UserUtil.getCurrentUser().getRobots().size()+"":"");
            getReqeustCtrl();
        }else{
            setLeftTextView(R.id.current_robot,  "尔朵" + UserUtil.getCurrentUser().getCurrentRobot().getOnlyId());
            setRightTextView(R.id.current_robot, UserUtil.getCurrentUser().getRobots().size()+"");
            setRobotNick();
            showLoading();
            getKnownPeople();
            getFamily();
            getReqeustCtrl();
        }

    }

    /**
     * Re-fetches the user's robots, shows the count, and flags the row with a red dot when the
     * server count differs from the cached one. A null list or a failed call shows a not-fetched
     * value.
     */
    private void getMyRobots() {

        RequestParams params = new RequestParams();
        params.add("userId", UserUtil.getCurrentUser().getId());
        ServerApi.getMyRobots(getContext(),params,new OnNetworkCompleteListener<RobotListResult>() {
            @Override
            public void onNetworkCompleteSuccess(IRequest<RobotListResult> robotListResultIRequest, String s) {
                RobotListResult robotListResult = robotListResultIRequest.getResponseObject();
                if(robotListResult.getList()!=null){
                    setRightTextView(R.id.current_robot,robotListResult.getList().size()+"");
                    // Must run before setRobots replaces the cache; for example a cached count of
                    // 2 and a server count of 3 shows the dot.
                    setRedDot(R.id.current_robot, robotListResult.getList().size() != (UserUtil.hasRobots()?UserUtil.getCurrentUser().getRobots().size():0));
                    UserUtil.getCurrentUser().setRobots(robotListResult.getList());
                    // Picks the first robot when none is current, then broadcasts a robot change,
                    // which this fragment's own handler receives to rebind all rows.
                    if(UserUtil.getCurrentUser().getCurrentRobot()==null&&robotListResult.getList().size()>0){
                        UserUtil.getCurrentUser().setCurrentRobot(robotListResult.getList().get(0));
                        sendLocalBroadcast(new Intent("com.cyrotec.user.change_robot"));
                    }
                }else{
                    setRightTextView(R.id.current_robot,"未获取");
                }
            }

            @Override
            public void onNetworkCompleteFailed(IRequest<RobotListResult> robotListResultIRequest, String s) {
                setRightTextView(R.id.current_robot,"未获取");
            }
        });
    }

    /**
     * Reads the current robot's nickname, so a current robot must be set; TextUtils.isEmpty sends
     * both null and empty names to the placeholder.
     */
    private void setRobotNick(){
        String nick =  UserUtil.getCurrentUser().getCurrentRobot().getNickname();
        if(TextUtils.isEmpty(nick)){
            nick = "暂无昵称";
        }
        setRightTextView(R.id.robot_nick,nick  );
    }

    /**
     * Requires a current robot for its robotId parameter. Both callbacks end the loading indicator
     * and pull-to-refresh; success shows the count or a placeholder for zero, and failure clears
     * the list and shows a not-fetched value.
     */
    private void getKnownPeople(){
        RequestParams params = new RequestParams();
        params.add("robotId", UserUtil.getCurrentUser().getCurrentRobot().getId());
        ServerApi.getKnownPeople(getContext(), params, new OnNetworkCompleteListener<KnownPeopleListResult>() {
            @Override
            public void onNetworkCompleteSuccess(IRequest<KnownPeopleListResult> knownPeopleListResultIRequest, String s) {
                dismissLoading();
                scrollView.onRefreshComplete();
                KnownPeopleListResult knownPeopleListResult = knownPeopleListResultIRequest.getResponseObject();
                if(knownPeopleListResult.getList()!=null&& knownPeopleListResult.getList().size()>0){
                    knownPeoples = knownPeopleListResult.getList();
                }else{
                    knownPeoples.clear();
                }

                setRightTextView(R.id.robot_known, knownPeoples.size()==0?"暂无":knownPeoples.size()+"");
            }

            @Override
            public void onNetworkCompleteFailed(IRequest<KnownPeopleListResult> knownPeopleListResultIRequest, String s) {
                dismissLoading();
                scrollView.onRefreshComplete();
                knownPeoples.clear();
                setRightTextView(R.id.robot_known,  "未获取");
            }
        });
    }

    /**
     * Scoped by user id only, so it also runs when no robot is current. Success shows the count,
     * with a red dot when any request is pending, or a placeholder for zero.
     */
    private void getReqeustCtrl(){
        RequestParams params = new RequestParams();
        params.add("userId", UserUtil.getCurrentUser().getId());
        ServerApi.getRequestCtrls(getContext(), params, new OnNetworkCompleteListener<RequestCtrlListResult>() {
            @Override
            public void onNetworkCompleteSuccess(IRequest<RequestCtrlListResult> requestCtrlListResultIRequest, String s) {
                dismissLoading();
                dismissNoData();
                RequestCtrlListResult requestCtrlListResult = requestCtrlListResultIRequest.getResponseObject();
                if(requestCtrlListResult.getList()!=null&&requestCtrlListResult.getList().size()>0){
                    requests = requestCtrlListResult.getList();
                }else{
                    requests.clear();
                }

                setRightTextView(R.id.user_request,  requests.size()==0?"暂无申请":requests.size()+"");
                setRedDot(R.id.user_request,requests.size()>0);
            }

            @Override
            public void onNetworkCompleteFailed(IRequest<RequestCtrlListResult> requestCtrlListResultIRequest, String s) {
                dismissLoading();
                requests.clear();
                setRightTextView(R.id.user_request,  "未获取");
            }
        });
    }

    /**
     * Returns without a request when there is no user, no robot, or no current robot, leaving the
     * family row as it was.
     */
    private void getFamily(){
        if(UserUtil.getCurrentUser()==null||!UserUtil.hasRobots()||UserUtil.getCurrentUser().getCurrentRobot()==null){
            return;
        }
        RequestParams params = new RequestParams();
        params.add("userId", UserUtil.getCurrentUser().getId());
        params.add("robotId", UserUtil.getCurrentUser().getCurrentRobot().getId());
        ServerApi.getFamily(getContext(), params, new OnNetworkCompleteListener<FamilyMemberListResult>() {
            @Override
            public void onNetworkCompleteSuccess(IRequest<FamilyMemberListResult> familyMemberListResultIRequest, String s) {
                dismissLoading();
                FamilyMemberListResult familyMemberListResult = familyMemberListResultIRequest.getResponseObject();
                if(familyMemberListResult.getList()!=null&& familyMemberListResult.getList().size()>0){
                    members = familyMemberListResult.getList();
                }else{
                    members.clear();
                }

                // For example, two members show "2", and zero shows a placeholder.
                setRightTextView(R.id.robot_family, members.size()==0?"暂无成员":members.size()+"");

            }

            @Override
            public void onNetworkCompleteFailed(IRequest<FamilyMemberListResult> familyMemberListResultIRequest, String s) {
                dismissLoading();
                members.clear();
                setRightTextView(R.id.robot_family,  "未获取");
            }
        });

    }


    /**
     * Each row is an included layout whose children share the same ids, so the row is found first
     * and the child text view inside it. Each helper call also re-registers the click listener on
     * that row.
     */
    private void setLeftTextView(int resId,String text){
        View view =  viewGroup.findViewById(resId);
        view.setOnClickListener(this);
        TextView textView = (TextView)view.findViewById(R.id.fragment_me_left_first_text_view);
        textView.setText(text);
    }

    private void setRightTextView(int id,String text){
        View  view =  viewGroup.findViewById(id);
        view.setOnClickListener(this);
        TextView textView = (TextView)view.findViewById(R.id.fragment_me_right_text_view);
        textView.setText(text);
    }

    /**
     * Icons are made visible only for rows given one here.
     */
    private void setLeftImageView(int id,int imageId){
        View view =  viewGroup.findViewById(id);
        view.setOnClickListener(this);
        ImageView imageView = (ImageView)view.findViewById(R.id.fragment_me_left_image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(imageId);
    }

    /**
     * After toggling this row's dot, recomputes the activity's unread flag as an OR of the robot
     * and request dots. The cast requires the host activity to be MainUI.
     */
    private void setRedDot(int parentID,boolean isShow){
        View view = viewGroup.findViewById(parentID);
        View rl_dot = view.findViewById(R.id.rl_dot);
        rl_dot.setVisibility(isShow?View.VISIBLE:View.GONE);
        ((MainUI)getActivity()).setUnreadMineNumber(isShowRedDot(R.id.current_robot)||isShowRedDot(R.id.user_request));
    }

    /**
     * Dot state is read from the view's visibility rather than stored in a field.
     */
    private boolean isShowRedDot(int parentID){
        View view =   viewGroup.findViewById(parentID);
        View rl_dot =  view.findViewById(R.id.rl_dot);
        return rl_dot.getVisibility() == View.VISIBLE;
    }
    /**
     * A full rebind; also run by the add-device broadcast handler.
     */
    @Override
    protected void refreshData() {
        bindRobotInfo();

    }

    /**
     * The settings, current-robot and request rows work without a current robot; the other rows
     * need one, and without it a toast explains whether the user has robots but none selected or
     * has never bound one.
     */
    @Override
    protected void onFastClick(View v) {
        if(v.getId()==R.id.user_settings){
            Intent intent = new Intent(getContext(), SettingsUI.class);
            startActivity(intent);
        }else if(v.getId()==R.id.current_robot ){
            //选择当前尔朵
            Intent intent = new Intent(getContext(), ChooseRobotUI.class);
            intent.putExtra("from", 2);
            // Opens the robot chooser with from=2 and request code 100, clearing the robot row's
            // dot at once, since opening the chooser shows the new robots.
            startActivityForResult(intent,100);
            setRedDot(R.id.current_robot, false);
        }else if(v.getId() == R.id.user_request){
            // Opens the request screen only when the last fetch found pending requests.
            if(requests.size()>0){
                Intent intent = new Intent(getContext(), RequestCtrlUI.class);
                startActivity(intent);
            }else{
                ToastUtils.getInstance().showToast(getContext(),"没有需要处理的申请");
            }
        }else if(UserUtil.getCurrentUser().getCurrentRobot()==null){
            ToastUtils.getInstance().showToast(getContext(),UserUtil.hasRobots()?"没有选择当前控制的尔朵":"您还没有成功绑定过尔朵");
        }else{
            switch (v.getId()){
                case R.id.robot_nick:
                    Intent intent = new Intent(getContext(), ModifyRobotNickUI.class);
                    intent.putExtra("type","nick");
                    intent.putExtra("value", UserUtil.getCurrentUser().getCurrentRobot().getNickname());
                    startActivity(intent);
                    break;
                case R.id.robot_known:
                    Intent knownPersonIntent = new Intent(getContext(), KnownPeopleUI.class);
                    startActivity(knownPersonIntent);
                    break;
                case R.id.robot_family:
                    // Opens the family list only when the last fetch returned members.
                    if(members.size()>0) {
                        Intent familyIntent = new Intent(getContext(), FamilyListUI.class);
                        startActivity(familyIntent);
                    }else{
                        ToastUtils.getInstance().showToast(getContext(),"您的尔朵还没有家庭成员");
                    }
                    break;
            }
        }
    }
}
