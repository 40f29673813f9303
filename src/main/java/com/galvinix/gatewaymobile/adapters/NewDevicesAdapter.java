/*
 * Fills list rows for newly found devices. Each row holds the device name, a status text, and an
 * icon whose image and text color follow the numeric status. Rows are reused through a view holder
 * kept in the row's tag.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.models.PanelModel;

import java.util.List;

public class NewDevicesAdapter extends ParentAdapter {

    /**
     * Kept as a field rather than a local, so it is reassigned on every getView call and points at
     * the holder of the row being bound.
     */
    private ViewHolder viewHolder;

    public NewDevicesAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }

    @SuppressWarnings("unchecked")
    public View getView(int position, View rowView, ViewGroup parent) {
        PanelModel.NewDevice item = (PanelModel.NewDevice) getItem(position);
        // A new row is inflated and its child views are looked up once. A reused row takes them
        // back from its tag.
        if (rowView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(resId, parent, false);
            viewHolder.tvDeviceName = rowView.findViewById(R.id.tvNewDeviceName);
            // The status text goes into the view with id tvZoneName.
            viewHolder.tvStatus = rowView.findViewById(R.id.tvZoneName);
            viewHolder.ivBall = rowView.findViewById(R.id.ivBall);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Status 0 and 2 both show the offline icon with red text, and status 1 shows the online
        // icon with green text.
        switch (item.status) {
            case 0:
                viewHolder.ivBall.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.notification_offline));
                viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.redState));
                break;
            case 1:
                viewHolder.ivBall.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.notification_online));
                viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.holo_green_light));
                break;
            case 2:
                viewHolder.ivBall.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.notification_offline));
                viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.redState));
                break;
        }

        viewHolder.tvDeviceName.setText(item.deviceName);
        viewHolder.tvStatus.setText(item.strStatus);

        return rowView;
    }

    public static class ViewHolder {
        TextView tvDeviceName;
        TextView tvStatus;
        ImageView ivBall;
    }
}
