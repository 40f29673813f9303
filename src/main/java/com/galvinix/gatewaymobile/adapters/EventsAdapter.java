/*
 * Binds Event objects to rows of an events list: each row shows the event text, an icon and the
 * creation time converted from UTC to local time. Events with cid 1130, 1131 or 1133 that carry
 * pictures get a picture count in the title and a photo icon. A tap on any row is forwarded to
 * showPictures, but only some cids leave the row clickable. Drawing the final row asks the
 * callback for the next batch of events, so the list grows as the user scrolls to its end.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.Event;
import com.galvinix.gatewaymobile.classes.EventAlarmPicture;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToEventsInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class is using for binding events data to custom rows when loading events
 */

public class EventsAdapter extends ParentAdapter<Event> {
    /**
     * Built once per adapter with the configured locale, so weekday and month names follow the
     * user's language; the pattern puts the year first, then weekday, month, day, two spaces and a
     * 24-hour time.
     */
    private final SimpleDateFormat dateFormat;
    private CallToEventsInterface callToEventInterface;

    public EventsAdapter(Context context, int resource, List<Event> objects,
                         CallToEventsInterface callToEventInterface) {
        super(context, resource, objects);

        this.callToEventInterface = callToEventInterface;

        this.dateFormat = new SimpleDateFormat("yyyy,EEE MMM dd  HH:mm:ss",
                context.getResources().getConfiguration().locale);
    }

    @NonNull
    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        final Event event = getItem(position);

        ViewHolder viewHolder;
        if(v == null){
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            GlobalMethods.checkIsNull(inflater);
            v = inflater.inflate(this.resId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = v.findViewById(R.id.tvEventTitle);
            viewHolder.tvDate = v.findViewById(R.id.tvDate);
            viewHolder.symbol = v.findViewById(R.id.symbol);
            viewHolder.iconPhoto = v.findViewById(R.id.icon_photo);
            viewHolder.rowView = v;
            v.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) v.getTag();
        }

        // The listener is set before the cid switch below because setting a click listener makes a
        // view clickable; the switch then decides the final clickable state.
        viewHolder.rowView.setOnClickListener(v1 -> callToEventInterface.showPictures(position, event));

        // Marks the title as selected, which a TextView needs for marquee scrolling of long text.
        viewHolder.title.setSelected(true);

        GlobalMethods.checkIsNull(event);
        // Timestamps may carry more than three fractional digits; the regex keeps the first three,
        // so ".1234567Z" becomes ".123Z" and fits the SSS pattern. If parsing still fails the date
        // text is not set, so a recycled row keeps the date it showed before.
        Date eventCreateDate = GlobalMethods.getDateByFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",event.getCreated().replaceFirst("\\.(\\d{3})\\d*Z$", ".$1Z"));
        if(eventCreateDate != null){
            Date eventDate = GlobalMethods.convertDateToLocal(eventCreateDate, "UTC", context);
            viewHolder.tvDate.setText(dateFormat.format(eventDate.getTime()));
        }

        viewHolder.title.setText(event.getText());
        int arrPicSize = 0;

        // Only the picture-alarm cids are checked for pictures; with 3 pictures the title becomes
        // the text followed by "( 3 " and the pictures label and ")", while zero pictures leave
        // the plain text set above.
        if((event.getCid() == 1130 || event.getCid() == 1133 || event.getCid() == 1131) && event instanceof EventAlarmPicture){
            arrPicSize = ((EventAlarmPicture) event).getArrPic().size();

            if(arrPicSize > 0){
                viewHolder.title.setText(event.getText() + " ( " + arrPicSize + " " + context.getString(R.string.pictures) +" )");
            }
        }

        viewHolder.symbol.setImageResource(event.getIcon());

        // Both visibility states are set so a recycled row never keeps the photo icon of an
        // earlier event.
        viewHolder.iconPhoto.setVisibility(arrPicSize > 0?View.VISIBLE:View.GONE);

        // Only cids 1130, 1131, 1133 and 5200 leave the row clickable; every other cid, listed or
        // not, turns clicking off.
        switch (event.getCid()){
            case 1100:
                viewHolder.rowView.setClickable(false);
                break;
            case 1110:
                viewHolder.rowView.setClickable(false);
                break;
            case 1120:
                viewHolder.rowView.setClickable(false);
                break;
            case 1130:
            case 1131:
            case 1133:
                viewHolder.rowView.setClickable(true);
                break;
            case 1137:
                viewHolder.rowView.setClickable(false);
                break;
            case 1302:
                viewHolder.rowView.setClickable(false);
                break;
            case 1344:
                viewHolder.rowView.setClickable(false);
                break;
            case 1351:
                viewHolder.rowView.setClickable(false);
                break;
            case 1381:
                viewHolder.rowView.setClickable(false);
                break;
            case 1400:
            case 1401:
            case 1403:
            case 1407:
            case 1409:
            case 1441:
                viewHolder.rowView.setClickable(false);
                break;
            case 3400:
            case 3401:
            case 3409:
                viewHolder.rowView.setClickable(false);
                break;
            case 3440:
            case 3441:
                viewHolder.rowView.setClickable(false);
                break;
            case 5200:
                viewHolder.rowView.setClickable(true);
                break;
            default:
                viewHolder.rowView.setClickable(false);
                break;

        }

        // Positions are zero-based, so with 20 rows the request fires when position 19 is drawn;
        // it fires again each time that last row is drawn again.
        int lastRow = position + 1;
        if (lastRow == getCount()){
            Log.d("checkLastRow", "lastRow") ;
            callToEventInterface.addNextEvents();
        }

        return v;
    }

    /**
     * Replaces the whole content through the base adapter's clear and addAll.
     */
    public void setEvents(ArrayList<Event> events){
        clear();
        addAll(events);

    }

    public static class ViewHolder{
        View rowView;
        TextView title;
        TextView tvDate;
        ImageView symbol;
        ImageView iconPhoto;
    }
}
