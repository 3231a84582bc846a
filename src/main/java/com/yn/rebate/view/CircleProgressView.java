/*
 * Square view that draws a full-circle track and, on top of it, a clockwise arc from the top whose
 * sweep is currentSeconds divided by maxSeconds. Colors and stroke width come from the
 * CircleProgress styleable attributes when the view is built. start or startWithListener drives
 * currentSeconds up to maxSeconds with an ObjectAnimator that calls the durationsecondscurrent
 * setter by reflection, and each call redraws the view. A ProgressListener hears every animated
 * value and the end of the run; pause and resume act on the animator that start created.
 */
package com.yn.rebate.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.torvovex.helper.R;

public class CircleProgressView extends View {
    private static final int DEFAULT_TRACK_COLOR = 0x0FFFFFFF;//轨迹色
    private static final int DEFAULT_PROGRESS_COLOR = 0xFFF44336;//进度条颜色

    private int width;//控件宽
    private int height;//控件高
    private int size;//控件宽高中的最小值
    private float radius;//控件半径
    private float unused;

    /**
     * Used when the arcWidth attribute is absent; both paints take this value.
     */
    private float strokeWidth = 10;//圆弧宽度默认为十
    private int trackColor;//追踪的颜色默认
    private int progressColor;//进度的颜色默认

    private Paint trackPaint;//追踪画笔／．
    private Paint progressPaint;//进度画笔．

    private RectF arcBounds;//圆弧边界

    private ProgressListener progressListener;//进度监听．
    private ObjectAnimator animator;

    /**
     * 当前进度
     */
    private float currentSeconds = 7;
    /**
     * With the default current value of 7, the arc starts at 7 of 10, a 252° sweep.
     */
    private float maxSeconds = 10;
    /**
     * 0 means start derives the duration from the seconds still to run.
     */
    private long durationMillis;

    /**
     * 动态展示当前进度
     */
    private float animatedValue = 0;

    public CircleProgressView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * The getter and setter names must match the "durationsecondscurrent" property name that the
     * animator resolves by reflection; renaming either stops the animation from moving the arc.
     */
    public float getDurationsecondscurrent() {
        return currentSeconds;
    }

    public void setDurationsecondscurrent(float durationSecondsCurrent) {
        this.currentSeconds = durationSecondsCurrent;
        // Redraws on every change, so each animation frame repaints the arc.
        invalidate();
    }

    public float getDurationSecondsMax() {
        return maxSeconds;
    }

    public void setDurationSecondsMax(float durationSecondsMax) {
        this.maxSeconds = durationSecondsMax;
        invalidate();
    }

    /**
     * 初始化参数
     * <p>
     * <p>
     * 圆弧色
     * <p>
     * 圆弧宽度
     * <p>
     * 进度色
     * <p>
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // The TypedArray is recycled in finally, so it is returned even when a read throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress);
        try {
            // A failed read is ignored and the field keeps its default.
            trackColor = typedArray.getColor(R.styleable.CircleProgress_bgColor, DEFAULT_TRACK_COLOR);
            strokeWidth = typedArray.getFloat(R.styleable.CircleProgress_arcWidth, strokeWidth);
            progressColor = typedArray.getColor(R.styleable.CircleProgress_progressColor, DEFAULT_PROGRESS_COLOR);
        } catch (Exception e) {
        } finally {
            typedArray.recycle();
        }
    /*画笔的设置*/
        //圆弧画笔
        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setAntiAlias(true);
        // The paints are built after the attributes are read so they pick up the attribute stroke
        // width and colors.
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(trackColor);

