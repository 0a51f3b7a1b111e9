/*
 * Image view that can clip its drawing to a rounded rectangle and derive its height from its
 * width. The two-argument constructor reads a ratio string and a corner radius from XML
 * attributes, and setAspectRatio and setCornerRadius can change them later. onLayout sizes
 * roundRect to the view. When the radius is positive, draw masks the content through two offscreen
 * layers using that rectangle. onMeasure applies the ratio only when both of its parts are
 * non-zero.
 */
package com.brilelia.dkjt.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brilelia.dkjt.R;

/**
 * @ClassName: CustomizedImageView
 */
public class CustomizedImageView extends ImageView {


    /**
     * 圆角效果 part
     */
    private int mCornerRadius = 0;
    /**
     * Covers the whole view; it is set in onLayout, so it stays empty until the first layout pass.
     */
    private final RectF roundRect = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint zonePaint = new Paint();
    /**
     * 宽高比
     */
    int widthRatio;
    int heightRatio;

    /**
     * Leaves the radius at 0 and both ratios at 0, so draw and onMeasure fall back to plain
     * ImageView behaviour unless the setters are called.
     */
    public CustomizedImageView(Context context) {
        super(context);
    }

    public CustomizedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomizedImageView);

        // index 1: aspect ratio attribute
        String aspectRatio = typeArray.getString(1);
        setAspectRatio(aspectRatio);

        /**
         * Init for corner
         */
        // index 0: corner radius attribute
        mCornerRadius = typeArray.getDimensionPixelOffset(0, 0);
        initForCorner();
        setCornerRadius(mCornerRadius);

        typeArray.recycle();
    }

    public void setCornerRadius(int cornerRadius) {
        mCornerRadius = cornerRadius;
        initForCorner();
        invalidate();
    }
    
    /**
     * A null string leaves the ratios unchanged. A value of " 4:3 " parses after the trim, but "4
     * : 3" throws because each part keeps its inner spaces.
     */
    public void setAspectRatio(String aspectRatio){
        if (aspectRatio != null) {
            String[] array = aspectRatio.trim().split(":");
            if (array.length != 2) {
                throw new IllegalArgumentException("aspectRatio must be \"x:y\"");
            }

            try {
                widthRatio = Integer.parseInt(array[0]);
                heightRatio = Integer.parseInt(array[1]);
            } catch (Exception e) {
                throw new IllegalArgumentException("aspectRatio must be \"x:y\"");
            }
        }
    }

    /**
     * Init for corner
     */
    private void initForCorner() {
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        zonePaint.setAntiAlias(true);
        zonePaint.setColor(0xffffffff);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        final int w = getWidth();
        final int h = getHeight();

        roundRect.set(0, 0, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        // The first layer holds an opaque white rounded rectangle. The second layer is composited
        // with SRC_IN when it is restored, so content survives only where that rectangle has
        // alpha.
        if (mCornerRadius > 0) {
            canvas.saveLayer(roundRect, zonePaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawRoundRect(roundRect, mCornerRadius, mCornerRadius, zonePaint);
            canvas.saveLayer(roundRect, maskPaint, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            // One restore for each layer: the content onto the mask, then both onto the canvas.
            canvas.restore();
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        if (widthRatio==0||heightRatio==0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        // Height ignores heightMeasureSpec: with a ratio of 16:9 and a width of 320, the height is
        // 320*9/16 = 180, and integer division truncates any remainder.
        setMeasuredDimension(width, width * heightRatio / widthRatio);
    }
}
