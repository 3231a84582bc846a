package com.yn.rebate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvovex.helper.AppTestCase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CircleProgressViewTest extends AppTestCase {

    /** Lets the given time pass frame by frame (idleFor alone would draw one frame at its end). */
    private static void frames(long millis) {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void startAnimatesTheRemainingSecondsIncludingTheirFraction() {
        CircleProgressView ring = new CircleProgressView(RuntimeEnvironment.getApplication());
        ring.setDurationSecondsMax(10);
        ring.setDurationsecondscurrent(7.5f);
        final float[] finishedAt = {-1};
        ring.setOnProgressListener(new CircleProgressView.EmptyProgressListener() {
            @Override
            public void onFinished(float percent) {
                finishedAt[0] = percent;
            }
        });
        ring.start();
        frames(2200);
        assertFalse(ring.isComplete());
        assertTrue(ring.getDurationsecondscurrent() > 9.5f);
        frames(400);
        assertTrue(ring.isComplete());
        assertEquals(10f, finishedAt[0], 0f);

        // Under a second left: still animated, not finished at once.
        ring.setDurationsecondscurrent(9.5f);
        ring.start();
        frames(300);
        assertFalse(ring.isComplete());
        frames(300);
        assertTrue(ring.isComplete());

        // Started again while running, from 5: it finishes at the new run's end.
        ring.setDurationsecondscurrent(7.5f);
        ring.start();
        frames(500);
        ring.setDurationsecondscurrent(5f);
        ring.start();
        frames(3000);
        finishedAt[0] = -1;
        frames(2100);
        assertTrue(ring.isComplete());
        assertEquals(10f, finishedAt[0], 0f);
    }
}
