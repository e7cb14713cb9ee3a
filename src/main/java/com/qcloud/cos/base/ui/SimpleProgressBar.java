/*
 * A horizontal progress bar that paints a text label over the bar on each draw. The label text,
 * colour and size come from XML attributes and are turned into a Paint once at construction.
 * setText replaces the label and requests a redraw.
 */
package com.qcloud.cos.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

public class SimpleProgressBar extends ProgressBar{
    private String text;
    private int textColor;
    private float textSize;
    private Paint paint;

    /**
     * The text bounds are measured relative to the baseline, so subtracting their centre from half
     * the height centres the text vertically. For example, height 40 and bounds from -12 to 0 give
     * centerY -6, so the baseline y is 26. The label starts 2 px from the left edge.
     */
    private void drawLabel(Canvas canvas, String text){
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(),rect);
        int h = rect.centerY();

        float y = getHeight()/2f - h;
        canvas.drawText(text, 2f, y, paint);
    }

    private void readAttributes(Context context, AttributeSet attributeSet){
        // A missing text attribute becomes an empty string. Colour defaults to black and size to
        // 16 pixels.
        final TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.SimpleProgressBar);
        text = a.getString(R.styleable.SimpleProgressBar_text);
        if (text == null) {
            text = "";
        }
        textColor = a.getColor(R.styleable.SimpleProgressBar_textColor, Color.BLACK);
        textSize = a.getDimensionPixelSize(R.styleable.SimpleProgressBar_textSize, 16);
        a.recycle();
    }

    private void setupPaint(){
        paint.setColor(this.textColor);
        // Converting with the pixel unit returns the value unchanged, so the size read as pixels
        // is used as is.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, this.textSize, getResources().getDisplayMetrics());

        paint.setTextSize(textSize);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.MONOSPACE);
    }

    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        drawLabel(canvas, this.text);
    }

    public SimpleProgressBar(Context context, AttributeSet attributeSet) {
        // Uses the platform horizontal style as the default, so a plain XML declaration gets a bar
        // rather than a spinner.
        this(context, attributeSet, android.R.attr.progressBarStyleHorizontal);
    }

    public SimpleProgressBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // The paint must exist before setupPaint runs, and readAttributes must come first so
        // textColor and textSize are already set.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        readAttributes(context, attributeSet);
        setupPaint();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

}
