/*
 * Builds rows for the panel's outputs, with one layout for sirens and another for all other
 * outputs. An output counts as a siren when its type code maps, in Consts.deviceTypeCodeMap, to a
 * name containing "SRN". Each row shows the output's name, a state toggle, a progress spinner, and
 * either its troubles in red or a ready message in green. Tapping the toggle shows the spinner and
 * passes the output to the listener. The temperature, the rename dialog and the long-press delete
 * depend on the current panel in UserSession.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.dialogs.EditDeviceNameDialog;
import com.galvinix.gatewaymobile.global.Consts;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToOutputsInterface;
import com.galvinix.gatewaymobile.models.OutputModel;
import com.galvinix.gatewaymobile.models.PanelModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OutputsAdapter extends ParentAdapter {
    private CallToOutputsInterface fListener;

    public OutputsAdapter(Context context, int resId, List<OutputModel> list, CallToOutputsInterface fListener) {
        super(context, resId, list);
        this.fListener = fListener;
    }

    /**
     * Two view types let the list recycle a siren row only as a siren row, and a regular row only
     * as a regular one.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // Type 1 is a siren row, type 0 a regular row, matching the layout chosen in getView.
    @Override
    public int getItemViewType(int position) {
        OutputModel item = (OutputModel) getItem(position);
        if (item != null) {
            Pair<String, Integer> pairDeviceInfo = Consts.deviceTypeCodeMap.get(item.getType());
            if (pairDeviceInfo != null && pairDeviceInfo.first.contains("SRN")) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ViewHolder viewHolder;

        // The inflated layout follows the item's type, and getItemViewType uses the same test.
        OutputModel item = (OutputModel) getItem(position);
        Resources resources = context.getResources();

        if (rowView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null && item != null) {
                int type = item.getType();

                Pair<String, Integer> pairDeviceInfo = Consts.deviceTypeCodeMap.get(type);
                if(pairDeviceInfo != null && pairDeviceInfo.first.contains("SRN")){
                    rowView = inflater.inflate(R.layout.row_output_siren, parent, false);
                }else{
                    rowView = inflater.inflate(resId, parent, false);
                }
                viewHolder.tvOutputName = rowView.findViewById(R.id.tvOutputName);
                viewHolder.tvOutputStatus = rowView.findViewById(R.id.tvOutputStatus);
                viewHolder.tvOutputTemperature = rowView.findViewById(R.id.tvTemperatureOutput);
                viewHolder.pbOutput = rowView.findViewById(R.id.pbOutput);
                viewHolder.tbOutputActive = rowView.findViewById(R.id.tbOutputActive);
                viewHolder.ibEdit = rowView.findViewById(R.id.ibEditOutput);
                viewHolder.rlOutputInfo = rowView.findViewById(R.id.rlOutputInfo);

                rowView.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        viewHolder.tvOutputStatus.setSelected(true);
        viewHolder.tvOutputName.setSelected(true);

        if (item != null && item.getId() != -1) {
            if (item.isProgressBarShow()) {
                viewHolder.pbOutput.setVisibility(View.VISIBLE);
            } else {
                viewHolder.pbOutput.setVisibility(View.GONE);
            }

            if (item.isProgressBarShow()) {
                viewHolder.pbOutput.setVisibility(View.VISIBLE);
            } else {
                viewHolder.pbOutput.setVisibility(View.INVISIBLE);
            }

            final ProgressBar pbOutput = viewHolder.pbOutput;
            // The spinner flag is stored on the item, so a later rebind of this row keeps the
            // spinner visible.
            viewHolder.tbOutputActive.setOnClickListener(view -> {
                item.setIsProgressBarShow(true);
                pbOutput.setVisibility(View.VISIBLE);
                fListener.toggleActivate(item);
            });

            if (item.isProgressBarShow()) {
                pbOutput.setVisibility(View.VISIBLE);
            } else {
                pbOutput.setVisibility(View.INVISIBLE);
            }

            viewHolder.tvOutputName.setText(item.getName());

            if (item.isState()) {
                viewHolder.tbOutputActive.setChecked(true);
            } else {
                viewHolder.tbOutputActive.setChecked(false);
            }

            ArrayList<String> arrTroubles = new ArrayList<>();
            // isTroubleExist fills arrTroubles while it checks. Its result picks between the red
            // trouble list and the green ready text.
            if (item.isTroubleExist(arrTroubles, context)) {
                viewHolder.tvOutputStatus.setTextColor(ContextCompat.getColor(context, R.color.redState));
                String strTroubles = getTroublesArrayList(arrTroubles);
                viewHolder.tvOutputStatus.setText(strTroubles == null ? "" : strTroubles);
            } else {
                viewHolder.tvOutputStatus.setTextColor(ContextCompat.getColor(context, R.color.greenState));
                viewHolder.tvOutputStatus.setText(context.getResources().getString(R.string.ready_regular));
            }

        } else {
            viewHolder.tvOutputName.setText("Output " + item.getName());
        }

        PanelModel panelModel = UserSession.getInstance().getCurrentPanel();

        int panelVersionInt = GlobalMethods.getPanelSubVersion(panelModel);
        boolean isPanelVerStartWithOne = GlobalMethods.isPanelVerStartWithOne(panelModel);
        // Temperature is shown only when the panel sub-version is at least 82, the version does
        // not start with one, and the link type is 1. For example, sub-version 85 with link type 1
        // shows it, while sub-version 80 hides it.
        if(panelVersionInt >= 82 && !isPanelVerStartWithOne && item.getLinkType() == 1){
            viewHolder.tvOutputTemperature.setVisibility(View.VISIBLE);
            int temperature = item.getTemperature();
            viewHolder.tvOutputTemperature.setText(resources.getString(R.string.temperature_forkey, temperature + "" ));
        }else{
            viewHolder.tvOutputTemperature.setVisibility(View.INVISIBLE);
        }


        // Any failure while reading the current panel's version just hides the edit button.
        // Otherwise the button and the rename tap appear only for versions starting with "0".
        try {
            viewHolder.ibEdit.setVisibility(UserSession.getInstance().getCurrentPanel().getPanelVersion().startsWith("0") ? View.VISIBLE : View.INVISIBLE);
            if (viewHolder.ibEdit.getVisibility() == View.VISIBLE) {
                viewHolder.rlOutputInfo.setOnClickListener(view -> {
                    // The dialog callback renames the item in place. notifyDataSetChanged then
                    // rebinds the rows so the new name shows.
                    new EditDeviceNameDialog(getContext(), null, item, null, s -> {
                        item.setName(s);
                        notifyDataSetChanged();
                        return null;
                    }).show();
                });
            }
        } catch (Throwable e) {
            viewHolder.ibEdit.setVisibility(View.INVISIBLE);
        }

        if(rowView != null) {
            // Returning false means the long click is not consumed after the delete request is
            // passed on.
            rowView.setOnLongClickListener(view -> {
                fListener.deleteOutput(item);
                return false;
            });
        }

        Objects.requireNonNull(rowView);
        return rowView;
    }

    /**
     * Joins troubles with commas and no spaces. For example, ["Low battery", "Tamper"] becomes
     * "Low battery,Tamper", and an empty list gives "".
     */
    private String getTroublesArrayList(ArrayList<String> arrTroubles) {
        StringBuilder sb = new StringBuilder();

        for(String sTrouble: arrTroubles){
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(sTrouble);
        }

        return sb.toString();
    }

    public static class ViewHolder {
        TextView tvOutputName;
        TextView tvOutputStatus;
        TextView tvOutputTemperature;
        ProgressBar pbOutput;
        ToggleButton tbOutputActive;
        ImageButton ibEdit;
        RelativeLayout rlOutputInfo;
    }
}
