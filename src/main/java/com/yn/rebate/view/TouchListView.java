package com.yn.rebate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that cancels a tap when the finger is lifted over a different row than the one pressed.
 * Move events never reach the list, so it does not scroll by dragging.
 */
public class TouchListView extends ListView{

    private int touchedPosition;

    public TouchListView(Context context) {
        super(context);
    }

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Row under the finger at press time, compared on up or cancel.
                touchedPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // move events are consumed without being passed on
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifted over another row: the press state is cleared and the list gets the event
                // as a cancel, so no click or long press fires.
                if (pointToPosition((int) ev.getX(), (int) ev.getY()) != touchedPosition) {
                    setPressed(false);
                    invalidate();
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                } else {
                    return super.dispatchTouchEvent(ev);
                }
                break;


        }
        return super.dispatchTouchEvent(ev);
    }
}
