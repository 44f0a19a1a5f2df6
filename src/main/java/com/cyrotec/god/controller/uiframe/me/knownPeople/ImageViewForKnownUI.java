/*
 * Shows known-person face photos in a full-screen pager and lets the user save the current photo
 * or delete that person on the server. startImageViewUI hands the list over through the static
 * sPhotoList, and onDestroy clears it; deletions remove entries from that same list object.
 * picindex tracks the visible page and is read by the page listener, the delete path and the
 * action popup. The title shows the person's relationship and a 1-based position. After a
 * successful delete the adapter rebuilds its pages, the index steps back one, and
 * com.cyrotec.user.del_known_person is broadcast locally.
 */
package com.cyrotec.god.controller.uiframe.me.knownPeople;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.ViewHolder;
import com.cyrotec.god.app.network.IRequest;
import com.cyrotec.god.app.network.OnNetworkCompleteListener;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.tools.CommonUtil;
import com.cyrotec.god.app.tools.FileUtils;
import com.cyrotec.god.app.tools.ImageUtil;
import com.cyrotec.god.app.tools.RequestEncryptUtil;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.model.KnownPeople;
import com.cyrotec.god.model.httpResult.BaseResult;
import com.cyrotec.god.view.HackyViewPager;
import com.cyrotec.god.view.popups.BaseDialog;
import com.cyrotec.god.view.popups.ConfirmDialog;
import com.cyrotec.god.view.popups.DialogUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class ImageViewForKnownUI extends BaseActivity{

	ViewPager vpager;	
	/**
	 * Static so the list need not travel in the Intent. It holds one list for all instances, so a
	 * second viewer replaces it, and onDestroy sets it to null.
	 */
	private static List<KnownPeople> sPhotoList;
	private TitleViews mTitleViews;
	
	private MyPageAdapter pageAdapter;
	private int picindex;
	private LayoutInflater mInflater;
	
	/**
	 * The only way the list reaches this screen. Without a non-empty list, onCreate shows a toast
	 * and finishes.
	 */
	public static void startImageViewUI(Context context, List<KnownPeople> photoList, int index){
		sPhotoList = photoList;
		Intent intent = new Intent(context, ImageViewForKnownUI.class);
		intent.putExtra("picindex", index);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_imageview_ui);
		mInflater = LayoutInflater.from(this);
		setText(R.id.tv_base_title_right, "更多");
		
		setBackgroundColor(R.id.title_container , Color.BLACK);
		setBackgroundColor(R.id.status_bar_view, Color.BLACK);
		
		// Falls back to page 0 if the extra is missing.
		picindex = getIntent().getIntExtra("picindex", 0);
		if(sPhotoList != null && sPhotoList.size() != 0){
			vpager = (HackyViewPager) findViewById(R.id.viewpager);
			pageAdapter = new MyPageAdapter();
			vpager.setAdapter(pageAdapter);
			vpager.setOnPageChangeListener(new GuidePageChangeListener());
			
			// The page listener fires only when the page changes, and a new pager already shows
			// page 0. So index 0 gets its title here, and other indexes get it through
			// onPageSelected after setCurrentItem.
			if(picindex == 0 && mTitleViews != null){
				mTitleViews.mBaseTopTitle.setText(sPhotoList.get(picindex).getRelationship());
				mTitleViews.mBaseBottomTitle.setText("1/" + sPhotoList.size());
			} 
			
			vpager.setCurrentItem(picindex);
		} else {
			ToastUtils.getInstance().showToast(this, "没有可供显示的图片");
			finish();
		}
	}
	
	@Override
	protected void initTitle(TitleViews titleViews) {
		// Kept for later title updates; uses elsewhere check for null before touching it.
		this.mTitleViews = titleViews;
	}
	
	@Override
	public void findViews() {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sPhotoList = null;
	}
	
	//右上角更多操作点击事件
	@Override
	protected void onFastClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_left_container :
			finish();
			break;
		
		case R.id.base_title_right_container :
			new PhotoActionPopup(this).show();
			break;
		}
	}

	class MyPageAdapter extends PagerAdapter{
		/**
		 * Pending rebuilds. notifyDataSetChanged sets it to the page count, and each
		 * getItemPosition call consumes one while returning POSITION_NONE, so cached pages are
		 * discarded and reinstantiated. With 2 pages left after a delete, the first two calls
		 * return POSITION_NONE and later calls use the default.
		 */
		private int mChildCount = 0;

		@Override
		public int getCount() {
			return sPhotoList == null ? 0 : sPhotoList.size();
		}
		
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page is inflated fresh, and its image is loaded from that person's URL, fitted
			// to the view.
			final View itemView = mInflater.inflate(R.layout.item_imageview_ui, null);
			ViewHolder viewHolder = new ViewHolder(itemView, ImageViewForKnownUI.this);
			viewHolder.setImageUrl(R.id.photoview, sPhotoList.get(position).getUrl(), ImageView.ScaleType.FIT_CENTER);
			
			container.addView(itemView);
			return itemView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
	}
	
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int index) {
			if(mTitleViews != null){
				// picindex changes only when the title views exist, so it can lag the pager if
				// they were never set.
				picindex = index;
				mTitleViews.mBaseTopTitle.setText(sPhotoList.get(picindex).getRelationship());
				mTitleViews.mBaseBottomTitle.setText((picindex + 1) + "/" + sPhotoList.size());
			}
		}
	}
	
	/**
	 * Sends the encrypted record to the delete endpoint. On success the same object is removed
	 * from the shared list, pages are rebuilt, and a page is reselected.
	 */
	private void delKnownPersion(final KnownPeople knownPeople){
		showLoading();
		RequestParams params = RequestEncryptUtil.encryptToRequestParams(knownPeople);
		
		ServerApi.delKnownPerson(this, params, new OnNetworkCompleteListener<BaseResult>() {

			@Override
			public void onNetworkCompleteSuccess(IRequest<BaseResult> result, String resultString) {
				dismissLoading();
				ToastUtils.getInstance().showToast(ImageViewForKnownUI.this, "删除成功");
					
				sPhotoList.remove(knownPeople);
				pageAdapter.notifyDataSetChanged();
				if(sPhotoList.size() > 0){
					// Deleting index 2 of 3 moves to index 1, showing "2/2". Deleting index 0
					// stays at 0, which now shows the former second person as "1/2".
					picindex = picindex > 0 ? picindex - 1 : picindex;
					mTitleViews.mBaseTopTitle.setText(sPhotoList.get(picindex).getRelationship());
					mTitleViews.mBaseBottomTitle.setText((picindex+1) + "/" + sPhotoList.size());
					vpager.setCurrentItem(picindex);
					LocalBroadcastManager.getInstance(ImageViewForKnownUI.this).sendBroadcast(new Intent("com.cyrotec.user.del_known_person"));
				} else {
					LocalBroadcastManager.getInstance(ImageViewForKnownUI.this).sendBroadcast(new Intent("com.cyrotec.user.del_known_person"));
					// The last person was removed, so the screen broadcasts and closes because
					// nothing is left to show.
					finish();
				}
			}

			@Override
			public void onNetworkCompleteFailed(IRequest<BaseResult> result, String resultString) {
				dismissLoading();
				ToastUtils.getInstance().showToast(ImageViewForKnownUI.this, "删除失败");
			}
		});
	}
	
	class PhotoActionPopup extends BaseDialog implements View.OnClickListener{
		private BaseActivity activity;

		@Override
		public int getLayoutId() {
			return R.layout.cv_photo_action_pp2;
		}

		public PhotoActionPopup(BaseActivity context) {
			super(context);
			activity = context;
		}
		
		@Override
		public void beforeShow() {
			mViewHolder.setOnClickListener(R.id.btn_save, this);
			mViewHolder.setOnClickListener(R.id.btn_del, this);
			mViewHolder.setOnClickListener(R.id.btn_cancel, this);
		}
		
		@Override
		public void onClick(View v) {
			// The popup closes before the double-click check, so a rejected fast tap still closes
			// it.
			dismiss();
			if(CommonUtil.isNotFastDoubleClick()){
				switch (v.getId()) {
				case R.id.btn_save:
					// Copies the image loader's disk-cached file for the current page's URL
					// instead of downloading it again.
					String imgUrl = sPhotoList.get(picindex).getUrl();
					File file = ImageLoader.getInstance().getDiskCache().get(imgUrl);
					try {
						if(ImageUtil.saveFile(file)){
							ToastUtils.getInstance().showToastToBottom("图片已保存至" + FileUtils.File_IMG_SAVE_PATH + " 文件夹中");
						} else {
							ToastUtils.getInstance().showToastToBottom("保存失败");
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						ToastUtils.getInstance().showToastToBottom("保存失败");
					}
					break;
				
				case R.id.btn_del :
					// The prompt quotes the title, which holds the current person's relationship.
					// The person deleted is the one at picindex when OK is pressed.
					DialogUtil.getInstance().confirm(activity, "确定要删除   \"" + mTitleViews.mBaseTopTitle.getText() + "\"   吗？", new ConfirmDialog.OnClickOkListener() {
						@Override
						public void onClick() {
							delKnownPersion(sPhotoList.get(picindex));
						}
					}).show();
					break;
				}
			}
		}
	}
}
