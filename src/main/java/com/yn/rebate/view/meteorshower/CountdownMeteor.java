/*
 * Countdown badge. A background image is drawn near the top-left corner, 30px in and 10dp down, at
 * a width of screenWidth/2.5 with its aspect ratio kept. The number from setCountdown is drawn in
 * red over the centre. update marks it finished at once; each draw repeats the same picture with
 * the current number.
 */
package com.yn.rebate.view.meteorshower;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.app.taoquanbang.R;
import com.yn.rebate.channel.DisplayUtil;

public class CountdownMeteor extends BaseMeteor {

	private Paint textPaint;
	private Rect textBounds = new Rect();
	private Rect destRect;
	private Rect srcRect;
	private int countdown;

	public CountdownMeteor(Context context, int screenWidth, int screenHeight) {
		super(context, screenWidth, screenHeight);
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.coutdown);

		// Example: a screen width of 1080 gives dstW 432; a 300x120 image then gives dstH 172.
		int dstW = (int) (screenWidth / 2.5f);
		int dstH = (bitmap.getHeight() * dstW / bitmap.getWidth());

		destRect = new Rect(30, DisplayUtil.dpToPx(context, 10), dstW + 30, dstH + DisplayUtil.dpToPx(context, 10));
		srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.RED);
		textPaint.setTextSize(DisplayUtil.spToPx(context, 20));
		// Measured once on "000", so centring assumes three digits; shorter numbers sit a little
		// left of centre.
		textPaint.getTextBounds("000", 0, 3, textBounds);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint p = new Paint();
		canvas.drawBitmap(bitmap, srcRect, destRect, p);

		// drawText positions by baseline, so half the text height is added to centre the text
		// vertically.
		canvas.drawText(countdown + " ",
				destRect.centerX() - textBounds.width() / 2, destRect.centerY()
						+ textBounds.height() / 2, textPaint);
	}

	@Override
	public void release() {
		super.release();
	}

	@Override
	public void update() {
		finished = true;
	}

	public void setCountdown(int seconds) {
		this.countdown = seconds;
	}

}
