/*
 * Builds the button's background once from two oval GradientDrawables kept in fields, which a
 * StateListDrawable picks between on the pressed state, so setBorderWidth can later add a stroke
 * to both.
 */
package com.game.usdk.weidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A round button: a solid circle with a border, darker while pressed, and its text in the middle.
 */
public class FloatButton extends TextView {

    private static final int ORANGE = Color.parseColor("#FF8200");

    private static final int DARK_ORANGE = Color.parseColor("#A35300");

    private final GradientDrawable mNormal = new GradientDrawable();

    private final GradientDrawable mPressed = new GradientDrawable();

    public FloatButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        mNormal.setShape(GradientDrawable.OVAL);
        mNormal.setColor(ORANGE);
        mPressed.setShape(GradientDrawable.OVAL);
        mPressed.setColor(DARK_ORANGE);
        StateListDrawable background = new StateListDrawable();
        // The pressed entry goes first because a StateListDrawable uses the first matching set,
        // and the empty set matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, mPressed);
        background.addState(new int[0], mNormal);
        setBackgroundDrawable(background);
    }

    public void setBorderWidth(int width) {
        mNormal.setStroke(width, DARK_ORANGE);
        // Each state's ring takes the other state's fill colour, so the border stands out on
        // either.
        mPressed.setStroke(width, ORANGE);
    }
}
