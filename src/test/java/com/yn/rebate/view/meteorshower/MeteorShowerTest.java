/*
 * Runs each meteor sprite on a 480 x 800 bitmap canvas. The line and packet sprites must finish
 * within 11 to 999 frames. The burst must hit-test near its position and finish in 10 or 11
 * frames. A countdown set to 9 must stay unfinished after a draw and finish after one update().
 */
package com.yn.rebate.view.meteorshower;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.torvovex.helper.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE mode gives real pixel drawing, so the sprites' draw calls run against an actual bitmap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeteorShowerTest extends AppTestCase {

    /**
     * The 1000-frame cap stops a sprite that never finishes from looping forever; it then returns
     * 1000, which fails the range checks.
     */
    private static int framesUntilFinished(BaseMeteor meteor, Canvas canvas) {
        int frames = 0;
        while (!meteor.finished && frames < 1000) {
            meteor.draw(canvas);
            frames++;
        }
        return frames;
    }

    @Test
    public void spritesFlyOffTheLeftEdgeBurstAndCountDown() {
        Context context = RuntimeEnvironment.getApplication();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

        LinearMeteor[] flying = {new LineMeteor(context, 480, 800), new PacketMeteor(context, 480, 800)};
        for (LinearMeteor meteor : flying) {
            int frames = framesUntilFinished(meteor, canvas);
            assertTrue(frames > 10 && frames < 1000);
            meteor.release();
        }

        BoomMeteor boom = new BoomMeteor(context, 480, 800);
        boom.setPosition(200, 300);
        assertTrue(boom.isTouched(205, 295));
        // A point 5 px off counts as a hit and one 60 px to the right does not, which bounds the
        // hit area between those distances.
        assertFalse(boom.isTouched(260, 300));
        int frames = framesUntilFinished(boom, canvas);
        assertTrue(frames >= 10 && frames <= 11);

        CountdownMeteor countdown = new CountdownMeteor(context, 480, 800);
        countdown.setCountdown(9);
        countdown.draw(canvas);
        assertFalse(countdown.finished);
        countdown.update();
        assertTrue(countdown.finished);
        countdown.release();
    }
}
