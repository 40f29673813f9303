/*
 * Shows ScheduleData items as rows with a title and a subtitle. The title is the action's display
 * name followed by the names of the target areas or outputs, looked up in the current panel of
 * UserSession. The subtitle lists short weekday names and the time. Tapping the row edits the
 * schedule, the delete button deletes it, and the switch flips its disabled flag and sends it for
 * update, all through CallToSchedulesInterface. setData replaces the contents and addData appends
 * to them, and both notify the list.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.CollectionUtil;
import com.galvinix.gatewaymobile.interfaces.CallToSchedulesInterface;
import com.galvinix.gatewaymobile.models.AreaModel;
import com.galvinix.gatewaymobile.models.OutputModel;
import com.galvinix.gatewaymobile.network.model.response.ScheduleData;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SchedulesAdapter extends ArraySwipeAdapter<ScheduleData> {
    private CallToSchedulesInterface schedulesInterface;
    /**
     * The same list handed to the superclass, so getItems exposes the adapter's live contents.
     */
    private final List<ScheduleData> items;

    public SchedulesAdapter(Context context, List<ScheduleData> objects, CallToSchedulesInterface schedulesInterface) {
        super(context, R.layout.row_schedule_item, objects);
        this.items = objects;
        this.schedulesInterface = schedulesInterface;
    }

    public List<ScheduleData> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reads the item before the view is set up, because the listeners below capture it.
        final ScheduleData data = (ScheduleData) super.getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_schedule_item, parent, false);

            holder.tvAction = convertView.findViewById(R.id.tvAction);
            holder.tvTime = convertView.findViewById(R.id.tvTime);
            holder.btnDelete = convertView.findViewById(R.id.btnDelete);
            holder.switchOnOff = convertView.findViewById(R.id.switchSchedule);
            holder.swEdit = convertView.findViewById(R.id.swEdit);
            holder.rlSchedule = convertView.findViewById(R.id.rlScheduleRowMain);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Click listeners are reset on every bind, so a recycled row edits or deletes the schedule
        // it now shows.
        holder.rlSchedule.setOnClickListener(v -> schedulesInterface.editSchedule(data));

        holder.btnDelete.setOnClickListener(v -> schedulesInterface.deleteSchedule(data));

        // Detaching the listener first stops setChecked from sending an update while the row is
        // being bound. The switch is on when the schedule is not disabled.
        holder.switchOnOff.setOnCheckedChangeListener(null);
        holder.switchOnOff.setChecked(!data.disabled);

        // A user toggle sets disabled to the opposite of isChecked and then sends the schedule for
        // update.
        holder.switchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (data != null) {
                        data.disabled = false;
                        schedulesInterface.updateSchedule(data);
                    }
                } else {
                    if (data != null) {
                        data.disabled = true;
                        schedulesInterface.updateSchedule(data);
                    }
                }
            }
        });
        if (data != null) {
            holder.tvAction.setText(generateActionTitle(data));
            holder.tvTime.setText(generateActionTimeSubTitle(data));
        }

        return convertView;
    }

    /**
     * The hour is not padded, and the minute is padded to two digits. Example: days [1,3], hour 7,
     * minute 5 gives "Mon,Wed 7:05" in an English locale.
     */
    private String generateActionTimeSubTitle(ScheduleData item) {
        return getDaysOfWeekDisplay(item) + " " + item.hour +
                ":" + (item.minute >= 10 ? item.minute + "" : "0" + item.minute);
    }

    /**
     * Area actions read area ids and all other actions read output ids. Any id with no match in
     * the current panel is skipped.
     */
    private String generateActionTitle(ScheduleData item) {
        String prefix = item.action.getDisplayName();
        String result;
        List<String> titles = new ArrayList<>();
        List<Integer> ids;
        if(item.action.getType() == ScheduleData.ActionType.Area){
            ids = item.params.getAreaIds();
        }else{
            ids = item.params.getOutputIds();
        }
        // For each id, the loop scans the panel's list and keeps only the first item with a
        // matching id, so the names follow the order of the ids.
        if (item.action.getType() == ScheduleData.ActionType.Area) {
            ArrayList<AreaModel> areas = UserSession.getInstance().getCurrentPanel().getAreas();
            for (int i = 0; i < ids.size(); i++) {
                for (int j = 0; j < areas.size(); j++) {
                    if (areas.get(j).getId() == ids.get(i)) {
                        titles.add(areas.get(j).getName());
                        break;
                    }
                }
            }
        } else {
            ArrayList<OutputModel> outputs = UserSession.getInstance().getCurrentPanel().getOutputs();
            for (int i = 0; i < ids.size(); i++) {
                for (int j = 0; j < outputs.size(); j++) {
                    if (outputs.get(j).getId() == ids.get(i)) {
                        titles.add(outputs.get(j).getName());
                        break;
                    }
                }
            }
        }
        // With no names matched, the result is the prefix followed by a single space.
        result = prefix + " " + TextUtils.join(", ", titles);
        return result;
    }

    private String getDaysOfWeekDisplay(ScheduleData item) {
        // getShortWeekdays is indexed by Calendar day constants from 1 to 7, which is why each
        // code is mapped through those constants.
        String[] weekDays = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
        return TextUtils.join(",", CollectionUtil.transform(item.daysOfWeek, (i) -> {
            // Day codes run from 0 for Sunday to 6 for Saturday. Any code outside that range is
            // also shown as Sunday. The names are joined with commas and no spaces.
            switch (i) {
                case 1:
                    return weekDays[Calendar.MONDAY];
                case 2:
                    return weekDays[Calendar.TUESDAY];
                case 3:
                    return weekDays[Calendar.WEDNESDAY];
                case 4:
                    return weekDays[Calendar.THURSDAY];
                case 5:
                    return weekDays[Calendar.FRIDAY];
                case 6:
                    return weekDays[Calendar.SATURDAY];
                case 0:
                    return weekDays[Calendar.SUNDAY];
                default:
                    return weekDays[Calendar.SUNDAY];
            }
        }));
    }

    /**
     * Replaces every schedule and then redraws the list.
     */
    public void setData(List<ScheduleData> items) {
        clear();
        addAll(items);

        notifyDataSetChanged();
    }

    /**
     * Appends to the existing schedules and then redraws the list.
     */
    public void addData(List<ScheduleData> items) {
        addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return 0;
    }

    public static class ViewHolder {
        TextView tvAction;
        TextView tvTime;
        Button btnDelete;
        Switch switchOnOff;
        SwipeLayout swEdit;
        RelativeLayout rlSchedule;
    }

}
