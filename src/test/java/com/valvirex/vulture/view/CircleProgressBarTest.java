/*
 * Checks under Robolectric how CircleProgressBar clamps progress, computes the percentage and
 * notifies its listener, and how it draws the RECT shape into a 200x20 bitmap. Each test gets a
 * fresh bar from setUp, so the default maximum applies unless a test changes it.
 */
package com.valvirex.vulture.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CircleProgressBarTest {

    private CircleProgressBar bar;

    @Before
    public void setUp() {
        bar = new CircleProgressBar(RuntimeEnvironment.getApplication());
    }

    @Test
    public void progressIsClampedAndGivesThePercentage() {
        // The default maximum is expected to be 100, so 150 is clamped down to it and -3 is raised
        // to 0.
        bar.setProgress(150);
        assertEquals(100, bar.getProgress());
        bar.setProgress(-3);
        assertEquals(0, bar.getProgress());
        bar.setProgress(37);
        assertEquals(37, bar.getPercentage());
        // With a maximum of 0, the percentage is expected to be 0 rather than a division error.
        bar.setMax(0);
        assertEquals(0, bar.getPercentage());
    }

    @Test
    public void listenerHearsBothProgresses() {
        final List<String> heard = new ArrayList<>();
        bar.setProgressListener(new CircleProgressBar.ProgressListener() {
            @Override
            public void onProgressChanged(CircleProgressBar b, int max, int progress) {
                // Each event is recorded with its kind, the maximum and the progress, so the order
                // and the clamped values can be compared as one string.
                heard.add("p" + max + "/" + progress);
            }

            @Override
            public void onSecondaryProgressChanged(CircleProgressBar b, int max, int progress) {
                heard.add("s" + max + "/" + progress);
            }
        });
        bar.setProgress(40);
        // The 120 is expected to reach the listener already clamped to 100, and each setter is
        // expected to fire exactly one event.
        bar.setSecondaryProgress(120);
        assertEquals("[p100/40, s100/100]", heard.toString());
    }

    @Test
    public void secondaryBarIsDrawnWithItsOwnProgressAndColour() {
        bar.setShape(CircleProgressBar.Shape.RECT);
        bar.setTrackColor(Color.BLUE);
        bar.setProgressColor(Color.RED);
        bar.setThumbColor(Color.GREEN);
        bar.setSecondaryEnabled(true);
        bar.setProgress(20);
        bar.setSecondaryProgress(60);
        // The bar is measured and laid out at exactly 200x20 so that it has a size before it is
        // drawn.
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 20);
        Bitmap bitmap = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));

        // On the 200-pixel width, 20% ends near x=40 and 60% near x=120. x=100 therefore lies only
        // under the secondary bar, which takes the thumb colour, and x=150 shows the track colour.
        assertEquals(Color.GREEN, bitmap.getPixel(100, 10));
        assertEquals(Color.BLUE, bitmap.getPixel(150, 10));
    }
}
