/*
 * A ViewPager subclass that adds no behaviour, with only the constructor used for XML inflation.
 */
package com.alletec.ppk365.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 引导页使用的 ViewPager (布局 view_first_show_container).
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
