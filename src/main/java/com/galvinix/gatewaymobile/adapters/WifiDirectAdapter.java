/*
 * Lists WifiDirect entries, showing each entry's name and a signal-strength icon, and passes the
 * tapped entry to the parent through callToParentInterface, which is inherited from ParentAdapter.
 * Rows always inflate row_wifi_direct, whatever layout id the constructor received. Recycled rows
 * keep their child views in a ViewHolder stored as the view's tag.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.WifiDirect;
import com.galvinix.gatewaymobile.interfaces.CallToParentInterface;

import java.util.List;

public class WifiDirectAdapter extends ParentAdapter {


    public WifiDirectAdapter(Context context, int rowViewResourceId, List objects, CallToParentInterface callToParentInterface) {
        super(context, rowViewResourceId, objects, callToParentInterface);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The list is untyped, so each item is cast here; an item of another type would throw
        // ClassCastException.
        final WifiDirect myWifiDirect = (WifiDirect) getItem(position);
        context.getResources();
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_wifi_direct, parent, false);
            viewHolder.ivSignal = (ImageView) convertView.findViewById(R.id.ivSignal);
            viewHolder.tvWifiName = (TextView) convertView.findViewById(R.id.tvWifiName);
            viewHolder.rrWifiContainer = convertView.findViewById(R.id.rrWifiContainer);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.tvWifiName.setText(myWifiDirect.getName());
        // The listener is rebound on every call, so a recycled row reports the item it shows now,
        // not the one it was created for.
        viewHolder.rrWifiContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callToParentInterface.sendSelectedItem(myWifiDirect);
            }
        });



        // Buckets: <= -100 → 1, (-100,-75] → 2, (-75,-50] → 3, (-50,-25] → 4, (-25,0) → 5, 0 → 6.
        // E.g. -60 gives ic_wifi_3. Levels above 0 set no icon, so a reused row
        // keeps its old one.
        int level = myWifiDirect.getLevel();
        if(level <= -100) {
            viewHolder.ivSignal.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wifi_1));
        }else if(level > -100 && level <= -75) {
            viewHolder.ivSignal.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wifi_2));
        }else if(level > -75 && level <= -50) {
            viewHolder.ivSignal.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wifi_3));
        }else if(level > -50 && level <= -25) {
            viewHolder.ivSignal.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wifi_4));
        }else if(level > -25 && level < 0) {
            viewHolder.ivSignal.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wifi_5));
        }else if(level == 0) {
            viewHolder.ivSignal.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wifi_6));
        }

        return convertView;
    }

    /**
     * Caches the icon, name and clickable container of one row.
     */
    public static class ViewHolder {
        ImageView ivSignal;
        TextView tvWifiName;
        RelativeLayout rrWifiContainer;
    }
}
