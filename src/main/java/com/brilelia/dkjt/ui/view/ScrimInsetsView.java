/*
 * Paints one colour over the strip its top padding leaves, drawn after the children so it lies
 * above them. Nothing is painted until setInsetForeground gives a colour.
 */
package com.brilelia.dkjt.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose top inset (its top padding, the status bar's place) is painted over with one
 * colour.
 */
public class ScrimInsetsView extends FrameLayout {

    private ColorDrawable insetForeground;

    public ScrimInsetsView(Context context) {
        super(context);
    }

    public ScrimInsetsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInsetForeground(int color) {
        insetForeground = new ColorDrawable(color);
        // FrameLayout skips its own drawing when it has no background, so draw would not run
        // without this.
        setWillNotDraw(false);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (insetForeground != null && getPaddingTop() > 0) {
            // For example, width 1080 and top padding 63 give the rectangle from (0, 0) to (1080,
            // 63).
            insetForeground.setBounds(0, 0, getWidth(), getPaddingTop());
            insetForeground.draw(canvas);
        }
    }
}
