/*
 * Renders a list of TotalTrouble entries as rows showing a localized message, an icon and an
 * optional device label. getView inflates the layout id given to the constructor only when no
 * recycled row is supplied, and caches the three child views in a ViewHolder kept as the row's
 * tag. The item's description key feeds both getCurrentText, which maps it to a string resource,
 * and getImageResource, which maps it to a drawable. The item's type and id then choose a zone,
 * output or keypad label through getDeviceTitleByType.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.TotalTrouble;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.models.ZoneModel;

import java.util.ArrayList;

public class TroubleSysAdapter extends ArrayAdapter<TotalTrouble> {


    /**
     * Used to reach the layout inflater and the string resources.
     */
    private Context context;
    /**
     * Row layout inflated for every new row; it must contain messageTrouble, troubles_img_trouble
     * and tvZoneName.
     */
    private int resId;

    public TroubleSysAdapter(Context context, ArrayList<TotalTrouble> objects, int resId) {
        super(context, resId, objects);
        this.resId = resId;
        this.context = context;

    }


    /**
     * Shared across calls and reassigned at the start of every getView, so it only describes the
     * row being bound in the current call.
     */
    private ViewHolder viewHolder;




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TotalTrouble item = getItem(position);
        String title = null;
        // Builds a new row and caches its views in the tag; a recycled row reuses the cached
        // holder instead of calling findViewById again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resId, parent, false);
            viewHolder.txt = (TextView) convertView.findViewById(R.id.messageTrouble);
            viewHolder.troub_img_trouble = (ImageView) convertView.findViewById(R.id.troubles_img_trouble);
            viewHolder.tvZoneName = convertView.findViewById(R.id.tvZoneName);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if(item != null){
            title = item.getDesc();
        }

        // title is non-null only when item is non-null, so item can be dereferenced safely inside
        // this branch.
        if(title != null){

            viewHolder.txt.setText(getCurrentText(title));
            viewHolder.troub_img_trouble.setImageResource(getImageResource(title));

            String deviceTitle = getDeviceTitleByType(item.getType(), item.getId());
            if(deviceTitle != null){
                viewHolder.tvZoneName.setVisibility(View.VISIBLE);
                viewHolder.tvZoneName.setText(deviceTitle);
            }else{
                // Hidden and cleared so a recycled row does not keep the label of the item it
                // showed before.
                viewHolder.tvZoneName.setVisibility(View.GONE);
                viewHolder.tvZoneName.setText("");
            }
        }else{
            viewHolder.tvZoneName.setVisibility(View.GONE);
            viewHolder.tvZoneName.setText("");
        }


        return convertView;
    }

    /**
     * Type 1 gives a zone label, type 2 an output label and type 3 a keypad label, each formatted
     * with the id shown from 1. For example, type 2 with id 4 formats output_title with "5". Any
     * other type returns null, and getView then hides the label.
     */
    private String getDeviceTitleByType(int type, int id) {
        String title = null;
        switch (type){
            case 1: {
                title = getContext().getResources().getString(R.string.zone_title, String.valueOf(id+1));
            }break;
            case 2:{
                title = getContext().getResources().getString(R.string.output_title, String.valueOf(id+1));
            }break;
            case 3:{
                title = getContext().getResources().getString(R.string.keypad_title, String.valueOf(id+1));
            }break;
        }
        return title;
    }

    /**
     * Searches the current panel's zones for a matching id and returns that zone's name; returns
     * null when there is no current panel or no zone matches.
     */
    private String getZoneNameById(int id) {
        if (UserSession.getInstance().getCurrentPanel() != null){
            for(ZoneModel zone: UserSession.getInstance().getCurrentPanel().getZones())
                if(zone.getId() == id){
                    return zone.getName();
                }
        }
        return null;
    }

    @Override
    public TotalTrouble getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    // передать сюда ключ строки и вернуть заначение параметра
    protected String getCurrentText(String text) {
        // Known trouble keys become localized strings, and an unknown key is returned unchanged,
        // so the row shows the raw key. When no Resources object is available, the key is also
        // returned as is.
        Resources res = context.getResources();
        if (res == null) {
            return text;
        }

        // Switching on a String throws on null, so callers must pass a non-null key; getView only
        // calls this after checking title.
        switch (text) {
            case "duress_alarm": {
                return res.getString(R.string.trouble_duress);
            }
            case "medical_alarm": {
                return res.getString(R.string.trouble_medical);
            }
            case "panic_alarm": {
                return res.getString(R.string.panic_alarm);
            }
            case "fire_alarm": {
                return res.getString(R.string.trouble_fire);
            }
            case "real_time_clock_status": {
                return res.getString(R.string.trouble_realTime);
            }
            case "ethernet_fail": {
                return res.getString(R.string.trouble_eth);
            }
            case "code_attempts_alarm": {
                return res.getString(R.string.trouble_code);
            }
            case "phone_line_fail": {
                return res.getString(R.string.trouble_phone);
            }
            case "rf_jamming_alarm": {
                return res.getString(R.string.trouble_rfJam);
            }
            case "mains_fail": {
                return res.getString(R.string.trouble_main_fail);
            }
            case "low_battery": {
                return res.getString(R.string.trouble_low_battery);
            }
            case "fuse_fail": {
                return res.getString(R.string.trouble_fuse_fail);
            }
            case "panel_tamper": {
                return res.getString(R.string.events_trouble_panel_tamper);
            }
            case "chime_is_off": {
                return res.getString(R.string.trouble_chime);
            }
            case "dect_fail": {
                return res.getString(R.string.dect_fail);
            }
            case "can_bus_fail": {
                return res.getString(R.string.trouble_can);
            }
            case "wifi_fail": {
                return res.getString(R.string.events_wifi_fail);
            }
            case "gprs_fail": {
                return res.getString(R.string.events_gprs_fail);
            }
            case "sdcard_fail": {
                return res.getString(R.string.events_sdcard_fail);
            }
        }
        return text;

    }

    // передать сюда ключ строки и вернуть заначение параметра
    protected int getImageResource(String text) {
        // Eight keys have their own icon; every other key, duress_alarm and fire-unrelated ones
        // like fuse_fail included, falls to the tamper icon.
        switch (text) {
            case "panic_alarm": {
                return R.drawable.ic_troubles_panic;
            }
            case "fire_alarm": {
                return R.drawable.ic_troubles_fire;
            }
            case "ethernet_fail": {
                return R.drawable.ic_troubles_ethernet_fail;
            }
            case "medical_alarm": {
                return R.drawable.ic_troubles_medical_alarm;
            }
            case "rf_jamming_alarm": {
                return R.drawable.ic_troubles_rf_jamming;
            }
            case "mains_fail": {
                return R.drawable.ic_troubles_power_fail;
            }
            case "low_battery": {
                return R.drawable.ic_troubles_battery_low;
            }
            case "gprs_fail": {
                return R.drawable.ic_troubles_gsm;
            }
            default:
                return R.drawable.ic_troubles_tamper;
        }

    }

    /**
     * Caches the row's child views so that recycled rows skip the lookups.
     */
    public static class ViewHolder {
        TextView txt;
        ImageView troub_img_trouble;
        TextView tvZoneName;

    }



}
