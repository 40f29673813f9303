/*
 * Binds a list of EmergencyPhone entries to swipe-capable rows, showing each entry's one-based
 * position and its number, or a gray hint when the number is empty. The adapter keeps the list
 * given to the constructor, and setItems refills that same list in place. Row taps and delete taps
 * go to the CallToEmergencyPhonesInterface with the tapped entry and the whole list, so the
 * receiver decides how entries are edited or removed.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.EmergencyPhone;
import com.galvinix.gatewaymobile.interfaces.CallToEmergencyPhonesInterface;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EmergencyPhonesAdapter extends ArraySwipeAdapter<EmergencyPhone> {
    private int resId;
    /**
     * The list object passed to the base adapter in the constructor; it is handed to the callback
     * on every tap.
     */
    private List<EmergencyPhone> items;
    private CallToEmergencyPhonesInterface callToEmergencyPhonesInterface;

    public EmergencyPhonesAdapter(Context context, int resource, List<EmergencyPhone> objects, CallToEmergencyPhonesInterface callToReportChannelsInterface) {
        super(context, resource, objects);
        this.resId = resource;
        this.items = objects;
        this.callToEmergencyPhonesInterface = callToReportChannelsInterface;
    }

    /**
     * Clears and refills the held list instead of replacing the reference, and sends no change
     * notification itself; a null argument throws from addAll.
     */
    public void setItems(List<EmergencyPhone> objects){
        if(this.items != null)
            this.items.clear();
        else
            this.items = new ArrayList<>();
        this.items.addAll(objects);
    }

    public List<EmergencyPhone> getItems(){
        return items;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row carries its holder in the tag, so view lookups run only once per inflated
        // row.
        EmergencyPhonesViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new EmergencyPhonesViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null){
                convertView = inflater.inflate(this.resId, parent, false);

                viewHolder.tvEmgSerialNumber = convertView.findViewById(R.id.tvEmgSerialNumber);
                viewHolder.tvEmgPhoneNumber = convertView.findViewById(R.id.tvEmgPhoneNumber);
                viewHolder.btnDelete = convertView.findViewById(R.id.btnDeleteEmgNumber);
                viewHolder.rlEmergencyPhoneRow = convertView.findViewById(R.id.rlEmergencyPhoneRow);

                convertView.setTag(viewHolder);
            }
        } else {
            viewHolder = (EmergencyPhonesViewHolder) convertView.getTag();
        }
        final EmergencyPhone item = (EmergencyPhone) getItem(position);
        if (item != null){
            // Serial numbers are zero-based in the model: serial 0 is shown as "1." and serial 4
            // as "5.".
            String serialNumText = String.format("%d.",item.getSerialNumber() + 1);
            viewHolder.tvEmgSerialNumber.setText(serialNumText);
            String emgPhoneNumber = item.getPhoneNumber();
            // An empty number marks an unused slot: it shows the tap-to-add hint in gray and
            // disables delete. Both branches set color and enabled state so a recycled row drops
            // the values of the row it showed before.
            if(emgPhoneNumber.isEmpty()){
                viewHolder.tvEmgPhoneNumber.setText(getContext().getString(R.string.tap_to_add));
                viewHolder.tvEmgPhoneNumber.setTextColor(getContext().getResources().getColor(R.color.gray));
                viewHolder.btnDelete.setEnabled(false);
            } else {
                viewHolder.tvEmgPhoneNumber.setText(emgPhoneNumber);
                viewHolder.tvEmgPhoneNumber.setTextColor(getContext().getResources().getColor(R.color.black));
                viewHolder.btnDelete.setEnabled(true);
            }
        }

        // Listeners are reattached on every bind so a recycled row reports the entry at its
        // current position.
        viewHolder.btnDelete.setOnClickListener(view -> callToEmergencyPhonesInterface.deleteEmergencyPhone(item, items));
        viewHolder.rlEmergencyPhoneRow.setOnClickListener(view -> callToEmergencyPhonesInterface.openEditDialog(item, items));
        // Throws NullPointerException rather than returning null when no row could be inflated, as
        // the NonNull return requires.
        Objects.requireNonNull(convertView);
        return convertView;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    private static class EmergencyPhonesViewHolder{
        TextView tvEmgSerialNumber;
        TextView tvEmgPhoneNumber;
        Button btnDelete;
        RelativeLayout rlEmergencyPhoneRow;
    }

}