        //进度画笔
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);

        // Allocated once here and reused; onMeasure sets its bounds.
        arcBounds = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取控件宽高
        width = MeasureSpec.getSize(widthMeasureSpec);
        // Spec sizes are used whatever their mode, and the view is forced square. Example: 300 ×
        // 200 gives size 200 and arc bounds from 20 to 180 on both axes.
        height = MeasureSpec.getSize(heightMeasureSpec);

        //选取宽高中的最小值作为控件的宽高
        size = Math.min(width, height);

        //重新设置控件的宽高
        setMeasuredDimension(size, size);

        //初始化圆弧半径
        radius = size / 2;
        //圆弧的矩形
        arcBounds.set(20, 20, size - 20, size - 20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track starts at 0° and covers the whole circle; the progress arc starts at -90°, the
        // top, and runs clockwise by the current sweep.
        super.onDraw(canvas);
        //画轨迹
        canvas.drawArc(arcBounds, /*arc起始角的位置（x轴正方向为0°）*/0, 360, false, trackPaint);
        //画进度
        canvas.drawArc(arcBounds, -90, currentSweepAngle(), false, progressPaint);
    }

    /**
     * 当前进度对应的圆弧角度
     *
     * @return 圆弧扫过的角度
     */
    private float currentSweepAngle() {
        // Example: 7 of 10 gives 252°, and 45 of 100 gives 162°.
        return 360 * currentSeconds / maxSeconds;
    }


    public void start() {
        // Animates from the current value to maxSeconds. With durationMillis 0, the duration is
        // (max - current) * 1000 ms, so 10 - 7 gives 3000 ms and 2.5 remaining gives 2500 ms.
        if (animator != null) {
            animator.cancel();
        }
        animator = ObjectAnimator.ofFloat(this, "durationsecondscurrent", currentSeconds, maxSeconds);
        animator.setInterpolator(new LinearInterpolator());
        if (durationMillis == 0) {
            animator.setDuration((long) ((this.maxSeconds - this.currentSeconds) * 1000));
        } else {
            animator.setDuration(durationMillis);
        }
        attachListenersAndStart();
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    /**
     * 带有进度监听的开始方法，已有监听时不替换
     */
    public void startWithListener(ProgressListener listener) {
        // Keeps an existing listener; to replace one, call setOnProgressListener instead.
        if (progressListener == null) {
            progressListener = listener;
        }
        // Runs the same animation setup as start, with the same duration rule.
        if (animator != null) {
            animator.cancel();
        }
        animator = ObjectAnimator.ofFloat(this, "durationsecondscurrent", currentSeconds, maxSeconds);
        animator.setInterpolator(new LinearInterpolator());
        if (durationMillis == 0) {
            animator.setDuration((long) ((this.maxSeconds - this.currentSeconds) * 1000));
        } else {
            animator.setDuration(durationMillis);
        }
        attachListenersAndStart();
    }

    private void attachListenersAndStart() {
        // Reads progressListener on every frame, so a listener set mid-run takes effect at once.
        // The value passed is the animated seconds value, between the start value and maxSeconds.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                animatedValue = (float) animation.getAnimatedValue();
                if (progressListener != null) {
                    progressListener.onProgress(animatedValue);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android calls onAnimationEnd after a cancel as well, so when start cancels a
                // run, the listener hears onFinished with the value reached so far. The listeners
                // are then removed, so that animator makes no further calls.
                if (progressListener != null) {
                    progressListener.onFinished(currentSeconds);
                }
                animator.removeAllListeners();
                animator.removeAllUpdateListeners();
            }
        });
        animator.start();
    }

    /**
     * @param progressListener 动画进度监听
     */
    public void setOnProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void pause() {
        // Precondition: start or startWithListener has run, since animator is null before that.
        // Only a running animator that is not already paused is paused.
        if (!animator.isPaused() && animator.isRunning()) {
            animator.pause();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void resume() {
        // Resumes only an animator that has started and is paused; the same precondition as pause
        // holds.
        if (animator.isStarted() && animator.isPaused()) {
            animator.resume();
        }
    }

    public interface ProgressListener {
        /**
         * onProgress gets the animated seconds value, and onFinished gets currentSeconds at the
         * end of the run, despite the parameter name.
         */
        void onProgress(float percent);

        void onFinished(float percent);
    }

    public boolean isComplete() {
        // Exact float comparison; a run that ends normally sets currentSeconds to maxSeconds on
        // its last frame, so this is then true.
        return getDurationsecondscurrent() == getDurationSecondsMax();
    }

    /**
     * Listener that ignores both calls.
     */
    public static class EmptyProgressListener implements ProgressListener {
        @Override
        public void onProgress(float percent) {
        }

        @Override
        public void onFinished(float percent) {
        }
    }

}
