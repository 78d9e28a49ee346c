/*
 * Checks a view's visibility on the main thread, starting 100 ms after construction, and hands
 * each result to a listener until it returns false or stop() runs.
 */
package com.startapp.sdk.adsbase.visibility;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

public final class VisibilityPoller {

    /** View weak reference */
    private final WeakReference<View> viewRef;

    /**
     * Passed unchanged to VisibilityChecker.isVisible on every check.
     */
    private final int threshold;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public VisibilityPoller(View view, int percentageVisibleThreshold, UpdateListener listener) {
        viewRef = new WeakReference<>(view);
        threshold = percentageVisibleThreshold;
        // Re-checks every 100 ms for as long as the listener returns true
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // viewRef.get() yields null once the view is garbage collected, and that null is
                // still passed to the checker.
                if (listener.onUpdate(VisibilityChecker.isVisible(viewRef.get(), threshold))) {
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    public void stop() {
        // A null token removes every pending post on this handler, so the next scheduled check
        // never runs.
        handler.removeCallbacksAndMessages(null);
    }

    public interface UpdateListener {
        boolean onUpdate(boolean isVisible);
    }
}
