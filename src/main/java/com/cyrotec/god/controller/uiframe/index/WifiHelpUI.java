/*
 * Shows a three-page swipeable WiFi help guide, each page an image with text, plus a row of dot
 * indicators. onCreate sets the layout, then initView looks up the pager and dot container, then
 * bindData builds the pages and dots. That order matters because bindData uses both views.
 * MyPagerAdapter hands the prebuilt pages to the ViewPager, and GuidePageChangeListener highlights
 * the dot whose index matches the selected page.
 */
package com.cyrotec.god.controller.uiframe.index;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WifiHelpUI extends BaseActivity{
	private ViewPager mViewPager;
	private LinearLayout mLlpoints;
	// 存放导航页面的集合
	private List<View> mViews = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_wifi_guide_ui);
		initView();
		bindData();
	}
	
	@Override
	protected void initTitle(TitleViews titleViews) {
		titleViews.mBaseTitle.setText("WiFi连接帮助");
	}
	
	@Override
	public void findViews() {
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
	 * Must run before bindData, which uses mLlpoints and mViewPager without a null check.
	 */
	private final void initView() {
		mLlpoints = (LinearLayout) getView(R.id.ll_points);
		mViewPager = (ViewPager) getView(R.id.vp_pager);
		setOnClickListener(R.id.base_title_left_container, this);
	}

	private final void bindData() {
		// images and strs are parallel arrays, so entry i of each fills page i. The loop is
		// bounded by images.length, so strs needs at least as many entries.
		int[] images = {R.drawable.help1,R.drawable.help2,R.drawable.help3};
		int[] strs = {R.string.w_help1,R.string.w_help2,R.string.w_help3};
		// 初始化要展示的页面和对应的圆点
		mViews = new ArrayList<View>();
		for (int i = 0; i < images.length; i++) {
			// Inflated with no parent; MyPagerAdapter attaches each page to the ViewPager later.
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_wifi_guide_ui, null);
			ImageView imgview = (ImageView) layout.findViewById(R.id.wifihelp_iv);
			TextView textView = (TextView) layout.findViewById(R.id.wifihelp_tv);
			textView.setText(strs[i]);
			imgview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			getViewHolder().setImageUrl(imgview, "drawable://"+images[i]);
			mViews.add(layout);
			ImageView circleImageview = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// setMargins takes pixels, so adjacent dots end up 26 px apart (13 px on each side).
			params.setMargins(13, 0, 13, 0);
			circleImageview.setLayoutParams(params);
			// Dot 0 starts highlighted so the indicator matches page 0 before any page change is
			// reported.
			if (i == 0) {
				circleImageview.setBackgroundResource(R.drawable.circlecurr);
			} else {
				circleImageview.setBackgroundResource(R.drawable.circlenormal);
			}
			mLlpoints.addView(circleImageview);
		}

		mViewPager.setAdapter(new MyPagerAdapter(mViews));
		// The listener gets the same dot container. Dot i and page i were added in the same loop
		// pass, so child index equals page index.
		mViewPager.setOnPageChangeListener(new GuidePageChangeListener(mLlpoints));
	}

	// 设置ViewPager的常规调用方法
	class MyPagerAdapter extends PagerAdapter {
		private List<View> mViews;

		MyPagerAdapter(List<View> list) {
			mViews = list;
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(mViews.get(position));
			return mViews.get(position);
		}

		/**
		 * The view is only detached from the pager; it stays in mViews, so instantiateItem can add
		 * it again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	// 设置ViewPager选中页的监听器
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		private LinearLayout mLlpoints;
		GuidePageChangeListener(LinearLayout points){
			mLlpoints = points;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			// Repaints every dot on each selection. For example, selecting index 2 makes dot 2
			// circlecurr and dots 0 and 1 circlenormal.
			for (int i = 0; i < mLlpoints.getChildCount(); i++) {
				ImageView point = (ImageView) mLlpoints.getChildAt(i);
				if (i == index) {
					point.setBackgroundResource(R.drawable.circlecurr);
				} else {
					point.setBackgroundResource(R.drawable.circlenormal);
				}
			}
		}

	}
	
}
