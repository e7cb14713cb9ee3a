/*
 * Custom view that draws one badge around its centre. Point and mixed badges are drawn as a small
 * red dot, and number badges as a red circle or pill holding a white count. The info is set at
 * construction and replaced through setInfo, which triggers a redraw. onDraw moves the canvas
 * origin to the view's centre, so every helper draws at coordinates relative to the centre.
 */
package com.qcloud.cos.base.ui.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.base.ui.model.redpoint.RedPointInfo;
import com.qcloud.cos.base.ui.util.SizeUtils;

class RedDotView extends View {
    private RedPointInfo info;

    private Paint pointPaint;
    private Paint numberPaint;

    public RedDotView(Context context, RedPointInfo info) {
        super(context);
        this.info = info;
        this.pointPaint = new Paint();
        this.pointPaint.setColor(Color.RED);

        this.numberPaint = new Paint();
        this.numberPaint.setColor(Color.WHITE);

        // The count text is 10dp high, converted to pixels for this context.
        this.numberPaint.setTextSize(SizeUtils.dpToPx(context, 10));
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Draws a pill: two circles of radius r centred at -absX and absX, joined by a rectangle 2r
     * high. With r = 6dp and absX = 3dp the pill is 18dp wide and 12dp high.
     */
    private void drawBadge(Canvas canvas, float r, float absX) {
        canvas.drawCircle(-absX, 0, r, this.pointPaint);
        canvas.drawCircle(absX, 0, r, this.pointPaint);
        canvas.drawRect(-absX, -r, absX, r, pointPaint);
    }

    private void drawNumber(Canvas canvas) {

        // 对于大于99的红点数量，只显示99+
        int displayNumber = info.number;
        String drawString = displayNumber > 99 ? "99+" : String.valueOf(info.number);

        if(info.number > 99){
            LogHelper.warn(this, "red point number is %d, and excess 99 !!!", info.number);
        }

        // Below 10 a plain 6dp circle is used; from 10 to 99 a pill with absX 3dp holds two
        // digits; from 100 up a pill widened to absX 4dp holds "99+".
        if (info.number < 10) {
            canvas.drawCircle(0, 0, SizeUtils.dpToPx(getContext(), 6), this.pointPaint);
            drawCenteredText(canvas, 0, 0, drawString);
        } else if (info.number < 100) {
            drawBadge(canvas, SizeUtils.dpToPx(getContext(), 6), SizeUtils.dpToPx(getContext(), 3));
            drawCenteredText(canvas, 0, 0, drawString);
        } else {
            // >=100时
            drawBadge(canvas, SizeUtils.dpToPx(getContext(), 6), SizeUtils.dpToPx(getContext(), 4));
            drawCenteredText(canvas, 0, 0, drawString);
        }
    }

    private void drawDot(Canvas canvas) {
        float radius = SizeUtils.dpToPx(getContext(), 3);
        // The dot sits up and to the left of the centre by one eighth of the view's width.
        canvas.drawCircle(-getWidth() / 8f, -getWidth() / 8f, radius, this.pointPaint);
    }

    private void drawCenteredText(Canvas canvas, float centerX, float centerY, String text) {
        Rect targetRect = new Rect();
        numberPaint.getTextBounds(text, 0, text.length(), targetRect);
        // getTextBounds measures relative to the text baseline, so subtracting the bounds' centre
        // puts the middle of the glyphs on the given point.
        float x = centerX - targetRect.centerX();
        float y = centerY - targetRect.centerY();
        canvas.drawText(text, x, y, numberPaint);
    }

    public void setInfo(RedPointInfo info) {
        this.info = info;
        // invalidate schedules onDraw to run with the new info.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        // Mixed badges are always drawn as a dot here, never as a count.
        if (this.info.type == RedDotType.RED_POINT || info.type == RedDotType.RED_POINT_NUMBER_MIX) {
            drawDot(canvas);
        } else if (this.info.type == RedDotType.RED_NUMBER) {
            drawNumber(canvas);
        } else {
            // Any other type, including null, throws while drawing.
            throw new RuntimeException("unsupported red point type");
        }
    }
}
