/*
 * Shows the users of a panel in a swipe-capable list. Tapping a row opens an edit dialog, and the
 * delete button opens a code-entry dialog. A long press toggles the user's delete mark, which is
 * kept on the UserModel itself. The list passed to the constructor is stored as items and is also
 * handed to the base adapter. Every long press filters items by that mark and reports the current
 * selection through CallToUsersOfPanelInterface, then redraws.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.global.CollectionUtil;
import com.galvinix.gatewaymobile.interfaces.CallToUsersOfPanelInterface;
import com.galvinix.gatewaymobile.models.UserModel;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;

import java.util.ArrayList;
import java.util.List;

public class UsersOfPanelAdapter extends ArraySwipeAdapter<UserModel> {

    protected int resId;
    private CallToUsersOfPanelInterface callToUsersOfPanelInterface;

    /**
     * Filtered on every long press to find the users currently marked for deletion.
     */
    private final List<UserModel> items;

    public UsersOfPanelAdapter(Context context, int rowViewResourceId, List<UserModel> objects, CallToUsersOfPanelInterface callToUsersOfPanelInterface) {
        super(context, rowViewResourceId, objects);
        this.items = objects;
        this.resId = rowViewResourceId;
        this.callToUsersOfPanelInterface = callToUsersOfPanelInterface;

    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final UserModel user = (UserModel) getItem(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resId, parent, false);
            viewHolder.tvUserName = convertView.findViewById(R.id.tvUserName);
            viewHolder.btnDelete = convertView.findViewById(R.id.btnDelete);
            viewHolder.swEditUser = convertView.findViewById(R.id.swEditUser);
            viewHolder.rlUserRowMain = convertView.findViewById(R.id.rlUserRowMain);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }



        // A gray background marks a user selected for deletion; white means not selected.
        viewHolder.rlUserRowMain.setBackgroundColor(ContextCompat.getColor(getContext(), user.isToIsDelete() ? R.color.gray : R.color.white));
        viewHolder.rlUserRowMain.setOnClickListener(v -> callToUsersOfPanelInterface.openEditDialog(user));
        viewHolder.rlUserRowMain.setOnLongClickListener(v -> {
            // Marking is refused when every other user is already marked, so at least one user
            // always stays unmarked. Example: with 3 users and 2 marked, filtered.size() is 2,
            // which equals 3 - 1, so long-pressing the third user only shows the toast. Unmarking
            // is always allowed.
            List filtered = CollectionUtil.filter(items, UserModel::isToIsDelete);
            if (!user.isToIsDelete()) {
                if (filtered.size() == getCount() - 1) {
                    Toast.makeText(getContext(), R.string.delete_all_users_error_msg, Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
            user.setIsToDelete(!user.isToIsDelete());


            // Filtered again after the toggle, so the callback receives the selection that
            // includes this change.
            callToUsersOfPanelInterface.selectForDelete(CollectionUtil.filter(items, UserModel::isToIsDelete));

            // Redraws every row so the backgrounds match the new marks.
            notifyDataSetChanged();
            // Consumed, so the view does not deliver a click on release.
            return true;
        });
        viewHolder.btnDelete.setOnClickListener(v -> {
            callToUsersOfPanelInterface.openEnterUserCodeDialog(user, 0);
        });

        // A user without a name shows a placeholder string instead of empty text.
        String userName = user.getName() != null ? user.getName() : getContext().getString(R.string.no_user_name);
        viewHolder.tvUserName.setText(userName);
        return convertView;
    }



    /**
     * Replaces the whole contents with the given users and redraws the list.
     */
    public void setUsers(ArrayList<UserModel> arrUsers) {
        this.clear();
        this.addAll(arrUsers);
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        TextView tvUserName;
        Button btnDelete;
        SwipeLayout swEditUser;
        RelativeLayout rlUserRowMain;
    }

}
