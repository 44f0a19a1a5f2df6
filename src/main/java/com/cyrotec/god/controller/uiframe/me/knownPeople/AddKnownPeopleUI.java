/*
 * Lets the user choose and compress a face photo, enter a name of at most 14 characters, and
 * register that person with the current user's current robot. Tapping the right title button runs
 * addKnownPerson, which checks the photo, name and logged-in user, uploads the photo, and reports
 * the result to mHandler. The handler then either sends the encrypted person record to the server
 * or shows an upload failure. On server success it broadcasts com.cyrotec.user.add_known_person
 * locally and closes. mAvatarPath, set by the photo popup callback, links photo selection to
 * submission.
 */
package com.cyrotec.god.controller.uiframe.me.knownPeople;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.network.IRequest;
import com.cyrotec.god.app.network.OnNetworkCompleteListener;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.tools.ImageUtil;
import com.cyrotec.god.app.tools.RequestEncryptUtil;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.app.tools.Uploader;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.app.tools.ViewSizeUtil;
import com.cyrotec.god.model.KnownPeople;
import com.cyrotec.god.model.httpResult.BaseResult;
import com.cyrotec.god.view.InterceptLayout;
import com.cyrotec.god.view.popups.ChoosePhotoPopup;
import com.loopj.android.http.RequestParams;

import java.io.File;

public class AddKnownPeopleUI extends BaseActivity {
	
	/**
	 * Limit enforced in afterTextChanged; the toast text there states 14 literally, so both must
	 * change together.
	 */
	private final int nickNameLength = 14;
	private ChoosePhotoPopup mChoosePhotoPopup;
	private ImageView img_avatar;
	String mAvatarPath;					//头像的本地路径
	private EditText edt_person_name;
	InterceptLayout popBg;
	private RelativeLayout rl_info_nick_clear_container;
	
	private static final int SUCCESS = 1;
	private static final int FAIL = 2;
	
