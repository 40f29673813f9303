/*
 * Chart marker that shows the highlighted entry's value with two decimals and a unit suffix,
 * together with its time. The marker is hidden while isChartRefresh is false. Entry x values are
 * treated as minutes since the epoch, converted to milliseconds and formatted as day, month, hour
 * and minute in the default locale.
 */
package com.galvinix.gatewaymobile.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import com.galvinix.gatewaymobile.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MyMarkerView extends MarkerView {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "dd MMM HH:mm", Locale.getDefault());

    private TextView tvContent;
    private TextView tvDateTime;
    private boolean isChartRefresh = true;

    private String measureType;
    private String forkey;

    public MyMarkerView(Context context, int layoutResource, String measureType) {
        super(context, layoutResource);
        tvContent = findViewById(R.id.tvContent);
        tvDateTime = findViewById(R.id.tvDateTime);
        this.measureType = measureType;
        forkey = "";
        // Three measure-type codes get the suffixes hPa, ℃ and %RH; any other type keeps an empty
        // suffix.
        if (measureType.equals("32535"))
            forkey = "hPa";
        else if (this.measureType.equals("32533"))
            forkey = "℃";
        else if (this.measureType.equals("32532"))
            forkey = "%RH";
    }

    public boolean isChartRefresh() {
        return isChartRefresh;
    }

    public void setChartRefresh(boolean chartRefresh) {
        isChartRefresh = chartRefresh;
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        // While isChartRefresh is false, the marker is not drawn at all.
        if (isChartRefresh) {
            super.draw(canvas, posX, posY);
        }
    }


    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Candle entries show their high value; other entries show y.
        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            tvContent.setText(
                    String.format(Locale.getDefault(), "%.2f", ce.getHigh()) + forkey);
            // For example, x = 60 is 60 minutes, which is 3,600,000 ms after the epoch.
            tvDateTime.setText(
                    dateFormat.format(
                            new Date(TimeUnit.MINUTES.toMillis((long) ce.getX()))));
        } else {
            tvContent.setText(
                    String.format(Locale.getDefault(), "%.2f", e.getY()) + forkey);

            tvDateTime.setText(dateFormat.format(new Date(TimeUnit.MINUTES.toMillis((long) e.getX()))));
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centers the marker horizontally on the point and puts its bottom edge at the point, so
        // it sits above the highlighted value.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
