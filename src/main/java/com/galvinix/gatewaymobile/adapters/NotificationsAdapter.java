/*
 * Lists notification filter entries as rows, each with a translated title and a checkbox bound to
 * the entry's boolean value. Ticking a box writes the new value straight into the entry. When
 * server updates are enabled, it also starts a FilterNotificationThread with mode 2 and the stored
 * observer. setNotifications swaps the whole data set.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.FilterNotificationThread;
import com.galvinix.gatewaymobile.classes.UserPanel;
import com.galvinix.gatewaymobile.interfaces.Observer;

import java.util.ArrayList;
import java.util.List;

public class NotificationsAdapter extends ParentAdapter<UserPanel.NotificationsFilter.Notification> {
    private Observer listener;
    /**
     * Defaults to true; only the five-argument constructor can turn off the thread started on each
     * checkbox change.
     */
    private boolean updateServer = true;

    public NotificationsAdapter(Context context, Observer listener, int resId, List objects) {
        super(context, resId, objects);
        this.listener = listener;
    }

    public NotificationsAdapter(Context context, Observer listener, int resId, List objects, boolean updateServer) {
        super(context, resId, objects);
        this.listener = listener;
        this.updateServer = updateServer;
    }

    /**
     * Clears and refills the adapter's contents from the given list, in the same order.
     */
    public void setNotifications(ArrayList<UserPanel.NotificationsFilter.Notification> list) {
        clear();
        addAll(list);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ViewHolder viewHolder;
        UserPanel.NotificationsFilter.Notification item = getItem(position);

        if (rowView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(resId, parent, false);
            viewHolder.tvNotificationTitle = rowView.findViewById(R.id.tvNotificationTitle);
            viewHolder.cbNotification = rowView.findViewById(R.id.cbNotification);

            rowView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) rowView.getTag();

        if (item != null) {
            viewHolder.tvNotificationTitle.setText(getTranslateKey(item.key));
            // A reused row still carries the previous entry's listener. Removing it before
            // setChecked stops the new value from being written into the old entry, and from
            // starting a server update.
            viewHolder.cbNotification.setOnCheckedChangeListener(null);
            viewHolder.cbNotification.setChecked(item.value);
            viewHolder.cbNotification.setOnCheckedChangeListener((buttonView, isChecked) -> {
                item.value = isChecked;
                if(updateServer)
                    new FilterNotificationThread(context, listener, 2).executeOnThreadPool();
            });
        }

        return rowView;
    }


    public static class ViewHolder {
        TextView tvNotificationTitle;
        CheckBox cbNotification;
    }

    /**
     * Translates a filter key into a display string, and returns an unknown key unchanged. A null
     * key would throw NullPointerException, because the switch is on a String.
     */
    private String getTranslateKey(String key) {
        Resources resources = context.getResources();
        switch (key) {
            case "all":
                return resources.getString(R.string.all);
            case "take_picture":
                return resources.getString(R.string.take_pic_title);
            case "alarm":
                return resources.getString(R.string.alarm_title);
            case "troubles":
                return resources.getString(R.string.troubles_title);
            case "information":
                return resources.getString(R.string.info_title);
            case "configuration":
                return resources.getString(R.string.config_title);
            case "user_association":
                return resources.getString(R.string.user_title);
            case "arm":
                return resources.getString(R.string.arm_title1);
            default:
                return key;
        }

    }
}
