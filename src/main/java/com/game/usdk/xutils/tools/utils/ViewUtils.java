package com.game.usdk.xutils.tools.utils;

import android.content.res.Resources;

public class ViewUtils {

    /**
     * Pixels for the given dp at the display's density.
     */
    public static int dp2px(int dp) {
        // Uses the system's display metrics, not a context's. At xhdpi, density is 2.0, so 56 dp
        // gives 112 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
