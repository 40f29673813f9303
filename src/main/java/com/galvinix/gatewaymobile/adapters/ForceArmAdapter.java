/*
 * Shows a list of trouble texts, one per row, in a fixed row layout. The base ArrayAdapter is
 * created without data, so getCount, getItem and getView all read the troubles list kept here.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.global.GlobalMethods;

import java.util.ArrayList;

public class ForceArmAdapter extends ArrayAdapter<String> {
    private Context context;
    private ArrayList<String> troubles;

    public ForceArmAdapter(@NonNull Context context, int resource, ArrayList<String> troubles) {
        super(context, resource);
        this.context = context;
        this.troubles = troubles;
    }

    @Override
    public int getCount() {
        // The count comes from troubles, not from the base adapter's own empty list; a null list
        // throws here.
        return troubles.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String trouble = troubles.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            GlobalMethods.checkIsNull(inflater);
            // Always inflates row_force_arm; the resource given to the constructor only goes to
            // the base class.
            convertView = inflater.inflate(R.layout.row_force_arm, parent, false);
            viewHolder.tvContent =  convertView.findViewById(R.id.tvContent);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvContent.setText(trouble);
        return convertView;
    }

    @Override
    public String getItem(int position) {
        return troubles.get(position);
    }

    public static class ViewHolder{
        View rowView;
        TextView tvContent;
    }
}
