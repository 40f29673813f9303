/*
 * Lists zones to choose a camera view from. The row whose zone id matches the static
 * CameraZoneModel.currentCamera is highlighted. When no camera is selected, the special zone with
 * id -1, labelled as all cameras, is highlighted instead. A tap on a row passes the zone and its
 * position to CallToMainInterface.selectCamera.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.interfaces.CallToMainInterface;
import com.galvinix.gatewaymobile.models.CameraZoneModel;
import com.galvinix.gatewaymobile.models.ZoneModel;

import java.util.List;

public class ZoneAdapterCameras extends ParentAdapter<ZoneModel> {

    private CallToMainInterface mListener;

    public ZoneAdapterCameras(Context context, int resource, List<ZoneModel> objects, CallToMainInterface callBackInterface) {
        super(context, resource, objects);
        this.mListener = callBackInterface;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final ZoneModel zone = getItem(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resId, parent, false);
            viewHolder.tvZoneName = convertView.findViewById(R.id.tvZoneName);
            viewHolder.llCameraZone = convertView.findViewById(R.id.llCameraZone);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Example: with currentCamera id 5, only zone 5 gets the dark background; with
        // currentCamera null, only the id -1 row does, and every other row is set transparent so
        // recycled rows lose an old highlight.
        if(zone != null && CameraZoneModel.currentCamera != null && CameraZoneModel.currentCamera.getId() == zone.getId()){
            viewHolder.llCameraZone.setBackgroundColor(ContextCompat.getColor(context, R.color.myapp_color_dark));
        }else if(CameraZoneModel.currentCamera == null && zone.getId() == -1){
            viewHolder.llCameraZone.setBackgroundColor(ContextCompat.getColor(context, R.color.myapp_color_dark));
        }else{
            viewHolder.llCameraZone.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }

        // Id -1 is the pseudo-zone that stands for all cameras and gets a fixed label instead of a
        // zone name.
        if (zone.getId() == -1){
            viewHolder.tvZoneName.setText(R.string.all_cameras);
        }else{
            viewHolder.tvZoneName.setText(zone.getName());
        }

        // Rebound on every call so a recycled row reports its current zone and position.
        viewHolder.llCameraZone.setOnClickListener((v) -> {
            mListener.selectCamera(zone, position);
        });


        return convertView;
    }

    private static class ViewHolder {
        TextView tvZoneName;
        LinearLayout llCameraZone;
    }
}