	/**
	 * Built with the default constructor, so it is bound to the thread that creates the activity.
	 * Upload callbacks post here so the server request and UI updates run on that thread,
	 * whichever thread Uploader calls back on. SUCCESS carries the KnownPeople in msg.obj; FAIL
	 * carries nothing.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				final KnownPeople person = (KnownPeople) msg.obj;
				// The server call happens only after the upload, so the record's file name is the
				// one the uploader returned.
				RequestParams params = RequestEncryptUtil.encryptToRequestParams(person);
				ServerApi.addKnownPerson(AddKnownPeopleUI.this, params, 
						new OnNetworkCompleteListener<BaseResult>() {

							@Override
							public void onNetworkCompleteSuccess(IRequest<BaseResult> result, String resultString) {
								// Both outcomes close the loading dialog opened in addKnownPerson
								// before the upload.
								dismissLoading();
								ToastUtils.getInstance().showToast("添加成功");
								// Screens listening for this action can refresh their list; it is
								// sent before this screen closes.
								sendLocalBroadcast(new Intent("com.cyrotec.user.add_known_person")); 
								finish();										
							}

							@Override
							public void onNetworkCompleteFailed(IRequest<BaseResult> result, String resultString) {
								dismissLoading();
								ToastUtils.getInstance().showToast("添加失败,请稍后再试");
							}
				});
				break;

			case FAIL:
				dismissLoading();
				ToastUtils.getInstance().showToast("图片上传失败");
				break;
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_add_known_ui);
		
		// The popup callback compresses the chosen image and keeps the compressed copy's path,
		// which is what gets uploaded. It then shows a rounded preview from that local file.
		mChoosePhotoPopup = new ChoosePhotoPopup(this, new ChoosePhotoPopup.OnCameraFaceSelectListener() {
			@Override
			public void onSelectFinish() {
				//压缩图片
				mAvatarPath = ImageUtil.compressAndSaveAs(mChoosePhotoPopup.imagePath);
				setRoundImageUrl(R.id.img_avatar, "file://" + mAvatarPath, ViewSizeUtil.getDimen(AddKnownPeopleUI.this, R.dimen.dp_4));
			}
		});
		
		initView();
	}
	
	@Override
	public void findViews() {
		
	}
	
	@Override
	protected void initTitle(TitleViews titleViews) {
		titleViews.mBaseTitle.setText("添加认识的人");
		titleViews.mBaseTitleRight.setText("完成");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands camera or gallery results to the popup so it can set imagePath and call
		// onSelectFinish.
		mChoosePhotoPopup.handleImageResult(requestCode, resultCode, data);
	}
	
	/*显示点x号能够删除*/
	private void initView() {
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		img_avatar.setOnClickListener(this);
		edt_person_name = (EditText) findViewById(R.id.edt_person_name);		
		rl_info_nick_clear_container = (RelativeLayout) findViewById(R.id.rl_info_name_clear_container); // x号布局
		
		// Emptying the field makes the watcher hide this clear button again.
		rl_info_nick_clear_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_person_name.setText("");
			}
		});
		
		edt_person_name.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the field holds text.
				if (null != s && s.length()>0) {
					rl_info_nick_clear_container.setVisibility(View.VISIBLE);
				} else {
					rl_info_nick_clear_container.setVisibility(View.GONE);
				}
				// Pasting 20 characters calls delete(14, 20), keeping the first 14. That delete
				// re-enters this method with length 14, so the toast appears once.
				if (s.length() > nickNameLength) {
					s.delete(nickNameLength, s.length());
					ToastUtils.getInstance().showToast(AddKnownPeopleUI.this, "姓名长度不能超过14个字符");
				}
			}
		});
		popBg = (InterceptLayout) findViewById(R.id.pop_bg);
	}
	
	@Override
	protected void onFastClick(View v) {
		switch (v.getId()) {
		case R.id.img_avatar:
			if (mChoosePhotoPopup != null) {		
				mChoosePhotoPopup.show();
			}
			break;
			
		case R.id.base_title_left_container:
			finish();
			break;
			
		case R.id.base_title_right_container:
			addKnownPerson();
			break;
		}
	}
	
	/**
	 * Checks run in order: photo chosen, file still on disk, name not empty, user with robots.
	 * Each failure shows a toast and returns before the loading dialog appears.
	 */
	private void addKnownPerson(){
		if (TextUtils.isEmpty(mAvatarPath)) {
			ToastUtils.getInstance().showToast(this, R.string.noneavatar);
			return;
		}
		if (!new File(mAvatarPath).exists()) {
			ToastUtils.getInstance().showToast(this, R.string.reavatar);
			return;
		}
		
		final String personName = edt_person_name.getText().toString();
		if(TextUtils.isEmpty(personName)){
			ToastUtils.getInstance().showToast(this, R.string.person_name_empty);
			return;
		}
		
		if(UserUtil.getCurrentUser() == null || !UserUtil.hasRobots()){
			ToastUtils.getInstance().showToast(this, "系统异常，请退出重新登录");
			return;
		}
		// Robot onlyId "r1" and compressed file "a.jpg" give the key "face/r1/a.jpg".
		String objectKey = "face/" + UserUtil.getCurrentUser().getCurrentRobot().getOnlyId() + "/" + new File(mAvatarPath).getName();
		showLoading("正在上传...");
		Uploader.uploadFace(mAvatarPath, objectKey, new Uploader.IUploaded() {
			@Override
			public void uploadSuccess(String filename) {
				// The name is stored as the relationship, and the ids are read from the current
				// user and robot when the upload succeeds.
				KnownPeople knownPerson = new KnownPeople();
				knownPerson.setRelationship(personName);
				knownPerson.setFileName(filename);
				knownPerson.setRobotId(UserUtil.getCurrentUser().getCurrentRobot().getId());
				knownPerson.setUserId(UserUtil.getCurrentUser().getId());
				Message msg = mHandler.obtainMessage(SUCCESS, knownPerson);
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void uploadFailed() {
				mHandler.sendEmptyMessage(FAIL);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open photo popup instead of leaving the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mChoosePhotoPopup != null && !mChoosePhotoPopup.isDismiss()){
				mChoosePhotoPopup.dismiss();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
