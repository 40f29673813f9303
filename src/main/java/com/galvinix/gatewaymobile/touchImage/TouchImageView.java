/*
 * Shows a drawable fitted and centred in the view, then lets the user pinch-zoom it and drag it
 * while zoomed. Two matrices keep the state. fitMatrix is rebuilt whenever the drawable or the
 * view size changes. zoomMatrix holds the gestures in view pixels. applyMatrix composes them with
 * the fit applied first. The zoom field tracks the cumulative scale, held between 1 and MAX_ZOOM,
 * and returning to 1 also drops any pan.
 */
package com.galvinix.gatewaymobile.touchImage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that zooms with two fingers (1x to 4x) and pans with one while zoomed. A new
 * image starts fitted to the view.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix fitMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private float zoom = 1f;
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Only the MATRIX scale type makes the view draw with the matrix given to setImageMatrix;
        // other scale types ignore it.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so zoom times factor stays within 1 to 4: at zoom 3 a raw factor
                // of 2 becomes min(2, 4/3) = 1.333, giving zoom 4; at zoom 2 a raw 0.3 becomes
                // max(0.5, 0.3) = 0.5.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                // A step that would bring zoom to 1 snaps to an exact identity matrix rather than
                // multiplying, so rounding never leaves a slight scale or a stray offset behind.
                if (factor <= 1f / zoom) {
                    zoom = 1f;
                    zoomMatrix.reset();
                } else {
                    zoom *= factor;
                    // Scaling about the focus point keeps the spot between the fingers fixed on
                    // screen.
                    zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                }
                applyMatrix();
                // Returning true tells the detector the step was used, so the next factor is
                // measured from this span rather than accumulated.
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The fit depends on the drawable's size, so a new image rebuilds it and clears any zoom.
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit also depends on the view's size, so it is rebuilt here too.
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below already reflects this event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is skipped during a pinch, where finger movement already moves the
                // focus, and at zoom 1, where the fitted image stays put.
                if (!scaleDetector.isInProgress() && zoom > 1f) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                // The last point is updated even when no pan happened, so a drag after a pinch
                // starts from where the finger is, without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Claiming every event keeps the MOVE events of the gesture coming to this view.
        return true;
    }

    private void resetZoom() {
        // The super constructor may set an image before this class's fields exist.
        if (zoomMatrix == null) {
            return;
        }
        zoom = 1f;
        zoomMatrix.reset();
        fitMatrix.reset();
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            // The smaller ratio fits the whole image: a 1000x500 view and a 2000x500 image give
            // min(0.5, 1) = 0.5, drawing it 1000x250.
            float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
            fitMatrix.setScale(scale, scale);
            // Centres the scaled image: for that example the offsets are (1000 - 1000) / 2 = 0 and
            // (500 - 250) / 2 = 125.
            fitMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2f,
                    (getHeight() - drawable.getIntrinsicHeight() * scale) / 2f);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        // Copies fitMatrix so it is left unchanged, then post-concatenates the zoom so that pinch
        // focus and drag offsets act in view pixels after the fit.
        Matrix matrix = new Matrix(fitMatrix);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }
}
