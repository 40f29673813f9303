/*
 * Fills swipeable rows with a panel user's names and email. The delete button behind each row
 * passes the user's id to the panel-users interface. A user that can be deleted gets an arrow, a
 * white background and swipe enabled. Any other user gets a lock icon, a gray background and swipe
 * turned off, so the delete button cannot be reached. Rows are reused through a view holder kept
 * in the row's tag.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.UserPanel;
import com.galvinix.gatewaymobile.interfaces.CallToPanelUsersInterface;
import com.daimajia.swipe.SwipeLayout;

import java.util.List;

public class PanelUserAdapter extends ParentAdapter {

    private CallToPanelUsersInterface callToPanelUsersInterface;

    public PanelUserAdapter(Context context, int resource, List<UserPanel> objects, CallToPanelUsersInterface callToMainInterface) {
        super(context, resource, objects);
        callToPanelUsersInterface = callToMainInterface;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ViewHolder viewHolder;

        UserPanel item = (UserPanel) getItem(position);

        if(item != null) {
            // Logs the bound user's name under the tag PanelUserAdapter each time a row is bound.
            Log.d("PanelUserAdapter", "getView:" + item.getPName());
        }

        if (rowView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(resId, parent, false);

            viewHolder.tvPName = rowView.findViewById(R.id.tvPName);
            viewHolder.tvFName = rowView.findViewById(R.id.tvFName);
            viewHolder.tvEmail = rowView.findViewById(R.id.tvEmail);
            viewHolder.swipe = rowView.findViewById(R.id.swipe);
            viewHolder.rlPanelUsersRowMain = rowView.findViewById(R.id.rlPanelUsersRowMain);
            viewHolder.btnDelete = rowView.findViewById(R.id.btnDelete);
            viewHolder.ivDeleteUserArrow = rowView.findViewById(R.id.ivDeleteUserArrow);

            rowView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) rowView.getTag();

        if(item != null){
            viewHolder.tvPName.setText(item.getPName());
            viewHolder.tvFName.setText(item.getFName());
            viewHolder.tvEmail.setText(item.getEmail());
        }

        // The listener is set again on every bind, so a reused row deletes the user now bound to
        // it, not an earlier one.
        viewHolder.btnDelete.setOnClickListener(v -> {
            if(item != null){
                callToPanelUsersInterface.deletePanelUser(item.getId());
            }
        });
        // A null item falls into the locked branch, so its row cannot be swiped open.
        if (item != null && item.isCanBeDeleted()) {
            viewHolder.ivDeleteUserArrow.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_right_gray));
            viewHolder.rlPanelUsersRowMain.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            viewHolder.swipe.setSwipeEnabled(true);
        } else {
            viewHolder.ivDeleteUserArrow.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lock_24px_new));
            viewHolder.rlPanelUsersRowMain.setBackgroundColor(ContextCompat.getColor(context, R.color.gray2));
            viewHolder.swipe.setSwipeEnabled(false);
        }

        return rowView;
    }

    public static class ViewHolder{
        TextView tvPName;
        TextView tvFName;
        TextView tvEmail;
        SwipeLayout swipe;
        RelativeLayout rlPanelUsersRowMain;
        Button btnDelete;
        ImageView ivDeleteUserArrow;
    }
}
