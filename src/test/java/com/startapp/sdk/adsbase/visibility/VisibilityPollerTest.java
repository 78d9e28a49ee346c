/*
 * Tests VisibilityPoller on a 100x100 view whose parent clips it to 100x50. Each test runs the
 * main looper for a set time and records every visibility value the poller reports. The tests
 * check that polling ends when the listener returns false or when stop is called. They also check
 * that the threshold is compared against the visible half of the view.
 */
package com.startapp.sdk.adsbase.visibility;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisibilityPollerTest {

    /**
     * Holds the reported values in the order they arrive.
     */
    private final List<Boolean> seen = new ArrayList<>();
    private View view;

    /** A 100 x 100 view whose parent clips it to half its height. */
    @Before
    public void layOut() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout parent = new FrameLayout(activity);
        view = new View(activity);
        parent.addView(view, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(parent, new FrameLayout.LayoutParams(100, 50));
        idleMainLooper();
    }

    @Test
    public void reportsVisibilityWhileListenerReturnsTrue() {
        // add returns true, so the listener returns false once the second value is stored, which
        // ends polling after two reports.
        new VisibilityPoller(view, 50, isVisible -> seen.add(isVisible) && seen.size() < 2);
        idleMainLooper(100, MILLISECONDS);
        view.setVisibility(View.INVISIBLE);
        // Only one more report, false, arrives here because the listener ends polling.
        idleMainLooper(500, MILLISECONDS);
        assertEquals(Arrays.asList(true, false), seen);
    }

    @Test
    public void stopEndsPolling() {
        VisibilityPoller poller = new VisibilityPoller(view, 50, seen::add);
        idleMainLooper(100, MILLISECONDS);
        poller.stop();
        idleMainLooper(500, MILLISECONDS);
        // stop runs after the first report, so no later poll adds to the list.
        assertEquals(Arrays.asList(true), seen);
    }

    @Test
    public void thresholdAboveVisiblePartIsNotMet() {
        // 51 percent needs 5100 of the 10000 pixels, but only 5000 are visible.
        new VisibilityPoller(view, 51, seen::add);
        idleMainLooper(100, MILLISECONDS);
        assertEquals(Arrays.asList(false), seen);
    }
}
