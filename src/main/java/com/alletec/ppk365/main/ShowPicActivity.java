/*
 * Runs a four-page welcome pager. The four layouts are inflated once and handed to a custom
 * ViewPager through an adapter that adds and removes those same views by position. Three indicator
 * dots are built for the first three pages, and the page-change listener moves the selected dot.
 * Selecting the fourth page calls showMainImage on the activity held in Methods.mainActivity. Back
 * opens the exit dialog instead of finishing.
 */
package com.alletec.ppk365.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.MyViewPager;

import java.util.ArrayList;

/**
 * 初次进入程序展示的欢迎界面
 *
 */
public class ShowPicActivity extends Activity {

	Animation fadeInAnimation = null;
	private MyViewPager viewPager;
	private ImageView imageView;
	private ArrayList<View> pageViews;
	private ImageView[] imageViews;
	private ViewGroup viewPics;
	private ViewGroup viewPoints;
	private float touchDownX;
	private float touchUpX;
	private boolean willIntercept = true;
	/**
	 * Holds the index of the last selected page, written by the page-change listener.
	 */
	private int mPosition = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		pageViews.add(inflater.inflate(R.layout.view_first_show_one, null));
		
		pageViews.add(inflater.inflate(R.layout.view_first_show_two, null));
		pageViews.add(inflater.inflate(R.layout.view_first_show_three, null));
		pageViews.add(inflater.inflate(R.layout.view_first_show_four, null));
		
		// 指示标
		imageViews = new ImageView[pageViews.size()];

		viewPics = (ViewGroup) inflater.inflate(R.layout.view_first_show_container, null);
        viewPoints = (ViewGroup) viewPics.findViewById(R.id.viewGroup); // 指示标
		viewPager = (MyViewPager) viewPics.findViewById(R.id.guidePages);
		// 生产3个指示标
		for (int i = 0; i < pageViews.size() - 1; i++) {
			imageView = new ImageView(this);
			// The dots have a fixed size of 25 by 25 pixels and a 100-pixel top padding.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(25, 25);
			imageView.setLayoutParams(layoutParams);
			imageView.setPadding(15, 100, 15, 0);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setAdjustViewBounds(false);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.radio_sel);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.radio);
			}
			viewPoints.addView(imageViews[i]);
		}
		setContentView(viewPics);
		
		// 滑动效果
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		// 渐渐显示
        fadeInAnimation=AnimationUtils.loadAnimation(this, R.anim.fade_in);
	}
	
	@Override
	public void onBackPressed() {
		// Back is passed to Methods.showExitDialog instead of finishing directly.
		Methods.showExitDialog(this);
	}

	/**
	 * 指引页面Adapter 滑动
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself, because instantiateItem returns the view it
			// added.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((MyViewPager) container).removeView(pageViews.get(position));
			System.gc();
			System.runFinalization();
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((MyViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		public int getItemPosition(Object object){
			return super.getItemPosition(object);
		}
	}
	
	/**
	 * 指引页面更改事件监听器
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageSelected(int position) {
			mPosition = position;
			System.out.println("onPageSelected position=" + mPosition);
			// Index 3 is the fourth and last page, which has no dot. Methods.mainActivity must
			// already be set before this page is reached.
			if ((position) == 3) {// 最后一个
                Methods.mainActivity.showMainImage(null);
				
			} else {
				System.out.println("onPageSelected:position="+position);
				// For positions 0 to 2, this marks the selected dot and resets the others. The
				// loop covers imageViews.length - 1 = 3 entries, which skips the null last slot.
				// For example, at position 1, dot 1 gets radio_sel while dots 0 and 2 get radio.
				for (int i = 0; i < imageViews.length-1; i++) {
					System.gc();
		            System.runFinalization();
					// Clears any image resource so that only the background drawable shows.
					imageViews[position].setImageResource(0);
					imageViews[position].setBackgroundResource(R.drawable.radio_sel);
					if (position != i) {
						imageViews[i].setBackgroundResource(R.drawable.radio);
					}
				}
			}
		}
	}
	
}
