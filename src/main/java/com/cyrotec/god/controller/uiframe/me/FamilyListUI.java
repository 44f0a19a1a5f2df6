/*
 * Lists the family members linked to the current user's current robot. It lets the admin hand over
 * the admin role with a tap, or delete a member with a long press, after a confirmation dialog.
 * loadData fetches the list through ServerApi.getFamily. loadDataSuccess then replaces members,
 * recomputes imAdmin and refreshes the adapter, and MyAdapter renders from members and imAdmin.
 * The delete and transfer calls patch members and the admin flags locally instead of refetching. A
 * broadcast handler closes the screen when the current robot is unbound.
 */
package com.cyrotec.god.controller.uiframe.me;

import android.content.Intent;
import android.os.Bundle;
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
import com.cyrotec.god.controller.uiframe.BCHandler;
import com.cyrotec.god.model.FamilyMember;
import com.cyrotec.god.model.Robot;
import com.cyrotec.god.model.httpResult.BaseResult;
import com.cyrotec.god.model.httpResult.FamilyMemberListResult;
import com.cyrotec.god.view.popups.ConfirmTitleDialog;
import com.cyrotec.god.view.popups.DialogUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyListUI extends ListViewActivity {
	/**
	 * Backing list for MyAdapter. It is replaced wholesale on a non-empty load, cleared on an
	 * empty one, and shrunk by a successful delete.
	 */
	List<FamilyMember> members = new ArrayList<FamilyMember>();
	/**
	 * Set by getView whenever it renders an admin row while imAdmin is true, and by a successful
	 * transfer. The transfer uses it to clear the previous admin's flag.
	 */
	FamilyMember currentAdmin;
	/**
	 * True only when some member has isAdmin == 1 and the current user's id; checkIfAdmin
	 * recomputes it.
	 */
	boolean imAdmin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Put into handlerMap before super.onCreate runs, so the entry already exists during base
		// creation. The screen finishes if there is no current robot, or if the unbound robot id
		// equals the current robot's id.
		handlerMap.put("com.cyrotec.user.unbind_robot", new BCHandler() {
			@Override
			public void handle(Intent intent) {
				Robot currentRobot = UserUtil.getCurrentUser()
						.getCurrentRobot();

				if (currentRobot == null
						|| currentRobot.getId().equals(
								intent.getStringExtra("unbindRobot"))) {
					finish();
				}
			}
		});
		super.onCreate(savedInstanceState);
		setHeaderView(null);
		showLoading();
		refreshData();
	}

	@Override
	protected void onListItemLongClick(AdapterView<?> l, View v, int position,
			long id) {
		super.onListItemLongClick(l, v, position, id);
		final FamilyMember m = (FamilyMember) l.getAdapter().getItem(
				position);

		if (m != null) {
			// Deleting needs an admin viewer and a target whose isAdmin is not 1, so the admin
			// row, including the viewer's own, never offers deletion.
			if (imAdmin && m.getIsAdmin() != 1) {
				DialogUtil
						.getInstance()
						.confirmWithTitle(
								FamilyListUI.this,
								"删除用户",
								"删除用户" + m.getUsername() + "后，该用户将无法控制尔朵，是否确定删除？",
								new ConfirmTitleDialog.OnClickOkListener() {
									@Override
									public void onClick() {
										delRelationship(m);
									}
								}).show();

			}
		}
	}

	@Override
	protected void onListItemClick(AdapterView<?> l, View v, int position,
			long id) {
		super.onListItemClick(l, v, position, id);
		final FamilyMember m = (FamilyMember) l.getAdapter().getItem(
				position);

		if (m != null) {

			// Same guard as the long press: a tap offers the admin transfer only on non-admin
			// rows, and only to an admin.
			if (imAdmin && m.getIsAdmin() != 1) {
				DialogUtil
						.getInstance()
						.confirmWithTitle(
								FamilyListUI.this,
								"转移权限",
								"管理员权限转移给" + m.getUsername()
										+ "后，您将不再拥有尔朵的管理权限，是否确定继续？",
								new ConfirmTitleDialog.OnClickOkListener() {
									@Override
									public void onClick() {
										transAdmin(m);
									}
								}).show();
			}
		}
	}

	/**
	 * Resets to false first, so a stale true cannot survive a list where the current user is not
	 * the admin. The loop stops at the first match.
	 */
	private void checkIfAdmin() {
		imAdmin = false;
		for (FamilyMember m : members) {
			if (m.getIsAdmin() == 1 && m.getUserId().equals(UserUtil.getCurrentUser().getId())) {
				imAdmin = true;
				break;
			}
		}
	}

	@Override
	protected void adapterNotify() {
		super.adapterNotify();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void loadDataSuccess(int direction, IRequest<?> request) {
		super.loadDataSuccess(direction, request);
		IRequest<FamilyMemberListResult> result = (IRequest<FamilyMemberListResult>) request;
		FamilyMemberListResult familyMemberListResult = result
				.getResponseObject();

		// A null or empty result clears the existing list so the adapter shows no rows. A
		// non-empty one replaces the list reference.
		if (familyMemberListResult.getList() != null
				&& familyMemberListResult.getList().size() > 0) {
			members = familyMemberListResult.getList();
		} else {
			members.clear();
		}
		
		// Runs before adapterNotify because getView reads imAdmin to decide badge visibility.
		checkIfAdmin();
		
		adapterNotify();
	}

	@Override
	protected void loadDataFailed(int direction) {
		super.loadDataFailed(direction);
	}

	@Override
	protected boolean loadData(final int direction) {
		// 不支持加载更多，其余方向都重新拉取整个列表
		if (direction == UP) {
			return false;
		}
		RequestParams requestParams = new RequestParams();
		// Needs a non-null current robot. Both ids come from the logged-in user.
		requestParams.add("userId", UserUtil.getCurrentUser().getId());
		requestParams.add("robotId", UserUtil.getCurrentUser()
				.getCurrentRobot().getId());

		// Returns true as soon as the request is issued. The result arrives later through
		// loadDataSuccess or loadDataFailed, with the same direction.
		ServerApi.getFamily(FamilyListUI.this, requestParams,
				new OnNetworkCompleteListener<FamilyMemberListResult>() {
					@Override
					public void onNetworkCompleteSuccess(
							IRequest<FamilyMemberListResult> result,
							String resultString) {
						loadDataSuccess(direction, result);
					}

					@Override
					public void onNetworkCompleteFailed(
							IRequest<FamilyMemberListResult> result,
							String resultString) {
						loadDataFailed(direction);
					}
				});
		return true;
	}

	@Override
	protected BaseAdapter getAdapter() {
		return new MyAdapter();
	}

	@Override
	protected void initTitle(TitleViews titleViews) {
		titleViews.mBaseTitle.setText("家庭成员列表");
	}

	@Override
	protected void onFastClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_left_container:
			finish();
			break;
		}
	}

	/**
	 * Sends the member's relationship id and user id, the operating user id and the robot id.
	 * Unlike the other requests here, the map is encrypted into RequestParams by
	 * RequestEncryptUtil.
	 */
	private void delRelationship(final FamilyMember member) {
		showLoading();
		Map<String, String> map = new HashMap<String, String>();
		map.put("relationshipId", member.getId());
		map.put("userId", member.getUserId());
		map.put("operUserId", UserUtil.getCurrentUser().getId());
		map.put("robotId", UserUtil.getCurrentUser().getCurrentRobot().getId());

		RequestParams requestParams = RequestEncryptUtil
				.encryptToRequestParams(map);
		ServerApi.delRelationship(FamilyListUI.this,
				requestParams,
				new OnNetworkCompleteListener<BaseResult>() {
					@Override
					public void onNetworkCompleteSuccess(
							IRequest<BaseResult> result, String resultString) {
						dismissLoading();
						ToastUtils.getInstance().showToast(FamilyListUI.this,
								"删除成功");
						// On success it broadcasts "com.cyrotec.request_handled" and removes the
						// member locally rather than reloading. The removed object is the same
						// instance taken from the adapter.
						sendLocalBroadcast(new Intent(
								"com.cyrotec.request_handled"));
						if (member != null && members != null
								&& members.size() > 0) {
							members.remove(member);
							adapterNotify();
						}
					}

					@Override
					public void onNetworkCompleteFailed(
							IRequest<BaseResult> result, String resultString) {
						dismissLoading();
						ToastUtils.getInstance().showToast(FamilyListUI.this,
								"删除失败");
					}
				});
	}

	private void transAdmin(final FamilyMember member) {
		// Re-checks imAdmin when the request is sent. urshipId carries the target member's
		// relationship id, and userId carries the current user's id.
		if (imAdmin) {
			showLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.add("urshipId", member.getId());
			requestParams.add("userId", UserUtil.getCurrentUser().getId());
			requestParams.add("robotId", UserUtil.getCurrentUser()
					.getCurrentRobot().getId());
			ServerApi.transAdmin(FamilyListUI.this, requestParams,
					new OnNetworkCompleteListener<BaseResult>() {

						@Override
						public void onNetworkCompleteSuccess(
								IRequest<BaseResult> result, String resultString) {
							dismissLoading();
							ToastUtils.getInstance().showToast(
									FamilyListUI.this, "管理员设置成功");
							
							// Clears the old admin's flag, records the new admin and recomputes
							// imAdmin before the new member is flagged. Trace: the viewer was
							// admin, so their flag goes from 1 to 0. checkIfAdmin then finds no
							// admin row with their id and sets imAdmin to false. The member gets
							// isAdmin 1, and the redraw shows only that member's badge.
							if (member != null) {
								if (currentAdmin != null) currentAdmin.setIsAdmin(0);
								currentAdmin = member;
								
								checkIfAdmin();
								
								member.setIsAdmin(1);
								adapterNotify();
							}
						}

						@Override
						public void onNetworkCompleteFailed(
								IRequest<BaseResult> result, String resultString) {
							dismissLoading();
							ToastUtils.getInstance().showToast(
									FamilyListUI.this, "管理员设置失败");
						}
					});
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Null-safe count; getView itself assumes members is non-null.
			return members != null ? members.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return members != null ? members.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycles rows: a new row is inflated with a ViewHolder stored as its tag, and reused
			// rows read that tag back.
			if (convertView == null) {
				convertView = View.inflate(FamilyListUI.this, R.layout.item_family_ui, null);
				viewHolder = new ViewHolder(convertView, FamilyListUI.this);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.position = position;
			FamilyMember member = members.get(position);

			boolean isMe = false;
			// The row whose user id equals the logged-in user's gets "(我)" appended to the
			// username.
			if (member.getUserId().equals(UserUtil.getCurrentUser().getId()))
				isMe = true;

			viewHolder.setText(R.id.family_relation, "关系:   " + member.getRelationship());
			viewHolder.setText(R.id.family_username, isMe ? "用户:   "
					+ member.getUsername() + "(我)" : "用户:   "
					+ member.getUsername());

			// An admin viewer sees the badge on every row, selected only on the admin row. Others
			// see it only on the admin row. Rendering an admin row here also records currentAdmin.
			if (imAdmin) {
				viewHolder.setVisible(R.id.family_admin, true);
				if (member.getIsAdmin() == 1) {
					currentAdmin = member;
					viewHolder.setSelected(R.id.family_admin, true);
				} else {
					viewHolder.setSelected(R.id.family_admin, false);
				}
			} else {
				if (member.getIsAdmin() == 1) {
					viewHolder.setSelected(R.id.family_admin, true);
					viewHolder.setVisible(R.id.family_admin, true);
				} else {
					viewHolder.setVisible(R.id.family_admin, false);
				}
			}
			return convertView;
		}
	}
}
