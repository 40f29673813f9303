// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only what this project calls, written from its callers. A plain View that keeps the data and
// draws it: grid, axis labels through the axes' formatters, each data set as a line (straight or
// horizontal curves), its fill and circles, and a touched point highlighted with the marker view.
// It does not zoom, pan or fling, and draws no legend or description.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.List;

public class LineChart extends View {
    private static final float DEFAULT_OFFSET_DP = 15f;
    private static final int GRID_COLOR = Color.rgb(160, 160, 160);

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();

    private LineData data;
    private MarkerView marker;
    private Highlight highlight;
    private Entry highlightedEntry;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean highlightPerDragEnabled = true;
    private boolean drawGridBackground;
    private float[] viewPortOffsets;
    private float phaseX = 1f;

    // Ranges of the last drawing: x, then the left and the right y axis.
    private float[] xRange;
    private float[] leftRange;
    private float[] rightRange;
    private boolean touchMoved;
    private boolean tappedHighlighted;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        highlightedEntry = null;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /** Accepted; this stand-in does not zoom. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Accepted; this stand-in does not fling. */
    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    /** While dragging, the highlight follows the finger. */
    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Space in pixels between the view's sides and the plotted area. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortOffsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    /** Draws the lines from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            phaseX = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    // Drawing
    // ---------------------------------------------------------------------------------------------

