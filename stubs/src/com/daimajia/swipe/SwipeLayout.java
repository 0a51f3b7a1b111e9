/*
 * Stand-in for the swipe layout library (com.daimajia.swipe), which no registry serves: the first
 * child is the actions view, laid at the right edge under the last child, the surface. A sideways
 * drag moves the surface to show the actions; past half their width it opens, else it closes.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View actions() {
        return getChildAt(0);
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View actions = actions();
        // Places the actions only at the right edge; the library's SwipeLayout also offers left,
        // top and bottom edges and a pull-out mode.
        actions.layout(getWidth() - actions.getMeasuredWidth(), 0, getWidth(), getHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startTranslation = surface().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int open = -actions().getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float x = startTranslation + event.getX() - downX;
                    surface().setTranslationX(Math.max(open, Math.min(0, x)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // On release the surface jumps straight to open or closed, whereas the library
                    // settles it there with an animation.
                    surface().setTranslationX(surface().getTranslationX() < open / 2f ? open : 0);
                    dragging = false;
                }
                break;
        }
        return true;
    }

    public void close(boolean smooth) {
        if (smooth) {
            surface().animate().translationX(0).setDuration(200).start();
        } else {
            surface().setTranslationX(0);
        }
    }
}
