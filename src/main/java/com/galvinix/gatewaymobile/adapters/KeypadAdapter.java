/*
 * Binds KeypadModel entries to rows showing a keypad name, a ready or trouble status and, on
 * suitable panels, the keypad temperature. What a row offers depends on the current panel from
 * UserSession: from sub-version 84 up a tap opens EditDeviceNameDialog, and an accepted name is
 * written to the model and the list redrawn. Temperature needs sub-version 82 or higher and a
 * panel version that does not start with one.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.dialogs.EditDeviceNameDialog;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.models.KeypadModel;
import com.galvinix.gatewaymobile.models.PanelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is using for binding Keypads data to custom rows when loading keypads
 */

public class KeypadAdapter extends ParentAdapter {

    /**
     * The base adapter has no type argument, so getView casts each item to KeypadModel.
     */
    public KeypadAdapter(Context context, int resource, List<KeypadModel> dataModelArrayList) {
        super(context, resource, dataModelArrayList);
    }

    @NonNull
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        KeypadModel item = (KeypadModel) getItem(position);

        ViewHolder viewHolder;
        if (v == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {

                v = inflater.inflate(this.resId, parent, false);
                viewHolder.tvKeypadName = v.findViewById(R.id.tvKeypadName);
                viewHolder.tvKeypadStatus = v.findViewById(R.id.tvKeypadStatus);
                viewHolder.tvKeypadTemperature = v.findViewById(R.id.tvKeypadTemperature);
                viewHolder.ivEditArrow = v.findViewById(R.id.ivEditKeypad);
                viewHolder.pbKeypad = v.findViewById(R.id.pbKeypad);
                v.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        // Below sub-version 84 the progress bar and edit arrow are hidden and no tap listener is
        // set, so renaming is offered only from 84 up.
        if (GlobalMethods.getPanelSubVersion(UserSession.getInstance().getCurrentPanel()) < 84) {
            viewHolder.pbKeypad.setVisibility(View.INVISIBLE);
            viewHolder.ivEditArrow.setVisibility(View.INVISIBLE);
        } else {
            // The dialog callback renames the model in place and calls notifyDataSetChanged so the
            // row is bound again with the new name; it returns null because the callback type
            // expects a return value.
            v.setOnClickListener(v1 -> new EditDeviceNameDialog(getContext(), null, null, item, newName -> {
                if (item != null) {
                    item.setName(newName);
                    notifyDataSetChanged();
                }
                return null;
            }).show());
        }

        if (item != null) {
            String keypadName = item.getName();
            // A name stored as the text "null" or left empty falls back to the numbered keypad
            // title; ids are zero-based, so id 0 gives the title with "1".
            if (keypadName.equals("null") || keypadName.equals("")) {
                String keypadNumber = String.valueOf(item.getId() + 1);
                keypadName = context.getResources().getString(R.string.keypad_title, keypadNumber);
            }
            viewHolder.tvKeypadName.setText(keypadName);
        }

        viewHolder.tvKeypadStatus.setSelected(true);

        ArrayList<String> arrayTrouble = new ArrayList<>();

        // arrayTrouble is passed to isTroubleExist and then joined into the status text, so its
        // entries come from that call; a null item counts as no trouble and shows the green ready
        // status.
        boolean isTroubles = item != null && item.isTroubleExist(arrayTrouble, context);
        if (isTroubles) {
            viewHolder.tvKeypadStatus.setTextColor(ContextCompat.getColor(context, R.color.redState));
            String troubles = getTroublesArrayList(arrayTrouble);
            viewHolder.tvKeypadStatus.setText(troubles);
        } else {
            viewHolder.tvKeypadStatus.setTextColor(ContextCompat.getColor(context, R.color.greenState));
            viewHolder.tvKeypadStatus.setText(context.getResources().getString(R.string.ready_regular));
        }

        PanelModel curPanel = UserSession.getInstance().getCurrentPanel();
        int subVersion = GlobalMethods.getPanelSubVersion(curPanel);
        boolean isPanelVerStartWithOne = GlobalMethods.isPanelVerStartWithOne(curPanel);
        // A null item still shows the temperature view, with a value of 0.
        if (subVersion >= 82 && !isPanelVerStartWithOne) {
            Resources res = context.getResources();
            viewHolder.tvKeypadTemperature.setVisibility(View.VISIBLE);
            int temperature = 0;
            if (item != null) {
                temperature = item.getTemperature();
            }

            viewHolder.tvKeypadTemperature.setText(res.getString(R.string.temperature_forkey, "" + temperature));
        } else {
            viewHolder.tvKeypadTemperature.setVisibility(View.INVISIBLE);
        }
        return v;
    }

    /**
     * Joins the texts with commas and no spaces, so ["A", "B"] gives "A,B"; an empty list gives an
     * empty string.
     */
    private String getTroublesArrayList(ArrayList<String> troubleExistList) {
        StringBuilder sb = new StringBuilder();
        for (String troubles : troubleExistList) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(troubles);
        }
        return sb.toString();
    }

    public static class ViewHolder {
        TextView tvKeypadName;
        TextView tvKeypadStatus;
        TextView tvKeypadTemperature;
        ImageView ivEditArrow;
        ProgressBar pbKeypad;
    }
}