    private boolean hasEntries() {
        if (data == null) return false;
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.getEntries().isEmpty()) return true;
        }
        return false;
    }

    /** Smallest and largest x (axis null) or y of the entries on that axis (else of all). */
    private float[] dataRange(YAxis.AxisDependency axis) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int pass = 0; pass < 2 && min > max; pass++) {
            for (ILineDataSet set : data.getDataSets()) {
                if (axis != null && pass == 0 && set.getAxisDependency() != axis) continue;
                for (Entry e : set.getEntries()) {
                    float value = axis == null ? e.getX() : e.getY();
                    min = Math.min(min, value);
                    max = Math.max(max, value);
                }
            }
        }
        return new float[]{min, max};
    }

    private float pixelX(float x) {
        return content.left + (x - xRange[0]) / (xRange[1] - xRange[0]) * content.width();
    }

    private float pixelY(float y, YAxis.AxisDependency axis) {
        float[] range = axis == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
        return content.bottom - (y - range[0]) / (range[1] - range[0]) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(12 * density);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // This stub writes the empty-chart text in gray, while MPAndroidChart draws it in an
            // orange tone by default.
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float defaultOffset = DEFAULT_OFFSET_DP * density;
        // Without setViewPortOffsets this stub pads every side by a fixed 15dp; MPAndroidChart
        // instead computes the offsets itself, adding room for axis labels and the legend on top
        // of a 15dp minimum.
        float[] offsets = viewPortOffsets != null ? viewPortOffsets
                : new float[]{defaultOffset, defaultOffset, defaultOffset, defaultOffset};
        content.set(offsets[0], offsets[1], getWidth() - offsets[2], getHeight() - offsets[3]);
        float[] xData = dataRange(null);
        xRange = xAxis.range(xData[0], xData[1]);
        float[] leftData = dataRange(YAxis.AxisDependency.LEFT);
        leftRange = axisLeft.range(leftData[0], leftData[1]);
        float[] rightData = dataRange(YAxis.AxisDependency.RIGHT);
        rightRange = axisRight.range(rightData[0], rightData[1]);

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawGrid(canvas);
        List<ILineDataSet> sets = data.getDataSets();
        for (ILineDataSet set : sets) {
            drawDataSet(canvas, set);
        }
        drawXLabels(canvas);
        drawYLabels(canvas, axisLeft, YAxis.AxisDependency.LEFT);
        drawYLabels(canvas, axisRight, YAxis.AxisDependency.RIGHT);
        drawHighlight(canvas);
    }

    private void drawGrid(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(GRID_COLOR);
        if (xAxis.isEnabled() && xAxis.isDrawGridLines()) {
            for (float value : xAxis.labelValues(xRange[0], xRange[1])) {
                float x = pixelX(value);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
        }
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled() || !axis.isDrawGridLines()) continue;
            float[] range = axis == axisLeft ? leftRange : rightRange;
            YAxis.AxisDependency side = axis == axisLeft ? YAxis.AxisDependency.LEFT : YAxis.AxisDependency.RIGHT;
            for (float value : axis.labelValues(range[0], range[1])) {
                float y = pixelY(value, side);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        List<Entry> entries = set.getEntries();
        int count = Math.min(entries.size(), Math.max(1, Math.round(phaseX * entries.size())));
        if (entries.isEmpty()) return;
        YAxis.AxisDependency axis = set.getAxisDependency();
        Path line = new Path();
        float firstX = pixelX(entries.get(0).getX());
        float previousX = firstX;
        float previousY = pixelY(entries.get(0).getY(), axis);
        line.moveTo(previousX, previousY);
        for (int i = 1; i < count; i++) {
            float x = pixelX(entries.get(i).getX());
            float y = pixelY(entries.get(i).getY(), axis);
            // Only HORIZONTAL_BEZIER is curved here: every other mode, stepped and cubic included,
            // is drawn as straight segments. MPAndroidChart draws those modes as steps or cubic
            // curves.
            if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float middle = (previousX + x) / 2;
                line.cubicTo(middle, previousY, middle, y, x, y);
            } else {
                line.lineTo(x, y);
            }
            previousX = x;
            previousY = y;
        }

        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            // The fill always runs down to the plot's bottom edge. MPAndroidChart's default fill
            // formatter stops at zero when the data crosses it, and otherwise at the axis minimum
            // or maximum.
            fill.lineTo(previousX, content.bottom);
            fill.lineTo(firstX, content.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int saved = canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(canvas);
                canvas.restoreToCount(saved);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(line, paint);

        for (int i = 0; i < count; i++) {
            Entry e = entries.get(i);
            float x = pixelX(e.getX());
            float y = pixelY(e.getY(), axis);
            if (set.isDrawCirclesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                // Circles use the line's color with fixed radii of 4dp and 2dp for the hole,
                // ignoring any radius set on the data set. MPAndroidChart's defaults are 8dp and
                // 4dp.
                canvas.drawCircle(x, y, 4 * density, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, 2 * density, paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                textPaint.setTypeface(Typeface.DEFAULT);
                textPaint.setTextSize(data.getValueTextSize() * density);
                textPaint.setColor(set.getValueTextColor());
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(new DecimalFormat("#.##").format(e.getY()), x, y - 6 * density, textPaint);
            }
        }
    }

    private void styleText(AxisBase axis) {
        textPaint.setTypeface(axis.getTypeface() != null ? axis.getTypeface() : Typeface.DEFAULT);
        textPaint.setTextSize(axis.getTextSize() * density);
        textPaint.setColor(axis.getTextColor());
    }

    private void drawXLabels(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float edge = top ? content.top : content.bottom;
        if (xAxis.isDrawAxisLine()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(GRID_COLOR);
            canvas.drawLine(content.left, edge, content.right, edge, paint);
        }
        if (!xAxis.isDrawLabels()) return;
        styleText(xAxis);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Outside above the plot for TOP, inside above its bottom edge for BOTTOM_INSIDE.
        float baseline = edge - xAxis.getYOffset() * density;
        for (float value : xAxis.labelValues(xRange[0], xRange[1])) {
            canvas.drawText(xAxis.label(value), pixelX(value), baseline, textPaint);
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis, YAxis.AxisDependency side) {
        if (!axis.isEnabled()) return;
        boolean left = side == YAxis.AxisDependency.LEFT;
        float edge = left ? content.left : content.right;
        if (axis.isDrawAxisLine()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(GRID_COLOR);
            canvas.drawLine(edge, content.top, edge, content.bottom, paint);
        }
        if (!axis.isDrawLabels()) return;
        styleText(axis);
        boolean inside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
        // Inside labels lie on the plot next to their axis, outside ones beside it.
        boolean alignLeft = left == inside;
        textPaint.setTextAlign(alignLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
        float gap = axis.getXOffset() * density;
        float x = (left == inside) ? edge + gap : edge - gap;
        float[] range = left ? leftRange : rightRange;
        float shift = textPaint.getTextSize() / 2.5f + axis.getYOffset() * density;
        for (float value : axis.labelValues(range[0], range[1])) {
            canvas.drawText(axis.label(value), x, pixelY(value, side) + shift, textPaint);
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (highlight == null || highlightedEntry == null) return;
        List<ILineDataSet> sets = data.getDataSets();
        if (highlight.getDataSetIndex() >= sets.size()) return;
        ILineDataSet set = sets.get(highlight.getDataSetIndex());
        if (!set.isHighlightEnabled()) return;
        float x = pixelX(highlightedEntry.getX());
        float y = pixelY(highlightedEntry.getY(), set.getAxisDependency());
        paint.setStyle(Paint.Style.STROKE);
        // Highlight lines here are 1dp wide, while MPAndroidChart's default highlight line width
        // is 0.5dp.
        paint.setStrokeWidth(density);
        paint.setColor(set.getHighLightColor());
        canvas.drawLine(x, content.top, x, content.bottom, paint);
        canvas.drawLine(content.left, y, content.right, y, paint);
        if (marker != null) {
            marker.refreshContent(highlightedEntry, highlight);
            marker.draw(canvas, x, y);
        }
    }

    // Touch
    // ---------------------------------------------------------------------------------------------

    /** Highlights the entry nearest to the touched x, among the data sets that allow it. */
    private Highlight highlightAt(float touchX) {
        if (!hasEntries() || xRange == null) return null;
        List<ILineDataSet> sets = data.getDataSets();
        Entry nearest = null;
        int nearestSet = -1;
        for (int s = 0; s < sets.size(); s++) {
            if (!sets.get(s).isHighlightEnabled()) continue;
            for (Entry e : sets.get(s).getEntries()) {
                // Only the horizontal pixel distance counts, so the touch's y is ignored and the
                // first entry wins a tie. MPAndroidChart also weighs the vertical distance and
                // drops touches beyond a maximum highlight distance.
                if (nearest == null || Math.abs(pixelX(e.getX()) - touchX) < Math.abs(pixelX(nearest.getX()) - touchX)) {
                    nearest = e;
                    nearestSet = s;
                }
            }
        }
        if (nearest == null) return null;
        highlightedEntry = nearest;
        return new Highlight(nearest.getX(), nearest.getY(), nearestSet);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(dragEnabled);
                Entry before = highlightedEntry;
                touchMoved = false;
                highlight = highlightAt(event.getX());
                // A tap on the highlighted point takes the highlight away.
                tappedHighlighted = before != null && before == highlightedEntry;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragEnabled && highlightPerDragEnabled) {
                    touchMoved = true;
                    highlight = highlightAt(event.getX());
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!touchMoved && tappedHighlighted) {
                    highlight = null;
                    highlightedEntry = null;
                    invalidate();
                }
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
