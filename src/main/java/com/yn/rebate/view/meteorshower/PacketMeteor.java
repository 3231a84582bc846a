/*
 * Falling red-packet sprite. One of five images is chosen at random and scaled to a random width;
 * the height follows the aspect ratio. Both sizes are stored so isTouched covers the drawn image.
 * It moves with the base velocities from a random top start and is finished once it has fully left
 * through the left edge.
 */
package com.yn.rebate.view.meteorshower;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.taoquanbang.R;
import com.yn.rebate.channel.DisplayUtil;

import java.util.Random;

public class PacketMeteor extends LinearMeteor {

	private int[] imageIds = {
	    R.drawable.hongb0,
	    R.drawable.hongb1,
	    R.drawable.hongb2,
	    R.drawable.hongb3,
	    R.drawable.hongb4,
	};
	private Random random3 = new Random();

	public PacketMeteor(Context context, int screenWidth, int screenHeight) {
		super(context, screenWidth, screenHeight);

		isFixed = true;

		// 随机获取其中一个图片实例化作为一个对象属性
		int index = random3.nextInt(imageIds.length);
		Bitmap origin = BitmapFactory.decodeResource(context.getResources(), imageIds[index]);

		// Width is 60dp plus 0 to just under 30dp; at density 3 that is 180 to 269 pixels.
		width = DisplayUtil.dpToPx(context, 60) + random3.nextInt(DisplayUtil.dpToPx(context, 30));

		bitmap = scaleBitmap(origin, width, true);
		origin.recycle();

		// Taken from the scaled bitmap so the hit box matches what is drawn.
		height = bitmap.getHeight();

		// Runs after width is set, so an off-screen start is screenWidth + width and the whole
		// packet begins outside the screen.
		position = computePosition(true, 0, 0);
	}

	@Override
	protected void step() {
		super.step();

		if (position[0] + bitmap.getWidth() < 0) {
			finished = true;
		}
	}

	@Override
	public void reset() {
		super.reset();

		position = computePosition(true, 0, 0);
		// Restarting the frame count makes the packet start slowly again after a reset.
		elapsedFrames = 0;
	}

}
