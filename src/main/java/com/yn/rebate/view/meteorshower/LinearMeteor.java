/*
 * Moves a bitmap on a straight diagonal that speeds up. Each draw increases the frame count n and
 * adds velocity*n, so after n frames the offset is velocity*n*(n+1)/2. Subclasses supply the
 * bitmap, the start position and the rule for finished.
 */
package com.yn.rebate.view.meteorshower;

import android.content.Context;
import android.graphics.Canvas;

import com.torvovex.helper.utils.LogUtils;

public class LinearMeteor extends BaseMeteor {

	// 每一帧
	protected float velocityX = -0.3f;
	protected float velocityY = 0.6f;

	public LinearMeteor(Context context, int screenWidth, int screenHeight) {
		super(context, screenWidth, screenHeight);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();

		// step runs before drawing, so the first visible frame is already one step from the start.
		step();

		canvas.drawBitmap(bitmap, position[0], position[1], paint);

		canvas.restore();
	}

	protected void step() {
		elapsedFrames++;

		LogUtils.info(" time " + elapsedFrames + " point[0] " + position[0]
				+ " point[1] " + position[1] + " mAx " + velocityX + " mAy "
				+ velocityY);

		// Compound assignment truncates the result to int. On the first frame x = 500 becomes 499
		// (from 499.7), and y = 0 stays 0 (from 0.6). Early steps therefore move less than the
		// velocity suggests.
		position[0] += velocityX * elapsedFrames;
		position[1] += velocityY * elapsedFrames;
	}

	@Override
	public void update() {
		// Marks the sprite finished at once; callers that keep animating rely on step instead.
		finished = true;
	}

	@Override
	public void release() {
		super.release();
	}

	public void reset() {
	}

}
