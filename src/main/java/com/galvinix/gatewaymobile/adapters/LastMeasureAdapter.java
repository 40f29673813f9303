/*
 * Shows one swipeable page per latest-measurement entry, each page built from a layout with a
 * title and three value slots. Which slots are shown, and what each one holds, depends on which
 * device ids are set. A device id of -1 means that sensor is absent. A clean-air entry is shown as
 * a gas-level label and background color instead of a number. Taps on a slot go to the listener's
 * openMeasureInfo with the device id, the interface number as text and a measure-type code. The
 * codes are 0 humidity, 1 temperature, 2 air pressure and 3 clean air.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToMainInterface;
import com.galvinix.gatewaymobile.models.PanelModel;

import java.util.ArrayList;

public class LastMeasureAdapter extends PagerAdapter {
    /**
     * Receives every tap on a slot; when null, taps do nothing.
     */
    protected CallToMainInterface mListener;
    private Context mContext;
    /**
     * The constructor stores this list reference, so getCount and instantiateItem read whatever it
     * holds at the time of the call.
     */
    private ArrayList<PanelModel.LatestMeasurement> latestMeasureArr;

    public LastMeasureAdapter(Context context, ArrayList<PanelModel.LatestMeasurement> latestMeasureArr, CallToMainInterface listener) {
        this.mContext = context;
        this.latestMeasureArr = latestMeasureArr;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup collection, int position) {
        // The pager asks only for positions from 0 to getCount() - 1, so this get stays in range.
        final PanelModel.LatestMeasurement lastMeasure = latestMeasureArr.get(position);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflater comes from the context's system service and is passed to
        // GlobalMethods.checkIsNull before it is used.
        GlobalMethods.checkIsNull(inflater);

        // Inflated without a parent; the view is attached to the pager's container further down.
        View view = inflater.inflate(R.layout.row_latest_measurement, null);
        final TextView tvTemperature = view.findViewById(R.id.tvTemperature);
        final TextView tvHumidity = view.findViewById(R.id.tvHumidity);
        final TextView tvAirPressure = view.findViewById(R.id.tvAirPressure);
        final TextView tvReading = view.findViewById(R.id.tvLastMeasureTitle);
        tvReading.setText(lastMeasure.name);
        Resources resources = GatewayMobile.getInstance().getResources();
        // A temperature-only entry puts its value in the middle slot and hides the other two. For
        // example, tempDeviceId 5 with humidity and air absent and no clean-air sensor shows the
        // temperature text in tvHumidity.
        if (lastMeasure.tempDeviceId != -1 && lastMeasure.humDeviceId == -1 && !lastMeasure.isCleanExist && lastMeasure.airDeviceId == -1) {
            tvHumidity.setText(resources.getString(R.string.temperature_forkey, lastMeasure.temperature + ""));
            tvTemperature.setVisibility(View.INVISIBLE);
            tvHumidity.setVisibility(View.VISIBLE);
            tvAirPressure.setVisibility(View.INVISIBLE);
        } else if (lastMeasure.tempDeviceId == -1 && lastMeasure.humDeviceId == -1) {
            // With no temperature and no humidity, the middle slot is the only one shown. A
            // clean-air reading takes precedence over air pressure there.
            tvTemperature.setVisibility(View.INVISIBLE);
            tvHumidity.setVisibility(View.VISIBLE);
            tvAirPressure.setVisibility(View.INVISIBLE);
            if(lastMeasure.isCleanExist){
                int lastMeasureGas = lastMeasure.getGasLevel();
                tvHumidity.setBackgroundColor(getGasColor(lastMeasureGas));
                tvHumidity.setText(getGasState(lastMeasureGas));
            }else if (lastMeasure.airDeviceId != -1) {
                tvHumidity.setText(resources.getString(R.string.hair_pressure_forkey, lastMeasure.air_pressure + ""));
            }
        } else {
            // Here each slot is set on its own, and a hidden slot also has its text cleared. This
            // keeps stale text from showing if it is made visible later.
            if (lastMeasure.tempDeviceId != -1) {
                tvTemperature.setText(resources.getString(R.string.temperature_forkey, lastMeasure.temperature + ""));
                tvTemperature.setVisibility(View.VISIBLE);
            } else {
                tvTemperature.setText("");
                tvTemperature.setVisibility(View.INVISIBLE);
            }
            if (lastMeasure.humDeviceId != -1) {
                tvHumidity.setText(resources.getString(R.string.humidity_forkey, lastMeasure.humidity + ""));
                tvHumidity.setVisibility(View.VISIBLE);
            } else {
                tvHumidity.setText("");
                tvHumidity.setVisibility(View.INVISIBLE);
            }

            // In the third slot, a clean-air reading again takes precedence over air pressure, the
            // same order used by openAirPressureInfo.
            if(lastMeasure.isCleanExist){
                int lastMeasureGas = lastMeasure.getGasLevel();
                tvAirPressure.setBackgroundColor(getGasColor(lastMeasureGas));
                tvAirPressure.setText(getGasState(lastMeasureGas));
                tvAirPressure.setVisibility(View.VISIBLE);
            }else if (lastMeasure.airDeviceId != -1) {
                tvAirPressure.setText(resources.getString(R.string.hair_pressure_forkey, lastMeasure.air_pressure + ""));
                tvAirPressure.setVisibility(View.VISIBLE);
            } else {
                tvAirPressure.setText("");
                tvAirPressure.setVisibility(View.INVISIBLE);
            }
        }

        // measure type params: 0 = humidity, 1 = temperature, 2 = air pressure, 3 = clean air
        tvTemperature.setOnClickListener(v -> openMeasureInfo(lastMeasure, lastMeasure.tempInterfaceNum, lastMeasure.tempDeviceId, 1));

        // The middle slot can hold humidity, a lone temperature, or a gas or air-pressure value.
        // The click therefore picks its target from the device ids in that same order.
        tvHumidity.setOnClickListener(v -> {
            if (lastMeasure.humDeviceId != -1) {
                openMeasureInfo(lastMeasure, lastMeasure.humInterfaceNum, lastMeasure.humDeviceId, 0);
            } else if (lastMeasure.tempDeviceId != -1) {
                openMeasureInfo(lastMeasure, lastMeasure.tempInterfaceNum, lastMeasure.tempDeviceId, 1);
            } else {
                openAirPressureInfo(lastMeasure);
            }
        });

        tvAirPressure.setOnClickListener(v -> openAirPressureInfo(lastMeasure));

        // The returned view is also the page key; isViewFromObject matches on identity, and
        // destroyItem removes this same view.
        collection.addView(view, 0);

        return view;
    }

    /**
     * Picks the clean-air device (code 3) when one exists, otherwise the air-pressure device (code
     * 2). The interface number is sent as text.
     */
    private void openAirPressureInfo(PanelModel.LatestMeasurement lastMeasure) {
        if (lastMeasure != null) {
            String interfaceNum;
            int deviceId;
            int measureTempPressureParams;
            if (lastMeasure.isCleanExist) {
                interfaceNum = "" + lastMeasure.cleanInterfaceNum;
                deviceId = lastMeasure.cleanDeviceId;
                measureTempPressureParams = 3;
            } else {
                interfaceNum = "" + lastMeasure.airInterfaceNum;
                deviceId = lastMeasure.airDeviceId;
                measureTempPressureParams = 2;
            }
            if (mListener != null) {
                mListener.openMeasureInfo(deviceId, interfaceNum, measureTempPressureParams);
            }
        }
    }

    /**
     * Turns the interface number into its decimal string, for example 7 becomes "7", before
     * calling the listener.
     */
    private void openMeasureInfo(PanelModel.LatestMeasurement lastMeasure, int interfaceNum, int deviceId, int measureTempPressureParams) {
        if (lastMeasure != null) {
            String strInterfaceNum = "" + interfaceNum;
            if (mListener != null) {
                mListener.openMeasureInfo(deviceId, strInterfaceNum, measureTempPressureParams);
            }
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }


    @Override
    public int getCount() {
        return latestMeasureArr.size();
    }

    /**
     * Maps a gas level to a background color. Levels 2 and 3 share gas_level_2, 4 maps to
     * gas_level_3 and 5 to gas_level_4. Any value outside 0 to 5 gets gas_level_5.
     */
    private int getGasColor(int intLevel) {
        GatewayMobile app = GatewayMobile.getInstance();
        switch (intLevel) {
            case 1:
                return ContextCompat.getColor(app, R.color.gas_level_1);
            case 2:
                return ContextCompat.getColor(app, R.color.gas_level_2);
            case 3:
                return ContextCompat.getColor(app, R.color.gas_level_2);
            case 4:
                return ContextCompat.getColor(app, R.color.gas_level_3);
            case 5:
                return ContextCompat.getColor(app, R.color.gas_level_4);
            case 0:
                return ContextCompat.getColor(app, R.color.gas_level_0);
            default:
                return ContextCompat.getColor(app, R.color.gas_level_5);
        }
    }

    /**
     * Maps the same gas levels to a label, from clean at 0 up to hazard at 5. Any other value gets
     * the string resource no.
     */
    private String getGasState(int intLevel) {
        Resources resources = GatewayMobile.getInstance().getResources();
        switch (intLevel) {
            case 5:
                return resources.getString(R.string.hazard);
            case 4:
                return resources.getString(R.string.very_bad);
            case 3:
                return resources.getString(R.string.unhealthy);
            case 2:
                return resources.getString(R.string.mid_grade);
            case 1:
                return resources.getString(R.string.ok);
            case 0:
                return resources.getString(R.string.clean);

            default:
                return resources.getString(R.string.no);
        }
    }
}
