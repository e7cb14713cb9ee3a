/*
 * Draws a pill-shaped on/off switch: a rounded track in the on or off color with a white circular
 * thumb at the right end when checked and at the left end when not. Colors and the thumb inset are
 * read from XML attributes at construction. The track and both thumb shapes are rebuilt whenever
 * the size changes, and setChecked swaps the track color and copies one prebuilt thumb shape into
 * the drawn path before asking for a redraw. onDraw paints those two current paths after the
 * superclass drawing, so no shape work happens in the draw pass.
 */
package com.qcloud.cos.base.ui.ui.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

import com.qcloud.cos.base.ui.R;

public class SimpleToggleButton extends CompoundButton {
    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int colorOff;
    private int colorOn;
    private Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Prebuilt track shape; it stays empty until the view has a size.
     */
    private Path trackPath = new Path();
    /**
     * The thumb that is actually drawn, a copy of one of the two templates below, chosen by the
     * checked state.
     */
    private Path thumbPath = new Path();
    private Path checkedThumbPath = new Path();
    private Path uncheckedThumbPath = new Path();
    /**
     * Inset in pixels between the track edge and the thumb circle.
     */
    private float padding;

    public SimpleToggleButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SimpleToggleButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        setClickable(true);
        loadAttributes(attributeSet);
        // Sets the initial track color from the checked state at construction; the paths wait for
        // onSizeChanged.
        updateColors();
    }

    private void loadAttributes(AttributeSet attributeSet) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.SimpleToggleButton);
        colorOn = typedArray.getColor(R.styleable.SimpleToggleButton_colorOn, Color.GREEN);
        colorOff = typedArray.getColor(R.styleable.SimpleToggleButton_colorOff, Color.LTGRAY);
        // getDimension converts the attribute to pixels; the default is 1 pixel.
        padding = typedArray.getDimension(R.styleable.SimpleToggleButton_padding, 1);
        typedArray.recycle();
    }

    private void updateColors() {
        int trackColor;
        if (isChecked()) {
            trackColor = colorOn;
        } else {
            trackColor = colorOff;
        }
        trackPaint.setColor(trackColor);
        thumbPaint.setColor(Color.WHITE);
    }

    private void buildPaths() {
        int measuredHeight = getHeight();
        int measuredWidth = getWidth();

        // Before the first layout the size is 0, so all paths stay empty and nothing is drawn.
        if (measuredHeight > 0 && measuredWidth > 0) {
            // Example: 100 by 60 pixels gives min 30 and sz 60, so the left arc fits 0..60, the
            // right arc 40..100 and the middle rectangle spans 30..70.
            int min = Math.min(measuredWidth, measuredHeight) / 2;
            int sz = 2 * min;
            trackPath.reset();
            checkedThumbPath.reset();
            uncheckedThumbPath.reset();

            RectF rectLeft = new RectF(0.0f, 0.0f, sz, sz);
            float rightArcLeft = measuredWidth - sz;
            float right = measuredWidth;
            float bottom = measuredHeight;
            RectF rectRight = new RectF(rightArcLeft, 0.0f, right, bottom);

            // Rounded track: left half circle, middle rectangle, right half circle
            trackPath.addArc(rectLeft, 90.0f, 180.0f);
            trackPath.addRect(min, 0.0f, measuredWidth - min, bottom, Path.Direction.CCW);
            trackPath.addArc(rectRight, 270.0f, 180.0f);

            // With padding 1 the checked thumb sits in 39..99 by 1..59 and the unchecked one in
            // 1..59 by 1..59; a 360-degree arc closes each into a full circle.
            RectF checkedRect = new RectF(
                rightArcLeft - padding, padding,
                right - padding, bottom - padding);
            RectF uncheckedRect = new RectF(padding, padding,
                sz - padding, sz - padding);

            checkedThumbPath.addArc(checkedRect, 90.0f, 360.0f);
            uncheckedThumbPath.addArc(uncheckedRect, 90.0f, 360.0f);
            Path thumbShape;
            if (isChecked()) {
                thumbShape = checkedThumbPath;
            } else {
                thumbShape = uncheckedThumbPath;
            }
            // set copies the template, so later swaps in setChecked leave both templates intact.
            thumbPath.set(thumbShape);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(trackPath, trackPaint);
        canvas.drawPath(thumbPath, thumbPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSpec;
        int heightSpec;
        // AT_MOST and UNSPECIFIED both fall back to a fixed 50dp width, whatever the parent limit.
        if (widthMode != MeasureSpec.EXACTLY) {
            widthSpec = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50.0f,
                getResources().getDisplayMetrics());
            widthSpec = MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.EXACTLY);
        } else {
            widthSpec = widthMeasureSpec;
        }

        // Same fallback for the height, with a fixed 30dp.
        if (heightMode != MeasureSpec.EXACTLY) {
            heightSpec = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 30.0f,
                getResources().getDisplayMetrics());
            heightSpec = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);
        } else {
            heightSpec = heightMeasureSpec;
        }
        setMeasuredDimension(widthSpec, heightSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The paths depend on the size, so every resize rebuilds them.
        buildPaths();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Fields are still null while the superclass constructor calls this
        if (trackPaint != null) {
            int trackColor;
            if (checked) {
                trackColor = colorOn;
            } else {
                trackColor = colorOff;
            }
            trackPaint.setColor(trackColor);
        }
        if (thumbPath != null) {
            thumbPath.reset();
            Path thumbShape;
            if (checked) {
                thumbShape = checkedThumbPath;
            } else {
                thumbShape = uncheckedThumbPath;
            }
            thumbPath.set(thumbShape);
        }
        // Repaints so that onDraw picks up the new track color and thumb path.
        invalidate();
    }

    /**
     * Stored only; the track paint takes the new color on the next setChecked call.
     */
    public void setColorOff(int color) {
        colorOff = color;
    }

    public void setColorOn(int color) {
        colorOn = color;
    }

    /**
     * A one-value overload in pixels; it is used on the next size change, when buildPaths runs.
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }
}
