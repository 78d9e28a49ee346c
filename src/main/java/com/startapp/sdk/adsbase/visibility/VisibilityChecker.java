/*
 * Decides whether a shown view has at least a given percentage of its area visible on screen.
 */
package com.startapp.sdk.adsbase.visibility;

import android.graphics.Rect;
import android.view.View;

public final class VisibilityChecker {

    public static boolean isVisible(View view, int percentageVisibleThreshold) {
        Rect rect = new Rect();
        // Cross-multiplying in long avoids division and overflow: a 100x100 view clipped to 100x50
        // meets 50 (500000 >= 500000) but not 51.
        return view != null && view.isShown() && view.getGlobalVisibleRect(rect)
                && 100L * rect.width() * rect.height()
                        >= (long) percentageVisibleThreshold * view.getWidth() * view.getHeight();
    }
}
