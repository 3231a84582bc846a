package com.torvovex.helper.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.taoquanbang.R;

/**
 * The newbie guide: a dark mask over the whole window with a clear hole around one target view at
 * a time, in the order given. Each tap moves to the next target; the tap after the last one takes
 * the mask away.
 */
public class GuideHelper {
    private Activity activity;
    private View[] targets;
    private MaskView maskView;
    private int step;

    public GuideHelper(Activity activity, View... targets) {
        this.activity = activity;
        this.targets = targets;
    }

    public void show() {
        step = 0;
        maskView = new MaskView(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isShowing() {
        return maskView != null && maskView.getParent() != null;
    }

    private class MaskView extends View {
        private Paint maskPaint;
        private Path maskPath = new Path();
        private int[] maskLocation = new int[2];
        private int[] targetLocation = new int[2];
        private int holeMargin;

        MaskView(Context context) {
            super(context);
            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setColor(ContextCompat.getColor(context, R.color.guide_mask));
            maskPath.setFillType(Path.FillType.EVEN_ODD);
            holeMargin = getResources().getDimensionPixelSize(R.dimen.guide_hole_margin);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The full window and the target's rectangle; even-odd filling leaves the target clear.
            View target = targets[step];
            getLocationInWindow(maskLocation);
            target.getLocationInWindow(targetLocation);
            int left = targetLocation[0] - maskLocation[0] - holeMargin;
            int top = targetLocation[1] - maskLocation[1] - holeMargin;
            maskPath.reset();
            maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            maskPath.addRect(left, top, left + target.getWidth() + 2 * holeMargin,
                    top + target.getHeight() + 2 * holeMargin, Path.Direction.CW);
            canvas.drawPath(maskPath, maskPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                step++;
                if (step < targets.length) {
                    invalidate();
                } else {
                    ((ViewGroup) getParent()).removeView(this);
                }
            }
            // The mask takes every touch, so nothing under it reacts while the guide shows.
            return true;
        }
    }
}
