/*
 * One-shot burst effect. The image is decoded once at 100dp wide and drawn centred on the point
 * given to setPosition. It grows by a tenth of that width on each draw, and the next draw after
 * the largest step sets finished.
 */
package com.yn.rebate.view.meteorshower;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.app.taoquanbang.R;
import com.yn.rebate.channel.DisplayUtil;

public class BoomMeteor extends BaseMeteor {

	private float scale = 0.1f;

	public BoomMeteor(Context context, int screenWidth, int screenHeight) {
		super(context, screenWidth, screenHeight);

		this.bitmap = scaleBitmap(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.boom), DisplayUtil.dpToPx(context, 100), true);
	}

	/**
	 * Does nothing; the animation advances only in draw.
	 */
	@Override
	public void update() {
	}

	public void setPosition(int x, int y) {
		position[0] = x;
		position[1] = y;
	}

	@Override
	public void draw(Canvas canvas) {
		// scale starts at 0.1 and grows by 0.1 per draw. Frames are drawn at about 0.1 through
		// 0.9, and the next call only marks the burst finished.
		if (scale >= 1) {
			finished = true;

		} else {

			canvas.save();
			int newWidth = (int) (bitmap.getWidth() * scale);
			scale += 0.1f;
			// A scaled copy is made each frame and the source is kept, so the next frame can scale
			// from the full-size image.
			Bitmap temp = scaleBitmap(bitmap, newWidth, false);
			// Half the scaled size is subtracted so the image stays centred on the point as it
			// grows.
			canvas.drawBitmap(temp, position[0] - temp.getWidth() / 2,
					position[1] - temp.getHeight() / 2, paint);

			canvas.restore();
		}

	}

}
