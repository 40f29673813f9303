/*
 * Lists report channels as rows that show a type label, a phone number and an active switch. Type
 * code 3 is labelled SMS, 4 is labelled Voice, and any other code gets a fallback label. Tapping
 * the row or its edit button opens an edit dialog through CallToReportChannelsInterface. Toggling
 * the switch sets the channel's active flag and sends the channel for update. Inactive channels
 * and empty numbers are drawn in gray, and an empty number is replaced by a tap-to-add prompt.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.interfaces.CallToReportChannelsInterface;
import com.galvinix.gatewaymobile.network.model.response.ReportChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ReportChannelsAdapter extends ParentAdapter<ReportChannel> {
    private int resId;
    /**
     * The list given to the constructor, which setItems refills in place.
     */
    private List<ReportChannel> items;

    private CallToReportChannelsInterface callToReportChannelsInterface;

    public ReportChannelsAdapter(Context context, int resource
            , List<ReportChannel> objects, CallToReportChannelsInterface callToReportChannelsInterface) {
        super(context, resource, objects);
        this.resId = resource;
        this.items = objects;

        this.callToReportChannelsInterface = callToReportChannelsInterface;
    }

    /**
     * Clears and refills items but never calls notifyDataSetChanged, so the rows only redraw when
     * something else notifies. Passing items itself would empty it before the copy. A null
     * argument makes addAll throw.
     */
    public void setItems(List<ReportChannel> reportChannelList) {
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }

        items.addAll(reportChannelList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReportChannelsViewHolder reportChannelsViewHolder;
        if (convertView == null) {
            reportChannelsViewHolder = new ReportChannelsViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                convertView = layoutInflater.inflate(resId, parent, false);
                reportChannelsViewHolder.tvType = convertView.findViewById(R.id.tvChannelType);
                reportChannelsViewHolder.tvPhoneNumber = convertView.findViewById(R.id.tvPhoneNumber);
                // Saves the number's default text colours when the row is inflated. An active
                // channel can then restore them after a recycled view was grayed for an inactive
                // one.
                reportChannelsViewHolder.phoneNumberColors = reportChannelsViewHolder.tvPhoneNumber.getTextColors();
                reportChannelsViewHolder.switchActive = convertView.findViewById(R.id.switchActive);
                reportChannelsViewHolder.ibEdit = convertView.findViewById(R.id.ibEditReportChannel);
                reportChannelsViewHolder.rlEdit = convertView.findViewById(R.id.rlReportChannel);

                convertView.setTag(reportChannelsViewHolder);
            }
        } else {
            reportChannelsViewHolder = (ReportChannelsViewHolder) convertView.getTag();
        }
        final ReportChannel reportChannel = super.getItem(position);
        if (reportChannel != null) {
            String type;
            // Maps the numeric channel type to its display label.
            switch (reportChannel.getType()) {
                case 3:
                    type = "SMS";
                    break;
                case 4:
                    type = "Voice";
                    break;
                default:
                    type = "Uknown";
                    break;
            }

            reportChannelsViewHolder.tvType.setText(type);

            String phoneNumber = reportChannel.getPhoneNumber();
            // A reused row still holds the listener of the channel it showed before.
            reportChannelsViewHolder.switchActive.setOnCheckedChangeListener(null);
            // Runs while no listener is attached, so drawing the stored state does not send an
            // update.
            reportChannelsViewHolder.switchActive.setChecked(reportChannel.isActive());

            // The active state sets the colour first, and an empty number then overrides it with
            // gray. Example: an active channel with an empty number shows the gray tap-to-add
            // prompt.
            if (!reportChannel.isActive()) {
                reportChannelsViewHolder.tvPhoneNumber.setTextColor(context.getResources().getColor(R.color.gray));
            } else {
                reportChannelsViewHolder.tvPhoneNumber.setTextColor(reportChannelsViewHolder.phoneNumberColors);
            }

            // Requires a non-null phone number, because isEmpty is called on it directly.
            if (phoneNumber.isEmpty()) {
                reportChannelsViewHolder.tvPhoneNumber.setText(context.getString(R.string.tap_to_add));
                reportChannelsViewHolder.tvPhoneNumber.setTextColor(context.getResources().getColor(R.color.gray));
            } else {
                reportChannelsViewHolder.tvPhoneNumber.setText(phoneNumber);
            }
        }

        // The edit button and the whole row open the same dialog for this channel. If the item is
        // null, null is passed to the dialog.
        reportChannelsViewHolder.ibEdit.setOnClickListener(v -> callToReportChannelsInterface.openEditDialog(reportChannel));
        reportChannelsViewHolder.rlEdit.setOnClickListener(v -> callToReportChannelsInterface.openEditDialog(reportChannel));

        // The listener is attached only after setChecked, so only user toggles reach it. Both
        // branches set the active flag to isChecked and then send the update, even when the
        // channel is null.
        reportChannelsViewHolder.switchActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (reportChannel != null) {
                        reportChannel.setIsActive(true);
                    }

                    callToReportChannelsInterface.updateReportChannel(reportChannel);
                } else {
                    if (reportChannel != null) {
                        reportChannel.setIsActive(false);
                    }

                    callToReportChannelsInterface.updateReportChannel(reportChannel);
                }
            }
        });
        // If inflation did not happen, this throws NullPointerException rather than giving the
        // list a null row.
        Objects.requireNonNull(convertView);
        return convertView;
    }

    private static class ReportChannelsViewHolder {
        RelativeLayout rlEdit;
        TextView tvType;
        TextView tvPhoneNumber;
        ColorStateList phoneNumberColors;
        ImageButton ibEdit;
        Switch switchActive;
    }
}
