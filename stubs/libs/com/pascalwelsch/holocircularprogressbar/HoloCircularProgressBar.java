// Stand-in for HoloCircularProgressBar (com.pascalwelsch.holocircularprogressbar), which no
// registry here serves: only what this project calls, written from its callers. A plain View
// drawing a ring: the background colour all round, the progress colour over the progress share
// (0..1, clockwise from the top), and a marker line at the marker's share.
package com.pascalwelsch.holocircularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HoloCircularProgressBar extends View {
    private static final float STROKE_DP = 10f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private final float strokeWidth;
    private float progress;
    private float markerProgress;
    private int progressColor = Color.rgb(0x33, 0xB5, 0xE5);
    private int progressBackgroundColor = Color.rgb(0xDD, 0xDD, 0xDD);

    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = STROKE_DP * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    /** 0..1; also the property an ObjectAnimator named "progress" sets. */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMarkerProgress(float markerProgress) {
        this.markerProgress = markerProgress;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        progressBackgroundColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = strokeWidth / 2;
        ring.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(progressBackgroundColor);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(progressColor);
        canvas.drawArc(ring, -90, 360 * Math.max(0f, Math.min(1f, progress)), false, paint);
        // The marker: a radial line across the ring.
        double angle = Math.toRadians(360 * markerProgress - 90);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float outer = ring.width() / 2 + half;
        float inner = ring.width() / 2 - half;
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(strokeWidth / 4);
        canvas.drawLine(centerX + (float) (inner * Math.cos(angle)), centerY + (float) (inner * Math.sin(angle)),
                centerX + (float) (outer * Math.cos(angle)), centerY + (float) (outer * Math.sin(angle)), paint);
        paint.setStrokeWidth(strokeWidth);
    }
}
