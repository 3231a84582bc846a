/*
 * Streak sprite. One of two images is chosen at random and scaled to 140dp wide. It starts at a
 * random x at the top and moves left and down faster than the base defaults. It is finished once
 * its whole width has passed the left edge, and reset gives it a new start point.
 */
package com.yn.rebate.view.meteorshower;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.app.taoquanbang.R;
import com.yn.rebate.channel.DisplayUtil;

import java.util.Random;

public class LineMeteor extends LinearMeteor {

	private int[] imageIds = {
	    R.drawable.xian1,
	    R.drawable.xian2
	};
	
	private Random random2 = new Random();

	public LineMeteor(Context context, int screenWidth, int screenHeight) {
		super(context, screenWidth, screenHeight);

		// 随机获取其中一个图片实例化作为一个对象属性
		int index = random2.nextInt(imageIds.length);
		bitmap = scaleBitmap(BitmapFactory.decodeResource(context.getResources(), imageIds[index]), DisplayUtil.dpToPx(context, 140), true);

		// width is still 0 here, so an off-screen start lands exactly at x = screenWidth.
		position = computePosition(true, 0, 0);

		velocityX = -0.4f;
		velocityY = 0.7f;

	}

	@Override
	protected void step() {
		super.step();

		// Only the left edge ends the sprite; passing the bottom does not set finished.
		if (position[0] + bitmap.getWidth() < 0) {
			finished = true;
		}
	}

	@Override
	public void reset() {
		super.reset();

		position = computePosition(true, 0, 0);
		// Restarting the frame count makes the movement slow again, since each step grows with
		// elapsedFrames.
		elapsedFrames = 0;
	}

}
