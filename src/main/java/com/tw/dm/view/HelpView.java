/*
 * Swipeable help pager that shows two centred logo images. initComp builds both ImageViews, stores
 * them in views, and lets the adapter page over that list. Each page object is the view itself,
 * which isViewFromObject compares by identity. destroy empties and drops the list, after which
 * getCount returns 0.
 */
package com.tw.dm.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tw.dm.R;

import java.util.ArrayList;
import java.util.List;

public class HelpView extends RelativeLayout {

	private MyAdapter mAdapter;
	private List<View> views = new ArrayList<View>();
	private ViewPager vp;

	public HelpView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.help_layout, this);
		initComp();
	}

	private void initComp() {
		vp = (ViewPager) findViewById(R.id.vp);
		mAdapter = new MyAdapter();
		vp.setAdapter(mAdapter);
		vp.setOnPageChangeListener(new MyPageChangeListener());
		ImageView img = new ImageView(getContext());
		img.setImageResource(R.drawable.logo_login);
		img.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		img.setScaleType(ImageView.ScaleType.CENTER);
		views.add(img);
		ImageView img1 = new ImageView(getContext());
		img1.setImageResource(R.drawable.logo_login_2);
		img1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		img1.setScaleType(ImageView.ScaleType.CENTER);
		views.add(img1);
		mAdapter.notifyDataSetChanged();
	}

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views != null ? views.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// An empty list, or a position equal to the size, adds nothing and returns null.
			if (views.size() != 0 && position != views.size()) {
				((ViewPager) container).addView(views.get(position));
			} else {
				return null;
			}
			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * No state is saved; the pages always come from views.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	/**
	 * Always false, so this view never takes a back press.
	 */
	public boolean doBack() {
		return false;
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	public void destroy() {
		if (views != null) {
			views.clear();
			views = null;
		}
	}
}
