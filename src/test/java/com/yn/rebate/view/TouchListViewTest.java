/*
 * Drives TouchListView in a Robolectric activity with hand-made touch events placed at the middle
 * of a row, x 10. A press on the first row, a move and a release over the second must give no item
 * click and leave the list unpressed. A press and release on the second row must then report
 * position 1.
 */
package com.yn.rebate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.torvovex.helper.AppTestCase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TouchListViewTest extends AppTestCase {

    /**
     * Down time and event time are both now; y uses getTop, which is relative to the list, so the
     * event lands on that row's vertical middle.
     */
    private static void touch(TouchListView list, int action, View row) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, row.getTop() + row.getHeight() / 2f, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aTapClicksItsRowButLiftingOverAnotherRowClicksNothingAndEndsThePress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TouchListView list = new TouchListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[]{"first", "second", "third"}));
        final List<Integer> clicks = new ArrayList<>();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicks.add(position);
            }
        });
        activity.setContentView(list);
        // Idling lets the list lay out its three rows, so getChildAt below returns them instead of
        // null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);

        touch(list, MotionEvent.ACTION_DOWN, first);
        long now = SystemClock.uptimeMillis();
        // The move goes to y 500 and must be consumed (true); this event is not recycled.
        assertTrue(list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 500, 0)));
        touch(list, MotionEvent.ACTION_UP, second);
        // A full second passes, so a delayed click or press-state callback would have run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(clicks.isEmpty());
        assertFalse(list.isPressed());

        touch(list, MotionEvent.ACTION_DOWN, second);
        touch(list, MotionEvent.ACTION_UP, second);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, clicks.size());
        // Position 1 is the "second" row, the one both pressed and released.
        assertEquals(1, (int) clicks.get(0));
    }
}
