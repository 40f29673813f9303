/*
 * Draws one zone's readings (temperature, humidity, air pressure or gas, chosen by paramsType) as
 * a line chart and lets the user page back through earlier periods. onCreateView builds a
 * ZoneMeasureModel from the fragment arguments and wires the period tabs and the previous/next
 * buttons. Each of these, and onStart, changes the model's duration or offset and starts a
 * GetMeasurementThread with that same model. Results arrive through onGetMeasureComplete or
 * onGetMeasureFailed, and on success loadChart styles the chart while setData turns the readings
 * into entries. isInProcess and pagingStep are shared by the button handlers and these callbacks
 * so that a busy fetch blocks further paging and a failed one restores the offset.
 */
package com.galvinix.gatewaymobile.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.GetMeasurementThread;
import com.galvinix.gatewaymobile.classes.AirPressure;
import com.galvinix.gatewaymobile.classes.CleanAir;
import com.galvinix.gatewaymobile.classes.Humidity;
import com.galvinix.gatewaymobile.classes.MyMarkerView;
import com.galvinix.gatewaymobile.classes.Temperature;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.models.ZoneMeasureModel;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FragmentMeasurementGraph extends FragmentParent {

    private View view;
    private LineChart mChart;
    private Button btnPrevious, btnNext;
    private MyMarkerView mv;
    /**
     * Set true by the previous/next handlers before they start a fetch, and cleared by both result
     * callbacks; while it is true those buttons ignore clicks. Tab changes neither check nor set
     * it.
     */
    private boolean isInProcess = false;
    // Offset change made by the running paging fetch, undone if that fetch fails.
    private int pagingStep = 0;

    /**
     * The one model handed to every GetMeasurementThread started here; it carries the request
     * (zone, interface, duration, offset, paramsType) and the reading lists read by setData and
     * the min/max helpers. It is built only when the fragment has an arguments bundle.
     */
    private ZoneMeasureModel measure;
    /**
     * Running maximum written by getMaxDate; as a field it keeps the last value found between
     * calls.
     */
    private long max;

    public FragmentMeasurementGraph() {
    }

    /**
     * Adds the line menu to the given menu; does nothing while no activity is attached.
     */
    public void openMenu(Menu menu) {
        if (getMyActivity() == null)
            return;
        getMyActivity().getMenuInflater().inflate(R.menu.line, menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getMyActivity() == null)
            return;
        // Every start, including a return from the background, fetches again with the current
        // duration and offset, so the chart is rebuilt for the period last shown.
        new GetMeasurementThread(getMyActivity(), this, measure).executeOnThreadPool();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getMyActivity() == null)
            return;
        getMyActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Switches the host into its graph mode before the title is set below.
        if (mListener != null) {
            mListener.setMeasurementGraphMode();
        }
        // The marker needs the interface number from measure, so this relies on onCreateView
        // having built measure first, which the fragment lifecycle order provides.
        mv = new MyMarkerView(getMyActivity(), R.layout.custom_marker_view, measure.getInterfaceNum());
        initTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_measurement_graph, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // zoneId and paramsType fall back to 0 if absent; paramsType 0 selects humidity
            // everywhere in this class.
            int zoneId = bundle.getInt("zoneId");
            int paramsType = bundle.getInt("paramsType");
            String interfaceNum = bundle.getString("interfaceNum");
            measure = new ZoneMeasureModel(zoneId);
            measure.setInterfaceNum(interfaceNum);
            // Starts on the hourly view at offset 0, the newest period; a higher offset means an
            // earlier period.
            measure.setDuration("hour");
            measure.setOffset(0);
            measure.setParamsType(paramsType);
        }
        // initialize reads measure's offset to set the Next button, so it must run after measure
        // is built above.
        initialize(view);
        TabLayout tabTypeGraphPeriod = view.findViewById(R.id.tabTypeGraphPeriod);

        tabTypeGraphPeriod.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Changing period resets paging: offset back to 0 and pagingStep to 0, so if this
                // fetch fails onGetMeasureFailed subtracts nothing and the offset stays 0.
                mv.setChartRefresh(false);
                measure.setOffset(0);
                pagingStep = 0;
                if(getMyActivity() == null)
                    return;
                // Tab positions map 0 to hour, 1 to day, 2 to week and 3 to month; any other
                // position only resets the offset and starts no fetch.
                switch (tab.getPosition()) {
                    case 0:
                        measure.setDuration("hour");
                        measure.setOffset(0);
                        new GetMeasurementThread(getMyActivity(), FragmentMeasurementGraph.this, measure).executeOnThreadPool();
                        break;

                    case 1:
                        measure.setDuration("day");
                        measure.setOffset(0);
                        new GetMeasurementThread(getMyActivity(), FragmentMeasurementGraph.this, measure).executeOnThreadPool();
                        break;

                    case 2:
                        measure.setDuration("week");
                        measure.setOffset(0);
                        new GetMeasurementThread(getMyActivity(), FragmentMeasurementGraph.this, measure).executeOnThreadPool();
                        break;

                    case 3:
                        measure.setDuration("month");
                        measure.setOffset(0);
                        new GetMeasurementThread(getMyActivity(), FragmentMeasurementGraph.this, measure).executeOnThreadPool();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return view;
    }

    /**
     * Finds the chart and paging buttons and installs their click handlers; called once from
     * onCreateView.
     */
    private void initialize(final View view) {
        mChart = (LineChart) view.findViewById(R.id.chart1);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(v -> {
            if(getMyActivity() == null)
                return;
            // Next moves toward the present by lowering the offset. Example: offset 2 becomes 1
            // with pagingStep -1; if that fetch fails, onGetMeasureFailed computes 1 - (-1) and
            // restores 2.
            if (measure.getOffset() > 0 && !isInProcess) {
                isInProcess = true;
                mv.setChartRefresh(false);
                measure.setOffset(measure.getOffset() - 1);
                pagingStep = -1;
                new GetMeasurementThread(getMyActivity(), this, measure).executeOnThreadPool();
            } else if (measure.getOffset() <= 0) {
                btnNext.setVisibility(View.INVISIBLE);
            }
        });
        btnPrevious = (Button) view.findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(v -> {
            if(getMyActivity() == null)
                return;
            // Previous has no lower bound here; its visibility is handled by loadChart from
            // measure.isPreExist().
            if (!isInProcess) {
                isInProcess = true;
                mv.setChartRefresh(false);
                measure.setOffset(measure.getOffset() + 1);
                pagingStep = 1;
                new GetMeasurementThread(getMyActivity(), this, measure).executeOnThreadPool();
            }
        });
        // When measure is null the instanceof test fails without reading the offset, so Next is
        // made visible.
        if (measure instanceof ZoneMeasureModel && measure.getOffset() == 0) {
            btnNext.setVisibility(View.INVISIBLE);
        } else {
            btnNext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * paramsType codes used throughout: 1 temperature, 0 humidity, 2 air pressure, 3 gas. Any
     * other value leaves the title as it was.
     */
    private void initTitle() {
        if (getMyActivity() == null)
            return;
        if (measure.getParamsType() == 1) {
            mListener.setMainTitle(getMyActivity().getResources().getString(R.string.temperature_title));
        } else if (measure.getParamsType() == 0) {
            mListener.setMainTitle(getMyActivity().getResources().getString(R.string.humidity_title));
        } else if (measure.getParamsType() == 2) {
            mListener.setMainTitle(getMyActivity().getResources().getString(R.string.air_pressure_title));
        } else if (measure.getParamsType() == 3) {
            mListener.setMainTitle(getMyActivity().getResources().getString(R.string.gas_title));
        }
    }

    /**
     * Builds the single chart dataset from the reading list matching paramsType, in list order.
     */
    private void setData() {
        if(getMyActivity() == null)
            return;
        ArrayList<Entry> values = new ArrayList<Entry>();
        if (measure.getParamsType() == 1) {
            for (int i = 0; i < measure.getArrTemperature().size(); i++) {
                float val = ((Temperature) measure.getArrTemperature().get(i)).getTemperature();
                // The x value is the panel time truncated to whole minutes, which the axis
                // formatter converts back to milliseconds. Example: 90,000 ms gives 1 minute.
                float minutes = TimeUnit.MILLISECONDS.toMinutes(measure.getArrTemperature().get(i).getPanelTime());
                values.add(new Entry(minutes, val));
            }
        } else if (measure.getParamsType() == 0) {
            for (int i = 0; i < measure.getArrHumidity().size(); i++) {
                float val = ((Humidity) measure.getArrHumidity().get(i)).getHumidity();
                float minutes = TimeUnit.MILLISECONDS.toMinutes(measure.getArrHumidity().get(i).getPanelTime());
                values.add(new Entry(minutes, val));
            }
        } else if (measure.getParamsType() == 2) {
            for (int i = 0; i < measure.getArrAirPressure().size(); i++) {
                float val = ((AirPressure) measure.getArrAirPressure().get(i)).getAirPressure();
                float minutes = TimeUnit.MILLISECONDS.toMinutes(measure.getArrAirPressure().get(i).getPanelTime());
                values.add(new Entry(minutes, val));
            }
        } else if (measure.getParamsType() == 3) {
            int vSize = measure.getArrCleanAir().size();
            for (int i = 0; i < measure.getArrCleanAir().size(); i++) {
                float val = ((CleanAir) measure.getArrCleanAir().get(i)).getGasValue();
                float minutes = TimeUnit.MILLISECONDS.toMinutes(measure.getArrCleanAir().get(i).getPanelTime());
                values.add(new Entry(minutes, val));
            }
        }
        // With no readings, or an unknown paramsType, the host is told to go back and no data is
        // set; loadChart still carries on styling after this returns.
        if (values.size() < 1) {
            mListener.onBack();
            return;
        }
        LineDataSet set1;
        // One filled, smoothed line on the left axis, without point circles or value labels.
        set1 = new LineDataSet(values, "DataSet 1");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(ColorTemplate.getHoloBlue());
        set1.setValueTextColor(ColorTemplate.getHoloBlue());
        set1.setLineWidth(1.5f);
        set1.setDrawCircles(false);
        set1.setDrawValues(false);
        set1.setFillAlpha(65);
        set1.setDrawFilled(true);
        set1.setColor(Color.WHITE);
        set1.setHighlightEnabled(false);
        set1.setHighlightEnabled(true);
        set1.setHighLightColor(Color.BLACK);
        set1.setDrawCircleHole(false);
        set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        // Drawable lookup chosen by API level: ContextCompat from level 22 up, the older
        // Resources.getDrawable below it.
        set1.setFillDrawable((Utils.getSDKInt() >= 22) ? ContextCompat.getDrawable(getMyActivity(), R.drawable.shape_fill_graph) : getResources().getDrawable(R.drawable.shape_fill_graph));
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the datasets
        LineData data = new LineData(dataSets);
        data.setValueTextColor(Color.BLACK);
        data.setValueTextSize(9f);
        // set data
        mChart.setData(data);
    }

    /**
     * Called only from onGetMeasureComplete while the fragment is visible, so measure already
     * holds the fetched readings.
     */
    private void loadChart() {
        // Next is shown only away from the newest period; Previous depends on whether the model
        // reports earlier data.
        if (measure.getOffset() == 0) {
            btnNext.setVisibility(View.INVISIBLE);
        } else {
            btnNext.setVisibility(View.VISIBLE);
        }
        if (measure.isPreExist()) {
            btnPrevious.setVisibility(View.VISIBLE);
        } else {
            btnPrevious.setVisibility(View.INVISIBLE);
        }
        Typeface tf = Typeface.createFromAsset(getMyActivity().getAssets(), "fonts/Roboto-Light.ttf");
        // description
        mChart.getDescription().setEnabled(false);
        // enable touch gestures
        mChart.setTouchEnabled(true);
        mChart.setDragDecelerationFrictionCoef(0.9f);
        // enable scaling and dragging
        mChart.setDragEnabled(true);
        // Dragging is on but scaling is off, so the time range is fixed by the axis limits set
        // below.
        mChart.setScaleEnabled(false);
        // background color
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);
        mChart.setViewPortOffsets(0f, 0f, 0f, 16f);
        // The marker is attached before setData so it is in place when the new data is drawn.
        mv.setChartView(mChart);
        mChart.setMarker(mv);
        setData();
        mChart.animateX(1500);
        Legend leg = mChart.getLegend();
        leg.setEnabled(false);

        // X-Achis Style
        XAxis x = mChart.getXAxis();

        x.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);

        // styling
        x.setDrawLabels(true);
        x.setTypeface(tf);
        x.setTextSize(13);
        x.setTextColor(Color.WHITE);
        x.setDrawAxisLine(false);
        x.setDrawGridLines(true);
        x.setXOffset(10f);
        x.setYOffset(10f);
        // This local max hides the field of the same name; the field is written only inside
        // getMaxDate.
        long min, max, dif;
        min = getMinDate();
        max = getMaxDate();
        // Pads the time span by one eleventh on each side. Example: min 0 and max 11 h (39,600,000
        // ms) gives dif 3,600,000, so the axis runs from -60 to 720 minutes. With one reading dif
        // is 0 and both limits fall on that time.
        dif = (max - min) / 11;
        x.setAxisMinimum(TimeUnit.MILLISECONDS.toMinutes(min - dif));
        x.setAxisMaximum(TimeUnit.MILLISECONDS.toMinutes(max + dif));
        x.setCenterAxisLabels(false);
        x.setGranularity(1f);
        x.setValueFormatter(new IAxisValueFormatter() {
            // The pattern is rebuilt on every call from the current duration, so labels follow a
            // period change without a new formatter.
            private SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String dateFormatted = "";
                // Padding can place the axis start below zero; those positions get an empty label.
                if (value < 0) {
                    return dateFormatted;
                }
                if (measure.getDuration().equals("hour")) {
                    mFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else {
                    mFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
                }
                // Turns the minute position back to epoch milliseconds, formatted in the default
                // time zone. Example: 28,000,000 minutes gives 1,680,000,000,000 ms.
                long timeInMillis = TimeUnit.MINUTES.toMillis((long) value);
                dateFormatted = mFormat.format(new Date(timeInMillis));
                Log.d("loadChart", "getFormattedValue" + dateFormatted);
                return dateFormatted;
            }
        });

        // Y-Achis Style
        YAxis y = mChart.getAxisLeft();

        y.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        y.setTypeface(tf);
        y.setTextColor(ColorTemplate.getHoloBlue());
        y.setDrawGridLines(true);
        y.setGranularityEnabled(true);
        float min1, max1, dif1;
        min1 = getMinValues();
        max1 = getMaxValues();
        dif1 = 1;
        // When min and max share the same integer part the padding is a fixed 1 unit, otherwise
        // one eleventh of the range. Example: 20.3 and 20.9 give an axis from 19.3 to 21.9; 10 and
        // 32 give 8 to 34.
        if ((int) min1 != (int) max1) {
            dif1 = (max1 - min1) / 11;
        }
        // The helpers are called again here; they scan the same lists and return the same values
        // as min1 and max1.
        y.setAxisMinimum(getMinValues() - dif1);
        y.setAxisMaximum(getMaxValues() + dif1);
        y.setYOffset(-9f);
        y.setTextColor(Color.WHITE);
        y.setTextSize(13);

        mChart.getAxisRight().setEnabled(false);
        mChart.invalidate(); // refresh
        // The marker's refresh flag is set back on 3.5 s after drawing, two seconds after the 1500
        // ms x animation ends; every fetch trigger turns it off first.
        mChart.postDelayed(() -> mv.setChartRefresh(true), 3500);
    }

    /**
     * Linear scan of the list matching paramsType for the largest value; returns 0 when that list
     * is empty or the type is unknown.
     */
    private float getMaxValues() {
        float max = 0;
        if (measure.getParamsType() == 1 && measure.getArrTemperature().size() > 0) {
            max = ((Temperature) measure.getArrTemperature().get(0)).getTemperature();
            for (int i = 0; i < measure.getArrTemperature().size(); i++) {
                if (max < ((Temperature) measure.getArrTemperature().get(i)).getTemperature()) {
                    max = ((Temperature) measure.getArrTemperature().get(i)).getTemperature();
                }
            }
        } else if (measure.getParamsType() == 0 && measure.getArrHumidity().size() > 0) {
            max = ((Humidity) measure.getArrHumidity().get(0)).getHumidity();
            for (int i = 0; i < measure.getArrHumidity().size(); i++) {
                if (max < ((Humidity) measure.getArrHumidity().get(i)).getHumidity()) {
                    max = ((Humidity) measure.getArrHumidity().get(i)).getHumidity();
                }
            }
        } else if (measure.getParamsType() == 2 && measure.getArrAirPressure().size() > 0) {
            max = ((AirPressure) measure.getArrAirPressure().get(0)).getAirPressure();
            for (int i = 0; i < measure.getArrAirPressure().size(); i++) {
                if (max < ((AirPressure) measure.getArrAirPressure().get(i)).getAirPressure()) {
                    max = ((AirPressure) measure.getArrAirPressure().get(i)).getAirPressure();
                }
            }
        } else if (measure.getParamsType() == 3 && measure.getArrCleanAir().size() > 0) {
            max = ((CleanAir) measure.getArrCleanAir().get(0)).getGasValue();
            for (int i = 0; i < measure.getArrCleanAir().size(); i++) {
                if (max < ((CleanAir) measure.getArrCleanAir().get(i)).getGasValue()) {
                    max = ((CleanAir) measure.getArrCleanAir().get(i)).getGasValue();
                }
            }
        }
        return max;
    }

    /**
     * Mirror of getMaxValues for the smallest value, also 0 for an empty list or unknown type.
     */
    private float getMinValues() {
        float min = 0;
        if (measure.getParamsType() == 1 && measure.getArrTemperature().size() > 0) {
            min = ((Temperature) measure.getArrTemperature().get(0)).getTemperature();
            for (int i = 0; i < measure.getArrTemperature().size(); i++) {
                if (min > ((Temperature) measure.getArrTemperature().get(i)).getTemperature()) {
                    min = ((Temperature) measure.getArrTemperature().get(i)).getTemperature();
                }
            }
        } else if (measure.getParamsType() == 0 && measure.getArrHumidity().size() > 0) {
            min = ((Humidity) measure.getArrHumidity().get(0)).getHumidity();
            for (int i = 0; i < measure.getArrHumidity().size(); i++) {
                if (min > ((Humidity) measure.getArrHumidity().get(i)).getHumidity()) {
                    min = ((Humidity) measure.getArrHumidity().get(i)).getHumidity();
                }
            }
        } else if (measure.getParamsType() == 2 && measure.getArrAirPressure().size() > 0) {
            min = ((AirPressure) measure.getArrAirPressure().get(0)).getAirPressure();
            for (int i = 0; i < measure.getArrAirPressure().size(); i++) {
                if (min > ((AirPressure) measure.getArrAirPressure().get(i)).getAirPressure()) {
                    min = ((AirPressure) measure.getArrAirPressure().get(i)).getAirPressure();
                }
            }
        } else if (measure.getParamsType() == 3 && measure.getArrCleanAir().size() > 0) {
            min = ((CleanAir) measure.getArrCleanAir().get(0)).getGasValue();
            for (int i = 0; i < measure.getArrCleanAir().size(); i++) {
                if (min > ((CleanAir) measure.getArrCleanAir().get(i)).getGasValue()) {
                    min = ((CleanAir) measure.getArrCleanAir().get(i)).getGasValue();
                }
            }
        }
        return min;
    }

    /**
     * Scans panel times of the selected list into the field max; with an empty list or unknown
     * type it returns whatever the field already holds, 0 before any value was found.
     */
    private long getMaxDate() {
        if (measure.getParamsType() == 1 && measure.getArrTemperature().size() > 0) {
            max = measure.getArrTemperature().get(0).getPanelTime();
            for (int i = 0; i < measure.getArrTemperature().size(); i++) {
                if (max < measure.getArrTemperature().get(i).getPanelTime()) {
                    max = measure.getArrTemperature().get(i).getPanelTime();
                }
            }
        } else if (measure.getParamsType() == 0 && measure.getArrHumidity().size() > 0) {
            max = measure.getArrHumidity().get(0).getPanelTime();
            for (int i = 0; i < measure.getArrHumidity().size(); i++) {
                if (max < measure.getArrHumidity().get(i).getPanelTime()) {
                    max = measure.getArrHumidity().get(i).getPanelTime();
                }
            }
        } else if (measure.getParamsType() == 2 && measure.getArrAirPressure().size() > 0) {
            max = measure.getArrAirPressure().get(0).getPanelTime();
            for (int i = 0; i < measure.getArrAirPressure().size(); i++) {
                if (max < measure.getArrAirPressure().get(i).getPanelTime()) {
                    max = measure.getArrAirPressure().get(i).getPanelTime();
                }
            }
        } else if (measure.getParamsType() == 3 && measure.getArrCleanAir().size() > 0) {
            max = measure.getArrCleanAir().get(0).getPanelTime();
            for (int i = 0; i < measure.getArrCleanAir().size(); i++) {
                if (max < measure.getArrCleanAir().get(i).getPanelTime()) {
                    max = measure.getArrCleanAir().get(i).getPanelTime();
                }
            }
        }
        return max;
    }

    /**
     * Earliest panel time of the selected list, using a local that stays 0 when the list is empty
     * or the type is unknown.
     */
    private long getMinDate() {
        long min = 0;
        if (measure.getParamsType() == 1 && measure.getArrTemperature().size() > 0) {
            min = measure.getArrTemperature().get(0).getPanelTime();
            for (int i = 0; i < measure.getArrTemperature().size(); i++) {
                if (min > measure.getArrTemperature().get(i).getPanelTime()) {
                    min = measure.getArrTemperature().get(i).getPanelTime();
                }
            }
        } else if (measure.getParamsType() == 0 && measure.getArrHumidity().size() > 0) {
            min = measure.getArrHumidity().get(0).getPanelTime();
            for (int i = 0; i < measure.getArrHumidity().size(); i++) {
                if (min > measure.getArrHumidity().get(i).getPanelTime()) {
                    min = measure.getArrHumidity().get(i).getPanelTime();
                }
            }
        } else if (measure.getParamsType() == 2 && measure.getArrAirPressure().size() > 0) {
            min = measure.getArrAirPressure().get(0).getPanelTime();
            for (int i = 0; i < measure.getArrAirPressure().size(); i++) {
                if (min > measure.getArrAirPressure().get(i).getPanelTime()) {
                    min = measure.getArrAirPressure().get(i).getPanelTime();
                }
            }
        } else if (measure.getParamsType() == 3 && measure.getArrCleanAir().size() > 0) {
            min = measure.getArrCleanAir().get(0).getPanelTime();
            for (int i = 0; i < measure.getArrCleanAir().size(); i++) {
                if (min > measure.getArrCleanAir().get(i).getPanelTime()) {
                    min = measure.getArrCleanAir().get(i).getPanelTime();
                }
            }
        }
        return min;
    }

    /**
     * Action errors show nothing extra on this screen.
     */
    @Override
    protected void getActionError() {

    }

    @Override
    public void refreshCurrentScreen() {
    }

    /**
     * Undoes the offset change of the failed paging fetch before the activity check, so the model
     * stays consistent even when detached. Example: offset 3 after a Previous click with
     * pagingStep 1 goes back to 2.
     */
    @Override
    public void onGetMeasureFailed() {
        isInProcess = false;
        measure.setOffset(measure.getOffset() - pagingStep);
        pagingStep = 0;
        if(getMyActivity() == null)
            return;
        GlobalMethods.showShortTost(getMyActivity(), R.string.action_error);
    }

    /**
     * Clears the busy state in all cases, but draws only while the fragment is visible; otherwise
     * the readings wait in measure until the next fetch.
     */
    @Override
    public void onGetMeasureComplete() {
        isInProcess = false;
        pagingStep = 0;
        if(isFragmentVisible)
            loadChart();
    }
}
