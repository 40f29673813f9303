/*
 * Renders one row per zone, showing the zone's name, its areas, its ready or trouble status, its
 * temperature, a bypass button and a rename button. getView reads the ZoneModel and also the
 * session's current panel, for area names and the firmware version. A bypass tap sets the static
 * ZoneModel.isChangeBypassInProcess flag, shows the row spinner and delegates to
 * CallToZoneInterface. Only the constructor that takes a FragmentZone sets that interface.
 * Renaming goes through EditDeviceNameDialog, which writes the new name into the model and
 * redraws.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.dialogs.EditDeviceNameDialog;
import com.galvinix.gatewaymobile.fragments.FragmentZone;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToMainInterface;
import com.galvinix.gatewaymobile.interfaces.CallToZoneInterface;
import com.galvinix.gatewaymobile.models.AreaModel;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.galvinix.gatewaymobile.models.ZoneModel;

import java.util.ArrayList;
import java.util.List;

public class ZonesAdapter extends ParentAdapter<ZoneModel> {


    private CallToMainInterface mListener;
    private CallToZoneInterface fListener;
    private int currentPage;


    /**
     * The FragmentZone becomes fListener; the other constructor leaves it null, and the bypass
     * button then only sets the static flag.
     */
    public ZonesAdapter(Context context, int resource, List<ZoneModel> objects, CallToMainInterface callBackInterface, int currentPage, FragmentZone fragmentZones) {
        super(context, resource, objects);
        this.mListener = callBackInterface;
        this.currentPage = currentPage;
        this.fListener = fragmentZones;

    }


    public ZonesAdapter(Context context, int resource, List<ZoneModel> objects, CallToMainInterface callBackInterface, int currentPage) {
        super(context, resource, objects);
        this.mListener = callBackInterface;
        this.currentPage = currentPage;

    }

    /**
     * Replaces the contents of the adapter with the given zones.
     */
    public void setZones(ArrayList<ZoneModel> arrZones) {
        this.clear();
        this.addAll(arrZones);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final ZoneModel zone = getItem(position);
        Resources resources = context.getResources();
        if (convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Without an inflater, the adapter empties itself and detaches from the parent, which
            // is cast to ListView, and returns the still-null convertView.
            if (inflater == null) {
                this.clear();
                this.notifyDataSetChanged();
                ((ListView) parent).setAdapter(null);
                return convertView;
            }
            convertView = inflater.inflate(resId, parent, false);
            viewHolder.tvZoneName = (TextView) convertView.findViewById(R.id.tvZoneName);
            viewHolder.tvStatus = convertView.findViewById(R.id.tvZoneStatus);
            viewHolder.tvTemperature = convertView.findViewById(R.id.tvZoneTemperature);
            viewHolder.pbZone = convertView.findViewById(R.id.pbZone);
            viewHolder.btnBypass = (Button) convertView.findViewById(R.id.btnBypass); // кнопочка bypass
            viewHolder.tvAreasOfZone = (TextView) convertView.findViewById(R.id.tvZoneAreas);
            viewHolder.editIb = (ImageButton) convertView.findViewById(R.id.ibEditZone);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Stays empty when the zone is null or none of its area ids match a panel area, and the
        // row then shows the red "not belong area" text.
        String allAreaNamesSeparatedColon = "";
        if(zone != null){
            allAreaNamesSeparatedColon = getAreasNamesByIds(zone.getArrAreaId());
        }
        if(allAreaNamesSeparatedColon.length() > 0){
            viewHolder.tvAreasOfZone.setTextColor(ContextCompat.getColor(context, R.color.my_app_color));
            viewHolder.tvAreasOfZone.setText(allAreaNamesSeparatedColon);
        }else{
            viewHolder.tvAreasOfZone.setTextColor(ContextCompat.getColor(context, R.color.red));
            viewHolder.tvAreasOfZone.setText(R.string.not_belong_area);
        }

        // The selected state lets a TextView with marquee ellipsizing scroll long text.
        viewHolder.tvStatus.setSelected(true);
        viewHolder.tvZoneName.setSelected(true);

        // The spinner follows the model's flag, so it survives recycling and redraws until the
        // flag is cleared.
        if(zone != null && zone.isProgressBarShow()){
            viewHolder.pbZone.setVisibility(View.VISIBLE);
        }else{
            viewHolder.pbZone.setVisibility(View.GONE);
        }

        // Passed to both checks below, which can add entries to it; it is joined into the status
        // text only when trouble is true.
        ArrayList<String> arrTroubles = new ArrayList<>();

        boolean trouble = false;
        boolean open = false;

        if(zone != null)
        trouble = zone.isTroubleExist(arrTroubles); // проверяем, что в зоне телекомы всякие, то True
        if(zone != null)
        open = zone.isOpen(arrTroubles); // проверяем, что зона открыта-замкнута

        // Trouble has priority over open. If both are true, the row shows the red list of
        // troubles. If only open is true, it shows gray "not ready". If neither is true, it shows
        // green "ready".
        if(!trouble && !open){
            viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
            viewHolder.tvStatus.setText(context.getResources().getString(R.string.ready_regular));
        }else if(trouble){
            viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.red));
            String troubles = getTroublesArrayList(arrTroubles);
            viewHolder.tvStatus.setText(troubles);
        }else{
            viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.gray));
            viewHolder.tvStatus.setText(context.getResources().getString(R.string.not_ready_regular));
        }


        // Проверка Bypass или нет-------------------------------------------------------------------------------------------
        if(zone != null){

            if(!zone.isBypass()){
                viewHolder.btnBypass.setText(resources.getString(R.string.bypass_buttonsTxt));
            }else{
                viewHolder.btnBypass.setText(resources.getString(R.string.unbypass));
            }
        }

        if(zone != null){
            viewHolder.tvZoneName.setText(zone.getName());

            PanelModel panelModel = UserSession.getInstance().getCurrentPanel();
            int version = GlobalMethods.getPanelSubVersion(panelModel);
            boolean isPanelStart1 = GlobalMethods.isPanelVerStartWithOne(panelModel);

            // Temperature is shown only for sub version 82 or higher, a version not starting with
            // one, and link type 1. Example: sub version 85 with link type 1 shows the value; sub
            // version 80 hides it. INVISIBLE keeps the view's space in the layout.
            if(version >= 82 && !isPanelStart1 && zone.getLinkType() == 1){
                viewHolder.tvTemperature.setVisibility(View.VISIBLE);
                int temperature = zone.getTemperature();
                viewHolder.tvTemperature.setText(resources.getString(R.string.temperature_forkey,temperature+""));
            }else{
                viewHolder.tvTemperature.setVisibility(View.INVISIBLE);
            }
        }


        final ProgressBar pbZone = viewHolder.pbZone;
        viewHolder.btnBypass.setOnClickListener(view -> {
            // Set before the null check, so the flag is raised even when no fragment listener
            // exists.
            ZoneModel.isChangeBypassInProcess = true;
            if(fListener != null){
                // The spinner is shown at once, and the model flag keeps it visible when the row
                // is rebound.
                pbZone.setVisibility(View.VISIBLE);
                if(zone != null){
                    zone.setIsProgressBarShow(true);
                }
                fListener.setBypass(zone);
            }

        });



        try{
            // The edit button is visible only when the panel version string starts with "0"; any
            // exception, such as a missing panel or version, hides it.
            int visibility = UserSession.getInstance().getCurrentPanel().getPanelVersion().startsWith("0") ? View.VISIBLE : View.INVISIBLE;
            viewHolder.editIb.setVisibility(visibility);

        }catch(Throwable ex){
            viewHolder.editIb.setVisibility(View.INVISIBLE);
        }

        viewHolder.editIb.setOnClickListener(editView -> {

            // The callback stores the entered name on the zone and redraws so that the row shows
            // it.
            new EditDeviceNameDialog(getContext(), zone, null, null, s -> {

                if(zone != null){
                    zone.setName(s);
                    notifyDataSetChanged();
                }
                return null;
            }).show();
        });



        return convertView;
    }

    /**
     * Joins the entries with commas and no spaces; for example ["a","b"] gives "a,b", and an empty
     * list gives "".
     */
    private String getTroublesArrayList(ArrayList<String> arrTroubles) {

        StringBuilder builder = new StringBuilder();
        for(String s: arrTroubles){
            if(builder.length() > 0){
                builder.append(",");
            }
            builder.append(s);
        }
        return builder.toString();

    }

    /**
     * The order follows the panel's area list, not arrAreaIds. Example: panel areas 1 "Home" and 2
     * "Garage" with ids [2,1] give "Home,Garage". A repeated id repeats that area's name, and with
     * no current panel the result is "".
     */
    private String getAreasNamesByIds(ArrayList<Integer> arrAreaIds) {
        if (UserSession.getInstance().getCurrentPanel() != null){
            StringBuilder builder = new StringBuilder();
            for(AreaModel area: UserSession.getInstance().getCurrentPanel().getAreas())
                for (int i: arrAreaIds)
                    if(area.getId() == i){
                        if(builder.length() > 0){
                            builder.append(",");
                        }
                        builder.append(area.getName());
                    }
            return builder.toString();
        }
        return "";
    }


    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView tvZoneName;
        TextView tvStatus;
        TextView tvAreasOfZone;
        TextView tvTemperature;
        ProgressBar pbZone;
        ImageButton editIb;

        Button btnBypass;
    }





}
