/*
 * Binds GpsTracker entries to list rows showing name, online state, battery percentage and a
 * charger indicator. The details button passes the tracker's name and coordinates to the main
 * callback to show it on a map, while a tap on the name or the edit button passes the tracker to
 * the GPS tracker callback for editing. setTrackerItems refills the list given to the constructor
 * in place.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.interfaces.CallToGpsTrackerInterface;
import com.galvinix.gatewaymobile.interfaces.CallToMainInterface;
import com.galvinix.gatewaymobile.network.model.response.GpsTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GpsTrackersAdapter extends ParentAdapter<GpsTracker> {
    private int resId;
    private List<GpsTracker> items;
    /**
     * Receives the map requests made by the details button.
     */
    protected CallToMainInterface mListener;
    private CallToGpsTrackerInterface gpsTrackerInterface;

    public GpsTrackersAdapter(Context context, int resource, List<GpsTracker> objects, CallToMainInterface mainCallback, CallToGpsTrackerInterface gpsTrackerInterface) {
        super(context, resource, objects);

        this.resId = resource;
        this.items = objects;
        this.mListener = mainCallback;
        this.gpsTrackerInterface = gpsTrackerInterface;

    }

    /**
     * Clears and refills the held list instead of replacing it; no change notification is sent
     * here, and a null argument throws from addAll.
     */
    public void setTrackerItems(List<GpsTracker> objects){
        if(this.items != null)
            this.items.clear();
        else
            this.items = new ArrayList<>();
        this.items.addAll(objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row carries its holder in the tag, so view lookups happen only when a row is
        // first inflated.
        GpsTrackerViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GpsTrackerViewHolder();

            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (inflater != null){
                convertView = inflater.inflate(this.resId, parent, false);
                viewHolder.tvTrackerName = convertView.findViewById(R.id.tvTrackerName);
                viewHolder.tvStatus = convertView.findViewById(R.id.tvTrackerStatus);
                viewHolder.tvBattery = convertView.findViewById(R.id.tvTrackerBattery);
                viewHolder.ivConnectedToCharger = convertView.findViewById(R.id.ivConnectedToCharger);
                viewHolder.ibTrackerDetails = convertView.findViewById(R.id.ibTrackerDetails);
                viewHolder.btnEdit = convertView.findViewById(R.id.btnTrackerEdit);

                convertView.setTag(viewHolder);
            }
        } else {
            viewHolder = (GpsTrackerViewHolder) convertView.getTag();
        }
        final GpsTracker item = getItem(position);
        if (item != null){
            viewHolder.tvTrackerName.setText(item.getName());

            // Each branch sets both text and color, online in green and offline in red, so a
            // recycled row never keeps the status of the tracker it showed before.
            if (item.getDevice().isOnline()){
                viewHolder.tvStatus.setText(context.getString(R.string.online));
                viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.green_on));
            } else {
                viewHolder.tvStatus.setText(context.getString(R.string.offline));
                viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.red));
            }

            // Battery level is shown as a whole percent, for example 85 becomes "85%"; the percent
            // sign is passed as an argument, so the format string needs no escape for it.
            int batteryLevel = item.getDevice().getDeviceData().getBatteryPercentage();
            viewHolder.tvBattery.setText(String.format("%d%s", batteryLevel, "%"));

            // The charger icon stays visible; only its enabled state follows whether power is
            // connected.
            if (item.getDevice().getDeviceData().isPowerConnected()){
                viewHolder.ivConnectedToCharger.setEnabled(true);
            } else {
                viewHolder.ivConnectedToCharger.setEnabled(false);
            }

            // Coordinates are read when the button is tapped, not when the row is bound, so the
            // map gets the values the tracker object holds at that moment.
            viewHolder.ibTrackerDetails.setOnClickListener(v -> {
                double lat = item.getDevice().getDeviceData().getLat();
                double lng = item.getDevice().getDeviceData().getLng();
                String trackerName = item.getName();
                mListener.showGpsTrackerOnMap(trackerName, lat, lng);
            });
        }

        // The name and the edit button share one action: opening the editor for this row's
        // tracker.
        viewHolder.tvTrackerName.setOnClickListener(view -> gpsTrackerInterface.editGpsTracker(item));
        viewHolder.btnEdit.setOnClickListener(view -> gpsTrackerInterface.editGpsTracker(item));
        // Throws instead of returning null when no row was inflated, as the NonNull return
        // requires.
        Objects.requireNonNull(convertView);
        return convertView;
    }

    private static class GpsTrackerViewHolder{
        TextView tvTrackerName;
        TextView tvStatus;
        TextView tvBattery;
        ImageView ivConnectedToCharger;
        ImageButton ibTrackerDetails;
        Button btnEdit;
    }
}
