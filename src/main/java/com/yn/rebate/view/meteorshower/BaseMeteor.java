/*
 * Shared state and helpers for sprites in a falling-item animation. Subclasses load a bitmap in
 * their constructor. A drawing loop then calls draw and update each frame and reads finished to
 * drop the sprite. The class holds the screen size, the top-left position and the size used for
 * hit tests. Its helpers pick a start point, scale bitmaps keeping the aspect ratio, and recycle
 * bitmaps.
 */
package com.yn.rebate.view.meteorshower;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public abstract class BaseMeteor {

	protected Random random;

	/**
	 * Top-left corner in pixels. width and height stay 0 unless a subclass sets them; isTouched
	 * and off-screen placement depend on them.
	 */
	protected int[] position = new int[2];
	protected int startX;
	protected int elapsedFrames;
	protected int width;
	protected int height;
	protected boolean isFixed;

	protected Paint paint;

	protected int screenWidth;
	protected int screenHeight;

	private int hitSlop = 10;// 触碰响应距离

	public boolean finished = false;
	protected Bitmap bitmap;

	public BaseMeteor(Context context, int screenWidth, int screenHeight) {

		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;

		random = new Random();
		paint = new Paint();
	}

	public abstract void update();

	public abstract void draw(Canvas canvas);

	public void release() {
		recycleBitmap(bitmap);
	}

	/**
	 * 计算初始位置,如果随机,则横坐标随机,超出屏幕宽度时放在屏幕右侧外 如果不随机,则取传入参数
	 */
	protected int[] computePosition(boolean isRandom, int dx, int dy) {

		int[] position = new int[2];

		if (isRandom) {

			// startX falls in [screenWidth/5, screenWidth/5 + 1.5*screenWidth). With a width of
			// 1000 that is 200 to 1699. A value above 1000 moves the sprite to x = screenWidth +
			// width. The y coordinate is 0 in both cases.
			startX = screenWidth / 5
					+ random.nextInt((int) (screenWidth * 1.5F));
			position[0] = startX;

			if (startX > screenWidth) {
				position[0] = screenWidth + width;
				position[1] = 0;
			}

		} else {
			position[0] = dx;
			position[1] = dy;
			startX = dx;
		}

		return position;
	}

	protected void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * 按比例缩放图片
	 * 
	 * @param origin
	 *            原图
	 * @param newWidth
	 *            新图的宽
	 * @param recycleOld
	 *            原图是否回收
	 * @return new Bitmap
	 */
	protected Bitmap scaleBitmap(Bitmap origin, int newWidth, boolean recycleOld) {
		int height = origin.getHeight();
		int width = origin.getWidth();
		// Integer math keeps the aspect ratio: a 200x300 image scaled to width 100 gets height
		// 150. A width of 0 would throw ArithmeticException.
		int newHeight = height * newWidth / width;
		Bitmap newBM = Bitmap.createScaledBitmap(origin, newWidth, newHeight,
				false);
		if (recycleOld) {
			origin.recycle();
		}

		return newBM;
	}

	public boolean isTouched(float x, float y) {

		// The hit box reaches hitSlop pixels past every edge, and the comparisons are strict.
		return position[0] - hitSlop < x
				&& position[0] + hitSlop + width > x
				&& position[1] - hitSlop < y
				&& position[1] + hitSlop + height > y;
	}
}
