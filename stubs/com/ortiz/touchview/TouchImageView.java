// Stand-in for MikeOrtiz's TouchImageView (zoomable image view library): pinch zoom and pan through the image matrix, zoom level, horizontal scroll check and move listener.
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;

    private Matrix matrix;
    private final float[] values = new float[9];
    private final PointF last = new PointF();
    private float currentZoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnTouchListener userTouchListener;
    private OnTouchImageViewListener touchImageViewListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        matrix = new Matrix();
        setClickable(true);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Only single taps are handled, so a double tap does not zoom and a fling does not keep
        // the image moving, unlike TouchImageView, where both do.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
        super.setOnTouchListener(new TouchListener());
        fitImageToView();
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        this.touchImageViewListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        this.userTouchListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImageToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImageToView();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        Drawable drawable = getDrawable();
        if (matrix == null || drawable == null) {
            return false;
        }
        matrix.getValues(values);
        float transX = values[Matrix.MTRANS_X];
        float imageWidth = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        if (imageWidth < getWidth()) {
            return false;
        } else if (transX >= -1 && direction < 0) {
            return false;
        } else {
            return !(Math.abs(transX) + getWidth() + 1 >= imageWidth && direction > 0);
        }
    }

    private void fitImageToView() {
        Drawable drawable = getDrawable();
        if (matrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        float scale = Math.min(getWidth() / drawableWidth, getHeight() / drawableHeight);
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - drawableWidth * scale) / 2, (getHeight() - drawableHeight * scale) / 2);
        currentZoom = 1f;
        setImageMatrix(matrix);
    }

    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        matrix.getValues(values);
        float imageWidth = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float imageHeight = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        float dx = fixedTranslation(values[Matrix.MTRANS_X], getWidth(), imageWidth) - values[Matrix.MTRANS_X];
        float dy = fixedTranslation(values[Matrix.MTRANS_Y], getHeight(), imageHeight) - values[Matrix.MTRANS_Y];
        matrix.postTranslate(dx, dy);
    }

    private static float fixedTranslation(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2;
        }
        return Math.max(viewSize - contentSize, Math.min(0, trans));
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The pinch is held to 1 to 3 at every step, unlike TouchImageView, which lets it
            // overshoot slightly and eases back on release.
            float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, currentZoom * detector.getScaleFactor()));
            float factor = zoom / currentZoom;
            currentZoom = zoom;
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            fixTranslation();
            setImageMatrix(matrix);
            return true;
        }
    }

    private class TouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(android.view.View v, MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    last.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                        fixTranslation();
                        setImageMatrix(matrix);
                    }
                    last.set(event.getX(), event.getY());
                    break;
                default:
                    break;
            }
            if (userTouchListener != null) {
                userTouchListener.onTouch(v, event);
            }
            if (touchImageViewListener != null) {
                touchImageViewListener.onMove();
            }
            return true;
        }
    }

    public interface OnTouchImageViewListener {

        void onMove();
    }
}
