/*
 * Draws an overlay on the camera preview: a translucent mask outside the scanning frame, a mark at
 * each of the frame's four corners, and dots for the possible result points that the decoder
 * reports. The frame's size comes from CameraManager, and each draw centres a copy of it in this
 * view. A decoding thread adds points through addPossibleResultPoint while onDraw runs on the UI
 * thread, and both hand the two point lists over under the view's own lock. Each draw shows the
 * newest points large and the previous batch small and faint, then starts a fresh list, so a point
 * is visible for two draws.
 */
package com.alletec.ppk365.Scan.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.alletec.ppk365.R;
import com.alletec.ppk365.Scan.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 盖在摄像头预览上的取景框：扫描框外是半透明的遮罩、扫描框的四角，
 * 以及解码时找到的可能的定位点（扫描线是布局里的 scanLine）。
 */
public final class ViewfinderView extends View {

	/**
	 * Cap on buffered points. When the cap is passed, the oldest points are dropped and only the
	 * newest MAX_RESULT_POINTS / 2 are kept.
	 */
	private static final int MAX_RESULT_POINTS = 20;

	private final Paint paint;
	private final int maskColor;
	private final int frameColor;
	private final int resultPointColor;
	private final float density;
	/**
	 * Points added since the last draw. A draw never clears this list in place; it swaps in a new
	 * one under synchronized(this).
	 */
	private List<ResultPoint> possibleResultPoints;
	/**
	 * The batch drawn large on the previous draw, now drawn small; null when there is none.
	 */
	private List<ResultPoint> lastPossibleResultPoints;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		resultPointColor = resources.getColor(R.color.possible_result_points);
		density = resources.getDisplayMetrics().density;
		possibleResultPoints = new ArrayList<ResultPoint>(5);
	}

	@Override
	public void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.get();
		// Until a camera manager exists, nothing is drawn, not even the mask.
		if (manager == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// 扫描框的大小取自 CameraManager，位置居中于本视图（与布局里居中的扫描线对齐）
		Rect frame = new Rect(manager.getFramingRect());
		// offsetTo moves the copy, not the manager's rect. Example: in a 1080x1920 view, a 600x600
		// frame goes to (240, 660).
		frame.offsetTo((width - frame.width()) / 2, (height - frame.height()) / 2);

		// 扫描框外的遮罩
		paint.setColor(maskColor);
		// The four strips tile the area outside the frame without overlapping, so the translucent
		// mask is never painted twice at a seam.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// 扫描框的四个角
		int cornerLength = (int) (20 * density);
		// The bar is at least 2 px thick. At density 0.4, 4 * 0.4 = 1.6 gives 1, which is raised
		// to 2; at density 2.0 the bars are 8 px thick and 40 px long.
		int cornerWidth = Math.max(2, (int) (4 * density));
		paint.setColor(frameColor);
		// Each corner takes two bars: one horizontal, cornerLength by cornerWidth, and one
		// vertical, cornerWidth by cornerLength.
		canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
		canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

		// 可能的定位点：新找到的画得大一些，上一轮的画得小而淡
		List<ResultPoint> currentPossible;
		List<ResultPoint> currentLast;
		// The lists are only swapped under the lock, and iteration happens afterwards on the local
		// references, so the decoding thread never adds to a list that is being drawn.
		synchronized (this) {
			currentPossible = possibleResultPoints;
			currentLast = lastPossibleResultPoints;
			if (currentPossible.isEmpty()) {
				// No new points: the previous batch is still drawn once more from currentLast,
				// then forgotten.
				lastPossibleResultPoints = null;
			} else {
				// The decoder keeps adding to the new list while this draw iterates the old one.
				possibleResultPoints = new ArrayList<ResultPoint>(5);
				lastPossibleResultPoints = currentPossible;
			}
		}
		paint.setColor(resultPointColor);
		if (!currentPossible.isEmpty()) {
			// setAlpha comes after setColor, which sets the alpha from the colour's own value.
			paint.setAlpha(0xA0);
			for (ResultPoint point : currentPossible) {
				// Points are relative to the frame's top-left corner, so the frame's offset is
				// added.
				canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3 * density, paint);
			}
		}
		if (currentLast != null) {
			paint.setAlpha(0x50);
			for (ResultPoint point : currentLast) {
				canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 1.5f * density, paint);
			}
		}
	}

	/**
	 * 重新开始扫描时调用：清掉上一次的定位点并重画。
	 */
	public void drawViewfinder() {
		// Both batches are dropped, so the next draw shows no dots.
		synchronized (this) {
			possibleResultPoints = new ArrayList<ResultPoint>(5);
			lastPossibleResultPoints = null;
		}
		invalidate();
	}

	/**
	 * 解码线程调用：point 是相对扫描框左上角的坐标。
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (this) {
			possibleResultPoints.add(point);
			if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
				// Example: the 21st add makes the size 21 > 20, so subList(0, 11) is cleared and
				// the newest 10 points remain.
				possibleResultPoints.subList(0, possibleResultPoints.size() - MAX_RESULT_POINTS / 2).clear();
			}
		}
		// postInvalidate, not invalidate, because this method runs on the decoding thread.
		postInvalidate();
	}
}
