/*
 * A Dialog whose content is a layout set in the constructor, so findViewById works before show().
 * The two extra constructors call the basic one first. Then, when their flag is set, they resize
 * the window to fill the parent, or to full width with content height.
 */
package com.alletec.ppk365.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 以布局文件为内容的对话框. 内容视图在构造时设置, show() 之前即可 findViewById.
 */
public class ModelDialog extends Dialog {

	/** 按主题大小显示的对话框 */
	public ModelDialog(Context context, int layoutId, int themeId) {
		super(context, themeId);
		setContentView(layoutId);
	}

	/**
	 * fullScreen 为 true 时对话框铺满整个窗口 (分享对话框: 点击空白处关闭),
	 * 否则按主题大小显示
	 */
	public ModelDialog(Context context, boolean fullScreen, int layoutId,
			int themeId) {
		this(context, layoutId, themeId);
		if (fullScreen) {
			setWindowSize(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	/**
	 * fullWidth 为 true 时对话框与屏幕同宽、高度随内容 (更新对话框),
	 * 否则按主题大小显示
	 */
	public ModelDialog(Context context, int layoutId, int themeId,
			boolean fullWidth) {
		this(context, layoutId, themeId);
		if (fullWidth) {
			setWindowSize(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * getWindow() can be null; the size is then left as the theme gives it.
	 */
	private void setWindowSize(int width, int height) {
		Window window = getWindow();
		if (window != null) {
			window.setLayout(width, height);
		}
	}
}
