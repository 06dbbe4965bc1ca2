/*
 * Shows the given text as a short Android Toast in the given context.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
